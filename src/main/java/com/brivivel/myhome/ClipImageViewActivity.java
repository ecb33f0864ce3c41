/*
 * Crops a chosen picture to a square and makes it the user's avatar: onCreate loads the image
 * named by the "path" extra into a ClipSquareImageView and closes the screen if there is none or
 * it fails to load. Confirm stores the clipped bitmap and its path in Bimp's static lists and
 * hands the handler to CommonUtils.loading2. The handler then drives the chain on the main thread:
 * message 1 runs UploadImageTask, which fetches an upload token and uploads the files,
 * MSG_UPLOAD_SUCCESS runs SubmitTask to send the stored URL, and message 2 reports a failed
 * upload. The field imageUrl carries the uploaded address from the upload callback to SubmitTask,
 * and one progress dialog spans both tasks.
 */
package com.brivivel.myhome;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.brivivel.myhome.util.CommonUtils;
import com.brivivel.myhome.util.Constants;
import com.brivivel.myhome.util.HttpRequestHelper;
import com.brivivel.myhome.view.ClipSquareImageView;
import com.brivivel.uploadImage.Bimp;
import com.brivivel.uploadImage.FileUtils;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ClipImageViewActivity extends BaseActivity {
    private static final int MSG_UPLOAD_SUCCESS = 12;
    private Button mCancel;
    private Button mConfirm;
    private String path;

    private ClipSquareImageView imageView;

    UploadManager uploadManager = new UploadManager();
    int uploadImageCount = 0;
    String imageUrl;
    /**
     * Created without a Looper, so it runs on the thread that builds the activity, the main
     * thread; task starts and button changes made here are therefore on the UI thread.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    new UploadImageTask().execute((Void) null, (Void) null, (Void) null);
                    break;
                case 2:
                    mConfirm.setEnabled(true);
                    CommonUtils.showToast(context, "上传图片失败");
                    break;
                case MSG_UPLOAD_SUCCESS:
                    new SubmitTask().execute();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate because findViewById, as used in
        // initWidgetProperty, can only find views once the content view exists.
        setContentView(R.layout.activity_clipimage);
        super.onCreate(savedInstanceState);

        path = getIntent().getStringExtra("path");
        if (!TextUtils.isEmpty(path)) {
            try {
                // Bimp.revitionImageSize scales the file at path into a bitmap; any exception it
                // throws ends up in the catch below, which closes the screen.
                Bitmap bmp = Bimp.revitionImageSize(path);
                imageView = (ClipSquareImageView) findViewById(R.id.clipSquareIV);
                imageView.setImageBitmap(bmp);
            } catch (Exception e) {
                // 如果有异常则退出
                e.printStackTrace();
                finish();
            }
        } else {
            // 如果没有图片则直接退出
            finish();
        }
    }

    @Override
    protected void initWidgetEvent() {
        super.initWidgetEvent();
        addWidgetEventListener(mConfirm);
        addWidgetEventListener(mCancel);
    }


    @Override
    protected void initWidgetProperty() {
        super.initWidgetProperty();
        mConfirm = (Button) findViewById(R.id.b_fun3);
        mCancel = (Button) findViewById(R.id.b_citylist);
        mConfirm.setText("确定");
        mCancel.setText("取消");
        mBack.setVisibility(View.GONE);
        mXFunc.setVisibility(View.GONE);
        mConfirm.setVisibility(View.VISIBLE);
        mCancel.setVisibility(View.VISIBLE);
        mServiceTitle.setText("我的头像");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.b_citylist:
                finish();
                break;
            case R.id.b_fun3:
                // The upload task builds its file list from Bimp.drr. Both lists are cleared first
                // so they hold only this cropped bitmap and its path. Confirm stays off until the
                // change fails; on success the screen closes.
                mConfirm.setEnabled(false);
                Bimp.drr.clear();
                Bimp.drr.add(path);
                Bitmap bitmap = imageView.clip();
                Bimp.bmp.clear();
                Bimp.bmp.add(bitmap);
                CommonUtils.loading2(handler);
                break;
        }
    }

    private class SubmitTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... v) {
            new HashMap<String, String>();
            return HttpRequestHelper.changeAvator(context, imageUrl.toString());
        }

        @Override
        protected void onPostExecute(String result) {
            // Closes the dialog that UploadImageTask opened in its onPreExecute, so it stays up
            // through both the upload and this request.
            hideProgressDialog();
            mConfirm.setEnabled(true);
            if (result == null) {
                CommonUtils.showToast(context, R.string.network_error);
            } else {
                try {
                    JSONObject jo = new JSONObject(result);
                    String resultcode = jo.optString("resultcode");
                    // Only a resultcode of "0" counts as success; a missing code reads as "" and
                    // takes the error branch. If resultinfo is absent, getJSONObject throws and
                    // the catch only logs it.
                    if (!"0".equals(resultcode)) {
                        JSONObject resultinfo = jo.getJSONObject("resultinfo");
                        CommonUtils.showToast(context, resultinfo.optString("errmsg"));
                    } else {
                        CommonUtils.showToast(context, "修改成功");
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                super.onPostExecute(result);
            }
        }
    }

    private class UploadImageTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected String doInBackground(Void... v) {
            // The trimmed result is the Qiniu upload token; null means the request failed.
            return HttpRequestHelper.getQiNiuToken(context);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result == null) {
                hideProgressDialog();
                mConfirm.setEnabled(true);
                CommonUtils.showToast(context, R.string.network_error);
            } else if (result != null) {
                List<String> list = new ArrayList<String>();
                for (int i = 0; i < Bimp.drr.size(); i++) {
                    // Strips the folder and extension from each queued path and points at a JPEG
                    // of the same base name under FileUtils.SDPATH, e.g. "/sdcard/DCIM/a.jpg"
                    // gives SDPATH + "a.JPEG".
                    String baseName = Bimp.drr.get(i).substring(Bimp.drr.get(i).lastIndexOf("/") + 1, Bimp.drr.get(i).lastIndexOf("."));
                    list.add(FileUtils.SDPATH + baseName + ".JPEG");
                }
                String token = result.trim();
                for (String str : list) {
                    File file = new File(str);
                    // Each file is uploaded with a null key and the token, and the callback below
                    // handles its result.
                    uploadManager.put(file, null, token, new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo info, JSONObject response) {
                            // A null response hides the dialog and sends message 2, which
                            // re-enables Confirm and shows the failure toast.
                            if (response == null) {
                                hideProgressDialog();
                                handler.sendEmptyMessage(2);
                            } else {
                                Log.i("qiniu", info.toString());
                                Log.i("qiniu", response.toString());
                                String hashStr = response.optString("key");
                                uploadImageCount++;
                                // The avatar address is the store base URL plus the key the server
                                // returned. It is set before MSG_UPLOAD_SUCCESS is sent, because
                                // SubmitTask reads this field.
                                imageUrl = Constants.URL_QINIU_STORE + hashStr;
                                Log.i(TAG, imageUrl.toString());
                                handler.sendEmptyMessage(MSG_UPLOAD_SUCCESS);
                                FileUtils.deleteDir();
                            }

                        }
                    }, null);
                }
            }
        }
    }
}
