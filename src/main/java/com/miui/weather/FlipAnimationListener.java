/*
 * Chains the two phases of the page fade. When a start phase's fade-out ends, it hides that page,
 * shows the other and starts phase+1 on it. When an end phase finishes, it clears blnRotateFlag so
 * another fade can start.
 */
package com.miui.weather;

import android.view.View;
import android.view.animation.Animation;

class FlipAnimationListener implements Animation.AnimationListener {

	private final ActivityWeatherCycle activity;
	private final int aniIndex;
	private final View from;
	private final View to;
	
	FlipAnimationListener(ActivityWeatherCycle activity, int aniIndex, View from, View to) {
		this.activity = activity;
		this.aniIndex = aniIndex;
		this.from = from;
		this.to = to;
	}
	
	public void onAnimationEnd(Animation animation) {
		switch (aniIndex) {
			//打开或关闭的开始阶段
			case ActivityWeatherCycle.N_ANI_INDEX_OPEN_START :
			case ActivityWeatherCycle.N_ANI_INDEX_CLOSE_START : {
				from.setVisibility(View.GONE);
				to.setVisibility(View.VISIBLE);
				from.clearAnimation();
				// The views are swapped so that the page just made visible runs the fade-in.
				activity.applyFlipAni(to, from, aniIndex + 1);
				break;
			}
			//打开或关闭的结束阶段
	    	case ActivityWeatherCycle.N_ANI_INDEX_OPEN_END :
	    	case ActivityWeatherCycle.N_ANI_INDEX_CLOSE_END : {
	    		activity.blnRotateFlag = false;
	    		break;
	    	}
		}
	}
	
	public void onAnimationRepeat(Animation animation) {}
	
	public void onAnimationStart(Animation animation) {}
}
