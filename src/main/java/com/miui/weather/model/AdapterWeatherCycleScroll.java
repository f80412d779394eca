/*
 * Supplies one page per linked city of ActivityWeatherCycle, taking the count, the items and each
 * city's AdapterWeatherCycle from the activity. getView shows an error layout when the city has no
 * adapter or its data offset is past 5. Otherwise it places the cycle adapter's row 0 in the upper
 * container and rows 1-3 in the lower one. It then picks a main weather image from the weather
 * text at that offset: a night image when ToolUtils returns one, otherwise a day image placed by a
 * margin table.
 */
package com.miui.weather.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.miui.weather.ActivityWeatherCycle;
import com.miui.weather.Config;
import com.miui.weather.R;
import com.miui.weather.tools.ToolUtils;

import java.util.Map;

public class AdapterWeatherCycleScroll extends BaseAdapter{
	private ActivityWeatherCycle activity = null;

	private LayoutInflater objInflater = null;

	public AdapterWeatherCycleScroll(ActivityWeatherCycle activity){
		this.activity = activity;
		objInflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount(){
		return activity.getLinkCityNums();
	}

	@Override
	public Map<String, Object> getItem(final int position) {
		return activity.getLinkCity(position);
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {	
		View root = null;
		
		AdapterWeatherCycle adapter = activity.getAdapter(position);
		
		LinearLayout up;		
		LinearLayout down;		
		
		if(adapter == null){ // Error
			root = objInflater.inflate(R.layout.listitem_weather_cycle_error, parent, false);
		} else {
			boolean blnHaveData = true;
			
			String time = ToolUtils.getModelWeatherValue(adapter.getData(), "date_y");
			final int offset = ToolUtils.getTimeMistake(activity, time);
			// An offset of 6 or more would push even row 0 past the six data slots the cycle
			// adapter reads, so an error page is shown instead.
			if(offset > 5)
				blnHaveData = false;
			
			if(!blnHaveData){ // No more data
				root = objInflater.inflate(R.layout.listitem_weather_cycle_error, parent, false);
			} else {
				root = objInflater.inflate(R.layout.listitem_weather_cycle_root, parent, false);
				
				up = (LinearLayout)root.findViewById(R.id.listitem_weather_cycle_root_up);
				down = (LinearLayout)root.findViewById(R.id.listitem_weather_cycle_root_down);
				ImageView img = (ImageView)root.findViewById(R.id.listitem_weather_cycle_mainimage);
				
				int nums = adapter.getCount();
				if(nums > 0){
					// Rows are created directly through the cycle adapter's getView with no
					// recycling, so each page holds its own row views.
					up.addView(adapter.getView(0, null, up));
					for(int j = 1; j < nums; j++){
						down.addView(adapter.getView(j, null, down));
					}
				}
				
				String weather = ToolUtils.getModelWeatherOffsetValue(activity, adapter.getData(), "weather", offset);
				String rc;
				String rl;
				// Offset 0 reads the jrrc and jrrl values; any other offset reads mrrc and mrrl.
				switch(offset){
				case 0:
					rc = ToolUtils.getModelWeatherValue(adapter.getData(), "jrrc");
					rl = ToolUtils.getModelWeatherValue(adapter.getData(), "jrrl");
					break;
				default:
					rc = ToolUtils.getModelWeatherValue(adapter.getData(), "mrrc");
					rl = ToolUtils.getModelWeatherValue(adapter.getData(), "mrrl");
					break;
				}
				final int index = ToolUtils.getWeatherImageResID(activity, weather);
				int night = ToolUtils.getWeatherNightImageResID(rc, rl, index, true);
				
				// The image's parent must be a FrameLayout for this cast; the margins are changed
				// here and reapplied with setLayoutParams.
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)img.getLayoutParams();
				// A negative result means no night image; the day image index also picks its
				// margin pair, first value left and second top.
				if(night < 0){
					int[] imgOffset = Config.N_ARRAY_WEATHER_IMAGE_A0_OFFSET[index];
					lp.leftMargin = imgOffset[0];
					lp.topMargin = imgOffset[1];
					// The id is a0_00 plus a table value, so those drawables need
					// consecutive ids in table order. The same holds for b0_00.
					img.setImageResource(R.drawable.a0_00 + Config.N_ARRAY_WEATHER_IMAGE_A0[index]);
				} else {
					// Night images use zero margins.
					lp.leftMargin = 0;
					lp.topMargin = 0;
					img.setImageResource(R.drawable.b0_00 + night);
				}
				img.setLayoutParams(lp);
			}
		}
		
		return root;
	}
}
