/*
 * Feeds a wheel view with 90 consecutive days, each built from a clone of the given Calendar so
 * the start date is never shifted. The text and the tag for an index always name the same day.
 */
package com.brivivel.myhome.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.brivivel.myhome.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * The day wheel of the activity time pop-up: item 0 is the calendar's day ("今天"), item i the
 * i-th day after it. Each item's tv_monthday carries that day's Date as its tag, which
 * FunCreateActivity.getSelectedTime reads back.
 */
public class DayArrayAdapter extends AbstractWheelTextAdapter {

	private static final int DAYS_COUNT = 90;
	private Calendar calendar;

	public DayArrayAdapter(Context context, Calendar calendar) {
		super(context, R.layout.layout_wheel_day_item);
		this.calendar = calendar;
	}

	private Calendar getDay(int index) {
		// Cloned before add, since add changes the Calendar in place; e.g. index 3 from 30 Jan
		// gives 2 Feb, as adding to DAY_OF_YEAR carries into the next month.
		Calendar day = (Calendar) calendar.clone();
		day.add(Calendar.DAY_OF_YEAR, index);
		return day;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		View view = super.getItem(index, convertView, parent);
		view.findViewById(R.id.tv_monthday).setTag(getDay(index).getTime());
		return view;
	}

	@Override
	public int getItemsCount() {
		return DAYS_COUNT;
	}

	@Override
	protected CharSequence getItemText(int index) {
		if (index == 0) {
			return "今天";
		}
		// Month and day with the weekday name from Locale.CHINA, built fresh on each call.
		return new SimpleDateFormat("M月d日E", Locale.CHINA).format(getDay(index).getTime());
	}
}
