/*
 * Shows one personal message passed in as the "extra_data" extra, and first marks it read on the
 * server if its read flag is "0". onCreate finishes at once when there are no extras. Otherwise
 * initData runs the mark-read request behind a progress dialog, and when that completes initView
 * fills in the text and the formatted time. back_2 replaces the base back button and closes the
 * screen.
 */
package com.brivivel.myhome;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivivel.myhome.util.CommonUtils;
import com.brivivel.myhome.util.HttpRequestHelper;
import com.brivivel.myhome.vo.MessageVO;
import com.brivivel.myhome.vo.NoticeVO;

import java.util.ArrayList;

public class UserMsgDetailActivity extends BaseActivity {

	protected static final int RESULT_CODE_F = 1;
	protected String TAG = UserMsgDetailActivity.class.getSimpleName();
	private TextView title;
	private TextView contentView;
	private TextView timeView;
	private ImageView back_2;
	private String id;
	protected ArrayList<NoticeVO> noticeList;
	protected MessageVO messageVO;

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
		setContentView(R.layout.activity_user_msg_detail);
		super.onCreate(savedInstanceState);
		mIntent = getIntent();
		Bundle bundle = mIntent.getExtras();
		if (bundle != null) {

			messageVO = (MessageVO) bundle.getSerializable("extra_data");
			initData();
		} else {
			finish();
		}

	}

	/**
	 * The message appears only after this task finishes, whatever it returns, so a failed
	 * mark-read request still shows the content.
	 */
	private void initData() {
		// 将信息设置为已经阅读的
		new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				showProgressDialog();
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(Void... params) {
				if("0".equalsIgnoreCase(messageVO.getReadFlag())){
					return HttpRequestHelper.setReadMsg(
							UserMsgDetailActivity.this.context, messageVO.getId());		
				}else{
					// Messages that are already read skip the network call.
					return null;
				}
			}

			@Override
			protected void onPostExecute(String result) {
				hideProgressDialog();
				initView();
			}

		}.execute(null, null, null);
	}

	protected void initView() {
		contentView.setText(messageVO.getMessage());
		timeView.setText(CommonUtils.formatDisplayTime(messageVO
				.getCreateTime()));
	}

	@Override
	protected void initWidgetEvent() {
		super.initWidgetEvent();
		addWidgetEventListener(back_2);
	}

	@Override
	protected void initWidgetProperty() {
		super.initWidgetProperty();
		title = (TextView) findViewById(R.id.title);
		contentView = (TextView) findViewById(R.id.content);
		timeView = (TextView) findViewById(R.id.before_time);
		mXFunc2.setVisibility(View.GONE);
		mServiceTitle.setText(R.string.messag_list);
		// back_2 is shown and the base back button hidden, so the back_2 case in onClick is what
		// closes this screen.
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
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
