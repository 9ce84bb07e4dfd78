/*
 * Builds sprite images pixel by pixel into an ARGB array and wraps them with MemoryImageSource.
 * renderBumps draws a lit sphere with a banded noise texture and two bulges placed by angle;
 * renderRing draws the same lit sphere, then cuts out its middle and fades its rim. Per-pixel
 * state lives in fields (x, y, dot1, highlt) that computeBumps reads, so it only works once these
 * are set for the current pixel. initTrig must run before bulges are drawn, because they read its
 * tables. The random generator is static and shared, so each renderBumps call gets new texture
 * coefficients.
 */
import java.awt.Image;
import java.awt.Panel;
import java.awt.image.ColorModel;
import java.awt.image.MemoryImageSource;

/**
 * Routines for generating shaded sphere and ring images.
 */
public class TerrainPanel extends Panel
{

    public static SeededRandom random=new SeededRandom();
    public static int noise,dist;
    public static int tableIndex;
    /**
     * Because the size is a power of two, the mask wraps any index into 0–31.
     */
    public static int tableSize=32;
    public static int tableMask=tableSize-1;
    public static int[] sinTable,cosTable;
    public static int tableShift=8;
    /**
     * Fixed point with 8 fraction bits, so table entries range from -256 to 256.
     */
    public static int tableScale=1<<tableShift;
    public static int shiftIndex;
    public static int y2,x2;
    public static int ctrx,rimRadius;
    public static int sp1,sp3,sp2;//size of balloons

    public	Image image;
    public	int baseColor=0xf0c8c0;
    public	double angle;
    public	double sina,cosa;
    public 	int sc;
    public 	int d=48;
    public 	int size;

    public	double a;
    public	double b;
    public	double h2;
    public	double limit2;
    public	double dy,dx;
    public	double zheight;
    public	double dot1;
    public	double highlt;
    public	double sphereEdge;
    public	int y,x;
    public	int lev2;
    public	int pos;

    public	int noTexture=0;
    public	double edgeStart=0.9;
    public	double edgeShade=.7;
    public	int chunky=0,bumpAmt=0;

    /**
     * precalculate trig table
     */
    public static final void initTrig()
    {
               	sinTable=new int[tableSize];
        	cosTable=new int[tableSize];

	for	(tableIndex=0;tableIndex<tableSize;tableIndex++)  {
                  // For example, index 8 is a quarter turn and gives sin 256 and cos 0.
                  sinTable[tableIndex]=(int)(tableScale*(Math.sin(2*Math.PI*tableIndex/tableSize)));
                  cosTable[tableIndex]=(int)(tableScale*(Math.cos(2*Math.PI*tableIndex/tableSize)));
        }//each trig bin

    }

    public	final void	renderBumps(int n,int ang)	{

    	// ang counts 32nds of a turn, offset by 8, so ang 0 gives an angle of π/2.
    	angle=Math.PI*(ang+8)*2/32.0;

    	// The default 0xf0c8c0 splits into rr 240, gg 200 and bb 192.
    	int bb=baseColor&255;
    	int gg=(baseColor&65280)>>8;
    	int rr=(baseColor&16711680)>>16;

    	size=n;
	sina=Math.sin(angle);
    	cosa=Math.cos(angle);

    	// Controls how wide the noise bands are, with a minimum of 6.
    	sc=size/8;
	if	(sc<6) sc=6;

    	limit2=1280.0*size;

    	// Random coefficients for the quadratic noise terms, shrinking as the size grows.
    	a=(random.nextInt()&127)/limit2;
    	double c=(random.nextInt()&511)/limit2;
    	b=(random.nextInt()&127)/limit2;
    	h2=(random.nextInt()&511)/limit2;




		int size1=size+2;

    	int[] srcpxl=new int[size1*size1];
    	pos=0;
	final double offs1=-.2;
	final double root3=Math.sqrt(3);

	// For n 30: size1 is 32, center is 15.5 and edgeAdj is 15.3.
	final double center=size1/2.0-.5;
	final double edgeAdj=center+offs1;


     	for	(y=0;y<size1;y++)	{
 		for	(x=0;x<size1;x++)	{

	double offY=y-center;
	double offX=x-center;

	// Distance inside the rim; a pixel outside the disc is negative and stays fully transparent.
	sphereEdge=edgeAdj-Math.sqrt(offY*offY+offX*offX);

	if	(sphereEdge>=0) {

		zheight=(edgeAdj)*(edgeAdj)-offY*offY-offX*offX;
		if	(zheight>0) zheight=Math.sqrt(zheight)*root3; else zheight=0;

	dy=offY;
	dx=offX;

	// Normalised dot product with a light from the upper left toward the viewer (direction
	// -1,-1,2, whose length is √6).
	dot1=Math.sqrt(6*(.88*dy*dy+.88*dx*dx+zheight*zheight));
	if	(chunky==0) dot1=(2*zheight-dy-dx)/dot1; else
	//setlighting (sphere mapping)
	if	(bumpAmt==0)	dot1=(1.85*zheight+dy+dx)/dot1;
	else	dot1=0;

	// Only the brightest part gets a highlight: dot1 0.9 gives 0.3.
	if	(dot1>.75) highlt=(dot1-.75)*2; else highlt=0;

	// Deeper than edgeStart inside the rim the pixel is plain grey texture; nearer the rim it
	// blends toward baseColor.
	if	(sphereEdge>edgeStart) {
        	lev2=computeBumps(); /* how much texture appears */
        	// 0xff000000 makes the pixel opaque, with the same grey level in all three channels.
        	srcpxl[pos]=-16777216|(((lev2))<<16)|(((lev2))<<8)|((lev2));
		}
	else		{
	/* blend the texture towards the base colour near the rim */
	sphereEdge=(edgeStart-sphereEdge)/edgeStart;
	// After rescaling, sphereEdge runs from 0 at depth edgeStart up to 1 on the rim, so a depth of
	// 0.45 gives 0.5, an even mix of grey and base colour.
	double	lz;
	// The upper-left part of the rim gets full base colour, the rest is dimmed by edgeShade.
	if	( (offX+offY)<(edgeAdj/3))	lz=1;
	else			lz=edgeShade;
	lev2=computeBumps(); /* how much texture appears */

	srcpxl[pos]=-16777216|
        (((int)(((1-sphereEdge)*(lev2))+(sphereEdge*lz*(rr))))<<16)|
        (((int)(((1-sphereEdge)*(lev2))+(sphereEdge*lz*(gg))))<<8)|
        ((int)(((1-sphereEdge)*(lev2))+(sphereEdge*lz*(bb))));
		}//<edge

		}	//sphere
		else srcpxl[pos]=0;


			/* wrap cylinders around sphere */
		if	(!Shoals.hideBulges)	{

    			// The bulge centres sit two thirds of the radius from the centre, at ang ± 4 table
    			// steps, which is an eighth of a turn either way.
    			ctrx=(int)(center*2/3.0);

    			shiftIndex = ((ang+(tableSize>>>3))&(tableMask));
			// The product is shifted right by 8 to undo the table's fixed-point scale.
			y2=	(int)((center+1)+((sinTable[shiftIndex]*ctrx)>>tableShift));
    			x2=	(int)((center+1)+((cosTable[shiftIndex]*ctrx)>>tableShift));

    			// These are squared radii: size 30 gives 15, 22 and 45. The pixel gets a solid
    			// core, then a band blending from 0xff2020 toward 65793, then a band blending from
    			// 65793 back to the sphere pixel.
    			sp1=size*size/60;
    			sp3=size*size/40;
    			sp2=size*size/20;

    			dist=((y-y2)*(y-y2)+(x-x2)*(x-x2));
    			if	(dist<sp1)	srcpxl[pos]=-57312;
			else if (dist<sp3)	srcpxl[pos]=blend(0xff2020,65793,(dist-sp1)*100/(sp3-sp1));
			else if (dist<sp2)	srcpxl[pos]=blend(65793,srcpxl[pos],(dist-sp3)*100/(sp2-sp3));


    			// The second bulge mirrors the first on the other side of ang.
    			shiftIndex = ((ang-(tableSize>>>3))&(tableMask));
			y2=	(int)((center+1)+((sinTable[shiftIndex]*ctrx)>>tableShift));
    			x2=	(int)((center+1)+((cosTable[shiftIndex]*ctrx)>>tableShift));

    			sp1=size*size/60;
    			sp3=size*size/40;
    			sp2=size*size/20;

    			dist=((y-y2)*(y-y2)+(x-x2)*(x-x2));
    			if	(dist<sp1)	srcpxl[pos]=-57312;
    			else if	(dist<sp3)	srcpxl[pos]=blend(0xff2020,65793,(dist-sp1)*100/(sp3-sp1));
    			else if	(dist<sp2)	srcpxl[pos]=blend(65793,srcpxl[pos],(dist-sp3)*100/(sp2-sp3));

	}//bulges

			// Pixels are written row by row, matching the scan width size1 given to
			// MemoryImageSource.
			pos++;
		}
	}
    	image=createImage(new MemoryImageSource(size1,size1, ColorModel.getRGBdefault(), srcpxl,0,size1));

}

    /**
     * shaded sphere with a transparent middle and a fading rim, without texture tilt
     */
    public	final void	renderRing(int n)	{

    	int bb=baseColor&255;
    	int gg=(baseColor&65280)>>8;
    	int rr=(baseColor&16711680)>>16;

    	size=n;
    	angle=0;
	sina=0;
    	cosa=0;

    	sc=100;
	if	(sc<6) sc=6;

    	// With a, b, h2, sina and cosa all 0, noise is always 8000, and 8000 % 48 = 32, so
    	// computeBumps adds a flat 32 and draws no bands.
    	limit2=0;
    	a=0;
    	b=0;
    	h2=0;

		int size1=size+2;

    	int[] srcpxl=new int[size1*size1];
    	pos=0;
	final double center=size1/2.0-.5;
	final double edgeAdj=center-.2;
	final double root3=Math.sqrt(3);

     	for	(y=0;y<size1;y++)	{
 		for	(x=0;x<size1;x++)	{

	double offY=y-center;
	double offX=x-center;

	sphereEdge=edgeAdj-Math.sqrt(offY*offY+offX*offX);

	if	(sphereEdge>=0) {

		zheight=(edgeAdj)*(edgeAdj)-offY*offY-offX*offX;
		if	(zheight>0) zheight=Math.sqrt(zheight)*root3; else zheight=0;

	dy=offY;
	dx=offX;

	dot1=Math.sqrt(6*(.88*dy*dy+.88*dx*dx+zheight*zheight));
	if	(chunky==0) dot1=(2*zheight-dy-dx)/dot1; else
	if	(bumpAmt==0)	dot1=(1.85*zheight+dy+dx)/dot1;
	else	dot1=0;

	if	(dot1>.75) highlt=(dot1-.75)*2; else highlt=0;

	if	(sphereEdge>edgeStart) {
        	lev2=computeBumps();
        	srcpxl[pos]=-16777216|(((lev2))<<16)|(((lev2))<<8)|((lev2));
		}
	else		{
	sphereEdge=(edgeStart-sphereEdge)/edgeStart;
	double	lz;
	if	( (offX+offY)<(edgeAdj/3))	lz=1;
	else			lz=edgeShade;
	lev2=computeBumps();

	srcpxl[pos]=-16777216|
        (((int)(((1-sphereEdge)*(lev2))+(sphereEdge*lz*(rr))))<<16)|
        (((int)(((1-sphereEdge)*(lev2))+(sphereEdge*lz*(gg))))<<8)|
        ((int)(((1-sphereEdge)*(lev2))+(sphereEdge*lz*(bb))));
		}//<edge

		}	//sphere
		else srcpxl[pos]=0;

		/* cut out the middle, fade the rim */
		ctrx=(int)(center*48/64.0);
		// For center 15.5: ctrx 11 and rimRadius 15, so sp1 is 121 and sp3 is 225.
		rimRadius=(int)(center*63/64.0);
		sp1=ctrx*ctrx;
		sp3=rimRadius*rimRadius;
		y2=(int)center;
		x2=(int)center;

		dist=((y-y2)*(y-y2)+(x-x2)*(x-x2));
		// Inside the hole the pixel becomes transparent; between the hole and rimRadius it blends
		// from 65793 toward the sphere pixel as the distance grows.
		if	(dist<sp1)	srcpxl[pos]=0;
		else if	(dist<sp3)	srcpxl[pos]=blend(65793,srcpxl[pos],(dist-sp1)*100/(sp3-sp1));

			pos++;
		}
	}
    	image=createImage(new MemoryImageSource(size1,size1, ColorModel.getRGBdefault(), srcpxl,0,size1));

}

    /**
     * Mixes each channel linearly by a percentage, so lev 0 gives b and 100 gives c, and the
     * result is always opaque. For example, red 255 toward red 1 at lev 50 gives 255 + 50 × (−254)
     * / 100 = 128.
     */
    public final int blend(int b,int c,int lev)		{
        int br=(b>>>16)&255,cr=(c>>>16)&255;
        int bg=(b>>>8)&255,cg=(c>>>8)&255;
        int bb=b&255,cb=c&255;

    return	(255<<24)|
    	(((br+(lev*(cr-br)/100))<<16)|
    	((bg+(lev*(cg-bg)/100))<<8)|
    	((bb+(lev*(cb-bb)/100))));
    }

    /**
     * grey level for the current pixel: lighting plus a banded noise texture
     */
    private final int computeBumps()	{
    	// Lighting alone can go past 255 here; the clamp comes at the end.
    	lev2=(int)(64.0+96.0*dot1+highlt*96.0);
    	if	(noTexture!=0) return lev2;

    	noise=8000+(int)((y*sina+x*cosa+x*x*a+y*y*b+y*x*b-y*x*h2)*d/sc);
    	// A sawtooth from 0 to d-1. The lowest eighth is flipped to d − 8 × dist, so dist 2
    	// becomes 32, giving a sharp bright ridge at each band edge.
    	dist=noise%d;
    	if	(dist<=d/8) dist=d-dist*8;

    	lev2+=dist;
    	// Clamped so it fits in one 8-bit colour channel.
    	if	(lev2>255) lev2=255;
    	if	(lev2<0) lev2=0;
    	return lev2;
    }
}
