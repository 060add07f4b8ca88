/*
 * Applet-host stand-in. JDK 17 has no applet viewer, so this short program does the host's part
 * for the game's applets and no more: it creates the named applet, gives it a stub whose codebase
 * is the game server's URL, calls init() and start(), shows it in a frame of the size that the
 * applet's HTML page gives it, and calls stop() and destroy() when that window is closed.
 *
 * Run: java -cp target/classes stubs/AppletHost.java com.zenradex.tonga.TongaApplet [codebase]
 * (or com.zenradex.tonga.TongaAppletBig); the codebase defaults to http://localhost:8080/.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;

public class AppletHost {

	public static void main(String[] args) throws Exception {
		final Applet applet = (Applet) Class.forName(args[0]).getDeclaredConstructor().newInstance();
		final URL codeBase = new URL(args.length > 1 ? args[1] : "http://localhost:8080/");
		// the applet areas of the two HTML pages: 356x400, and 356x310 drawn at scale 2
		int width = args[0].endsWith("Big") ? 712 : 356;
		int height = args[0].endsWith("Big") ? 620 : 400;

		applet.setStub(new AppletStub() {
			public boolean isActive() {
				return true;
			}

			public URL getDocumentBase() {
				return codeBase;
			}

			public URL getCodeBase() {
				return codeBase;
			}

			public String getParameter(String name) {
				return null;
			}

			public AppletContext getAppletContext() {
				return null;
			}

			public void appletResize(int width, int height) {
			}
		});
		applet.init();

		final Frame frame = new Frame(args[0]);
		frame.add(applet);
		frame.addNotify();
		Insets insets = frame.getInsets();
		frame.setSize(width + insets.left + insets.right, height + insets.top + insets.bottom);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				applet.stop();
				applet.destroy();
				frame.dispose();
				System.exit(0);
			}
		});
		frame.setVisible(true);
		applet.start();
		// lays out what start() added, as a host does once the applet runs
		frame.validate();
	}
}
