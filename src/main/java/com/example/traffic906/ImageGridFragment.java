/*
 * Lists the device's videos from the media store in a grid showing thumbnail, duration and size,
 * and finishes the host activity with RESULT_OK when one is tapped. The list is filled once in
 * onActivityCreated, before the adapter is attached. A tap puts the chosen entry's path and
 * duration as extras on the activity's own launching intent, which then becomes the result.
 */
package com.example.traffic906;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvebex.data.VideoEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * ImageGridActivity的内容: 手机中的视频列表, 选中一个后带着路径和时长返回.
 */
public class ImageGridFragment extends Fragment {

	/**
	 * Only getVideoFile fills this list, and both the adapter and the click handler read it, so
	 * grid positions index it directly.
	 */
	private List<VideoEntity> mList = new ArrayList<VideoEntity>();
	private VideoAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.image_grid_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This runs before the adapter is created, so the first layout already sees every video;
		// nothing reloads the list later.
		getVideoFile();
		GridView gridView = (GridView) getView().findViewById(R.id.gridView);
		mAdapter = new VideoAdapter();
		gridView.setAdapter(mAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				VideoEntity entity = mList.get(position);
				// The launching intent is reused as the result, so any extras it already carries
				// are returned too.
				Intent intent = getActivity().getIntent().putExtra("path", entity.filePath).putExtra("dur",
						entity.duration);
				getActivity().setResult(Activity.RESULT_OK, intent);
				getActivity().finish();
			}
		});
	}

	/**
	 * 从媒体库读取视频
	 */
	private void getVideoFile() {
		Cursor cursor = getActivity().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DATA,
						MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE },
				null, null, MediaStore.Video.Media.DEFAULT_SORT_ORDER);
		// A null cursor leaves the list empty and the grid blank.
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			VideoEntity entity = new VideoEntity();
			entity.ID = cursor.getInt(0);
			entity.title = cursor.getString(1);
			entity.filePath = cursor.getString(2);
			// Columns follow the projection above: 0 is the id, 1 the title, 2 the path, 3 the
			// duration and 4 the size.
			entity.duration = cursor.getInt(3);
			entity.size = (int) cursor.getLong(4);
			mList.add(entity);
		}
		cursor.close();
	}

	private class VideoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.choose_griditem, parent, false);
			}
			VideoEntity entity = mList.get(position);
			ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);
			// The thumbnail is looked up by media id on every getView call; when none is found,
			// the default image is shown.
			Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(getActivity().getContentResolver(), entity.ID,
					MediaStore.Video.Thumbnails.MICRO_KIND, null);
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			} else {
				imageView.setImageResource(R.drawable.default_image);
			}
			// Duration is in milliseconds, so 125000 ms gives 125 s, shown as 02:05. Size in bytes
			// is divided by 1024 twice, so 3145728 shows as 3.0M.
			int second = entity.duration / 1000;
			((TextView) convertView.findViewById(R.id.chatting_length_iv))
					.setText(String.format("%02d:%02d", second / 60, second % 60));
			((TextView) convertView.findViewById(R.id.chatting_size_iv))
					.setText(String.format("%.1fM", entity.size / 1024f / 1024f));
			return convertView;
		}
	}
}
