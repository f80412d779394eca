/*
 * Turns one city's weather data into four rows. Row 0 carries five fields: weather, the current
 * reading or a value from getTemp, temperature, wind and date. Rows 1-3 carry three fields: date,
 * weather and temperature. Data keys are a base name plus a slot number from 1 to 6. The slot for
 * each row is shifted by an offset that ToolUtils.getTimeMistake derives from date_y. getView
 * sends row 0 to viewNow and the other rows to viewNext, and each fills its text views from the
 * array getItem returns.
 */
package com.miui.weather.model;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.miui.weather.R;
import com.miui.weather.tools.ToolUtils;

import java.util.ArrayList;

public class AdapterWeatherCycle extends BaseAdapter{
	private Context context = null;
	
	public static final int N_WEATHER_DAYS_NUMS = 4;
	public static final int N_WEATHER_DATA_NUMS = 6;
	
	/**
	 * Indexed by the N_ITEM_* constants below, so both must keep the same order. temp, weather and
	 * wind get a slot number appended, while sktq and date_y are read as they are.
	 */
	private static final String STR_VIEW_KEY[] = new String[]{
		"temp", "sktq", "weather", "wind", "date_y"
	};
	
	private static final int N_ITEM_TEMP = 0;
	private static final int N_ITEM_CURR_TEMP = 1;
	private static final int N_ITEM_WEATHER = 2;
	private static final int N_ITEM_WIND = 3;
	private static final int N_ITEM_DATE_Y = 4;
	
	private LayoutInflater objInflater = null;
	
	private ArrayList<ModelWeather.Info> objModelWeather = null;

	public AdapterWeatherCycle(Context context){
		this.context = context;
		objInflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void setData(ArrayList<ModelWeather.Info> data){
		objModelWeather = data;
	}
	
	public ArrayList<ModelWeather.Info> getData(){
		return objModelWeather;
	}

	@Override
	public int getCount(){
		// Four rows once data is set, whatever the data holds; getItem returns null for rows whose
		// slot passes 6.
		return objModelWeather == null ? 0 : N_WEATHER_DAYS_NUMS;
	}

	@Override
	public String[] getItem(final int position) {
		if(objModelWeather == null)
			return null;
		
		String time = ToolUtils.getModelWeatherValue(objModelWeather, STR_VIEW_KEY[N_ITEM_DATE_Y]);
		final int offset = ToolUtils.getTimeMistake(context, time);
		
		String ret[] = null;
		String str = null;
		switch(position){
		case 0:
			// The slot is position + offset + 1, so with offset 0 row 0 reads slot 1, such as
			// weather1 and temp1. A row whose slot exceeds 6 returns null and is shown as an empty
			// layout.
			if(position + offset + 1 > N_WEATHER_DATA_NUMS)
				return null;
			
			ret = new String[N_WEATHER_DATA_NUMS - 1];
			str = STR_VIEW_KEY[N_ITEM_WEATHER] + (position + offset + 1);
			ret[0] = ToolUtils.getModelWeatherValue(objModelWeather, str);
			// offset + 1 == 1 means offset is 0, and only then is the live sktq reading shown.
			// Otherwise the second field is the first element of getTemp applied to that slot's
			// temp value, and it stays null if getTemp returns null.
			if(offset + 1 == 1){ // 当日
				str = STR_VIEW_KEY[N_ITEM_CURR_TEMP];
				
				ret[1] = ToolUtils.getModelWeatherValue(objModelWeather, str);
				// An empty reading and a reading already equal to the app_no_sktq text both show
				// that text; any other value goes through getNearTemp and gets the temp_flag
				// suffix.
				if(TextUtils.isEmpty(ret[1])){
					ret[1] = context.getResources().getString(R.string.app_no_sktq);
				} else {
					if(ret[1].equals(context.getResources().getString(R.string.app_no_sktq))){
					} else {
						ret[1] = ToolUtils.getNearTemp(ret[1]) + context.getResources().getString(R.string.temp_flag); // 取近似温度
					}
				}
			} else { // 后续日期
				str = STR_VIEW_KEY[N_ITEM_TEMP] + (position + offset + 1);
				
				str = ToolUtils.getModelWeatherValue(objModelWeather, str);
				String[] temp = ToolUtils.getTemp(str);
				if(temp != null) 
					ret[1] = temp[0];
			}
			str = STR_VIEW_KEY[N_ITEM_TEMP] + (position + offset + 1);
			ret[2] = ToolUtils.getModelWeatherValue(objModelWeather, str);
			
			str = STR_VIEW_KEY[N_ITEM_WIND] + (position + offset + 1);
			ret[3] = ToolUtils.getModelWeatherValue(objModelWeather, str);
			
			// Time
			str = STR_VIEW_KEY[N_ITEM_DATE_Y];
			// Date text is built from date_y and position + offset.
			ret[4] = ToolUtils.getTime_WD(context, ToolUtils.getModelWeatherValue(objModelWeather, str), position + offset);
			
			break;
			
		default:
			if(position + offset + 1 > N_WEATHER_DATA_NUMS)
				return null;
			
			// Later rows hold three fields. With offset 1, row 3 reads slot 5; with offset 3, row
			// 3 would need slot 7 and returns null.
			ret = new String[N_WEATHER_DATA_NUMS - 3];
			
			str = STR_VIEW_KEY[N_ITEM_DATE_Y];
			ret[0] = ToolUtils.getTime_WD(context, ToolUtils.getModelWeatherValue(objModelWeather, str), position + offset);
			
			str = STR_VIEW_KEY[N_ITEM_WEATHER] + (position + offset + 1);
			ret[1] = ToolUtils.getModelWeatherValue(objModelWeather, str);
			
			str = STR_VIEW_KEY[N_ITEM_TEMP] + (position + offset + 1);
			ret[2] = ToolUtils.getModelWeatherValue(objModelWeather, str);
			
			break;
		}
		
		return ret;
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {	
		String[] str = getItem(position); 
		
		View ret = null;
		
		// Position 0 uses the _now layout with five fields; every other position uses the _next
		// layout with three.
		if(position == 0){
			ret = viewNow(parent, str);
		} else {
			ret = viewNext(parent, str);
		}
		
		return ret;
	}
	
	/**
	 * 当前温度列表样式
	 * @return
	 */
	private View viewNow(ViewGroup parent, String[] str){
		View view = objInflater.inflate(R.layout.listitem_weather_cycle_now, parent, false);
		
		// A null array, from missing data or a slot past 6, leaves the layout's default text.
		if(str != null){
			TextView vTxt1 = (TextView)view.findViewById(R.id.listitem_weather_cycle_now_txt_1); // 天气
			// str[1] goes to txt_2 and str[2] goes to txt_3.
			TextView vTxt3 = (TextView)view.findViewById(R.id.listitem_weather_cycle_now_txt_3); // 温度
			TextView vTxt2 = (TextView)view.findViewById(R.id.listitem_weather_cycle_now_txt_2); // 当前温度
			
			TextView vTxt4 = (TextView)view.findViewById(R.id.listitem_weather_cycle_now_txt_4); // 风向
			TextView vTxt5 = (TextView)view.findViewById(R.id.listitem_weather_cycle_now_txt_5); // 时间
			
			vTxt1.setText(str[0]);
			vTxt2.setText(str[1]);
			// White glow of radius 6 with no offset around the temperature text.
			vTxt3.setShadowLayer(6f, 0f, 0f, Color.WHITE);
			vTxt3.setText(str[2]);
			vTxt4.setText(str[3]);
			vTxt5.setText(str[4]);
		}
		
		return view;
	}
	
	/**
	 * 额外温度列表样式(比如明天、后天)
	 * @return
	 */
	private View viewNext(ViewGroup parent, String[] str){
		View view = objInflater.inflate(R.layout.listitem_weather_cycle_next, parent, false);
		
		if(str != null){
			TextView vTxt1 = (TextView)view.findViewById(R.id.listitem_weather_cycle_next_txt_1); // 日期
			TextView vTxt2 = (TextView)view.findViewById(R.id.listitem_weather_cycle_next_txt_2); // 天气
			TextView vTxt3 = (TextView)view.findViewById(R.id.listitem_weather_cycle_next_txt_3); // 温度
			
			vTxt1.setText(str[0]);
			vTxt2.setText(str[1]);
			vTxt3.setText(str[2]);
		}
		
		return view;
	}
}
