import static org.junit.Assert.assertTrue;

import java.awt.Checkbox;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Scrollbar;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.InvocationTargetException;
import java.util.function.BooleanSupplier;

/**
 * Starts the program as Shoals.main does, once per JVM, sends its handlers the AWT events its
 * controls send, and waits on its state. Conditions are read on the event thread: without double
 * buffering the simulation runs there, so each read falls between two frames.
 */
public class Harness
{
	public static AppletFrame frame;
	public static Shoals shoals;

	public static void start() throws Exception
	{
		Shoals.main(new String[0]);
		for (Frame f : Frame.getFrames()) if (f instanceof AppletFrame) frame = (AppletFrame)f;
		shoals = (Shoals)Shoals.applet;
		waitFor("the population", () -> World.actorCount == World.targetActorCount && World.walkerCount == 1);
	}

	public static void onEdt(Runnable r) throws Exception
	{
		try { EventQueue.invokeAndWait(r); }
		catch (InvocationTargetException e)
		{
			if (e.getCause() instanceof Error) throw (Error)e.getCause();
			throw (Exception)e.getCause();
		}
	}

	public static void waitFor(String what, BooleanSupplier condition) throws Exception
	{
		long end = System.currentTimeMillis() + 60000;
		boolean[] met = new boolean[1];
		while (true)
		{
			onEdt(() -> met[0] = condition.getAsBoolean());
			if (met[0]) return;
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(5);
		}
	}

	public static void slide(Scrollbar bar, int value) throws Exception
	{
		onEdt(() -> {
			bar.setValue(value);
			shoals.adjustmentValueChanged(new AdjustmentEvent(bar, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, AdjustmentEvent.TRACK, value));
		});
	}

	/** Selects a named item of a choice, as a user's pick does. */
	public static void choose(ChoiceList list, String name) throws Exception
	{
		onEdt(() -> {
			list.choice.select(name);
			shoals.itemStateChanged(new ItemEvent(list.choice, ItemEvent.ITEM_STATE_CHANGED, list.choice.getSelectedItem(), ItemEvent.SELECTED));
		});
	}

	public static void tick(Checkbox box) throws Exception
	{
		onEdt(() -> {
			box.setState(!box.getState());
			shoals.itemStateChanged(new ItemEvent(box, ItemEvent.ITEM_STATE_CHANGED, box.getLabel(), box.getState() ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
		});
	}

	public static void press(String command) throws Exception
	{
		onEdt(() -> shoals.actionPerformed(new ActionEvent(shoals, ActionEvent.ACTION_PERFORMED, command)));
	}

	public static void mouse(int id, int x, int y, int modifiers) throws Exception
	{
		onEdt(() -> Shoals.canvas.dispatchEvent(new MouseEvent(Shoals.canvas, id, System.currentTimeMillis(), modifiers, x, y, 1, false)));
	}

	public static void buffered(boolean on) throws Exception
	{
		if (Renderer.doubleBuffered != on) tick(Shoals.bufferBox);
		waitFor("double buffering " + on, () -> Renderer.doubleBuffered == on);
	}

	public static void paused(boolean on) throws Exception
	{
		if ((Shoals.stepping != 0) != on) tick(Shoals.pausedBox);
		waitFor("paused " + on, () -> (Shoals.stepping != 0) == on);
	}

	/** Waits for n more frames; they are counted with double buffering on. */
	public static void frames(int n) throws Exception
	{
		int end = Renderer.frameCounter + n;
		waitFor(n + " frames", () -> Renderer.frameCounter >= end);
	}

	/** Waits for n passes of the simulation loop, each taking one queued command. */
	public static void loops(int n) throws Exception
	{
		for (int i = 0; i < n; i++)
		{
			mouse(MouseEvent.MOUSE_ENTERED, 1, 1, 0);
			waitFor("a pass of the loop", () -> Shoals.queuedCount == 0);
		}
	}

	/** The off-screen image's pixel, without alpha. */
	public static int pixel(int x, int y)
	{
		return ((BufferedImage)GameCanvas.offScreenImage).getRGB(x, y) & 0xffffff;
	}
}
