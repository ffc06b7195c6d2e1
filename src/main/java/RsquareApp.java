/*
 * Shows one RsquareCanvas and stops its thread before the MIDlet is destroyed.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class RsquareApp extends MIDlet {	
    protected static Display display;
    protected static RsquareCanvas cvMain;
	
    public RsquareApp() {
		display = Display.getDisplay(this);
		cvMain = new RsquareCanvas(this);
	}

	protected void startApp() {
		display.setCurrent(cvMain);
	}
	
	protected void pauseApp() {
	}
	
	protected void destroyApp(boolean unconditional) {
		cvMain.stopThread();
	}

	public void exitMIDlet() {
		destroyApp(true);
		notifyDestroyed();
	}
}
