/*
 * Base for weather screens: it loads a city's forecast from the local cache or the network, parses
 * it, stores fresh answers, and reports to subclasses through paintSucc, paintError and onHandler.
 * Each onResume rereads city id and name from the intent and calls requestData. That call reuses a
 * cached row younger than Config.L_UPDATE_WEATHER_DB_TIME, or else starts a NetRuning that answers
 * through objActMainHandler. responseData falls back to the cache when a reply is empty and
 * refetches up to Config.N_NET_TRY_NUMS times when a reply can't be parsed.
 */
package com.miui.weather;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.miui.weather.model.ModelWeather;
import com.miui.weather.model.ModelWeather.Info;
import com.miui.weather.tools.ToolUtils;
import com.miui.weather.tools.ToolsDB;

import java.util.ArrayList;
import java.util.Map;

/**
 * 天气界面类
 * 
 * 该类为抽象类,提供所有天气界面通用的方法与变量
 * 
 */
public abstract class ActivityParentWeather extends Activity{
	/**
	 * Passed to paintError: N_NET_ERROR when there is neither a reply nor a cached row,
	 * N_SRC_ERROR when replies stay unparsable after the retries.
	 */
	public static final int N_NET_ERROR = 0x0;
	public static final int N_SRC_ERROR = 0x01;
	
	/**
	 * Passed to paintSucc: a fresh fetch, a cache hit within the age limit, or cached data used
	 * because the network gave nothing.
	 */
	public static final int N_DATA_NEW = 0x00;
	public static final int N_DATA_OLD = 0x01;
	public static final int N_DATA_OLD_NOTNET = 0x02;
	
	public int layoutID = 0;
	public int nTryNums = 0;
	public String strCityId = null;
	public String strCityName = null;
	public String strClassName = null;
	
	public ToolsDB db;
	public ArrayList<Info> objModelWeather = null;
	
	public Handler objActMainHandler;
	

	//加载进度条
	private ProgressBar vLoadBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		init();
		initListener();
	}

	/**
	 * Doesn't call super, so no state is saved for recreation; onResume rebuilds the screen from
	 * the intent.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		if( initData() ){
			requestData(false);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(db!=null){
			db.close();
			db=null;
		}
	}
	
	protected void init(){
		objModelWeather = new ArrayList<Info>();
		
		db = new ToolsDB();
		db.openDB(this);
	}
	
	protected void initListener(){
		// The bar is found only if the layout is already set by now; otherwise it stays null and
		// setLoadBarVisibility does nothing.
		vLoadBar=(ProgressBar) findViewById(R.id.act_weather_parent_pbar_load);
		if(vLoadBar!=null)
			vLoadBar.setVisibility(View.GONE);
		
		objActMainHandler = new Handler(){
			public void handleMessage(Message msg) {
				// After onDestroy has nulled db, late messages are dropped, and onHandler isn't
				// called for them.
				if( db == null  )return ;
				switch(msg.what){
				case Config.N_HANDLER_MSG_NET_SHOW_LOADBAR:
					setLoadBarVisibility(true);
					break;
				case Config.N_HANDLER_MSG_NET_HIDE_LOADBAR:
					setLoadBarVisibility(false);
					break;
				case Config.N_HANDLER_MSG_NET_SET_TEXT:
					String pid=msg.getData().getString("PID");
					String data=msg.getData().getString("RESULT");
					responseData(pid,data, N_DATA_NEW);
					break;
				}
				// Runs for every message that gets past the db check, after any built-in handling,
				// so a subclass also sees NET_SET_TEXT after paintSucc or paintError.
				onHandler(msg.what);
			}
		};
	}
	
	protected abstract void onHandler(int what);
	
	protected abstract void paintError(String pid,int type);
	
	protected abstract void paintSucc(int type);
	
	protected boolean initData(){
		// The retry budget starts over on each resume.
		nTryNums = 0;
		strCityId = getIntent().getStringExtra("intent_key_city_id");
		strCityName=getIntent().getStringExtra("intent_key_city_name");
		setLoadBarVisibility(false);
		return true;
	}
	
	protected void requestData(boolean showBar){
		requestData(strCityId,showBar);
	}
	
	protected void requestData(String pid,boolean showBar){
		Map<String,Object> item = db.getWeather(pid,0);
		// showBar true forces a fetch even when a fresh cached row exists.
		if( item != null && !showBar){
			long lastTime = (Long)item.get("_time");
			if((System.currentTimeMillis() - lastTime) > Config.L_UPDATE_WEATHER_DB_TIME ){
				new NetRuning(this ,objActMainHandler ,"http://forecast.example/weather.api.php?city=%s" ,pid);
			}else{
				responseData(pid,(String)item.get("info"), N_DATA_OLD);
			}
		}else{
			new NetRuning(this ,objActMainHandler ,"http://forecast.example/weather.api.php?city=%s" ,pid);
		}
	}
	
	protected void responseData(String pid,String str,int type){
		if(TextUtils.isEmpty(str)){
			Map<String,Object> item = db.getWeather(pid,0);
				
			// With an empty reply, a missing cache row gives N_NET_ERROR; otherwise the cached
			// info is parsed as N_DATA_OLD_NOTNET.
			if( item == null){
				paintError(pid,N_NET_ERROR);
			}else{
				responseData(pid,(String)item.get("info"), N_DATA_OLD_NOTNET);
			}
		}else{
			objModelWeather = new ModelWeather().load(str);
			if( objModelWeather == null ){
				
				
				
				// Each unparsable reply uses one retry, and once nTryNums reaches
				// Config.N_NET_TRY_NUMS the source error is painted.
				if( nTryNums < Config.N_NET_TRY_NUMS ){
					nTryNums++;
					new NetRuning(this ,objActMainHandler ,"http://forecast.example/weather.api.php?city=%s" ,pid);
				}else{
					paintError(pid,N_SRC_ERROR);
				}
			}else{
				// Only a fresh answer is stored, under the payload's cityid, not the requested pid;
				// cached data keeps its time, so the 90 minutes run from the fetch.
				if( type == N_DATA_NEW ){
					String cid = ToolUtils.getModelWeatherValue(objModelWeather,"cityid");
					Map<String,Object> item = db.getWeather(cid,0);
					if( item == null ){
						db.insertWeather(System.currentTimeMillis(), cid, 0, str);
					}else{
						db.updateWeather(System.currentTimeMillis(), cid, 0, str);
					}
				}
				paintSucc(type);
			}
		}
	}
	
	private void setLoadBarVisibility(boolean visibility){
		if(vLoadBar!=null){
			if(visibility)
				vLoadBar.setVisibility(View.VISIBLE);
			else
				vLoadBar.setVisibility(View.GONE);
		}
	}
}
