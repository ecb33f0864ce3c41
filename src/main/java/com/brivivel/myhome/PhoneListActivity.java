/*
 * Shows phone directory categories as expandable rows, each of which reveals a list of entries
 * fetched from the server. initData loads the categories in the background and builds one title
 * row per category with createTypeView. It then clicks the first row so that row's entries load
 * straight away. A row click toggles the arrows and calls renderPhoneList, which fetches that
 * category's entries, hides every other list and sizes the chosen list to its full content with
 * setListViewHeightBasedOnChildren. If either request returns a status other than "0" and no
 * result, the user is sent to LoginActivity; a return with result code RESULT_CODE_F reruns
 * initData.
 */
package com.brivivel.myhome;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brivivel.myhome.adapter.PhoneInfoAdapter;
import com.brivivel.myhome.util.CommonUtils;
import com.brivivel.myhome.util.HttpRequestHelper;
import com.brivivel.myhome.util.HttpResponseParser;
import com.brivivel.myhome.vo.CodeVO;
import com.brivivel.myhome.vo.InformationVO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @Description: 生活电话 
 */
public class PhoneListActivity extends BaseActivity{
	protected String TAG = PhoneListActivity.class.getSimpleName();
	/**
	 * Holds one title row per category. It is assigned in initWidgetProperty, which must have run
	 * before initData's result arrives.
	 */
	private LinearLayout content;
	/**
	 * Stays index-aligned with phoneTitleViews: createTypeView appends a row's view and its list
	 * together, so both lists hold every row built, in build order.
	 */
	private List<ListView> phoneListViews;
	private ArrayList<View> phoneTitleViews;
	protected List<CodeVO> typeList;
	/**
	 * Put into the login bundle and passed to jumpToPage. onActivityResult matches it against the
	 * returned result code to reload the categories.
	 */
	protected static final int RESULT_CODE_F = 1;
	
	protected PhoneInfoAdapter phoneAdapter;
	protected ArrayList<InformationVO> list;
	private LayoutInflater inflater;
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		switch (id) {
		default:
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_phone_list);
		super.onCreate(savedInstanceState);
		
		// The inflater and both lists must exist before initData, because its callback calls
		// createTypeView, which uses all three.
		inflater = LayoutInflater.from(context);
		phoneListViews = new ArrayList<ListView>();
		phoneTitleViews = new ArrayList<View>();
		
		initData();
	}
	
	private void initData() {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				showProgressDialog();
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(Void... params) {
				return HttpRequestHelper.getYellowPageTypes(context);
			}

			@SuppressLint("NewApi")
			@Override
			protected void onPostExecute(String result) {
				hideProgressDialog();
				// The "result" key holds the parsed category list. When it is missing, "status"
				// decides whether the user is sent to log in.
				Map<String, Object> resultMap = HttpResponseParser.getCommonTypes(result);
				if(resultMap!=null && resultMap.get("result")!=null){
					typeList = (List<CodeVO>) resultMap.get("result");
					content.removeAllViews();
					for(CodeVO codeVO : typeList){
						content.addView(createTypeView(codeVO));
					}
					// Clicking the first row expands it and starts loading its entries, so the
					// screen opens with one category shown. callOnClick needs API 15, which the
					// NewApi suppression covers.
					if(content.getChildCount()>0){
						View view = content.getChildAt(0);
						view.callOnClick();
					}
				}else {
					if (resultMap != null) {
						String statuString = (String) resultMap.get("status");
						// Any status other than "0" leads to the login page, including a missing
						// one, since equalsIgnoreCase(null) is false. A "0" status with no result
						// leaves the screen as it is. Only "-6" and "-8" get a message; other
						// codes show an empty toast text.
						if(!"0".equalsIgnoreCase(statuString)){
							String statumessage = "";
							if("-6".equalsIgnoreCase(statuString)){
								statumessage = getString(R.string.just_for_registered_user);
							}
							if("-8".equalsIgnoreCase(statuString)){
								statumessage = getString(R.string.token_expired);
							}
							CommonUtils.showToast(context, statumessage);
							Bundle bundle = new Bundle();
							bundle.putInt("resultCode", RESULT_CODE_F);
							bundle.putSerializable("extra_data", null);
							// onActivityResult reloads when the login screen returns with a result
							// code equal to RESULT_CODE_F.
							jumpToPage(LoginActivity.class, bundle, true, RESULT_CODE_F,false);
						}
					}
				}
			}
		}.execute(null, null, null);
	}
	
	/**
	 * Inflates a category row holding a title, an arrow and a ListView. It registers both the row
	 * and the list so later clicks can reset every row.
	 */
	protected View createTypeView(CodeVO codeVO) {
		View view = inflater.inflate(R.layout.phone_type_view, null);
		TextView tView = (TextView) view.findViewById(R.id.type);
		final String type = codeVO.getCode();
		tView.setText(codeVO.getName());
		final ListView listView = (ListView) view.findViewById(R.id.listview);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageView iconView = (ImageView) v.findViewById(R.id.arrow);
				// The arrow's tag records the row's state: null or 0 means collapsed and 1 means
				// expanded. It is read before the loop below resets every arrow, so the decision
				// uses this row's state from before the click.
				Object tag = iconView.getTag();
				for(View titleView :phoneTitleViews){
					ImageView titleIcon = (ImageView) titleView.findViewById(R.id.arrow);
					titleIcon.setImageResource(R.drawable.arrow_down);
					titleIcon.setTag(0);
				}
				// Example: row A is expanded (tag 1) and the user taps row B (tag 0). All arrows
				// turn down, B's saved tag is 0, so B turns up and loads. Tapping B again finds 1
				// and collapses.
				if(tag==null || (Integer)tag == 0){
					iconView.setImageResource(R.drawable.arrow_up);
					iconView.setTag(1);
					renderPhoneList(type, listView);
				}else{
					iconView.setImageResource(R.drawable.arrow_down);
					iconView.setTag(0);
					// Collapsing hides and empties every list, not only this row's.
					for(ListView listVw :phoneListViews){
						listVw.setVisibility(View.GONE);
						listVw.setAdapter(null);
					}
				}
			}
		});
		
		phoneTitleViews.add(view);
		phoneListViews.add(listView);
		return view;
	}

	/**
	 * Fetches the entries for one category code and shows them in the given row's list. The other
	 * lists stay as they are until the response parses with a result.
	 */
	private void renderPhoneList(final String type,final ListView listView) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				showProgressDialog();
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(Void... params) {
				return HttpRequestHelper.getYellowPages(context, type);
			}

			@Override
			protected void onPostExecute(String result) {
				hideProgressDialog();
				Map<String, Object> map = HttpResponseParser.getYellowPageList(result);
				if(map!=null && map.get("result")!=null){
					// Every list is hidden and its adapter removed before this row's adapter is
					// attached, so only one list is visible at a time.
					for(ListView listVw :phoneListViews){
						listVw.setVisibility(View.GONE);
						listVw.setAdapter(null);
					}
					list = (ArrayList<InformationVO>) map.get("result");
					phoneAdapter = new PhoneInfoAdapter(context, list);
					listView.setAdapter(phoneAdapter);
					listView.setVisibility(View.VISIBLE);
					// Must follow setAdapter, because the height is summed from the adapter's
					// rows.
					setListViewHeightBasedOnChildren(listView);
					// Scrolls to the first entry; skipped when the list is empty.
					if(list!= null && list.size()>0){
						listView.setSelection(0);
					}
				}else{
					if (map != null) {
						String statuString = (String) map.get("status");
						// Same status handling as in initData: any non-"0" or missing status sends
						// the user to log in, with a message only for "-6" and "-8".
						if(!"0".equalsIgnoreCase(statuString)){
							String statumessage = "";
							if("-6".equalsIgnoreCase(statuString)){
								statumessage = getString(R.string.just_for_registered_user);
							}
							if("-8".equalsIgnoreCase(statuString)){
								statumessage = getString(R.string.token_expired);
							}
							CommonUtils.showToast(context, statumessage);
							Bundle bundle = new Bundle();
							bundle.putInt("resultCode", RESULT_CODE_F);
							bundle.putSerializable("extra_data", null);
							jumpToPage(LoginActivity.class, bundle, true, RESULT_CODE_F,false);
						}
					}
				}
			}
		}.execute(null, null, null);
	}

	@Override
	protected void initWidgetEvent() {
		super.initWidgetEvent();
	}
	
	@Override
	protected void initWidgetProperty() {
		super.initWidgetProperty();
		mServiceTitle.setText(R.string.help_phone);
		content = (LinearLayout) findViewById(R.id.content);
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
		// Switches on resultCode rather than requestCode, so any screen that returns with that
		// result code triggers a reload.
		switch (resultCode) {
		case RESULT_CODE_F:
			initData();
			break;
		}
		
	}
	 /**
	  * Sets the list's height to the sum of every row's measured height plus the dividers between
	  * rows, so all rows are laid out at once. A null adapter leaves the height unchanged.
	  */
	 public void setListViewHeightBasedOnChildren(ListView listView) {  
	        // 获取ListView对应的Adapter  
	        ListAdapter listAdapter = listView.getAdapter();   
	        if (listAdapter == null) {  
	            return;  
	        }  
	  
	        int totalHeight = 0;  
	        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目  
	            View listItem = listAdapter.getView(i, null, listView);  
	            // measure(0, 0) passes MeasureSpec UNSPECIFIED with size 0, so each row reports
	            // its natural height.
	            listItem.measure(0, 0); // 计算子项View 的宽高  
	            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度  
	        }  
	  
	        ViewGroup.LayoutParams params = listView.getLayoutParams();  
	        // Example: three rows of 40 px with a 1 px divider give 120 + 1 × 2 = 122. An empty
	        // adapter gives 0, because Math.max keeps the divider count from going negative.
	        params.height = totalHeight + (listView.getDividerHeight() * Math.max(listAdapter.getCount() - 1, 0));  
	        // listView.getDividerHeight()获取子项间分隔符占用的高度  
	        // params.height最后得到整个ListView完整显示需要的高度  
	        listView.setLayoutParams(params);  
	    }  
}
