/*
 * Binds FunVO activities to rows, reusing rows through a ViewHolder tag. Each row shows the first
 * picture if there is one, the title, an enrolment badge, the time range, the place and enrolled
 * versus limit counts. A row click is forwarded, with the FunVO set as item_ll's tag, to the
 * OnClickListener the screen set, which is read at click time. setItems only swaps the list
 * reference.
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
import com.brivivel.myhome.vo.FunVO;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Lists community activities: title, time, place, enrolment and the first picture. A tapped row
 * hands its item_ll, tagged with the row's FunVO, to the OnClickListener.
 */
public class FunAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private ArrayList<FunVO> items;
	/**
	 * Null means row clicks do nothing.
	 */
	private OnClickListener onClickListener;

	public void setOnClickListener(OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	public ArrayList<FunVO> getItems() {
		return items;
	}

	public void setItems(ArrayList<FunVO> items) {
		this.items = items;
	}

	public FunAdapter(Context context, ArrayList<FunVO> mListItems) {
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
			view = inflater.inflate(R.layout.fun_list_item, parent, false);
			holder = new ViewHolder();
			holder.item_ll = (LinearLayout) view.findViewById(R.id.item_ll);
			holder.fun_image = (ImageView) view.findViewById(R.id.fun_image);
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.enroll_tag = (TextView) view.findViewById(R.id.enroll_tag);
			holder.start_end_time = (TextView) view.findViewById(R.id.start_end_time);
			holder.place = (TextView) view.findViewById(R.id.place);
			holder.enroll_number = (TextView) view.findViewById(R.id.enroll_number);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		FunVO vo = items.get(position);
		// imageUrl is a ";"-separated list; the row shows its first picture.
		if (!TextUtils.isEmpty(vo.getImageUrl())) {
			// Visibility is set in both branches because rows are recycled: a row reused from one
			// with a picture must hide its old image.
			holder.fun_image.setVisibility(View.VISIBLE);
			// E.g. "a.jpg;b.jpg" loads a.jpg; a value with no ";" is used whole.
			ImageLoader.getInstance().displayImage(vo.getImageUrl().split(";")[0], holder.fun_image,
					CommonUtils.getImageLoaderOption());
		} else {
			holder.fun_image.setVisibility(View.GONE);
		}
		holder.title.setText(vo.getTitle());
		// The same tag as the detail page: "1" is open for enrolment.
		holder.enroll_tag.setText("1".equals(vo.getEnrollState()) ? "报名中" : "已结束");
		// The background uses the same test as the text: pink_btn for "1", grey_btn for anything
		// else, including null.
		holder.enroll_tag.setBackgroundResource("1".equals(vo.getEnrollState()) ? R.drawable.pink_btn : R.drawable.grey_btn);
		holder.start_end_time.setText(vo.getStartTime() + " - " + vo.getEndTime());
		holder.place.setText(vo.getPlace());
		// E.g. 5 enrolled with a limit of 20 reads "已报名 5 / 限 20 人".
		holder.enroll_number.setText("已报名 " + vo.getEnrollPerson() + " / 限 " + vo.getLimitedPerson() + " 人");
		// Reset on every bind so the listener hands over the activity now shown, not the one the
		// row was first built for.
		holder.item_ll.setTag(vo);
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
		ImageView fun_image;
		TextView title, enroll_tag, start_end_time, place, enroll_number;
	}
}
