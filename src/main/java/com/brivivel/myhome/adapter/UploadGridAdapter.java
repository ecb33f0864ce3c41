/*
 * Shows the pictures picked for an upload as a grid with a trailing add cell, all taken from the
 * shared static Bimp lists. Bimp.drr holds the picked paths and Bimp.bmp the decoded bitmaps at
 * the same indices. Bimp.max counts how many paths are already decoded, and update() advances that
 * count, so it must be called after paths are added. update() also sets the grid's height from the
 * number of rows.
 */
package com.brivivel.myhome.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.brivivel.myhome.R;
import com.brivivel.myhome.util.DeviceUtil;
import com.brivivel.uploadImage.Bimp;
import com.brivivel.uploadImage.FileUtils;

import java.io.IOException;

/**
 * The grid of picked pictures (Bimp.bmp) followed, while fewer than MAX_PICTURES are picked, by
 * the "add" cell at position Bimp.bmp.size(), which the screens answer with the picker menu.
 */
public class UploadGridAdapter extends BaseAdapter {

	private static final String TAG = UploadGridAdapter.class.getSimpleName();
	// The same cap as the screens' camera result (Bimp.drr.size() < 9)
	private static final int MAX_PICTURES = 9;
	// Side of a cell in dp (upload_grid_item)
	private static final int CELL_SIZE = 70;

	private Context context;
	private LayoutInflater inflater;
	private GridView noScrollgridview;

	public UploadGridAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * The grid this adapter fills; update() sizes its height to the rows shown, since it sits in
	 * a scrolling form and does not scroll itself.
	 */
	public void setNoScrollgridview(GridView noScrollgridview) {
		this.noScrollgridview = noScrollgridview;
	}

	/**
	 * Decodes the paths added to Bimp.drr since the last call (camera, album) into Bimp.bmp,
	 * saving each as FileUtils.SDPATH + its name + ".JPEG" for the upload, then refreshes the
	 * grid. A path that can't be read is dropped from Bimp.drr.
	 */
	public void update() {
		// Bimp.max marks the first path not yet decoded. When a path fails, it is removed instead
		// of advancing the count, so the next path slides into the same index and the loop still
		// ends.
		while (Bimp.max < Bimp.drr.size()) {
			String path = Bimp.drr.get(Bimp.max);
			try {
				Bitmap bm = Bimp.revitionImageSize(path);
				Bimp.bmp.add(bm);
				// The name is the text between the last slash and the last dot, e.g.
				// /sdcard/DCIM/a.b.jpg gives a.b, so each path needs a dot after its last slash.
				FileUtils.saveBitmap(bm, path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf(".")));
				Bimp.max++;
			} catch (IOException e) {
				Log.e(TAG, "cannot read " + path + ": " + e);
				Bimp.drr.remove(Bimp.max);
			}
		}
		notifyDataSetChanged();
		if (noScrollgridview != null) {
			// Falls back to four columns whenever getNumColumns gives no positive value.
			int columns = noScrollgridview.getNumColumns() > 0 ? noScrollgridview.getNumColumns() : 4;
			// Rows are the ceiling of cells over columns. With 4 columns, 3 pictures plus the add
			// cell give (4 + 3) / 4 = 1 row. 5 pictures give (6 + 3) / 4 = 2 rows, so the height
			// is two cells plus one vertical spacing.
			int rows = (getCount() + columns - 1) / columns;
			noScrollgridview.getLayoutParams().height = rows * DeviceUtil.dip2px(context, CELL_SIZE)
					+ (rows - 1) * noScrollgridview.getVerticalSpacing();
			noScrollgridview.requestLayout();
		}
	}

	@Override
	public int getCount() {
		// Below the cap the count includes the add cell, e.g. 8 pictures give 9 cells with the add
		// cell last; at 9 pictures exactly 9 cells show and no add cell appears.
		return Bimp.bmp.size() < MAX_PICTURES ? Bimp.bmp.size() + 1 : MAX_PICTURES;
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
			view = inflater.inflate(R.layout.upload_grid_item, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) view.findViewById(R.id.item_grid_image);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Position bmp.size() exists only when the add cell is counted, so it marks that cell. The
		// scale type is reset on each bind because a recycled cell may have shown a picture.
		if (position == Bimp.bmp.size()) {
			holder.image.setScaleType(ImageView.ScaleType.CENTER);
			holder.image.setImageResource(android.R.drawable.ic_input_add);
		} else {
			holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			holder.image.setImageBitmap(Bimp.bmp.get(position));
		}
		return view;
	}

	class ViewHolder {
		ImageView image;
	}
}
