/*
 * Builds a single list with three sections from one flat position range. The user section has a
 * title, one row per added contact and an add row that opens a phone picker. The message section
 * has a title and one toggleable row per message. The preview section has a title with a character
 * count and the joined text of the selected messages. addUser and addSms only append data: rows
 * appear once reset recomputes the section starts in nArrTypeOffset and notifies the list. getItem
 * maps a position to its section, getView turns the position minus that section's start into a
 * row, and getSmsContent and getSendUser read the selection back for sending.
 */
package com.miui.weather.model;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.weather.ActivityLove;
import com.miui.weather.R;

import java.util.ArrayList;
import java.util.Map;

public class AdapterLove extends BaseAdapter{
	private Context context = null;
	
	private static final int N_TYPE_USER = 0; // 用户
	private static final int N_TYPE_SMS = 1; // 短信
	private static final int N_TYPE_VIEW = 2; // 预览
	private static final int N_TYPE_NUMS = 3; // 类型总数（不包含项内单独布置项）
	
	/**
	 * Start position of each section, plus a final entry holding the total row count; getCount and
	 * getItem read only this array, so reset must rebuild it after any list change.
	 */
	private int[] nArrTypeOffset = new int[N_TYPE_NUMS + 1]; // 每个类型的偏移
	
	private ArrayList<Map<String, Object>> objListUser = null;
	private ArrayList<String> objListSms = null;
	/**
	 * Parallel to objListSms: entry i is true when message i is selected; addSms appends to both
	 * so the indices stay aligned.
	 */
	private ArrayList<Boolean> objListSmsFlag = null;
	
	private LayoutInflater objInflater = null;
	
	public AdapterLove(Context context){
		this.context = context;
		
		objInflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		objListUser = new ArrayList<Map<String, Object>>();
		objListSms = new ArrayList<String>();
		objListSmsFlag = new ArrayList<Boolean>();
		
		// Before the first reset each section shows only its title: positions 0, 1 and 2 map to
		// the three sections and getCount returns 3.
		nArrTypeOffset = new int[]{0, 1, 2, 3};
	}
	
	/**
	 * 添加一项用户信息
	 * @param user
	 */
	public void addUser(Map<String, Object> user){
		objListUser.add(user);
	}
	
	/**
	 * 添加一项短信
	 * @param sms
	 */
	public void addSms(String sms){
		objListSms.add(sms);
		// New messages start unselected.
		objListSmsFlag.add(false);
	}
	
	/**
	 * 获取短信内容
	 * @return
	 */
	public String getSmsContent(){
		// Joins the selected messages in list order with no separator; with nothing selected the
		// result is an empty string.
		StringBuilder ret = new StringBuilder();
		for(int i = 0; i < objListSmsFlag.size(); i++){
			if(objListSmsFlag.get(i)){
				ret.append(objListSms.get(i));
			}
		}
		
		return ret.toString();
	}
	
	/**
	 * 获取短信收发人员
	 * @return
	 */
	public String getSendUser(){
		// Joins every user's phone value with ';' between entries and none at the end: phones 123
		// and 456 give "123;456", and no users give an empty string. Each phone value must be a
		// String or the cast throws.
		StringBuilder ret = new StringBuilder();
		for(int i = 0; i < objListUser.size(); i++){
			ret.append((String)objListUser.get(i).get("phone"));
			if(i < objListUser.size() - 1){
				ret.append(";");
			}
		}
		
		return ret.toString();
	}
	
	
	/**
	 * Clears users, messages and selection flags but leaves the offsets, so reset must follow for
	 * the row count to change.
	 */
	public void init(){
		if(objListUser != null)
			objListUser.clear();
		if(objListSms != null){
			objListSms.clear();
			objListSmsFlag.clear();
		}
	}
	
	public void reset(){
		// Worked example with 2 users and 3 messages: user title at 0, users at 1-2, add row at 3,
		// so the message section starts at 4. Its title and messages fill 4-7, the preview title
		// and content sit at 8-9, and the total stored last is 10.
		int num = 0;
		nArrTypeOffset[N_TYPE_USER] = num;
		num++;
		// The +1 reserves the add row after the users; the increment just above it counts the user
		// title.
		num += (objListUser == null ? 0 : objListUser.size()) + 1;
		nArrTypeOffset[N_TYPE_SMS] = num;
		num++;
		num += objListUser == null ? 0 : objListSms.size();
		nArrTypeOffset[N_TYPE_VIEW] = num;
		num++;
		num++; // content
		nArrTypeOffset[N_TYPE_NUMS] = num;
		
		// Makes the list call getCount and getView again with the new offsets.
		notifyDataSetChanged();
    }
	
	@Override
	public int getCount() {
		// The last offset entry is the total row count.
		final int lng = nArrTypeOffset.length;
		
		return nArrTypeOffset[lng - 1];
	}

	@Override
	public Integer getItem(int position) {
		final int lng = nArrTypeOffset.length;
		final int nums = nArrTypeOffset[lng - 1];
		
		if(position <= nums - 1){
			// Scans sections from last to first and returns the first one whose start is at or
			// before the position. With offsets {0, 4, 8, 10}, position 6 skips 8 and stops at 4,
			// which gives the message section. Positions at or past the total return null.
			for(int i = N_TYPE_NUMS - 1; i >= 0; i--){
				int num = nArrTypeOffset[i];
				if(position >= num){
					return i;
				}
			}
			return -1; // 异常
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final int type = getItem(position);
		if(type < 0)
			return null;

		View root = null;
		// Offset 0 in every section is its title row, so data rows use offset - 1 as their list
		// index.
		final int offset = position - nArrTypeOffset[type];
		switch(type){
		case N_TYPE_USER:
			switch(offset){
			case 0: // Title
				root = objInflater.inflate(R.layout.listitem_love_title, parent, false);
				TextView vTitle = (TextView)root.findViewById(R.id.listitem_love_title);
				vTitle.setText(R.string.app_love_send_title);
				break;
				
			default:
				// The row just past the last user is the add row; with 2 users it sits at offset
				// 3.
				if(offset - 1 == objListUser.size()){
					root = objInflater.inflate(R.layout.listitem_friend_add, parent, false);
					root.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Starts a system pick activity for phone entries; the result comes
							// back through ActivityLove's startActivityForResult, so context must
							// be that activity.
							Intent intent = new Intent(Intent.ACTION_PICK);
							intent.setType("vnd.android.cursor.dir/phone_v2");
							((ActivityLove)context).startActivityForResult(intent, 20);
						}
					});
				} else {
					root = objInflater.inflate(R.layout.listitem_love_user, parent, false);
					TextView vName = (TextView)root.findViewById(R.id.listitem_love_user_name);
					TextView vPhone = (TextView)root.findViewById(R.id.listitem_love_user_phone);
					
					Map<String, Object> info = objListUser.get(offset - 1);
					vName.setText((String)info.get("name"));
					vPhone.setText((String)info.get("phone"));
					
					// A long press asks whether to remove this user. The captured index matches
					// the list because deletion calls reset, which refreshes the list so rows are
					// rebuilt with new indices.
					root.setOnLongClickListener(new View.OnLongClickListener() {	
						@Override
						public boolean onLongClick(View v) {
							showDeleteUser(offset - 1);
							return true;
						}
					});
				}
				
				// Users and the add row form one background group of size users + 1. The add row
				// therefore gets the last shape, or the single shape when there are no users.
				setPressableBgResource(root, offset - 1, objListUser.size() + 1);
				break;
			}
			break;
			
		case N_TYPE_SMS:
			switch(offset){
			case 0: // Title
				root = objInflater.inflate(R.layout.listitem_love_title, parent, false);
				TextView vTitle = (TextView)root.findViewById(R.id.listitem_love_title);
				vTitle.setText(R.string.app_love_sms_title);
				break;
				
			default:
				root = objInflater.inflate(R.layout.listitem_love_sms, parent, false);
				final TextView vSms = (TextView)root.findViewById(R.id.listitem_love_sms_txt);
				final ImageView vFlag = (ImageView)root.findViewById(R.id.listitem_love_sms_flag);
				
				String info = objListSms.get(offset - 1);
				vSms.setText(info);
				// Message rows use the non-pressable backgrounds, grouped by message count alone.
				setBgResource(root, offset - 1, objListSms.size());
				
				if(objListSmsFlag.get(offset - 1)){
					vFlag.setImageResource(R.drawable.btn_mark_2);
				} else {
					vFlag.setImageResource(R.drawable.btn_mark_1);
				}
				
				// Toggles this message's flag and updates the icon at once. notifyDataSetChanged
				// then redraws the preview title count and preview text, which getView computes
				// from the flags.
				root.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final boolean blnSelected = !objListSmsFlag.get(offset - 1);
						objListSmsFlag.set(offset - 1, blnSelected);
						if(blnSelected){
							vFlag.setImageResource(R.drawable.btn_mark_2);
						} else {
							vFlag.setImageResource(R.drawable.btn_mark_1);
						}
						
						notifyDataSetChanged();
					}
				});
				break;
			}
			break;
			
		case N_TYPE_VIEW:
			switch(offset){
			case 0: // Title
				// Character count of the joined selected messages, inserted into the
				// app_love_font_lng format string.
				final int nums = getSmsContent().length();
				root = objInflater.inflate(R.layout.listitem_love_title, parent, false);
				TextView vTitle = (TextView)root.findViewById(R.id.listitem_love_title);
				TextView addons = (TextView)root.findViewById(R.id.listitem_love_addons);
				vTitle.setText(R.string.app_love_view_title);
				addons.setVisibility(View.VISIBLE);
				String txt = context.getResources().getString(R.string.app_love_font_lng, "" + nums);
				addons.setText(txt);
				break;
				
			default:
				root = objInflater.inflate(R.layout.listitem_love_view, parent, false);
				TextView vTxt = (TextView)root.findViewById(R.id.listitem_love_view_txt);
				// The preview text is rebuilt from the flags each time this row is drawn.
				vTxt.setText(getSmsContent());
				root.setBackgroundResource(R.drawable.bg_item_single_normal);
				break;
			}
			break;
		}
		
		return root;
	}
	
	/**
	 * Picks a background by position in a group of nums rows: single when nums is 1, first for
	 * index 0, last for nums - 1, middle otherwise. For 3 messages, indices 0, 1 and 2 get first,
	 * middle and last.
	 */
	private void setBgResource(View view, int curr, int nums){
		if(nums == 1){
			view.setBackgroundResource(R.drawable.bg_item_single_normal);
		} else if(curr == 0){
			view.setBackgroundResource(R.drawable.bg_item_first_normal);
		} else if(curr == nums - 1){
			view.setBackgroundResource(R.drawable.bg_item_last_normal);
		} else {
			view.setBackgroundResource(R.drawable.bg_item_normal);
		}
	}
	
	/**
	 * Same position rules as setBgResource, but with the pressable drawable set used by the user
	 * section.
	 */
	private void setPressableBgResource(View view, int curr, int nums){
		if(nums == 1){
			view.setBackgroundResource(R.drawable.bg_item_single);
		} else if(curr == 0){
			view.setBackgroundResource(R.drawable.bg_item_first);
		} else if(curr == nums - 1){
			view.setBackgroundResource(R.drawable.bg_item_last);
		} else {
			view.setBackgroundResource(R.drawable.bg_item_ger);
		}
	}
	
	/**
	 * 删除用户确认框
	 */
	private void showDeleteUser(final int nIndex){
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(null);
		dialog.setMessage(R.string.app_weather_friend_delete_title);
		// Confirming removes the user at nIndex and calls reset, so the offsets and the row count
		// shrink by one.
		dialog.setPositiveButton(R.string.app_ok, new DialogInterface.OnClickListener() {	
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 清除选择用户
				objListUser.remove(nIndex);
				AdapterLove.this.reset();
			}
		});
		// The negative button only closes the dialog.
		dialog.setNegativeButton(R.string.app_exit, new DialogInterface.OnClickListener() {	
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		dialog.show();
	}
}
