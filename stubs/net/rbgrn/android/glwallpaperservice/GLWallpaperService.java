/*
 * Stand-in for the GLWallpaperService library, which no registry here serves. GLEngine calls its
 * Renderer from the engine's own surface callbacks and draws a frame every FRAME_MILLIS on the
 * main looper while visible. Like the library, it makes a new GL context for each surface, and
 * again when the wallpaper is shown after being hidden, since hiding releases the context. The
 * GL10 it passes stands in for the device: it draws nothing, hands out texture names in
 * glGenTextures, counted from 1 in each context, and keeps every call it gets in GLEngine.calls.
 */
package net.rbgrn.android.glwallpaperservice;

import android.os.Handler;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public abstract class GLWallpaperService extends WallpaperService {

	public interface Renderer {
		void onSurfaceCreated(GL10 gl, EGLConfig config);

		void onSurfaceChanged(GL10 gl, int width, int height);

		void onDrawFrame(GL10 gl);
	}

	public class GLEngine extends Engine {
		public static final int FRAME_MILLIS = 40;
		/** Each call the device got: its name, then its arguments, e.g. "glOrthof 210.0 690.0 0.0 705.0 -1.0 1.0". */
		public final List<String> calls = new ArrayList<String>();
		private GL10 gl;
		private final Handler handler = new Handler(Looper.getMainLooper());
		/**
		 * Frames here run on the main looper every FRAME_MILLIS, unlike the library, whose
		 * GLEngine draws on a GL thread of its own.
		 */
		private final Runnable frame = new Runnable() {
			public void run() {
				renderer.onDrawFrame(gl);
				handler.postDelayed(this, FRAME_MILLIS);
			}
		};
		private Renderer renderer;
		private int textureNames;
		private int width;
		private int height;
		private boolean hidden;

		public void setRenderer(Renderer renderer) {
			this.renderer = renderer;
		}

		private Object record(Method method, Object[] args) {
			StringBuilder call = new StringBuilder(method.getName());
			for (Object arg : args == null ? new Object[0] : args) {
				call.append(' ').append(arg instanceof int[] ? Arrays.toString((int[]) arg) : arg);
			}
			calls.add(call.toString());
			if (method.getName().equals("glGenTextures")) {
				int[] names = (int[]) args[1];
				for (int i = 0; i < (Integer) args[0]; i++) {
					names[(Integer) args[2] + i] = ++textureNames;
				}
			}
			return null;
		}

		/** A new context holds no textures and starts with identity matrices. */
		private void createContext() {
			gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
					new Class<?>[] { GL10.class }, (proxy, method, args) -> record(method, args));
			textureNames = 0;
			renderer.onSurfaceCreated(gl, null);
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
			createContext();
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			this.width = width;
			this.height = height;
			renderer.onSurfaceChanged(gl, width, height);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);
			handler.removeCallbacks(frame);
			if (visible && hidden) {
				createContext();
				renderer.onSurfaceChanged(gl, width, height);
			}
			hidden = !visible;
			if (visible) {
				handler.post(frame);
			}
		}

		@Override
		public void onDestroy() {
			handler.removeCallbacks(frame);
			super.onDestroy();
		}
	}
}
