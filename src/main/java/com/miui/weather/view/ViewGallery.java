package com.miui.weather.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * Gallery used by the layouts (weather pages, help pages).
 */
public class ViewGallery extends Gallery {

    public ViewGallery(Context context) {
        super(context);
    }

    public ViewGallery(Context context, AttributeSet attrs){
        super(context, attrs);
    }
}
