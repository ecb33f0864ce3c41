/*
 * Stand-in for NumericWheelAdapter of the kankan wheel widget library (kankan.wheel.widget),
 * which no package registry serves. Written from this app's callers (FunCreateActivity's hour and
 * minute wheels): only what they use.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;

/**
 * The numbers minValue..maxValue, each written with format (e.g. "%02d") when one is given.
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

	private int minValue;
	private int maxValue;
	private String format;

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		this(context, minValue, maxValue, null);
	}

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		super(context);
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	@Override
	protected CharSequence getItemText(int index) {
		// There is no range check here. The library's version returns null for an index outside
		// 0..getItemsCount()-1.
		int value = minValue + index;
		return format != null ? String.format(format, value) : Integer.toString(value);
	}
}
