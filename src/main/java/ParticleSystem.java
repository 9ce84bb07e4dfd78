/*
 * Pools up to maxParticles exhaust particles, with the live ones packed at indices 0 to count-1.
 * spawn fills slot count, reusing any Particle object already there. updateAndDraw erases and
 * steps every particle, then removes dead ones by swapping each with the last live slot and draws
 * the rest. The constructor allocates the array and must run before spawn.
 */
import java.awt.Color;

/**
 * The Exhaust particle system.
 */
public class ParticleSystem
{

    public static Particle[] particles;
    public static int maxParticles=512,count=0;
    public static int i;

    public static void spawn(int x,int y,int vx,int vy)
    {

	// When the pool is full, the new particle is dropped.
	if	(count<maxParticles)	{//find particle not in use
            if	(particles[count]==null)
			particles[count++]=new Particle(x,y,vx,vy);
		else	particles[count++].reset(x,y,vx,vy);

	}
}

public static Particle swapTemp;
public static void updateAndDraw()
{
    if	((!Shoals.showExhaust) || (count<=0))	return;
    Renderer.g.setColor(Renderer.blackColor);
    for	(i=0;i<count;i++)	{
            particles[i].eraseParticle();
            particles[i].step();
    }//step forward


    Renderer.g.setColor(Color.white);


    for	(i=0;i<count;i++)	{
   	if (particles[i].life<0)	{
		if	(i!=count-1)	{
		swapTemp=particles[i];
		particles[i]=particles[count-1];
		particles[count-1]=swapTemp;
		}

                count--;
        }//periodically reset age or delete
		else	{
            	    	// Colours change by position: with count 100 and no deaths, indices 0–24
            	    	// draw white, 25–49 red and 50–99 yellow.
            	    	if (i==count>>1) Renderer.g.setColor(Color.yellow);
            	    	if (i==count>>2) Renderer.g.setColor(Color.red);
            	        particles[i].drawParticle();
		}

     }/// draw them

}/////updateAndDraw

    public ParticleSystem()	{
	particles = new Particle[maxParticles];
    }

}
