/*
 * Binds EnrollVO enrollees to rows showing avatar, name, party size, phone and enrolment time,
 * reusing rows through a ViewHolder tag. The adapter does not act on clicks itself: each bind puts
 * the row's vo on item_ll as its tag and forwards the click to the OnClickListener set by the
 * screen, which reads the tag back. setItems swaps the backing list, and the caller must then
 * notify the adapter.
 */
package com.brivivel.myhome.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivivel.myhome.R;
import com.brivivel.myhome.util.CommonUtils;
import com.brivivel.myhome.vo.EnrollVO;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Lists the people enrolled in an activity. A tapped row hands its item_ll, tagged with the row's
 * EnrollVO, to the OnClickListener.
 */
public class ApplyUserAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private ArrayList<EnrollVO> items;
	/**
	 * May stay null; row clicks are then ignored.
	 */
	private OnClickListener onClickListener;

	public void setOnClickListener(OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	public ArrayList<EnrollVO> getItems() {
		return items;
	}

	/**
	 * Replaces only the list reference; notifyDataSetChanged is not called here.
	 */
	public void setItems(ArrayList<EnrollVO> items) {
		this.items = items;
	}

	public ApplyUserAdapter(Context context, ArrayList<EnrollVO> mListItems) {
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
			view = inflater.inflate(R.layout.apply_user_list_item, parent, false);
			holder = new ViewHolder();
			holder.item_ll = (LinearLayout) view.findViewById(R.id.item_ll);
			holder.user_icon = (ImageView) view.findViewById(R.id.user_icon);
			holder.user_name = (TextView) view.findViewById(R.id.user_name);
			holder.person = (TextView) view.findViewById(R.id.person);
			holder.phone = (TextView) view.findViewById(R.id.phone);
			holder.create_time = (TextView) view.findViewById(R.id.create_time);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		EnrollVO vo = items.get(position);
		// An empty or null URL shows default_avatar; setting it in this branch also clears a
		// picture left on a recycled row.
		if (!TextUtils.isEmpty(vo.getImageUrl())) {
			ImageLoader.getInstance().displayImage(vo.getImageUrl(), holder.user_icon,
					CommonUtils.getUserLogoImageLoaderOption());
		} else {
			holder.user_icon.setImageResource(R.drawable.default_avatar);
		}
		holder.user_name.setText(vo.getUserName());
		// Party size with a suffix, e.g. 3 becomes "3人".
		holder.person.setText(vo.getPerson() + "人");
		holder.phone.setText(vo.getPhone());
		holder.create_time.setText(vo.getCreateTime());
		// Reset on every bind, so a recycled row hands over the enrollee it now shows, not the one
		// it was first made for.
		holder.item_ll.setTag(vo);
		// A new listener per bind reads onClickListener at click time, so a listener set after
		// binding still receives clicks.
		holder.item_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onClickListener != null) {
					onClickListener.onClick(v);
				}
			}
		});
		return view;
	}

	public interface OnClickListener {
		void onClick(View view);
	}

	class ViewHolder {
		LinearLayout item_ll;
		ImageView user_icon;
		TextView user_name, person, phone, create_time;
	}
}
