/*
 * Stand-in for the adapter interface of the kankan wheel widget library (kankan.wheel.widget),
 * which no package registry serves. Written from this app's callers (FunCreateActivity's time
 * pop-up and adapter.DayArrayAdapter): only what they use.
 */
package kankan.wheel.widget.adapters;

import android.view.View;
import android.view.ViewGroup;

/**
 * The library's interface also declares getEmptyItem and methods to register and unregister a
 * data-set observer.
 */
public interface WheelViewAdapter {

	int getItemsCount();

	/**
	 * The view of item index; convertView, when given, is reused.
	 */
	View getItem(int index, View convertView, ViewGroup parent);
}
