/*
 * Lists the user's personal messages and sends a tapped message to its detail screen. initData
 * fetches the list and runs on every onResume, so the list reloads each time the screen comes back
 * to the front; it also runs when a child screen returns RESULT_CODE_F. The parsed list feeds a
 * UserMsgAdapter, and a failed status sends the user to LoginActivity. readMsg marks a message
 * read when it opens a note rather than the message detail screen.
 */
package com.brivivel.myhome;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.brivivel.myhome.adapter.UserMsgAdapter;
import com.brivivel.myhome.util.CommonUtils;
import com.brivivel.myhome.util.HttpRequestHelper;
import com.brivivel.myhome.util.HttpResponseParser;
import com.brivivel.myhome.vo.MessageVO;

import java.util.ArrayList;
import java.util.Map;

public class UserMsgListActivity extends BaseActivity {

	/**
	 * This result code is passed to LoginActivity, and onActivityResult checks it to trigger a
	 * reload.
	 */
	protected static final int RESULT_CODE_F = 1;
	protected String TAG = UserMsgListActivity.class.getSimpleName();
	private ListView listView;
	protected ArrayList<MessageVO> messageList;
	protected UserMsgAdapter msgAdapter;
	private View back_2;
	private ProgressBar progress_bar;

	/**
	 * Holds the message tapped last; readMsg reads it on its worker thread, so it must be set
	 * before readMsg is called.
	 */
	private MessageVO selectedMessageVO;

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back_2:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_user_msg_list);
		super.onCreate(savedInstanceState);

	}

	/**
	 * Always requests page 1, so no further pages are loaded.
	 */
	private void initData() {
		// 获取个人消息列表
		new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				progress_bar.setVisibility(View.VISIBLE);
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(Void... params) {
				int current_page = 1;
				return HttpRequestHelper.getPersonMsgList(
						UserMsgListActivity.this.context, current_page);
			}

			@Override
			protected void onPostExecute(String result) {
				progress_bar.setVisibility(View.GONE);
				// A map with a non-null "result" holds the message list, and otherwise its
				// "status" string gives the failure. A null map leaves the list unchanged once the
				// progress bar is hidden.
				Map<String, Object> map = HttpResponseParser.getMsgList(result);
				if (map != null && map.get("result") != null) {
					messageList = (ArrayList<MessageVO>) map.get("result");
					msgAdapter = new UserMsgAdapter(context, messageList);
					listView.setAdapter(msgAdapter);
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {

							// Parent type "1" opens the note named by the message's parent id and
							// marks the message read here. Other types pass the whole message to
							// UserMsgDetailActivity, which marks it read itself.
							if ("1".equals( messageList.get(position)
									.getParentType())) {
								Bundle bundle = new Bundle();
								bundle.putString("id",  messageList
										.get(position).getParentId());
								selectedMessageVO  = 	messageList
										.get(position);
								readMsg();
								jumpToPage(NoteDetailActivity.class, bundle);
							} else {
								Bundle bundle = new Bundle();
								bundle.putSerializable("extra_data",
										messageList.get(position));
								jumpToPage(UserMsgDetailActivity.class, bundle);
							}
						}
					});
				} else {
					if (map != null) {
						String statuString = (String) map.get("status");
						// Statuses "-6" and "-8" get their own texts, and any other status that is
						// not "0" shows an empty toast. In each of these cases the user is then
						// sent to LoginActivity with RESULT_CODE_F.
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
			}

		}.execute(null, null, null);
	}

	@Override
	protected void initWidgetEvent() {
		super.initWidgetEvent();
		addWidgetEventListener(back_2);
	}

	@Override
	protected void initWidgetProperty() {
		super.initWidgetProperty();
		listView = (ListView) findViewById(R.id.listview);
		mServiceTitle.setText(R.string.messag_list);

		progress_bar = (ProgressBar) findViewById(R.id.progress_bar);
		back_2 = (ImageView) findViewById(R.id.back_2);
		back_2.setVisibility(View.VISIBLE);
		mBack.setVisibility(View.GONE);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}

	/**
	 * Skips the call for messages whose read flag is not "0", and the reply is ignored either way.
	 */
	private void readMsg() {
		// 将选中的消息设置为已读
		new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				showProgressDialog();
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(Void... params) {
				if("0".equalsIgnoreCase(selectedMessageVO.getReadFlag())){
					return HttpRequestHelper.setReadMsg(
							UserMsgListActivity.this.context, selectedMessageVO.getId());		
				}else{
					return null;
				}
			}

			@Override
			protected void onPostExecute(String result) {
				hideProgressDialog();
			}

		}.execute(null, null, null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_CODE_F reloads the list; any other result is ignored.
		if (resultCode == RESULT_CODE_F) {
			initData();
		}
	}
}
