/*
 * Supplies grid cells for a city picker from a list of maps with String values under "name" and
 * "parent". setData, setType and setFirst configure the adapter before the grid draws. getView
 * inflates a fresh cell and picks between two layouts based on nType. The centred layout shows
 * only the name. Any other type shows the name left-aligned, followed by " - " and the parent.
 */
package com.miui.weather.model;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.weather.ActivityFindCity;
import com.miui.weather.R;

import java.util.ArrayList;
import java.util.Map;

public class AdapterCityGrid extends BaseAdapter {

	/**
	 * DEFAULT (18) is the default size and LONG_NAME (16) the size for names longer than three
	 * characters.
	 */
	private static final int N_FONT_SIZE_DEFAULT = 18;
	private static final int N_FONT_SIZE_LONG_NAME = 16;
	private LayoutInflater objInflater = null;
	private ArrayList<Map<String, Object>> listCity = null;
	/**
	 * Only ActivityFindCity.N_GRID_4ROWS selects the centred layout; every other value, including
	 * the default 0, falls to the left-aligned layout.
	 */
	private int nType;
	/**
	 * Used only in the centred layout, where it marks cell 0 as highlighted.
	 */
	private boolean blnFirstFlag;

	public AdapterCityGrid(Context context) {
		super();
		objInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setData(ArrayList<Map<String, Object>> listCity) {
		this.listCity = listCity;
	}

	public void setType(int type) {
		nType = type;
	}

	public void setFirst(boolean flag) {
		blnFirstFlag = flag;
	}

	public ArrayList<Map<String, Object>> getData() {
		return listCity;
	}

	public int getCount() {
		// An unset list shows an empty grid.
		return (listCity == null) ? 0 : listCity.size();
	}

	public Map<String, Object> getItem(int position) {
		// Out-of-range positions give null, but listCity must already be set; only getCount
		// tolerates a null listCity.
		return (position < 0 || position > listCity.size() - 1) ? null : listCity
				.get(position);
	}

	/**
	 * Every cell reports id 0, so ids cannot tell cells apart.
	 */
	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new view is inflated on every call; convertView is not reused.
		View vGridItem = objInflater.inflate(R.layout.griditem_city, null,
				false);
		LinearLayout layout = (LinearLayout) vGridItem
				.findViewById(R.id.grid_item_find_city_layout);
		TextView txtMain = (TextView) vGridItem
				.findViewById(R.id.grid_item_find_city_name);
		TextView txtParent = (TextView) vGridItem
				.findViewById(R.id.grid_item_find_city_parent);
		Map<String, Object> mapCity = getItem(position);
		String province = (String) mapCity.get("parent");
		String city = (String) mapCity.get("name");

		switch (nType) {
		case ActivityFindCity.N_GRID_4ROWS:
			// city grid: centered names, long names get a smaller font
			int nSize = N_FONT_SIZE_DEFAULT;
			layout.setGravity(Gravity.CENTER);
			// For example, a four-character name starts at 16; if it is also the highlighted first
			// cell, the +2 below makes it 18, while a short highlighted name becomes 20.
			if (city.length() > 3) {
				nSize = N_FONT_SIZE_LONG_NAME;
			}

			if (position == 0 && blnFirstFlag) {
				txtMain.setTextColor(0xFFFF9900);
				nSize += 2;
			} else {
				txtMain.setTextColor(Color.WHITE);
			}

			txtMain.setGravity(Gravity.CENTER);
			txtMain.setTextSize(nSize);
			txtMain.setText(city);

			txtParent.setVisibility(View.GONE);
			break;

		// A missing "parent" value is shown as the text "null", because string concatenation turns
		// null into "null".
		default:
			layout.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			
			txtMain.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			txtMain.setTextSize(N_FONT_SIZE_DEFAULT);
			txtMain.setText(city);

			txtParent.setVisibility(View.VISIBLE);
			txtParent.setText(" - " + province);
			break;
		}

		return vGridItem;
	}
}
