/*
 * Lets the user pick several photos from the device's external image store and returns them. It
 * queries MediaStore newest first and shows each file path in a grid cell with a checkbox. When
 * the done button is pressed, it puts the checked paths, joined by commas, in a "paths" extra on
 * its own intent and finishes with RESULT_OK. onCreate configures the shared ImageLoader before
 * building the grid, because every cell's getView loads its thumbnail through it. Layouts, ids and
 * drawables are resolved by name from the host package's resources through getIdentifier rather
 * than through compiled R constants.
 */
package com.lorvimex.androidplugin.image;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class ImageCustomActivity extends Activity {
	public static final String TAG = "ImageCustomActivity";

	/**
	 * Shared with the inner adapter, which loads thumbnails through it, and stopped in onStop.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ArrayList<String> imageUrls;

	private DisplayImageOptions options;
	private ImageAdapter imageAdapter;
	private Button doneSelectImagesButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getIntent();

		loadConfig();
		showView();
	}

	/**
	 * Builds the ImageLoader configuration: three loader threads and a 1.5 MB memory cache that
	 * keeps one size per image. Disc-cache file names are MD5 hashes.
	 */
	public void loadConfig() {
		// Configure and initialise the singleton ImageLoader
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext()).threadPoolSize(3)
				.threadPriority(3)
				.memoryCacheSize(1500000) // 1.5 Mb
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.build();

		ImageLoader.getInstance().init(config);
	}

	private void showView() {
		Resources res = getResources();

		int imageGridLayout = res.getIdentifier("ac_image_grid", "layout",
				getPackageName());

		setContentView(imageGridLayout);

		String[] projection = { MediaStore.Images.Media.DATA,
				MediaStore.Images.Media._ID };

		String orderBy = MediaStore.Images.Media.DATE_TAKEN;

		// Sorting DATE_TAKEN descending puts the newest photo at cursor row 0, and so at grid
		// position 0.
		Cursor imagecursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				projection, null, null, orderBy + " DESC");

		// create image list
		imageUrls = new ArrayList<String>();
		// Row i becomes imageUrls index i, and that index is the grid position the checkbox state
		// is keyed by.
		for (int i = 0; i < imagecursor.getCount(); i++) {
			imagecursor.moveToPosition(i);
			int dataColumnIndex = imagecursor
					.getColumnIndex(MediaStore.Images.Media.DATA);
			imageUrls.add(imagecursor.getString(dataColumnIndex));
		}

		int ic_stub = res.getIdentifier("ic_stub", "drawable",
				getPackageName());

		int ic_empty = res.getIdentifier("ic_empty", "drawable",
				getPackageName());

		// The stub drawable shows while a thumbnail loads, and the empty drawable shows for an
		// empty URI. Memory and disc caching let cells scrolled back into view reuse loaded
		// bitmaps.
		options = new DisplayImageOptions.Builder().showStubImage(ic_stub)
				.showImageForEmptyUri(ic_empty).cacheInMemory().cacheOnDisc()
				.build();

		// The adapter receives the same list object, not a copy, so its positions match imageUrls.
		imageAdapter = new ImageAdapter(getApplicationContext(), imageUrls);

		int gridViewID = res.getIdentifier("gridview", "id",
				getPackageName());
		GridView gridView = (GridView) findViewById(gridViewID);
		gridView.setAdapter(imageAdapter);

		int doneSelectImagesButtonID = res.getIdentifier("doneSelectImages",
				"id", getPackageName());
		
		// done button returns the selected image paths, comma separated
		doneSelectImagesButton = (Button) findViewById(doneSelectImagesButtonID);
		// If the layout has no view with that id, no listener is attached.
		if (doneSelectImagesButton != null) {
			doneSelectImagesButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ArrayList<String> selectedItems = imageAdapter
							.getCheckedItems();
					// Example: with [a, b, c] and positions 0 and 2 checked, this builds "a,c".
					// With nothing checked it stays empty, and the activity still returns
					// RESULT_OK.
					String imagePaths = "";
					for (int i = 0; i < selectedItems.size(); i++) {
						if (i == 0) {
							imagePaths += selectedItems.get(i);
						} else {
							imagePaths += "," + selectedItems.get(i);
						}
					}
					// The intent that started this activity is reused as the result data.
					getIntent().putExtra("paths", imagePaths);
					setResult(RESULT_OK, getIntent());
					finish();
				}
			});
		}
	}

	@Override
	public void onStop() {
		// Halts the shared loader's pending display tasks once the activity is no longer visible.
		imageLoader.stop();
		super.onStop();
	}

	/**
	 * Grid adapter that tracks which positions are checked in a SparseBooleanArray keyed by
	 * position.
	 */
	public class ImageAdapter extends BaseAdapter {
		ArrayList<String> mList;
		LayoutInflater mInflater;
		Context mContext;
		SparseBooleanArray mSparseBooleanArray;

		public ImageAdapter(Context context, ArrayList<String> imageList) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
			mSparseBooleanArray = new SparseBooleanArray();
			mList = new ArrayList<String>();
			// mList ends up as the caller's list itself, so it and the outer imageUrls index
			// identically.
			this.mList = imageList;

		}

		/**
		 * Walks positions in list order, so the result follows grid order, not the order boxes
		 * were checked. Positions never touched read as false.
		 */
		public ArrayList<String> getCheckedItems() {
			ArrayList<String> mTempArry = new ArrayList<String>();

			for (int i = 0; i < mList.size(); i++) {
				if (mSparseBooleanArray.get(i)) {
					mTempArry.add(mList.get(i));
				}
			}

			return mTempArry;
		}

		@Override
		public int getCount() {
			return imageUrls.size();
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
			Resources res = getResources();

			int row_multiphoto_item = res.getIdentifier(
					"row_multiphoto_item", "layout",
					getPackageName());

			// Recycled rows are reused, and a new row is inflated only when none is offered.
			if (convertView == null) {
				convertView = mInflater.inflate(row_multiphoto_item, null);
			}

			int checkBox1 = getResources().getIdentifier("checkBox1", "id",
					getPackageName());

			CheckBox mCheckBox = (CheckBox) convertView
					.findViewById(checkBox1);

			int imageView1 = getResources().getIdentifier("imageView1", "id",
					getPackageName());

			ImageView imageView = (ImageView) convertView
					.findViewById(imageView1);

			imageLoader.displayImage("file://" + imageUrls.get(position),
					imageView, options, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						}
					});

			// The tag must be set before setChecked. A recycled row still carries the listener
			// from its last use, so setChecked may fire it, and that callback reads this tag. If
			// the order were reversed, the new position's state would be written under the old
			// position.
			mCheckBox.setTag(position);
			mCheckBox.setChecked(mSparseBooleanArray.get(position));
			mCheckBox.setOnCheckedChangeListener(mCheckedChangeListener);

			return convertView;
		}

		/**
		 * One listener serves all rows and finds its position from the checkbox tag.
		 */
		CompoundButton.OnCheckedChangeListener mCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Unchecking stores false rather than removing the key, and both read the same in
				// getCheckedItems.
				mSparseBooleanArray.put((Integer) buttonView.getTag(),
						isChecked);
			}
		};
	}
}
