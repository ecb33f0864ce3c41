/*
 * Lets a user write a new topic, with an emoji panel, and posts it through
 * HttpRequestHelper.addDiscussion. Submit checks that the text is not empty and runs SubmitTask,
 * which shows a progress bar and disables the button until the reply arrives. It closes the screen
 * when resultcode is "0" and otherwise shows the server's message. The title-bar back button and
 * the system back key both open the discard dialog, but system back first closes the emoji panel
 * if it is open.
 */
package com.brivivel.myhome;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivivel.myhome.util.CommonUtils;
import com.brivivel.myhome.util.HttpRequestHelper;
import com.rockerhieu.emojicon.EmojiconEditText;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscussionCreateActivity extends BaseActivity {
    public static final String TAG = DiscussionCreateActivity.class.getSimpleName();
    private Button submitBtn;
    private EmojiconEditText current_mind_txt;
    private Button emojiButton;
    private FrameLayout emoji_fl;

    String currentmindStr;

    private ProgressBar progress_bar;

    @Override
    public void onClick(View v) {
        // super.onClick is not called, so b_back is handled here with the discard dialog.
        switch (v.getId()) {
            case R.id.b_back:
                showDiscardDialog2();
                break;
            case R.id.b_fun3:
                handlerSubmit();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_discussion_create);
        super.onCreate(savedInstanceState);
        TextView titleTextView = (TextView) findViewById(R.id.t_service);
        titleTextView.setText(getResources().getString(R.string.hot_point_topic_create));
        // submitBtn is only assigned in initWidgetProperty, so this line depends on that having
        // run during super.onCreate.
        submitBtn.setText(getResources().getString(R.string.submit));

    }

    @Override
    protected void addWidgetEventListener(View v) {
        super.addWidgetEventListener(v);
    }

    @Override
    protected void initWidgetEvent() {
        super.initWidgetEvent();
        addWidgetEventListener(submitBtn);
    }

    @Override
    protected void initWidgetProperty() {
        super.initWidgetProperty();
        submitBtn = (Button) findViewById(R.id.b_fun3);
        submitBtn.setVisibility(View.VISIBLE);
        progress_bar = (ProgressBar) findViewById(R.id.progress_bar);
        current_mind_txt = (EmojiconEditText) this.findViewById(R.id.current_mind_txt);
        initEmoji();
    }

    /**
     * 初始化表情图片
     */
    private void initEmoji() {
        emoji_fl = (FrameLayout) findViewById(R.id.emojicons);
        emojiButton = (Button) findViewById(R.id.emoji_btn);
        emoji_fl.setVisibility(View.GONE);
        emojiButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opening the emoji panel also hides the soft keyboard; a second tap only hides
                // the panel.
                if (emoji_fl.getVisibility() == View.GONE) {
                    emoji_fl.setVisibility(View.VISIBLE);
                    hideInputMethod();
                } else {
                    emoji_fl.setVisibility(View.GONE);
                }
            }
        });

        // Links the text field to the emoji panel so picked emojis are entered into it.
        setmEditEmojicon(current_mind_txt);

        setEmojiconFragment(false);

    }

    private void handlerSubmit() {

        currentmindStr=current_mind_txt.getText().toString();
        // Only an empty string is refused; text made only of spaces passes TextUtils.isEmpty and
        // is submitted.
        if (TextUtils.isEmpty(currentmindStr)) {
            CommonUtils.showToast(context, "这一时刻想法 不能为空");
        }
        else {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

            new SubmitTask().execute();
        }

    }

    private class SubmitTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress_bar.setVisibility(View.VISIBLE);
            // Disabled while the request runs, so another tap cannot post the topic twice.
            submitBtn.setEnabled(false);
        }

        @Override
        protected String doInBackground(Void... v) {
            // currentmindStr was set in handlerSubmit before execute, and the background thread
            // reads it from that field.
            return HttpRequestHelper.addDiscussion(context, currentmindStr);
        }

        @Override
        protected void onPostExecute(String result) {

            if (DiscussionCreateActivity.this != null) {
                progress_bar.setVisibility(View.GONE);
                // The button is re-enabled for both a failed request and a server error, so the
                // user can try again.
                submitBtn.setEnabled(true);
                if (result == null) {
                    CommonUtils.showToast(context, R.string.network_error);
                    return;
                } else {
                    try {
                        JSONObject jo = new JSONObject(result);
                        String resultcode = jo.optString("resultcode");
                        // The same resultcode check as elsewhere applies: anything but "0" shows
                        // resultinfo's errmsg. Unparsable JSON or a missing resultinfo is caught
                        // below with a failure toast.
                        if (!"0".equals(resultcode)) {
                            JSONObject resultinfo = jo.getJSONObject("resultinfo");
                            CommonUtils.showToast(context, resultinfo.optString("errmsg"));
                        } else {
                            CommonUtils.showToast(context, "提交成功");
                            // This disables the button again, undoing the enable above, so it
                            // cannot be tapped while the activity closes.
                            submitBtn.setEnabled(false);
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtils.showToast(context, "提交失败");
                    }
                }
            }
            super.onPostExecute(result);
        }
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
    public void onBackPressed() {
        // System back first closes an open emoji panel and only then offers to discard the draft.
        if (emoji_fl != null && emoji_fl.getVisibility() == View.VISIBLE) {
            emoji_fl.setVisibility(View.GONE);
        } else {
            showDiscardDialog2();
        }
    }
}
