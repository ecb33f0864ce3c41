/*
 * Shows a discussion topic still in its preliminary stage, with its follower count, a follow
 * button and a report button. The topic comes from a serialized MeetingVO extra.
 * initWidgetProperty looks up the views and initView then fills them. FollowTask sends a single
 * follow request; on success it updates the counts and locks the button locally, without reloading
 * the topic.
 */
package com.brivivel.myhome;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivivel.myhome.util.CommonUtils;
import com.brivivel.myhome.util.Constants;
import com.brivivel.myhome.util.HttpRequestHelper;
import com.brivivel.myhome.vo.MeetingVO;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscussionDetailPrelActivity extends BaseActivity {

    public static final String TAG = DiscussionDetailPrelActivity.class.getSimpleName();

    /**
     * Stays an empty MeetingVO unless the intent carries a non-null "vo" extra.
     */
    private MeetingVO meetingVO = new MeetingVO();
    private TextView nick_name, create_time, content, follow_num,left_follow_num, follow_label;;
    private ImageView creator_image;
    private LinearLayout follow_btn;
    
    ProgressBar progress_bar;
    /**
     * Follower count parsed from the topic's follow text; it stays 0 when that text is empty or
     * "null", and it is raised locally after a successful follow.
     */
    int followNum = 0;
    
    @Override
    public void onClick(View v) {
        super.onClick(v);
        final int viewId = v.getId();
        switch (viewId) {

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.discussion_detail_preliminary);
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.getSerializable("vo") != null) 
            meetingVO = (MeetingVO) bundle.getSerializable("vo");
        
        initView();
    }

    @Override
    protected void addWidgetEventListener(View v) {
        super.addWidgetEventListener(v);
    }

    @Override
    protected void initWidgetEvent() {
        super.initWidgetEvent();
    }

    private void initView() {
        TextView titleTextView = (TextView) findViewById(R.id.t_service);
        titleTextView.setText(getResources().getString(R.string.topic_detail));
        ImageButton moreBtn = (ImageButton) findViewById(R.id.b_func2);
        moreBtn.setVisibility(View.VISIBLE);
        moreBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reports this topic by its id, using the discussion report type.
                showReportDialog(getResources().getString(R.string.btn_report), meetingVO.getId(), Constants.REPORT_TYPE_DISCUSSION);
            }
        });
        
        if (!TextUtils.isEmpty(meetingVO.getUserIcon())) {
        	ImageLoader.getInstance().displayImage(meetingVO.getUserIcon(), creator_image, CommonUtils.getUserLogoImageLoaderOption());
        }
        nick_name.setText(meetingVO.getUserNickname());
        create_time.setText(meetingVO.getCreateTime());
        content.setText(meetingVO.getContent());
        // The raw follow text is shown as it is, even when it is empty or "null".
        follow_num.setText(meetingVO.getFollow());
        // The remaining count is 10 minus the number of followers. Worked example: follow "3"
        // shows 7 left, while empty or "null" shows 10; text that is not a number throws
        // NumberFormatException.
        if (TextUtils.isEmpty(meetingVO.getFollow()) || "null".equals(meetingVO.getFollow())) {
        	left_follow_num.setText("10");
		} else {
			followNum = Integer.parseInt(meetingVO.getFollow());
			left_follow_num.setText(String.valueOf(10-followNum));
		}
        meetingVO.getFollowStr();
        
        follow_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new FollowTask().execute();
			}
		});
        // A follow flag of "0" means the user already follows the topic, so the button is
        // disabled; any other value, null included, leaves it enabled.
        if ("0".equals(meetingVO.getFollowFlag())) {//已经关注了，不可点击
        	follow_btn.setBackgroundResource(R.drawable.followed_btn);
        	follow_btn.setEnabled(false);
        	follow_label.setText("已关注");
        } else {
        	follow_btn.setBackgroundResource(R.drawable.follow_btn);
        	follow_btn.setEnabled(true);
        	follow_label.setText("关注");
        }
    }

    @Override
    protected void initWidgetProperty() {
        super.initWidgetProperty();
        // These lookups must run before initView, which writes into every one of these views.
        nick_name = (TextView) findViewById(R.id.nick_name);
        create_time = (TextView) findViewById(R.id.create_time);
        creator_image = (ImageView) findViewById(R.id.creator_image);
        follow_num = (TextView) findViewById(R.id.follow_num);
        content = (TextView) findViewById(R.id.content);
        follow_btn = (LinearLayout) findViewById(R.id.follow_btn);
        left_follow_num = (TextView) findViewById(R.id.left_follow_num);
        follow_label = (TextView) findViewById(R.id.follow_label);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    
    private class FollowTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected String doInBackground(Void... params) {
            // Follows the topic by its id; null means the request failed.
            return HttpRequestHelper.followDiscussion(context, meetingVO.getId());
        }

        @Override
        protected void onPostExecute(String result) {
            if (isFinishing()) {
                return;
            }
            hideProgressDialog();
            if (result == null) {
                CommonUtils.showToast(context, R.string.network_error);
            } else {
                try {
                    JSONObject jo = new JSONObject(result);
                    String resultcode = jo.optString("resultcode");
                    // Only resultcode "0" is success; a failure reply that has no resultinfo
                    // throws and ends in the catch below.
                    if (!"0".equals(resultcode)) {
                        // Failure
                        JSONObject resultinfo = jo.getJSONObject("resultinfo");
                        CommonUtils.showToast(context, resultinfo.optString("errmsg"));
                    } else {
                        // Success
                        CommonUtils.showToast(context, "关注成功");
                        // Worked example: with followNum 3, the count becomes 4, the remaining
                        // count shows 6 and follow_num shows 4; none of these values is read back
                        // from the server.
                        followNum += 1;
                        left_follow_num.setText(String.valueOf(10-followNum));
                        follow_num.setText(String.valueOf(followNum));
                        // Disabling the button stops a second follow request from this screen.
                        follow_btn.setEnabled(false);
                        follow_btn.setBackgroundResource(R.drawable.followed_btn);
                        follow_label.setText("已关注");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    CommonUtils.showToast(context, "关注失败");
                }
            }
            super.onPostExecute(result);
        }
    }
}
