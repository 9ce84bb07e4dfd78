public class Walker extends Ship {

    /** Renders the walker image once and caches it */
    public final void initImage() {
        // setWalkerRadius sets Ship.walkerImage to null, and drawCachedImage calls this again when
        // it is null.
        renderer = new TerrainPanel();
        renderer.baseColor = 0x00000000;
        renderer.edgeStart = 0.5;
        renderer.edgeShade = 0.5;
        renderer.renderRing(size);
        walkerImage = renderer.image;
    }

    /** Draws cached image */
    public final void drawCachedImage() {
        // Renders lazily on first use and again after walkerImage has been cleared.
        if(walkerImage == null) {
            initImage();
        }
        // The image is still rendered when there is nothing to draw on; only the drawing is
        // skipped.
        if((GameCanvas.observer == null) || (Renderer.g == null)) {
            return;
        }
        Renderer.g.drawImage(walkerImage, drawX, drawY, size, size, null);
    }

    /** Renders the ship at it's current scaled coordinates */
    public final void draw() {
        // Positions carry 8 fractional bits, so 25600 is pixel 100. The unsigned shift expects
        // non-negative positions.
        screenX = posX >>> fixedBits;
        screenY = posY >>> fixedBits;

        drawX = screenX - halfSize;
        drawY = screenY - halfSize;

        // Quality 0 draws the cached image and 1 to 3 an outline; any other value draws nothing.
        switch(Shoals.quality) {
            case 0: {
                drawCachedImage();
                break;
            }
            case 1:
            case 2:
            case 3: {
                Renderer.g.drawOval(drawX, drawY, size, size);
                break;
            }
        }
    }

    /** Erases the ship at it's current scaled coordinates */
    public final void erase() {
        // Uses the screen position saved by the last draw, so the drawn image is erased even after
        // posX and posY have changed.
        drawX = screenX - halfSize;
        drawY = screenY - halfSize;

        switch(Shoals.quality) {
            case 0: {
                Renderer.g.fillRect(drawX, drawY, size, size);
                break;
            }
            case 1:
            case 2:
            case 3: {
                Renderer.g.drawOval(drawX, drawY, size, size);
                break;
            }
        }
    }

    public Walker(int locationX, int locationY, int id) {
        super();

        posX = locationX;
        posY = locationY;

        rng.setSeed(id);

        velX = 0;
        velY = 0;
        heading = 0;

        accel = 32;

        // World.walkerRadius must be set first; initWorld does so before creating walkers.
        setSize(World.walkerRadius);
    }
}
