/*
 * Checks the rules directly on static state, with no program running. Before each test, view()
 * sets the view to 400 by 300, the floor level to 1000 and the ship and walker radii. The tests
 * build ships at pixel positions and call the methods by hand. world() makes the given ships the
 * only actors, with no walkers, then rebuilds the grid and files each ship in a cell, which
 * findNear and updateCells need.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;

import org.junit.Before;
import org.junit.Test;

/** The rules the jobs rest on, on a 400 by 300 view without the program running. */
public class RulesTest
{
	@Before
	public void view()
	{
		// These are set again before each test, because a test such as the bounds test changes the
		// floor level.
		GameCanvas.viewWidth = 400; GameCanvas.viewHeight = 300; World.floorLevel = 1000;
		World.actorRadius = 14; World.walkerRadius = 30;
	}

	/** A ship of size 14, so radiusFixed is 8 pixels (2048). */
	private static Ship ship(int x, int y) { return new Ship(x << 8, y << 8, 1); }

	private static void world(Ship... ships)
	{
		World.actors = ships; World.actorCount = ships.length;
		World.walkers = new Walker[0]; World.walkerCount = 0;
		World.rebuildGrid(); World.updateCells();
	}

	@Test(timeout = 10000)
	public void clampVelocityHalvesDownToTheLimitAndZeroStops()
	{
		Ship s = ship(100, 100);
		Ship.speedLimit = 100;
		// The limit is 100: 300 is halved to 150, then to 75, and stops there, so there are two
		// halvings; 90 and -90 need none.
		s.velX = 300; s.velY = 300; s.clampVelocity();
		assertEquals("75 75 2", s.velX + " " + s.velY + " " + s.clampCount);
		// Capped at 4 x 100 first, then halved twice.
		s.velX = 10000; s.velY = 0; s.clampVelocity();
		assertEquals("100 0 2", s.velX + " " + s.velY + " " + s.clampCount);
		s.velX = 90; s.velY = -90; s.clampVelocity();
		assertEquals("90 -90 0", s.velX + " " + s.velY + " " + s.clampCount);
		// With a zero limit, -1 must come to 0. The timeout turns a loop that never ends on this
		// case into a failure.
		Ship.speedLimit = 0;
		s.velX = -1; s.velY = 0; s.clampVelocity();
		assertEquals("0 0", s.velX + " " + s.velY);
	}

	@Test
	public void keepInBoundsBouncesOffTheWallsAndTheFloor()
	{
		Ship s = ship(405, 100);
		s.velX = 200; s.keepInBounds();
		// The ship is placed at the wall less its 2048 radius. Its speed comes back reversed and
		// reduced: 200 returns as 190, and 100 as 95 below.
		assertEquals((400 << 8) - 2048, s.posX); assertEquals(-190, s.velX);
		s.posX = 0; s.velX = -200; s.keepInBounds();
		assertEquals(2048, s.posX); assertEquals(190, s.velX);
		// Already moving inward: placed inside, not reversed.
		s.posX = 0; s.velX = 50; s.keepInBounds();
		assertEquals(2048, s.posX); assertEquals(50, s.velX);
		// floorLevel 500 puts the floor at 300 * 550 / 1050 = 157.
		World.floorLevel = 500;
		s.posY = 200 << 8; s.velY = 100; s.keepInBounds();
		assertEquals((157 << 8) - 2048, s.posY); assertEquals(-95, s.velY);
		s.posY = -5; s.velY = -100; s.keepInBounds();
		assertEquals(2048, s.posY); assertEquals(95, s.velY);
	}

	@Test
	public void turnTowardHeadingStepsTheShortWayRound()
	{
		Ship s = ship(0, 0);
		// Each case is {heading, desired heading, heading after one turn}. 30 toward 1 goes up to
		// 31, 31 toward 2 wraps to 0, 1 toward 30 goes down to 0, and an equal heading stays.
		int[][] cases = { { 2, 5, 3 }, { 5, 2, 4 }, { 30, 1, 31 }, { 31, 2, 0 }, { 1, 30, 0 }, { 7, 7, 7 } };
		for (int[] c : cases)
		{
			s.heading = c[0]; s.desiredHeading = c[1]; s.turnTowardHeading();
			assertEquals(c[0] + " toward " + c[1], c[2], s.heading);
		}
	}

	@Test(timeout = 10000)
	public void drawAllRunsShowIndexPlusOneUpdatesPerDrawnFrame()
	{
		Ship s = ship(200, 20);
		world(s);
		Renderer.g = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB).getGraphics();
		// showIndex 3 makes four updates in the one drawn frame. Friction 0 and a high limit keep
		// velY from being cut, so it lands between 4 × 60 and 4 × 68.
		Shoals.quality = 2; Shoals.showIndex = 3; Shoals.stepping = 0; Shoals.collisionsOn = true;
		// Each update adds gravity 64 to velY, give or take the random push of 4.
		World.gravity = 64; Ship.friction = 0; Ship.speedLimit = 6144;
		World.drawAll();
		assertTrue("" + s.velY, s.velY >= 4 * 60 && s.velY <= 4 * 68);
	}

	@Test
	public void collidePairPushesEqualAndOppositeOnlyInsideMinDist()
	{
		World.current = ship(100, 100); World.other = ship(110, 100);
		World.collidePair();
		// 2560 / 10 pixels = 256, << 3.
		assertEquals(-2048, World.current.velX); assertEquals(2048, World.other.velX);
		World.current = ship(100, 100); World.other = ship(105, 108);
		World.collidePair();
		// An offset on both axes pushes on both, and the two ships' velocities still sum to zero.
		assertTrue(World.current.velX != 0 && World.current.velY != 0);
		assertEquals(0, World.current.velX + World.other.velX);
		assertEquals(0, World.current.velY + World.other.velY);
		// Radii 8 + 8: 16 pixels apart on an axis is not a collision.
		World.current = ship(100, 100); World.other = ship(116, 100);
		World.collidePair();
		assertEquals(0, World.current.velX); assertEquals(0, World.other.velX);
	}

	@Test
	public void findNearFindsWhatFindActorAtFinds()
	{
		// Cells are 64 pixels wide (shift 14); the ship at x 62 covers points in the next cell.
		world(ship(50, 50), ship(62, 100), ship(200, 150), ship(390, 290));
		int[][] points = { { 50, 50 }, { 66, 100 }, { 60, 104 }, { 204, 146 }, { 392, 292 }, { 300, 50 }, { 130, 100 } };
		for (int[] p : points)
			assertSame(p[0] + "," + p[1], World.findActorAt(p[0] << 8, p[1] << 8), World.findNear(p[0] << 8, p[1] << 8));
		assertNull(World.findNear(300 << 8, 50 << 8));
		assertSame(World.actors[1], World.findNear(66 << 8, 100 << 8));
	}

	@Test
	public void updateCellsFilesAMovedShipInItsNewCell()
	{
		Ship s = ship(10, 10);
		world(s);
		assertEquals(0, SpatialGrid.cells[0][0].indexOf(s));
		s.posX = 150 << 8; s.posY = 100 << 8;
		World.updateCells();
		// Pixel (150, 100) with 64-pixel cells lies in column 2, row 1, and the old cell must no
		// longer hold the ship.
		assertEquals("2 1", s.cellColumn + " " + s.cellRow);
		assertEquals(-1, SpatialGrid.cells[0][0].indexOf(s));
		assertEquals(0, SpatialGrid.cells[2][1].indexOf(s));
	}

	@Test
	public void bucketGrowsFindsAndRemoves()
	{
		Bucket bucket = new Bucket();
		Ship a = ship(1, 1), b = ship(2, 2), c = ship(3, 3), absent = ship(4, 4);
		// Removing an absent item from an empty bucket leaves the count at 0.
		bucket.remove(absent);
		assertEquals(0, bucket.count);
		bucket.add(a); bucket.add(b); bucket.add(c);
		assertEquals(3, bucket.count);
		assertEquals(2, bucket.indexOf(c));
		assertEquals(-1, bucket.indexOf(absent));
		bucket.remove(absent);
		assertEquals(3, bucket.count);
		// The last entry fills the gap.
		bucket.remove(a);
		assertEquals(2, bucket.count);
		assertEquals(-1, bucket.indexOf(a));
		assertEquals(0, bucket.indexOf(c));
		assertEquals(1, bucket.indexOf(b));
	}

	@Test
	public void choiceListLooksUpValuesAndNames()
	{
		ChoiceList list = new ChoiceList(e -> { });
		list.addChoice("one", 1); list.addChoice("two", 2); list.addChoice("uno", 1);
		// valueOf returns -99 for an unknown name. nameOf returns the first name added with a
		// value ("one", not "uno"), and an empty string when none has it.
		assertEquals(2, list.valueOf("two"));
		assertEquals(1, list.valueOf("uno"));
		assertEquals(-99, list.valueOf("three"));
		assertEquals("one", list.nameOf(1));
		assertEquals("", list.nameOf(3));
	}

	@Test
	public void boundedDrawStaysInRangeAndRepeatsForOneSeed()
	{
		// Two generators with the same seed must give the same draws. Each draw for bounds 1 to
		// 500 must fall in [0, n), and all four values must turn up for the small bounds.
		SeededRandom a = new SeededRandom(42), b = new SeededRandom(42);
		boolean[] seen = new boolean[4];
		for (int i = 0; i < 10000; i++)
		{
			int n = 1 + i % 500, v = a.nextInt(n);
			assertTrue(v + " of " + n, v >= 0 && v < n);
			assertEquals(v, b.nextInt(n));
			if (n <= 4) seen[v] = true;
		}
		assertTrue(seen[0] && seen[1] && seen[2] && seen[3]);
	}
}
