/*
 * Canvas that turns mouse events into queued game events and paints frames, either straight onto
 * the screen Graphics or by copying an off-screen image. update reads the current size, rebuilds
 * the buffer and the world grid when the size changes, and in double-buffered mode copies the
 * image on selected frames. Most of this state is static and shared with Renderer and Shoals.
 * Mouse coordinates are shifted left 8 bits into fixed point, so x 10 becomes 2560.
 */
import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.ImageObserver;

	/**
	 * The Canvas subclass that has the offscreen image.
	 */

public class GameCanvas extends Canvas implements MouseListener,MouseMotionListener
{

    public static Image offScreenImage;
    public static Graphics offScreenBuffer;
    public static ImageObserver observer;

    public static int ofx=4,ofy=4;			/* offset of image in canvas */

    public static int imgw,imgh;

    public static int viewWidth=444,viewHeight=444;

    public static int panelWidth,panelHeight;
    public static int lastViewWidth=-1,lastViewHeight=-1;

    public GameCanvas(Shoals shoals) {
        this.addMouseMotionListener(this);
        this.addMouseListener(this);
        }	// constructor



    /**
     * Re-allocates the off-screen buffer at the current view size.
     */
    public final void resizeBuffer() {

        // A zero or negative size, as before layout, falls back to 511.
        if      (viewWidth<1) viewWidth=511;
        if      (viewHeight<1) viewHeight=511;

        imgw=viewWidth;
        imgh=viewHeight;

        // The canvas must already be displayable here, because createImage on an undisplayable
        // component returns null.
        offScreenImage = createImage(imgw, imgh);
        createGraphics();

         // The grid and the redraw both depend on the new view size.
         World.rebuildGrid();
         Renderer.requestRedraw();
    }

    public static final void createGraphics()   {
         // create graphics context for off screen buffer, releasing the one it replaces
         if (offScreenBuffer != null) offScreenBuffer.dispose();
         offScreenBuffer = offScreenImage.getGraphics();
    }


    public final synchronized void update(Graphics g)
    {
        // Lets other code pass this canvas as the observer when it draws images.
        observer=this;

	// Without double buffering, drawing goes straight to the screen Graphics and queued input is
	// handled during the repaint.
	if	(!Renderer.doubleBuffered)   {
                // Pointing offScreenBuffer at the screen Graphics makes code that draws through it
                // paint directly to the screen.
                offScreenBuffer=g;
                Renderer.drawFrame(g);

			if (Shoals.queuedCount!=0)     {
                            Shoals.processQueue();
                        }
		}//not doubleBuffered

        /* this should go in resize call */

        size=getSize();

        panelWidth=size.width;
        panelHeight=size.height;

        viewWidth=panelWidth;
        viewHeight=panelHeight;

            // The last sizes start at -1, so the first update always builds the buffer.
            if ((viewWidth!=lastViewWidth) ||
              (viewHeight!=lastViewHeight))         {

                lastViewWidth=viewWidth;
                lastViewHeight=viewHeight;
 		resizeBuffer();
            }
        // Zeroed on every update, which overrides the initial offset of 4.
        ofx=0;
        ofy=0;

        if (Renderer.doubleBuffered) {
            // showIndex acts as a mask: with showIndex 3 and frameStep 1, only every fourth frame
            // is copied to the screen. While stepping, every update copies.
            if ((Shoals.stepping!=0) || ((Renderer.frameCounter&Shoals.showIndex)==0)) {
                if (offScreenImage!=null)   {
 		g.drawImage(offScreenImage,ofx,ofy,this);

                }
            }//showindex
        	}//doubleBuffered
	}


    public final void paint(Graphics g)
    {
    	// With frameCountdown 1, drawFrame clears the background on this pass and on the next one,
    	// and only then resets dirty.
    	if	(!Renderer.doubleBuffered)
	{	Renderer.dirty=true;
		Renderer.frameCountdown=1;
        }

    	update(g);
    }//paint






	public static int mouseX,mouseY;

    	public final void mouseReleased( MouseEvent evt )           {
    		Shoals.dragActive=0;
         	// Clears the drag flag before the release event is queued.
         	Shoals.enqueue(Shoals.evRelease,evt.getX()<<8,evt.getY()<<8);             // Respond to click.
    	}

    	public final void mousePressed( MouseEvent evt )            {
		modifiers=evt.getModifiers();

    		Shoals.dragActive=1;

         	Shoals.enqueue(Shoals.evDragTo,evt.getX()<<8,evt.getY()<<8);
               	// Respond to click.
    	}

	public final void mouseDragged( MouseEvent evt )          {

                // Keeps the latest position for readers of mouseX and mouseY, and also queues it
                // as a continue-drawing event.
                mouseX=evt.getX()<<8;
                mouseY=evt.getY()<<8;

     		 Shoals.enqueue(Shoals.evContinueDrawing,evt.getX()<<8,evt.getY()<<8);

         }

	public static int modifiers;
    	public final void mouseClicked( MouseEvent evt )              {


    		// Kept in a static field, so later code can read the buttons or keys of the last press
    		// or click.
    		modifiers=evt.getModifiers();

    		Shoals.dragActive=1;
        	Shoals.enqueue(Shoals.evStartDrawing,evt.getX()<<8,evt.getY()<<8);

    	}

    	public final void mouseEntered( MouseEvent evt )      {
		 // Entering the canvas is queued, while leaving it does nothing.
		 Shoals.enqueue(Shoals.evEnter,evt.getX()<<8,evt.getY()<<8);
	}

	public final void mouseExited(MouseEvent evt) {}

    	public final void mouseMoved( MouseEvent evt )
    {
		mouseX=evt.getX()<<8;
		mouseY=evt.getY()<<8;
	}

	public Dimension size;
    }
