/*
 * A tab of four entries: recommend to a friend, my recommendations, my treasure and featured
 * goods. onCreateView registers the fragment as the click listener of all four views. onClick
 * picks the target activity class by view id and passes it to the host's jumpToPage, so the host
 * must be a BaseActivity.
 */
package com.brivivel.myhome.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivivel.myhome.BaseActivity;
import com.brivivel.myhome.MytreasureActivity;
import com.brivivel.myhome.RecommendActivity;
import com.brivivel.myhome.RecommendListActivity;
import com.brivivel.myhome.ShoppingActivity;
import com.brivivel.myhome.R;

/**
 * 推荐标签页：推荐给朋友、我的推荐、我的财富、精选商品。
 */
public class FragRecommend extends BaseFragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.frag_recommend, container, false);
		rootView.findViewById(R.id.entry_recommend_me).setOnClickListener(this);
		rootView.findViewById(R.id.entry_recommend_list).setOnClickListener(this);
		rootView.findViewById(R.id.entry_my_treasure).setOnClickListener(this);
		rootView.findViewById(R.id.entry_shopping).setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		// Adding an entry needs both a listener registration in onCreateView and a case here;
		// unknown ids fall through silently.
		switch (v.getId()) {
			case R.id.entry_recommend_me:
				((BaseActivity) getActivity()).jumpToPage(RecommendActivity.class);
				break;
			case R.id.entry_recommend_list:
				((BaseActivity) getActivity()).jumpToPage(RecommendListActivity.class);
				break;
			case R.id.entry_my_treasure:
				((BaseActivity) getActivity()).jumpToPage(MytreasureActivity.class);
				break;
			case R.id.entry_shopping:
				((BaseActivity) getActivity()).jumpToPage(ShoppingActivity.class);
				break;
		}
	}
}
