/*
 * Runs one test per job against a single program started in @BeforeClass, so all tests share the
 * live world and the event thread. They run in name order, so job01 sees the untouched start.
 * After each test, restart() turns pause and double buffering off and presses Restart. It then
 * waits until the ship array itself has been replaced, with 600 ships and one walker. Positions
 * throughout are 8.8 fixed point, so a pixel is 256 units, hence the << 8 and >> 8.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * One test a job of the program started as Shoals.main starts it. Each test puts back the settings
 * it changes; the population is restarted after each.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest extends Harness
{
	@BeforeClass
	public static void startOnce() throws Exception { start(); }

	@After
	public void restart() throws Exception
	{
		// Comparing the array reference, not just the count, keeps the wait from passing on the
		// old population, which may already hold 600 ships.
		paused(false); buffered(false);
		Ship[] old = World.actors;
		press("Restart");
		waitFor("a fresh population", () -> World.actors != old && World.actorCount == 600 && World.walkerCount == 1);
	}

	private static boolean overlapping(Ship a, Ship b)
	{
		// Each difference is shifted to pixels before squaring. Centres exactly the sum of the
		// radii apart do not overlap: radii 8 + 8 at 16 pixels gives 256 < 256, which is false.
		int dx = (a.posX - b.posX) >> 8, dy = (a.posY - b.posY) >> 8, d = (a.radiusFixed + b.radiusFixed) >> 8;
		return dx * dx + dy * dy < d * d;
	}

	/** Puts b one pixel below a at (x, 200), both at rest. */
	private static void stack(Ship a, Ship b, int x)
	{
		a.posX = b.posX = x << 8; a.posY = 200 << 8; b.posY = a.posY + 256;
		// With both at rest, any later separation must come from the collision push, not from
		// leftover velocity.
		a.velX = a.velY = b.velX = b.velY = 0;
	}

	@Test
	public void job01Start() throws Exception
	{
		assertEquals("Shoals", frame.getTitle());
		assertEquals("File", frame.getMenuBar().getMenu(0).getLabel());
		assertEquals(600, World.actorCount);
		assertEquals(1, World.walkerCount);
		onEdt(() -> {
			// The side panel must lie right of the canvas, the bottom panel below it and the floor
			// panel left of it.
			assertTrue(Shoals.canvas.getWidth() > 0 && Shoals.canvas.getHeight() > 0);
			assertTrue(Shoals.sidePanel.getX() > Shoals.canvas.getX() && Shoals.sidePanel.getHeight() > 0);
			assertTrue(Shoals.bottomPanel.getY() > Shoals.canvas.getY() && Shoals.bottomPanel.getWidth() > 0);
			assertTrue(Shoals.floorPanel.getX() < Shoals.canvas.getX() && Shoals.floorPanel.getWidth() > 0);
		});
		Ship ship = World.actors[0];
		Walker walker = World.walkers[0];
		int[] at = { ship.posX, ship.posY, walker.posX, walker.posY };
		// Both a ship and the walker must leave their recorded spots, which shows the simulation
		// is updating both kinds.
		waitFor("ships and walkers moving", () -> (ship.posX != at[0] || ship.posY != at[1]) && (walker.posX != at[2] || walker.posY != at[3]));
	}

	@Test
	public void job02ShipsBounceAndPushApart() throws Exception
	{
		// The counts change only after the sliders' commands are taken, so the new counts are
		// polled rather than asserted at once.
		slide(Shoals.nScroll, 3); slide(Shoals.n2Scroll, 0);
		waitFor("three ships", () -> World.actorCount == 3 && World.walkerCount == 0);
		Ship a = World.actors[0], b = World.actors[1], c = World.actors[2];
		onEdt(() -> {
			stack(a, b, 200);
			// c heads into the bottom-right corner.
			c.posX = (GameCanvas.viewWidth << 8) - c.radiusFixed - 256; c.posY = (GameCanvas.viewHeight << 8) - c.radiusFixed - 256;
			c.velX = 1000; c.velY = 1000;
		});
		// c starts one pixel inside the bottom-right limit, moving right and down. Both velocity
		// components turning negative shows it bounced off the right wall and off the floor.
		waitFor("c bounced off the wall and the floor", () -> c.velX < 0 && c.velY < 0);
		waitFor("a and b pushed apart", () -> !overlapping(a, b));
	}

	@Test
	public void job03Counts() throws Exception
	{
		slide(Shoals.nScroll, 100); slide(Shoals.n2Scroll, 3);
		// Each count label must show the same number as the live count.
		waitFor("100 ships and 3 walkers, labelled", () -> World.actorCount == 100 && World.walkerCount == 3
			&& Shoals.nCountLabel.getText().equals("100") && Shoals.n2CountLabel.getText().equals("3"));
	}

	@Test
	public void job04Sizes() throws Exception
	{
		// The best quality builds per-heading ship images and a walker image, which this test
		// needs in order to see them rebuilt.
		choose(Shoals.qualityChoice, "best");
		waitFor("ship images drawn", () -> Ship.frames[World.actors[0].heading] != null && Ship.walkerImage != null);
		slide(Shoals.sizeScroll, 60);
		slide(Shoals.size2Scroll, 100);
		onEdt(() -> {
			assertEquals(60, World.actors[0].size);
			assertEquals(100, World.walkers[0].size);
			assertEquals("60", Shoals.sizeLabel.getText());
			assertEquals("100", Shoals.size2Label.getText());
			// (60 + 100 + 4) << 8 = 41984 needs cells of 1 << 16.
			assertEquals(16, SpatialGrid.cellShift);
		});
		// A drawn image is two pixels wider than the size: 60 gives 62 and 100 gives 102.
		waitFor("images drawn again at the new sizes", () -> Ship.frames[World.actors[0].heading] != null && Ship.walkerImage != null
			&& Ship.frames[World.actors[0].heading].getWidth(null) == 62 && Ship.walkerImage.getWidth(null) == 102);
		// Poor is put back as the quality the other tests are written for.
		choose(Shoals.qualityChoice, "poor");
	}

	@Test
	public void job05MotionSettings() throws Exception
	{
		slide(Shoals.speedScroll, 10); slide(Shoals.frictionScroll, 20); slide(Shoals.gravityScroll, 30);
		// Speed 10 becomes a limit of 320, a factor of 32, while friction and gravity are taken as
		// set.
		assertEquals(320, Ship.speedLimit);
		assertEquals(20, Ship.friction);
		assertEquals(30, World.gravity);
		assertEquals("10 20 30", Shoals.speedLabel.getText() + " " + Shoals.frictionLabel.getText() + " " + Shoals.gravityLabel.getText());
	}

	@Test
	public void job06Floor() throws Exception
	{
		slide(Shoals.floorScroll, 500);
		// A floor slider of 500 puts the floor 550/1050 of the way down the view; RulesTest gets
		// 157 from this on a 300-pixel view. The bar is drawn two pixels below the floor.
		int floor = GameCanvas.viewHeight * 550 / 1050;
		waitFor("the floor raised and every ship above it", () -> {
			if (Renderer.barY != 2 + floor) return false;
			for (int i = 0; i < World.actorCount; i++)
				if (((World.actors[i].posY + World.actors[i].radiusFixed) >> 8) > floor) return false;
			return true;
		});
		// 1000 is put back as the floor setting.
		slide(Shoals.floorScroll, 1000);
	}

	@Test
	public void job07FramesShown() throws Exception
	{
		choose(Shoals.showChoice, "one frame in four");
		// showIndex is one less than the number of updates per drawn frame, as RulesTest traces:
		// one frame in four gives 3.
		assertEquals(3, Shoals.showIndex);
		choose(Shoals.showChoice, "very few frames");
		assertEquals(31, Shoals.showIndex);
		choose(Shoals.showChoice, "every frame");
		assertEquals(0, Shoals.showIndex);
	}

	@Test
	public void job08Quality() throws Exception
	{
		slide(Shoals.nScroll, 1);
		waitFor("one ship", () -> World.actorCount == 1);
		// Double buffering sends frames to the off-screen image that pixel() reads. Pausing keeps
		// the positions set on the next line while each quality is drawn.
		buffered(true); paused(true);
		Ship ship = World.actors[0];
		Walker walker = World.walkers[0];
		ship.posX = 100 << 8; ship.posY = 100 << 8; walker.posX = 300 << 8; walker.posY = 200 << 8;
		// The ship has size 14, so its outline's left edge is 7 pixels left of its centre.
		choose(Shoals.qualityChoice, "medium");
		// Medium fills the disc, so both the centre and a point 4 pixels left are white.
		waitFor("a filled circle", () -> pixel(100, 100) == 0xffffff && pixel(96, 100) == 0xffffff);
		choose(Shoals.qualityChoice, "poor");
		// Poor draws only an outline, so the centre is black and the edge 7 pixels left is white.
		waitFor("an outline", () -> pixel(100, 100) == 0 && pixel(93, 100) == 0xffffff);
		choose(Shoals.qualityChoice, "abysmal");
		// Abysmal draws a small square: its corner at 3 pixels out on both axes is lit, while the
		// outline's edge at 7 pixels is dark.
		waitFor("a small square", () -> pixel(100, 100) == 0 && pixel(97, 97) == 0xffffff && pixel(93, 100) == 0);
		choose(Shoals.qualityChoice, "best");
		// Best shades the ship, so its centre is neither black nor white. It draws the walker at
		// (300, 200) as a ring: black at its centre, with some lit pixel 10 to 16 pixels to its
		// left.
		waitFor("a shaded ship and a ring", () -> {
			int centre = pixel(100, 100), rim = 0;
			for (int x = 284; x < 291; x++) rim |= pixel(x, 200);
			return centre != 0 && centre != 0xffffff && pixel(300, 200) == 0 && rim != 0;
		});
		assertNotNull(Ship.frames[ship.heading]);
		choose(Shoals.qualityChoice, "poor");
	}

	@Test
	public void job09Delay() throws Exception
	{
		buffered(true);
		choose(Shoals.delayChoice, "50");
		assertEquals(50, Shoals.delayIndex);
		// One frame is awaited first, so timing starts on a frame boundary. Ten frames at 50 ms
		// each should take about 500 ms; the check asks only for 450, which leaves slack for the
		// timer.
		frames(1);
		long start = System.nanoTime();
		frames(10);
		assertTrue((System.nanoTime() - start) / 1000000 >= 450);
		choose(Shoals.delayChoice, "0");
	}

	@Test
	public void job10BrushRemovesShipsFromTheGrid() throws Exception
	{
		choose(Shoals.brushChoice, "potato printing");
		// With this brush, a right-button press removes ships under the pointer, so the count must
		// fall from 600 to below 590.
		mouse(MouseEvent.MOUSE_PRESSED, 200, 200, InputEvent.BUTTON3_MASK);
		waitFor("ships removed", () -> World.actorCount < 590);
		mouse(MouseEvent.MOUSE_RELEASED, 200, 200, InputEvent.BUTTON3_MASK);
		onEdt(() -> {
			assertEquals("" + World.actorCount, Shoals.nCountLabel.getText());
			// Every item filed in any cell must still be a live actor or walker, so removed ships
			// must have been taken out of their cells.
			java.util.Set<Ship> live = new java.util.HashSet<>(java.util.Arrays.asList(World.actors).subList(0, World.actorCount));
			live.addAll(java.util.Arrays.asList(World.walkers).subList(0, World.walkerCount));
			for (Bucket[] column : SpatialGrid.cells)
				for (Bucket cell : column)
					for (int i = 0; i < cell.count; i++) assertTrue("a removed object left in a cell", live.contains(cell.items[i]));
		});
	}

	@Test
	public void job11Grab() throws Exception
	{
		// Pausing holds the first ship still, so the press lands on the position just read.
		paused(true);
		int[] at = new int[2];
		onEdt(() -> { at[0] = World.actors[0].posX >> 8; at[1] = World.actors[0].posY >> 8; });
		mouse(MouseEvent.MOUSE_PRESSED, at[0], at[1], InputEvent.BUTTON1_MASK);
		waitFor("a ship grabbed", () -> Shoals.grabbed != null);
		Ship grabbed = Shoals.grabbed;
		// Unpausing lets the drag be applied. With the grab offset added, the grabbed ship must
		// sit within two pixels (512 units) of the pointer.
		paused(false);
		mouse(MouseEvent.MOUSE_DRAGGED, 250, 150, InputEvent.BUTTON1_MASK);
		waitFor("the ship under the pointer", () -> Math.abs(grabbed.posX + Shoals.grabOffsetX - (250 << 8)) < 512
			&& Math.abs(grabbed.posY + Shoals.grabOffsetY - (150 << 8)) < 512);
		mouse(MouseEvent.MOUSE_RELEASED, 250, 150, InputEvent.BUTTON1_MASK);
		waitFor("the ship let go", () -> Shoals.grabbed == null);
	}

	@Test
	public void job12CollisionModes() throws Exception
	{
		slide(Shoals.nScroll, 2); slide(Shoals.n2Scroll, 0);
		waitFor("two ships", () -> World.actorCount == 2 && World.walkerCount == 0);
		buffered(true);
		Ship a = World.actors[0], b = World.actors[1];

		// The first tick turns collisions off, so the stacked pair must still overlap after 20
		// frames; the second tick turns them back on.
		tick(Shoals.collisionsBox);
		paused(true); stack(a, b, 200); paused(false);
		frames(20);
		assertTrue("without collisions the ships pass through each other", overlapping(a, b));
		tick(Shoals.collisionsBox);

		// The O(n^2) pass pushes them apart without filing them in the grid's cells.
		tick(Shoals.quadraticBox);
		paused(true);
		int cellX = a.cellColumn, cellY = a.cellRow;
		// The new spot is picked from a's current column, so filing a in the grid would change its
		// cell. Unchanged cell fields then show that the quadratic pass separated the ships
		// without the grid.
		stack(a, b, cellX == 0 ? 300 : 20);
		paused(false);
		waitFor("pushed apart", () -> !overlapping(a, b));
		assertEquals(cellX, a.cellColumn);
		assertEquals(cellY, a.cellRow);
		tick(Shoals.quadraticBox);
		// Turning the quadratic pass off must file a again, so its column becomes posX shifted
		// right by the cell shift.
		waitFor("filed in the grid again", () -> a.cellColumn == a.posX >>> SpatialGrid.cellShift);
	}

	@Test
	public void job13DoubleBuffering() throws Exception
	{
		buffered(true);
		int start = Renderer.frameCounter;
		waitFor("ships drawn off screen, frames counted", () -> {
			int white = 0;
			for (int x = 0; x < GameCanvas.viewWidth; x += 2)
				for (int y = 0; y < GameCanvas.viewHeight; y += 2) if (pixel(x, y) == 0xffffff) white++;
			// Every second pixel is sampled for white ship pixels. The generation label must reach
			// 32 frames past the start, and the time label must parse as a non-negative number.
			return white > 100 && Integer.parseInt(Shoals.generationLabel.getText().trim()) >= start + 32
				&& Integer.parseInt(Shoals.timeLabel.getText().trim()) >= 0;
		});
		buffered(false);
		int counted = Renderer.frameCounter;
		Ship ship = World.actors[0];
		int x = ship.posX, y = ship.posY;
		waitFor("ships moving", () -> ship.posX != x || ship.posY != y);
		// The counter did not move while ships kept moving, so unbuffered frames are not counted.
		assertEquals(counted, Renderer.frameCounter);

		// Unticked while the counter is off the Show mask, commands are still taken.
		choose(Shoals.showChoice, "one frame in four");
		paused(true); buffered(true);
		// With showIndex 3, a counter of 1 is not a drawn frame. The final buffered(true) returns
		// only if the box's command is still taken from that state.
		onEdt(() -> Renderer.frameCounter = 1);
		buffered(false); paused(false);
		buffered(true);
		choose(Shoals.showChoice, "every frame");
	}

	@Test
	public void job14PauseAndStep() throws Exception
	{
		buffered(true); paused(true);
		assertTrue(Shoals.stepButton.isEnabled());
		int start = Renderer.frameCounter;
		// Three passes of the loop while paused must draw no frames.
		loops(3);
		assertEquals("paused", start, Renderer.frameCounter);

		Shoals.stepSizeField.setText("5");
		press("Step");
		// A step of 5 draws exactly five frames, then returns to stepping 1, paused with nothing
		// left to run.
		waitFor("five steps", () -> Renderer.frameCounter >= start + 5 && Shoals.stepping == 1);
		loops(3);
		assertEquals(start + 5, Renderer.frameCounter);

		Shoals.stepSizeField.setText("1000000");
		press("Step");
		// During a long step the button reads Cancel; pressing it must stop the step and put back
		// the Step label.
		waitFor("a long step running", () -> Shoals.stepButton.getLabel().equals("Cancel") && Renderer.frameCounter > start + 6);
		press("Cancel");
		waitFor("the step cancelled", () -> Shoals.stepping == 1 && Shoals.stepButton.getLabel().equals("Step"));
		loops(3);
		int cancelled = Renderer.frameCounter;
		assertTrue(cancelled < start + 5 + 1000000);

		Shoals.stepSizeField.setText("many");
		press("Step");
		// A step size that is not a number is taken as a single step.
		waitFor("one step", () -> Renderer.frameCounter == cancelled + 1 && Shoals.stepping == 1);
		loops(3);
		assertEquals(cancelled + 1, Renderer.frameCounter);
		// 1 is put back as the step size.
		Shoals.stepSizeField.setText("1");
	}

	@Test
	public void job15Restart() throws Exception
	{
		slide(Shoals.nScroll, 50); slide(Shoals.speedScroll, 10); slide(Shoals.sizeScroll, 30);
		waitFor("50 ships", () -> World.actorCount == 50);
		Ship old = World.actors[0];
		press("Restart");
		// Restart must also put back the start settings: a speed limit of 1600 and a ship radius
		// and size of 14, down to the last ship.
		waitFor("a fresh population with the start settings", () -> World.actorCount == 600 && World.walkerCount == 1 && World.actors[0] != old
			&& Ship.speedLimit == 1600 && World.actorRadius == 14 && World.actors[599].size == 14);
	}

	@Test
	public void job16Controls() throws Exception
	{
		Rectangle[] before = new Rectangle[2];
		Dimension[] row = new Dimension[1];
		onEdt(() -> { before[0] = Shoals.canvas.getBounds(); before[1] = Shoals.sidePanel.getBounds(); row[0] = Shoals.collisionPanel.getSize(); });
		tick(Shoals.controlsBox);
		// Hiding the controls takes the side panel out of its parent, and the canvas widens into
		// the freed room.
		waitFor("the canvas takes the room", () -> Shoals.canvas.getWidth() > before[0].width && Shoals.sidePanel.getParent() == null);
		tick(Shoals.controlsBox);
		// Showing them again must restore the exact bounds of the canvas and side panel and the
		// collision row's size.
		waitFor("the panel laid out again", () -> Shoals.canvas.getBounds().equals(before[0])
			&& Shoals.sidePanel.getBounds().equals(before[1]) && Shoals.collisionPanel.getSize().equals(row[0]));
	}

	@Test
	public void job19Clear() throws Exception
	{
		buffered(true);
		press("Clear");
		// Every pixel is scanned, so the check passes only once a frame is drawn after the world
		// is emptied.
		waitFor("an empty world, drawn again", () -> {
			for (int x = 0; x < GameCanvas.viewWidth; x++)
				for (int y = 0; y < GameCanvas.viewHeight; y++) if (pixel(x, y) == 0xffffff) return false;
			return World.actorCount == 0 && World.walkerCount == 0;
		});
	}
}
