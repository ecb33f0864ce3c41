/*
 * Horizontal tab bar that inflates one mytab item per entry in the parallel label and icon arrays,
 * gives each item an equal share of the screen width, and tracks which item is selected. initUI
 * must run before any selection call, because updateUI reads each child's ActionBarHolder tag and
 * view id, and both are set there. setSelection also forwards the position to MainActivity, while
 * setSelectedTab only changes the look.
 */
package com.brivivel.myhome.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivivel.myhome.MainActivity;
import com.brivivel.myhome.R;
import com.brivivel.myhome.util.DeviceUtil;

public class MyActionBar extends LinearLayout {

	SharedPreferences sharedPrefs;

	/**
	 * Label resources; index i here lines up with index i in the icon arrays and becomes that
	 * item's view id.
	 */
	private final int[] data = { R.string.tab_home, R.string.tab_community, R.string.tab_bang, R.string.tab_recommend };

	private final int[] icon_normal = { R.drawable.life, R.drawable.community, R.drawable.hands, R.drawable.gift };

	private final int[] icon_selected = { R.drawable.life, R.drawable.community, R.drawable.hands, R.drawable.gift };

	private Context context;

	private DisplayMetrics metrics;

	private LayoutInflater mInflater = null;
	
	/**
	 * Stays -1 until a selection is made; -1 matches no item id, so no tab is dimmed.
	 */
	private int selectedPosition = -1;

	public MyActionBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The context must be an Activity, because it is cast to read the display metrics; any
		// other context throws ClassCastException.
		metrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		mInflater = LayoutInflater.from(context);
		this.context = context;
	}

	public MyActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		metrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		mInflater = LayoutInflater.from(context);
		this.context = context;
	}

	public MyActionBar(Context context) {
		super(context);
		this.context = context;
		metrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		mInflater = LayoutInflater.from(context);
	}
	
	public int getMenuCount(){
		return data.length;
	}

	public void initUI(OnClickListener onclick) {
		// Clearing first lets initUI be called again without duplicating tabs.
		removeAllViews();
		for (int i = 0; i < data.length; i++) {
			View item = mInflater.inflate(R.layout.mytab, null);
			ActionBarHolder actionBarHolder = new ActionBarHolder();

			actionBarHolder.icon = (ImageView) item.findViewById(R.id.tab_icon);
			actionBarHolder.text = (TextView) item.findViewById(R.id.tab_text);

			// Screen width minus the gaps between items, split evenly. The gap is dip2px of 0 dp;
			// if that yields 0 px, a 1080-pixel screen gives each of the 4 items 270 px.
			int width = (metrics.widthPixels - (data.length - 1) * DeviceUtil.dip2px(context, 0.0f)) / data.length;

			actionBarHolder.icon.setImageResource(icon_normal[i]);
			actionBarHolder.text.setText(data[i]);

			// The id is the item's index, which updateUI compares with selectedPosition.
			item.setId(i);
			// The holder is stored as the tag so updateUI can reach the text view without another
			// lookup.
			item.setTag(actionBarHolder);
			
			LayoutParams lp = new LayoutParams(width, LayoutParams.MATCH_PARENT);
			lp.gravity = Gravity.CENTER;
			item.setLayoutParams(lp);

			item.setOnClickListener(onclick);
			addView(item);
		}
	}

	public void setSelection(int position) {
		// Positions below 5 update the highlight, but MainActivity is notified of every position,
		// including ones that change nothing here.
		if (position < 5) {
			selectedPosition = position;
			updateUI();
		}
		MainActivity.onTabSelected(position);
	}
	
	public void setSelectedTab(int position){
		// Only positions below 3 are applied; other positions are ignored and MainActivity is not
		// notified.
		if (position < 3) {
			selectedPosition = position;
			updateUI();
		}
	}

	public int getSelectedNavigationIndex(){
		return selectedPosition;
	}
	
	private void updateUI() {
		for (int i = 0; i < this.getChildCount(); i++) {
			View item = getChildAt(i);
			ActionBarHolder tag = (ActionBarHolder) item.getTag();
			// Both branches set the same background and text color; only the alpha differs, 0.7
			// for the selected item and 1.0 for the rest.
			if (item.getId() == selectedPosition) {
				item.setBackgroundColor(getResources().getColor(R.color.menu_bg_color));
				tag.text.setTextColor(getResources().getColor(android.R.color.white));
				item.setAlpha(0.7f);
			} else {
				item.setBackgroundColor(getResources().getColor(R.color.menu_bg_color));
				tag.text.setTextColor(getResources().getColor(android.R.color.white));
				item.setAlpha(1.0f);
			}
		}
	}

	private class ActionBarHolder {
		ImageView icon;
		TextView text;
	}
	
}
