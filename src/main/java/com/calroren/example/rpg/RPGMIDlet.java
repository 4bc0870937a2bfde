/*
 * Application entry point: the constructor builds the SceneManager and starts the splash screen,
 * and the MIDlet lifecycle calls are forwarded to it.
 */
package com.calroren.example.rpg;

import com.calroren.ui.SceneManager;

import javax.microedition.midlet.MIDlet;

public class RPGMIDlet extends MIDlet {

    SceneManager engine = null;

    public static RPGMIDlet instance = null;

    long startTime;

    public RPGMIDlet() {
        super();
        // The static instance gives other code access to this MIDlet.
        instance = this;
        engine = new SceneManager(this);
        SplashScreen splashScreen = new SplashScreen(this);
        engine.loadScreen(splashScreen, null);
        engine.switchToNext();

    }

    public void destroyApp(boolean unconditional) {
        if (null != engine) {
            engine.stopCurrent();
        }
    }

    public void pauseApp() {
        if (null != engine) {
            engine.pauseCurrent();
        }
    }

    public void startApp() {
        // Unlike the other callbacks, this has no null check on engine.
        engine.resumeCurrent();
    }
}
