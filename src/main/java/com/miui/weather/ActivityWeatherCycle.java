/*
 * Runs the weather browsing screen. A gallery pages through linked cities, with an optional GPS
 * city at page 0. A detail panel swaps in with a two-phase fade, and a friends panel slides up and
 * down by changing its top margin. initData picks the starting city and queues every other city id
 * in objLoadLeak. Each paintSucc or paintError then removes the handled id, redraws the gallery
 * and requests the next unloaded city, so other cities are fetched one request at a time. Fetched
 * weather is kept per city id in adapterWeatherRoot, and every page index reaches it through
 * getLinkCity and getPid.
 */
package com.miui.weather;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.miui.weather.ani.StateBarMoveAnimation;
import com.miui.weather.model.AdapterFriend;
import com.miui.weather.model.AdapterWeatherCycle;
import com.miui.weather.model.AdapterWeatherCycleScroll;
import com.miui.weather.model.AdapterWeatherMain;
import com.miui.weather.tools.ToolUtils;
import com.miui.weather.tools.ToolsArchive;
import com.miui.weather.tools.ToolsSend;
import com.miui.weather.update.WeatherRefreshScheduler;
import com.miui.weather.view.ViewGallery;
import com.miui.weather.view.ViewPageBar;
import com.miui.weather.view.ViewWeatherBg;
import com.miui.weather.view.ViewWeatherFg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 首页, 浏览天气页面.
 * 以一个Gallery对象组合天气显示.
 * 以自定义一个ViewPageBar显示了目前在Gallery中的页码.
 * 以自定义一个ViewWeatherBg显示了每日的天气背景色.
 * 以自定义ViewWeatherFg显示了每日的天气前景动画.
 */
public class ActivityWeatherCycle extends ActivityParentWeather {
	
	/**
	 * Flip phase indexes. FlipAnimationListener switches on these values, and each start phase is
	 * followed by the phase one higher.
	 */
	static final int N_ANI_INDEX_OPEN_START = 0;
	static final int N_ANI_INDEX_OPEN_END = 1;
	static final int N_ANI_INDEX_CLOSE_START = 2;
	static final int N_ANI_INDEX_CLOSE_END = 3;
	
	//各个菜单的id
	private static final int N_MENU_ID_CYCLE = Menu.FIRST;
	private static final int N_MENU_ID_DETAIL = Menu.FIRST + 1;
	private static final int N_MENU_ID_RANGE = Menu.FIRST + 2;
	private static final int N_MENU_ID_NEW = Menu.FIRST + 3;
	private static final int N_MENU_ID_RELOAD = Menu.FIRST + 4;
	private static final int N_MENU_ID_REPORT_ON = Menu.FIRST + 5;
	private static final int N_MENU_ID_REPORT_OFF = Menu.FIRST + 6;
	private static final int N_MENU_ID_SMS = Menu.FIRST + 7;
	private static final int N_MENU_ID_ABOUT = Menu.FIRST + 8;
	
	//好友描述部分的最上方高度
	private static int N_FRIEND_LAYOUT_UP = 72;
	//好友描述部分的最下方高度
	private static int N_FRIEND_LAYOUT_DOWN = 672;
	
	//拖动结束时, 高于该值自动弹到最上方, 低于该值自动弹到最下方
	private static int N_FRIEND_LAYOUT_UP_NORMAL = 261;
	/**
	 * All four friend-panel bounds are top margins in pixels. init overwrites every one of them
	 * from the screen height, so these starting values hold only until init runs. Because the
	 * fields are static, all instances share the last computed values.
	 */
	private static int N_FRIEND_LAYOUT_DOWN_NORMAL = 539;
	
	//选择好友类型为: 一般用户
	public static final int N_FRIEND_TYPE_USER = 0;
	//选择好友类型为: 地区
	public static final int N_FRIEND_TYPE_AREA = 1;
	
	/**
	 * Keyed by city id, taken from the "cityid" value of the fetched weather in paintSucc. A
	 * missing key means that city has no loaded weather, which several handlers take as the cue to
	 * request data or to show fallback text.
	 */
	private HashMap<String, AdapterWeatherCycle> adapterWeatherRoot;				//天气显示
	
	private int nWidgetId = 0;							//控件ID
	/**
	 * Set true when openDialog or closeDialog starts a fade, and cleared by FlipAnimationListener
	 * after the second phase. While it is true, no other fade can start. It is package-visible so
	 * that listener can reset it.
	 */
	boolean blnRotateFlag = false;						//旋转标记
	/**
	 * strName and strPid come from intent extras. When strPid equals strCityId, onBackPressed
	 * opens the range screen instead of leaving.
	 */
	private String strName = null;						//地区名称
	private String strPid = null;						//地区ID
    /**
     * Resting top margin of the friends panel, changed only when a slide animation ends. A drag is
     * measured from it, and openDialog and closeDialog run only while it equals
     * N_FRIEND_LAYOUT_DOWN.
     */
    private int nFriendLayoutY = 0;						//好友布局y坐标
    private boolean blnChecked = false;					//是否选中好友功能
    /**
     * Raw screen Y recorded at ACTION_DOWN. It is used both for the drag offset and for telling a
     * tap from a drag on release.
     */
    private int nTouchY = 0;							//记录事件的触摸
    
    private FrameLayout layoutCycleWeatherRoot;			//主页骨架
    private FrameLayout layoutMainWeatherRoot;			//详细页面骨架
    private FrameLayout layoutFriendWeatherRoot;		//好友
    
	private ImageView vBtnPosition;						//定位按钮
	private ImageView vBtnRefresh;						//刷新按钮
	private TextView vUpdateTime;						//更新时间
    private ImageView vBarTips;							//好友按钮底部提示
    
    private ViewWeatherBg vCycleWeatherBg;				//背景
    private ViewWeatherFg vCycleWeatherFg;				//前景
    private ViewGallery vCycleWeatherGallery;			//Gallery
    private ImageView vCycleGpsIcon;					//拥有GPS图片
    private TextView vCycleTitle;						//城市名称
    ViewPageBar vPageBar;								//记录页
    private ImageButton vCycleEditCity;					//添加城市按钮
    
    private ImageButton vMainEditCity;					//设置城市按钮
    private ViewWeatherBg vMainWeatherBg;				//天气背景
    private TextView vMainTitle;						//城市名称
    private TextView vMainText1;						//天气情况
    private TextView vMainText2;						//实时天气温度
    private TextView vMainText3;						//天气温度范围
    private TextView vMainText4;						//时间
    private ListView vListGuide;						//各项指数
    private View vOtherEmpty;							//其他项过少的显示View
	private AdapterWeatherMain adapterGuide;			//天气主页数值
    
    private TextView vFriendFastSms;					//发送天气预报
    private ImageView vFriendFastSmsEnter;				//发送天气预报，进入
    private ImageView vFriendWeatherImage;				//天气状态显示
    private ImageView vFriendSwitch;					//好友开关
    private ListView vFriendList;						//亲友列表
    private AdapterFriend adapterFriend;				//亲友显示数据
    
    private ToolsArchive objConfig;						//配置档案
    
    /**
     * Rows from db.getLinkCity, each read through its "posID" and "name" keys. It may be null, and
     * getLinkCityNums counts a null list as zero cities.
     */
    private ArrayList<Map<String, Object>> objLinkCity;	//关联城市
    /**
     * City ids still to be fetched. initData fills it with every page's id except the starting
     * city, finishRequestCity removes ids as results or errors arrive, and requestNextCity reads
     * it.
     */
    private ArrayList<String> objLoadLeak;				//尚未加载的城市id
    
	@Override
	protected void onNewIntent(Intent intent) {
		// Only replaces the intent that getIntent returns; no view is refreshed here.
		setIntent(intent);
	}
	
	/**
     * 联系人返回
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The new friends are attached to the city on the current page. Neither requestCode nor
        // resultCode is checked, so any result carrying data is read as contacts.
        if (null != data) {
        	String strPid = this.getPid(vPageBar.getIndex());
        	
        	// Two result shapes are accepted: a "numbers" string array for several picks, or a
        	// single contact URI from getData.
        	String[] strPhoneArr = data.getStringArrayExtra("numbers");
        	if (null != strPhoneArr) {
        		String[] strNameArr = ToolUtils.getContactName(ActivityWeatherCycle.this, strPhoneArr);
        		// Names are matched to numbers by position, so strNameArr is read at the same
        		// index as strPhoneArr.
        		for (int index = 0; index < strPhoneArr.length; index++) {
					db.insertFriend(strPid, strNameArr[index], strPhoneArr[index], N_FRIEND_TYPE_USER);
				}
        	} else {
        		String[] strContact = ToolUtils.getOneContact(ActivityWeatherCycle.this, data.getData());
        		if (strContact != null) { 
        			db.insertFriend(strPid, strContact[0], strContact[1], N_FRIEND_TYPE_USER);
        		}
        	}
        	// Reloads the list from the database so the rows just inserted show up.
        	resetFriendInfo(strPid);
        }
    }
    
    @Override
	public void onBackPressed() {
    	// Back is handled in a fixed order. An open friends panel is closed first, then a visible
    	// detail panel is faded out, and only then does the screen leave.
    	if (!this.isCloseFriend()) {
    		//亲友部分未关闭
    		this.closeFriend();
    	} else if (layoutMainWeatherRoot.getVisibility() == View.VISIBLE) {
    		//当前显示详细页面
    		this.closeDialog();
    	} else {
    		// If launched with a city id equal to strCityId and its weather is loaded, back opens
    		// the range screen with a night flag instead of finishing. If the weather is not
    		// loaded, the screen finishes as usual.
    		if (strPid != null && strCityId != null && strPid.equals(strCityId)) {
    			AdapterWeatherCycle adapter = adapterWeatherRoot.get(strPid);
    			if (adapter == null) {
    				super.onBackPressed();
    			} else {
    				String strNowDate = ToolUtils.getModelWeatherValue(adapter.getData(), "date_y");
			        
			        //判断当前时间是否超过了发布时间
					String strRc = "";
					String strRl = "";
					
			        // A day offset of 0 reads the jrrc/jrrl pair, and any other offset reads the
			        // mrrc/mrrl pair. isNightTime then decides from whichever pair was read.
			        switch (ToolUtils.getTimeMistake(ActivityWeatherCycle.this, strNowDate)) {
			        	case 0:
			        		strRc = ToolUtils.getModelWeatherValue(adapter.getData(), "jrrc");
			        		strRl = ToolUtils.getModelWeatherValue(adapter.getData(), "jrrl");
			        		break;
			        	default:
			        		strRc = ToolUtils.getModelWeatherValue(adapter.getData(), "mrrc");
			        		strRl = ToolUtils.getModelWeatherValue(adapter.getData(), "mrrl");
			        		break;
			        }
			        
			        boolean blnNight = ToolUtils.isNightTime(strRc, strRl);
			        // The extra is "night" when isNightTime returns true, otherwise null.
			        ToolUtils.gotoWeatherRange(ActivityWeatherCycle.this, strName, strPid, blnNight ? "night" : null);
    			}
    		} else {
    			super.onBackPressed();
    		}
    	}
    }
    
    @Override
	protected void onResume() {
		// The foreground animation runs only while the screen is resumed: show here, and hide in
		// onPause.
		super.onResume();
		//设置该页动画属性
		if (vCycleWeatherFg != null) {
			vCycleWeatherFg.show();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		//设置该页动画属性
		if (vCycleWeatherFg != null) {
			vCycleWeatherFg.hide();
		}
	}
	
	@Override
	protected void init() {
		// The order matters: the layout must be set before any findViewById. The friend-panel
		// geometry is computed last because it needs layoutFriendWeatherRoot already looked up.
		super.init();
		//设置当前的页面
		setContentView(R.layout.act_weather_cycle);
		
		objConfig = ToolsArchive.getInstance(ActivityWeatherCycle.this);
		
		layoutCycleWeatherRoot = (FrameLayout)findViewById(R.id.act_weather_cycle_layout_main);
		layoutMainWeatherRoot = (FrameLayout)findViewById(R.id.act_weather_main_layout_main);
		layoutFriendWeatherRoot = (FrameLayout)findViewById(R.id.act_weather_friend_layout_main);
		
		vBtnPosition = (ImageView)findViewById(R.id.act_weather_cycle_position);
		vBtnRefresh = (ImageView)findViewById(R.id.act_weather_cycle_refresh);
		vUpdateTime = (TextView)findViewById(R.id.act_weather_cycle_time);
		
		vBarTips = (ImageView)findViewById(R.id.act_weather_cycle_bar_tips);
		
		vCycleWeatherBg = (ViewWeatherBg)findViewById(R.id.act_weather_cycle_bg);
		vCycleWeatherFg = (ViewWeatherFg)findViewById(R.id.act_weather_cycle_fg);
		vCycleWeatherGallery = (ViewGallery)findViewById(R.id.act_weather_cycle_gallery);
		
		// The same adapter object stays on the gallery for the life of the screen.
		// resetAllWeatherInfo re-sets it to force a redraw.
		AdapterWeatherCycleScroll adapterGallery = new AdapterWeatherCycleScroll(ActivityWeatherCycle.this);
		vCycleWeatherGallery.setAdapter(adapterGallery);
        vCycleWeatherGallery.setSpacing(20);
        vCycleWeatherGallery.setAnimationDuration(500);
        
        vCycleGpsIcon = (ImageView)findViewById(R.id.act_weather_cycle_gps_icon);
        vCycleTitle = (TextView)findViewById(R.id.act_weather_cycle_title);
        vPageBar = (ViewPageBar)findViewById(R.id.act_weather_cycle_page_bar);
        vCycleEditCity = (ImageButton)findViewById(R.id.act_weather_cycle_add);
        
        vMainEditCity = (ImageButton)findViewById(R.id.act_weather_main_add);
        vMainWeatherBg = (ViewWeatherBg)findViewById(R.id.act_weather_main_bg);
        vMainTitle = (TextView)findViewById(R.id.act_weather_main_title);
        vMainText1 = (TextView)findViewById(R.id.act_weather_main_header_1);
        vMainText2 = (TextView)findViewById(R.id.act_weather_main_header_2);
        vMainText3 = (TextView)findViewById(R.id.act_weather_main_header_3);
        vMainText4 = (TextView)findViewById(R.id.act_weather_main_header_4);
        
        //设置各项指数Listview属性
        vListGuide = (ListView)findViewById(R.id.act_weather_main_other);
        adapterGuide = new AdapterWeatherMain(ActivityWeatherCycle.this);
		vListGuide.setAdapter(adapterGuide);
		vListGuide.setCacheColorHint(Color.TRANSPARENT);
		vListGuide.setDividerHeight(0);
		
		vOtherEmpty = findViewById(R.id.act_weather_main_other_empty);
		vListGuide.setEmptyView(vOtherEmpty);
		
		vFriendSwitch = (ImageView)findViewById(R.id.act_weather_friend_switch);
		vFriendFastSms = (TextView)findViewById(R.id.act_weather_friend_fase_sms);
		vFriendFastSmsEnter = (ImageView)findViewById(R.id.act_weather_friend_fase_sms_icon);
		vFriendWeatherImage = (ImageView)findViewById(R.id.act_weather_friend_wicon);
		vFriendList = (ListView)findViewById(R.id.act_weather_friend_list);
		
		adapterFriend = new AdapterFriend(ActivityWeatherCycle.this);
		adapterFriend.setData(null);
		vFriendList.setAdapter(adapterFriend);
		vFriendList.setCacheColorHint(Color.TRANSPARENT);
		vFriendList.setDividerHeight(0);
		
		//按照当前屏幕大小, 初始化好友包的大小
		WindowManager manager = getWindowManager();
		// Worked example with height 800 and density 1.5. nTipsHeight is 760, nCommonLayoutHeight
		// is (int)70.5 = 70, and the panel height is 690. DOWN is 800 - 88 - 40 = 672, and
		// DOWN_NORMAL is 572. UP is 800 - 40 - 690 = 70, and UP_NORMAL is 170. UP always works out
		// equal to nCommonLayoutHeight.
		int nScreenHeight = manager.getDefaultDisplay().getHeight();
		
		DisplayMetrics dm = new DisplayMetrics();
		manager.getDefaultDisplay().getMetrics(dm);
		float fDensity = dm.density;
		
		int nTipsHeight = nScreenHeight - 40;
		int nCommonLayoutHeight = (int)(47 * fDensity);
		
		int nLayoutFriendHeight = nTipsHeight - nCommonLayoutHeight;
		
		N_FRIEND_LAYOUT_DOWN = nScreenHeight - (int)(59 * fDensity) - 40;
		N_FRIEND_LAYOUT_DOWN_NORMAL = N_FRIEND_LAYOUT_DOWN - 100;
		
		N_FRIEND_LAYOUT_UP = nScreenHeight - 40 - nLayoutFriendHeight;
		N_FRIEND_LAYOUT_UP_NORMAL = N_FRIEND_LAYOUT_UP + 100;
		
    	//初始化亲友y坐标
    	nFriendLayoutY = N_FRIEND_LAYOUT_DOWN;
		
		FrameLayout.LayoutParams framelayoutparams = (FrameLayout.LayoutParams)layoutFriendWeatherRoot.getLayoutParams();
		framelayoutparams.topMargin = N_FRIEND_LAYOUT_DOWN;
		framelayoutparams.height = nLayoutFriendHeight;
		layoutFriendWeatherRoot.setLayoutParams(framelayoutparams);
		
		WeatherRefreshScheduler scheduler = new WeatherRefreshScheduler(this);
		scheduler.refresh(0, 0);
	}

	@Override
	protected void initListener() {
		super.initListener();
		
		//更新时间以下部分出发点击事件
		vUpdateTime.setOnTouchListener(new View.OnTouchListener(){
			// Consumes every event by returning true, so that the MOVE and UP events keep arriving
			// after DOWN.
			public boolean onTouch(View v, MotionEvent event) {
				int nCurrentY = (int)event.getRawY();
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN : {
						//记录按下的位置
						nTouchY = nCurrentY;
						break;
					}
					case MotionEvent.ACTION_MOVE: {
						// The new margin is the resting margin plus the finger travel, clamped to
						// the range UP..DOWN. For example, resting at 672 with down at 700 and a
						// move to 400 gives 372. nFriendLayoutY itself is not changed while
						// dragging.
						int nMoveY = nFriendLayoutY + nCurrentY - nTouchY;
						if (nMoveY < N_FRIEND_LAYOUT_UP) {
							nMoveY = N_FRIEND_LAYOUT_UP;
						}
						
						if (nMoveY > N_FRIEND_LAYOUT_DOWN) {
							nMoveY = N_FRIEND_LAYOUT_DOWN;
						}

						FrameLayout.LayoutParams framelayoutparams = (FrameLayout.LayoutParams)layoutFriendWeatherRoot.getLayoutParams();
						framelayoutparams.topMargin = nMoveY;
						layoutFriendWeatherRoot.setLayoutParams(framelayoutparams);
						break;
					}
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL: {
						// Total travel under 5 px counts as a tap and toggles the panel. Anything
						// longer is snapped by switchFriend based on where the drag ended.
						if (Math.abs(nCurrentY - nTouchY) < 5) {
							if (ActivityWeatherCycle.this.isCloseFriend()) {
								//如果为关闭状态, 直接打开好友
		    					ActivityWeatherCycle.this.openFriend();
		    				} else {
		    					ActivityWeatherCycle.this.closeFriend();
		    				}
						} else {
							//把好友层弹到上面或者底部
							ActivityWeatherCycle.this.switchFriend(layoutFriendWeatherRoot);
						}
						break;
					}
					
				}
				return true;
			}
		});
		
		vFriendSwitch.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// The switch is stored as an area-type friend row for the current page's city: it
				// is inserted when checked and deleted when unchecked. resetFriendSwitch
				// re-derives blnChecked from the database whenever the page changes.
				blnChecked = !blnChecked;
				String strPid = ActivityWeatherCycle.this.getPid(vPageBar.getIndex());
				if (blnChecked) {
					//选中了自动报告天气功能
					db.insertFriend(strPid, null, null, N_FRIEND_TYPE_AREA);
				} else {
					db.deleteFriend(strPid, N_FRIEND_TYPE_AREA);
				}
				ActivityWeatherCycle.this.setFriendChecked(blnChecked);
			}
		});
		
		vFriendFastSmsEnter.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				AdapterWeatherCycle adapter = ActivityWeatherCycle.this.getAdapter(vPageBar.getIndex());
				if (adapter != null) {
					// Does nothing until the page's weather is loaded. Otherwise, the weather text
					// for the current day offset is mapped to an image index. That index also
					// selects the message from weather_sms_content, and the SMS screen opens with
					// no recipient.
					String strNowDate = ToolUtils.getModelWeatherValue(adapter.getData(), "date_y");
			        
			        //判断当前时间是否超过了发布时间
			        int nDateMis = ToolUtils.getTimeMistake(ActivityWeatherCycle.this, strNowDate);
			        
					String strWeather = ToolUtils.getModelWeatherOffsetValue(ActivityWeatherCycle.this, adapter.getData(), "weather", nDateMis);
					int nResID = ToolUtils.getWeatherImageResID(ActivityWeatherCycle.this, strWeather);
					
					String[] strSmsContent = ActivityWeatherCycle.this.getResources().getStringArray(R.array.weather_sms_content);
					ToolsSend.callSms(ActivityWeatherCycle.this, null, strSmsContent[nResID]);
				}
			}
		});
		
		vFriendList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			public boolean onItemLongClick(AdapterView<?> parent,
					View view, int position, long id) {
				// The adapter's item id is passed on, and showDeleteFriend deletes the row with
				// that id after confirmation.
				ActivityWeatherCycle.this.showDeleteFriend((int)id);
		        return true;
			}
		});
		
		vCycleEditCity.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				ActivityWeatherCycle.this.doSetCity(vPageBar.getIndex());
			}
		});
		
		vMainEditCity.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				ActivityWeatherCycle.this.doSetCity(vPageBar.getIndex());
			}
		});
		
		vBtnPosition.setOnClickListener(new WeatherRangeClickListener(this));
		vBtnRefresh.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				ActivityWeatherCycle.this.doRefresh(vPageBar.getIndex());
			}
		});
		
		// Tapping the empty view shown for an empty index list triggers a forced refresh of the
		// current city.
		vOtherEmpty.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				ActivityWeatherCycle.this.doRefresh(vPageBar.getIndex());
			}
		});
		
		vCycleWeatherGallery.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//点击打开详细信息
				ActivityWeatherCycle.this.doWeatherMain(position);
			}
		});
		
		vCycleWeatherGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			// Central page-change handler. It updates the page bar, update time, background,
			// foreground, title, friend SMS text and icon, GPS icon, friend switch and friend
			// list. When the page's weather is not loaded yet, it falls back to the stored name
			// and clears the friend weather fields.
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				vPageBar.setIndexCurrent(position);
				
				String strTime = ToolUtils.getTime_MDHM(ActivityWeatherCycle.this, ActivityWeatherCycle.this.getUpdateTime(position));
				if (TextUtils.isEmpty(strTime)) {
					vUpdateTime.setText(null);
				} else {
					vUpdateTime.setText(getResources().getString(
							R.string.act_weather_update_time, strTime));
				}
				
				Map<String, Object> mapLinkCity = ActivityWeatherCycle.this.getLinkCity(position);
				String strPid = (String)mapLinkCity.get("posID");
				String strName = (String)mapLinkCity.get("name");
				
				AdapterWeatherCycle adapter = adapterWeatherRoot.get(strPid);
				
				if (adapter != null) {
					//日期
					String strDate_y = ToolUtils.getModelWeatherValue(adapter.getData(), "date_y");
					int nDateMis = ToolUtils.getTimeMistake(ActivityWeatherCycle.this, strDate_y);
					//天气
					String strWeather = ToolUtils.getModelWeatherOffsetValue(ActivityWeatherCycle.this, adapter.getData(), "weather", nDateMis);
					//日间日出时间
					String strRc = null;
					//日间日落时间
					String strRl = null;
					switch (nDateMis) {
						case 0:
							strRc = ToolUtils.getModelWeatherValue(adapter.getData(), "jrrc");
							strRl = ToolUtils.getModelWeatherValue(adapter.getData(), "jrrl");
			        		break;
						default:
							strRc = ToolUtils.getModelWeatherValue(adapter.getData(), "mrrc");
							strRl = ToolUtils.getModelWeatherValue(adapter.getData(), "mrrl");
			        		break;
					}
					// nResID indexes the day tables directly. A negative nNight means the day
					// background is used; otherwise nNight indexes the night colour table.
					int nResID = ToolUtils.getWeatherImageResID(ActivityWeatherCycle.this, strWeather);
					
					int nNight = ToolUtils.getWeatherNightImageResID(strRc, strRl, nResID, true);
					
					if (nNight < 0) {
						vCycleWeatherBg.setBgColor(Config.N_ARRAY_WEATHER_BG_COLOR[nResID]);
					} else {
						vCycleWeatherBg.setBgColor(Config.N_ARRAY_WEATHER_BG_COLOR_NIGHT[nNight]);
					}
					
					vCycleWeatherFg.setWeatherType(Config.N_ARRAY_WEATHER_ANI_STYLE[nResID], Config.N_ARRAY_WEATHER_ANI_PARTICE[nResID]);
					
					vCycleTitle.setText(ToolUtils.getModelWeatherValue(adapter.getData(), "city"));
					String[] strSmsContent = ActivityWeatherCycle.this.getResources().getStringArray(R.array.weather_sms_content);
					
					adapterFriend.setWeather(strPid);
					vFriendFastSms.setText(strSmsContent[nResID]);

					//按照天气图标的偏移得到图片资源id
					int nIcon = Config.N_ARRAY_FRIEND_WEATHER_ICON[nResID];
					if (nIcon < 0) {
						// A negative entry counts up from one base id, a non-negative entry from
						// the other. nIcon -2 gives a1_02, and 3 gives love_3.
						vFriendWeatherImage.setImageResource(R.drawable.a1_00 - nIcon);
					} else {
						vFriendWeatherImage.setImageResource(R.drawable.love_0 + nIcon);
					}
				} else {
					vCycleTitle.setText(strName);
					adapterFriend.setWeather(null);
					vFriendFastSms.setText("");
					vFriendWeatherImage.setImageResource(0);
				}
				
				//当拥有定位功能的时候
				boolean blnGps = (Boolean)objConfig.getArchiveData(Config.N_ARCHIVE_GPS);
				// The GPS icon appears only on page 0 and only while the GPS flag is set, which
				// matches the slot that getLinkCity reserves for the GPS city.
				if (position == 0 && blnGps) {
					vCycleGpsIcon.setVisibility(View.VISIBLE);
				} else {
					vCycleGpsIcon.setVisibility(View.GONE);
				}
				
				ActivityWeatherCycle.this.resetFriendSwitch(strPid);
				ActivityWeatherCycle.this.resetFriendInfo(strPid);
			}
			
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		layoutMainWeatherRoot.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				ActivityWeatherCycle.this.closeDialog();
			}
		});
	}
	
	/**
	 * 初始化每页的内容
	 */
	@Override
	protected boolean initData() {
		// Chooses the starting city and page from the launch source. With no source, an existing
		// city list keeps the page bar's index. A "widget" source uses that widget's stored city.
		// Any other source keeps the strCityId already held by the base class and picks its page.
		super.initData();
		//默认打开Cycle页
		layoutCycleWeatherRoot.setVisibility(View.VISIBLE);
		layoutMainWeatherRoot.setVisibility(View.GONE);
		
		nWidgetId = getIntent().getIntExtra("intent_key_widget_id", 0);
		strClassName = getIntent().getStringExtra("intent_key_activity_src");
		strName = getIntent().getStringExtra("intent_key_activity_param_1");
		strPid = getIntent().getStringExtra("intent_key_activity_param_2");
		
		//联接数据
		objLinkCity = db.getLinkCity(null);
		// Both containers are rebuilt, so every call starts with no loaded weather and an empty
		// queue.
		objLoadLeak = new ArrayList<String>();
		adapterWeatherRoot = new HashMap<String, AdapterWeatherCycle>();
		
		
		if (TextUtils.isEmpty(strClassName) == true) {
			
			if (objLinkCity == null) {
				//如果没有数据, 跳转到找到页面.
				ToolUtils.gotoFindCity(ActivityWeatherCycle.this);
				finish();
				return false;
			} else {
				//以下代码, 初始化Gallery对象
				int nIndex = vPageBar.getIndex();
				
				vPageBar.setNums(this.getLinkCityNums());
				vPageBar.setIndexCurrent(nIndex);
				
				Map<String, Object> mapData = this.getLinkCity(nIndex);
				if (mapData == null) {
					// When the index maps to no city, a fixed default city id is used.
					strCityId = "101010100";
				} else {
					strCityId = (String)mapData.get("posID");
				}
			}
			
		} else {
			
			if (strClassName.equals("widget")) {
				//获取所有连接城市的个数
				int nCityNum = this.getLinkCityNums();
				//如果有没有城市数据, 然后返回
				if (nCityNum == 0) {
		    		// The widget path checks the count instead of null, so a GPS slot with no
		    		// linked cities still counts as one city.
		    		ToolUtils.gotoFindCity(ActivityWeatherCycle.this);
		    		finish();
		    		return false;
		    	}
				//首先搜索widget，如果没有的话, 则使用默认城市
				ArrayList<Map<String, Object>> widgetList = db.getWidget(nWidgetId);
				if (widgetList == null) {
					strCityId = "101010100";
				} else {
					// Only the first stored row for this widget is used.
					strCityId = (String)widgetList.get(0).get("widgetPosID");
					vPageBar.setNums(this.getLinkCityNums());
					vPageBar.setIndexCurrent(this.getLinkCityIndex(strCityId));
				}
			} else {
				vPageBar.setNums(this.getLinkCityNums());
				vPageBar.setIndexCurrent(this.getLinkCityIndex(strCityId));
				
				// When launched from the report service, the friends panel is also slid open.
				if (strClassName.equals("ServiceReportWeather")) {
					//展开亲友
					ActivityWeatherCycle.this.openFriend();
				}
			}
			
		}
		
		//重置所有数据
		this.resetAllWeatherInfo();
		this.setRefreshVisibility(true);
		
		//没有城市id时使用默认城市
		if (TextUtils.isEmpty(strCityId)) {
    		strCityId = "101010100";
    	}
		
		// Queues every page's city id except the starting one. For example, with pages A, B, C and
		// strCityId B, objLoadLeak becomes [A, C]. With GPS on, the GPS slot's id is queued too.
		// An id that appears twice stays queued twice, but requestNextCity skips it once its
		// adapter exists.
		int nCityNum = this.getLinkCityNums();
		for (int index = 0; index < nCityNum; index++) {
			Map<String, Object> mapData = this.getLinkCity(index);
			String strCityadcode = (String)mapData.get("posID");
			if (!strCityadcode.equals(strCityId)) {
				objLoadLeak.add(strCityadcode);
			}
		}
		
		return true;
	}
	
	@Override
	protected void paintSucc(int nDataSrc) {
		// objModelWeather holds the data just fetched. Storing it under its own city id replaces
		// any earlier adapter for that id.
		String strPosID = ToolUtils.getModelWeatherValue(objModelWeather, "cityid");
		
		//添加处理数据
		AdapterWeatherCycle adapter = new AdapterWeatherCycle(ActivityWeatherCycle.this);
		adapter.setData(objModelWeather);
		adapterWeatherRoot.put(strPosID, adapter);
		
		// The queue is advanced before the redraw, so the gallery and the next request both see
		// this city as done.
		this.finishRequestCity(strPosID);
		//重置所有展示列表
		this.resetAllWeatherInfo();
		
		this.requestNextCity();
		
		// The current-page checks below apply only when the fetched city is the one on screen.
		// This assumes the current index maps to a city.
		String strPid = (String)this.getLinkCity(vPageBar.getIndex()).get("posID");
		if (strPosID != null && strPid != null && strPosID.equals(strPid)) {
			//如果添加的信息为主页信息
			if (layoutMainWeatherRoot.getVisibility() == View.VISIBLE) {
				this.paintWeatherMain();
			}
			// Offline data for the visible city triggers a no-network toast.
			if (nDataSrc == N_DATA_OLD_NOTNET) {
				//toast提醒离线状况
				ToolUtils.toastNoHaveNet(ActivityWeatherCycle.this);
			}
		}
	}
	
	@Override
	protected void paintError(String strPosID, int nErrorType) {
		//处理发生错误后的数据
		this.finishRequestCity(strPosID);
		//重置所有展示列表
		this.resetAllWeatherInfo();
		
		this.requestNextCity();
		
		String strPid = (String)this.getLinkCity(vPageBar.getIndex()).get("posID");
		if (strPosID != null && strPid != null && strPosID.equals(strPid)) {
			switch (nErrorType) {
				case N_NET_ERROR: {
					ToolUtils.toastNoHaveNet(ActivityWeatherCycle.this);
		    		break;
				}
				case N_SRC_ERROR: {
					ToolUtils.toastUnquietNet(ActivityWeatherCycle.this);
		    		break;
				}
			}
		}
	}
	
	/**
	 * 显示Main页面
	 * 前提是当前城市的天气数据已经加载
	 */
	private void paintWeatherMain() {
		// Reads the current page's adapter without a null check, so callers call this only after
		// that city's weather is loaded.
		AdapterWeatherCycle adapter = this.getAdapter(vPageBar.getIndex());
		
		String str = ToolUtils.getModelWeatherValue(adapter.getData(), "date_y");
		int nDateMis = ToolUtils.getTimeMistake(ActivityWeatherCycle.this, str);
		vMainText4.setText(ToolUtils.getTime_WD(ActivityWeatherCycle.this, str, nDateMis));
		
		//天气
		String strWeather = ToolUtils.getModelWeatherOffsetValue(ActivityWeatherCycle.this, adapter.getData(), "weather", nDateMis);
		//日间日出时间
		String strRc = null;
		//日间日落时间
		String strRl = null;
		switch (nDateMis) {
			case 0:
				strRc = ToolUtils.getModelWeatherValue(adapter.getData(), "jrrc");
				strRl = ToolUtils.getModelWeatherValue(adapter.getData(), "jrrl");
        		break;
			default:
				strRc = ToolUtils.getModelWeatherValue(adapter.getData(), "mrrc");
				strRl = ToolUtils.getModelWeatherValue(adapter.getData(), "mrrl");
        		break;
		}
		
		int nResID = ToolUtils.getWeatherImageResID(ActivityWeatherCycle.this, strWeather);
		int nNight = ToolUtils.getWeatherNightImageResID(strRc, strRl, nResID, true);
		
		if (nNight < 0) {
			vMainWeatherBg.setBgColor(Config.N_ARRAY_WEATHER_BG_COLOR[nResID]);
		} else {
			vMainWeatherBg.setBgColor(Config.N_ARRAY_WEATHER_BG_COLOR_NIGHT[nNight]);
		}
		this.vMainText1.setText(strWeather);
		
		str = ToolUtils.getModelWeatherValue(adapter.getData(), "city");
		vMainTitle.setText(str);
		
		str = ToolUtils.getModelWeatherOffsetValue(ActivityWeatherCycle.this, adapter.getData(), "temp");
		vMainText3.setText(str);
		
		this.vMainText2.setShadowLayer(6, 0, 0, Color.WHITE);
		// A day offset of 0 shows the live "sktq" value. An empty value, or one equal to the
		// app_no_sktq text, is shown as that text; any other value is shown as a rounded
		// temperature plus the degree flag.
		if (nDateMis == 0) {
			str = ToolUtils.getModelWeatherValue(adapter.getData(), "sktq");
			if (TextUtils.isEmpty(str)) {
				vMainText2.setText(getResources().getString(R.string.app_no_sktq));
			} else {
				if (str.equals(getResources().getString(R.string.app_no_sktq))) {
					vMainText2.setText(str);
				} else {
					vMainText2.setText(ToolUtils.getNearTemp(str) + getResources().getString(R.string.temp_flag));
				}
			}
		} else {
			// Here str still holds the "temp" value read above, and its first part from getTemp is
			// shown.
			if (!TextUtils.isEmpty(str)) {
				String[] strArr = ToolUtils.getTemp(str);
				vMainText2.setText(strArr[0]);
			}
		}
		
		String[] strKeyName = this.getResources().getStringArray(R.array.act_weather_main_listview_key);
		String[] strJsonKeyName = this.getResources().getStringArray(R.array.act_weather_main_listview_json_key);
		adapterGuide.setWeatherInfo(strKeyName, strJsonKeyName, adapter.getData());
		// The adapter is re-set after its data changes so that the list rebuilds its rows.
		vListGuide.setAdapter(adapterGuide);
		
	}
	
	@Override
	protected void onHandler(int what) {
		// While loading, the refresh button is hidden and the time line shows the updating text.
		// When loading ends, the button returns and the current page's update time is shown again.
		switch (what) {
			case Config.N_HANDLER_MSG_NET_SHOW_LOADBAR: {
				setRefreshVisibility(false);
				String strMsg = this.getResources().getString(
						R.string.act_weather_cycle_update);
				vUpdateTime.setText(strMsg);
				break;
			}
			
			case Config.N_HANDLER_MSG_NET_HIDE_LOADBAR: {
				setRefreshVisibility(true);
				String strTime = ToolUtils.getTime_MDHM(ActivityWeatherCycle.this, this.getUpdateTime(vPageBar.getIndex()));
				if (TextUtils.isEmpty(strTime)) {
					vUpdateTime.setText(null);
				} else {
					vUpdateTime.setText(getResources().getString(
							R.string.act_weather_update_time, strTime));
				}
				break;
			}
		}
	}
	
	/**
	 * 设置是否显示更新按钮
	 * @param blnRefresh		是否显示
	 */
	private void setRefreshVisibility(boolean blnRefresh) {
		if (blnRefresh) {
			vBtnRefresh.setVisibility(View.VISIBLE);
		} else {
			vBtnRefresh.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 设置好友共享开关.
	 * @param blnChecked		选择? 未选择?
	 */
	private void setFriendChecked(boolean blnChecked) {
		if (blnChecked) {
			vFriendSwitch.setImageResource(R.drawable.btn_gps_on);
		} else {
			vFriendSwitch.setImageResource(R.drawable.btn_gps_off);
		}
	}
	
	public HashMap<String, AdapterWeatherCycle> getAdapterRoot() {
		return this.adapterWeatherRoot;
	}
	
	/**
	 * 更加索引获取城市id
	 * @param nIndex		所方位的索引
	 * @return				城市id
	 */
	public String getPid(int nIndex) {
		Map<String, Object> mapData = this.getLinkCity(nIndex);
		if (mapData != null) {
			return (String)mapData.get("posID");
		} else {
			return null;
		}
	}
	
	/**
	 * 根据指定的索引返回数据
	 * @param nIndex		所访问的索引
	 * @return				根据索引返回的数据
	 */
	public AdapterWeatherCycle getAdapter(int nIndex) {
		// Returns null both when the index maps to no city and when that city's weather is not
		// loaded.
		String strPid = this.getPid(nIndex);
		if (strPid != null) {
			return adapterWeatherRoot.get(strPid);
		}
		return null;
	}
	
	/**
	 * 按照指定的索引找到制定的关联城市
	 * @param nIndex			索引
	 * @return					关联数据
	 */
	public Map<String, Object> getLinkCity(int nIndex) {
		// Maps a page index to a city. With GPS on, page 0 is built from the stored GPS name and
		// id, and page i from row i-1. With GPS off, page i is row i. For example, with GPS on and
		// 3 rows, pages 0 to 3 are valid, page 3 is row 2, and page 4 returns null.
		Map<String, Object> mapLinkCity = null;
		
		//判断是否拥有GPS收纳
		boolean blnGps = (Boolean)objConfig.getArchiveData(Config.N_ARCHIVE_GPS);
		if (blnGps) {
			switch (nIndex) {
				case 0 : {
					mapLinkCity = new HashMap<String, Object>();
					mapLinkCity.put("name", (String)objConfig.getArchiveData(Config.N_ARCHIVE_NAME));
					mapLinkCity.put("posID", (String)objConfig.getArchiveData(Config.N_ARCHIVE_PID));
					break;
				}
				default : {
					if (nIndex < objLinkCity.size() + 1) {
						mapLinkCity = objLinkCity.get(nIndex - 1);
					}
					break;
				}
			}
		} else {
			if (nIndex < objLinkCity.size()) {
				mapLinkCity = objLinkCity.get(nIndex);
			}
		}
		return mapLinkCity;
	}
	
	/**
	 * 获取关联城市的个数
	 * @return				关联城市的个数
	 */
	public int getLinkCityNums() {
		// Counts one page for the GPS slot when it is enabled, plus one page per linked city.
		int nLinkCityNums = 0;
		
		//判断是否拥有GPS收纳
		boolean blnGps = (Boolean)objConfig.getArchiveData(Config.N_ARCHIVE_GPS);
		if (blnGps) {
			nLinkCityNums++;
		}
		
		if (objLinkCity != null) {
			nLinkCityNums += objLinkCity.size();
		}
		
		return nLinkCityNums;
	}
	
	/**
	 * 以关联城市id寻找匹配索引
	 * @param strCityId					关联城市id
	 * @return							对应的索引
	 */
	private int getLinkCityIndex(String strCityId) {
		// Returns the page index for a linked city id, shifted by one when GPS is on. For example,
		// a match at row 1 with GPS on gives page 2. An id that is not found gives 0, which is the
		// GPS page whenever GPS is on.
		int nCityNums = 0;
		if (objLinkCity != null) {
			nCityNums = objLinkCity.size();
		}
		
		for (int index = 0; index < nCityNums; index++) {
			String strPid = (String)objLinkCity.get(index).get("posID");
			if (strPid.equals(strCityId)) {
				//判断是否拥有GPS收纳
				boolean blnGps = (Boolean)objConfig.getArchiveData(Config.N_ARCHIVE_GPS);
				if (blnGps) {
					index++;
				}
				return index;
			}
		}
		return 0;
	}
	
	/**
	 * Sends at most one request per call: the first queued id with no adapter. The chain continues
	 * when paintSucc or paintError calls this again.
	 */
	private void requestNextCity() {
		int nLoaderSize = 0;
		if (objLoadLeak != null) {
			nLoaderSize = objLoadLeak.size();
		}
		
		for (int i = 0; i < nLoaderSize; i++) {
			String strPid = objLoadLeak.get(i);
			AdapterWeatherCycle adapterTmp = adapterWeatherRoot.get(strPid);
			if (adapterTmp == null) {
				//如果数据没有被加载
				requestData(strPid, false);
				break;
			}
		}
	}
	
	private void finishRequestCity(String strPosID) {
		// Removes only the first matching entry. An id that is not queued, such as the starting
		// city, leaves the list unchanged.
		objLoadLeak.remove(strPosID);
	}
	
	/**
	 * 重置Gallery页面, 以及设置Gallery索引
	 */
	private void resetAllWeatherInfo() {
		//Gallery里请求数据信息
		vCycleWeatherGallery.setAdapter(vCycleWeatherGallery.getAdapter());
		int nGalleryIndex = vPageBar.getIndex();
		vCycleWeatherGallery.setSelection(nGalleryIndex);
	}
	
	/**
	 * 重置好友共享开关
	 * @param strPid				城市id
	 */
	private void resetFriendSwitch(String strPid) {
		// Any area-type row for this city means the switch is on. The where clause is built by
		// joining the city id into the string.
		ArrayList<Map<String, Object>> listFriend = db.getFriend("_posID=" + strPid + " AND flag=" + N_FRIEND_TYPE_AREA);
		if (listFriend == null || listFriend.size() <= 0) {
			blnChecked = false;
		} else {
			blnChecked = true;
		}
		this.setFriendChecked(blnChecked);
	}
	
	/**
	 * 重置好友列表
	 * @param strPid 				城市id
	 */
    private void resetFriendInfo(String strPid) {
    	//重新获取数据
    	ArrayList<Map<String, Object>> listFriend = db.getFriend("_posID=" + strPid + " AND flag=" + N_FRIEND_TYPE_USER);
    	//更新数据
    	adapterFriend.setData(listFriend);
    	//刷新数据
		vFriendList.setAdapter(adapterFriend);
    }
	
	/**
	 * 获取更新时间信息
	 * @return				更新时间
	 */
	private String getUpdateTime(int nIndex) {
		// Returns null when the weather is not loaded or pubtime is blank. Otherwise it joins the
		// first space-separated token of pubtime with sktime: a pubtime of "d1 t1" and an sktime
		// of "t2" give "d1 t2".
		AdapterWeatherCycle adapter = this.getAdapter(nIndex);
		String strTime = null;
		if (adapter == null) {
			strTime = null;
		} else {
			//发布时间
			String strPubTime = ToolUtils.getModelWeatherValue(adapter.getData(), "pubtime");
			//实时天气时间
			String strSkTime = ToolUtils.getModelWeatherValue(adapter.getData(), "sktime");
			
			if (TextUtils.isEmpty(strPubTime.trim())) {
				strTime = null;
			} else {
				strTime = strPubTime.split(" ")[0] + " " + strSkTime;
			}
		}
		return strTime;
	}
	
	/**
	 * 设置城市
	 */
	private void doSetCity(int nIndex) {
		// Assumes the index maps to a city, since mapData is read without a null check.
		Map<String, Object> mapData = this.getLinkCity(nIndex);
		String strPid = (String)mapData.get("posID");
		String strName = (String)mapData.get("name");
		ToolUtils.gotoSetCity(ActivityWeatherCycle.this, strName, strPid);
	}
	
	/**
	 * 选择情景图片, 打开过度天气详细信息.
	 */
	final void doWeatherRange(int nIndex) {
		// Does nothing until the page's weather is loaded. Otherwise it follows the same offset
		// and night logic as onBackPressed.
		Map<String, Object> mapData = this.getLinkCity(nIndex);
		String strPid = (String)mapData.get("posID");
		String strName = (String)mapData.get("name");
		
		AdapterWeatherCycle adapter = adapterWeatherRoot.get(strPid);
		if (adapter != null) {
			String strNowDate = ToolUtils.getModelWeatherValue(adapter.getData(), "date_y");
	        
	        //判断当前时间是否超过了发布时间
			String strRc = "";
			String strRl = "";
			
	        switch (ToolUtils.getTimeMistake(ActivityWeatherCycle.this, strNowDate)) {
	        	case 0:
	        		strRc = ToolUtils.getModelWeatherValue(adapter.getData(), "jrrc");
	        		strRl = ToolUtils.getModelWeatherValue(adapter.getData(), "jrrl");
	        		break;
	        	default:
	        		strRc = ToolUtils.getModelWeatherValue(adapter.getData(), "mrrc");
	        		strRl = ToolUtils.getModelWeatherValue(adapter.getData(), "mrrl");
	        		break;
	        }
	        
	        boolean blnNight = ToolUtils.isNightTime(strRc, strRl);
	        ToolUtils.gotoWeatherRange(ActivityWeatherCycle.this, strName, strPid, blnNight ? "night" : null);
		}
	}
	
	/**
	 * 选择情景图片, 打开详细信息.
	 */
	private void doWeatherMain(int nIndex) {
		// When the city is not loaded, a fetch is requested and the panel stays closed; paintSucc
		// repaints the panel only if it is already visible, so it does not open it.
		String strPid = this.getPid(nIndex);
		AdapterWeatherCycle adapter = this.getAdapterRoot().get(strPid);
		if (adapter == null) {
			requestData(strPid, false);
		} else {
			this.openDialog();
		}
	}
	
	/**
	 * 刷新页面天气信息
	 */
	private void doRefresh(int nIndex) {
		// The inherited retry counter is reset before a forced request, so a manual refresh starts
		// with a fresh count.
		nTryNums = 0;
		String strPid = this.getPid(nIndex);
		requestData(strPid, true);
	}
	
	/**
	 * 获取发送短信的内容
	 * @return			发送短信内容
	 */
	public String getSendContent() {
		return this.getSendContent(vPageBar.getIndex());
	}
	
	/**
	 * 获取发送短信的内容
	 * @param nIndex			索引
	 * @return					发送短信内容
	 */
	public String getSendContent(int nIndex) {
		// nDayIndex is the 1-based suffix of the weatherN, tempN and windN keys, and any value
		// above 4 gives an error toast and null. On the gallery, days nDayIndex up to 3 are
		// listed: offset 0 lists days 1 to 3, offset 2 lists only day 3, and offset 3 lists none.
		// The detail panel sends a single day, wind included.
		String strContent = null;
		
		AdapterWeatherCycle adapter = this.getAdapter(nIndex);
		if (adapter == null) {
			Toast.makeText(ActivityWeatherCycle.this, R.string.send_weather_sms_error, Toast.LENGTH_SHORT).show();
		} else {
			String strNowDate = ToolUtils.getModelWeatherValue(adapter.getData(), "date_y");
	        
	        //判断当前时间是否超过了发布时间
	        int nDayIndex = ToolUtils.getTimeMistake(ActivityWeatherCycle.this, strNowDate) + 1;
	        if (nDayIndex > 4) {
	        	Toast.makeText(ActivityWeatherCycle.this, R.string.send_weather_sms_error, Toast.LENGTH_SHORT).show();
	        } else {
				if (layoutCycleWeatherRoot.getVisibility() == View.VISIBLE) {
					//当前是主页面, 显示全部
					int nDayEnd = nDayIndex + 3;
					if (nDayEnd > 4) {
						nDayEnd = 4;
					}
					StringBuilder sb = new StringBuilder();
					for (int index = nDayIndex; index < nDayEnd; index++) {
						// getTime_WD takes a 0-based offset, hence index - 1.
						sb.append(ToolUtils.getTime_WD(ActivityWeatherCycle.this, ToolUtils.getModelWeatherValue(adapter.getData(), "date_y"), index - 1) + ", ");
						sb.append(ToolUtils.getModelWeatherValue(adapter.getData(), "weather" + index) + ", ");
						sb.append(ToolUtils.getModelWeatherValue(adapter.getData(), "temp" + index));
						sb.append("; ");
					}
					strContent = getResources().getString(R.string.send_weather_sms_cycle, 
							ToolUtils.getModelWeatherValue(adapter.getData(), "city"),
							sb.toString());
				} else {
					String strCity = ToolUtils.getModelWeatherValue(adapter.getData(), "city");
					String strDate = ToolUtils.getTime_WD(ActivityWeatherCycle.this, strNowDate, nDayIndex - 1);
					String strWeather = ToolUtils.getModelWeatherValue(adapter.getData(), "weather" + nDayIndex);
					String strTemp = ToolUtils.getModelWeatherValue(adapter.getData(), "temp" + nDayIndex);
					String strWind = ToolUtils.getModelWeatherValue(adapter.getData(), "wind" + nDayIndex);
					
					strContent = getResources().getString(R.string.send_weather_sms_main, 
							strCity, strDate, strWeather, strTemp, strWind);
				}
	        }
		}
		return strContent;
	}
	
	/**
	 * 执行发送短信
	 * @param nIndex			索引
	 */
	private void doSend(int nIndex) {
		// A null content from getSendContent() opens no SMS screen.
		ToolsSend.callSms(ActivityWeatherCycle.this, null, getSendContent(nIndex));
	}
	
	
	/**
	 * These items are kept so onPrepareOptionsMenu can change their visibility each time the menu
	 * opens.
	 */
	private MenuItem menuCycle;
	private MenuItem menuReportOn;
	private MenuItem menuReportOff;
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //组ID - 菜单ID - 排序ID - 标题
        menuCycle = menu.add(Menu.NONE, N_MENU_ID_CYCLE, Menu.NONE, R.string.menu_cycle);
        menu.add(Menu.NONE, N_MENU_ID_NEW, Menu.NONE, R.string.menu_new);
        menu.add(Menu.NONE, N_MENU_ID_RELOAD, Menu.NONE, R.string.menu_reload);
        menuReportOn = menu.add(Menu.NONE, N_MENU_ID_REPORT_ON, Menu.NONE, R.string.menu_report_on);
        menuReportOff = menu.add(Menu.NONE, N_MENU_ID_REPORT_OFF, Menu.NONE, R.string.menu_report_off);
        menu.add(Menu.NONE, N_MENU_ID_SMS, Menu.NONE, R.string.menu_sms);
        menu.add(Menu.NONE, N_MENU_ID_ABOUT, Menu.NONE, R.string.menu_about);
        return true;
    }
	
	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
		if (layoutCycleWeatherRoot.getVisibility() == View.VISIBLE) {
			menuCycle.setVisible(false);
		} else {
			menuCycle.setVisible(true);
			menuCycle.setVisible(false);
		}
		
		// Exactly one of the report items is shown: "on" while the friends panel is closed, "off"
		// while it is open.
		if (this.isCloseFriend()) {
			menuReportOn.setVisible(true);
			menuReportOff.setVisible(false);
		} else {
			menuReportOn.setVisible(false);
			menuReportOff.setVisible(true);
		}
        return true;
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, including ids that have no case here.
        switch (item.getItemId()) {
        	case N_MENU_ID_NEW: {
        		this.doSetCity(vPageBar.getIndex());
        		break;
        	}
        	case N_MENU_ID_DETAIL: {
        		this.doWeatherMain(vPageBar.getIndex());
        		break;
        	}
        	case N_MENU_ID_RANGE: {
        		this.doWeatherRange(vPageBar.getIndex());
        		break;
        	}
        	case N_MENU_ID_RELOAD: {
        		this.doRefresh(vPageBar.getIndex());
        		break;
        	}
        	case N_MENU_ID_ABOUT: {
        		ToolUtils.gotoAbout(ActivityWeatherCycle.this);
        		break;
        	}
        	case N_MENU_ID_SMS: {
        		this.doSend(vPageBar.getIndex());
        		break;
        	}
        	case N_MENU_ID_REPORT_ON: {
        		this.openFriend();
        		break;
        	}
        	case N_MENU_ID_REPORT_OFF: {
        		this.closeFriend();
        		break;
        	}
        	case N_MENU_ID_CYCLE: {
        		this.closeDialog();
        		break;
        	}
        }
        return true;
    }
    
	/**
	 * 添加常用联系人
	 */
    public void openContacts() {
    	// The request code is local, and onActivityResult does not check it. The phone_v2
    	// directory type makes the picker return a phone entry.
    	final int N_REQUEST_PICK_CONTACT = 20;
        //直接联系人
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("vnd.android.cursor.dir/phone_v2");
        startActivityForResult(intent, N_REQUEST_PICK_CONTACT);
    }
	
    /**
     * Snaps the panel after a drag. With UP 70, UP_NORMAL 170, DOWN_NORMAL 572 and DOWN 672, a
     * release at 150 goes up and a release at 600 goes down. A release at 400 goes to the opposite
     * end from where the panel last rested.
     */
    public void switchFriend(FrameLayout layout) {
    	FrameLayout.LayoutParams layoutparams = (FrameLayout.LayoutParams)layout.getLayoutParams();
		int nTopMargin = layoutparams.topMargin;
		if (nTopMargin < N_FRIEND_LAYOUT_UP_NORMAL) {
			applyStateBarMoveAni(layout, nTopMargin, N_FRIEND_LAYOUT_UP);
		} else if (nTopMargin > N_FRIEND_LAYOUT_DOWN_NORMAL) {
			applyStateBarMoveAni(layout, nTopMargin, N_FRIEND_LAYOUT_DOWN);
		} else if(nFriendLayoutY == N_FRIEND_LAYOUT_UP) {
			applyStateBarMoveAni(layout, nTopMargin, N_FRIEND_LAYOUT_DOWN);
		} else {
			applyStateBarMoveAni(layout, nTopMargin, N_FRIEND_LAYOUT_UP);
		}
    }
    
    /**
     * 展开亲友布局
     */
    public void openFriend() {
		// Animates from the current margin, which may be a mid-drag value. nFriendLayoutY changes
		// only when the animation ends.
		FrameLayout.LayoutParams layoutparams = (FrameLayout.LayoutParams)layoutFriendWeatherRoot.getLayoutParams();
		int nTopMargin = layoutparams.topMargin;
		applyStateBarMoveAni(layoutFriendWeatherRoot, nTopMargin, N_FRIEND_LAYOUT_UP);
    }
    
    /**
     * 关闭亲友布局
     */
    public void closeFriend() {
		FrameLayout.LayoutParams layoutparams = (FrameLayout.LayoutParams)layoutFriendWeatherRoot.getLayoutParams();
		int nTopMargin = layoutparams.topMargin;
		applyStateBarMoveAni(layoutFriendWeatherRoot, nTopMargin, N_FRIEND_LAYOUT_DOWN);
    }
    
    /**
     * 当前亲友布局是否关闭
     * @return			当前的亲友是否已经关闭
     */
    public boolean isCloseFriend() {
		FrameLayout.LayoutParams layoutparams = (FrameLayout.LayoutParams)layoutFriendWeatherRoot.getLayoutParams();
		int nTopMargin = layoutparams.topMargin;
		// Only a margin exactly at DOWN counts as closed; any other margin, such as one left by a
		// drag, counts as open.
		return nTopMargin == N_FRIEND_LAYOUT_DOWN;
    }
    
    /**
     * 移动title对象到不同的位置
     * @param layout				移动的对象
     * @param nFrom					从当前的位置
     * @param nTo					移动到的位置
     */
	private void applyStateBarMoveAni(FrameLayout layout, int nFrom, int nTo) {
		// Runs a 300 ms decelerating slide. At the end, it records the target as the resting
		// position, points the tip arrow to match, and clears the animation.
		StateBarMoveAnimation statetitlemoveani = new StateBarMoveAnimation(layout, nFrom, nTo);
	    statetitlemoveani.setDuration(300);
	    statetitlemoveani.setInterpolator(new DecelerateInterpolator());
	    
	    final int end = nTo;
	    statetitlemoveani.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {}
			public void onAnimationRepeat(Animation animation) {}
			
			public void onAnimationEnd(Animation animation) {
				nFriendLayoutY = end;
				//提示下方按钮图片正确性
				if (nFriendLayoutY == N_FRIEND_LAYOUT_UP) {
					vBarTips.setImageResource(R.drawable.i_bottom_arrow_down);
				} else if (nFriendLayoutY == N_FRIEND_LAYOUT_DOWN) {
					vBarTips.setImageResource(R.drawable.i_bottom_arrow_up);
				}
				layout.clearAnimation();
			}
	    });
	    layout.startAnimation(statetitlemoveani);
	}
	
	/**
	 * 提醒是否删除列表
	 */
	private void showDeleteFriend(final int id) {
		// Confirming deletes the row by id and reloads the current page's friend list. Cancelling
		// does nothing.
		AlertDialog.Builder dialog = new AlertDialog.Builder(ActivityWeatherCycle.this);
		dialog.setTitle(null);
		dialog.setMessage(R.string.app_weather_friend_delete_title);
		dialog.setPositiveButton(R.string.app_ok, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				db.deleteFriend(id);
				String strPid = ActivityWeatherCycle.this.getPid(vPageBar.getIndex());
		        ActivityWeatherCycle.this.resetFriendInfo(strPid);
			}
		});
		dialog.setNegativeButton(R.string.app_exit, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {}
		});
		dialog.show();
	}
	
    /**
     * 放开渐变效果
     */
    public void openDialog() {
		// Runs only when no fade is in progress and the friends panel rests closed. The detail
		// panel is painted before the fade, so it appears with fresh data.
		if (!blnRotateFlag && nFriendLayoutY == N_FRIEND_LAYOUT_DOWN) {
			this.blnRotateFlag = true;
			
			paintWeatherMain();
			
			//完成渐入
			applyFlipAni(layoutCycleWeatherRoot, layoutMainWeatherRoot, N_ANI_INDEX_OPEN_START);
		}
    }
    
    /**
     * 关闭渐变效果
     */
    public void closeDialog() {
		// Uses the same guards as openDialog, so a close during a running fade or with the panel
		// open is ignored.
		if (!blnRotateFlag && this.nFriendLayoutY == N_FRIEND_LAYOUT_DOWN) {
			this.blnRotateFlag = true;
			
			//完成渐出
			applyFlipAni(layoutMainWeatherRoot, layoutCycleWeatherRoot, N_ANI_INDEX_CLOSE_START);
		}
    }
    
    /**
     * 两个页面之间的渐变切换, 开始阶段渐出当前页面, 结束阶段渐入新页面
     * @param from					执行动画的页面
     * @param to					另一个页面
     * @param nAniIndex				动画阶段
     */
    void applyFlipAni(View from, View to, int nAniIndex) {
    	// Start phases fade the page out from 1 to 0, and end phases fade it in from 0 to 1, each
    	// over 200 ms, so a full switch takes about 400 ms. The listener swaps visibility and
    	// starts the next phase.
    	AlphaAnimation alphaAnimation;
    	if (nAniIndex == N_ANI_INDEX_OPEN_START || nAniIndex == N_ANI_INDEX_CLOSE_START) {
    		alphaAnimation = new AlphaAnimation(1, 0);
    	} else {
    		alphaAnimation = new AlphaAnimation(0, 1);
    	}
    	alphaAnimation.setDuration(200);
    	alphaAnimation.setAnimationListener(new FlipAnimationListener(this, nAniIndex, from, to));
    	from.startAnimation(alphaAnimation);
    }
	
}
