/*
 * Swaps the displayed GameCanvas in two steps. loadScreen records the next screen and runs its
 * loadResources on a new thread. switchToNext blocks until that thread sets progress to 100, then
 * stops and exits the current screen, clears ImageCache and shows the next one through the
 * MIDlet's Display.
 */
package com.calroren.ui;

import com.calroren.example.rpg.RPGMIDlet;

import javax.microedition.lcdui.Display;

public class SceneManager {
	/**
	 * Static, so getCurrentScreen answers without an instance, and all managers share one current
	 * screen.
	 */
	private static GameCanvas currentScreen = null;
	private RPGMIDlet midlet = null;
	GameCanvas nextScreen = null;
	private int progress = 0;
	Object lock = new Object();

	public SceneManager(RPGMIDlet midlet) {
		super();
		this.midlet = midlet;
	}

	public static GameCanvas getCurrentScreen() {
		return currentScreen;
	}

	public int getProgress() {
		return progress;
	}

	public void switchToNext() {
		// Without a pending loadScreen this does nothing.
		if (nextScreen != null) {
			while (getProgress() != 100) {
				try {
					synchronized (lock) {
						// checked again under the lock, so a notify sent since the loop's check is not lost
						if (getProgress() != 100)
							lock.wait();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if (currentScreen != null) {
				currentScreen.stop();
				currentScreen.onExit();
				// The cache is cleared only when an earlier screen existed.
				ImageCache.clear();
			}
			currentScreen = nextScreen;
			nextScreen = null;
			Display.getDisplay(this.midlet).setCurrent(currentScreen);
		}
	}

	public void pauseCurrent() {
		if (currentScreen != null) {
			currentScreen.pause();
		}
	}

	public void loadScreen(final GameCanvas screen, final Object parameter) {
		this.nextScreen = screen;
		this.setProgress(0);
		(new Thread() {
			public void run() {
				nextScreen.loadResources(SceneManager.this, parameter);
				SceneManager.this.setProgress(100);
				synchronized (lock) {
					lock.notifyAll();
				}
			}
		}).start();
	}

	public synchronized void setProgress(int progress) {
		this.progress = progress;
	}

	public void resumeCurrent() {
		if (currentScreen != null) {
			currentScreen.resume();
		}
	}

	public void stopCurrent() {
		if (currentScreen != null) {
			currentScreen.stop();
		}
	}
}
