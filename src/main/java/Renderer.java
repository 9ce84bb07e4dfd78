import java.awt.Color;
import java.awt.Graphics;

/**
 * Handles image buffering and drawing.
 */

public class Renderer {

public static int frameCountdown=0;
public static int frameStep=1;
public static int frameCounter=0;
public static boolean dirty=true;	/* true=need repaint */
public static boolean doubleBuffered=false;


/* ==================== static variabls ==================== */

	public static Graphics g;
	public static int barY;

	/**
	 * Data structure sizes/derived parameters
	 */
	public static int width, height, scale=4,scaleMax,bigSum,wideSpan,
				   halfMinusOne,quarter,quarterMinus,
				   scaled,halfScaled,halfScaledMinus;

	public static int half;

	private static int scrPix;
	public static int tableSize=512;

	public static final Color whiteColor	= Color.white;
	public static final Color blackColor	= Color.black;
	private static final Color backColor	= Color.black;


	public static void initPalette(int w,int h)
	{
        	setDimensions(w,h);

		// Each index mixes its bits into the channels, e.g. 256 gives red 0, green (64+192)&255=0
		// and blue 128.
		palette = new Color[512];
		for	(int i=0;i<512;i++)
			palette[i] = new Color(i&255, (64+(i*3>>2))&255, (64+((i<<3)&127)+(i>>>2))&255);

		initAll();

		// Allocates the particle array; spawn relies on it.
		new ParticleSystem();

	}

	private static SeededRandom r1,r2;
	static {
		r1=new SeededRandom();
		r2=new SeededRandom();
	}

	public static void initAll()
	{
   		initTables();

	}


	public static void initTables()
	{
  		World.initWorld();
        	TerrainPanel.initTrig();
	}




	/**
	 * Sets the drawing dimensions and derives the scale from the width.
	 */
	public static void setDimensions(int w,int h)
	{
		width=w;
		height=h;

    		// The scale comes from the table size over the width, e.g. 512/16 gives 32; a width
    		// above 512 gives 0, which setScale clamps to 1.
    		setScale(tableSize/w);

			initAll();

			requestRedraw();
	}



	public static void setScale(int scl)
	{
		scale=scl;
		// The trailing numbers on the derived values below assume a scale of 32 (half 16, quarter
		// 8).
		half=scale>>1;
		quarter=scale>>2;

		bigSum=half+quarter; // 24
		scaleMax=scale-1; // 31
		halfMinusOne=half-1; // 15
		quarterMinus=quarter-1; // 7
		wideSpan=bigSum-1; // 23

		final boolean wideMode=false; // wide mode is switched off

	   	if	(!wideMode) {
			scaled=scale;	//32
			scrPix=scaleMax;

			halfScaled=half; // 16
			halfScaledMinus=halfMinusOne;

			quarterScaled=quarter;	// 8
			quarterScaledMinus=quarterMinus; // 7
		}

		else	{
                	scaled = bigSum;            // 24
                 	scrPix = wideSpan;          // 23

                	halfScaled = bigSum>>>1;               // 12
                	halfScaledMinus = (bigSum>>>1)-1;

                	quarterScaled = bigSum>>>2;             // 6
                    	quarterScaledMinus = (bigSum>>>2)-1;    // 5

		}//wide mode

		// Small scales: scaleMax becomes scale itself, and half and scale are raised to at least 1
		// after the values above were derived.
		if (scale<3) scaleMax=scale;
		if (half<3) halfMinusOne++;
		if (halfScaled<3) halfScaledMinus++;
		if (half<1) half=1;
		if (scale<1) scale=1;

		// Buffer size uses the clamped scale.
		bw=width*scale;
		bh=height*scale;
	}

	private static int bw, bh, quarterScaled, quarterScaledMinus;


	/**
	 * Empties the world of ships and walkers and asks for a redraw.
	 */
	public static void clearWorld()
	{
		World.targetActorCount=0;
		World.targetWalkerCount=0;
		World.adjustActorCount();
		World.adjustWalkerCount();
		requestRedraw();
	}

    /**
     * signal that a repaint is needed (because data changed)
     */
	public static void requestRedraw()
	{
		dirty=true;
	}

    	/**
    	 * Only runs with double buffering, and then draws into the off-screen buffer.
    	 */
    	public static final void beginFrame()
    	{
		if	(doubleBuffered) {

			g = GameCanvas.offScreenBuffer;

                        World.updateAll();
                        ParticleSystem.updateAndDraw();
                        // The frame counter advances only while not stepping, which freezes
                        // friction and the show-index check.
                        if	(Shoals.stepping==0) frameCounter+=frameStep;
        	}//doubleBuffered

	}


	/**
	 * The counterpart of beginFrame: draws only without double buffering, onto whatever
	 * Renderer.g holds.
	 */
	public static final void endFrame()
	{
		if (!doubleBuffered)
		{
                    	World.drawAll();        // draw blob to buffer

                    	if	(Shoals.stepping==0) {

                    	ParticleSystem.updateAndDraw();
                        }

		}//not doubleBuffered
	}



/*
 * actual painting methods / update display on screen
 */

    public static Color[] palette;

    /**
     * Clears the screen and draws the bar outlines while a redraw is pending,
     * then draws the current frame.
     */
    public static final void drawFrame(Graphics g)
    {
	Renderer.g=g;
	if	(dirty)
	{
    	        Renderer.g.clearRect(0,0,9999,9999);
		Renderer.g.setColor(Color.cyan);

		// Bar position scales with the view, e.g. height 444 and floorLevel 0 gives
		// 2+444*50/1050 = 23.
		barY=2+GameCanvas.viewHeight*(World.floorLevel+50)/1050;
		Renderer.g.drawRect(3*GameCanvas.viewWidth>>3,barY+4,GameCanvas.viewWidth>>2,GameCanvas.viewHeight-1-barY);
		Renderer.g.setColor(Color.green);
		Renderer.g.drawRect(0,barY,GameCanvas.viewWidth-1,4);

		// A positive countdown keeps dirty set for one more repaint, so paint's value of 1 redraws
		// the outlines twice.
		if	(frameCountdown>0) frameCountdown--;
		else						dirty=false;

    	}//dirty

    	// Runs on every call, whether or not the outlines were redrawn.
    	endFrame();// draw blobs & do particlesystem if not stepping.
}


}
