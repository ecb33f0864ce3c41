/*
 * Lets the user write and submit a report about an item whose id and type come from the intent
 * extras. The title-bar button b_fun3 serves as the submit button. handlerSubmit rejects empty
 * text; otherwise SubmitTask sends id, type and text through HttpRequestHelper.doReport in the
 * background and reads the JSON reply. A resultcode of "0" shows success and closes the screen,
 * and anything else shows the server's errmsg. The back button and the back key both open
 * showDiscardDialog2 instead of closing directly.
 */
package com.brivivel.myhome;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivivel.myhome.util.CommonUtils;
import com.brivivel.myhome.util.HttpRequestHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportActivity extends BaseActivity {
    public static final String TAG = ReportActivity.class.getSimpleName();
    private Button submitBtn;
    private ProgressBar progress_bar;
    private EditText current_mind_txt;
    /**
     * currentmindStr is copied from the text box in handlerSubmit, and the background task reads
     * the copy. id and type stay null when there are no extras.
     */
    String currentmindStr, id, type;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.b_fun3:
                handlerSubmit();
                break;
            case R.id.b_back:
                showDiscardDialog2();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_report);
        super.onCreate(savedInstanceState);
        TextView titleTextView = (TextView) findViewById(R.id.t_service);
        titleTextView.setText(getResources().getString(R.string.btn_report));
        // submitBtn is assigned only in initWidgetProperty, so this line needs super.onCreate to
        // have run it.
        submitBtn.setText(getResources().getString(R.string.submit));
        Bundle bunde = getIntent().getExtras();
        if (bunde != null) {
            id = bunde.getString("id");
            type = bunde.getString("type");
        }
    }

    @Override
    protected void addWidgetEventListener(View view) {
        super.addWidgetEventListener(view);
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
        current_mind_txt = (EditText) findViewById(R.id.current_mind_txt);
    }

    private void handlerSubmit() {
        currentmindStr = current_mind_txt.getText().toString();
        // TextUtils.isEmpty catches only zero length, so text made only of spaces is still sent.
        if (TextUtils.isEmpty(currentmindStr)) {
            CommonUtils.showToast(context, "举报内容不能为空");
        } else {
            // A new task is created for each submit, because an AsyncTask instance can execute
            // only once.
            new SubmitTask().execute();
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
        // The back key takes the same path as the title-bar back button and asks before
        // discarding.
        showDiscardDialog2();
    }

    private class SubmitTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected String doInBackground(Void... params) {
            return HttpRequestHelper.doReport(context, id, type, currentmindStr);
        }

        @Override
        protected void onPostExecute(String result) {
            // If the screen is already finishing, the reply is dropped without touching its views.
            if (isFinishing()) {
                return;
            }
            hideProgressDialog();
            // A null reply is reported as a network error and parsing is skipped.
            if (result == null) {
                CommonUtils.showToast(context, R.string.network_error);
                return;
            }
            try {
                JSONObject jo = new JSONObject(result);
                String resultcode = jo.optString("resultcode");
                // Any resultcode other than "0" is an error with its message in resultinfo.errmsg.
                // If resultinfo is missing, the JSONException is caught and 提交失败 is shown.
                if (!"0".equals(resultcode)) {
                    JSONObject resultinfo = jo.getJSONObject("resultinfo");
                    CommonUtils.showToast(context, resultinfo.optString("errmsg"));
                } else {
                    CommonUtils.showToast(context, "提交成功");
                    // The button is disabled before finish so that no second submit can start
                    // while the screen closes.
                    submitBtn.setEnabled(false);
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                CommonUtils.showToast(context, "提交失败");
            }
            super.onPostExecute(result);
        }

    }

}
