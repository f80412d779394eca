/*
 * Animates weather particles over a rectangle of the view. setWeatherType picks the weather and
 * the particle count and, on a change, reset re-seeds the particles and loads the bitmaps that
 * weather draws into the img slots. show starts a worker thread that steps every active particle
 * about every N_FRAME ms and posts a redraw, and onDraw then paints each particle. Each weather
 * has a matching resetMe_, run_ and draw_ method working on the same ModelWeatherAniPartice
 * fields, so the worker thread writes the state that onDraw reads on the UI thread. init should
 * come before setWeatherType, because reset places particles inside that rectangle.
 */
package com.miui.weather.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.miui.weather.R;
import com.miui.weather.model.ModelWeatherAniPartice;

import java.util.Random;

public class ViewWeatherFg extends View implements Runnable {
	public static final int N_ANI_NULL = 0;
	public static final int N_ANI_SUN = 1;
	public static final int N_ANI_CLOUD = 2;
	public static final int N_ANI_RAIN = 3;
	public static final int N_ANI_SNOW = 4;
	public static final int N_ANI_RAIN_SNOW = 5;
	public static final int N_ANI_CLOUD_SKY = 6;
	public static final int N_ANI_HAIL = 7;
	public static final int N_ANI_THUNDER = 8;
	/**
	 * Target frame period in milliseconds for the loop in run.
	 */
	private static final int N_FRAME = 50;
	/**
	 * Size of the particle pool; setWeatherType takes the requested count modulo this, so 120
	 * gives 20 and 100 gives 0.
	 */
	public static final int N_MAX = 100;

	private boolean blnRun;
	private volatile Thread objThread;
	private int nScreenWidth;
	private int nScreenHeight;
	/**
	 * Area the particles fall into, in view pixels; these defaults hold until init is called.
	 */
	private int nAniX = 100;
	private int nAniY = 50;
	private int nAniWidth = 280;
	private int nAniHeight = 300;

	private Bitmap img[] = null;
	private Random rd = new Random();
	/**
	 * Pool of N_MAX particles built once in initSrc and reused; only the first nCurrParticleNums
	 * are stepped and drawn.
	 */
	private ModelWeatherAniPartice objModel[];
	private int nWeatherType = N_ANI_NULL;
	private int nCurrParticleNums = 0;
	/**
	 * Wind shared by all particles, set by resetGlobalEnv and zeroed by reset; for thunder,
	 * nGlobalVx (0 or 1) also picks the lightning scale.
	 */
	private int nGlobalVx = 0;
	private int nGlobalVy = 0;
	/**
	 * Frames left until resetGlobalEnv picks a new wind; for thunder its last values 2, 1 and 0
	 * drive the flash in draw_Thunder.
	 */
	private int nGlobalTime = 0;
	private static long lTime = 0;

	public ViewWeatherFg(Context context) {
		super(context);
		initSrc();
	}

	public ViewWeatherFg(Context context, AttributeSet attrs) {
		super(context, attrs);
		initSrc();
	}

	/**
	 * Re-seeds only when the type or the count differs, so repeated calls with the same values
	 * leave a running animation undisturbed. After hide the type is N_ANI_NULL, so the next call
	 * always resets.
	 */
	public void setWeatherType(int type, int nParticle) {
		int nums = nParticle % N_MAX;
		if (nWeatherType != type || nCurrParticleNums != nums) {
			nWeatherType = type;
			nCurrParticleNums = nums;
			reset();
		}
	}

	public void init(int x, int y, int width, int height) {
		this.nAniX = x;
		this.nAniY = y;
		this.nAniWidth = width;
		this.nAniHeight = height;
	}

	/**
	 * Starts at most one animation thread. A show after hide starts a new one, and the thread of
	 * the earlier show ends at its next pass.
	 */
	public void show() {
		if (!blnRun) {
			blnRun = true;
			objThread = new Thread(this);
			objThread.start();
		}
	}

	/**
	 * Clearing blnRun makes the current thread leave its loop at its next check, and N_ANI_NULL
	 * makes onDraw and run skip every particle meanwhile.
	 */
	public void hide() {
		blnRun = false;
		nWeatherType = N_ANI_NULL;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// One Paint serves every particle of the frame, so an alpha or color set by one draw_
		// method carries over to the next particle unless that one sets its own.
		if (nWeatherType != N_ANI_NULL && img != null) {
			final Paint paint = new Paint();
			final Matrix matrix = new Matrix();
			paint.setAntiAlias(true);

			for (int i = 0; i < nCurrParticleNums; i++) {
				switch (nWeatherType) {
				case N_ANI_SUN:
					draw_Sun(objModel[i], canvas, paint);
					break;
				case N_ANI_CLOUD:
					draw_Cloud(objModel[i], canvas, paint);
					break;
				case N_ANI_RAIN:
					draw_Rain(objModel[i], canvas, paint, matrix);
					break;
				case N_ANI_SNOW:
					draw_Snow(objModel[i], canvas, paint, matrix);
					break;
				case N_ANI_RAIN_SNOW:
					draw_RainAndSnow(objModel[i], canvas, paint, matrix);
					break;
				case N_ANI_CLOUD_SKY:
					draw_CloudSky(objModel[i], canvas, paint);
					break;
				case N_ANI_HAIL:
					draw_Hail(objModel[i], canvas, paint, matrix);
					break;
				case N_ANI_THUNDER:
					draw_Thunder(objModel[i], canvas, paint, matrix);
					break;
				}
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes the offered sizes whatever the measure mode; the stored size bounds snow wrapping
		// and the thunder overlay.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		nScreenWidth = width;
		nScreenHeight = height;

		setMeasuredDimension(width, height);
	}

	public void run() {
		while (blnRun && objThread == Thread.currentThread()) {
			if (nWeatherType != N_ANI_NULL) {
				// only snow, rain_snow and thunder change the global environment
				switch (nWeatherType) {
				case N_ANI_SNOW:
				case N_ANI_THUNDER:
				case N_ANI_RAIN_SNOW:
					// After reset nGlobalTime is 0, so the first pass takes it to -1 and picks a
					// wind at once.
					nGlobalTime--;
					if (nGlobalTime < 0) {
						resetGlobalEnv();
					}
					break;
				}

				for (int i = 0; i < nCurrParticleNums; i++) {
					switch (nWeatherType) {
					case N_ANI_SUN:
						run_Sun(objModel[i]);
						break;
					case N_ANI_CLOUD:
						run_Cloud(objModel[i]);
						break;
					case N_ANI_RAIN:
						run_Rain(objModel[i]);
						break;
					case N_ANI_SNOW:
						run_Snow(objModel[i]);
						break;
					case N_ANI_RAIN_SNOW:
						run_RainAndSnow(objModel[i]);
						break;
					case N_ANI_CLOUD_SKY:
						run_CloudSky(objModel[i]);
						break;
					case N_ANI_HAIL:
						run_Hail(objModel[i]);
						break;
					case N_ANI_THUNDER:
						run_Thunder(objModel[i]);
						break;
					}
				}
				this.postInvalidate();
			}

			// Sleeps N_FRAME minus the time since the previous sleep ended, with a minimum of
			// 10 ms. lTime is static, so all instances share it. Exceptions, including interrupts,
			// are swallowed, so only blnRun or a newer thread ends the loop.
			try {
				long lDelta = System.currentTimeMillis() - lTime;
				if (lDelta > N_FRAME) {
					Thread.sleep(10);
				} else {
					Thread.sleep(N_FRAME - lDelta);
				}
				lTime = System.currentTimeMillis();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Seeds the random source with the clock, fills the whole pool and makes four bitmap slots,
	 * the number thunder fills.
	 */
	private void initSrc() {
		int i = 0;
		rd.setSeed(System.currentTimeMillis());
		objModel = new ModelWeatherAniPartice[N_MAX];
		for (i = 0; i < N_MAX; i++) {
			objModel[i] = new ModelWeatherAniPartice();
		}

		img = new Bitmap[4];
	}

	private void reset() {
		int i = 0;

		nGlobalTime = 0;
		nGlobalVx = 0;
		nGlobalVy = 0;

		// Each case re-seeds the active particles and loads the slots its draw_ method indexes;
		// slots a weather does not load keep bitmaps from an earlier weather.
		switch (nWeatherType) {
		case N_ANI_SUN:
			for (i = 0; i < nCurrParticleNums; i++) {
				resetMe_Sun(objModel[i]);
			}
			break;

		case N_ANI_CLOUD:
			for (i = 0; i < nCurrParticleNums; i++) {
				resetMe_Cloud(objModel[i]);
			}
			img[0] = ((BitmapDrawable) (mContext.getResources().getDrawable(R.drawable.z_4))).getBitmap();
			img[1] = ((BitmapDrawable) (mContext.getResources().getDrawable(R.drawable.z_5))).getBitmap();
			break;

		case N_ANI_RAIN:
			for (i = 0; i < nCurrParticleNums; i++) {
				resetMe_Rain(objModel[i]);
			}
			img[0] = ((BitmapDrawable) (mContext.getResources().getDrawable(R.drawable.z_1))).getBitmap();
			img[1] = ((BitmapDrawable) (mContext.getResources().getDrawable(R.drawable.z_3))).getBitmap();
			img[2] = ((BitmapDrawable) (mContext.getResources().getDrawable(R.drawable.z_9))).getBitmap();
			break;

		case N_ANI_SNOW:
			for (i = 0; i < nCurrParticleNums; i++) {
				resetMe_Snow(objModel[i]);
			}
			img[0] = ((BitmapDrawable) (mContext.getResources().getDrawable(R.drawable.z_2))).getBitmap();
			break;

		case N_ANI_RAIN_SNOW:
			for (i = 0; i < nCurrParticleNums; i++) {
				resetMe_RainAndSnow(objModel[i]);
			}
			img[0] = ((BitmapDrawable) (mContext.getResources().getDrawable(R.drawable.z_1))).getBitmap();
			img[1] = ((BitmapDrawable) (mContext.getResources().getDrawable(R.drawable.z_2))).getBitmap();
			break;

		case N_ANI_CLOUD_SKY:
			for (i = 0; i < nCurrParticleNums; i++) {
				resetMe_CloudSky(objModel[i]);
			}
			img[0] = ((BitmapDrawable) (mContext.getResources().getDrawable(R.drawable.z_6))).getBitmap();
			break;

		case N_ANI_HAIL:
			for (i = 0; i < nCurrParticleNums; i++) {
				resetMe_Hail(objModel[i]);
			}
			img[0] = ((BitmapDrawable) (mContext.getResources().getDrawable(R.drawable.z_7))).getBitmap();
			img[1] = ((BitmapDrawable) (mContext.getResources().getDrawable(R.drawable.z_8))).getBitmap();
			break;

		case N_ANI_THUNDER:
			for (i = 0; i < nCurrParticleNums; i++) {
				resetMe_Thunder(objModel[i]);
			}
			img[0] = ((BitmapDrawable) (mContext.getResources().getDrawable(R.drawable.z_1))).getBitmap();
			img[1] = ((BitmapDrawable) (mContext.getResources().getDrawable(R.drawable.z_3))).getBitmap();
			img[2] = ((BitmapDrawable) (mContext.getResources().getDrawable(R.drawable.z_9))).getBitmap();
			img[3] = ((BitmapDrawable) (mContext.getResources().getDrawable(R.drawable.z_10))).getBitmap();
			break;
		}
	}

	private void resetGlobalEnv() {
		// Holds the wind for 3 to 202 frames; nGlobalVx is 0 or 1.
		nGlobalTime = rd.nextInt(200) + 3;
		nGlobalVx = rd.nextInt(2);
		nGlobalVy = 0;
	}

	/**
	 * Places a cloud at x 100 to 199 and y 150 to 249, with a lifetime of 600 to 1199 frames, a
	 * peak alpha of 225 to 254 and one of two bitmaps.
	 */
	private void resetMe_Cloud(ModelWeatherAniPartice obj) {
		obj.nX = rd.nextInt(100) + 100;
		obj.nY = rd.nextInt(100) + 150;
		obj.nLive = 0;
		obj.nWait = rd.nextInt(600) + 600;
		obj.nColor = rd.nextInt(30) + 225;
		obj.nType = rd.nextInt(2);
	}

	private void run_Cloud(ModelWeatherAniPartice obj) {
		obj.nLive++;
		if (obj.nLive > obj.nWait) {
			resetMe_Cloud(obj);
		}
	}

	private void draw_Cloud(ModelWeatherAniPartice obj, Canvas canvas, Paint paint) {
		int alpha = 0;
		// Alpha ramps up over the first 100 frames and down over the last 100. With nColor 240 and
		// nWait 800, nLive 50 gives 120, nLive 400 gives 240 and nLive 750 gives 120.
		if (obj.nLive < 100) {
			alpha = obj.nColor * obj.nLive / 100;
		} else {
			if (obj.nLive > obj.nWait - 100) {
				alpha = obj.nColor * (obj.nWait - obj.nLive) / 100;
			} else {
				alpha = obj.nColor;
			}
		}
		paint.setAlpha(alpha);
		canvas.drawBitmap(img[obj.nType], obj.nX, obj.nY, paint);
	}

	private void resetMe_CloudSky(ModelWeatherAniPartice obj) {
		obj.nX = 0;
		obj.nY = 50;
		obj.nLive = 0;
		obj.nWait = 0;
	}

	/**
	 * nLive advances one pixel every fourth frame and wraps from 403 back to 0.
	 */
	private void run_CloudSky(ModelWeatherAniPartice obj) {
		obj.nWait++;
		if (obj.nWait > 3) {
			obj.nWait = 0;

			obj.nLive++;
			if (obj.nLive > 403) {
				obj.nLive = 0;
			}
		}
	}

	/**
	 * Three copies 403 pixels apart tile the band; at nLive 403 they stand at 0, 403 and 806, and
	 * nLive 0 puts them at -403, 0 and 403, so the wrap causes no jump.
	 */
	private void draw_CloudSky(ModelWeatherAniPartice obj, Canvas canvas, Paint paint) {
		int nX = (int) obj.nX + obj.nLive;
		canvas.drawBitmap(img[0], nX - 403, obj.nY, paint);
		canvas.drawBitmap(img[0], nX, obj.nY, paint);
		canvas.drawBitmap(img[0], nX + 403, obj.nY, paint);
	}

	/**
	 * Drops start at a random x inside the area and a y from minus three area heights to -1, so
	 * they enter over many frames. nZ (100 to 254) sets alpha and scale, and nLive (0 to 79) is
	 * how far above the area's bottom the drop lands.
	 */
	private void resetMe_Rain(ModelWeatherAniPartice obj) {
		obj.nX = rd.nextInt(nAniWidth) + nAniX;
		obj.nY = rd.nextInt(nAniHeight * 3) - nAniHeight * 3;
		obj.nZ = rd.nextInt(155) + 100;
		obj.nLive = rd.nextInt(80);
		obj.nVx = 0;
		obj.nVy = 30;
		obj.nType = 0;
	}

	private void run_Rain(ModelWeatherAniPartice obj) {
		switch (obj.nType) {
		case 0:
			// A drop moves while its next step stays above the landing line. With nAniY 50,
			// nAniHeight 300 and nLive 40 it moves while nY is below 280, landing between 280 and
			// 309; it then becomes a splash with nLive reused as a frame counter.
			if (obj.nY < nAniY + nAniHeight - obj.nLive - obj.nVy) {
				obj.nX += obj.nVx;
				obj.nY += obj.nVy;
			} else {
				obj.nType = 1;
				obj.nLive = 0;
			}
			break;
		case 1:
			// The splash lasts 20 frames, nLive 0 to 19, before the drop is re-seeded.
			if (obj.nLive < 19) {
				obj.nLive++;
			} else {
				resetMe_Rain(obj);
			}
			break;
		}
	}

	private void draw_Rain(ModelWeatherAniPartice obj, Canvas canvas, Paint paint, Matrix matrix) {

		switch (obj.nType) {
		case 0:
			paint.setAlpha((int) obj.nZ);
			// Centering the 38-pixel-high drop 19 pixels higher puts its lower end at nY when the
			// scale is 1.
			drawImage(canvas, paint, img[0], 8, 38, 0, 0, obj.nX, obj.nY - 19, obj.nZ / 255);
			break;
		case 1:
			paint.setAlpha((int) obj.nZ);
			// nLive / 5 picks splash frame 0 to 3 from a sheet of 80-pixel-wide cells; the second
			// layer is added only above 50 particles.
			drawImage(canvas, paint, img[1], 80, 26, obj.nLive / 5, 0, obj.nX, obj.nY, obj.nZ / 255);
			if (nCurrParticleNums > 50) {
				drawImage(canvas, paint, img[2], 24, 10, obj.nLive / 5, 0, obj.nX, obj.nY, obj.nZ / 255);
			}
			break;
		}
	}

	private void resetMe_Sun(ModelWeatherAniPartice obj) {
		obj.nLive = 0;
	}

	/**
	 * nLive cycles from 0 to 360, then restarts at 0.
	 */
	private void run_Sun(ModelWeatherAniPartice obj) {
		obj.nLive++;
		if (obj.nLive > 360) {
			obj.nLive = 0;
		}
	}

	private void draw_Sun(ModelWeatherAniPartice obj, Canvas canvas, Paint paint) {
		if (obj.nLive > 15) {
		}
	}

	/**
	 * Flakes are placed like rain, but drift right by 1 or 2 and fall 1 to 3 pixels a frame; nLive
	 * (0 to 49) sets how far above the area's bottom they are re-seeded.
	 */
	private void resetMe_Snow(ModelWeatherAniPartice obj) {
		obj.nX = rd.nextInt(nAniWidth) + nAniX;
		obj.nY = rd.nextInt(nAniHeight * 3) - nAniHeight * 3;
		obj.nZ = rd.nextInt(155) + 100;
		obj.nLive = rd.nextInt(50);
		obj.nVx = rd.nextInt(2) + 1;
		obj.nVy = rd.nextInt(3) + 1;
	}

	private void run_Snow(ModelWeatherAniPartice obj) {
		// The wind is added on top of the flake's own drift, weighted by a factor computed from
		// nZ.
		obj.nX = obj.nX + obj.nVx + nGlobalVx * (1.0f + (255 - obj.nZ) / 255);
		obj.nY = obj.nY + obj.nVy + nGlobalVy;
		// Flakes leaving either side reappear on the other; -34 is one width of the 34-pixel flake
		// sprite off the left edge.
		if (obj.nX < -34) {
			obj.nX = nScreenWidth;
		} else {
			if (obj.nX > nScreenWidth) {
				obj.nX = -34;
			}
		}
		if (obj.nY > nAniHeight + nAniY - obj.nLive) {
			resetMe_Snow(obj);
		}
	}

	private void draw_Snow(ModelWeatherAniPartice obj, Canvas canvas, Paint paint, Matrix matrix) {
		paint.setAlpha((int) obj.nZ);
		drawImage(canvas, paint, img[0], 34, 34, 0, 0, obj.nX, obj.nY, obj.nZ / 255);
	}

	private void resetMe_RainAndSnow(ModelWeatherAniPartice obj) {
		obj.nX = rd.nextInt(nAniWidth) + nAniX;
		obj.nY = rd.nextInt(nAniHeight * 3) - nAniHeight * 3;
		obj.nZ = rd.nextInt(155) + 100;
		obj.nLive = rd.nextInt(50);
		// One particle in five (nType 0) is a flake with snow's speeds; the rest are drops falling
		// 20 pixels a frame.
		obj.nType = rd.nextInt(5);

		switch (obj.nType) {
		case 0:
			obj.nVx = rd.nextInt(2) + 1;
			obj.nVy = rd.nextInt(3) + 1;
			break;
		default:
			obj.nVx = 0;
			obj.nVy = 20;
			break;
		}
	}

	private void run_RainAndSnow(ModelWeatherAniPartice obj) {
		switch (obj.nType) {
		case 0:
			obj.nX = obj.nX + obj.nVx + nGlobalVx * (1.0f + (255 - obj.nZ) / 255);
			obj.nY = obj.nY + obj.nVy + nGlobalVy;
			if (obj.nX < -34) {
				obj.nX = nScreenWidth;
			} else {
				if (obj.nX > nScreenWidth) {
					obj.nX = -34;
				}
			}
			if (obj.nY > nAniHeight + nAniY - obj.nLive) {
				resetMe_RainAndSnow(obj);
			}
			break;
		default:
			// Drops here end without a splash: they are re-seeded as soon as the next step would
			// cross the landing line.
			if (obj.nY < nAniY + nAniHeight - obj.nLive - obj.nVy) {
				obj.nX += obj.nVx;
				obj.nY += obj.nVy;
			} else {
				resetMe_RainAndSnow(obj);
			}
			break;
		}
	}

	/**
	 * Flakes use img[1] and drops img[0], the same bitmaps reset loads for snow and for rain's
	 * drops.
	 */
	private void draw_RainAndSnow(ModelWeatherAniPartice obj, Canvas canvas, Paint paint, Matrix matrix) {
		paint.setAlpha((int) obj.nZ);
		switch (obj.nType) {
		case 0:
			drawImage(canvas, paint, img[1], 34, 34, 0, 0, obj.nX, obj.nY, obj.nZ / 255);
			break;
		default:
			drawImage(canvas, paint, img[0], 8, 38, 0, 0, obj.nX, obj.nY - 19, obj.nZ / 255);
			break;
		}
	}

	/**
	 * nLive starts at 0 here because hail takes its landing height from nZ, not from nLive.
	 */
	private void resetMe_Hail(ModelWeatherAniPartice obj) {
		obj.nX = rd.nextInt(nAniWidth) + nAniX;
		obj.nY = rd.nextInt(nAniHeight * 3) - nAniHeight * 3;
		obj.nZ = rd.nextInt(155) + 100;
		obj.nVx = 0;
		obj.nVy = 30;
		obj.nType = 0;
		obj.nLive = 0;
	}

	private void run_Hail(ModelWeatherAniPartice obj) {
		switch (obj.nType) {
		case 0:
			// The landing line sits fStopOffset, at most 80 pixels, above the area's bottom.
			float fStopOffset = 80.0f * (1 - (obj.nZ) / 255);
			if (obj.nY < nAniY + nAniHeight - fStopOffset - obj.nVy) {
				obj.nX += obj.nVx;
				obj.nY += obj.nVy;
			} else {
				obj.nType = 1;
				obj.nLive = 0;
			}
			break;
		case 1:
			if (obj.nLive < 19) {
				obj.nLive++;
			} else {
				// After 20 impact frames the stone is re-seeded through resetMe_Rain, which puts
				// it back above the area as type 0.
				resetMe_Rain(obj);
			}
			break;
		}
	}

	private void draw_Hail(ModelWeatherAniPartice obj, Canvas canvas, Paint paint, Matrix matrix) {

		switch (obj.nType) {
		case 0:
			paint.setAlpha((int) obj.nZ);
			drawImage(canvas, paint, img[0], 33, 34, 0, 0, obj.nX, obj.nY - 17, obj.nZ / 255);
			break;
		case 1:
			// The impact image fades out over its 20 frames: with nZ 200, nLive 10 gives alpha
			// 100.
			paint.setAlpha((int) obj.nZ * (20 - obj.nLive) / 20);
			drawImage(canvas, paint, img[1], 175, 80, 0, 0, obj.nX, obj.nY, obj.nZ / 255);
			break;
		}
	}

	private void resetMe_Thunder(ModelWeatherAniPartice obj) {
		obj.nX = rd.nextInt(nAniWidth) + nAniX;
		obj.nY = rd.nextInt(nAniHeight * 3) - nAniHeight * 3;
		obj.nZ = rd.nextInt(155) + 100;
		obj.nLive = rd.nextInt(80);
		obj.nVx = 0;
		obj.nVy = 30;
		obj.nType = 0;
	}

	private void run_Thunder(ModelWeatherAniPartice obj) {
		switch (obj.nType) {
		case 0:
			if (obj.nY < nAniY + nAniHeight - obj.nLive - obj.nVy) {
				obj.nX += obj.nVx;
				obj.nY += obj.nVy;
			} else {
				obj.nType = 1;
				obj.nLive = 0;
			}
			break;
		case 1:
			if (obj.nLive < 19) {
				obj.nLive++;
			} else {
				resetMe_Rain(obj);
			}
			break;
		}
	}

	private void draw_Thunder(ModelWeatherAniPartice obj, Canvas canvas, Paint paint, Matrix matrix) {
		// As nGlobalTime counts down, 2 draws a white flash, 1 a dark overlay with the bolt, and 0
		// the bolt alone, once a frame (with the first particle).
		if (nGlobalTime < 3 && obj == objModel[0]) {
			int x = nAniX + nAniWidth / 2;
			// A scale of 1 or 2. A centre at 242 * nScale / 2 puts the bolt's top edge at y = 0.
			int nScale = nGlobalVx + 1;
			switch (nGlobalTime) {
			case 0:
				drawImage(canvas, paint, img[3], 155, 242, 0, 0, x, 242 * nScale / 2, nScale);
				break;
			case 1:
				paint.setColor(0xa0000000);
				canvas.drawRect(0, 0, nScreenWidth, nScreenHeight, paint);
				drawImage(canvas, paint, img[3], 155, 242, 0, 0, x, 242 * nScale / 2, nScale);
				break;
			case 2:
				paint.setColor(0xa0ffffff);
				canvas.drawRect(0, 0, nScreenWidth, nScreenHeight, paint);
				break;
			}
		}

		// Drops are drawn after the flash, so in every frame they stay on top of the overlay.
		switch (obj.nType) {
		case 0:
			paint.setAlpha((int) obj.nZ);
			drawImage(canvas, paint, img[0], 8, 38, 0, 0, obj.nX, obj.nY - 19, obj.nZ / 255);
			break;
		case 1:
			paint.setAlpha((int) obj.nZ);
			drawImage(canvas, paint, img[1], 80, 26, obj.nLive / 5, 0, obj.nX, obj.nY, obj.nZ / 255);
			if (nCurrParticleNums > 50) {
				drawImage(canvas, paint, img[2], 24, 10, obj.nLive / 5, 0, obj.nX, obj.nY, obj.nZ / 255);
			}
			break;
		}

	}

	/**
	 * Cuts cell (indexX, indexY) of imgW by imgH pixels from a sprite sheet and draws it centered
	 * on (screenX, screenY), scaled by scale. For indexX 2 and imgW 80 the source spans x 160 to
	 * 240; at scale 0.5 it is drawn 40 wide, from screenX - 20 to screenX + 20.
	 */
	private void drawImage(Canvas canvas, Paint paint, Bitmap img, int imgW, int imgH, int indexX, int indexY, float screenX, float screenY, float scale) {
		Rect src = new Rect();
		RectF dest = new RectF();
		src.left = indexX * imgW;
		src.top = indexY * imgH;
		src.right = (indexX + 1) * imgW;
		src.bottom = (indexY + 1) * imgH;
		float itemW = scale * imgW;
		float itemH = scale * imgH;
		dest.left = screenX - itemW / 2.0f;
		dest.top = screenY - itemH / 2.0f;
		dest.right = screenX + itemW / 2.0f;
		dest.bottom = screenY + itemH / 2.0f;
		canvas.drawBitmap(img, src, dest, paint);
	}

}
