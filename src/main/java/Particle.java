/**
 * A single particle.
 */
public class Particle
{

	public int x,y;
	public int vx,vy;
	public int life;

	public static int shift=8;
	public static int friction=4;
	public static int speed=18;
	private static int halfSpeed=speed>>>1;

	public final void reset(int x1,int y1,int vx1,int vy1)	{

	// Stored one step back so the first step lands on x1,y1; positions carry 8 fraction bits.
	x=x1-vx1;	//x added to display-x, right shift by 8
	y=y1-vy1;
        vx=vx1;
       	vy=vy1;
        // + binds tighter than &, so life is (8+vx+vy)&15, from 0 to 15.
        life=8+(vx+vy)&15;

    	}

/**
 * draw as 1-pixel
 */
    public final void drawParticle()	{
        // The unsigned shift turns fixed point into pixels.
        Renderer.g.drawRect(x>>>shift,y>>>shift,1,1);
    }

    public final void eraseParticle()	{
                Renderer.g.drawRect(x>>>shift,y>>>shift,1,1);
    }

/**
 * move forward
 */
    public final void step()	{
	 x+=vx;
	 y+=vy;
	 applyFriction();
	 life--;
    }

/**
 * set speed and decelerate
 */
    public final void applyFriction()	{

         // Friction applies only when frameCounter is a multiple of 8.
         if	((Renderer.frameCounter&7)==0)	{
         	if	(vx>0) vx-=friction;
         	if	(vx<0) vx+=friction;
		if	(vy>0) vy-=friction;
         	if	(vy<0) vy+=friction;
	}

    }


    public Particle(){}

	/**
	 * life starts as in reset.
	 */
	public Particle(int x1,int y1,int vx1,int vy1)	{

	x=x1-vx1;	//x added to display-x, right shift by 8
	y=y1-vy1;
        vx=vx1;
       	vy=vy1;
        life=8+(vx+vy)&15;

    	}


}
