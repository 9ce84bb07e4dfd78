/*
 * Starts the program with the low-quality start turned off and checks the population, the quality
 * value and the four extra panels. It then waits for exhaust particles and for every ship to steer
 * toward the first walker. Next it checks that the like, follow and bias sliders set their fields
 * and labels, and that the exhaust box clears showExhaust. Finally, with no ships left, the walker
 * must reach the pointer. The flag is set before start(), because start is the call that runs
 * Shoals.main.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;

import org.junit.Test;

/** Job 18: the start with Shoals.lowQualityStart false. */
public class FullQualityTest extends Harness
{
	@Test
	public void job18FullQualityStart() throws Exception
	{
		Shoals.lowQualityStart = false;
		start();
		assertEquals(26, World.actorCount);
		assertEquals(0, Shoals.quality);
		for (java.awt.Panel panel : new java.awt.Panel[] { Shoals.likePanel, Shoals.followPanel, Shoals.biasPanel, Shoals.exhaustPanel })
			assertTrue(panel.getParent() == Shoals.sidePanel);
		waitFor("exhaust particles", () -> ParticleSystem.count > 0);
		// Every ship's desired heading points toward the first walker.
		waitFor("ships steering", () -> {
			for (int i = 0; i < World.actorCount; i++)
			{
				Ship ship = World.actors[i];
				// The mask folds the heading into the range the sine and cosine tables are indexed
				// by.
				int heading = ship.desiredHeading & Ship.angleMask;
				long dx = World.walkers[0].posX - ship.posX, dy = World.walkers[0].posY - ship.posY;
				// This dot product is negative only when the heading points more than a quarter
				// turn away from the walker, so any heading within 90 degrees passes.
				if (Ship.cosTable[heading] * dx + Ship.sinTable[heading] * dy < 0) return false;
			}
			return true;
		});

		slide(Shoals.likeScroll, 100); slide(Shoals.followScroll, 120); slide(Shoals.biasScroll, 90);
		// Thrust is stored in 8.8 fixed point (100 << 8 = 25600), drift is stored as set, and a
		// bias slider of 90 must give headingBias 8.
		assertEquals(100 << 8, World.actorThrust);
		assertEquals(120, World.walkerDrift);
		assertEquals(8, Ship.headingBias);
		assertEquals("100 120 90", Shoals.likeLabel.getText() + " " + Shoals.followLabel.getText() + " " + Shoals.biasLabel.getText());
		slide(Shoals.biasScroll, 0);
		// tick toggles the box, so the assertion relies on the exhaust box starting ticked in this
		// start.
		tick(Shoals.exhaustBox);
		assertFalse(Shoals.showExhaust);

		// Without ships to push it, the walker drifts to the pointer.
		slide(Shoals.nScroll, 0);
		mouse(MouseEvent.MOUSE_MOVED, 300, 200, 0);
		// Positions are in 256ths of a pixel, so >> 8 gives pixels, and the walker must settle
		// within 10 pixels of the pointer.
		waitFor("the walker at the pointer", () -> Math.abs((World.walkers[0].posX >> 8) - 300) < 10 && Math.abs((World.walkers[0].posY >> 8) - 200) < 10);
	}
}
