/*
 * MIDlet entry point that shows one GameCanvas on start and keeps a static reference to itself so
 * other code can end the application through exitApp.
 */
package ixmevex;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MIDletTest extends MIDlet {

    public GameCanvas screen = new GameCanvas();
    public static MIDletTest instance;

    public MIDletTest() {
        instance = this;
    }

    public void destroyApp(boolean unconditional) {
    }

    public void pauseApp() {
    }

    /**
     * Needs the constructor to have run first, since it goes through instance; afterwards instance
     * is null.
     */
    public static void exitApp() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }

    public void startApp() {
        Display.getDisplay(this).setCurrent(screen);
    }
}
