/*
 * Shows the user's property bill: a summary of house type, area and average plus a list of bills,
 * fetched in onCreate through getBillList. When the response has no result and a status other than
 * "0", the user is sent to login with RESULT_CODE_F. onActivityResult reloads when that code comes
 * back. The extra button b_fun3 opens a help page in ShowTreasureHelpActivity.
 */
package com.brivivel.myhome;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.brivivel.myhome.adapter.BillAdapter;
import com.brivivel.myhome.util.CommonUtils;
import com.brivivel.myhome.util.HttpRequestHelper;
import com.brivivel.myhome.util.HttpResponseParser;
import com.brivivel.myhome.vo.BillVO;

import java.util.ArrayList;
import java.util.Map;

public class HelpBillActivity extends BaseActivity {
	protected String TAG = HelpBillActivity.class.getSimpleName();

	private TextView title;
	private TextView contentView;
	private TextView timeView;

	private ListView listView;

	protected ArrayList<BillVO> list;
	protected BillAdapter adapter;
	protected Map<String, String> objmap;
	private Button help_btn;

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.b_fun3:
            // Passed to the help page under the key "url".
            String url = "http://service.example/docs/property_fee.html";
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            this.jumpToPage(ShowTreasureHelpActivity.class, bundle);
			break;
		default:
			break;
		}
	}

	protected static final int RESULT_CODE_F = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_help_bill);
		super.onCreate(savedInstanceState);
		initData();
	}

	private void initData() {
		new AsyncTask<Void, Void, String>() {
			// 这方法是开始请求之前的的处理，可做初始化界面处理
			protected void onPreExecute() {
				showProgressDialog();
				super.onPreExecute();
			}

			protected String doInBackground(Void... arg0) {
				return HttpRequestHelper.getBillList(context);
			}

			protected void onPostExecute(String result) {
				hideProgressDialog();
				Map<String, Object> map = HttpResponseParser
						.getBillList(result);
				// A result list means success; "resultObj" holds the house summary fields that
				// initView shows.
				if (map != null && map.get("result") != null) {
					list = (ArrayList<BillVO>) map.get("result");
					objmap = (Map<String, String>) map.get("resultObj");
					if (objmap != null) {
						initView(objmap);
					}
					// The list view is made visible only when at least one bill came back; an
					// empty list leaves it as the layout defines it.
					if (list != null && list.size() > 0) {
						adapter = new BillAdapter(context, list);
						listView.setAdapter(adapter);
						listView.setVisibility(View.VISIBLE);
					}

				} else if (map != null) {
					String statuString = (String) map.get("status");
					// Any non-"0" status leads to login. "-6" and "-8" get specific messages, and
					// other codes show an empty toast text; e.g. "-8" shows token_expired, then
					// opens LoginActivity.
					if (!"0".equalsIgnoreCase(statuString)) {
						String statumessage = "";
						if ("-6".equalsIgnoreCase(statuString)) {
							statumessage = getString(R.string.just_for_registered_user);
						}
						if ("-8".equalsIgnoreCase(statuString)) {
							statumessage = getString(R.string.token_expired);
						}
						CommonUtils.showToast(context, statumessage);
						Bundle bundle = new Bundle();
						bundle.putInt("resultCode", RESULT_CODE_F);
						bundle.putSerializable("extra_data", null);
						jumpToPage(LoginActivity.class, bundle, true,
								RESULT_CODE_F, false);
					}
				}
			}

		}.execute(null, null, null);
	}

	protected void initView(Map<String, String> houseMap) {
		// House_type goes to the title view, Area to the content view and Average to the time
		// view.
		title.setText(houseMap.get("House_type"));
		contentView.setText(houseMap.get("Area"));
		timeView.setText(houseMap.get("Average"));
	}

	@Override
	protected void initWidgetEvent() {
		super.initWidgetEvent();
	}

	@Override
	protected void initWidgetProperty() {
		super.initWidgetProperty();
		mServiceTitle.setText(R.string.help_bill);
		title = (TextView) findViewById(R.id.title);
		contentView = (TextView) findViewById(R.id.content);
		timeView = (TextView) findViewById(R.id.time);
		// mXFunc2 is hidden, and b_fun3 is relabelled and shown as the help button. Registering it
		// routes its taps to onClick.
		mXFunc2.setVisibility(View.GONE);
		listView = (ListView) findViewById(R.id.list);
		help_btn = (Button)findViewById(R.id.b_fun3);
		help_btn.setText(getResources().getString(R.string.btn_help));
		help_btn.setVisibility(View.VISIBLE);
		this.addWidgetEventListener(help_btn);
		
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked, not the request code, so any returning activity that
		// sets result code 1 triggers a reload.
		if (resultCode == RESULT_CODE_F) {
			initData();
		}
	}
}
