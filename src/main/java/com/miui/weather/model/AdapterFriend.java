/*
 * Lists friends from maps holding "_id", "name" and "phone", followed by one extra row for adding
 * a friend. The row count is the list size plus one, so with no list set only the add row appears.
 * Friend rows get a call button and an SMS button. The SMS button needs a pid from setWeather
 * before it can open ToolUtils.gotoLove; without one it shows a toast. The add row calls
 * openContacts on the constructor's context, so that context must be an ActivityWeatherCycle. Each
 * row's background is chosen by its place among all rows, with the add row counted as last.
 */
package com.miui.weather.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.miui.weather.ActivityWeatherCycle;
import com.miui.weather.R;
import com.miui.weather.tools.ToolUtils;
import com.miui.weather.tools.ToolsSend;

import java.util.ArrayList;
import java.util.Map;

public class AdapterFriend extends BaseAdapter {

	private LayoutInflater objInflater = null;
	private ArrayList<Map<String, Object>> objList = null;
	private Context context = null;
	private String strPid = null;

	public AdapterFriend(Context context) {
		this.context = context;
		objInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setData(ArrayList<Map<String, Object>> objList) {
		this.objList = objList;
	}

	public void setWeather(String pid) {
		strPid = pid;
	}

	public int getCount() {
		// The add row always sits last; for example, 3 friends give 4 rows, with the add row at
		// index 3.
		return (objList == null) ? 1 : objList.size() + 1;
	}

	public Map<String, Object> getItem(int position) {
		// Friends occupy indexes 0 to size-1, so every other index reads objList directly.
		return (position == getCount() - 1) ? null : objList.get(position);
	}

	public long getItemId(int position) {
		// "_id" must hold an Integer, or the cast fails; the add row reports -1.
		return (position == getCount() - 1) ? -1 : (Integer) objList.get(
				position).get("_id");
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		return (position == getCount() - 1) ? getAdd(parent) : getFriendView(
				position, parent);
	}

	/**
	 * Builds a friend row; getItem(int) supplies its data.
	 */
	private View getFriendView(final int position, ViewGroup parent) {
		final Map<String, Object> info = getItem(position);

		View vFriendItem = objInflater.inflate(R.layout.listitem_friend,
				parent, false);

		TextView vName = (TextView) vFriendItem
				.findViewById(R.id.listitem_friend_name);
		TextView vPhone = (TextView) vFriendItem
				.findViewById(R.id.listitem_friend_phone);
		ImageView vOCall = (ImageView) vFriendItem
				.findViewById(R.id.listitem_friend_o_call);
		ImageView vOSms = (ImageView) vFriendItem
				.findViewById(R.id.listitem_friend_o_sms);

		// Because the add row follows, a friend never gets the last-row background; with 2
		// friends, row 0 is first, row 1 is middle and row 2 (add) is last.
		setBgResource(vFriendItem, position, getCount());

		vName.setText((String) info.get("name"));
		vPhone.setText((String) info.get("phone"));
		vOCall.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ToolsSend.callPhone(context,
						(String) info.get("phone"));
			}
		});
		vOSms.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// strPid is read when the button is clicked, so a setWeather call made after the
				// row was built still takes effect.
				if (strPid == null) {
					Toast.makeText(context, R.string.send_weather_sms_error,
							Toast.LENGTH_SHORT).show();
				} else {
					ToolUtils.gotoLove(context, strPid,
							(String) info.get("name"),
							(String) info.get("phone"));
				}
			}
		});
		return vFriendItem;
	}

	private View getAdd(ViewGroup parent) {
		View vFriendAdd = objInflater.inflate(R.layout.listitem_friend_add,
				parent, false);
		// With no friends the count is 1, so the add row alone gets the single background.
		setBgResource(vFriendAdd, getCount() - 1, getCount());
		// The cast inside throws ClassCastException if the adapter was built with any other
		// Context.
		vFriendAdd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((ActivityWeatherCycle) context).openContacts();
			}
		});
		return vFriendAdd;
	}

	/**
	 * The single-row case is checked first, so a lone row never gets the first or last background.
	 */
	private void setBgResource(View view, int curr, int nums) {
		if (nums == 1) {
			view.setBackgroundResource(R.drawable.bg_item_single);
		} else if (curr == 0) {
			view.setBackgroundResource(R.drawable.bg_item_first);
		} else if (curr == nums - 1) {
			view.setBackgroundResource(R.drawable.bg_item_last);
		} else {
			view.setBackgroundResource(R.drawable.bg_item_ger);
		}
	}
}
