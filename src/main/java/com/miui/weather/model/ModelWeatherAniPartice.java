/*
 * Plain mutable record of one animation particle's state: public fields, no behaviour.
 */
package com.miui.weather.model;

public class ModelWeatherAniPartice {
	public int nType;
	
	public int nLive;
	
	public int nWait;
	
	public float nX;
	
	public float nY;
	
	public float nZ;
	
	public float nVx;
	
	public float nVy;
	
	public int nColor;
}
