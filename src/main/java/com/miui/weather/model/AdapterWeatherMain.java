/*
 * Feeds a weather detail list. setWeatherInfo supplies parallel arrays of row labels and lookup
 * keys, plus the parsed key-value weather list, and each row shows a label and the value stored
 * under its key. A row can expand to show a tip text, picked from a string-array resource by
 * matching that value, either alone or joined with the "weather1" value. Each row's expand state
 * is kept in blnExpand, which setWeatherInfo resets and the click listeners toggle. The list
 * reports zero rows when ToolUtils.getTimeMistake returns a positive result for the stored
 * "date_y" value.
 */
package com.miui.weather.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.weather.ActivityWeatherCycle;
import com.miui.weather.Config;
import com.miui.weather.R;
import com.miui.weather.tools.ToolUtils;

import java.util.ArrayList;

public class AdapterWeatherMain extends BaseAdapter{
	//界面framework
	private ActivityWeatherCycle activity = null;
	
	private LayoutInflater objInflater = null;
	
	/**
	 * objName and objKey run in parallel: row i shows objName[i] as its label and the value stored
	 * under objKey[i].
	 */
	private String[] objName = null;
	
	private String[] objKey = null;

	private ArrayList<ModelWeather.Info> objValue = null;
	
	/**
	 * One expand flag per row, sized from objName in setWeatherInfo, so objName must be at least
	 * as long as objKey; getView rereads the flag each time a row is built.
	 */
	private boolean[] blnExpand = null;
	
	public AdapterWeatherMain(Context context){
		this.activity = (ActivityWeatherCycle)context;
		this.objInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
        int nRet;
		if(this.objKey == null){
			nRet = 0;
		}else{
			//调整数据
			String time = ToolUtils.getModelWeatherValue(this.objValue, "date_y");
			// A positive result hides every row; zero or negative shows one row per key.
			int nMistake = ToolUtils.getTimeMistake(this.activity, time);
			if(nMistake > 0){
				nRet = 0;
			}else{
				nRet = this.objKey.length;
			}
		}
		return nRet;
	}

	@Override
	public String[] getItem(int position) {
        String[] strRet;
		if(this.objKey == null){
			strRet = null;
		}else if(position < 0 || position > this.objKey.length-1){
			strRet = null;
		}else{
			// The third element, the "weather1" value, is used only by getContent to refine the
			// tip lookup.
			strRet = new String[]{
				this.objName[position],
				ToolUtils.getModelWeatherValue(this.objValue, this.objKey[position]),
                    ToolUtils.getModelWeatherValue(objValue, "weather1")
			};
		}
		return strRet;
	}

	@Override
	public long getItemId(int position) {
        long lRet;
		if(this.objKey == null){
			lRet = 0;
		}else if(position < 0 || position > this.objKey.length-1){
			lRet = 0;
		}else{
			lRet = position;
		}
		return lRet;
	}

	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent) {
		//初始化View
		View viewRoot = this.objInflater.inflate(R.layout.listitem_weather_main, null, false);
		final LinearLayout layoutRoot = (LinearLayout)viewRoot.findViewById(R.id.listitem_weather_main_root);
		ImageView viewImage = (ImageView)viewRoot.findViewById(R.id.listitem_weather_main_img);
		TextView viewName = (TextView)viewRoot.findViewById(R.id.listitem_weather_main_key);
		TextView viewValue = (TextView)viewRoot.findViewById(R.id.listitem_weather_main_value);
		final LinearLayout layoutViewUp = (LinearLayout)viewRoot.findViewById(R.id.listitem_weather_main_layout_up);
		final LinearLayout layoutViewDown = (LinearLayout)viewRoot.findViewById(R.id.listitem_weather_main_layout_down);
		final TextView viewContent = (TextView)viewRoot.findViewById(R.id.listitem_weather_main_content);
		final ImageView viewCompose = (ImageView)viewRoot.findViewById(R.id.listitem_weather_main_icon);
		//拿数据
		final String[] model = this.getItem(position);
		//设置数据
		if(model != null){
			viewName.setText(model[0]);
			viewValue.setText(model[1]);
		}else{
			viewName.setText("");
			// The "..." placeholder appears only when getItem returns null for this position.
			viewValue.setText("...");
		}
		// The Config icon and tip arrays are indexed by row position, so they need at least
		// getCount() entries.
		viewImage.setImageResource(Config.N_ARRAY_WEATHER_ICON[position]);
		// Applies the stored flag, so a row rebuilt during scrolling comes back expanded or
		// collapsed as the user left it.
		this.setContentView(this.blnExpand[position], layoutViewUp, layoutViewDown, viewCompose);
		if(this.blnExpand[position]==true){
			viewContent.setText(this.getContent(model, position));
		}
		//添加监听
		layoutRoot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AdapterWeatherMain.this.activity.closeDialog();
			}
		});
		// The arrow and the tip text both toggle the flag. The text is recomputed only when
		// expanding; collapsing just hides the lower panel.
		viewCompose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AdapterWeatherMain.this.blnExpand[position] = !AdapterWeatherMain.this.blnExpand[position];
				if(AdapterWeatherMain.this.blnExpand[position]==true){
					viewContent.setText(AdapterWeatherMain.this.getContent(model, position));
				}
				AdapterWeatherMain.this.setContentView(AdapterWeatherMain.this.blnExpand[position], layoutViewUp, layoutViewDown, viewCompose);
			}
		});
		viewContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AdapterWeatherMain.this.blnExpand[position] = !AdapterWeatherMain.this.blnExpand[position];
				if(AdapterWeatherMain.this.blnExpand[position]==true){
					viewContent.setText(AdapterWeatherMain.this.getContent(model, position));
				}
				AdapterWeatherMain.this.setContentView(AdapterWeatherMain.this.blnExpand[position], layoutViewUp, layoutViewDown, viewCompose);
			}
		});
		return viewRoot;
	}

	public void setWeatherInfo(String[] objKeyName, String[] objViewKey, ArrayList<ModelWeather.Info> objWeatherInfo){
		this.objName = objKeyName;
		this.objKey = objViewKey;
		this.objValue = objWeatherInfo;
		this.blnExpand = new boolean[this.objName.length];
	}
	
	/**
	 * The resource array holds pairs laid out as match, tip, match, tip, so the loop steps by two
	 * and takes the first tip whose match equals "value_weather1" or the value alone. For example,
	 * value "20" with weather1 "sunny" is tried as "20_sunny", then as "20". If no pair matches,
	 * the first pair's tip is used.
	 */
	private String getContent(String[] model, int position){
        int nType;
		nType = Config.N_ARRAY_WEATHER_CONTENT_KEY[position];
		String strRet = null;
		String[] strType = this.activity.getResources().getStringArray(nType);
		for(int nLoop=0; nLoop<strType.length; nLoop=nLoop+2){
			if(strType[nLoop].equals(model[1]+"_"+model[2]) ||
                    strType[nLoop].equals(model[1])){
				strRet = strType[nLoop+1];
				break;
			}
		}
		if(strRet == null){
			//缺省提示内容
			strRet = strType[1];
		}
		return strRet;
	}

	/**
	 * Expanded: the lower panel shows, the upper panel takes the plain background, the lower panel
	 * takes the bottom-edge background, and the arrow points up. Collapsed: the upper panel takes
	 * the bottom-edge background itself and the arrow points down.
	 */
	private void setContentView(boolean blnExpand, LinearLayout viewUp, LinearLayout viewDown, ImageView viewCompose){
		if(blnExpand==true){
			viewDown.setVisibility(View.VISIBLE);
			viewUp.setBackgroundResource(R.drawable.xml_line_bg_80);
			viewDown.setBackgroundResource(R.drawable.xml_line_bg_80_bottom);
			viewCompose.setImageResource(R.drawable.btn_arrow_up);
		}else{
			viewDown.setVisibility(View.GONE);
			viewUp.setBackgroundResource(R.drawable.xml_line_bg_80_bottom);
			viewDown.setBackgroundResource(0);
			viewCompose.setImageResource(R.drawable.btn_arrow_down);
		}
	}
	
}
