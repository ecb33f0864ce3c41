/*
 * Binds InformationVO entries to rows of name and number, reusing rows through a ViewHolder tag.
 * Each bind gives the whole row a click listener that starts a call Intent with a tel: URI built
 * from the entry's value.
 */
package com.brivivel.myhome.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivivel.myhome.R;
import com.brivivel.myhome.vo.InformationVO;

import java.util.ArrayList;

/**
 * Lists the phones of one yellow-page type: the name and its number (value). Tapping a row calls
 * the number, as the app's other phone buttons do.
 */
public class PhoneInfoAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private ArrayList<InformationVO> items;

	public PhoneInfoAdapter(Context context, ArrayList<InformationVO> mListItems) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		items = mListItems;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;
		if (view == null) {
			view = inflater.inflate(R.layout.phone_info_list_item, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) view.findViewById(R.id.name);
			holder.phone = (TextView) view.findViewById(R.id.phone);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// final so the listener made below captures this row's entry; it is replaced on every
		// bind, so a recycled row calls the number it now shows.
		final InformationVO vo = items.get(position);
		holder.name.setText(vo.getName());
		holder.phone.setText(vo.getValue());
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_CALL places the call directly rather than opening the dialer, and Android
				// requires the CALL_PHONE permission for it.
				Intent intent = new Intent(Intent.ACTION_CALL);
				// The value is used as stored, e.g. "110" becomes tel:110.
				intent.setData(Uri.parse("tel:" + vo.getValue()));
				context.startActivity(intent);
			}
		});
		return view;
	}

	class ViewHolder {
		TextView name, phone;
	}
}
