/*
 * Collects the details of a new activity (topic, place, phone, start, end and enrollment-close
 * times, a person limit, free text with emoji, and pictures) and posts them as a FunVO. Times come
 * from a wheel popup that writes the chosen value both into the read-only field and into a
 * matching date string kept on the activity. On submit, every required field is checked. If the
 * shared Bimp picture list is not empty, an upload token is fetched, each picture is uploaded, and
 * the joined URLs go into the FunVO; the Handler then starts the same SubmitTask that runs
 * directly when there are no pictures. Picture state lives in Bimp's static lists, which the
 * picker and preview screens also change, so the grid is refreshed whenever this screen restarts.
 */
package com.brivivel.myhome;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.text.InputType;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivivel.myhome.adapter.DayArrayAdapter;
import com.brivivel.myhome.adapter.UploadGridAdapter;
import com.brivivel.myhome.util.CommonUtils;
import com.brivivel.myhome.util.Constants;
import com.brivivel.myhome.util.DeviceUtil;
import com.brivivel.myhome.util.HttpRequestHelper;
import com.brivivel.myhome.vo.FunVO;
import com.brivivel.uploadImage.Bimp;
import com.brivivel.uploadImage.FileUtils;
import com.brivivel.uploadImage.PhotoActivity;
import com.brivivel.uploadImage.PicDirectoryActivity;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.rockerhieu.emojicon.EmojiconEditText;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class FunCreateActivity extends BaseActivity {

	/**
	 * Request code for the camera intent started by photo(); onActivityResult only acts on this
	 * code.
	 */
	private static final int TAKE_PICTURE = 0x000000;
	public static final String TAG = FunCreateActivity.class.getSimpleName();

	private ImageView uploadImageBtn;
	private GridView images;
	private ProgressBar progress_bar;
	private Button submitBtn;
	private Button backBtn;
	PopupDateSelect popupDateSelect;
	private FunVO funVO = new FunVO();

	private GridView noScrollgridview;
	private UploadGridAdapter adapter = null;
	/**
	 * Message sent to the Handler once every upload has returned a key, telling it to start
	 * SubmitTask.
	 */
	private static final int MSG_UPLOAD_SUCCESS = 12;
	private EditText mytopic_txt;
	private EditText place_txt;
	private EditText phone_txt;
	private EditText startTime_txt;
	private EditText endTime_txt;
	private EditText closeTime_txt;
	private TextView limited_txt;
	private ImageView selectNumBtn;
	private Bitmap mpic;

	/**
	 * The time field the date popup writes into; OnClickImpl sets it before each popup opens, and
	 * getSelectedTime uses its id to choose which date string to store.
	 */
	private EditText currentEditText;

	private EmojiconEditText current_mind_txt;

	private String topicStr;
	private String placeStr;
	private String phoneStr;
	private String startTimeStr;
	private String endTimeStr;
	private String closeTimeStr;

	/**
	 * Date strings built by getSelectedTime. These, not the text of the time fields, are what go
	 * into funVO; the field text is used only for the empty checks.
	 */
	private String startDate;
	private String endDate;
	private String closeDate;
	private String limitedStr;
	private String currentmindStr;

	/**
	 * 拍照选择类
	 */
	public static final int IMAGE_PICK = 0;
	public static final int IMAGE_CAPTURE = 1;

	String token;
	UploadManager uploadManager = new UploadManager();

	LinearLayout startTimeLayout;
	LinearLayout endTimeLayout;
	LinearLayout closeTimeLayout;

	@Override
	public void onClick(View v) {
		// b_fun3 is the id given to submitBtn in initWidgetProperty, so this case is the submit
		// action.
		switch (v.getId()) {
		case R.id.b_back:
			showDiscardDialog2();
			break;

		case R.id.b_fun3:
			handlerSubmit();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// submitBtn is only assigned in initWidgetProperty, yet it is used right after
		// super.onCreate, so that hook has to run inside super.onCreate; the layout is set first
		// so its findViewById calls can find the views.
		setContentView(R.layout.activity_fun_create);
		super.onCreate(savedInstanceState);
		TextView titleTextView = (TextView) findViewById(R.id.t_service);
		titleTextView.setText(getResources().getString(R.string.create_activity));
		submitBtn.setText(getResources().getString(R.string.submit));

		InitUpload();
	}

	@Override
	protected void addWidgetEventListener(View v) {
		super.addWidgetEventListener(v);
	}

	@Override
	protected void initWidgetEvent() {
		super.initWidgetEvent();
		// Attaches this activity as the submit button's listener, which routes taps to onClick.
		addWidgetEventListener(submitBtn);
	}

	@Override
	protected void initWidgetProperty() {
		super.initWidgetProperty();
		progress_bar = (ProgressBar) findViewById(R.id.progress_bar);
		submitBtn = (Button) findViewById(R.id.b_fun3);
		submitBtn.setVisibility(View.VISIBLE);
		backBtn = (Button) findViewById(R.id.back_btn);

		mytopic_txt = (EditText) findViewById(R.id.mytopic_txt);
		place_txt = (EditText) findViewById(R.id.place_txt);
		phone_txt = (EditText) findViewById(R.id.phone_txt);
		startTime_txt = (EditText) findViewById(R.id.startTime_txt);
		endTime_txt = (EditText) findViewById(R.id.endTime_txt);
		closeTime_txt = (EditText) findViewById(R.id.closeTime_txt);
		limited_txt = (TextView) findViewById(R.id.limited_txt);
		current_mind_txt = (EmojiconEditText) findViewById(R.id.current_mind_txt);
		images = (GridView) findViewById(R.id.images);

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The three time fields take no typing (TYPE_NULL below); a tap opens the wheel popup
		// through OnClickImpl instead.
		imm.hideSoftInputFromWindow(startTime_txt.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(endTime_txt.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(closeTime_txt.getWindowToken(), 0);
		startTime_txt.setInputType(InputType.TYPE_NULL);
		endTime_txt.setInputType(InputType.TYPE_NULL);
		closeTime_txt.setInputType(InputType.TYPE_NULL);

		startTime_txt.setOnClickListener(new OnClickImpl());
		endTime_txt.setOnClickListener(new OnClickImpl());
		closeTime_txt.setOnClickListener(new OnClickImpl());

		startTimeLayout = (LinearLayout) findViewById(R.id.startTimeLayout);
		endTimeLayout = (LinearLayout) findViewById(R.id.endTimeLayout);
		closeTimeLayout = (LinearLayout) findViewById(R.id.closeTimeLayout);

		// The rows around the time fields get the same listener, so a tap anywhere on a row opens
		// the popup for that row's field.
		startTimeLayout.setOnClickListener(new OnClickImpl());
		endTimeLayout.setOnClickListener(new OnClickImpl());
		closeTimeLayout.setOnClickListener(new OnClickImpl());

		initEmoji();
	}

	private FrameLayout emoji_fl;
	private Button emojiButton;

	private void initEmoji() {
		emoji_fl = (FrameLayout) findViewById(R.id.emojicons);
		emojiButton = (Button) findViewById(R.id.emoji_btn);
		emoji_fl.setVisibility(View.GONE);

		emojiButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Toggles the emoji panel. The keyboard is hidden when the panel opens so the two
				// do not overlap; onBackPressed also closes the panel first.
				if (emoji_fl.getVisibility() == View.GONE) {
					emoji_fl.setVisibility(View.VISIBLE);
					hideInputMethod();

				} else {
					emoji_fl.setVisibility(View.GONE);
				}
			}
		});

		// Gives current_mind_txt to the base class's emoji helpers, so picked emoji go into the
		// free-text field.
		setmEditEmojicon(current_mind_txt);
		setEmojiconFragment(false);
	}

	private void handlerSubmit() {
		topicStr = mytopic_txt.getText().toString();
		placeStr = place_txt.getText().toString();
		phoneStr = phone_txt.getText().toString();
		startTimeStr = startTime_txt.getText().toString();
		endTimeStr = endTime_txt.getText().toString();
		closeTimeStr = closeTime_txt.getText().toString();
		limitedStr = limited_txt.getText().toString();
		currentmindStr = current_mind_txt.getText().toString();

		// Checks run in screen order, and only the first empty field is reported. The free text
		// (currentmindStr) has no check and may be empty.
		if (TextUtils.isEmpty(topicStr)) {
			CommonUtils.showToast(context, getResources().getString(R.string.create_my_topic) + " 不能为空");
		} else if (TextUtils.isEmpty(placeStr)) {
			CommonUtils.showToast(context, getResources().getString(R.string.create_place) + " 不能为空");
		} else if (TextUtils.isEmpty(phoneStr)) {
			CommonUtils.showToast(context, getResources().getString(R.string.create_phone) + " 不能为空");
		} else if (TextUtils.isEmpty(startTimeStr)) {
			CommonUtils.showToast(context, getResources().getString(R.string.create_starttime) + " 不能为空");
		} else if (TextUtils.isEmpty(endTimeStr)) {
			CommonUtils.showToast(context, getResources().getString(R.string.create_endtime) + " 不能为空");
		} else if (TextUtils.isEmpty(closeTimeStr)) {
			CommonUtils.showToast(context, getResources().getString(R.string.create_closetime) + " 不能为空");
		} else if (TextUtils.isEmpty(limitedStr)) {
			CommonUtils.showToast(context, getResources().getString(R.string.create_limited) + " 不能为空");
		} else {
			funVO.setTitle(topicStr);
			funVO.setPlace(placeStr);
			funVO.setPhoneNumber(phoneStr);
			// Example: picking 2024-05-01 at 09:05 for the start field stores "2024-05-01 "
			// followed by the hour text, ":05" in startDate; that string is what gets sent.
			funVO.setStartTime(startDate);
			funVO.setEndTime(endDate);
			funVO.setEndEnroll(closeDate);
			funVO.setLimitedPerson(limitedStr);
			funVO.setContent(currentmindStr);

			// The button stays disabled while the submission runs and comes back when it fails.
			submitBtn.setEnabled(false);
			// Bimp.drr holds the paths of the chosen pictures. With one or more, the token fetch
			// and uploads run first, and SubmitTask is started later from the Handler.
			if (Bimp.drr.size() > 0) {
				new UploadImageTask().execute();
			} else {
				new SubmitTask().execute();
			}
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
	 * 以下为Upload代码
	 */
	public void InitUpload() {
		noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new UploadGridAdapter(this);
		adapter.setNoScrollgridview(noScrollgridview);
		adapter.update();
		noScrollgridview.setAdapter(adapter);
		noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The grid shows one cell per picture in Bimp.bmp plus one extra cell at the end.
				// Example: with 3 pictures, positions 0 to 2 open the preview at that index, and
				// position 3 opens the add-picture popup.
				if (position == Bimp.bmp.size()) {
					new PopupWindows(FunCreateActivity.this, noScrollgridview);
				} else {
					Intent intent = new Intent(FunCreateActivity.this, PhotoActivity.class);
					intent.putExtra("ID", position);
					startActivity(intent);
				}
			}
		});
	}

	public String getString(String s) {
		String path = null;
		if (s == null)
			return "";
		for (int i = s.length() - 1; i > 0; i--) {
			s.charAt(i);
		}
		return path;
	}

	@Override
	protected void onRestart() {
		// Other screens (the directory picker and the preview) change the static Bimp lists, so
		// the grid is rebuilt whenever this screen comes back.
		adapter.update();
		super.onRestart();
	}

	/**
	 * Output file path of the last camera shot; photo() sets it before launching the camera, and
	 * onActivityResult reads it back.
	 */
	private String path = "";

	public void photo() {
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Creates the folder so the camera can write to the timestamp-named file whose URI is
		// passed as EXTRA_OUTPUT.
		File fileDir = new File(Environment.getExternalStorageDirectory() + "/brivivel/images");
		if (!fileDir.exists()) {
			fileDir.mkdirs();
		}
		File file = new File(Environment.getExternalStorageDirectory() + "/brivivel/images/", String.valueOf(System.currentTimeMillis()) + ".jpg");
		path = file.getPath();
		Uri imageUri = Uri.fromFile(file);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case TAKE_PICTURE:
				// Stops adding once Bimp.drr has 9 entries. Results for any other request code
				// pass through the switch without effect.
				if (Bimp.drr.size() < 9 && resultCode == RESULT_OK) {
					Bimp.drr.add(path);
				}
				break;
			}
		}
	}

	public void takePhoto() {

		// Index 0 opens a content chooser for images with request code 2; index 1 starts the
		// camera with IMAGE_CAPTURE.
		String[] items = { "来自相册", "拍照" };

		new AlertDialog.Builder(context).setTitle("选择").setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.addCategory(Intent.CATEGORY_OPENABLE);
					intent.setType("image/*");
					startActivityForResult(Intent.createChooser(intent, "zhaopian"), 2);
				} else {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					startActivityForResult(intent, IMAGE_CAPTURE);

				}
			}
		}).create().show();
	}

	public String saveBitmap(Bitmap mBitmap) {
		String fileName = null;
		// The "kk" pattern gives hours from 1 to 24. Names have one-second resolution, so two
		// saves in the same second use the same name.
		fileName = DateFormat.format("IMG_yyyyMMdd_kkmmss", new Date()) + ".png";

		// Create a media file name

		File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera", fileName);

		// Writes the bitmap at quality 100 and returns the path it wrote; on an IOException it
		// logs and returns null, so callers must handle null.
		try {
			file.createNewFile();
			FileOutputStream fOut = new FileOutputStream(file);
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
			return null;
		}
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera/" + fileName;
	}

	private void initDatePop(View subView) {

		// add hours
		WheelView hours = (WheelView) subView.findViewById(R.id.wv_hours);
		// Hours run from 0 to 23 with no format string. Minutes run from 0 to 59, padded to two
		// digits, so minute 5 shows "05"; the minute wheel wraps around.
		NumericWheelAdapter hourAdapter = new NumericWheelAdapter(this, 0, 23);
		hourAdapter.setItemResource(R.layout.layout_wheel_text_item);
		hours.setViewAdapter(hourAdapter);

		// add mins
		WheelView mins = (WheelView) subView.findViewById(R.id.wv_mins);
		NumericWheelAdapter minAdapter = new NumericWheelAdapter(this, 0, 59, "%02d");
		minAdapter.setItemResource(R.layout.layout_wheel_text_item);
		mins.setViewAdapter(minAdapter);
		mins.setCyclic(true);

		Calendar calendar = Calendar.getInstance(Locale.US);

		// Both wheels start at the current time, using the item index as the value; this works
		// because both ranges start at 0.
		hours.setCurrentItem(calendar.get(Calendar.HOUR_OF_DAY));
		mins.setCurrentItem(calendar.get(Calendar.MINUTE));

		WheelView day = (WheelView) subView.findViewById(R.id.wv_days);
		// The day wheel's items are built by DayArrayAdapter from this calendar. getSelectedTime
		// reads each item's Date back from a view tag.
		day.setViewAdapter(new DayArrayAdapter(this, calendar));

	}

	/**
	 * 获取选中的日期
	 */
	private String getSelectedTime(WheelView dayWheelView, WheelView hourWheelView, WheelView minsWheelView) {
		Log.i("WheelView", "" + dayWheelView.getCurrentItem());
		// Builds the item views again from the adapters and reads their text and tag, so the
		// result matches what the wheels show. Each call overwrites the date string for the
		// current field, so calling it twice (as confirm does) stores the same value twice.
		DayArrayAdapter adapter = (DayArrayAdapter) dayWheelView.getViewAdapter();
		View dayView = adapter.getItem(dayWheelView.getCurrentItem(), null, null);
		Log.i("WheelView", "" + dayView);
		TextView monTextView = (TextView) dayView.findViewById(R.id.tv_monthday);
		Log.i("WheelView", "" + monTextView.getTag());
		Date selectedDate = (Date) monTextView.getTag();
		NumericWheelAdapter hourAdapter = (NumericWheelAdapter) hourWheelView.getViewAdapter();
		View hourView = hourAdapter.getItem(hourWheelView.getCurrentItem(), null, null);
		TextView hourTextView = (TextView) hourView.findViewById(R.id.tv_text);
		NumericWheelAdapter minsAdapter = (NumericWheelAdapter) minsWheelView.getViewAdapter();
		View minsView = minsAdapter.getItem(minsWheelView.getCurrentItem(), null, null);
		TextView minsTextView = (TextView) minsView.findViewById(R.id.tv_text);

		// SimpleDateFormat with the default locale supplies only the date part; the hour and
		// minute text are added after it with a space and a colon.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String returnString = format.format(selectedDate);
		returnString += " ";
		returnString += hourTextView.getText();
		returnString += ":";
		returnString += minsTextView.getText();

		// currentEditText must be set before this runs; OnClickImpl always sets it before opening
		// the popup.
		switch (currentEditText.getId()) {
		case R.id.startTime_txt:

			startDate = returnString;
			break;
		case R.id.endTime_txt:

			endDate = returnString;
			break;
		case R.id.closeTime_txt:
			closeDate = returnString;
			break;

		default:
			break;
		}
		return returnString;
	}

	/**
	 * 监听处理：日期选择Popupwindow，使用下面实现类
	 * 
	 * @see PopupDateSelect
	 */
	class OnClickImpl implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			popupDateSelect = null;
			// A tap on a field makes that field the target; a tap on a row maps the row id to its
			// field below. Each tap builds a new popup.
			if (v instanceof EditText) {
				currentEditText = (EditText) v;
			}
			switch (v.getId()) {
			case R.id.startTimeLayout:
				currentEditText = startTime_txt;
				break;
			case R.id.endTimeLayout:
				currentEditText = endTime_txt;
				break;
			case R.id.closeTimeLayout:
				currentEditText = closeTime_txt;
				break;
			default:
				break;
			}

			hideInputMethod();
			popupDateSelect = new PopupDateSelect(context, v);
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes an open emoji panel first; only when the panel is hidden does it ask whether
		// to discard.
		if (emoji_fl != null && emoji_fl.getVisibility() == View.VISIBLE)
			emoji_fl.setVisibility(View.GONE);
		else
			showDiscardDialog2();
	}


	/**
	 * 日期选择界面
	 * 
	 */
	public class PopupDateSelect extends PopupWindow {
		public PopupDateSelect(Context mContext, View parent) {
			View view = View.inflate(mContext, R.layout.layout_activity_time, null);
			initDatePop(view);
			view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
			// Fixed width of 210dp, centred on screen. The BitmapDrawable background together with
			// setOutsideTouchable lets a tap outside the popup dismiss it.
			this.setWidth(DeviceUtil.dip2px(mContext, 210f));
			this.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
			this.setBackgroundDrawable(new BitmapDrawable());
			this.setFocusable(true);
			this.setOutsideTouchable(true);
			this.setContentView(view);
			this.showAtLocation(parent, Gravity.CENTER, 0, 0);

			// WheelView
			final WheelView dayWheelView = (WheelView) view.findViewById(R.id.wv_days);
			final WheelView hourWheelView = (WheelView) view.findViewById(R.id.wv_hours);
			final WheelView minWheelView = (WheelView) view.findViewById(R.id.wv_mins);

			Button cancel_btn = (Button) view.findViewById(R.id.cancel_btn);
			Button confirm_btn = (Button) view.findViewById(R.id.confirm_btn);

			confirm_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The confirm handler calls getSelectedTime twice: once for the log, once to
					// fill the field. Both calls store the same string in the matching date field.
					Log.i("WheelView", getSelectedTime(dayWheelView, hourWheelView, minWheelView));
					currentEditText.setText(getSelectedTime(dayWheelView, hourWheelView, minWheelView));
					PopupDateSelect.this.dismiss();
				}
			});
			cancel_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PopupDateSelect.this.dismiss();
				}
			});

		}
	}

	/**
	 * 上传多个图片的弹出菜单
	 * 
	 */
	public class PopupWindows extends PopupWindow {

		public PopupWindows(Context mContext, View parent) {

			View view = View.inflate(mContext, R.layout.item_popupwindows, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_2));

			// Full-screen popup anchored to the bottom, offering camera, album and cancel.
			setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
			setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();

			Button cameraBtn = (Button) view.findViewById(R.id.item_popupwindows_camera);
			Button albumBtn = (Button) view.findViewById(R.id.item_popupwindows_Photo);
			Button cancelBtn = (Button) view.findViewById(R.id.item_popupwindows_cancel);
			cameraBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// photo() records the output path and starts the camera; onActivityResult adds
					// that path to Bimp.drr.
					photo();
					dismiss();
				}
			});
			albumBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The album is opened with startActivity, so nothing returns here; the picked
					// pictures reach this screen through Bimp and appear when onRestart refreshes
					// the grid.
					Intent intent = new Intent(FunCreateActivity.this, PicDirectoryActivity.class);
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

	private class SubmitTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress bar stays visible until onPostExecute hides it.
			progress_bar.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(Void... params) {
			// Runs off the main thread. A null result is treated as a network error below.
			return HttpRequestHelper.addActivity(context,funVO);
		}

		@Override
		protected void onPostExecute(String result) {
			if(FunCreateActivity.this!=null){
			progress_bar.setVisibility(View.GONE);
			// The button is re-enabled before the response is parsed, so both error paths leave it
			// usable; the success path disables it again before finishing.
			submitBtn.setEnabled(true);
			if (result == null) {
				CommonUtils.showToast(context, R.string.network_error);
			} else {
				try {
					JSONObject jo = new JSONObject(result);
					String resultcode = jo.optString("resultcode");
					// Only "0" counts as success. Any other code, including a missing one, shows
					// resultinfo.errmsg; if resultinfo is absent, or the body is not JSON, the
					// catch below says the submission failed.
					if (!"0".equals(resultcode)) {
						JSONObject resultinfo = jo.getJSONObject("resultinfo");
						String errmsg = resultinfo.optString("errmsg");
						CommonUtils.showToast(context, errmsg);
					} else {
						CommonUtils.showToast(context, "提交成功");
						submitBtn.setEnabled(false);
						// The pictures' upload copies are kept until the activity is posted, so a
						// failed post can be submitted again.
						FileUtils.deleteDir();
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
	
	/**
	 * Created as a field on the main thread, so messages from the upload callbacks are handled on
	 * that thread, where SubmitTask must be started.
	 */
	Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPLOAD_SUCCESS:
				new SubmitTask().execute();
				break;
			// What 2 is sent by an upload callback when a response is null.
			case 2:
				CommonUtils.showToast(context,"上传图片失败");
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	private class UploadImageTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog();
		}
		@Override
		protected String doInBackground(Void... params) {
			// Fetches the upload token. A null result cancels the submission and re-enables the
			// button.
			return HttpRequestHelper.getQiNiuToken(context);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result == null) {
				hideProgressDialog();
				submitBtn.setEnabled(true);
				CommonUtils.showToast(context, R.string.network_error);
			} else {
				if(result!=null){
					Log.i(TAG, result);
					List<String> list = new ArrayList<String>();
					for (int i = 0; i < Bimp.drr.size(); i++) {
						// Each upload file name is the picture's base name with the extension
						// replaced, under FileUtils.SDPATH. Example: ".../IMG_1.jpg" becomes
						// SDPATH + "IMG_1.JPEG", so the upload copies must already be in that
						// folder.
						String name = Bimp.drr.get(i).substring(Bimp.drr.get(i).lastIndexOf("/") + 1, Bimp.drr.get(i).lastIndexOf("."));
						list.add(FileUtils.SDPATH + name + ".JPEG");
					}
					String token = result.trim();
					// Each submission counts and joins its own uploads.
					uploadImageCount = 0;
					imageUrl.setLength(0);
					for (String imagePath : list) {
						File file = new File(imagePath);
						// Every file is uploaded with the same token and a null key. Each callback
						// either reports a failure or counts the success and adds its stored URL.
						uploadManager.put(file, null,  token, new UpCompletionHandler() {
							@Override
							public void complete(String key, ResponseInfo info, JSONObject response) {
								if(response==null){
									hideProgressDialog();
									submitBtn.setEnabled(true);
									CommonUtils.showToast(context,"上传图片失败");
									handler.sendEmptyMessage(2);
								}else{
									Log.i("qiniu", info.toString());
									Log.i("qiniu", response.toString());
									// The returned key is joined to Constants.URL_QINIU_STORE.
									// URLs are added in the order responses arrive, which may
									// differ from the order of the list.
									String hashStr = response.optString("key");
									uploadImageCount++;
									imageUrl.append(Constants.URL_QINIU_STORE+hashStr);
									// Finishes when the count reaches Bimp.bmp.size(). Example
									// with 3 pictures: "u1;", "u2;", then "u3", giving "u1;u2;u3";
									// the third response sets the URL on funVO and triggers
									// SubmitTask.
									if(uploadImageCount==Bimp.bmp.size()){
										hideProgressDialog();
										Log.i(TAG, imageUrl.toString());
										funVO.setImageUrl(imageUrl.toString());
										handler.sendEmptyMessage(MSG_UPLOAD_SUCCESS);
									}else{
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
	boolean isComplete = false;
	/**
	 * Shared by all the upload callbacks of one submission; UploadImageTask resets both before it
	 * starts uploading.
	 */
	int uploadImageCount = 0;
	StringBuffer imageUrl = new StringBuffer();
}
