/*
 * Shows the 31 plate-region abbreviations in a grid and returns the chosen one to the caller
 * through setResult. The caller may pass the current choice as the char-sequence extra
 * "select_short_name". It is kept in selectName and highlighted by the adapter. When the user
 * backs out or taps the close image, that choice is returned unchanged with RESULT_CANCELED.
 * Tapping a cell returns that entry with RESULT_OK, and both paths end in returnName, which
 * finishes the activity.
 */
package com.dalvebex.persactivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.traffic906.R;
import com.dalvebex.util.DvAppUtil;

/**
 * 车牌归属地(省份简称)选择, 结果放在"short_name"中返回.
 */
public class ShortNameList extends Activity {

	private static final String[] SHORT_NAMES = { "京", "津", "沪", "渝", "冀", "豫", "云", "辽", "黑", "湘", "皖",
			"鲁", "新", "苏", "浙", "赣", "鄂", "桂", "甘", "晋", "蒙", "陕", "吉", "闽", "贵", "粤", "青", "藏", "川",
			"宁", "琼" };
	private String selectName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView; requesting it after
		// content is added makes the window throw.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_short_name_list);
		// Called after setContentView because initSystemBar works on the root view of the layout
		// inflated just above.
		DvAppUtil.initSystemBar(this);
		CharSequence select = getIntent().getCharSequenceExtra("select_short_name");
		if (select != null) {
			// With no extra given, selectName matches no entry of SHORT_NAMES, so no cell is
			// highlighted.
			selectName = select.toString();
		}
		ImageView car_del = (ImageView) findViewById(R.id.car_del);
		car_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		GridView gv_1 = (GridView) findViewById(R.id.gv_1);
		gv_1.setAdapter(new ShortNameAdapter());
		gv_1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes SHORT_NAMES directly, because the adapter shows the array in
				// order with one cell per entry.
				returnName(RESULT_OK, SHORT_NAMES[position]);
			}
		});
	}

	/**
	 * 返回键: 原来的选择不变
	 */
	@Override
	public void onBackPressed() {
		returnName(RESULT_CANCELED, selectName);
	}

	private void returnName(int resultCode, String name) {
		Intent data = new Intent();
		data.putExtra("short_name", name);
		setResult(resultCode, data);
		finish();
	}

	private class ShortNameAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return SHORT_NAMES.length;
		}

		@Override
		public Object getItem(int position) {
			return SHORT_NAMES[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the cell the grid hands back when there is one; the item layout's root is
			// cast to TextView, so it must be one.
			TextView txt = (TextView) convertView;
			if (txt == null) {
				txt = (TextView) getLayoutInflater().inflate(R.layout.csy_listitem_shortname, parent, false);
			}
			txt.setText(SHORT_NAMES[position]);
			// 当前选中的简称高亮显示
			boolean selected = SHORT_NAMES[position].equals(selectName);
			// Both colors are set on every call, not only after inflating, so a recycled cell that
			// was highlighted for another position is reset.
			txt.setBackgroundColor(selected ? 0xFF2F8FE8 : 0xFFFFFFFF);
			txt.setTextColor(selected ? 0xFFFFFFFF : 0xFF333333);
			return txt;
		}
	}
}
