/*
 * Lets the user pick images from the media store, up to a maximum, by browsing all images or one
 * folder at a time, and returns the chosen paths. loadImages fills two parallel lists, dirNames
 * and dirImages, whose index 0 is the all-images entry. currentDir selects which list the grid
 * shows, and the folder list switches it. The selection is one list of paths shared across
 * folders, so switching folders keeps earlier choices. showSelectNum keeps the done button's count
 * and enabled state in step with that list.
 */
package com.example.traffic906;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.dalvebex.util.DvAppUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 从手机图片中选择最多"intent_max_num"张, 以"intent_selected_picture"(图片路径列表)返回.
 */
public class SelectPictureActivity extends Activity {

	/**
	 * This is the default cap; onCreate replaces it with the intent_max_num extra, using 9 when
	 * the extra is absent.
	 */
	private int maxNum = 9;
	private ArrayList<String> selectedPicture = new ArrayList<String>();
	// 图片目录: "所有图片"在最前面, 其后按目录分组
	private List<String> dirNames = new ArrayList<String>();
	/**
	 * Parallel to dirNames: dirImages.get(i) holds the paths for the folder named dirNames.get(i).
	 */
	private List<List<String>> dirImages = new ArrayList<List<String>>();
	/**
	 * Index into both lists; 0 shows every image.
	 */
	private int currentDir = 0;

	private Button btn_ok;
	private Button btn_select;
	private ListView listview;
	private PictureAdapter pictureAdapter;
	private DirAdapter dirAdapter;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_select_picture);
		DvAppUtil.initSystemBar(this);
		maxNum = getIntent().getIntExtra("intent_max_num", 9);
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.default_image)
				.showImageOnFail(R.drawable.default_image)
				.cacheInMemory(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.build();
		// This must run before btn_select reads dirNames.get(0) below. Index 0 always exists,
		// because the all-images entry is added even when the query returns nothing.
		loadImages();

		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				// Sends the selection as a serializable ArrayList of paths, in the order they were
				// picked.
				data.putExtra("intent_selected_picture", selectedPicture);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		GridView gridview = (GridView) findViewById(R.id.gridview);
		pictureAdapter = new PictureAdapter();
		gridview.setAdapter(pictureAdapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = dirImages.get(currentDir).get(position);
				// Tapping a picked image unpicks it, even at the cap. A new pick beyond maxNum is
				// refused with a toast; for example, with maxNum 1 and one image picked, tapping
				// another only shows the toast.
				if (selectedPicture.contains(path)) {
					selectedPicture.remove(path);
				} else if (selectedPicture.size() >= maxNum) {
					Toast.makeText(SelectPictureActivity.this, "最多选择" + maxNum + "张", Toast.LENGTH_SHORT).show();
					return;
				} else {
					selectedPicture.add(path);
				}
				pictureAdapter.notifyDataSetChanged();
				showSelectNum();
			}
		});

		listview = (ListView) findViewById(R.id.listview);
		dirAdapter = new DirAdapter();
		listview.setAdapter(dirAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Both adapters read currentDir, so both are refreshed: the folder list moves its
				// marker and the grid shows the new folder.
				currentDir = position;
				btn_select.setText(dirNames.get(position));
				listview.setVisibility(View.GONE);
				dirAdapter.notifyDataSetChanged();
				pictureAdapter.notifyDataSetChanged();
			}
		});
		// It is assigned after the folder-list listener is set, which works because that listener
		// only runs on a later tap.
		btn_select = (Button) findViewById(R.id.btn_select);
		btn_select.setText(dirNames.get(0));
		btn_select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listview.setVisibility(listview.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
		showSelectNum();
	}

	/**
	 * 查询媒体库中的图片, 按所在目录分组
	 */
	private void loadImages() {
		List<String> all = new ArrayList<String>();
		Map<String, List<String>> dirs = new LinkedHashMap<String, List<String>>();
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				// Skips rows whose file no longer exists on disk.
				if (path == null || !new File(path).exists()) {
					continue;
				}
				all.add(path);
				// Images are grouped by the folder's own name rather than its full path, so two
				// folders with the same name share one entry.
				String dir = new File(path).getParentFile().getName();
				if (!dirs.containsKey(dir)) {
					dirs.put(dir, new ArrayList<String>());
				}
				dirs.get(dir).add(path);
			}
			cursor.close();
		}
		dirNames.add("所有图片");
		dirImages.add(all);
		for (Map.Entry<String, List<String>> entry : dirs.entrySet()) {
			dirNames.add(entry.getKey());
			dirImages.add(entry.getValue());
		}
	}

	private void showSelectNum() {
		btn_ok.setText("完成(" + selectedPicture.size() + "/" + maxNum + ")");
		// Done stays disabled until at least one image is picked.
		btn_ok.setEnabled(selectedPicture.size() > 0);
	}

	private class PictureAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dirImages.get(currentDir).size();
		}

		@Override
		public Object getItem(int position) {
			return dirImages.get(currentDir).get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.grid_item_picture, parent, false);
			}
			String path = dirImages.get(currentDir).get(position);
			ImageView iv = (ImageView) convertView.findViewById(R.id.iv);
			ImageLoader.getInstance().displayImage("file://" + path, iv, options);
			ImageView check = (ImageView) convertView.findViewById(R.id.check);
			check.setImageResource(selectedPicture.contains(path) ? android.R.drawable.checkbox_on_background
					: android.R.drawable.checkbox_off_background);
			return convertView;
		}
	}

	private class DirAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dirNames.size();
		}

		@Override
		public Object getItem(int position) {
			return dirNames.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.list_dir_item, parent, false);
			}
			List<String> images = dirImages.get(position);
			ImageView image = (ImageView) convertView.findViewById(R.id.id_dir_item_image);
			// The cover is the folder's first image, and so its newest; an empty folder passes
			// null and gets the options' empty-URI image.
			ImageLoader.getInstance().displayImage(images.size() > 0 ? "file://" + images.get(0) : null, image,
					options);
			((TextView) convertView.findViewById(R.id.id_dir_item_name)).setText(dirNames.get(position));
			((TextView) convertView.findViewById(R.id.id_dir_item_count)).setText(images.size() + "张");
			// Marks only the folder currently shown in the grid.
			convertView.findViewById(R.id.choose).setVisibility(position == currentDir ? View.VISIBLE : View.INVISIBLE);
			return convertView;
		}
	}
}
