/*
 * Splash screen: loadResources fetches the logo and drawScene centers it on white. onLoopStart
 * starts a thread that waits three seconds and then switches to a new MenuScreen through the
 * SceneManager.
 */
package com.calroren.example.rpg;

import com.calroren.example.resource.ResourceIndex;
import com.calroren.ui.GameCanvas;
import com.calroren.ui.ImageCache;
import com.calroren.ui.SceneManager;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The first screen: shows the logo for three seconds, then loads the title menu.
 */
public class SplashScreen extends GameCanvas {

    private RPGMIDlet midlet = null;
    private SceneManager sceneManager = null;
    private Image logo = null;

    public SplashScreen(RPGMIDlet midlet) {
        this.midlet = midlet;
    }

    public void loadResources(SceneManager sceneManager, Object parameter) {
        this.sceneManager = sceneManager;
        logo = ImageCache.getImage(ResourceIndex.getOffset("awp_game_logo.png"));
    }

    public void onLoopStart() {
        new Thread() {
            public void run() {
                try {
                    // If the sleep is interrupted, the interruption is ignored and the menu comes
                    // sooner.
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                }
                // Runs on the background thread, and the menu gets the same RPGMIDlet, which its
                // exit entry uses.
                sceneManager.loadScreen(new MenuScreen(midlet), null);
                sceneManager.switchToNext();
                sceneManager.resumeCurrent();
            }
        }.start();
    }

    public void drawScene(Graphics g) {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, width, height);
        g.drawImage(logo, (width - logo.getWidth()) / 2, (height - logo.getHeight()) / 2, 0);
    }

    public void onStart() {
    }

    public void onExit() {
    }
}
