/*
 * Manages the list of linked cities: it loads them from the database into an adapter, lets the
 * user add, delete or drag-reorder them, and shows a GPS-located city with them. onCreate opens
 * the database and archive and builds the adapter. Each onResume rereads the intent's city and, if
 * the archived GPS flag is on, starts a GpsRuning thread whose result arrives on objGPSHandler. A
 * drag starts in openDragView, moves through the list's touch listener into moveDragView, and ends
 * in closeDragView, which drops the row and rewrites the stored order.
 */
package com.miui.weather;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ListView;

import com.miui.weather.model.AdapterLinkCity;
import com.miui.weather.model.DragView;
import com.miui.weather.tools.ToolUtils;
import com.miui.weather.tools.ToolsArchive;
import com.miui.weather.tools.ToolsDB;
import com.miui.weather.view.DialogDelete;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ActivitySetCity extends Activity 
{
	private DialogDelete objDeleteMenu = null;
	
	/**
	 * Opened in init and nulled in onDestroy; the GPS handler checks it so that results arriving
	 * after destroy are dropped.
	 */
	private ToolsDB db;
	private ToolsArchive objArchive;
	/**
	 * Non-null only while a row is being dragged; it decides whether the list's touch listener
	 * takes the touch.
	 */
	private DragView objDrag = null;
	private ListView listCity = null;
	private AdapterLinkCity adapterListCity = null;
	private ImageButton btnAddCity = null;
	private Handler objGPSHandler;
	/**
	 * Adapter position whose drop marker is showing, or -1 for none; it may equal getCount when
	 * the drag is below the last row.
	 */
	private int nExpandItemIndex = -1;
	
	private String strCityId;
	private String strCityName;
	
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		setContentView(R.layout.act_set_city);
		init();
		initListener();
	}
	
	@Override
	public void onBackPressed() 
	{
		// super is never called, so Back does not just finish; it opens the weather screen for the
		// city this activity was started with, passing null as the source.
		ToolUtils.gotoWeatherCycle(this, null, strCityName, strCityId);
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		initData();
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		
		objArchive.save(this);
		if (db != null)
		{
			db.close();
			db = null;
		}
	}
	
	private void init()
	{
		db = new ToolsDB();
		db.openDB(this);
		objArchive = ToolsArchive.getInstance(this);
		
		listCity = (ListView)findViewById(R.id.act_set_city_define);
		listCity.setCacheColorHint(Color.TRANSPARENT);
		listCity.setDividerHeight(0);
		adapterListCity = new AdapterLinkCity(this);
		adapterListCity.setLink(this);
		// The archive must hold a Boolean at this index; a null would throw on unboxing.
		adapterListCity.setGpsFlag((Boolean)objArchive.getArchiveData(Config.N_ARCHIVE_GPS));
		adapterListCity.setInfo(db.getLinkCity(null));
		listCity.setAdapter(adapterListCity);
		
		btnAddCity = (ImageButton)findViewById(R.id.act_set_city_new);
	}
	
	private void initListener()
	{
		btnAddCity.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				ToolUtils.gotoFindCity(ActivitySetCity.this);
			}
		});
		
		listCity.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event) 
			{
				// Without an active drag the event is left to the ListView, so normal scrolling
				// still works.
				if (objDrag == null)
					return false;
				
				int y = (int)event.getRawY();
				switch(event.getAction())
				{
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						// closeDragView must run first: it reads nExpandItemIndex to pick the drop
						// slot, and the reset sets it back to -1.
						closeDragView();
						resetListCityView();
						break;
					case MotionEvent.ACTION_MOVE:
						// x is fixed at 0, so hit tests use the rows' left edge and only vertical
						// motion matters.
						moveDragView(0, y);
						break;
				}
				return true;
			}
		});
		
		objGPSHandler = new Handler()
		{
			public void handleMessage(Message msg) 
			{
				if (db == null)
					return;
				
				switch (msg.what)
				{
					case Config.N_HANDLER_MSG_GPS_SET_TEXT:
						// Results are ignored when GPS was switched off while the lookup ran.
						if ((Boolean)objArchive.getArchiveData(Config.N_ARCHIVE_GPS) == false)
							break;
						String gps_name = msg.getData().getString(Config.STR_GPS_RESULT_INFO_NAME);
						String gps_pid = msg.getData().getString(Config.STR_GPS_RESULT_INFO_PID);
						// An empty or null id means the lookup failed; only a found city becomes
						// the archived default city and updates the widgets.
						if (!TextUtils.isEmpty(gps_pid))
						{
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("name", gps_name);
							map.put("posID", gps_pid);
							adapterListCity.setGps(map);
							adapterListCity.setGpsFlag(true);
							listCity.setAdapter(adapterListCity);
							
							objArchive.setArchiveData(Config.N_ARCHIVE_PID, gps_pid);
							objArchive.setArchiveData(Config.N_ARCHIVE_NAME, gps_name);
							objArchive.save(ActivitySetCity.this);
							
							ToolUtils.updateWidgetFromGps(ActivitySetCity.this, db, gps_pid); 
						}
						else
						{
							Map<String, Object> map = new HashMap<String, Object>();
							// On failure the GPS row shows an error text with a null id.
							map.put("name", ActivitySetCity.this.getResources().getString(R.string.act_set_city_find_side_error));
							map.put("posID", null);
							adapterListCity.setGps(map);
							adapterListCity.setGpsFlag(true);
							listCity.setAdapter(adapterListCity);
						}
							
						break;
				}
			}
		};
	}
	
	private void initData()
	{
		strCityId = getIntent().getStringExtra(Config.STR_INTENT_KEY_CITY_ID);
		strCityName = getIntent().getStringExtra(Config.STR_INTENT_KEY_CITY_NAME);
        if ((Boolean)objArchive.getArchiveData(Config.N_ARCHIVE_GPS)) 
        	requestGps();
	}
	
	public void requestGps()
	{
		new GpsRuning(this, objGPSHandler);
	}
	
	public void saveGpsFlag(boolean value)
	{
		objArchive.setArchiveData(Config.N_ARCHIVE_GPS, value);
		objArchive.save(this);
	}
	
	public void deleteLinkCity(String pid)
	{	
		db.deleteLinkCity(pid);
		adapterListCity.setInfo(db.getLinkCity(null));
		listCity.setAdapter(adapterListCity);
	}
	
	public void gotoCycle(String name, String pid)
	{
		ToolUtils.gotoWeatherCycle(this, getLocalClassName(), name, pid);
	}
	
	public void openDialogDeleteLinkCity(String name, String pid)
	{		
		WindowManager objWindow = getWindowManager();
		int nWindowWidth = objWindow.getDefaultDisplay().getWidth();
		int nWindowHeight = objWindow.getDefaultDisplay().getHeight();
		
		objDeleteMenu = new DialogDelete(this, R.layout.dialog_delete);
		objDeleteMenu.setParam(name, pid);
		objDeleteMenu.show(0, 0, nWindowWidth, nWindowHeight, 1.0f);
	}
	
	public void closeDialogDeleteLinkCity()
	{
		if (objDeleteMenu != null)
		{
			objDeleteMenu.hide();
			objDeleteMenu = null;
		}
	}
	
	public void resetListCityView()
	{
		if (nExpandItemIndex >= 0)
		{
			// Child views are counted from the first visible row, so the adapter position is
			// shifted; a scrolled-off row yields null and only the index is cleared.
			View last_view = listCity.getChildAt(nExpandItemIndex - listCity.getFirstVisiblePosition());
			if (last_view != null)
			{
				View up_tip = last_view.findViewById(R.id.listitem_link_city_hide_up);
				up_tip.setVisibility(View.GONE);
			}
			nExpandItemIndex = -1;
		}
	}
	
	public void openDragView(String _text, int _index, int x, int y, int w, int h)
	{
		if (objDrag == null)
		{
			objDrag = new DragView(this);
			objDrag.show(_text, _index, x, y, w, h);
			adapterListCity.offListItem(_index);
		}
	}
	
	public void moveDragView(int x, int y)
	{
		if (objDrag == null)
			return;
		
		objDrag.setPosition(x, y);
		
		int list_top[] = new int[] {0, 0};
		int list_y = 0;
		listCity.getLocationInWindow(list_top);
		// getRawY is screen-based, so the list's window top is subtracted to get the list-relative
		// y the hit test needs.
		list_y = y - list_top[1];
		int nIndex = myPointToPosition(x, list_y);
		int limit_index = listCity.getCount();
		if (nIndex > 0 && nIndex < limit_index)
		{
			View hit_view = listCity.getChildAt(nIndex - listCity.getFirstVisiblePosition());
			View up_tip = (hit_view == null) ? null : hit_view.findViewById(R.id.listitem_link_city_hide_up);
			if (up_tip != null)
			{
				if (nIndex != nExpandItemIndex)
				{
					// The new tip is shown before the old one is hidden; since nIndex differs from
					// nExpandItemIndex, the reset cannot hide the row just marked.
					up_tip.setVisibility(View.VISIBLE);
					resetListCityView();
					nExpandItemIndex = nIndex;
				}
			}
		}
		else if (nIndex == limit_index)
		{
			// Past the last row there is no view to mark, so only the slot is recorded.
			resetListCityView();
			nExpandItemIndex = nIndex;
		}
		else
		{
			resetListCityView();
		}
	}

	public void closeDragView()
	{
		if (objDrag != null)
		{
			objDrag.hide();
			objDrag = null;
			
			// Marker slots sit one ahead of the drop index: with 5 rows, a marker on row 3 drops
			// at 2, the end slot 5 drops at 5, and no marker gives -1.
			if (nExpandItemIndex < 1)
				adapterListCity.onListItem(-1);
			else if (nExpandItemIndex > listCity.getCount() - 1)
				adapterListCity.onListItem(listCity.getCount());
			else
				adapterListCity.onListItem(nExpandItemIndex - 1);
			
			resetLinkCityDBOrder();
		}
	}
	
	private void resetLinkCityDBOrder()
	{
		final ArrayList<Map<String, Object>> ay_data = adapterListCity.getInfo();
		final int nums = ay_data.size();
		// Orders count down from the list size, so 3 rows store 3, 2, 1 and the top row gets the
		// largest; each "_id" must be an Integer.
		for (int i = 0; i < nums; i++)
			db.updateLinkCityOrder((Integer)ay_data.get(i).get("_id"), nums - i);
	}
	
	/**
	 * The visible children are scanned from the last to the first, and a hit gives the adapter
	 * position of its row. A hit on a row without the marker view yields -1.
	 */
	private int myPointToPosition(int x, int y)
	{
		int nHitPosition = -1;
		Rect objRect = new Rect();
		
		int nNums = listCity.getChildCount();
		
		for (int i = nNums - 1; i >= 0; i--)
		{
			View child = listCity.getChildAt(i);
			// A missing child returns -1 at once, skipping the below-the-list check.
			if (child == null)
				return nHitPosition;
			
			child.getHitRect(objRect);
			if (objRect.contains(x, y))
			{
				View up_tip = child.findViewById(R.id.listitem_link_city_hide_up);
				if (up_tip == null)
				{
					nHitPosition = -1;
				}
				else
				{
					int nItemHeight = objRect.height();
					// Example: a 100-pixel row touched 60 pixels below its top gives 120 > 100, so
					// with the marker showing the next position is returned.
					int nTouchOffset = y - objRect.top;
					nHitPosition = i + listCity.getFirstVisiblePosition();
					// a touch in the lower half of an expanded item targets the next slot
					if (up_tip.getVisibility() == View.VISIBLE && nTouchOffset * 2 > nItemHeight)
						nHitPosition++;
				}
				break;
			}
		}
		
		// A hit on a row without the marker, or no hit at all, becomes getCount, the end slot,
		// when y is positive; y of 0 or less stays -1.
		if (nHitPosition < 0 && y > 0)
			nHitPosition = listCity.getCount();
		
		return nHitPosition;
	}
}
