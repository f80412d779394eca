/*
 * Shows the weather picture of one city under its name, lets the user pick another linked city
 * from a full-screen DialogRange, and opens the weather cycle screen for the current city when the
 * picture is tapped. initData reads the night flag from the intent and shows the city name without
 * a new request. resetSource with blnRefresh true asks for the new city's weather. paintSucc then
 * chooses between the day picture and the night picture from the weather data and the sunrise and
 * sunset times.
 */
package com.miui.weather;

import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.weather.tools.ToolUtils;
import com.miui.weather.view.DialogRange;

/**
 * 城市天气情景页.
 * 显示一个城市的天气图片, 可从关联城市中选择另一个城市, 点击图片打开该城市的天气.
 */
public class ActivityWeatherRange extends ActivityParentWeather {
	
	private TextView vTitle;							//城市名称
	private ImageButton vBtnKey;						//选择城市按钮
	private ImageView vWeatherImage;					//天气图片
	
	private DialogRange objRangeDialog = null;			//城市选择对话框
	private boolean blnNight = false;					//是否显示夜间图片
	
	@Override
	protected void init() {
		super.init();
		setContentView(R.layout.act_weather_range);
		
		vTitle = (TextView)findViewById(R.id.act_weather_range_title);
		vBtnKey = (ImageButton)findViewById(R.id.act_weather_range_key);
		vWeatherImage = (ImageView)findViewById(R.id.act_weather_range);
	}
	
	@Override
	protected void initListener() {
		super.initListener();
		
		vBtnKey.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				ActivityWeatherRange.this.openDialog();
			}
		});
		
		vWeatherImage.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				ToolUtils.gotoWeatherCycle(ActivityWeatherRange.this, getLocalClassName(), strCityName, strCityId);
			}
		});
	}
	
	@Override
	protected boolean initData() {
		super.initData();
		// "night" 表示打开时为夜间
		blnNight = "night".equals(getIntent().getStringExtra(Config.STR_INTENT_KEY_PARAM_1));
		// Passing false here only stores the city and sets the title; no request is sent from this
		// line.
		resetSource(strCityName, strCityId, false);
		return true;
	}
	
	/**
	 * 显示另一个城市, blnRefresh 为 true 时请求该城市的天气.
	 */
	public void resetSource(String name, String pid, boolean blnRefresh) {
		strCityName = name;
		strCityId = pid;
		vTitle.setText(name);
		if (blnRefresh) {
			// The parent's try counter is reset so the request for the new city starts from zero
			// tries.
			nTryNums = 0;
			requestData(false);
		}
	}
	
	/**
	 * 打开城市选择对话框, 全屏显示.
	 */
	public void openDialog() {
		WindowManager objWindow = getWindowManager();
		int nWindowWidth = objWindow.getDefaultDisplay().getWidth();
		int nWindowHeight = objWindow.getDefaultDisplay().getHeight();
		
		// A new dialog is built on every open; closeDialog hides the current one and drops the
		// reference.
		objRangeDialog = new DialogRange(this, R.layout.dialog_range);
		objRangeDialog.setDB(db, strCityId);
		// The dialog covers the whole display, from 0,0 at the full window width and height, with
		// the 1.0f argument.
		objRangeDialog.show(0, 0, nWindowWidth, nWindowHeight, 1.0f);
	}
	
	public void closeDialog() {
		// The null check turns a second close, or a close with no dialog open, into a no-op.
		if (objRangeDialog != null) {
			objRangeDialog.hide();
			objRangeDialog = null;
		}
	}
	
	@Override
	protected void onHandler(int what) {
	}
	
	@Override
	protected void paintSucc(int type) {
		// If date_y is yesterday, nDateMis is 1, so the weather text is read from key "weather2".
		String strDate_y = ToolUtils.getModelWeatherValue(objModelWeather, "date_y");
		int nDateMis = ToolUtils.getTimeMistake(ActivityWeatherRange.this, strDate_y);
		String strWeather = ToolUtils.getModelWeatherOffsetValue(ActivityWeatherRange.this, objModelWeather, "weather", nDateMis);
		String strRc;
		String strRl;
		// 今天用 jrrc/jrrl, 其他日期用 mrrc/mrrl
		switch (nDateMis) {
			case 0:
				strRc = ToolUtils.getModelWeatherValue(objModelWeather, "jrrc");
				strRl = ToolUtils.getModelWeatherValue(objModelWeather, "jrrl");
				break;
			default:
				strRc = ToolUtils.getModelWeatherValue(objModelWeather, "mrrc");
				strRl = ToolUtils.getModelWeatherValue(objModelWeather, "mrrl");
				break;
		}
		int nIndex = ToolUtils.getWeatherImageResID(ActivityWeatherRange.this, strWeather);
		// This returns -1 when the current time is between sunrise and sunset.
		int nNight = ToolUtils.getWeatherNightImageResID(strRc, strRl, nIndex, true);
		
		if (blnNight && nNight >= 0) {
			// The drawable is chosen by its offset from b0_00, so the night pictures must keep
			// consecutive resource ids in index order.
			vWeatherImage.setImageResource(R.drawable.b0_00 + nNight);
		} else {
			vWeatherImage.setImageResource(R.drawable.a0_00 + Config.N_ARRAY_WEATHER_IMAGE_A0[nIndex]);
		}
	}
	
	@Override
	protected void paintError(String pid, int type) {
		// The picture is cleared for every error type, but only network and source errors show a
		// toast.
		vWeatherImage.setImageDrawable(null);
		switch (type) {
			case N_NET_ERROR:
				ToolUtils.toastNoHaveNet(ActivityWeatherRange.this);
				break;
			case N_SRC_ERROR:
				ToolUtils.toastUnquietNet(ActivityWeatherRange.this);
				break;
		}
	}
}
