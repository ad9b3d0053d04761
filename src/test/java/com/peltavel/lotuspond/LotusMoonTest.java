/*
 * Robolectric tests that run the wallpaper end to end. The start helper creates the service's
 * engine and drives its surface and visibility callbacks as the system would. The frames helper
 * runs queued main-looper tasks to draw frames, and the GL calls that GLEngine records are
 * searched for draws and texture binds. Private renderer state is read by reflection, and settings
 * are written to the "setting" preferences before start.
 */
package com.peltavel.lotuspond;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.media.SoundPool;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import net.rbgrn.android.glwallpaperservice.GLWallpaperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LotusMoonTest {
	private static final int[] THUNDER = { R.raw.light1, R.raw.light2, R.raw.light3, R.raw.light4 };
	private GLWallpaperService.GLEngine engine;
	private MyRenderer renderer;

	/** Starts the wallpaper as the wallpaper picker does and makes it visible. */
	private void start() throws Exception {
		// The cast gives access to the engine's recorded calls.
		engine = (GLWallpaperService.GLEngine) Robolectric.setupService(LotusMoon.class).onCreateEngine();
		engine.onCreate(null);
		engine.onSurfaceCreated(null);
		engine.onSurfaceChanged(null, PixelFormat.RGBA_8888, 320, 470);
		// Becoming visible posts the first frame task on the main looper.
		engine.onVisibilityChanged(true);
		// renderer is private to GLEngine, so it is found by walking up the class chain.
		renderer = (MyRenderer) field(engine, "renderer");
	}

	/** Draws n frames and returns the GL calls that they made. */
	private List<String> frames(int n) {
		// calls keeps growing across frames and contexts, so it is cleared to return only this
		// run's calls.
		engine.calls.clear();
		for (int i = 0; i < n; i++) {
			// Each frame task draws and then reposts itself, so each task run here is one frame.
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		return new ArrayList<String>(engine.calls);
	}

	private static Object field(Object owner, String name) throws Exception {
		// Tries the owner's class, then each superclass in turn, so inherited private fields are
		// found; the loop ends only by returning or by rethrowing at Object.
		for (Class<?> type = owner.getClass();; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(owner);
			} catch (NoSuchFieldException e) {
				if (type.getSuperclass() == null) {
					throw e;
				}
			}
		}
	}

	/** Whether the calls drew the sprite that the renderer keeps in the named field. */
	private boolean drew(List<String> calls, String sprite) throws Exception {
		Object model = field(renderer, sprite);
		// A plant wraps its DrawModel, so the texture name is read from that model.
		if (model instanceof MyRenderer.Lotus) {
			model = ((MyRenderer.Lotus) model).drawModel;
		}
		// A sprite counts as drawn when its texture name was bound; 3553 is GL_TEXTURE_2D.
		return calls.contains("glBindTexture 3553 " + field(model, "textureId"));
	}

	private static int count(List<String> calls, String name) {
		int count = 0;
		for (String call : calls) {
			// Requiring an exact match or a following space keeps, for example, "glEnable" from
			// also counting "glEnableClientState".
			if (call.equals(name) || call.startsWith(name + " ")) {
				count++;
			}
		}
		return count;
	}

	private SoundPool soundPool() throws Exception {
		return (SoundPool) field(field(renderer, "soundManager"), "soundPool");
	}

	private static SharedPreferences settings() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE);
	}

	@Test
	public void startLoadsEverySpriteAndDrawsTheScene() throws Exception {
		start();
		// One texture a sprite: 34 from init and the background from initPara.
		assertEquals(35, count(engine.calls, "glGenTextures"));
		List<String> calls = frames(10);
		// Background, moon, two clouds, nine lotus plants and seven willow branches a frame, each
		// with its own texture, and every draw leaves the matrices as it found them.
		assertEquals(200, count(calls, "glDrawElements"));
		List<String> textures = new ArrayList<String>();
		for (String call : calls) {
			if (call.startsWith("glBindTexture") && !textures.contains(call)) {
				textures.add(call);
			}
		}
		assertEquals(20, textures.size());
		assertEquals(200, count(calls, "glPushMatrix"));
		assertEquals(200, count(calls, "glPopMatrix"));
		assertTrue(drew(calls, "moon") && drew(calls, "cloud1") && drew(calls, "bgDrawModel"));

		// Hidden and shown again, the wallpaper gets a new GL context: every texture and the
		// client arrays are set up in it once more.
		engine.onVisibilityChanged(false);
		// Cleared so the next count covers only the context made when the engine is shown again.
		engine.calls.clear();
		engine.onVisibilityChanged(true);
		assertEquals(35, count(engine.calls, "glGenTextures"));
		// Client-array state belongs to a context, so it has to be enabled again in the new one.
		assertTrue(engine.calls.contains("glEnableClientState " + GL10.GL_TEXTURE_COORD_ARRAY));
	}

	@Test
	public void heavyRainBringsAStormWithLightningAndThunder() throws Exception {
		// Stored before start, so rain level 3 is in place when the renderer sets up.
		settings().edit().putInt("rain", 3).commit();
		start();
		// 200 frames are enough for a storm to begin, since the timing test sees black1 first at
		// frame 101.
		List<String> calls = frames(200);
		assertTrue(drew(calls, "black1") && drew(calls, "black7") && drew(calls, "white3"));
		assertTrue(drew(calls, "rainDrawModel"));
		boolean bolt = false;
		for (int i = 1; i <= 4; i++) {
			if (drew(calls, "light" + i)) {
				bolt = true;
				// Each bolt must come with its own thunder: lightN plays THUNDER[N - 1].
				assertTrue(shadowOf(soundPool()).wasResourcePlayed(THUNDER[i - 1]));
			}
		}
		assertTrue(bolt);
	}

	@Test
	public void stormsComeRainIntervalFramesAfterTheLastEndedAndRainOffStopsThem() throws Exception {
		settings().edit().putInt("rain", 3).commit();
		start();
		// black1 shows in the first three frames of a storm's fade-in and the last three of its
		// fade-out.
		List<Integer> black1 = new ArrayList<Integer>();
		for (int frame = 1; frame <= 1250; frame++) {
			// Drawn one frame at a time, so the number of each frame that shows black1 is known.
			if (drew(frames(1), "black1")) {
				black1.add(frame);
			}
		}
		// The first storm begins at frame 101 and has faded out by 1143; the next begins at 1245,
		// 102 frames after the last frame that showed black1.
		assertEquals(Arrays.asList(101, 102, 103, 1141, 1142, 1143, 1245, 1246, 1247), black1);

		settings().edit().putInt("rain", 0).commit();
		// Creating the surface again makes the renderer read the new setting.
		engine.onSurfaceCreated(null);
		List<String> calls = frames(200);
		assertFalse(drew(calls, "black1") || drew(calls, "black7") || drew(calls, "rainDrawModel"));
	}

	@Test
	public void anOffsetPansTheView() throws Exception {
		start();
		// An offset of 0.5 with a step of 0.25 is the middle of five home screens; the glOrthof
		// prefix matches only the left and right bounds.
		engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, 0, 0);
		List<String> calls = frames(1);
		assertEquals(1, count(calls, "glOrthof 210.0 690.0"));
		// The pan must hold in the new context made on showing again, since the offset is kept in
		// a static field.
		engine.onVisibilityChanged(false);
		engine.onVisibilityChanged(true);
		assertEquals(1, count(frames(1), "glOrthof 210.0 690.0"));
	}

	@Test
	public void aFlingSetsRestingPlantsSwaying() throws Exception {
		start();
		List<MyRenderer.Lotus> plants = new ArrayList<MyRenderer.Lotus>();
		plants.addAll((List<MyRenderer.Lotus>) field(renderer, "lotusItems"));
		plants.addAll((List<MyRenderer.Lotus>) field(renderer, "liuItems"));
		for (MyRenderer.Lotus plant : plants) {
			// Plants are set to rest first, so only the fling can set move.
			plant.move = false;
		}
		// A 200-pixel drag to the right over 30 ms, ending in an up event.
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 300, 0));
		engine.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 200, 300, 0));
		engine.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 300, 300, 0));
		engine.onTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 300, 300, 0));
		for (MyRenderer.Lotus plant : plants) {
			assertTrue(plant.move);
		}
	}

	@Test
	public void settingsChosenOnTheScreenReachTheWallpaper() throws Exception {
		// setup runs the activity through resume, so its listeners are in place before the clicks.
		SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
		((RadioGroup) screen.findViewById(R.id.rain)).getChildAt(3).performClick();
		// Sound is on by default, so one click turns it off.
		screen.findViewById(R.id.sound).performClick();
		((RadioGroup) screen.findViewById(R.id.bg)).getChildAt(2).performClick();
		// Started after the clicks, so the wallpaper reads the stored choices.
		start();
		List<String> calls = frames(200);
		assertEquals(2, field(renderer, "bgId"));
		assertTrue(drew(calls, "bgDrawModel") && drew(calls, "black7"));
		// With background 2 the moon is not drawn.
		assertFalse(drew(calls, "moon"));
		assertTrue(drew(calls, "light1") || drew(calls, "light2") || drew(calls, "light3") || drew(calls, "light4"));
		// With sound off, no thunder plays even though a bolt was drawn.
		for (int thunder : THUNDER) {
			assertFalse(shadowOf(soundPool()).wasResourcePlayed(thunder));
		}
	}

	@Test
	public void theSettingsScreenShowsTheStoredValuesOrTheWallpapersDefaults() {
		// With nothing stored, the screen shows the defaults: rain 2, sound on, background 0.
		assertChoices(2, true, 0);
		settings().edit().putInt("rain", 0).putBoolean("sound", false).putInt("bg", 5).commit();
		assertChoices(0, false, 5);
	}

	private static void assertChoices(int rain, boolean sound, int bg) {
		SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
		RadioGroup rainGroup = screen.findViewById(R.id.rain);
		RadioGroup bgGroup = screen.findViewById(R.id.bg);
		// The checked button's position in its group is the stored value.
		assertEquals(rain, rainGroup.indexOfChild(screen.findViewById(rainGroup.getCheckedRadioButtonId())));
		assertEquals(sound, ((CheckBox) screen.findViewById(R.id.sound)).isChecked());
		assertEquals(bg, bgGroup.indexOfChild(screen.findViewById(bgGroup.getCheckedRadioButtonId())));
	}
}
