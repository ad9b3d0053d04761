/*
 * Animates a night pond scene as an OpenGL ES wallpaper: a panning background, a moon on an arc,
 * drifting clouds, swaying plants, and storms made of rain, lightning and darkening overlays. init
 * builds every sprite once through createDrawModel, which also records each sprite in drawModels
 * so onSurfaceCreated can reload all textures into a later GL context; initPara then rereads the
 * rain and background settings. onDrawFrame paints the layers back to front on every frame and
 * drives each storm as a state machine held in the Storm flags and counters. The static scroll,
 * left, stop and sound fields and touchEvent are shared with the rest of the wallpaper.
 */
package com.peltavel.lotuspond;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLU;
import android.view.GestureDetector;
import android.view.MotionEvent;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import net.rbgrn.android.glwallpaperservice.GLWallpaperService;

public class MyRenderer implements GLWallpaperService.Renderer {
	/**
	 * When true, plant sway, raindrop motion and the storm, bolt and flash counters stop
	 * advancing; clouds, the moon and the fade-in and fade-out counters ignore it.
	 */
	private static boolean stop=false;
	/**
	 * Scene width in projection units; the view shows 480 of them at a time, so the scene is two
	 * views wide.
	 */
	private final int width = 960;
	/**
	 * Scene height in the same units, set in init so a 480-wide view keeps the screen's aspect
	 * ratio; e.g. a 1080 by 1920 screen gives 1920*480/1080 = 853.
	 */
	private int height;
	private GL10 gl;
	/**
	 * Pan range: the view's left edge is LotusMoon.xOffset times 420, so an offset of 0.5 gives
	 * 210 and the view spans 210 to 690.
	 */
	private int offset;
	private SharedPreferences preferences;
	private Context context;
	private SoundManager soundManager ;
	private boolean firstCreated;

	/**
	 * 各元素
	 */
	private ArrayList<Lotus> lotusItems=new ArrayList<MyRenderer.Lotus>();
	/**
	 * Sprites drawn with drawLiu after all rain, so they sit on top of every other plant layer.
	 */
	private ArrayList<Lotus> liuItems=new ArrayList<MyRenderer.Lotus>();
	/**
	 * Drops moved only by raining, which runs only during a storm's rain phase.
	 */
	private ArrayList<RainPoint> rainPoints = new ArrayList<RainPoint>();
	/**
	 * Every sprite built by createDrawModel, kept so its texture can be loaded again into a new GL
	 * context.
	 */
	private ArrayList<DrawModel> drawModels = new ArrayList<DrawModel>();
	/**
	 * Minus 80 degrees in radians; its sine and cosine split each drop's speed into a large
	 * downward step and a small sideways one.
	 */
	private float rainAngle = -80 * (float) (Math.PI / 180);
	private Lotus moon;
	private DrawModel rainDrawModel ;
	private DrawModel bgDrawModel;
	private double radiansPerDegree = 0.017453292519943295;
	public  static boolean scroll = false;
	public  static float left;
	private Lotus cloud1 ,cloud2;
	private Storm storm;
	private DrawModel light1 ,light2 ,light3 ,light4;
	private DrawModel white1 ,white2,white3;
	private DrawModel black1,black2,black3,black4,black5,black6,black7;
	private int rainFrequency;//雨的频率
	private int bgId = 0;
	/**
	 * Frames to wait between storms; 0 means storms never start.
	 */
	private int rainInterval;
	/**
	 * Frames counted since the last storm cycle ended.
	 */
	private int rainValue;
	public static boolean sound;
	private static GestureDetector mGestureDetector;
	/**
	 * One list of five drops per lotusItems entry, drawn straight after that entry so the drops
	 * lie between plant layers; list i must exist for every plant index i.
	 */
	private ArrayList<ArrayList<RainPoint>> rainArrayLists = new ArrayList<ArrayList<RainPoint>>();
	/**
	 * Same shape as rainArrayLists, but drawn after all plants so these drops pass in front of
	 * them.
	 */
	private ArrayList<ArrayList<RainPoint>> frontRainArrayLists = new ArrayList<ArrayList<RainPoint>>();

	/**
	 * The detector is static, so touchEvent always feeds the most recently built renderer.
	 */
	public MyRenderer() {
		this.context = LotusMoon.context;
		mGestureDetector = new GestureDetector(new FlingGestureListener());

	}

	/**
	 * Runs on every surface creation, after init, because it touches storm and builds a texture in
	 * the current context.
	 */
	private void initPara() {
		preferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		rainFrequency = preferences.getInt("rain", 2);//获得雨的频率
		// Turning storms off also clears the storm flags, so a cycle already running stops drawing
		// its rain and overlays.
		if (rainFrequency == 0) {
			rainInterval = 0;
			storm.start = false;
			storm.allBegin = false;
		}else if (rainFrequency == 1) {
			rainInterval = 4000;//bigger the data, smaller the raining frequency;
		}else if (rainFrequency == 2) {
			rainInterval = 1000;
		}else if (rainFrequency == 3) {
			// With an interval of 100, rainValue counts 100 frames and the next frame starts a
			// storm; values outside 0 to 3 keep the previous interval.
			rainInterval = 100;
		}
		sound = preferences.getBoolean("sound", true);
		bgId = preferences.getInt("bg", 0);
		// Builds a fresh background sprite in the current GL context; ids outside 0 to 6 leave
		// bgDrawModel as it was.
		if (bgId == 0) {
			bgDrawModel = createDrawModel(R.drawable.bg0);	
		}else if (bgId == 1) {
			bgDrawModel = createDrawModel(R.drawable.bg1);
		}else if (bgId == 2) {
			bgDrawModel = createDrawModel(R.drawable.bg2);
		}else if (bgId == 3) {
			bgDrawModel = createDrawModel(R.drawable.bg3);
		}else if (bgId == 4) {
			bgDrawModel = createDrawModel(R.drawable.bg4);
		}else if (bgId == 5) {
			bgDrawModel = createDrawModel(R.drawable.bg5);
		}else if (bgId == 6) {
			bgDrawModel = createDrawModel(R.drawable.bg6);
		}
	}
	
	/**
	 * Builds the whole scene once; gl must already be set, since every createDrawModel call loads
	 * a texture. createLotus has to run before the rain lists below, which are sized from
	 * lotusItems, and height must be computed before the moon and the hanging sprites use it.
	 */
	private void init() {
		firstCreated = true;
		
		soundManager = new SoundManager();
		soundManager.initSounds(context);
    	// Sound ids 1 to 4 match the bolt index plus one used in initLight.
    	soundManager.addSound(1, R.raw.light1);
    	soundManager.addSound(2, R.raw.light2);
    	soundManager.addSound(3, R.raw.light3);
    	soundManager.addSound(4, R.raw.light4);
    	
    	rainDrawModel = createDrawModel(R.drawable.rainpoint);

		height = LotusMoon.screenHeight*480/LotusMoon.screenWidth;

		offset = 420;

		// Passing height as high gives an arc radius of twice the scene height, so the moon
		// crosses in a wide, flat curve.
		moon = new Lotus(540, height-200, 90, 90, height);
		moon.drawModel = createDrawModel(R.drawable.moon);
		moon.move = true;
		// Degrees added to the moon's arc angle on each frame.
		moon.add = 0.002f;

		createLiu();
		createLotus();
		moveLotus();
		moveLiu();

		
		
		// Clouds use only the position and size of Lotus; moveCloud never calls their sway code.
		cloud1 = new Lotus(250, height-250, 200, 100, 0);
		cloud2 = new Lotus(700, height-200, 200, 200, 0);
		cloud1.drawModel = createDrawModel(R.drawable.cloud1);
		cloud2.drawModel = createDrawModel(R.drawable.cloud2);
	
		createRain();

	
		storm = new Storm();
		light1 = createDrawModel(R.drawable.light1);
		light2 = createDrawModel(R.drawable.light2);
		light3 = createDrawModel(R.drawable.light3);
		light4 = createDrawModel(R.drawable.light4);
		white1 = createDrawModel(R.drawable.white_effect1);
		white2 = createDrawModel(R.drawable.white_effect2);
		white3 = createDrawModel(R.drawable.white_effect3);
		
		black1 = createDrawModel(R.drawable.black1);
		black2 = createDrawModel(R.drawable.black2);
		black3 = createDrawModel(R.drawable.black3);
		black4 = createDrawModel(R.drawable.black4);
		black5 = createDrawModel(R.drawable.black5);
		black6 = createDrawModel(R.drawable.black6);
		black7 = createDrawModel(R.drawable.black7);
		
		
	
	
	// Back drops all use step 11: xstep is about 1.91, ystep about -10.83, and scale is
	// floor(11/12*50+20) = 65. Each starts between height and 2*height, above the view, so it
	// falls in from off screen.
	for(int i=0; i<lotusItems.size(); i++){
	    ArrayList<RainPoint> arrayList = new ArrayList<RainPoint>();
	    for (int j = 0; j < 5; j++) {
	      float x = (float) (Math.random() * width);
	      float y = (float) (Math.random() * (height));
	      float step = 11;
	      float ystep =(float) (step * Math.sin(rainAngle));
	      float xstep = (float) (step * Math.cos(rainAngle));
	      int scale = (int) Math.floor((step / 12) * 50 + 20);
	      RainPoint point = new RainPoint(x, height+y, xstep, ystep, scale);
	      arrayList.add(point);
	    }
	    rainArrayLists.add(arrayList);
	  }
	
	for(int i=0; i<lotusItems.size(); i++){
		ArrayList<RainPoint> arrayList = new ArrayList<RainPoint>();
		for (int j = 0; j < 5; j++) {
			float x = (float) (Math.random() * width);
			float y = (float) (Math.random() * (height));
			// Random steps from 3 to 12 give scales from 32 to 70, so faster drops also draw
			// larger.
			float step = (float) (Math.random() * 9) + 3;
			float ystep =(float) (step * Math.sin(rainAngle));
			float xstep = (float) (step * Math.cos(rainAngle));
			int scale = (int) Math.floor((step / 12) * 50 + 20);
			RainPoint point = new RainPoint(x, height+y, xstep, ystep, scale);
			arrayList.add(point);
		}
		frontRainArrayLists.add(arrayList);
	}


	
	}
	
	/**
	 * A sprite that swings like a pendulum arm of length high from its anchor (x, y); _x and _y
	 * are the offsets of the arm's tip for the current angle.
	 */
	class Lotus{
		private float _x = 0;
		private float _y = 0;
		public DrawModel drawModel;
		private float angle = 0;
		public float increaseAngle = 0;
		public float add;
		public float limit = 0;
		public boolean move = false;
		private float x;
		private float y;
		public int scaleX;
		public int scaleY;
		public float high;
		public float r;
		/**
		 * The arm length is twice the value passed in; r is the starting swing amplitude in
		 * degrees, between 2 and 5.
		 */
		public Lotus(float x, float y, int scaleX, int scaleY,float high){
			this.x = x;
			this.y = y;
			this.scaleX = scaleX;
			this.scaleY = scaleY;
			this.high = high*2;
			r = (float) (Math.random() * 3 + 2);
		}
		
		/**
		 * Draws the sprite shifted down by the tip's rise, then advances the sway by one frame.
		 */
		public void draw(){
			drawModel.draw(gl, x-_x, y-_y, 0, angle, scaleX, scaleY);
			move();
		}
		/**
		 * Same as draw but shifted up by the rise.
		 */
		public void drawLiu(){
			drawModel.draw(gl, x-_x, y+_y, 0, angle, scaleX, scaleY);
			move();
		}
		/**
		 * While the amplitude r is at or below limit it grows by 0.1 per frame; once it passes
		 * limit, limit is set to 0 so r then shrinks by 0.01 per frame until it drops below 0,
		 * which zeroes the sway and stops it. Example: r 3 and limit 4 take 11 frames up to about
		 * 4.1, then roughly 410 frames to die out.
		 */
		public void move(){
			if(move){
				if (!stop) {
					if (r>limit) {
						r -= 0.01;
						limit = 0;
						if (r < 0) {
							_x = 0;
							_y = 0;
							angle = 0;
							move = false;
							increaseAngle = 0;
							r = 0;
						}
					}
					else {
						r += 0.1;
					}
					increaseAngle += add;
				}

				// The angle in degrees oscillates between -r and r as increaseAngle grows by add
				// radians per frame; e.g. with high 200 and an angle of 3 degrees, _x is about
				// 10.5 and _y about 0.27.
				angle = (float) (r*Math.sin(increaseAngle));
				// angle is in degrees; radiansPerDegree converts it to radians. _y = high*(1-cos) is
				// the rise of the arm tip.
				_x = (float) (high*Math.sin(angle*radiansPerDegree));
				_y = (float) (high
						- high * Math.cos(angle*radiansPerDegree));
			}
		}
	
	}
	
	/**
	 * allBegin marks a running storm cycle and stops rainValue counting; begin is the fade-in,
	 * start the rain and lightning phase, end the fade-out. Each counter counts frames of one
	 * phase.
	 */
	class Storm{
		boolean allBegin = false;
		boolean start = false;
		int stormTime = 0;
		int lightTime = 0;
		int whiteTime = 0;
		boolean light = false;
		int lightIndex = 0;
		DrawModel lightDrawModel;
		boolean begin = false;
		boolean end = false;
		int beginTime = 0;
		int endTime = 0;
		
	}
	
	/**
	 * The order of adding is the order of drawing, so ihugeflower lies behind the others, and
	 * index i also picks the back rain list drawn after that plant.
	 */
	private void createLotus(){

		Lotus ileaf4 = new Lotus(80,  -50, 160, 320, 220);
		ileaf4.drawModel = createDrawModel(R.drawable.leaf4);

		Lotus ileaf1 = new Lotus(270, -80, 140, 280, 100);
		ileaf1.drawModel = createDrawModel(R.drawable.leaf1);

		Lotus iflower1 = new Lotus(420, 80,  120,240, 240);
		iflower1.drawModel = createDrawModel(R.drawable.lotus1);

		Lotus ihugeflower = new Lotus(540,  100,   25, 400, 400);
		ihugeflower.drawModel = createDrawModel(R.drawable.lotus2);

		Lotus ilotus = new Lotus(80, 120,40, 160, 290);
		ilotus.drawModel = createDrawModel(R.drawable.lotus);

		Lotus iflower2 = new Lotus(760, 70, 90, 180, 180);
		iflower2.drawModel = createDrawModel(R.drawable.white_flower);
		
		Lotus ileaf2 = new Lotus(640, -30,  180,330, 330);
		ileaf2.drawModel = createDrawModel(R.drawable.leaf2);

		Lotus ilianzi1 = new Lotus(840, 50,  64,128, 128);
		ilianzi1.drawModel = createDrawModel(R.drawable.lianzi);

		Lotus ileaf3 = new Lotus(310, 30,  120,240, 240);
		ileaf3.drawModel = createDrawModel(R.drawable.leaf3);


		lotusItems.add(ihugeflower);
		lotusItems.add(ileaf1);
		lotusItems.add(ileaf3);
		lotusItems.add(ileaf4);
		lotusItems.add(ilotus);
		lotusItems.add(iflower1);
		lotusItems.add(ilianzi1);
		lotusItems.add(ileaf2);
		lotusItems.add(iflower2);
	}
	
	/**
	 * All hang from height-170; the order added sets which ones overlap the others.
	 */
	private void createLiu(){
		Lotus iliu2 = new Lotus(240,  height-170, 35, 140, 220);
		iliu2.drawModel = createDrawModel(R.drawable.liu1);
		
		Lotus iliu3 = new Lotus(280,  height-170, 35, 140, 220);
		iliu3.drawModel = createDrawModel(R.drawable.liu2);
		

		Lotus iliu5 = new Lotus(320,  height-170, 35, 140, 220);
		iliu5.drawModel = createDrawModel(R.drawable.liu3);
		
		Lotus iliu6 = new Lotus(360,  height-170, 70, 140, 220);
		iliu6.drawModel = createDrawModel(R.drawable.liu4);
		
		Lotus iliu7 = new Lotus(400,  height-170, 70, 140, 220);
		iliu7.drawModel = createDrawModel(R.drawable.liu5);
		
		Lotus iliu8 = new Lotus(440,  height-170, 35, 140, 220);
		iliu8.drawModel = createDrawModel(R.drawable.liu1);
		
		Lotus iliu10 = new Lotus(340,  height-170, 35, 140, 220);
		iliu10.drawModel = createDrawModel(R.drawable.liu1);
		
		liuItems.add(iliu7);
		liuItems.add(iliu8);
		liuItems.add(iliu5);
		liuItems.add(iliu10);
		liuItems.add(iliu3);
		liuItems.add(iliu6);
		liuItems.add(iliu2);
	}
	
	/**
	 * A drop's position and its per-frame step; onDrawFrame subtracts stepX from x and adds stepY
	 * to y.
	 */
	class RainPoint{
		float x;
		float y;
		float stepX;
		float stepY;
		int scale;

		public RainPoint(float x, float y, float stepX, float stepY, int scale){
			this.x = x;
			this.y = y;
			this.stepX = stepX;
			this.stepY = stepY;
			this.scale = scale;
		}

		/**
		 * Draws the drop rotated by rainAngle at the same scale on both axes.
		 */
		public void draw(DrawModel rainDrawModel){
			rainDrawModel.draw(gl, x, y, 0, rainAngle, scale, scale);
		}

	}
	
	/**
	 * Sixty drops start with x from 100 to 1060 and y above the view.
	 */
	private void createRain(){

		for (int k = 0; k < 60; k++) {
			float x = (float) (Math.random() * width + 100);
			float y = (float) (Math.random() * (height));
			float step = (float) (Math.random() * 9) + 3;
			float ystep =(float) (step * Math.sin(rainAngle));
			float xstep = (float) (step * Math.cos(rainAngle));
			int scale = (int) Math.floor((step / 12) * 50 + 20);
			RainPoint point = new RainPoint(x, height+y, xstep, ystep, scale);
			rainPoints.add(point);
		}


	}
	

	
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Each surface comes with a new GL context: the scene is built once, but its textures,
		// projection and client states are set up in every context.
		this.gl = gl;
		// firstCreated is false only before init has run.
		if (!firstCreated) {
			init();
		} else {
			// initPara below makes the background again in this context.
			drawModels.remove(bgDrawModel);
			for (DrawModel drawModel : drawModels) {
				drawModel.loadTexture(gl, context, drawModel.resId);
			}
			// The view pans to the current offset again on the next frame.
			scroll = true;
		}

		// gluOrtho2D multiplies the current matrix; this view starts at the scene's left edge
		// until a frame with scroll set rebuilds it.
		GLU.gluOrtho2D(gl, 0.0f, 480, 0.0f, height);

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		// Repeat wrapping on both axes for texture coordinates outside 0 to 1.
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,
				GL10.GL_REPEAT);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,
				GL10.GL_REPEAT);

		// Must follow the texture reload, since it replaces the background sprite that was dropped
		// from drawModels above.
		initPara();


	}

	/**
	 * Fills the whole surface; the projection stays 480 wide, so the scene stretches to any
	 * surface size.
	 */
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		gl.glViewport(0, 0, width, height);
	}

	public void onDrawFrame(GL10 gl) {
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		// Texels replace the fragment colour, so sprites draw in their texture's own colours.
		gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE,
				GL10.GL_REPLACE);

		// The projection is rebuilt only when a pan is flagged, and left keeps the view's left
		// edge for other code.
		if (scroll) {
			gl.glMatrixMode(GL10.GL_PROJECTION);
			gl.glLoadIdentity();

			left = LotusMoon.xOffset * offset;
			GLU.gluOrtho2D(gl, left, LotusMoon.xOffset * offset + 480,
					0, height);

			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glLoadIdentity();
			
			scroll = false;
		}

		// Background first, so every later layer draws over it.
		bgDrawModel.draw(gl, 480, height/2, 0, 0, 480, height/2);
						
		
		
		// Backgrounds 2, 4 and 6 have no moon.
		if (bgId !=2 && bgId !=4 && bgId !=6) {
			moveMoon();
		}
		moveCloud();



		// rainValue counts only while no storm cycle runs; reaching rainInterval starts the
		// fade-in.
		if (rainInterval != 0) {
			if (rainValue >= rainInterval && !storm.allBegin) {
				initStorm();
				rainValue = 0;
			}else if (!storm.allBegin) {
				rainValue ++;
			}
			// Draws the bolt and the sixty storm drops behind the plants.
			storm();
		}

		
		for(int i=0; i<lotusItems.size(); i++){
			lotusItems.get(i).draw();

			if (storm.start) {
				for(int j = 0; j< rainArrayLists.get(i).size(); j++ )
				{
				  RainPoint point = rainArrayLists.get(i).get(j);
				  // A drop below a random height from 150 to 350 is moved to a random point above
				  // the view, so back drops vanish at scattered depths.
				  float v = (float) (Math.random() * 200 + 150);
				  if (point.y < v){
					  point.y = (float) (Math.random() * (height) + height);
					  point.x = (float) (Math.random() * width);
				  }
				  if (!stop) {
					  point.x -= point.stepX;
					  point.y += point.stepY;
				  }
				  point.draw(rainDrawModel);

				}	
			}
		}
		
		
		if (storm.start) {

			for(int i=0; i<lotusItems.size(); i++){
				for(int j = 0; j< frontRainArrayLists.get(i).size(); j++ )
				{
				  RainPoint point = frontRainArrayLists.get(i).get(j);
				  // The lower reset height of 50 to 250 lets front drops fall further down the
				  // screen.
				  float v = (float) (Math.random() * 200 + 50);
				  if (point.y < v){
					  point.y = (float) (Math.random() * (height) + height);
					  point.x = (float) (Math.random() * width);
				  }
				  if (!stop) {
					  point.x -= point.stepX;
					  point.y += point.stepY;
				  }
				  point.draw(rainDrawModel);

				}	
			 }
			}
	


		// Hanging sprites go on top of all rain.
		for(int i=0; i<liuItems.size(); i++){
			liuItems.get(i).drawLiu();
		}
		
		// A 1 in 500 chance per frame to set every plant swaying again with fresh speeds and
		// peaks.
		if ((int) Math.floor(Math.random()*500) == 1) {
			moveLotus();
			moveLiu();
		}
		

		// After stormBegin clears begin, the next frame with start and end both false turns on
		// rain and a first bolt; while start stays true the darkest overlay and any flash draw on
		// top. When storm() ends the rain it sets end, and stormEnd then fades back out and closes
		// the cycle.
		if (storm.allBegin) {
			if (storm.begin) {
				stormBegin();
			}else if (!storm.end) {
				if (!storm.start) {
					storm.start = true;
					storm.lightIndex = (int) Math.floor(Math.random()*4);
					storm.light = true;
					initLight(storm.lightIndex);
				}else {
					black7.draw(gl, 480, height/2, 0, 0, 480, height/2);
					whiteLightEffect();
				}
			}
			if (!storm.begin && !storm.start) {
				stormEnd();
			}
		}
	}
	
	
	/**
	 * Clouds drift right 0.5 units per frame and jump back to -100 once past 1060, beyond the
	 * 960-wide scene.
	 */
	private void moveCloud() {
		if (cloud1.x > 480 + 580) {
			cloud1.x =-100;
		}
		if (cloud2.x > 480 + 580) {
			cloud2.x =-100;
		}
		cloud1.drawModel.draw(gl, cloud1.x, cloud1.y, 0, 0, cloud1.scaleX, cloud1.scaleY);
		cloud2.drawModel.draw(gl, cloud2.x, cloud2.y, 0, 0, cloud2.scaleX, cloud2.scaleY);
		cloud1.x += 0.5;
		cloud2.x += 0.5;
	}
	
	/**
	 * Each plant gets a new sway speed of 0.03 to 0.06 radians per frame and a peak of 2 to 5
	 * degrees.
	 */
	private void moveLotus(){
		for (int i = 0; i < lotusItems.size(); i++) {
			lotusItems.get(i).add = (float) (Math.random()*0.03 + 0.03);
			lotusItems.get(i).limit = (float) (Math.random()*3 + 2);
			lotusItems.get(i).move = true;
		}
	}
	
	/**
	 * Hanging sprites sway a little faster and wider: 0.03 to 0.07 per frame and a peak of 3 to 7
	 * degrees.
	 */
	private void moveLiu(){
		for (int i = 0; i < liuItems.size(); i++) {
			liuItems.get(i).add = (float) (Math.random()*0.04 + 0.03);
			liuItems.get(i).limit = (float) (Math.random()*4 + 3);
			liuItems.get(i).move = true;
		}
	}

	/**
	 * The moon rides an arc of radius high whose angle grows by add degrees per frame, moving left
	 * and slowly sinking. Example: height 800 gives high 1600; after 1000 frames the angle is 2
	 * degrees, _x about 55.8 and _y about 0.97. Once its drawn x passes -100 it restarts at x
	 * 1060, y height-100.
	 */
	private void moveMoon() {
		if (moon.x - moon._x < -100) {
			moon.increaseAngle = 0;
			moon.x =480 + 580;
			moon.y = height-100;
		}
		moon.increaseAngle += moon.add;

		moon.angle = moon.increaseAngle;
		moon._x = (float) (moon.high * Math
				.sin(moon.angle * radiansPerDegree));
		moon._y = (float) (moon.high - moon.high
				* Math.cos(moon.angle * radiansPerDegree));

		moon.drawModel.draw(gl, moon.x - moon._x,  - moon._y+moon.y
				, 0, 0, moon.scaleX, moon.scaleY);

	}

	
	/**
	 * Drops below a random height under 60 restart above the view at x from 100 to 1060.
	 */
	private void raining(){
		for(int i = 0; i< rainPoints.size(); i++ )
		{
		  RainPoint point = rainPoints.get(i);
		  float v = (float) (Math.random() * 60);
		  if (point.y < v){
			  point.y = (float) (Math.random() * (height) + height);
			  point.x = (float) (Math.random() * (width) + 100);
		  }
		  if (!stop) {
			  point.x -= point.stepX;
			  point.y += point.stepY;
		  }

		  point.draw(rainDrawModel);

		}	
	}


	
	/**
	 * Zeroes every phase counter and opens the fade-in.
	 */
	private void initStorm() {
		storm.stormTime = 0;
		storm.lightTime = 0;
		storm.whiteTime = 0;
		storm.beginTime = 0;
		storm.endTime = 0;
		storm.allBegin = true;
		storm.begin = true;
	}
	
	/**
	 * During the rain phase it draws any lit bolt and the sixty drops, then counts stormTime to
	 * 1000 frames before handing over to the fade-out; when no bolt is lit there is a 1 in 200
	 * chance per frame of a new one.
	 */
	private void storm() {

		if (storm.start) {
			if (storm.light) {
				lightning();
			}
			raining();
			if (storm.stormTime < 1000) {
				if (!stop) {
					storm.stormTime += 1;
				}
			}else {
				storm.start = false;
				storm.end = true;
			}
			if ((int) Math.floor(Math.random()*200) == 1&& !storm.light) {
				storm.lightIndex = (int) Math.floor(Math.random()*4);
				initLight(storm.lightIndex);
			}
		}
	}
	
	/**
	 * The bolt index picks the height and size of the sprite; after 10 counted frames light turns
	 * off and lightTime is reset.
	 */
	private void lightning() {
		if (storm.lightIndex == 0) {
			storm.lightDrawModel.draw(gl, 400,
					height - 420, 0,
					0, 256, 512);
		}else if (storm.lightIndex == 1) {
			storm.lightDrawModel.draw(gl, 400,
					height - 220, 0,
					0, 256, 256);
		}else if (storm.lightIndex == 2) {
			storm.lightDrawModel.draw(gl, 400,
					height - 400, 0,
					0, 256, 512);
		}else if (storm.lightIndex == 3) {
			storm.lightDrawModel.draw(gl, 400,
					height - 220, 0,
					0, 256, 256);
		}

		if (storm.lightTime < 10) {
			if (!stop) {
				storm.lightTime +=1;
			}
		}else {
			storm.light = false;
			storm.lightTime = 0;
		}
	}
	
	/**
	 * While a bolt is lit, the flash steps from white3 to white2 to white1 as lightTime passes 0
	 * to 4, 5 to 8 and 9 to 12.
	 */
	private void whiteLightEffect() {

		if (storm.light) {
			if (storm.lightTime >= 0 && storm.lightTime <= 4) {
				white3.draw(gl, 480, height/2, 0, 0, 480, height/2);
			}
			else if (storm.lightTime > 4 && storm.lightTime <= 8) {
				white2.draw(gl, 480, height/2, 0, 0, 480, height/2);
			}
			else if (storm.lightTime > 8 && storm.lightTime <= 12) {
				white1.draw(gl, 480, height/2, 0, 0, 480, height/2);
			}
			if (storm.whiteTime < 12) {
				if (!stop) {
					storm.whiteTime += 1;
				}

			}
		}
	}
	
	
	
	/**
	 * Darkens in seven steps, black1 to black7, three frames each, 21 frames in all; the frame
	 * after that clears begin.
	 */
	private void stormBegin() {
		if (storm.beginTime < 21) {
			if (storm.beginTime >= 0 && storm.beginTime < 3) {
				black1.draw(gl, 480, height/2, 0, 0, 480, height/2);
			}else if (storm.beginTime >= 3 && storm.beginTime < 6) {
				black2.draw(gl, 480, height/2, 0, 0, 480, height/2);
			}else if (storm.beginTime >= 6 && storm.beginTime < 9) {
				black3.draw(gl, 480, height/2, 0, 0, 480, height/2);
			}else if (storm.beginTime >= 9 && storm.beginTime < 12) {
				black4.draw(gl, 480, height/2, 0, 0, 480, height/2);
			}else if (storm.beginTime >= 12 && storm.beginTime < 15) {
				black5.draw(gl, 480, height/2, 0, 0, 480, height/2);
			}else if (storm.beginTime >= 15 && storm.beginTime < 18) {
				black6.draw(gl, 480, height/2, 0, 0, 480, height/2);
			}else if (storm.beginTime >= 18 && storm.beginTime < 21) {
				black7.draw(gl, 480, height/2, 0, 0, 480, height/2);
			}

		}else {
			storm.begin = false;
		}

		 
		storm.beginTime += 1;

	}
	
	
	/**
	 * Lightens in the reverse order over 21 frames, then clears end and allBegin so onDrawFrame
	 * starts counting rainValue again.
	 */
	private void stormEnd() {
		if (storm.endTime < 21) {
			if (storm.endTime >= 0 && storm.endTime < 3) {
				black7.draw(gl, 480, height/2, 0, 0, 480, height/2);
			}else if (storm.endTime >= 3 && storm.endTime < 6) {
				black6.draw(gl, 480, height/2, 0, 0, 480, height/2);
			}else if (storm.endTime >= 6 && storm.endTime < 9) {
				black5.draw(gl, 480, height/2, 0, 0, 480, height/2);
			}else if (storm.endTime >= 9 && storm.endTime < 12) {
				black4.draw(gl, 480, height/2, 0, 0, 480, height/2);
			}else if (storm.endTime >= 12 && storm.endTime < 15) {
				black3.draw(gl, 480, height/2, 0, 0, 480, height/2);
			}else if (storm.endTime >= 15 && storm.endTime < 18) {
				black2.draw(gl, 480, height/2, 0, 0, 480, height/2);
			}else if (storm.endTime >= 18 && storm.endTime < 21) {
				black1.draw(gl, 480, height/2, 0, 0, 480, height/2);
			}

		}else {
			storm.end = false;
			storm.allBegin = false;
		}
	
		storm.endTime += 1;
	}
	
	/**
	 * Index 0 to 3 picks the bolt sprite and plays sound id index plus one; any other index keeps
	 * the previous sprite.
	 */
	private void initLight(int index) {
		storm.light = true;
		storm.whiteTime = 0;
		storm.lightTime = 0;
		if (index == 0) {
			storm.lightDrawModel = light1;
		}else if (index == 1) {
			storm.lightDrawModel = light2;
		}else if (index == 2) {
			storm.lightDrawModel = light3;
		}else if (index == 3) {
			storm.lightDrawModel = light4;
		}
		if (sound) {
			soundManager.playSound(index+1);
		}
		
	}
	
	

	
	/**
	 * A fling handled here restarts the sway of all plants.
	 */
	public static void touchEvent(MotionEvent event){
		mGestureDetector.onTouchEvent(event);
	}
	
	private class FlingGestureListener extends GestureDetector.SimpleOnGestureListener {

		/**
		 * 触屏拉动时触发
		 *
		 * @see android.view.GestureDetector.SimpleOnGestureListener#onFling(android.view.MotionEvent,
		 *      android.view.MotionEvent, float, float)
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {

			// Returning false leaves the fling unconsumed.
			moveLotus();
			moveLiu();

			return false;
		}
	}
	
	/**
	 * A unit quad from -1 to 1 with the texture's v axis flipped, so the image's top row lands at
	 * the quad's top; the five indices close the outline back to corner 0. gl must be set first,
	 * and each sprite is recorded in drawModels for later reloads.
	 */
	public DrawModel createDrawModel(int resourceId) {
		float verts[] = { -1.0f, -1.0f, 0.0f,
				1.0f, -1.0f, 0.0f,
				1.0f, 1.0f, 0.0f,
				-1.0f, 1.0f, 0.0f };
		float uvs[] = { 0.0f, 1.0f,
				1.0f, 1.0f,
				1.0f, 0.0f,
				0.0f, 0.0f };
		short idxs[] = { 0, 1, 2, 3, 0 };

		DrawModel drawModel = new DrawModel(verts, uvs, idxs, 5);
		drawModel.loadTexture(gl, context, resourceId);
		drawModels.add(drawModel);
		return drawModel;
	}

}
