/*
 * Stand-in for the text adapter base of the kankan wheel widget library (kankan.wheel.widget),
 * which no package registry serves. Written from this app's callers (NumericWheelAdapter and
 * adapter.DayArrayAdapter): only what they use.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Inflates the item resource for each item; when the item's root view is a TextView, its text is
 * getItemText(index).
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	protected Context context;
	protected LayoutInflater inflater;
	protected int itemResourceId;

	protected AbstractWheelTextAdapter(Context context) {
		// The item resource is 0 here, so getItem cannot inflate a view until setItemResource is
		// called. The library instead defaults to a TextView it builds itself.
		this(context, 0);
	}

	protected AbstractWheelTextAdapter(Context context, int itemResource) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.itemResourceId = itemResource;
	}

	public void setItemResource(int itemResourceId) {
		this.itemResourceId = itemResourceId;
	}

	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = inflater.inflate(itemResourceId, parent, false);
		}
		if (view instanceof TextView) {
			((TextView) view).setText(getItemText(index));
		}
		return view;
	}
}
