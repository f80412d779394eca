/*
 * Builds one help row per entry of Config.N_ARRAY_WEATHER_IMAGE_A0, with each row's item equal to
 * its position. getView asks ToolUtils.getWeatherNightImageResID for a night variant of that
 * index. A negative answer means there is none, so the row shows the day drawable plus margins
 * from N_ARRAY_WEATHER_IMAGE_A0_OFFSET. Otherwise it shows the night drawable with zero margins.
 */
package com.miui.weather.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.miui.weather.Config;
import com.miui.weather.R;
import com.miui.weather.tools.ToolUtils;

public class AdapterHelp extends BaseAdapter {

	private LayoutInflater objInflater = null;

	public AdapterHelp(Context context) {
		this.objInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return Config.N_ARRAY_WEATHER_IMAGE_A0.length;
	}

	@Override
	public Object getItem(int position) {
		// The item is the position itself, which getView uses as the weather index.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Integer nWeatherImageId = (Integer) getItem(position);

		View vHelpItem = objInflater.inflate(R.layout.listitem_help, parent,
				false);
		ImageView vMainImage = (ImageView) vHelpItem
				.findViewById(R.id.listitem_help_mainimage);

		int nNightResId = ToolUtils.getWeatherNightImageResID(null, null,
				nWeatherImageId, true);

		LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) vMainImage
				.getLayoutParams();

		if (nNightResId < 0) {
			// The offset table is indexed by the same position, so it needs at least as many
			// entries as N_ARRAY_WEATHER_IMAGE_A0.
			int[] offset = Config.N_ARRAY_WEATHER_IMAGE_A0_OFFSET[nWeatherImageId];

			lParams.leftMargin = offset[0];
			lParams.topMargin = offset[1];

			// weather drawables are consecutive resource ids from this base
			vMainImage.setImageResource(R.drawable.a0_00
					+ Config.N_ARRAY_WEATHER_IMAGE_A0[nWeatherImageId]);
		} else {
			lParams.topMargin = 0;
			lParams.leftMargin = 0;

			// night drawables are consecutive resource ids from this base
			vMainImage.setImageResource(R.drawable.b0_00 + nNightResId);
		}

		// Assigning the params again applies the changed margins to the view.
		vMainImage.setLayoutParams(lParams);

		return vHelpItem;
	}

}
