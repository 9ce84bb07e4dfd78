import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** Job 17: File, Quit calls stop() on the event thread; here double buffering is off, the default. */
public class QuitTest extends Harness
{
	@Test
	public void job17StopEndsTheSimulationThread() throws Exception
	{
		start();
		Thread simulation = Shoals.simThread;
		CountDownLatch returned = new CountDownLatch(1);
		EventQueue.invokeLater(() -> { shoals.stop(); returned.countDown(); });
		assertTrue("stop() returned", returned.await(60, TimeUnit.SECONDS));
		simulation.join(60000);
		assertFalse(simulation.isAlive());
	}
}
