/*
 * Lets the user pick images from the device's MediaStore, grouped by album directory, and appends
 * their paths to the shared Bimp.drr without taking it past MAX_IMAGES. loadBuckets reads every
 * image once at creation into mBuckets. The screen then switches between the directory list and
 * one directory's grid, and mCurrentBucket is null exactly while the list is showing. toggle
 * records picks both in each ImageItem's isSelected flag and in mSelected, so picks made in one
 * directory survive a visit to another. done copies mSelected into Bimp.drr and closes.
 */
package com.brivivel.uploadImage;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivivel.myhome.BaseActivity;
import com.brivivel.myhome.NoteActivity;
import com.brivivel.myhome.R;
import com.brivivel.myhome.util.CommonUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 从相册选择图片：先列出相册目录，点击目录后以网格显示其中的图片，点击图片选中或取消；
 * 点击“完成”把选中的图片路径加入 Bimp.drr（总数不超过 MAX_IMAGES）并关闭。
 * 从首页打开（extra "fromhome" 为 "1"）时，完成后直接打开发帖页面。
 */
public class PicDirectoryActivity extends BaseActivity {

	/** 已选图片的上限，与各页面拍照时的上限相同 */
	public static final int MAX_IMAGES = 9;

	private ListView mDirList;

	private GridView mPicGrid;

	private TextView mEmptyText;

	/**
	 * Replaced as a whole by loadBuckets; BucketAdapter and the list's click handler both index
	 * into this field, so the two must see the same list.
	 */
	private List<ImageBucket> mBuckets = new ArrayList<ImageBucket>();

	/** 网格中正在显示的目录 */
	private ImageBucket mCurrentBucket;

	/** 本次选中的图片（可来自多个目录） */
	private List<ImageItem> mSelected = new ArrayList<ImageItem>();

	private boolean mFromHome;

	private DisplayImageOptions mOptions;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_pic_directory);
		super.onCreate(savedInstanceState);

		// Any other value, or no extra at all, leaves the screen in plain pick-and-return mode.
		mFromHome = "1".equals(getIntent().getStringExtra("fromhome"));
		// Memory caching and RGB_565 (two bytes a pixel rather than four) keep many thumbnails
		// affordable; considerExifParams shows camera photos the right way up.
		mOptions = new DisplayImageOptions.Builder().cacheInMemory(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// Must run before the adapter is set and before showDirectories, which both read mBuckets;
		// showDirectories uses its emptiness to choose between the list and the empty text.
		loadBuckets();
		mDirList.setAdapter(new BucketAdapter());
		mDirList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes mBuckets directly, since BucketAdapter shows that same list
				// in the same order.
				showBucket(mBuckets.get(position));
			}
		});
		mPicGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// mCurrentBucket is set here because the grid is only visible after showBucket.
				// Refreshing the adapter redraws the check marks that toggle changed.
				toggle(mCurrentBucket.imageList.get(position));
				((BaseAdapter) mPicGrid.getAdapter()).notifyDataSetChanged();
			}
		});
		showDirectories();
	}

	@Override
	protected void initWidgetProperty() {
		super.initWidgetProperty();
		mDirList = (ListView) findViewById(R.id.pic_dir_list);
		mPicGrid = (GridView) findViewById(R.id.pic_grid);
		mEmptyText = (TextView) findViewById(R.id.pic_empty);
		mXFunc.setVisibility(View.VISIBLE);
		mXFunc.setText("完成");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Routing the title bar's back through onBackPressed makes it step from the grid to the
		// list, just as the back key does.
		case R.id.b_back:
			onBackPressed();
			break;
		case R.id.b_func:
			done();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// 在图片网格中时先回到目录列表
		if (mCurrentBucket != null) {
			// Leaving the grid keeps every isSelected flag and mSelected, so earlier picks are
			// still there when a directory is reopened.
			showDirectories();
		} else {
			finish();
		}
	}

	/** 读取相册中的图片，按目录分组，最新的在前 */
	private void loadBuckets() {
		// A LinkedHashMap keeps directories in the order they first appear. The rows come newest
		// first, so the directory holding the newest image is listed first, and each directory's
		// images stay newest first.
		Map<String, ImageBucket> map = new LinkedHashMap<String, ImageBucket>();
		String[] projection = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
					MediaStore.Images.Media.DATE_MODIFIED + " DESC");
			if (cursor != null) {
				int idIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
				int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				int bucketIdIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
				int bucketNameIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
				while (cursor.moveToNext()) {
					String path = cursor.getString(dataIndex);
					// 上传时以文件名（去掉扩展名）命名缓存文件，没有扩展名的文件不能使用
					if (path == null || path.lastIndexOf(".") <= path.lastIndexOf("/")) {
						// The last dot has to come after the last slash: "/DCIM/a.jpg" (dot 7,
						// slash 5) is kept, while "/DCIM.old/photo" (dot 5, slash 9) and a name
						// without any dot (-1) are skipped.
						continue;
					}
					String bucketId = cursor.getString(bucketIdIndex);
					ImageBucket bucket = map.get(bucketId);
					if (bucket == null) {
						bucket = new ImageBucket();
						bucket.bucketName = cursor.getString(bucketNameIndex);
						bucket.imageList = new ArrayList<ImageItem>();
						map.put(bucketId, bucket);
					}
					ImageItem item = new ImageItem();
					item.imageId = cursor.getString(idIndex);
					item.imagePath = path;
					item.isSelected = false;
					bucket.imageList.add(item);
					// Kept equal to imageList's size, because both are only ever added to here.
					bucket.count++;
				}
			}
		} catch (RuntimeException e) {
			// A failing query or read is only logged. Directories gathered before the failure
			// still reach mBuckets, because the assignment below runs after the finally block.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		mBuckets = new ArrayList<ImageBucket>(map.values());
	}

	private void showDirectories() {
		mCurrentBucket = null;
		mServiceTitle.setText(R.string.image_selete);
		mPicGrid.setVisibility(View.GONE);
		// With no usable images at all, only the empty text shows.
		mDirList.setVisibility(mBuckets.isEmpty() ? View.GONE : View.VISIBLE);
		mEmptyText.setVisibility(mBuckets.isEmpty() ? View.VISIBLE : View.GONE);
	}

	private void showBucket(ImageBucket bucket) {
		mCurrentBucket = bucket;
		mServiceTitle.setText(bucket.bucketName);
		// A new adapter each time, but over the directory's own list, so flags set earlier show up
		// again.
		mPicGrid.setAdapter(new PictureAdapter(bucket.imageList));
		mDirList.setVisibility(View.GONE);
		mEmptyText.setVisibility(View.GONE);
		mPicGrid.setVisibility(View.VISIBLE);
	}

	/** 可以再选的张数 */
	private int remaining() {
		// It counts both the paths already in Bimp.drr and this visit's picks: 3 in drr and 4
		// picked leave 9 - 3 - 4 = 2.
		return MAX_IMAGES - Bimp.drr.size() - mSelected.size();
	}

	private void toggle(ImageItem item) {
		if (item.isSelected) {
			item.isSelected = false;
			// Unpicking is always allowed, even at the limit.
			mSelected.remove(item);
		} else if (remaining() > 0) {
			item.isSelected = true;
			mSelected.add(item);
		} else {
			// Reached only when nothing remains, so mSelected never grows past what remaining()
			// allowed when each pick was made.
			CommonUtils.showToast(this, "最多只能选择" + MAX_IMAGES + "张图片");
		}
	}

	/** 把选中的图片加入 Bimp.drr 并关闭；从首页打开时接着打开发帖页面 */
	private void done() {
		for (ImageItem item : mSelected) {
			// The cap is checked again for each path, so this loop never takes drr past
			// MAX_IMAGES. Paths go in tap order, and any beyond the cap are dropped.
			if (Bimp.drr.size() >= MAX_IMAGES) {
				break;
			}
			Bimp.drr.add(item.imagePath);
		}
		// RESULT_OK is set even when nothing was picked.
		setResult(RESULT_OK);
		if (mFromHome) {
			// The note screen is started before this one finishes, so it takes this screen's
			// place.
			startActivity(new Intent(this, NoteActivity.class));
		}
		finish();
	}

	private class BucketAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mBuckets.size();
		}

		@Override
		public Object getItem(int position) {
			return mBuckets.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every field below is set again on each call.
			if (convertView == null) {
				convertView = LayoutInflater.from(PicDirectoryActivity.this).inflate(R.layout.item_pic_directory, parent,
						false);
			}
			ImageBucket bucket = mBuckets.get(position);
			ImageView image = (ImageView) convertView.findViewById(R.id.dir_image);
			TextView name = (TextView) convertView.findViewById(R.id.dir_name);
			TextView count = (TextView) convertView.findViewById(R.id.dir_count);
			name.setText(bucket.bucketName);
			count.setText(bucket.count + "张");
			if (bucket.imageList.size() > 0) {
				ImageLoader.getInstance().displayImage("file://" + bucket.imageList.get(0).imagePath, image, mOptions);
			}
			return convertView;
		}
	}

	private class PictureAdapter extends BaseAdapter {

		/**
		 * The same list object as the directory's imageList, so flags changed by toggle show after
		 * notifyDataSetChanged.
		 */
		private List<ImageItem> items;

		PictureAdapter(List<ImageItem> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(PicDirectoryActivity.this).inflate(R.layout.item_pic_grid, parent, false);
			}
			ImageItem item = items.get(position);
			ImageView image = (ImageView) convertView.findViewById(R.id.grid_image);
			ImageView check = (ImageView) convertView.findViewById(R.id.grid_check);
			ImageLoader.getInstance().displayImage("file://" + item.imagePath, image, mOptions);
			// The system's checkbox drawables show each item's isSelected flag.
			check.setImageResource(item.isSelected ? android.R.drawable.checkbox_on_background
					: android.R.drawable.checkbox_off_background);
			return convertView;
		}
	}
}
