/*
 * Holds the app's shared constants: archive slot indices and their string keys, handler message
 * codes, intent and bundle keys, timing values, and lookup tables indexed by a weather code from 0
 * to 22. Several groups are parallel and must stay aligned. Each weather table has 23 entries, the
 * content and icon arrays each have nine, and the six archive keys are listed in the same order as
 * the six archive indices.
 */
package com.miui.weather;

public class Config 
{
	/**
	 * A compile-time constant, so code guarded by it is fixed when built.
	 */
	public static final boolean B_ABOUT_MENU 								= true;
	
	/**
	 * 90 minutes in milliseconds, 5,400,000; the product is computed in int before widening to
	 * long, so factors whose product passed Integer.MAX_VALUE would overflow.
	 */
	public static final long L_UPDATE_WEATHER_DB_TIME 						= 90 * 60 * 1000;
	/**
	 * One minute, 60,000 milliseconds.
	 */
	public static final long L_UPDATE_WIDGET_INTERVAL_TIME					= 60 * 1000;
	
	/**
	 * ActivitySetCity reads a Boolean at N_ARCHIVE_GPS and stores strings at N_ARCHIVE_PID and
	 * N_ARCHIVE_NAME.
	 */
	public static final int N_ARCHIVE_PID 									= 0;
	public static final int N_ARCHIVE_NAME 									= 1;
	public static final int N_ARCHIVE_GPS 									= 2;
	public static final int N_ARCHIVE_REPORT_CITY 							= 3;
	public static final int N_ARCHIVE_REPORT_TIME 							= 4;
	public static final int N_ARCHIVE_GLOBAL_ANI_PID 						= 5;
	/**
	 * The slot count, one past the highest index 5.
	 */
	public static final int N_ARCHIVE_NUMS 									= 6;
	
	public static final int N_CITY_TYPE_LV0_1 								= 0;
	public static final int N_CITY_TYPE_LV0_2 								= 1;
	public static final int N_CITY_TYPE_LV1_1 								= 2;
	public static final int N_CITY_TYPE_LV1_2 								= 3;
	public static final int N_CITY_TYPE_LV1_3 								= 4;
	/**
	 * Takes the value right after the five city types 0 to 4.
	 */
	public static final int N_CITY_TYPE_NULL 								= 5;
	
	public static final int N_DEFAULT_NIGHT_TIME_1							= 6;
	public static final int N_DEFAULT_NIGHT_TIME_2							= 18;
	
	/**
	 * Net codes use the 1000 range and GPS codes the 2000 range, so the two groups never collide.
	 */
	public static final int N_HANDLER_MSG_NET_SHOW_LOADBAR 					= 1000;
	public static final int N_HANDLER_MSG_NET_HIDE_LOADBAR 					= 1001;
	public static final int N_HANDLER_MSG_NET_SET_TEXT 						= 1002;
	
	/**
	 * GpsRuning sends these three in the order show, set text, hide; ActivitySetCity's handler
	 * acts only on N_HANDLER_MSG_GPS_SET_TEXT.
	 */
	public static final int N_HANDLER_MSG_GPS_SHOW_LOADBAR 				= 2000;
	public static final int N_HANDLER_MSG_GPS_HIDE_LOADBAR 					= 2001;
	public static final int N_HANDLER_MSG_GPS_SET_TEXT 						= 2002;
	
	public static final int N_HOT_CITY_NUMS 								= 32;
	public static final int N_CITY_NUMS 									= 2492;
	
	public static final int N_NET_TRY_NUMS 									= 3;
	
	public static final int N_UPDATE_TIP_WEATHER_TIME 						= 5;
	
	public static final int N_WEATHER_DB_TYPE_WIDGET 						= 0;
	
	public static final int N_WIDGET_TYPE_1X4 								= 0;
	public static final int N_WIDGET_TYPE_2X4 								= 1;
	public static final int N_WIDGET_TYPE_1X4_COLOR 						= 2;
	
	public static final float fRotateAnimationZ 							= 500.0f;
	public static final int nRotateAnimationTime 							= 300;
	
	/**
	 * Listed in the same order as the N_ARCHIVE_ indices 0 to 5.
	 */
	public static final String STR_ARCHIVE_PID 								= "str_def_pid";
	public static final String STR_ARCHIVE_NAME 							= "str_def_name";
	public static final String STR_ARCHIVE_GPS 								= "bln_def_gps";
	public static final String STR_ARCHIVE_TIP_CITY 						= "str_def_report_city";
	public static final String STR_ARCHIVE_TIP_TIME 						= "n_def_report_time";
	public static final String STR_ARCHIVE_GLOBAL_ANI_PID 					= "n_def_global_ani_pid";
	
	public static final String STR_DEFAULT_PID 								= "851010149";
	/**
	 * A format template with one %s slot for the city.
	 */
	public static final String STR_URL 										= "http://weather-api.example/weather.api.php?city=%s";
	public static final String STR_TEST_URL 								= "http://m.weather.com.cn/data/101010100.html";
	public static final String STR_DB_CITY_NAME 							= "miui_city.db";
	
	public static final String STR_CONFIG_NAME 								= "miui";
	/**
	 * ActivitySetCity reads the city id and name from its intent under these two keys.
	 */
	public static final String STR_INTENT_KEY_CITY_ID 						= "intent_key_city_id";
	public static final String STR_INTENT_KEY_CITY_NAME 					= "intent_key_city_name";
	public static final String STR_INTENT_KEY_WIDGET_ID 					= "intent_key_widget_id";
	public static final String STR_INTENT_KEY_WIDGET_TYPE 					= "intent_key_widget_type";
	public static final String STR_INTENT_KEY_ACT_SRC 						= "intent_key_activity_src";
	public static final String STR_INTENT_KEY_PARAM_1 						= "intent_key_activity_param_1";
	public static final String STR_INTENT_KEY_PARAM_2 						= "intent_key_activity_param_2";
	
	/**
	 * The net and GPS id keys share the text "PID" and differ only by constant name.
	 */
	public static final String STR_NET_RESULT_INFO_PID 						= "PID";
	public static final String STR_NET_RESULT_INFO_KEY 						= "RESULT";
	/**
	 * GpsRuning writes the located city's id and name under these keys, or null under both when
	 * the lookup fails.
	 */
	public static final String STR_GPS_RESULT_INFO_PID 						= "PID";
	public static final String STR_GPS_RESULT_INFO_NAME 					= "NAME";
	
	public static final String STR_WIDGET_INTENT_FILTER 					= "com.miui.weather.updatewidget";
	public static final String STR_WIDGET_INTENT_CHANGE 					= "com.miui.weather.changewidget";
	
	/**
	 * Nine resource arrays, paired by position with N_ARRAY_WEATHER_ICON; both must keep the same
	 * length and order.
	 */
	public final static int[] N_ARRAY_WEATHER_CONTENT_KEY = 
	{
		R.array.weather_info_comfort,
		R.array.weather_info_uv,
		R.array.weather_info_air,
		R.array.weather_info_wcar,
		R.array.weather_info_umb,
		R.array.weather_info_cold,
		R.array.weather_info_hung,
		R.array.weather_info_msport,
		R.array.weather_info_sport
	};
	
    public final static int[] N_ARRAY_WEATHER_ICON = 
    {
    	R.drawable.i_w_comfort,
    	R.drawable.i_w_uv,
    	R.drawable.i_w_air,
    	R.drawable.i_w_wcar,
    	R.drawable.i_w_umb,
    	R.drawable.i_w_cold,
    	R.drawable.i_w_hung,
    	R.drawable.i_w_msport,
    	R.drawable.i_w_sport
    };
    
    /**
     * Indexed by weather code; only indices 0 and 1 hold a non-zero value.
     */
    public final static int[] N_ARRAY_WEATHER_BG_COLOR_NIGHT = 
    {
    	0xff010a23, //0
    	0xff010a23, //1
    	0x000000, //2
    	0x000000, //3
    	0x000000, //4
    	0x000000, //5
    	0x000000, //6
    	0x000000, //7
    	0x000000, //8
    	0x000000, //9
    	0x000000, //10
    	0x000000, //11
    	
    	0x000000, //12
    	0x000000, //13
    	0x000000, //14
    	0x000000, //15
    	0x000000, //16
    	0x000000, //17
    	0x000000, //18
    	0x000000, //19
    	0x000000, //20
    	0x000000, //21
    	0x000000 //22
    };
	
    /**
     * Entries 18 to 21 lack index comments but still hold those positions; adding or removing one
     * shifts every later code.
     */
    public final static int[] N_ARRAY_WEATHER_BG_COLOR = 
    {
    	0xff1e4984, //0
    	0xff1e4984, //1
    	0xff262b33, //2
    	0xff083447, //3
    	0xff0d2249, //4
    	0xff0d2249, //5
    	0xff0d2249, //6
    	0xff0d2249, //7
    	0xff0d2249, //8
    	0xff0d2249, //9
    	0xff0d2249, //10
    	0xff0d2249, //11
    	
    	0xff343639, //12
    	0xff343639, //13
    	0xff343639, //14
    	0xff343639, //15
    	0xff343639, //16
    	0xff343639, //17
    	0xff41362d,
    	0xff41362d,
    	0xff41362d,
    	0xff41362d,
    	0xff021534 //22
    };
    
    /**
     * Same 23-code indexing as the colour tables, so an entry here and in
     * N_ARRAY_WEATHER_ANI_PARTICE describe the same code.
     */
    public final static int[] N_ARRAY_WEATHER_ANI_STYLE = 
    {
    	0, //0
    	2, //1
    	6, //2
    	0, //3
    	3, //4
    	3, //5
    	3, //6
    	8, //7
    	3, //8
    	3, //9
    	3, //10
    	3, //11
    	
    	5, //12
    	4, //13
    	4, //14
    	4, //15
    	4, //16
    	4, //17
    	0, //18
    	0, //19
    	0, //20
    	0, //21
    	7  //22
    };
    
    public final static int[] N_ARRAY_WEATHER_ANI_PARTICE = 
    {
    	0, //0
    	4, //1
    	1, //2
    	0, //3
    	90, //4
    	80, //5
    	70, //6
    	60, //7
    	50, //8
    	30, //9
    	20, //10
    	10, //11
    	
    	40, //12
    	60, //13
    	50, //14
    	40, //15
    	30, //16
    	15, //17
    	0, //18
    	0, //19
    	0, //20
    	0, //21
    	10 //22
    };
    
    /**
     * Only indices 0 and 1 hold a value other than -1.
     */
    public final static int[] N_ARRAY_WEATHER_IMAGE_NIGHT = 
    {
    	0, //0
    	1, //1
    	-1, //2
    	-1, //3
    	-1, //4
    	-1, //5
    	-1, //6
    	-1, //7
    	-1, //8
    	-1, //9
    	-1, //10
    	-1, //11
    	
    	-1, //12
    	-1, //13
    	-1, //14
    	-1, //15
    	-1, //16
    	-1, //17
    	-1, //18
    	-1, //19
    	-1, //20
    	-1, //21
    	-1 //22
    };
    
    public final static int[] N_ARRAY_WEATHER_IMAGE_NIGHT_A0 = 
    {
    	0, //0
    	0, //1
    	-1, //2
    	-1, //3
    	-1, //4
    	-1, //5
    	-1, //6
    	-1, //7
    	-1, //8
    	-1, //9
    	-1, //10
    	-1, //11
    	
    	-1, //12
    	-1, //13
    	-1, //14
    	-1, //15
    	-1, //16
    	-1, //17
    	-1, //18
    	-1, //19
    	-1, //20
    	-1, //21
    	-1 //22
    };
    
    /**
     * Several codes share a value, such as 4 to 6 all giving 4 and 18 and 19 both giving 16, so 23
     * codes map onto 0 to 18.
     */
    public final static int[] N_ARRAY_WEATHER_IMAGE = 
    {
    	0, //0
    	1, //1
    	2, //2
    	3, //3
    	4, //4
    	4, //5
    	4, //6
    	5, //7
    	6, //8
    	7, //9
    	8, //10
    	9, //11
    	
    	10, //12
    	11, //13
    	12, //14
    	13, //15
    	14, //16
    	15, //17
    	16, //18
    	16, //19
    	17, //20
    	17, //21
    	18 //22
    };
    
    /**
     * Maps the 23 codes onto the smaller range 0 to 9.
     */
    public final static int[] N_ARRAY_WEATHER_IMAGE_A0 = 
    {
    	0, //0
    	0, //1
    	1, //2
    	2, //3
    	3, //4
    	3, //5
    	3, //6
    	3, //7
    	4, //8
    	3, //9
    	4, //10
    	4, //11
    	
    	5, //12
    	6, //13
    	6, //14
    	6, //15
    	7, //16
    	7, //17
    	8, //18
    	8, //19
    	9, //20
    	9, //21
    	4 //22
    };
    
    /**
     * One pair per code; codes that share an N_ARRAY_WEATHER_IMAGE_A0 value always share a pair,
     * such as codes 4 to 7 and 9, which all map to 3 and {46, 127}.
     */
    public final static int[][] N_ARRAY_WEATHER_IMAGE_A0_OFFSET = 
    {
    	{ 55, 29 }, //0
    	{ 55, 29 }, //1
    	{ 150, 170 }, //2
    	{ 0, 33 }, //3
    	{ 46, 127 }, //4
    	{ 46, 127 }, //5
    	{ 46, 127 }, //6
    	{ 46, 127 }, //7
    	{ 37, 119 }, //8
    	{ 46, 127 }, //9
    	{ 37, 119 }, //10
    	{ 37, 119 }, //11
    	
    	{ 12, 88 }, //12
    	{ 12, 88 }, //13
    	{ 12, 88 }, //14
    	{ 12, 88 }, //15
    	{ 37, 119 }, //16
    	{ 37, 119 }, //17
    	{ 14, 7 }, //18
    	{ 14, 7 }, //19
    	{ 0, 28 }, //20
    	{ 0, 28 }, //21
    	{ 37, 119 } //22
    };
    
    /**
     * Some values are negative (-2, -3, -20), so they cannot serve directly as array indices.
     */
    public final static int[] N_ARRAY_FRIEND_WEATHER_ICON = 
    {
    	0, //0
    	0, //1
    	-2, //2
    	-3, //3
    	2, //4
    	2, //5
    	2, //6
    	2, //7
    	2, //8
    	2, //9
    	2, //10
    	2, //11
    	
    	3, //12
    	3, //13
    	3, //14
    	3, //15
    	3, //16
    	3, //17
    	1, //18
    	1, //19
    	1, //20
    	1, //21
    	-20 //22
    };
    
    /**
     * 28 rows, so not indexed like the 23-entry code tables. Each row starts with 0, 1 or 2,
     * followed by pairs: {1, 4, 12} has one pair, the nine-element rows four, and rows starting
     * with 0 have nothing after.
     */
    public final static int[][] N_ARRAY_FRIEND_SMS_ITEM_RULE = 
    {
    	{ 1, 0, 22 },
    	{ 1, 0, 22 },
    	{ 1, 4, 12 },
    	{ 1, 4, 12 },
    	{ 1, 4, 12 },
    	{ 1, 4, 17 },
    	{ 1, 3, 17 },
    	{ 1, 4, 17 },
    	{ 1, 4, 17 },
    	{ 1, 4, 6, 13, 15, 18, 19, 22, 22 },
    	{ 1, 4, 6, 13, 15, 18, 19, 22, 22 },
    	{ 0 },
    	{ 0 },
    	{ 0 },
    	{ 0 },
    	{ 1, 18, 21 },
    	{ 1, 18, 21 },
    	{ 1, 13, 16, 22, 22 },
    	
    	{ 2, 1, 35 },
    	{ 2, 1, 35 },
    	{ 2, 2, 5 },
    	{ 2, 2, 5 },
    	{ 2, 2, 5 },
    	{ 2, 2, 5 },
    	
    	{ 1, 1, 1 },
    	{ 1, 0, 0 },
    	{ 1, 0, 0 },
    	{ 1, 2, 2 }
    };
}
