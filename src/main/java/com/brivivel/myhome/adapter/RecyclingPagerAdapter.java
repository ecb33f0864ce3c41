/*
 * Keeps a pool of removed pages in scrapViews. destroyItem detaches a page and adds it to the
 * pool, and instantiateItem takes the newest one back and passes it to the subclass's getView,
 * which must rebind it for its new position. The pool is shared by all positions, so a subclass
 * whose pages differ in kind must check convertView before reusing it.
 */
package com.brivivel.myhome.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * A PagerAdapter that builds its pages like a list adapter: a page taken out of the pager is
 * kept, and handed back to getView as convertView for the next page put in.
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {

	private ArrayList<View> scrapViews = new ArrayList<View>();

	/**
	 * The view of page position; convertView is a page no longer shown, or null.
	 */
	public abstract View getView(int position, View convertView, ViewGroup container);

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Last in, first out; an empty pool gives null, and getView must then build a new page.
		View convertView = scrapViews.isEmpty() ? null : scrapViews.remove(scrapViews.size() - 1);
		View view = getView(position, convertView, container);
		// The returned view is added here, so getView must not add it to container itself.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		container.removeView(view);
		scrapViews.add(view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
