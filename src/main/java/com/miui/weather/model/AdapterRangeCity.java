/*
 * Backs a single-choice city list whose rows come from the list passed to setInfo. When the
 * archived GPS flag is true, an extra first row stands for the located city, built from the
 * archived name and position id. That row shifts every list position by one, and each accessor
 * reads the flag again. Tapping a row or its button stores it as the selection, redraws the check
 * marks and passes the chosen name and posID to the hosting ActivityWeatherRange before closing
 * its dialog.
 */
package com.miui.weather.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.weather.ActivityWeatherRange;
import com.miui.weather.Config;
import com.miui.weather.R;
import com.miui.weather.tools.ToolsArchive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/*
 * 城市列表数据解析器
 */
public class AdapterRangeCity extends BaseAdapter{
	private Context context = null;
	
	/**
	 * Holds an adapter position that counts the GPS row, not an index into objList.
	 */
	private int nSelectPosition = 0; // 当前城市ID
	
	private LayoutInflater objInflater = null;
	
	private ToolsArchive objConfig = null;
	
	private ArrayList<Map<String, Object>> objList = null;

	public AdapterRangeCity(Context context){
		this.context = context;
		
		objInflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		objConfig = ToolsArchive.getInstance(this.context);
	}
	
	public Map<String, Object> getSelectedCity(){
		return getItem(nSelectPosition);
	}
	
	public void setInfo(ArrayList<Map<String, Object>> list, String pid){
		objList = list;
		// With a null pid or list the previous selection is kept; the same happens when no entry
		// matches.
		if(pid == null || objList == null)
			return;
		
		// The archived value must be a non-null Boolean, or the cast and unboxing throw.
		final boolean gps = (Boolean)objConfig.getArchiveData(Config.N_ARCHIVE_GPS); // GPS定位城市开关
		
		for(int i = 0; i < objList.size(); i++){
			String strPid = (String)objList.get(i).get("posID");
			if(strPid == null)
				continue;
			
			if(strPid.equals(pid)){
				// Adds one when the GPS row is shown: a match at list index 2 becomes position 3.
				nSelectPosition = i + (gps ? 1 : 0);
				break;
			}
		}
	}
	
	@Override
	public int getCount(){
		boolean gps = (Boolean)objConfig.getArchiveData(Config.N_ARCHIVE_GPS);
		
		int ret = 0;
		
		ret += (gps ? 1 : 0);
		ret += objList == null ? 0 : objList.size();
		
		return ret;
	}

	@Override
	public Map<String, Object> getItem(final int position) {
		boolean gps = (Boolean)objConfig.getArchiveData(Config.N_ARCHIVE_GPS);
		
		int realPosition = position;
		realPosition -= (gps ? 1 : 0);
		
		Map<String, Object> ret = null;
		
		// A real position of -1 occurs only when the flag is on and position is 0, which selects
		// the GPS row.
		switch(realPosition){
		case -1: // GPS
			ret = new HashMap<String, Object>();
			ret.put("name", objConfig.getArchiveData(Config.N_ARCHIVE_NAME));
			ret.put("posID", objConfig.getArchiveData(Config.N_ARCHIVE_PID));
			
			break;
			
		default: // 普通城市
			ret = objList.get(realPosition);
			break;
		}
		
		return ret;
	}

	@Override
	public long getItemId(final int position) {
		boolean gps = (Boolean)objConfig.getArchiveData(Config.N_ARCHIVE_GPS);
		
		int realPosition = position;
		realPosition -= (gps ? 1 : 0);
		
		// Returns the list index, so the GPS row reports -1.
		return realPosition;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {	
		View vRoot = objInflater.inflate(R.layout.listitem_range_city, null, false);
		
		LinearLayout layout = (LinearLayout)vRoot.findViewById(R.id.listitem_range_city_layout);
		TextView vName = (TextView)vRoot.findViewById(R.id.listitem_range_city_name);
		ImageButton vBtn = (ImageButton)vRoot.findViewById(R.id.listitem_range_city_flag);
		
		Map<String, Object> info = getItem(position);
		String cityName = null;
		if(info != null){
			cityName = (String)info.get("name");
		}
		vName.setText(cityName);
		// Compared as an adapter position, which is how nSelectPosition is stored.
		if(position == nSelectPosition){
			vBtn.setImageResource(R.drawable.btn_check_2);
		} else {
			vBtn.setImageResource(R.drawable.btn_check_1);
		}
		
		vBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoItem(position);
			}
		});
		
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoItem(position);
			}
		});
		
		return vRoot;
	}
	
	/**
	 * 选择城市
	 * @param position
	 */
	private void gotoItem(final int position){		
		// The selection is stored before getSelectedCity, which reads it back.
		nSelectPosition = position;
		notifyDataSetChanged();
		
		Map<String, Object> info = getSelectedCity();
		String name = (String)info.get("name");
		String pid = (String)info.get("posID");
		((ActivityWeatherRange)context).resetSource(name, pid, true);
		((ActivityWeatherRange)context).closeDialog();
	}
}
