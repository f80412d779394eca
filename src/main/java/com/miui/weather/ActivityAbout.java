/*
 * Shows a swipeable gallery of weather types, and the selected item sets the animated foreground,
 * the background color, the title and the page indicator. init attaches the selection listener
 * before it sets the adapter and selects position 0, so the first item can be styled through that
 * same listener. The foreground animation runs only while the activity is resumed: onResume shows
 * it and onPause hides it.
 */
package com.miui.weather;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.TextView;

import com.miui.weather.model.AdapterHelp;
import com.miui.weather.tools.ToolUtils;
import com.miui.weather.view.ViewGallery;
import com.miui.weather.view.ViewPageBar;
import com.miui.weather.view.ViewWeatherBg;
import com.miui.weather.view.ViewWeatherFg;

public class ActivityAbout extends Activity {
	
	/**
	 * Indexed by gallery position, so the weather_image array needs at least as many entries as
	 * the adapter has items.
	 */
	private String[] strName;
	private ViewGallery vList;
	private ViewPageBar vPageBar;
	private ViewWeatherBg vBg;
	private ViewWeatherFg vFg;
	private TextView vTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		setContentView(R.layout.act_help);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if( vFg != null ){
			vFg.show();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if( vFg != null ){
			vFg.hide();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void init(){
		strName = getResources().getStringArray(R.array.weather_image);
		vBg = (ViewWeatherBg) findViewById(R.id.act_help_bg);
		vFg = (ViewWeatherFg) findViewById(R.id.act_help_fg);
		
		vTitle = (TextView) findViewById(R.id.act_help_title);
		vPageBar = (ViewPageBar) findViewById(R.id.act_help_page_bar);
		vList = (ViewGallery) findViewById(R.id.act_help_gallery);
		vList.setSpacing(20);
		vList.setAnimationDuration(500);
		
		vList.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter item is an Integer weather index that can differ from the position.
				// It indexes the Config style, particle and color arrays, while strName and the
				// page bar use the raw position.
				Integer index = (Integer)((AdapterHelp)vList.getAdapter()).getItem(position);
				vFg.setWeatherType(Config.N_ARRAY_WEATHER_ANI_STYLE[index],Config.N_ARRAY_WEATHER_ANI_PARTICE[index]);
				vTitle.setText(strName[position]);
				vPageBar.setIndexCurrent(position);
				// A negative result means there is no night variant, so the day color at index is
				// used; otherwise the returned value indexes the night color table.
				int night=ToolUtils.getWeatherNightImageResID(null, null, index, true);
				if(night<0){
				vBg.setBgColor(Config.N_ARRAY_WEATHER_BG_COLOR[index]);
				}else{
					vBg.setBgColor(Config.N_ARRAY_WEATHER_BG_COLOR_NIGHT[night]);
				}
			}
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		
		AdapterHelp adapter = new AdapterHelp(ActivityAbout.this);
		vList.setAdapter(adapter);
		vList.setSelection(0);
		// The bar's max and count both come from the adapter, giving one mark per gallery item.
		vPageBar.setMax(adapter.getCount());
		vPageBar.setAnchor(ViewPageBar.N_ANCHOR_CENTER);
		vPageBar.setNums(adapter.getCount());
	}
}
