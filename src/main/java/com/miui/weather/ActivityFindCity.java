/*
 * Lets the user find a city in the local database, either by typing or by drilling down from the
 * hot-city grid. The chosen city is then stored on a widget or opened as a weather screen. Each
 * edit goes through afterTextChanged, which builds a where clause and reloads the grid through
 * setGridAdapter. A grid click either narrows the list with setSelect or picks the city with
 * gotoCycle, depending on the city level of its posID. The ToolsDB opened in init serves every
 * query and is closed in onDestroy, and each onResume reloads the hot list and clears the search
 * text.
 */
package com.miui.weather;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.miui.weather.model.AdapterCityGrid;
import com.miui.weather.tools.ToolUtils;
import com.miui.weather.tools.ToolsDB;

import java.util.Map;

public class ActivityFindCity extends Activity implements TextWatcher {
	private ToolsDB db;
	private GridView vFindCityGrid;
	private EditText vFindKey;
	private ImageButton vBtnClear;
	private TextView vHotTitle;
	
	/**
	 * 0 means no widget, so gotoCycle records the city and opens its weather; a positive id makes
	 * gotoCycle update that widget instead.
	 */
	private int nWidgetId = 0;
	
	/**
	 * These double as column counts: one column for search results, four for the hot list and
	 * drill-down lists.
	 */
	public static final int N_GRID_1ROWS = 1;
	public static final int N_GRID_4ROWS = 4;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		setContentView(R.layout.act_find_city);
		
		init();
		initListener();
	}

	@Override
	public void onBackPressed() {
		// Back first clears non-empty search text, and the text watcher then restores the hot
		// list; only an empty field lets back leave the screen.
		if( TextUtils.isEmpty(vFindKey.getText()) ){
			super.onBackPressed();
		}else{
			vFindKey.setText(null);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if( db != null ){
			db.close();
			db = null;
		}
	}
	private void init() {
		db = new ToolsDB();
		db.openDB(ActivityFindCity.this);

		vFindCityGrid = (GridView) findViewById(R.id.act_find_city_grid);
		vFindKey = (EditText) findViewById(R.id.act_find_city_key);
		vFindKey.addTextChangedListener(this);
		vHotTitle = (TextView) findViewById(R.id.act_find_city_hot_title);
		vBtnClear = (ImageButton) findViewById(R.id.act_find_city_ok);
		vBtnClear.setVisibility(View.GONE);

		AdapterCityGrid adapter = new AdapterCityGrid(this);
		vFindCityGrid.setAdapter(adapter);

		// This view replaces the grid whenever the adapter has no items, for example when a search
		// matches nothing.
		vFindCityGrid.setEmptyView(findViewById(R.id.act_find_city_empty));
		
	}
	
	
	private void initListener(){
		vBtnClear.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				vFindKey.setText(null);
				vBtnClear.setVisibility(View.GONE);
				vHotTitle.setVisibility(View.VISIBLE);
			}
		});
		vFindCityGrid.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Hides the keyboard on touch down; returning false lets the grid still scroll and
				// take clicks.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					hideSoftKey();
				}
				return false;
			}
		});

		vFindCityGrid.setOnItemClickListener(new OnItemClickListener() {
			@SuppressWarnings("unchecked")
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Map<String, Object> mapCity = ((AdapterCityGrid) parent.getAdapter())
						.getItem(position);
				String title = (String) mapCity.get("name");
				String postID = (String) mapCity.get("posID");
				// With an empty search field, levels 0, 2 and 3 narrow the list to cities whose
				// posID starts with the clicked one's first 5 or 7 characters, e.g. level-0 posID
				// 101010100 gives key 10101. With typed text, or at any other level, the city is
				// chosen outright.
				switch (ToolUtils.getCityLevel(postID)) {
				case 0:
					if (!TextUtils.isEmpty(vFindKey.getText())) {
						gotoCycle(title, postID);
					} else {
						setSelect(title, postID.substring(0, 5));
					}
					break;
				case 2:
				case 3:
					if (!TextUtils.isEmpty(vFindKey.getText())) {
						gotoCycle(title, postID);
					} else {
						setSelect(title, postID.substring(0, 7));
					}
					break;
				default:
					gotoCycle(title, postID);
					break;
				}
			}
		});
	}
	private void initData() {
		// Defaults to 0 when the extra is absent.
		nWidgetId = getIntent().getIntExtra("intent_key_widget_id", 0);
		setGridAdapter(null,N_GRID_4ROWS,false);
		if (vFindKey != null)
			vFindKey.setText(null);
	}

	private void setSelect(String title, String key) {
		String where = "posID like '" + key + "%'";
		setGridAdapter(where,N_GRID_4ROWS,true);
		
		// The watcher is detached while the title is written, so this text doesn't start a name
		// search that would replace the drill-down list; it is reattached afterwards.
		vFindKey.removeTextChangedListener(this);
		vFindKey.setText(title);
		vBtnClear.setVisibility(View.VISIBLE);
		vHotTitle.setVisibility(View.GONE);
		vFindKey.addTextChangedListener(this);
	}

	/**
	 * A null strWhere loads the hot-city list. type sets both the column count and the adapter's
	 * layout type.
	 */
	private void setGridAdapter(String strWhere,int type,boolean first) {
		// The same adapter is reused and set again below, so the grid rebuilds its cells for the
		// new data, type and column count.
		AdapterCityGrid adapter = (AdapterCityGrid) vFindCityGrid.getAdapter();
		vFindCityGrid.setNumColumns(type);
		if(strWhere==null){
			adapter.setData(db.getHotCity());
		}else{
			adapter.setData(db.getCity(strWhere));
		}
		adapter.setType(type);
		adapter.setFirst(first);
		vFindCityGrid.setAdapter(adapter);
	}

	private void hideSoftKey() {
		InputMethodManager im = (InputMethodManager) getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
		if (im != null) {
			im.hideSoftInputFromWindow(vFindKey.getWindowToken(), 0);
		}
	}
	private void gotoCycle(String strName, String postId) {
		// With a widget id, the city is stored on that widget and an update service starts; no
		// link row is added and the activity stays open.
		if(nWidgetId>0){
			db.updateWidget(nWidgetId, postId);
			ToolUtils.startServiceUpdate(ActivityFindCity.this, true);
			return;
		}
		// The link row is inserted only when none exists for this posID, so picking a city again
		// adds no duplicate.
		if (db.getLinkCity("posID=" + postId) == null) {
			db.insertLinkCity(strName, postId);
		}
		
		ToolUtils.gotoWeatherCycle(ActivityFindCity.this, getLocalClassName(),strName, postId);
	}
	
	
	public void afterTextChanged(Editable s) {
		String strWhere = null;
		// strLower is used only to classify the first character. The query uses the typed text
		// with quotes doubled.
		String strLower = s.toString().toLowerCase();
		// quotes doubled so the typed text stays inside the SQL string literal
		String strQuoted = s.toString().replace("'", "''");
		if( !TextUtils.isEmpty(strLower) ){
			char ch = strLower.charAt(0);
			// Digit input: more than 4 characters matches area_code only, one character leaves
			// strWhere null, and 2 to 4 (e.g. "010") match phone_code or area_code. Input starting
			// with a letter matches a pinyin prefix, and any other first character searches name,
			// plus parent and root prefixes from two characters on.
			if( ch >='0' && ch <= '9'){
				if( strLower.length()>4 ){
					strWhere = "area_code like '" + strQuoted + "%'";
				}else if( strLower.length()< 2 ){
					strWhere = null;
				}else{
					strWhere = "phone_code like '" + strQuoted + "%' or area_code like '" + strQuoted + "%'";
				}
			}else if( ch >='a' && ch <= 'z'){
				strWhere = "pinyin like '" + strQuoted + "%'";
			}else{
				if( strLower.length()<2 ){
					strWhere = "name like '%" + strQuoted + "%'";
				}else{
					strWhere = "name like '%" + strQuoted + "%' or parent like '" + strQuoted + "%' or root like '" + strQuoted + "%'";
				}
			}

			vBtnClear.setVisibility(View.VISIBLE);
			vHotTitle.setVisibility(View.GONE);
		}else{
			vBtnClear.setVisibility(View.GONE);
			vHotTitle.setVisibility(View.VISIBLE);
		}
		// A null clause brings back the 4-column hot list, even for a single digit while the clear
		// button shows; any clause gives the 1-column result list.
		if(strWhere==null)
			setGridAdapter(strWhere,N_GRID_4ROWS,false);
		else
			setGridAdapter(strWhere,N_GRID_1ROWS,false);
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {}

	public void onTextChanged(CharSequence s, int start, int before, int count) {}
}
