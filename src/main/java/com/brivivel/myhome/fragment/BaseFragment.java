package com.brivivel.myhome.fragment;

import android.app.Fragment;

/**
 * 主页面各标签页（碎片）的基类。
 */
public class BaseFragment extends Fragment {
}
