/*
 * Composes SMS greetings about one city's weather and sends them to chosen contacts. initData
 * takes the first contact and the city id from the intent, loads the cached forecast from ToolsDB,
 * and fills the AdapterLove with that contact and with message templates chosen by rules in
 * Config. Contacts picked later arrive in onActivityResult and join the same adapter. The OK
 * button passes the adapter's recipients and message text to ToolsSend.callSms.
 */
package com.miui.weather;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;

import com.miui.weather.model.AdapterLove;
import com.miui.weather.model.ModelWeather;
import com.miui.weather.model.ModelWeather.Info;
import com.miui.weather.tools.ToolUtils;
import com.miui.weather.tools.ToolsDB;
import com.miui.weather.tools.ToolsSend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ActivityLove extends Activity {
	/**
	 * Values of a rule row's first element. A weather rule matches ranges of the weather image
	 * index, and a temperature rule compares the day's high or low with a threshold.
	 */
	private static final int N_RULE_TYPE_WEATHER = 1;
	private static final int N_RULE_TYPE_TEMP = 2;
	
	private AdapterLove adapterItem;
	private ListView vItem;
	private Button btnOk;
	private Button btnExit;
	private ToolsDB db;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		setContentView(R.layout.act_love);
		init();
		initListener();
		initData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result carries either a "numbers" array, whose names are looked up in parallel so name
		// must be at least as long as numbers, or one contact URI in getData.
		if(data!=null){
			String[] numbers=data.getStringArrayExtra("numbers");
			if(numbers!=null){
				String[] name=ToolUtils.getContactName(this, numbers);
				for(int i=0;i<numbers.length;i++){
		    		Map<String, Object> map=new HashMap<String, Object>();
		    		map.put("name", name[i]);
		    		map.put("phone", numbers[i]);
		    		adapterItem.addUser(map);
				}
			}else{
				String[] arrContact=ToolUtils.getOneContact(this, data.getData());
				if(arrContact!=null){
		    		Map<String, Object> map=new HashMap<String, Object>();
		    		map.put("name", arrContact[0]);
		    		map.put("phone", arrContact[1]);
		    		adapterItem.addUser(map);
				}
			}
			adapterItem.reset();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(db!=null){
			db.close();
			db=null;
		}
	}
	
	private void init(){
		db=new ToolsDB();
		db.openDB(this);
		btnOk = (Button) findViewById(R.id.act_love_layout_bar_ok);
		btnExit = (Button) findViewById(R.id.act_love_layout_bar_Back);
		vItem = (ListView) findViewById(R.id.act_love_item);
		adapterItem = new AdapterLove(this);
		vItem.setAdapter(adapterItem);
        vItem.setCacheColorHint(Color.TRANSPARENT);
        vItem.setDividerHeight(0);
	}
	
	private void initListener(){
		btnOk.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ToolsSend.callSms(ActivityLove.this,adapterItem.getSendUser(),adapterItem.getSmsContent());
			}
		});
		btnExit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ActivityLove.this.finish();
			}
		}); 
	}
	
	private void initData(){
		String name=getIntent().getStringExtra("intent_key_activity_param_1");
		String phone=getIntent().getStringExtra("intent_key_activity_param_2");
		String pid=getIntent().getStringExtra("intent_key_activity_src");
		// When the city has no cached weather or it fails to parse, nothing is added and the list
		// stays empty.
		Map<String, Object> map=db.getWeather(pid, 0);
		if(map!=null){
			ArrayList<Info> objModelWeather = new ModelWeather().load((String)map.get("info"));
			if( objModelWeather != null ){
				Map<String, Object> mapUser=new HashMap<String, Object>();
				mapUser.put("name", name);
				mapUser.put("phone", phone);
				adapterItem.addUser(mapUser);
				
				String city = ToolUtils.getModelWeatherValue(objModelWeather, "city");
				String strDateY=ToolUtils.getModelWeatherValue(objModelWeather, "date_y");
				// nDateMis is the offset from the forecast date "date_y", used to pick the current
				// day's weather and temperature.
				int nDateMis=ToolUtils.getTimeMistake(this,strDateY);
				String weatherType = ToolUtils.getModelWeatherOffsetValue(this,objModelWeather, "weather", nDateMis);
				int index = ToolUtils.getWeatherImageResID(this, weatherType);
				String tempStr = ToolUtils.getModelWeatherOffsetValue(this,objModelWeather, "temp",nDateMis);
				int[] temp = ToolUtils.getIntegerTemp(tempStr);
				// The two parsed values may come in either order, e.g. [8, -2] gives max 8 and min
				// -2.
				int maxValue = Math.max(temp[0], temp[1]);
				int minValue = Math.min(temp[0], temp[1]);
				String[] smsTxt = getResources().getStringArray(R.array.weather_sms_content);
				String[] smsWeather = getResources().getStringArray(R.array.weather_image);
				String[] smsStencil=getResources().getStringArray(R.array.weather_sms_addons);

				// Template i pairs with rule row i, so the rule array needs at least as many rows
				// as there are templates. arrRule[0] holds the rule type.
				for( int i=0; i<smsStencil.length; i++ ){
					int[] arrRule = Config.N_ARRAY_FRIEND_SMS_ITEM_RULE[i];
					int lng=arrRule.length;
					switch( arrRule[0] ){
					case N_RULE_TYPE_WEATHER:
						// After the type come (first, last) pairs, each an inclusive index range.
						// For example {1, 0, 3, 7, 9} matches index 8 through its second pair, and
						// the break keeps one template from being added twice. @, $ and % become
						// city, weather name and temperature text, with empty text when the
						// temperature is null.
						for( int z=1; z<lng; z+=2){
							int first = arrRule[z];
							int last = arrRule[z+1];
							if( index >= first && index <= last){
								String str=smsStencil[i];
								str = str.replace("@", city);
								str = str.replace("$", smsWeather[index]);
								str = str.replace("%", (tempStr == null ? "" : tempStr));
								adapterItem.addSms(str);
								break;
							}
						}
						break;
					case N_RULE_TYPE_TEMP:
						// arrRule[1] of 1 tests whether the high exceeds arrRule[2], and 2 tests
						// whether the low is below it; e.g. {2, 1, 30} with a high of 32 adds the
						// template unchanged, with no placeholder replacement.
						if( arrRule[1] == 1 && maxValue > arrRule[2]){
							adapterItem.addSms(smsStencil[i]);
						}else if( arrRule[1] == 2 && minValue < arrRule[2]){
							adapterItem.addSms(smsStencil[i]);
						}
						break;
					}
				}
				// The default message for the weather index is always added last, so
				// weather_sms_content needs an entry for every index that getWeatherImageResID can
				// return.
				adapterItem.addSms(smsTxt[index]);
				adapterItem.reset();
			}
		}
	}
}
