/*
 * A tab with two entries, the bill and the phone list, each opening its screen through the host
 * BaseActivity's jumpToPage. Both views use this fragment as their click listener and are told
 * apart by view id.
 */
package com.brivivel.myhome.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivivel.myhome.BaseActivity;
import com.brivivel.myhome.HelpBillActivity;
import com.brivivel.myhome.PhoneListActivity;
import com.brivivel.myhome.R;

/**
 * 帮帮标签页：物业账单、生活电话。
 */
public class FragHelp extends BaseFragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.frag_help, container, false);
		rootView.findViewById(R.id.entry_help_bill).setOnClickListener(this);
		rootView.findViewById(R.id.entry_help_phone).setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		// The cast needs the fragment attached to a BaseActivity when the click arrives.
		switch (v.getId()) {
			case R.id.entry_help_bill:
				((BaseActivity) getActivity()).jumpToPage(HelpBillActivity.class);
				break;
			case R.id.entry_help_phone:
				((BaseActivity) getActivity()).jumpToPage(PhoneListActivity.class);
				break;
		}
	}
}
