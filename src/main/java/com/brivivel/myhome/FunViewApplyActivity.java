/*
 * Lists the users enrolled in the activity passed under "vo". onCreate sets the title, reads the
 * FunVO and calls initView, which binds ApplyUserAdapter to an empty list and starts one
 * GetApplyListTask for that activity's id. Tapping a row phones the enrolled user. The list loads
 * once per creation; onResume does not reload it.
 */
package com.brivivel.myhome;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brivivel.myhome.adapter.ApplyUserAdapter;
import com.brivivel.myhome.util.CommonUtils;
import com.brivivel.myhome.util.HttpRequestHelper;
import com.brivivel.myhome.util.HttpResponseParser;
import com.brivivel.myhome.vo.EnrollVO;
import com.brivivel.myhome.vo.FunVO;

import java.util.ArrayList;
import java.util.Map;

public class FunViewApplyActivity extends BaseActivity {

	public static final String TAG = FunViewApplyActivity.class.getSimpleName();

	private FunVO funVO;
	ListView mListView;
	private ArrayList<EnrollVO> mListItems;
	ApplyUserAdapter mAdapter;

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_fun_vieweapply);
		super.onCreate(savedInstanceState);
		TextView titleTextView = (TextView) findViewById(R.id.t_service);
		titleTextView.setText(getResources().getString(
				R.string.participant_people));
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.getSerializable("vo") != null) {
				funVO = (FunVO) bundle.getSerializable("vo");
			}
		}
		// initView uses mListView, which initWidgetProperty assigns, and funVO, so it runs after
		// super.onCreate and after funVO is read.
		initView();
	}

	private void initView() {
		mListItems = new ArrayList<EnrollVO>();
		mAdapter = new ApplyUserAdapter(context, mListItems);
		mListView.setAdapter(mAdapter);
		mAdapter.setOnClickListener(new ApplyUserAdapter.OnClickListener() {
			@Override
			public void onClick(View v) {
				EnrollVO vo = (EnrollVO) v.getTag();
				// The row's tag holds its EnrollVO. ACTION_CALL places the call directly rather
				// than opening the dialer, which Android allows only with the CALL_PHONE
				// permission.
				Intent intent = new Intent(Intent.ACTION_CALL);
				intent.setData(Uri.parse("tel:" + vo.getPhone()));
				startActivity(intent);
			}
		});
		new GetApplyListTask().execute();
	}

	@Override
	protected void addWidgetEventListener(View v) {
		super.addWidgetEventListener(v);
	}

	@Override
	protected void initWidgetEvent() {
		super.initWidgetEvent();
	}

	@Override
	protected void initWidgetProperty() {
		super.initWidgetProperty();
		mListView = (ListView) findViewById(R.id.apply_user_list);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private class GetApplyListTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog();
		}

		@Override
		protected String doInBackground(Void... params) {
			// funVO must be set; its id selects which activity's enrollments are fetched.
			return HttpRequestHelper.getActivityEnroll(context, funVO.getId());
		}

		@Override
		protected void onPostExecute(String result) {
			if (FunViewApplyActivity.this != null) {
				hideProgressDialog();
				if (result == null) {
					CommonUtils.showToast(context, R.string.network_error);
					return;
				}
				Map<String, Object> map = HttpResponseParser
						.getActivityEnrollParse(result);
				if (map != null) {
					if (map.get("error") != null) {
						CommonUtils.showToast(context, (String) map.get("error"));
					} else {
						ArrayList<EnrollVO> list = (ArrayList<EnrollVO>) map
								.get("result");
						// Appended to the list created empty in initView; since the task runs
						// once, this is the full list.
						mListItems.addAll(list);
						mAdapter.setItems(mListItems);
						mAdapter.notifyDataSetChanged();
					}
				}
			}
			super.onPostExecute(result);
		}
	}
}
