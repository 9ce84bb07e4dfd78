/*
 * Hosts an applet in a top-level AWT window whose File menu offers Quit, which stops the applet
 * and exits the process; closing the window also exits. The frame is shown before the applet's
 * init and start run, and then it is revalidated.
 */
import java.applet.Applet;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class AppletFrame extends Frame implements ActionListener
{
	public Applet applet;

	public AppletFrame(String appName, Applet applet, int x, int y)
	{
		
		super(appName);

		this.applet = applet;
		
		MenuBar bar = new MenuBar();
		Menu file = new Menu("File", true);

		bar.add(file);
		file.add("Quit");
		this.setMenuBar(bar);
		file.addActionListener(this);

		// Frame uses a BorderLayout by default, so the applet fills the centre region.
		this.add("Center", applet);
		this.setSize(new Dimension(x, y));
		this.show();

		// Calls init and then start, the same order a browser uses.
		applet.init();
		applet.start();
		// start adds the canvas and the controls to the shown frame: lay them out.
		this.validate();

		addWindowListener(
			new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					System.exit(0);
				}
			});
	}

	public final void actionPerformed(ActionEvent e)
	{

		String command = e.getActionCommand();
		
		if (command == "Quit") // command = quit
		{
			applet.stop();
			applet = null;
			System.exit(0);
		}
	}
}
