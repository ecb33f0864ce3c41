package com.brivivel.myhome.fragment;

import android.app.Fragment;

/**
 * 主页面各标签页（碎片）的基类。
 */
public class BaseFragment extends Fragment {

	/**
	 * 加载（刷新）本页的数据。需要加载数据的页面覆盖此方法；默认不做任何事。
	 */
	public void getdata() {
	}
}
