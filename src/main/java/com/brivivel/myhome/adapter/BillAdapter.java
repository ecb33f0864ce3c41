/*
 * Binds BillVO months to rows showing the month, the total with a 元 suffix and a paid or unpaid
 * label, reusing rows through a ViewHolder tag.
 */
package com.brivivel.myhome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivivel.myhome.R;
import com.brivivel.myhome.vo.BillVO;

import java.util.ArrayList;

/**
 * Lists the property bill by month: the month, its total and whether it is paid (status "1").
 */
public class BillAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private ArrayList<BillVO> items;

	public BillAdapter(Context context, ArrayList<BillVO> mListItems) {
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
			view = inflater.inflate(R.layout.bill_list_item, parent, false);
			holder = new ViewHolder();
			holder.month = (TextView) view.findViewById(R.id.month);
			holder.total_sum = (TextView) view.findViewById(R.id.total_sum);
			holder.status = (TextView) view.findViewById(R.id.status);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		BillVO vo = items.get(position);
		holder.month.setText(vo.getMonth());
		// The total is appended as given, e.g. "120" becomes "120元".
		holder.total_sum.setText(vo.getTotalSum() + "元");
		// Only the exact string "1" counts as paid; null, "0" or any other value shows 未缴费. The
		// constant on the left keeps a null status from throwing.
		holder.status.setText("1".equals(vo.getStatus()) ? "已缴费" : "未缴费");
		return view;
	}

	class ViewHolder {
		TextView month, total_sum, status;
	}
}
