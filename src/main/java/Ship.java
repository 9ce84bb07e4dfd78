/*
 * Models a round actor that drifts about the view, with positions and velocities held as ints
 * carrying fixedBits (8) fractional bits and headings held as indices 0..31 into shared sine and
 * cosine tables. initTables must run before drawing or thrusting, since those read the tables and
 * the frames cache it allocates. Each update adds a random push to the velocity, clamps it, moves,
 * applies friction every eighth frame, bounces off the view edges and a floor, and steps the
 * heading one index toward desiredHeading. draw and erase paint through Renderer.g at one of four
 * quality levels; quality 0 uses per-heading images cached in the static frames array, which every
 * ship shares. The static value, drawX, drawY, drawSize and angleDelta fields are scratch slots
 * that any instance may overwrite.
 */
import java.awt.Image;

public class Ship {
    
    public static int fixedOne;
    public static int halfTable;
    public static int angleMask;
    public static int tableSize = 32;
    public static int fixedBits = 8;
    
    public int size = 18;
    /**
     * Computed from the initial size of 18, giving 9; setSize keeps the two in step afterwards.
     */
    public int halfSize = size >>> 1;
    public int posX;
    public int posY;
    public int velX;
    public int velY;
    public int heading;
    public int desiredHeading;
    public int screenX;
    public int screenY;
    public int radiusFixed;
    public int accel;
    
    /**
     * Number of halvings the last clampVelocity needed; applyThrust reads it to thin the exhaust.
     */
    public int clampCount;
    
    public SeededRandom rng;
    
    public int cellColumn = -1;
    public int cellRow = -1;
    
    public static int friction;
    public static int speedLimit;
    
    public static int headingBias = 0;
    
    public static int frameIndex;
    public static int frameCount;
    
    public static SeededRandom sharedRng = new SeededRandom();
    
    /**
     * Shared scratch slot: initTables, draw, erase, update, turnTowardHeading and keepInBounds all
     * overwrite it, so it holds nothing meaningful between calls.
     */
    public static int value;
    public static int[] sinTable;
    public static int[] cosTable;
    
    public static TerrainPanel renderer;
    public static Image[] frames;
    public static Image walkerImage;
    
    public static int angleDelta;
    
    public static int drawX;
    public static int drawY;
    public static int drawSize;
    
    static {
        // tableSize and fixedBits are initialised above this block, so here they already hold 32
        // and 8, giving fixedOne 256, angleMask 31 and halfTable 16.
        fixedOne = (1 << fixedBits);
        angleMask = tableSize - 1;
        halfTable = tableSize >>> 1;
        frameCount = tableSize;
    }
    
    public static final void initTables() {
        
        sinTable = new int[tableSize];
        cosTable = new int[tableSize];
        
        for (value = 0; value < tableSize; value++) {
            // Each entry is the sine of index*2π/32 scaled by 256, with 0.5 added before the int
            // cast; for example, index 8 (a quarter turn) gives 256.
            sinTable[value] = (int) ((Math.sin((value * 2 * Math.PI) / tableSize)) * fixedOne + 0.5);
            cosTable[value] = (int) ((Math.cos((value * 2 * Math.PI) / tableSize)) * fixedOne + 0.5);
            
        }
        
        // Only the slots are allocated here; drawFrame fills each one on first use.
        frames = new Image[frameCount];
    }
    
    public Ship() {
        rng = new SeededRandom();
        
    }
    
    /**
     * Starts at rest, facing heading 0, with accel 4 (4/256 pixel per update); setSize also
     * derives radiusFixed from World.actorRadius.
     */
    public Ship(int x, int y, int seed) {
        this();
        posX = x;
        posY = y;
        rng.setSeed(seed);
        velX = 0;
        velY = 0;
        heading = 0;
        accel = 4;
        
        setSize(World.actorRadius);
    }
    
    /**
     * Builds the image from this.size and heading, and stores it at frameIndex, which the caller
     * must already have set, as drawFrame does.
     */
    public final void buildFrame(int size, int index) {
        
        renderer = new TerrainPanel();
        renderer.baseColor = 0x2020;
        
        renderer.edgeStart = 0.5;
        renderer.edgeShade = 0.5;
        
        // Resetting the shared seed to 1 makes each build start from the same random sequence, so
        // a heading's image does not depend on when it was built.
        TerrainPanel.random.setSeed(1L);
        
        renderer.renderBumps(this.size, heading);
        
        frames[frameIndex] = renderer.image;
        
    }
    
    /**
     * frames is static and indexed only by heading, so the first ship needing a heading builds
     * that image and every ship reuses it, scaled by drawImage to its own drawSize.
     */
    public final void drawFrame() {
        
        drawSize = size;
        frameIndex = heading;
        
        // frames are rendered lazily, one per heading
        if (frames[frameIndex] == null) {
            
            buildFrame(size, frameIndex);
            
        }
        
        // Drawing is skipped while the observer or graphics context is unset, but the frame may
        // still have been built.
        if (GameCanvas.observer != null) {
         if (Renderer.g != null) {
                
                Renderer.g.drawImage(frames[frameIndex], drawX, drawY, drawSize, drawSize, GameCanvas.observer);
                
            }

        }
        
    }
    
     public void draw() {
        
        // Converts fixed point to pixels; for example, posX 2560 gives screenX 10. erase reuses
        // these stored values.
        screenX = posX >>> fixedBits;
        screenY = posY >>> fixedBits;
        
        drawX = screenX - (halfSize);
        drawY = screenY - (halfSize);
        
        // The marker sits halfSize+2 pixels from the centre on the side opposite the heading,
        // because the offsets are subtracted, and the extra -1 centres the 2x2 square; with
        // heading 0 and halfSize 9, its x is screenX-1-11.
        value = halfSize + 2;
        
        switch (Shoals.quality) {
            
            case 0:
                
                drawFrame();
                break;
                
            case 1:
                
                Renderer.g.fillOval(drawX, drawY, size, size);
                
                if (!Shoals.lowQualityStart) {
                
                    Renderer.g.drawRect(screenX - 1 - ((cosTable[heading] * value) >> fixedBits), screenY - 1 - ((sinTable[heading] * value) >> fixedBits), 2, 2);
                    
                }
                
                break;
                
            case 2:
                
                Renderer.g.drawOval(drawX, drawY, size, size);
                
                if (!Shoals.lowQualityStart) {
                
                    Renderer.g.drawRect(screenX - 1 - ((cosTable[heading] * value) >> fixedBits), screenY - 1 - ((sinTable[heading] * value) >> fixedBits), 2, 2);
                    
                }
                
                break;
                
            case 3:
                
                // The lowest quality draws a square half the ship's size, centred on the screen
                // point.
                Renderer.g.drawRect(screenX - (halfSize >> 1), screenY - (halfSize >> 1), halfSize, halfSize);
                
                
                break;
                
        }
        
    }
    
    public void erase() {
        
        // Uses the screenX and screenY saved by the last draw rather than posX and posY, so it
        // targets where the ship was painted even after update has moved it.
        drawX = screenX - (halfSize);
        drawY = screenY - (halfSize);
        
        value = halfSize + 2;
        
        switch (Shoals.quality) {
            
            case 0:
                
                Renderer.g.clearRect(drawX, drawY, size, size);
                
                break;
                
            case 1:
                
                Renderer.g.clearRect(drawX, drawY, size + 1 , size + 1 );

                if (!Shoals.lowQualityStart) {
                
                    Renderer.g.drawRect(screenX - 1 - ((cosTable[heading] * value) >> fixedBits), screenY - 1 - ((sinTable[heading] * value) >> fixedBits), 2, 2);
                    
                }
                
                break;
                
            // Cases 2 and 3 repeat the draw calls of draw instead of clearing, so their effect
            // depends on the paint mode set on Renderer.g.
            case 2:
                
                Renderer.g.drawOval(drawX, drawY, size, size);
                
                if (!Shoals.lowQualityStart) {
                
                    Renderer.g.drawRect(screenX - 1 - ((cosTable[heading] * value) >> fixedBits), screenY - 1 - ((sinTable[heading] * value) >> fixedBits), 2, 2);
                    
                }
                
                break;
                
            case 3:
                
                Renderer.g.drawRect(screenX - (halfSize >> 1), screenY - (halfSize >> 1), halfSize, halfSize);
                
                
                break;
                
        }
        
    }
    
    /**
     * For example, size 18 gives halfSize 9 and radiusFixed (9+1)<<8 = 2560, which is ten pixels.
     */
    public final void setSize(int newSize) {
        size = newSize;
        halfSize = size >>> 1;
        radiusFixed = (halfSize + 1) << fixedBits;
    }
    
    public final void update() {
        
        // Bits 27 and 23 of one shared random draw pick the sign of each axis's push
        // independently, so each update adds ±accel to both velX and velY.
        value = sharedRng.nextInt();
        
        if ((value & 0x8000000) == 0) {
            
            velX += accel;
            
        } else {
            
            velX -= accel;
            
        }
        
        if ((value & 0x800000) == 0) {
            
            velY += accel;
            
        } else {
            
            velY -= accel;
            
        }
        
        // Clamping comes before the move so that the step taken is the clamped one; friction and
        // bouncing then act on that value.
        clampVelocity();
        
        posX += velX;
        posY += velY;
        
        applyFriction();
        keepInBounds();
        
        turnTowardHeading();
        
    }
    
    public final void applyThrust(int power) {
        
        // Taken mod 32, a result below 8 or above 24 means the ship faces within 7 steps (about 79
        // degrees) of the desired heading, either way round.
        angleDelta = (heading - desiredHeading) & angleMask;
        
        // thrust only when roughly facing the desired heading
        if ((angleDelta < 8) || (angleDelta > (angleMask - 7))) {
        
            // The shift removes 8 bits for the table scale and 8 for power; for example, cos 256
            // with power 256 adds 1 to velX.
            velX += (cosTable[heading] * power) >> (8 + fixedBits);
            velY += (sinTable[heading] * power) >> (8 + fixedBits);
            
            // Exhaust appears on every thrust when no halving happened, on every fourth frame
            // after one halving, and never after two or more.
            if (clampCount < 2) {
                
                if ((clampCount == 0) || ((Renderer.frameCounter & 3) == 0)) {
                
                    if (Shoals.showExhaust) {
                        
                        // The low four bits n of posX^posY^frameCounter pick a particle speed of
                        // (6+n)<<16 and an offset of 128-16n on both axes, ranging from 128 down
                        // to -112.
                        drawY = posX ^ posY ^ Renderer.frameCounter;
                        
                        drawSize = (6 << 16) + ((drawY & 0xF) << 16);
                        
                        drawX = 128 - ((drawY & 0xF) << 4);
                        drawY = 128 - ((drawY & 0xF) << 4);
                        
                        // The particle leaves the ship moving backwards; with heading 0 and n 0,
                        // 1536 is subtracted from velX before 128 is added.
                        ParticleSystem.spawn(posX, posY, velX - ((cosTable[heading] * drawSize) >> (8 + fixedBits)) + drawX, velY - ((sinTable[heading] * drawSize) >> (8 + fixedBits)) + drawY);
                        
                    }
                    
                }
                
            }
            
        }
        
    }
    
    public final void turnTowardHeading() {
        
        // Turns one index per call along the shorter way; heading 2 with desired 5 gives 29 > 16,
        // so heading becomes 3, while an exact half turn (16) steps downward.
        value = (heading - desiredHeading) & angleMask;
        
        if (value > halfTable) {
            heading = ((heading + 1) & angleMask);
        } else if (value != 0) {
            heading = ((heading - 1) & angleMask);
        }
        
    }
    
    public final void clampVelocity() {
        
        clampCount = 0;
        
        // Each component is first capped at four times the limit, then both are halved until
        // vx²+vy² ≤ 2*limit²; with limit 100 and (400,400), this goes 320000, then (200,200)
        // 80000, then (100,100) 20000, stopping with clampCount 2.
        if ((velX > speedLimit) || (velX < -speedLimit) || (velY > speedLimit) || (velY < -speedLimit)) {
            
            if (speedLimit != 0) {
                
                if (velX > (speedLimit << 2)) {
                    velX = (speedLimit << 2);
                }
                if (velX < -(speedLimit << 2)) {
                    velX = -(speedLimit << 2);
                }
                if (velY > (speedLimit << 2)) {
                    velY = (speedLimit << 2);
                }
                if (velY < -(speedLimit << 2)) {
                    velY = -(speedLimit << 2);
                }
                
                while (((velX * velX) + (velY * velY)) > ((speedLimit * speedLimit) << 1)) {
                    velX = velX >> 1;
                    velY = velY >> 1;
                    clampCount++;
                }
                
            } else {
                // A zero limit stops the ship outright; the halving loop could not end, because a
                // component of -1 stays -1 under >>.
                velX = 0;
                velY = 0;
            }
            
        }
        
    }
    
    public final void keepInBounds() {
        
        // The right-edge test uses the pixel of posX plus the radius. On overlap the ship is moved
        // so its radius touches viewWidth, and outward velocity reverses at 95%, so velX 200
        // becomes -190.
        if (((posX + (radiusFixed)) >> fixedBits) > GameCanvas.viewWidth) {
            posX = (GameCanvas.viewWidth << fixedBits) - radiusFixed;
            if (velX > 0) {
                velX = -(int) (velX * 0.95);
            }
        }
        // The left and top edges compare in fixed point against the radius alone, which places the
        // edge at pixel 0.
        if (posX < radiusFixed) {
            posX = radiusFixed;
            if (velX < 0) {
                velX = -(int) (velX * 0.95);
            }
        }
        
        // The floor scales with World.floorLevel: 1000 gives the full viewHeight, 500 about 52% of
        // it.
        value = ((GameCanvas.viewHeight * (World.floorLevel + 50)) / 1050);
        
        // The floor uses the same bounce as the right edge, against the scaled height in value.
        if (((posY + (radiusFixed)) >> fixedBits) > value) {
            posY = (value << fixedBits) - radiusFixed;
            if (velY > 0) {
                velY = -(int) (velY * 0.95);
            }
        }
        if (posY < radiusFixed) {
            posY = radiusFixed;
            if (velY < 0) {
                velY = -(int) (velY * 0.95);
            }
        }
    }
    
    public final void applyFriction() {
        // Runs on one frame in eight. Each component moves toward zero by friction, and is set to
        // zero rather than crossing it.
        if ((Renderer.frameCounter & 7) == 0) {
            if (velX > 0) {
                velX -= friction;
                if (velX < 0) {
                    velX = 0;
                }
            }
            if (velX < 0) {
                velX += friction;
                if (velX > 0) {
                    velX = 0;
                }
            }
            if (velY > 0) {
                velY -= friction;
                if (velY < 0) {
                    velY = 0;
                }
            }
            if (velY < 0) {
                velY += friction;
                if (velY > 0) {
                    velY = 0;
                }
            }
        }
    }
    
}
