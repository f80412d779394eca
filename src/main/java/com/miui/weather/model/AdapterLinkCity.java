/*
 * Backs ActivitySetCity's list of linked cities. Row 0 is a fixed GPS row showing objGps, and rows
 * from 1 onward show objList entries shifted by N_ITEM_NUMS. Tapping the GPS icon toggles the
 * flag, which is saved through the activity, and turning it on requests a GPS fix. City rows pass
 * delete, drag and name taps to the activity. offListItem lifts a city out of the list and holds
 * it, and onListItem puts it back, so the two must be called in that order. setLink must come
 * before setGpsFlag or any getView, since both call actLink.
 */
package com.miui.weather.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.weather.ActivitySetCity;
import com.miui.weather.R;

import java.util.ArrayList;
import java.util.Map;

public class AdapterLinkCity extends BaseAdapter {

	public final static int N_ITEM_ID_GPS = 0;
	/**
	 * This is the number of fixed rows above the cities (1). It is also the offset between an
	 * adapter position and an objList index.
	 */
	public final static int N_ITEM_NUMS = N_ITEM_ID_GPS + 1;
	private LayoutInflater objInflater = null;

	private ArrayList<Map<String, Object>> objList = null;
	/**
	 * Holds the city lifted out by offListItem until onListItem reinserts it.
	 */
	private Map<String, Object> objUnExpand = null;
	private Map<String, Object> objGps = null;
	private boolean blnGpsFlag = false;
	/**
	 * The objList index the held city came from, used when onListItem gets a negative position; it
	 * is -1 while nothing is held.
	 */
	private int nUnExpandId = -1;

	private ActivitySetCity actLink;

	public AdapterLinkCity(Context context) {
		super();
		objInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setLink(ActivitySetCity activity) {
		actLink = activity;
	}

	public void setInfo(ArrayList<Map<String, Object>> objList) {
		this.objList = objList;
	}

	public ArrayList<Map<String, Object>> getInfo() {
		return objList;
	}

	public void setGps(Map<String, Object> obj) {
		objGps = obj;
	}

	/**
	 * The new flag is saved through actLink right away, so actLink must already be set.
	 */
	public void setGpsFlag(boolean flag) {
		blnGpsFlag = flag;
		actLink.saveGpsFlag(blnGpsFlag);
	}

	public boolean getGpsFlag() {
		return blnGpsFlag;
	}

	// ---------------------------[ 开始事件区 ]---------------------------

	public void onListItem(int position) {
		// 编辑模式--放下
		if (position < 0) {
			// 插入在正确的位置
			objList.add(nUnExpandId, objUnExpand);
		} else if (position > objList.size() - 1) {
			// 插入在结尾位置
			objList.add(objUnExpand);
		} else {
			// 插入在正确的位置
			objList.add(position, objUnExpand);
		}
		// Both fields are cleared after every drop, so each onListItem needs an earlier
		// offListItem to supply the item and its original index.
		objUnExpand = null;
		nUnExpandId = -1;

		notifyDataSetChanged();
	}

	/**
	 * position is an objList index, so getItem(position + 1) reads the same entry before it is
	 * removed; for example, index 2 is adapter row 3.
	 */
	public void offListItem(int position) {
		// 编辑模式--抬起
		nUnExpandId = position;
		// 即将删除的条目
		objUnExpand = getItem(position + 1);
		objList.remove(position);

		notifyDataSetChanged();
	}

	// ---------------------------[ Adapter ]---------------------------

	public int getCount() {
		// For example, 4 cities give 5 rows: the GPS row plus rows 1 to 4.
		return (objList == null) ? N_ITEM_NUMS : objList.size() + N_ITEM_NUMS;
	}

	public Map<String, Object> getItem(int position) {
		Map<String, Object> liItem = null;

		switch (position) {
		case N_ITEM_ID_GPS:
			liItem = objGps;
			break;

		default:
			if (objList == null) {
				liItem = null;
			} else if (position < 0
					|| position > getCount() - N_ITEM_NUMS) {
				liItem = null;
			} else {
				liItem = objList.get(position - N_ITEM_NUMS);
			}
			break;
		}

		return liItem;
	}

	public long getItemId(int position) {
		// Out-of-range positions report the GPS row's id 0; every other position is its own id.
		return (position < 0 || position > getCount() - 1) ? N_ITEM_ID_GPS
				: position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final View vRoot = objInflater.inflate(R.layout.listitem_link_city, null,
				false);
		final View vUp = vRoot.findViewById(R.id.listitem_link_city_hide_up);
		final TextView vKey = (TextView) vRoot
				.findViewById(R.id.listitem_link_city_key);
		ImageButton btnIcon = (ImageButton) vRoot
				.findViewById(R.id.listitem_link_city_icon);
		ImageButton btnDrag = (ImageButton) vRoot
				.findViewById(R.id.listitem_link_city_drog);
		ImageButton btnDel = (ImageButton) vRoot
				.findViewById(R.id.listitem_link_city_del);
		final ImageView btnGps = (ImageView) vRoot
				.findViewById(R.id.listitem_link_city_gps);

		// The hidden "up" view stays gone for every row.
		vUp.setVisibility(View.GONE);

		final Map<String, Object> info = getItem(position);
		String pid = null;
		String cityName = null;
		if (info != null) {
			pid = (String) info.get("posID");
			cityName = (String) info.get("name");
		}
		final String strCityName = cityName;
		final String strPid = pid;

		switch (position) {
		case N_ITEM_ID_GPS:

			btnGps.setVisibility(View.VISIBLE);
			btnDrag.setVisibility(View.GONE);

			btnDel.setVisibility(View.GONE);
			btnIcon.setVisibility(View.VISIBLE);

			// With no located city, the text follows the flag: act_set_city_find_side when it is
			// on, act_set_city_find_side_on when it is off.
			if (cityName == null) {
				String text = ((blnGpsFlag) ? actLink.getResources()
						.getString(R.string.act_set_city_find_side)
						: actLink.getResources().getString(
								R.string.act_set_city_find_side_on));

				vKey.setText(text);
			} else {
				vKey.setText(cityName);
			}
			
			setGpsImage(btnGps);

			btnGps.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// Toggling goes through setGpsFlag so the new state is saved before the text
					// and icon update; a GPS request is made only when the flag turns on.
					setGpsFlag(!blnGpsFlag);
					if (blnGpsFlag) {
						actLink.requestGps();
						String text = actLink.getResources().getString(
								R.string.act_set_city_find_side);
						vKey.setText(text);
					} else {
						String text = actLink.getResources().getString(
								R.string.act_set_city_find_side_on);
						vKey.setText(text);
					}
					setGpsImage(btnGps);
				}
			});
			break;

		default:
			btnGps.setVisibility(View.GONE);
			btnDrag.setVisibility(View.VISIBLE);
			btnDel.setVisibility(View.VISIBLE);
			btnIcon.setVisibility(View.GONE);

			vKey.setText(cityName);

			// 删除
			btnDel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					actLink.openDialogDeleteLinkCity(strCityName, strPid);
				}
			});
			// 拖拽
			btnDrag.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					int y = (int) event.getRawY();
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						// The drag opens with the city's objList index, the raw screen y, and the
						// row's size.
						actLink.openDragView(strCityName, position - N_ITEM_NUMS, 0, y,
								vRoot.getWidth(), vRoot.getHeight());
					}
						break;
					case MotionEvent.ACTION_MOVE: {
						actLink.moveDragView(0, y);
					}
						break;
					case MotionEvent.ACTION_UP:

					{
						// On release the drag view is closed before the list view is reset.
						actLink.closeDragView();
						actLink.resetListCityView();
					}
						break;
					default:
						break;
					}
					// Returning true consumes ACTION_DOWN as well, which is what lets the button
					// keep receiving the MOVE and UP events of the same gesture.
					return true;
				}
			});
			// 文字点击
			vKey.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// Tapping the name opens the city using the name and pid captured when the row
					// was built.
					actLink.gotoCycle(strCityName, strPid);
				}
			});
			break;
		}
		return vRoot;
	}

	/**
	 * Called on draw and after each toggle, so the icon always matches the current blnGpsFlag.
	 */
	private void setGpsImage(ImageView btnGps) {
		if (blnGpsFlag) {
			btnGps.setImageResource(R.drawable.btn_gps_on);
		} else {
			btnGps.setImageResource(R.drawable.btn_gps_off);
		}
	}
}
