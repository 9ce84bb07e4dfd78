/*
 * Runs a simulation of ships and walkers as an AWT applet, or as a standalone window through main,
 * and builds its control panel of sliders, choice lists, checkboxes and buttons around a central
 * GameCanvas. Slider handlers write most tuning values straight into static fields of World and
 * Ship while holding the canvas lock. Other controls and pointer strokes post commands to a fixed
 * 32-slot queue that processQueue drains. start launches a simulation thread that loops in run,
 * drawing frames and draining the queue. stop posts a quit command and waits for that loop to end,
 * and all state is static, shared by the event thread and the simulation thread.
 */
import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;


public class Shoals extends Applet implements ActionListener, AdjustmentListener, ItemListener, Runnable 
{
	public static final Color panelColor = new Color(0xb0b0b0);
	public static volatile Thread simThread;
	public static GameCanvas canvas;
	public static Panel 
		nPanel, n2Panel, bufferPanel, quadraticPanel, biasPanel, exhaustPanel, brushPanel, collisionPanel, showPanel, 
		frictionPanel, speedPanel, likePanel, sizePanel, size2Panel, gravityPanel, followPanel, qualityPanel, 
		generationPanel, timePanel, controlsPanel, restartPanel, pausedPanel, stepPanel, stepSizePanel, floorPanel,		
		delayPanel, blankPanelA, blankPanelB, blankPanelC, sidePanel, shadePanel, bottomPanel;		
	public static Scrollbar nScroll, n2Scroll, biasScroll, floorScroll, frictionScroll, speedScroll, likeScroll, 
		sizeScroll, size2Scroll, gravityScroll, followScroll;
	public static Button restartButton, stepButton;
	public static Checkbox pausedBox, controlsBox, showBoxA, showBoxB, bufferBox, exhaustBox, collisionsBox, quadraticBox;
	public static Label generationLabel, timeLabel;
	
	public static TextField stepSizeField;
	public static Applet applet;
	public static ChoiceList reseedChoice, showChoice, delayChoice, qualityChoice, brushChoice;
	public static Label stepSizeTitle, nCountLabel, n2CountLabel, biasLabel, frictionLabel, 
		speedLabel, sizeLabel, size2Label, likeLabel, gravityLabel, followLabel;
	public static TextField widthField, heightField;
	public static Color shadeColor = Color.gray;
///Constants
	static final int evClearWorld = 6;
	/**
	 * Command kinds stored in CommandEntry.kind and dispatched by the switch in processQueue; the
	 * numbers only need to differ from one another.
	 */
	static final int evTogglePause = 8, evSingleStep = 7, evSetRandomSeed = 12, evSetWorldDimensions = 23;
	static final int evQuit = 9, evStartDrawing = 1, evContinueDrawing = 2, evSetActorCount = 27;
	static final int evSetWalkerCount = 28, evEnter = 3, evRelease = 4;
	static final int evDragTo = 5, evToggleBuffering = 29, evReaddBehaviours = 30, evNewWorldSize = 31;
	static final int evToggleControls = 32, evStepCancelled = 22, evReseed = 14;	
	public static Font buttonFont = new Font("Dialog", Font.BOLD, 12);
	
///Variables
	public static boolean 
		lowQualityStart = true, controlsShown = true, showExhaust, collisionsOn = true, dragStarted = true;
	public static boolean hideBulges = false;
	public static SeededRandom random = new SeededRandom();
	/**
	 * offsetX and offsetY are the loop cursors of paintSquare and paintCircle, and scratch is a
	 * temporary reused by drawLine, updateStats and the slider handler. stepping is nonzero while
	 * paused, and stepsLeft counts the running passes left in a single-step run.
	 */
	public static int 
		offsetX, offsetY, lastX, lastY, standalone, grabOffsetX, grabOffsetY, quality, dragActive = 0,
		worldWidth, worldHeight, brushIndex = 4, showIndex = 0, delayIndex = 0, stepping = 0, stepsLeft = 0, scratch;
	/**
	 * The ship held by a left-button drag; evRelease clears it.
	 */
	public static Ship grabbed;
	/**
	 * Item string of the last item event, kept so a call with a null event reuses it.
	 */
	public static String lastItem;
	public final void init(){}
	/**
	 * Builds the whole interface afresh on each start, after fixing the world at 144 by 110, then
	 * starts the simulation thread last.
	 */
	public final void start()
	{
		applet = this;
		worldWidth = 144; worldHeight = 110; Renderer.initPalette(worldWidth, worldHeight);
		canvas = new GameCanvas(this); stepping = 0; delayIndex = 0;
		// lowQualityStart gives quality 2 ("poor") with exhaust off; it also decides below whether
		// the like, follow, bias and exhaust panels join the side panel.
		if (lowQualityStart) { showExhaust = false; quality = 2; }
		else { showExhaust = true; quality = 0; }
///Control panel
		sidePanel = new Panel(); sidePanel.setLayout(new GridLayout(0,1,0,0));
		shadePanel = new Panel(); bottomPanel = new Panel(); bottomPanel.setLayout(new GridLayout(1,0,0,0));
		nPanel = new Panel(); n2Panel = new Panel(); 
		bufferPanel = new Panel(); quadraticPanel = new Panel(); biasPanel = new Panel(); exhaustPanel = new Panel(); 
		brushPanel = new Panel(); collisionPanel = new Panel(); showPanel = new Panel(); frictionPanel = new Panel(); 
		speedPanel = new Panel(); likePanel = new Panel(); sizePanel = new Panel(); size2Panel = new Panel(); 
		gravityPanel = new Panel(); followPanel = new Panel(); qualityPanel = new Panel(); 
		delayPanel = new Panel(); generationPanel = new Panel(); timePanel = new Panel(); 
		controlsPanel = new Panel(); restartPanel = new Panel(); pausedPanel = new Panel(); stepPanel = new Panel(); 
		stepSizePanel = new Panel(); floorPanel = new Panel(); delayPanel = new Panel(); 
		blankPanelA = new Panel(); blankPanelB = new Panel(); blankPanelC = new Panel();
		
		this.setBackground(Color.black);
		shadePanel.setBackground(shadeColor);
		sidePanel.setBackground(Color.lightGray);
		bottomPanel.setBackground(Color.lightGray);
				
		reseedChoice = new ChoiceList(this);
		nPanel.setBackground(panelColor); nPanel.setLayout(new BorderLayout(0,8)); nPanel.add("West", new Label("N:", Label.RIGHT));
		// AWT sliders reach maximum minus visible amount, so N runs 0 to 1000.
		nScroll = new Scrollbar(Scrollbar.HORIZONTAL, 0, 100, 0, 1100); nScroll.addAdjustmentListener(this);
		nPanel.add("Center", nScroll); nCountLabel = new Label("XXX", Label.LEFT); nPanel.add("East", nCountLabel);
		n2Panel.setBackground(panelColor); n2Panel.setLayout(new BorderLayout(0,8)); 
		n2Panel.add("West", new Label("N(2):", Label.RIGHT));
		// Same range as N: 0 to 1000, the maximum minus the visible amount.
		n2Scroll = new Scrollbar(Scrollbar.HORIZONTAL, 0, 100, 0, 1100); n2Scroll.addAdjustmentListener(this);
		n2Panel.add("Center", n2Scroll); n2CountLabel = new Label("XXX", Label.LEFT); n2Panel.add("East", n2CountLabel);
		// Moves both N sliders to World's current counts and replaces the "XXX" placeholder
		// labels.
		refreshNorthCounts();
		bufferPanel.setBackground(panelColor); 
		bufferBox = new Checkbox("Double buffering"); bufferBox.addItemListener(this); bufferPanel.add(bufferBox);
		quadraticBox = new Checkbox("Use O(n^2) algorithm"); quadraticBox.addItemListener(this); 
		quadraticPanel.add(quadraticBox);
		biasPanel.setLayout(new BorderLayout(0,8)); biasPanel.add("West", new Label("Bias:", Label.RIGHT));
		biasScroll = new Scrollbar(Scrollbar.HORIZONTAL, 0, 90, -180, 270); biasScroll.addAdjustmentListener(this);
		biasPanel.add("Center", biasScroll); biasLabel = new Label("  0", Label.LEFT); biasPanel.add("East", biasLabel);
		floorPanel.setLayout(new BorderLayout(0,8));
		floorScroll = new Scrollbar(Scrollbar.VERTICAL, 1000, 50, 0, 1050); floorScroll.addAdjustmentListener(this); 
		floorPanel.add("Center", floorScroll);
		exhaustBox = new Checkbox("Show exhaust"); exhaustBox.setState(showExhaust); exhaustBox.addItemListener(this);
		exhaustPanel.add(exhaustBox);
		collisionsBox = new Checkbox("Detect collisions"); collisionsBox.setState(true);
		collisionsBox.addItemListener(this); collisionPanel.add(collisionsBox);
		CheckboxGroup g;
		g = new CheckboxGroup(); showBoxA=new Checkbox("", g, true); showBoxA.addItemListener(this);
		showBoxB=new Checkbox("", g, true); showBoxB.addItemListener(this);
		showPanel.add(new Label("Show", Label.RIGHT));
		showChoice = new ChoiceList(this);
		showChoice.addChoice("every frame", 0);
		showChoice.addChoice("every other frame", 1);
		showChoice.addChoice("one frame in four", 3);
		showChoice.addChoice("one frame in eight", 7);
		showChoice.addChoice("frames rarely", 15);
		showChoice.addChoice("very few frames", 31);
		showChoice.choice.select(showChoice.nameOf(showIndex));
		showPanel.add(showChoice.choice);
		delayPanel.add(new Label("Delay:", Label.RIGHT));
		delayChoice = new ChoiceList(this);
		// Each value is the number of milliseconds run sleeps after a repainted pass; 0 skips the
		// sleep.
		delayChoice.addChoice("0", 0);
		delayChoice.addChoice("1", 1);
		delayChoice.addChoice("2", 2);
		delayChoice.addChoice("5", 5);
		delayChoice.addChoice("10", 10);
		delayChoice.addChoice("20", 20);
		delayChoice.addChoice("50", 50);
		delayChoice.addChoice("100", 100);
		delayChoice.addChoice("200", 200);
		delayChoice.addChoice("512", 512);
		delayChoice.choice.select(delayChoice.nameOf(delayIndex));
		delayPanel.add(delayChoice.choice);
		
		blankPanelA.setBackground(panelColor);
		blankPanelB.setBackground(panelColor);
		blankPanelC.setBackground(panelColor);
				
		frictionPanel.setLayout(new BorderLayout(0,8));
		frictionPanel.add("West", new Label("Friction:", Label.RIGHT));
		// Reaches -100 to 700. refreshFriction then moves it from the starting value to
		// Ship.friction.
		frictionScroll = new Scrollbar(Scrollbar.HORIZONTAL, 10, 100, -100, 800);
		frictionScroll.addAdjustmentListener(this);
		frictionPanel.add("Center", frictionScroll);
		frictionLabel = new Label("12", Label.LEFT);
		frictionPanel.add("East", frictionLabel); refreshFriction();
		speedPanel.setBackground(panelColor); speedPanel.setLayout(new BorderLayout(0,8));
		speedPanel.add("West", new Label("Speed:", Label.RIGHT));
		// The slider shows Ship.speedLimit divided by 32 (shift by 5) and reaches 0 to 192, so a
		// speedLimit of 2048 shows 64.
		speedScroll = new Scrollbar(Scrollbar.HORIZONTAL, Ship.speedLimit >> 5, 64, 0, 256);
		speedScroll.addAdjustmentListener(this);
		speedPanel.add("Center", speedScroll);
		speedLabel = new Label(""+(Ship.speedLimit >> 5), Label.LEFT);
		speedPanel.add("East", speedLabel);
		likePanel.setLayout(new BorderLayout(0,8));
		likePanel.add("West", new Label("Like:", Label.RIGHT));
		// Reaches 0 to 500; refreshLike sets it from World.actorThrust.
		likeScroll = new Scrollbar(Scrollbar.HORIZONTAL, 0, 100, 0, 600); 
		likeScroll.addAdjustmentListener(this);
		likePanel.add("Center", likeScroll);
		likeLabel = new Label("64", Label.LEFT);
		likePanel.add("East", likeLabel); refreshLike();
		sizePanel.setLayout(new BorderLayout(0,8));
		sizePanel.add("West", new Label("Size:", Label.RIGHT));
		// Reaches 2 to 50 (70 minus visible 20); refreshSizes sets it from World.actorRadius.
		sizeScroll = new Scrollbar(Scrollbar.HORIZONTAL, 20, 20, 2, 70);
		sizeScroll.addAdjustmentListener(this);
		sizePanel.add("Center", sizeScroll);
		sizeLabel = new Label("XX", Label.LEFT);
		sizePanel.add("East", sizeLabel);
		size2Panel.setLayout(new BorderLayout(0,8));
		size2Panel.add("West", new Label("Size(2):", Label.RIGHT));
		// Reaches 2 to 400 (510 minus visible 110), for World.walkerRadius.
		size2Scroll = new Scrollbar(Scrollbar.HORIZONTAL, 40, 110, 2, 510);
		size2Scroll.addAdjustmentListener(this);
		size2Panel.add("Center", size2Scroll);
		size2Label = new Label("XXX", Label.LEFT); size2Panel.add("East", size2Label); refreshSizes();
		gravityPanel.setBackground(panelColor); gravityPanel.setLayout(new BorderLayout(0,8));
		gravityPanel.add("West", new Label("Gravity:", Label.RIGHT));
		// Gravity and Follow both reach 0 to 500 (580 minus visible 80).
		gravityScroll = new Scrollbar(Scrollbar.HORIZONTAL, 10, 80, 0, 580);
		gravityScroll.addAdjustmentListener(this);
		gravityPanel.add("Center", gravityScroll);
		gravityLabel = new Label(""+World.gravity, Label.LEFT);
		gravityPanel.add("East", gravityLabel);
		followPanel.setBackground(panelColor); followPanel.setLayout(new BorderLayout(0,8));
		followPanel.add("West", new Label("Follow:", Label.RIGHT));
		followScroll = new Scrollbar(Scrollbar.HORIZONTAL, 0, 80, 0, 580);
		followScroll.addAdjustmentListener(this);
		followPanel.add("Center", followScroll);
		followLabel = new Label("192", Label.LEFT);
		followPanel.add("East", followLabel); refreshFollow();
		qualityPanel.setBackground(panelColor); qualityPanel.add(new Label("Quality:", Label.RIGHT)); 
		qualityChoice = new ChoiceList(this);
		// The stored number becomes quality, 0 for best to 3 for abysmal.
		qualityChoice.addChoice("best", 0);
		qualityChoice.addChoice("medium", 1);
		qualityChoice.addChoice("poor", 2);
		qualityChoice.addChoice("abysmal", 3);
		qualityChoice.choice.select(qualityChoice.nameOf(quality));
		qualityPanel.add(qualityChoice.choice);
		brushPanel.setBackground(panelColor); brushPanel.add(new Label("Use", Label.RIGHT)); 
		brushChoice = new ChoiceList(this);
		// The number becomes brushIndex, which selects a case in paintAt and the sample spacing in
		// drawLine.
		brushChoice.addChoice("a pencil", 0);
		brushChoice.addChoice("a brush", 1);
		brushChoice.addChoice("a toothbrush", 2);
		brushChoice.addChoice("an aerosol", 3);
		brushChoice.addChoice("potato printing", 4);
		brushChoice.choice.select(brushChoice.nameOf(brushIndex));
		brushPanel.add(brushChoice.choice);
		generationPanel.add(new Label("Generation:", Label.RIGHT));
		generationLabel = new Label("0       ", Label.LEFT); generationPanel.add(generationLabel);
		timePanel.add(new Label("Time/gen:", Label.RIGHT));
		timeLabel = new Label("0  ", Label.LEFT); timePanel.add(timeLabel);

		stepSizeTitle = new Label("Step size:", Label.RIGHT);
		// evSingleStep parses this field's text as the number of passes to run.
		stepSizeField = new TextField("1", 0);
		stepSizePanel.add(stepSizeTitle);
		stepSizePanel.add(stepSizeField);

		// The same button sends "Cancel" during a step run, because actionPerformed dispatches on
		// the button's current label.
		stepButton = new Button("Step"); stepButton.addActionListener(this);
		stepButton.setFont(buttonFont);
		stepPanel.setLayout(new BorderLayout(0,0)); stepPanel.add(stepButton);
		pausedBox=new Checkbox("Paused"); pausedBox.addItemListener(this); pausedPanel.add(pausedBox);
		controlsPanel.setBackground(panelColor); 
		controlsBox = new Checkbox("Controls"); controlsBox.addItemListener(this);
		controlsBox.setState(controlsShown); controlsPanel.add(controlsBox);
		restartButton = new Button("Restart"); restartButton.addActionListener(this);
		restartButton.setFont(buttonFont); restartButton.setForeground(Color.red);
		restartPanel.setLayout(new BorderLayout(0,0));
		restartPanel.add(restartButton); 
		refreshSpeed();
		
		this.setLayout(new BorderLayout(0,0));
		this.add("South", bottomPanel); 
		this.add("East", sidePanel);
		this.add("West", floorPanel);
		this.add("Center", canvas);
		
		sidePanel.add(nPanel); sidePanel.add(n2Panel); 		
		sidePanel.add(sizePanel); sidePanel.add(size2Panel); 		
		sidePanel.add(speedPanel); sidePanel.add(frictionPanel); sidePanel.add(gravityPanel); 
		if (!lowQualityStart) { sidePanel.add(likePanel); sidePanel.add(followPanel); sidePanel.add(biasPanel); }
		
		sidePanel.add(showPanel); sidePanel.add(qualityPanel);
		sidePanel.add(delayPanel); sidePanel.add(brushPanel);
				
		sidePanel.add(collisionPanel); sidePanel.add(quadraticPanel); 
		sidePanel.add(bufferPanel);	if (!lowQualityStart) sidePanel.add(exhaustPanel);
		
		bottomPanel.add(generationPanel); bottomPanel.add(timePanel); 
		bottomPanel.add(stepSizePanel); bottomPanel.add(stepPanel);
		bottomPanel.add(pausedPanel); bottomPanel.add(restartPanel); bottomPanel.add(controlsPanel); 
				
		// stepping is 0 here, so the step button starts disabled until the user pauses.
		updateStepButton();
		
		// Entries are made once and reused: enqueue overwrites their fields. The array exists
		// before the thread starts because run reads it through processQueue.
		commandQueue = new CommandEntry[maxCommands]; 
		for(int s = 0; s < maxCommands; s++) commandQueue[s] = new CommandEntry(0, 0, 0);		
		Renderer.dirty = true;
		canvas.resizeBuffer(); 
		simThread = new Thread(this); simThread.start();
		// standalone is set by main, so only the standalone window is resized.
		if (standalone != 0) resize(320, 512);
	}
	public static void refreshNorthCounts()
	{
		refreshNorthCount(); refreshNorth2Count();
	}
	/**
	 * Each refresh method copies a model value into its slider and label. They are needed when the
	 * model changes other than through that slider, for instance when painting removes ships.
	 */
	public static void refreshNorthCount()
	{
		nScroll.setValue(World.actorCount); 
		nCountLabel.setText(""+World.actorCount);
	}
	public static void refreshNorth2Count()
	{
		n2Scroll.setValue(World.walkerCount);
		n2CountLabel.setText(""+World.walkerCount);
	}	
	public static void refreshSizes()
	{
		refreshSizeOne(); refreshSizeTwo();
	}
	public static void refreshSizeOne()
	{
		sizeScroll.setValue(World.actorRadius);
		sizeLabel.setText(""+World.actorRadius);
	}
	public static void refreshSizeTwo()
	{
		size2Scroll.setValue(World.walkerRadius);
		size2Label.setText(""+World.walkerRadius);
	}
	public static void refreshFollow()
	{
		followScroll.setValue(World.walkerDrift);
		followLabel.setText(""+World.walkerDrift);
	}
	public static void refreshLike()
	{
		likeScroll.setValue(World.actorThrust >> 8);
		likeLabel.setText(""+(World.actorThrust >> 8));
	}
	public static void refreshSpeed()
	{
		// The shift by 5 divides by 32, matching the handler that multiplies by 32.
		speedScroll.setValue(Ship.speedLimit >> 5);
		speedLabel.setText(""+(Ship.speedLimit >> 5));
	}
	public static void refreshFriction()
	{
		frictionScroll.setValue(Ship.friction);
		frictionLabel.setText(""+Ship.friction);
	}
	/**
	 * Millisecond clock readings used by updateStats to time generations.
	 */
	public static long prevFrameTime = 0, frameTime = 0;
	public final void run()
	{
		// Resetting both flags lets a thread made by a later start loop again, and lets stop wait
		// afresh.
		runFlag = 0; finishedFlag = 0;
		while (runFlag == 0) 
		{
			// The frame holds the canvas, so that the event thread's painting, resizing and
			// sliders do not change the world in the middle of it.
			synchronized (canvas) {
			Renderer.beginFrame();
			
			// Each running pass uses up one of stepsLeft, and reaching zero pauses again. With
			// double buffering, a step size of 3 is set during one pass and counted down over the
			// next three, and beginStepping runs on the third.
			if ((stepping==0) && (stepsLeft > 0)) { stepsLeft --; if (stepsLeft == 0) beginStepping(); }
			if (Renderer.doubleBuffered) 
			{ if (queuedCount != 0) processQueue(); Renderer.drawFrame(GameCanvas.offScreenBuffer); }
			}
			// showIndex is a bit mask (0, 1, 3, 7, 15, 31), so with 7 only frames whose counter is
			// a multiple of 8 are repainted. While stepping is nonzero every pass repaints, and so
			// does every pass without double buffering, where the counter stands still.
			if ( ((Renderer.frameCounter & showIndex) == 0) | (stepping != 0) | !Renderer.doubleBuffered ) 
			{
				// The delay applies only to repainted passes, so with a show mask of 7 the sleep
				// happens once per eight frames.
				canvas.repaint(); if (delayIndex > 0) 
				{ try { Thread.sleep(delayIndex); } catch (InterruptedException e) { } }
				updateStats(); 
				Thread.yield();
			} 
		}	
		// Releases the spin in stop.
		finishedFlag = 1; Thread.yield();
	}
	/**
	 * Pauses and ends any step run: it clears stepsLeft, re-enables the pause box and Restart, and
	 * restores the label so the button sends "Step" again.
	 */
	public static final void beginStepping() { stepsLeft = 0; stepping = 1; updateRunButtons(); stepButton.setLabel("Step"); }
	
	public static boolean quadratic = false;
	/**
	 * runFlag stays 0 until processQueue handles evQuit; finishedFlag is set by run once its loop
	 * has ended.
	 */
	public static int runFlag, finishedFlag;

	public final void stop()
	{
		enqueue(evQuit, 0, 0); Thread.yield();
		// Spins until run leaves its loop and sets finishedFlag. That needs evQuit to be taken by
		// processQueue first; without double buffering only the event thread takes it, and that
		// may be this thread, so the queue is processed here.
		if (!Renderer.doubleBuffered) processQueue();
		while (finishedFlag == 0) { System.out.print("Apologies! "); Thread.yield(); }
		// Only once the loop has ended are the components removed, so the next start can rebuild
		// them.
		this.removeAll();
	}	
	private static final void updateStats()
	{
		generationLabel.setText(""+Renderer.frameCounter);
		// Timing uses a period of 16 frames for masks below 14 and the mask itself (15 or 31)
		// otherwise. If 16 frames take 800 ms, the label shows 800/16 = 50.
		if (showIndex < 14) scratch = 15; else scratch = showIndex;
		if ((Renderer.frameCounter & scratch) == 0)
		{
			frameTime = System.currentTimeMillis(); 
			timeLabel.setText(""+(frameTime - prevFrameTime)/(1 + scratch));
			prevFrameTime = frameTime;
		}
	}
	public static int queuedCount = 0;
	
	/**
	 * Runs all waiting commands in order and then empties the queue. It holds the class lock that
	 * enqueue also takes, so nothing is added mid-drain.
	 */
	public static final synchronized void processQueue()
	{
		int qi; 
		
		for (qi = 0; qi < queuedCount; qi++)
		{	
			switch (commandQueue[qi].kind)
			{
				// Records the entry point, so the next stroke segment starts from it.
				case evEnter: lastX = commandQueue[qi].x; lastY = commandQueue[qi].y;
					break;

				// Ends a drag: the next left-button stroke start picks a new ship.
				case evRelease: dragStarted = true; grabbed = null;
					break;
				
				case evDragTo:
					strokeContinue(commandQueue[qi].x, commandQueue[qi].y);
					break;
					
				case evClearWorld:
					Renderer.clearWorld();
					break;

				case evTogglePause: stepping ^= 1; updateStepButton(); break;
				
				case evSingleStep: 
					stepping = 0;
					// A non-numeric step size falls back to one step. One extra pass is added when
					// Renderer.doubleBuffered is false.
					try { stepsLeft = Integer.parseInt(stepSizeField.getText()); if (!Renderer.doubleBuffered) stepsLeft ++; }
					catch (Exception e) { stepsLeft = 1; }
					updateRunButtons(); stepButton.setLabel("Cancel");
					break;
					
				case evQuit: runFlag = 1; break;
				
				// The label shows the requested count set by the slider, and
				// World.adjustActorCount works towards it.
				case evSetActorCount: World.targetActorCount = commandQueue[qi].x; 
					World.adjustActorCount();
						nCountLabel.setText(""+World.targetActorCount); Renderer.dirty = true;
					break;
				case evSetWalkerCount:	World.targetWalkerCount = commandQueue[qi].x; 
					World.adjustWalkerCount();
						n2CountLabel.setText(""+World.targetWalkerCount); Renderer.dirty = true;
					break;
				case evToggleBuffering:
					// GameCanvas.createGraphics is called after the flag changes, so it sees the
					// new buffering mode.
					Renderer.doubleBuffered = !Renderer.doubleBuffered; Renderer.dirty = true; GameCanvas.createGraphics();
					GameCanvas.lastViewWidth = -1; break;
					
				case evReaddBehaviours: Renderer.dirty = true; Renderer.initTables(); break;
				
				// A single size value makes a square world.
				case evNewWorldSize: worldWidth = commandQueue[qi].x; worldHeight = worldWidth; 
					applyResize(); break;
				
				case evSetWorldDimensions: 
					// A non-numeric width or height falls back to 32.
					try { worldWidth = Integer.parseInt(widthField.getText()); }
					catch (Exception e) { worldWidth = 32; }
					try { worldHeight = Integer.parseInt(heightField.getText()); }
					catch (Exception e) { worldHeight = 32; }
					applyResize();
					break;
									
				case evToggleControls: controlsShown = !controlsShown;
					// Adds or removes the side panel, and validate lays the applet out again.
					if (controlsShown) applet.add("East", sidePanel); else applet.remove(sidePanel);
					applet.validate(); break;
									
				case evStartDrawing:
					strokeStart(commandQueue[qi].x, commandQueue[qi].y);
					break;
				case evContinueDrawing:
					strokeLine(commandQueue[qi].x, commandQueue[qi].y);
					break;
				case evStepCancelled: beginStepping(); break;
			}
		}
		// After the queue is reset, an active drag posts a new stroke start at the last point.
		// That keeps a held pointer painting, or holding its grabbed ship, on every drain even
		// without motion.
		queuedCount = 0; 
		if (dragActive != 0) { enqueue(evStartDrawing, lastX, lastY); }
	}
	public static final void applyResize()
	{ GameCanvas.lastViewWidth = -1; Renderer.setDimensions(worldWidth, worldHeight); Renderer.dirty = true; }
	
	public static CommandEntry[] commandQueue;
	static final int maxCommands = 32;
	/**
	 * When 32 commands are already waiting, the new one is dropped.
	 */
	public static final synchronized void enqueue(int kind, int x, int y)
	{
		if (queuedCount < maxCommands) 
		{ commandQueue[queuedCount].kind = kind; 
		  commandQueue[queuedCount].x = x; commandQueue[queuedCount].y = y;
		  queuedCount ++; } 
	}
	public final void adjustmentValueChanged(AdjustmentEvent e)
	{
		// Sliders change the world between the simulation thread's frames (see run).
		synchronized (canvas) {
		// Count changes go through the queue and take effect when processQueue runs; the other
		// sliders below take effect at once.
		if (e.getSource() == nScroll) enqueue(evSetActorCount, e.getValue(), 0);
		if (e.getSource() == n2Scroll) enqueue(evSetWalkerCount, e.getValue(), 0);
		if (e.getSource() == biasScroll) { scratch = e.getValue();
			// The bias slider runs -180 to 180. headingBias = value*16/180, so 90 gives 8 and -180
			// gives -16.
			Ship.headingBias = scratch * 16 / 180;
			biasLabel.setText(""+scratch); }
		if (e.getSource() == floorScroll) { scratch = e.getValue(); 
				// This vertical slider sets World.floorLevel. Its range is 0 to 1000 and it starts
				// at 1000.
				World.floorLevel = scratch; Renderer.dirty = true; Renderer.frameCountdown = 1; }
		if (e.getSource() == frictionScroll) { scratch = e.getValue(); 
			Ship.friction = scratch;
			frictionLabel.setText(""+scratch); }
		if (e.getSource() == speedScroll) { scratch = e.getValue(); 
			// Speed is stored as the slider value times 32, so slider 4 gives a speedLimit of 128.
			Ship.speedLimit = scratch << 5; speedLabel.setText(""+scratch); }
		if (e.getSource() == sizeScroll) { scratch = e.getValue(); 
			World.setActorRadius(scratch);
			// A radius change also rebuilds World's grid and marks the renderer dirty.
			sizeLabel.setText(""+scratch); World.rebuildGrid(); Renderer.dirty = true; }
		if (e.getSource() == size2Scroll) { scratch = e.getValue(); 
			World.setWalkerRadius(scratch);
			size2Label.setText(""+scratch); World.rebuildGrid(); Renderer.dirty = true; }
		if (e.getSource() == gravityScroll) { scratch = e.getValue(); 
			World.gravity = scratch; gravityLabel.setText(""+scratch); }
		if (e.getSource() == followScroll) { scratch = e.getValue(); 
			World.walkerDrift = scratch; followLabel.setText(""+scratch); }
		if (e.getSource() == likeScroll) { scratch = e.getValue();
			// actorThrust is the slider value times 256. Slider 64 gives 16384, and refreshLike
			// divides back.
			World.actorThrust = (scratch << 8); likeLabel.setText(""+scratch); }
		}
	}

	public final void itemStateChanged(ItemEvent e)
	{
		if (e != null) lastItem = (String)(e.getItem());
		// Each list's valueOf gives -99 for names it does not hold. The item string is therefore
		// tried against every list and only the owning list acts; "poor", for example, sets
		// quality to 2.
		if (brushChoice.valueOf(lastItem) != -99) brushIndex = brushChoice.valueOf(lastItem);
		if (reseedChoice.valueOf(lastItem) != -99) enqueue(evReseed, 0, 0);
		if (showChoice.valueOf(lastItem) != -99) { 
			showIndex = showChoice.valueOf(lastItem);
			Renderer.dirty = true;
		}
		if (delayChoice.valueOf(lastItem) != -99) delayIndex = delayChoice.valueOf(lastItem);
		if (qualityChoice.valueOf(lastItem) != -99) { quality = qualityChoice.valueOf(lastItem); Renderer.dirty = true; }
		// Pausing goes through the queue, so stepping flips on the thread that drains it.
		if (e.getSource() == pausedBox) enqueue(evTogglePause, 0, 0);
		if (e.getSource() == controlsBox) enqueue(evToggleControls, 0, 0);
		// Checkboxes are matched by label, and each one flips its flag rather than reading the box
		// state. The flag therefore follows the box only while every change arrives as an item
		// event here.
		if (lastItem.equals("Double buffering")) enqueue(evToggleBuffering, 0, 0);
		if (lastItem.equals("Use O(n^2) algorithm")) quadratic = !quadratic;
		if (lastItem.equals("Show exhaust")) 
		{ showExhaust = !showExhaust; 
			Renderer.dirty = true; 
		}
		
		if (lastItem.equals("Detect collisions")) 
		{ collisionsOn = !collisionsOn; 
		}
	}
	public final void actionPerformed(ActionEvent e) 
	{ 
		// Dispatch is by the button's label text, which is why relabelling the step button changes
		// its command.
		String action = e.getActionCommand();
		
		if (action.equals("Restart")) enqueue(evReaddBehaviours, 0, 0);
		else if (action.equals("Randomise")) enqueue(evSetRandomSeed, 0, 0);
		else if (action.equals("Clear")) enqueue(evClearWorld, 0, 0);
		else if (action.equals("Step")) enqueue(evSingleStep, 0, 0); 		
		else if (action.equals("Resize")) enqueue(evSetWorldDimensions, 0, 0);
		else if (action.equals("Cancel")) enqueue(evStepCancelled, 0, 0);
	}
	public static void updateStepButton()
	{
		// Step is enabled only while paused.
		stepButton.setEnabled(stepping != 0);
	}
	public static void updateRunButtons()
	{
		// During a step run (stepping 0) the pause box and Restart are disabled; beginStepping
		// enables them again.
		boolean enableFlag = (stepping != 0);
		pausedBox.setEnabled(enableFlag);
		restartButton.setEnabled(enableFlag);
	}
	
	/**
	 * Paints sample points along a segment from the first point towards the second. Spacing
	 * depends on the brush: pencil 1, brush 4, aerosol 8, potato 12, toothbrush 16.
	 */
	private static final void drawLine(int fromX, int fromY, int toX, int toY)
	{
		float x = fromX, y = fromY, step, dx, dy, dist;
		int c;

		switch (brushIndex)
		{
			case 1: scratch = 4; break;
			case 2: scratch = 16; break;
			case 3: scratch = 8; break;
			case 4: scratch = 12; break;
			default: scratch = 1;
		}
		// The length is truncated to an integer and divided by 256. A length of 4096 gives 4098 /
		// 256 = 16.
		dist = (int)(2 + Math.sqrt((fromX - toX) * (fromX - toX) + (fromY-toY) * (fromY - toY)));
		dist = (int)dist / 256;
		// With the brush (scratch 4), dist 16 gives step 4, so four points are painted a quarter
		// apart starting at the first point. A length of 512 gives dist 2, which is at most 4, so
		// step is 2 + 2 = 4. At least two points are painted.
		if (dist <= scratch) step = dist + 2; else step = dist / scratch; 
		if (step < 2) step = 2;
		dx = (toX - fromX) / step; dy = (toY - fromY) / step; 
		
		for (c = 0; c < (int)(step); c++)
		{
			paintAt((int)x, (int)y);
			x += dx; y += dy;
		}
	}
///Paint destruction at a cell
	private static final void paintCellAt(int x, int y)
	{
		Ship newActor;
		
		// Removes the ship World.findNear returns for the point; nothing is removed when it
		// returns null.
		newActor = World.findNear(x, y);
		if (newActor != null) World.removeObject(newActor);
	}
///Drawing strokes
	static public void strokeLine(int newX, int newY)
	{
		// A stroke made with the left button moves the grabbed ship instead of painting.
		if ((GameCanvas.modifiers & InputEvent.BUTTON1_MASK) != 0) moveGrabbed(newX, newY);
		else drawLine(newX, newY, lastX, lastY); 
		// The end point becomes the start of the next segment.
		lastX = newX; lastY = newY;
	}
	static public void strokeStart(int newX, int newY)
	{	
		// A left-button stroke start grabs or moves a ship, and any other button paints.
		if ((GameCanvas.modifiers & InputEvent.BUTTON1_MASK) != 0)
		{	
			// dragStarted is set by evRelease, so only the first stroke start after it picks a
			// ship. The stored offset keeps the same point of the ship under the pointer.
			if (dragStarted) 
			{ dragStarted = false; 
				if (grabbed == null) 
				{
					grabbed = World.findNear(newX, newY);
					if (grabbed != null) { grabOffsetX = newX - grabbed.posX; grabOffsetY = newY - grabbed.posY; }
				}
			}
			moveGrabbed(newX, newY); 
		}
		else { paintAt(newX, newY); }
		lastX = newX; lastY = newY;
	}
	static public void strokeContinue(int newX, int newY)
	{	
		if ((GameCanvas.modifiers & InputEvent.BUTTON1_MASK) != 0)
		{	
			// Unlike strokeStart, this never picks a ship; it moves only one already grabbed.
			if (grabbed != null) moveGrabbed(newX, newY);
		}
		else paintAt(newX, newY);
		lastX = newX; lastY = newY;
	}
	static public void moveGrabbed(int x, int y)
	{	
		if (grabbed != null)
		{
			// Subtracting the stored offset keeps the grab point under the pointer.
			grabbed.posX = x - grabOffsetX; grabbed.posY = y - grabOffsetY; 
			// Zeroing the velocity leaves the held ship at rest where it is placed.
			grabbed.velX = 0; grabbed.velY = 0;
		}
	}
///Painting at a command point
	static public void paintAt(int newX, int newY)
	{
		// Pencil (0) removes one ship; brush and potato paint solid circles, and toothbrush and
		// aerosol paint sparse squares.
		switch (brushIndex)
		{
			case 1: paintCircle(newX, newY, 8192, 0); break;	
			case 2: paintSquare(newX, newY, 20480, 127); break;	
			case 3: paintSquare(newX, newY, 12288, 31); break;	
			case 4: paintCircle(newX, newY, 16384, 0); break;			
			case 0: paintCellAt(newX, newY);
		}
		// Painting removes ships, so the N sliders and labels are refreshed from World afterwards.
		refreshNorthCounts();
	}
	public static void paintSquare(int x, int y, int dist, int thickness)
	{
		// Samples a grid every 2048 units from -dist up to just below dist. The two diagonal tests
		// cut off the corners where |x+y| or |x-y| reaches 1.5 times dist. With dist 20480 the
		// grid is 20 by 20, and the corner point (18432, 18432) is dropped because 36864 exceeds
		// 30720.
		offsetX = -dist; 
		while (offsetX < dist)
		{
			offsetY = -dist;
			while (offsetY < dist)
			{
				// A sample is used only when the random bits picked by thickness are all zero, so
				// a thickness of 0 uses every sample and larger masks thin the pattern.
				if ((random.nextInt() & thickness) == 0
				&& offsetX + offsetY > dist * -1.5 && offsetX + offsetY < dist * 1.5
				&& offsetX - offsetY > dist * -1.5 && offsetX - offsetY < dist * 1.5 
				) paintCellAt(x + offsetX, y + offsetY);
				offsetY += 2048;
			}
			offsetX += 2048;
		}
	}
	public static void paintCircle(int x, int y, int dist, int thickness)
	{
		// With dist 8192, offsets run -8192, -6144, … 6144, giving eight per axis and 64 samples.
		// Only those with x² + y² below 8192² are used.
		offsetX = -dist; 
		while (offsetX < dist)
		{
			offsetY = -dist;
			while (offsetY < dist)
			{
				if ((random.nextInt() & thickness) == 0
				&& offsetX * offsetX + offsetY * offsetY < dist * dist 
				) paintCellAt(x + offsetX, y + offsetY);
				offsetY += 2048;
			}
			offsetX += 2048;
		}
	}
	static public void main(String argv[])
    {
		Shoals shoals = new Shoals();
		// standalone is set before the frame is built, so start resizes the applet to 320 by 512.
		standalone = 1; new AppletFrame("Shoals", shoals, 760, 640);
	}
	public final String getAppletInfo() { return "Shoals - self-reproducting cellular automata."; }
	
}
