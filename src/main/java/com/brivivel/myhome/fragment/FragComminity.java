/*
 * A tab that only navigates. onCreateView makes the fragment the click listener of three entry
 * views, and onClick maps each view id to a screen opened through the host's jumpToPage. The host
 * activity must be a BaseActivity, since every click casts getActivity() to it.
 */
package com.brivivel.myhome.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivivel.myhome.BaseActivity;
import com.brivivel.myhome.DiscussionActivity;
import com.brivivel.myhome.FunActivity;
import com.brivivel.myhome.SellerActivity;
import com.brivivel.myhome.R;

/**
 * 社区标签页：社区话题、社区活动、社区商家。
 */
public class FragComminity extends BaseFragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.frag_community, container, false);
		rootView.findViewById(R.id.entry_discussion).setOnClickListener(this);
		rootView.findViewById(R.id.entry_fun).setOnClickListener(this);
		rootView.findViewById(R.id.entry_seller).setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		// Ids other than the three registered ones are ignored.
		switch (v.getId()) {
			case R.id.entry_discussion:
				((BaseActivity) getActivity()).jumpToPage(DiscussionActivity.class);
				break;
			case R.id.entry_fun:
				((BaseActivity) getActivity()).jumpToPage(FunActivity.class);
				break;
			case R.id.entry_seller:
				((BaseActivity) getActivity()).jumpToPage(SellerActivity.class);
				break;
		}
	}
}
