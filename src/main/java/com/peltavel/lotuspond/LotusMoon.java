/*
 * Runs the wallpaper: when the system asks for an engine, the service stores itself and the
 * display's pixel size in static fields and builds an engine that renders through MyRenderer. The
 * engine forwards each touch to MyRenderer.touchEvent and stores each home-screen x offset,
 * raising MyRenderer.scroll.
 */
package com.peltavel.lotuspond;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import net.rbgrn.android.glwallpaperservice.GLWallpaperService;

/**
 * The wallpaper service that the wallpaper picker starts. Its engine hands a MyRenderer to GL and
 * passes touches and home-screen offsets on to it.
 */
public class LotusMoon extends GLWallpaperService {
	public static Context context;
	public static int screenWidth;
	public static int screenHeight;
	public static float xOffset;

	@Override
	public Engine onCreateEngine() {
		// These statics are set before the engine is built, so they already hold values when its
		// constructor creates the renderer.
		context = this;
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		return new LotusEngine();
	}

	class LotusEngine extends GLEngine {
		LotusEngine() {
			setRenderer(new MyRenderer());
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			// Touches reach onTouchEvent only after this is enabled.
			setTouchEventsEnabled(true);
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			MyRenderer.touchEvent(event);
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep,
				float yOffsetStep, int xPixelOffset, int yPixelOffset) {
			LotusMoon.xOffset = xOffset;
			MyRenderer.scroll = true;
		}
	}
}
