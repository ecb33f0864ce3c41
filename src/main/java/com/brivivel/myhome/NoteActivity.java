/*
 * Composes and posts a note: the user picks a type from four icons, writes text (with an optional
 * emoji panel) and attaches images. Attached image paths live in the shared static list Bimp.drr,
 * which the camera result here and the album and viewer activities use. The grid shows the images
 * held in Bimp.bmp. Submitting checks that a type is chosen, then either posts straight away or
 * first gets an upload token. It uploads each local JPEG copy with the Qiniu UploadManager and
 * gathers the returned keys into one URL string. When the last upload completes, a Handler message
 * starts SubmitTask, which sends Type, Content and Images. On success it closes the screen,
 * deletes the local image copies and marks the home fragment for refresh.
 */
package com.brivivel.myhome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivivel.myhome.adapter.UploadGridAdapter;
import com.brivivel.myhome.fragment.FragHome;
import com.brivivel.myhome.util.CommonUtils;
import com.brivivel.myhome.util.Constants;
import com.brivivel.myhome.util.HttpRequestHelper;
import com.brivivel.uploadImage.Bimp;
import com.brivivel.uploadImage.FileUtils;
import com.brivivel.uploadImage.PhotoActivity;
import com.brivivel.uploadImage.PicDirectoryActivity;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.rockerhieu.emojicon.EmojiconEditText;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NoteActivity extends BaseActivity {
	/**
	 * Sent by the upload callback once every image is stored. The handler then starts SubmitTask.
	 */
	private static final int MSG_UPLOAD_SUCCESS = 12;
	
	protected String TAG = "NoteActivity";
	
	Button submitBtn;
	
	/**
	 * One manager is used for all uploads from this screen.
	 */
	UploadManager uploadManager = new UploadManager();
	
	private EmojiconEditText currentEditText;
	private ProgressBar progress_bar;
	private Button emojiButton;
	private FrameLayout emoji_fl;
	ImageView bang_iv,good_iv,market_iv,share_iv;

	private static final int TAKE_PICTURE = 0x000000;
	private ImageButton selectBtn;
	private GridView noScrollgridview;
	private UploadGridAdapter adapter = null;
	
	private String noteType;
	
	/**
	 * Shared by the upload callbacks and SubmitTask. It counts finished uploads and holds the
	 * ';'-joined URLs that SubmitTask sends as Images. With no images the string stays empty.
	 */
	int uploadImageCount = 0;
	StringBuffer imageUrl = new StringBuffer();
	
	/**
	 * Upload completion callbacks post here instead of starting tasks themselves, so SubmitTask
	 * and the failure toast both run on the thread that created this Handler.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPLOAD_SUCCESS:
				
				new SubmitTask().execute();
				
				break;
				
			// Code 2 means a failed upload. The submit button is re-enabled so the user can retry.
			case 2:
				submitBtn.setEnabled(true);
				CommonUtils.showToast(context,"上传图片失败");
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.b_fun3:
			handlerSubmit();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_note_create);
		super.onCreate(savedInstanceState);
		initTitle();
		InitUpload();
	}

	private void initTitle() {
		TextView titleTextView = (TextView) findViewById(R.id.t_service);
		titleTextView.setText(getResources().getString(R.string.create_note));

		// submitBtn is assigned in initWidgetProperty. This line needs that to have run already,
		// or it throws NullPointerException.
		submitBtn.setOnClickListener(this);
	}

	public void InitUpload() {
		noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new UploadGridAdapter(this);
		adapter.setNoScrollgridview(noScrollgridview);
		adapter.update();
		noScrollgridview.setAdapter(adapter);
		noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The cell after the last image is the add slot, and it opens the camera/album
				// chooser. Any other cell opens that image in PhotoActivity by its index.
				if (position == Bimp.bmp.size()) {
					new PopupWindows(NoteActivity.this, noScrollgridview);
				} else {
					Intent intent = new Intent(NoteActivity.this,
							PhotoActivity.class);
					intent.putExtra("ID", position);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	protected void addWidgetEventListener(View root) {
		super.addWidgetEventListener(root);
	}

	@Override
	protected void initWidgetEvent() {
		super.initWidgetEvent();
	}

	@Override
	protected void initWidgetProperty() {
		super.initWidgetProperty();
		progress_bar = (ProgressBar)findViewById(R.id.progress_bar);
		
		bang_iv = (ImageView)findViewById(R.id.bang_iv);
		good_iv = (ImageView)findViewById(R.id.good_iv);
		market_iv = (ImageView)findViewById(R.id.market_iv);
		share_iv = (ImageView)findViewById(R.id.share_iv);
		
		currentEditText = (EmojiconEditText) findViewById(R.id.current_mind_txt);

		submitBtn = (Button) findViewById(R.id.b_fun3);
		submitBtn.setVisibility(View.VISIBLE);
		
		
			
		bang_iv.setOnClickListener(new OnClickImpl());
		good_iv.setOnClickListener(new OnClickImpl());
		market_iv.setOnClickListener(new OnClickImpl());
		share_iv.setOnClickListener(new OnClickImpl());
		
		initEmoji();
	}

	/**
	 * All four icons share this listener. It greys every icon, then highlights the tapped one and
	 * records its note type, so exactly one type is shown as chosen.
	 */
	class OnClickImpl implements View.OnClickListener{
		public void onClick(View v) {
			bang_iv.setImageResource(R.drawable.help_grey);
			good_iv.setImageResource(R.drawable.good_grey);
			market_iv.setImageResource(R.drawable.market_grey);
			share_iv.setImageResource(R.drawable.share_grey);
			
			switch(v.getId()){
			case R.id.bang_iv:
				bang_iv.setImageResource(R.drawable.help);
				noteType=Constants.NOTE_TYPE_BANG;
				break;
			case R.id.share_iv:
				share_iv.setImageResource(R.drawable.share);
				noteType=Constants.NOTE_TYPE_SHARE;
				break;
			case R.id.good_iv:
				good_iv.setImageResource(R.drawable.good);
				noteType=Constants.NOTE_TYPE_GOOD;
				break;
			case R.id.market_iv:
				market_iv.setImageResource(R.drawable.market);
				noteType=Constants.NOTE_TYPE_MARKET;
				break;
				
			}
		}
	}
	
	/**
	 * The emoji panel starts hidden. The button toggles it, and the picker is bound to the note's
	 * text field.
	 */
	private void initEmoji() {
		emoji_fl = (FrameLayout) findViewById(R.id.emojicons);
		emojiButton = (Button) findViewById(R.id.emoji_btn);

		emoji_fl.setVisibility(View.GONE);

		emojiButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (emoji_fl.getVisibility() == View.GONE) {
					emoji_fl.setVisibility(View.VISIBLE);
					// The soft keyboard is hidden so the panel takes its place instead of both
					// being on screen.
					hideInputMethod();
				} else {
					emoji_fl.setVisibility(View.GONE);
				}
			}
		});

		setmEditEmojicon(currentEditText);
		setEmojiconFragment(false);
	}
	
	private void handlerSubmit(){
		// noteType stays null until one of the four icons is tapped, so a note can't be sent
		// without a type.
		if(TextUtils.isEmpty(noteType)){
			CommonUtils.showToast(context, "请选择帖子类型");
			return;
		}
		// With selected images, submitting waits until all uploads finish. Otherwise "Images" is
		// sent as an empty string. The button stays disabled until the attempt fails or the note is sent.
		submitBtn.setEnabled(false);
		if(Bimp.drr.size()>0){
			new UploadImageTask().execute();
		}else{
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

	/**
	 * The camera writes its image straight to a new file in the app's images folder, named by the
	 * current time in milliseconds, for example 1700000000000.jpg.
	 */
	public void photo() {
		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		File fileDir = new File(Environment.getExternalStorageDirectory()
				+ "/brivivel/images");
		if (!fileDir.exists()) {
			fileDir.mkdirs();
		}
		File file = new File(Environment.getExternalStorageDirectory()
				+ "/brivivel/images/", String.valueOf(System
				.currentTimeMillis()) + ".jpg");
		// Kept in a field because the camera result carries no path. onActivityResult adds this
		// path to the image list.
		path = file.getPath();
		Uri imageUri = Uri.fromFile(file);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}

	private String path = "";

	@Override
	protected void onRestart() {
		// Refreshes the grid on return from the camera, album or viewer screens, so changes made
		// to the shared image lists while away are shown.
		adapter.update();
		super.onRestart();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case TAKE_PICTURE:
				// Caps the attachments at nine: a tenth photo is taken but not added.
				if (Bimp.drr.size() < 9 && resultCode == Activity.RESULT_OK) {
					Bimp.drr.add(path);
				}
			    break;
			}
		}
	}

	/**
	 * A full-screen popup anchored at the bottom, with camera, album and cancel choices. Each
	 * choice dismisses it.
	 */
	public class PopupWindows extends PopupWindow {

		@SuppressWarnings("deprecation")
		public PopupWindows(Context mContext, View parent) {

			View view = View
					.inflate(mContext, R.layout.item_popupwindows, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view
					.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.push_bottom_in_2));

			setWidth(LayoutParams.FILL_PARENT);
			setHeight(LayoutParams.FILL_PARENT);
			// PopupWindow needs a background drawable to close on outside touches and the back key
			// on older platforms.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();

			Button cameraBtn = (Button) view
					.findViewById(R.id.item_popupwindows_camera);
			Button albumBtn = (Button) view
					.findViewById(R.id.item_popupwindows_Photo);
			Button cancelBtn = (Button) view
					.findViewById(R.id.item_popupwindows_cancel);
			cameraBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					photo();
					dismiss();
				}
			});
			albumBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(NoteActivity.this,
							PicDirectoryActivity.class);
					startActivity(intent);
					dismiss();
				}
			});
			cancelBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});

		}
	}

	@Override
	public void onBackPressed() {

		// While the emoji panel is open, Back only closes it, and a second Back leaves the screen.
		if (emoji_fl != null && emoji_fl.getVisibility() == View.VISIBLE) {
			emoji_fl.setVisibility(View.GONE);
		} else
			super.onBackPressed();
	}
	
	
	private class SubmitTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress_bar.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(Void... params) {
			
			Map<String,String> paramMap = new HashMap<String, String>();
			paramMap.put("Type", noteType);
			paramMap.put("Content", currentEditText.getText().toString());
			// This is empty when no images were attached, or the ';'-joined URLs built by the
			// upload callbacks.
			paramMap.put("Images", imageUrl.toString());
			
			return HttpRequestHelper.addNote(context,paramMap);
		}

		@Override
		protected void onPostExecute(String result) {
			if (NoteActivity.this != null) {
				progress_bar.setVisibility(View.GONE);
				// Re-enabled for every outcome so the error paths allow a retry.
				submitBtn.setEnabled(true);
				if (result == null) {
					CommonUtils.showToast(context, R.string.network_error);
					return;
				}

				try {
					JSONObject jo = new JSONObject(result);
					String resultcode = jo.optString("resultcode");

					if (!"0".equals(resultcode)) {
						JSONObject resultinfo = jo.getJSONObject("resultinfo");
						CommonUtils.showToast(context, resultinfo.optString("errmsg"));
					} else {
						CommonUtils.showToast(context, "提交成功");
						
						// Disabled again so no second tap can send a duplicate note before the
						// activity closes.
						submitBtn.setEnabled(false);
						finish();
						//清除本地图片数据
						FileUtils.deleteDir();
						
						// fragHome is static and may be null when the home fragment doesn't exist.
						// The flag only asks it to reload later.
						if(FragHome.fragHome!=null){
							FragHome.fragHome.needRefresh = true;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * First fetches an upload token from the app server, then uploads every attached image with
	 * it.
	 */
	private class UploadImageTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog();
		}

		@Override
		protected String doInBackground(Void... params) {
			return HttpRequestHelper.getQiNiuToken(context);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Without a token nothing is uploaded. The dialog is closed and the button re-enabled
			// so the user can try again.
			if(result==null){
				hideProgressDialog();
				submitBtn.setEnabled(true);
				CommonUtils.showToast(context, R.string.network_error);
			}else{
				if (result != null) {
					Log.i(TAG, result);

					List<String> list = new ArrayList<String>();
					for (int i = 0; i < Bimp.drr.size(); i++) {
						// The upload uses the local JPEG copy, not the original file. For example,
						// /sdcard/DCIM/IMG_1.jpg becomes FileUtils.SDPATH + "IMG_1.JPEG".
						String name = Bimp.drr.get(i).substring(
								Bimp.drr.get(i).lastIndexOf("/") + 1,
								Bimp.drr.get(i).lastIndexOf("."));

		                list.add(FileUtils.SDPATH + name +".JPEG");
					}
					
					// Surrounding whitespace, such as a trailing newline in the response body, is
					// removed before the token is used.
					String token = result.trim();
					// Each attempt counts and joins its own uploads.
					uploadImageCount = 0;
					imageUrl.setLength(0);

					for (String filePath : list) {
						File file = new File(filePath);

						// A null key lets the storage service name the object. The name it chose
						// is read back from the response's "key" field.
						uploadManager.put(file, null, token,
						          new UpCompletionHandler() {
						        public void complete(String key, ResponseInfo info, JSONObject response) {
						        	// A null response counts as a failed upload. Each failed image
						        	// sends its own failure message.
						        	if(response==null){
						        		NoteActivity.this.hideProgressDialog();
						        		
						        		handler.sendEmptyMessage(2);
						        	}else{
						        		Log.i("qiniu", info.toString());
							            Log.i("qiniu", response.toString());
							            String hashStr = response.optString("key");
							            
							            //上传的第几张图片
							            ++uploadImageCount;
							            
							            // Each stored key becomes a full URL under the public
							            // storage prefix.
							            imageUrl.append(Constants.URL_QINIU_STORE +hashStr);
							            
							            // URLs are appended in completion order, not selection
							            // order. Local copies are deleted only once the note is
							            // submitted, so a failed attempt can upload them again.
							            if(uploadImageCount==Bimp.bmp.size()){
							            	//图片上传完毕
							            	NoteActivity.this.hideProgressDialog();
							            	Log.i(TAG, imageUrl.toString());
							            	
							            	handler.sendEmptyMessage(MSG_UPLOAD_SUCCESS);
							            }else{
							            	// Separator only between URLs. With three images, the
							            	// first two completions add "url;" and the third makes
							            	// the count 3 and triggers submission, giving
							            	// "u1;u2;u3".
							            	imageUrl.append(";");
							            }
						        	}
						            
						        }
						    }, null);
					}
				}
			}
			
		
		}
	}
}
