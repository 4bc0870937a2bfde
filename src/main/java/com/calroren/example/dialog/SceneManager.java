/*
 * Routes drawing and key presses to three kinds of dialog: an optional cue dialog for messages, a
 * list of non-paintable dialogs that are added and removed at once, and one active paintable
 * dialog with at most one waiting successor. Pushing a paintable dialog while one is active sets
 * the active one to STATE_VISIBLE so it slides out. render swaps in the waiting dialog when the
 * active one reports STATE_HIDDEN. Each frame paints the cue dialog, then the list in order, then
 * the active dialog on top.
 */
package com.calroren.example.dialog;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import com.calroren.example.rpg.GameScreen;

public class SceneManager {

	GameScreen game = null;

	CueDialog dialog = null;

	BaseDialog activeScreen = null;

	Vector<BaseDialog> screens = new Vector<BaseDialog>();

	BaseDialog pendingScreen = null;

	public SceneManager(GameScreen game) {
		this.game = game;
	}

	public void pushScreen(BaseDialog screen) {
		if (screen.isPaintable()) {
			if (activeScreen == null) {
				activeScreen = screen;
			} else {
				// A second push before the swap overwrites the waiting dialog.
				pendingScreen = screen;
				activeScreen.setState(BaseDialog.STATE_VISIBLE);
			}
		} else {
			screens.addElement(screen);
		}
	}

	public void removeScreen(BaseDialog screen) {
		if (screen.isPaintable()) {
			// Closing is deferred: render clears the slot once the slide-out returns STATE_HIDDEN.
			screen.setState(BaseDialog.STATE_VISIBLE);
		} else {
			screens.removeElement(screen);
		}
	}

	public synchronized boolean hasReadyScreen() {
		if (activeScreen != null
				&& activeScreen.getState() == BaseDialog.STATE_IDLE
				&& activeScreen.isInputEnabled()) {
			return true;
		}

		for (int i = 0; i < screens.size(); i++) {
			BaseDialog screen = screens.elementAt(i);
			if (screen != null && screen.getState() == BaseDialog.STATE_IDLE
					&& screen.isInputEnabled()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Gets the active screen.
	 * 
	 * @return the active screen
	 */
	public BaseDialog getActiveScreen() {
		if (activeScreen != null) {
			synchronized (activeScreen) {
				return activeScreen;
			}
		}
		return null;
	}

	public void showMessage(String content) {
		if (dialog == null) {
			dialog = new CueDialog(this, GameScreen.getInstance());
		}
		dialog.setMessage(content);
	}

	/**
	 * Every dialog reached gets the key, but the first one that accepts input stops it from
	 * reaching the rest; the list is searched from the newest entry first.
	 */
	public void handleKey(int keyCode) {
		if (activeScreen != null) {
			activeScreen.handleKey(keyCode);
			if (activeScreen.isInputEnabled()) {
				return;
			}
		}
		for (int i = screens.size() - 1; i >= 0; i--) {
			BaseDialog screen = screens.elementAt(i);
			screen.handleKey(keyCode);
			if (screen.isInputEnabled()) {
				return;
			}
		}
	}

	public void render(Graphics g) {
		if (dialog != null) {
			int status = dialog.paintDialog(g);
			if (status == BaseDialog.STATE_HIDDEN) {
				// Dropping the finished cue dialog lets showMessage or addMessage build a fresh
				// one later.
				dialog = null;
			}
		}
		for (int i = 0; i < screens.size(); i++) {
			BaseDialog screen = screens.elementAt(i);
			screen.paintDialog(g);
		}
		int status = BaseDialog.STATE_READY;
		if (activeScreen != null) {
			status = activeScreen.paintDialog(g);
		}
		if (status == BaseDialog.STATE_HIDDEN) {
			if (pendingScreen == null) {
				activeScreen = null;
			} else {
				activeScreen = pendingScreen;
				pendingScreen = null;
				// Painting the successor in the same frame avoids an empty frame between dialogs.
				activeScreen.paintDialog(g);
			}
		}
	}

	public void addMessage(String message) {
		if (dialog == null) {
			dialog = new CueDialog(this, GameScreen.getInstance());
		}
		dialog.addMessage(message);
	}

}
