/*
 * Base for dialogs that belong to a canvas and a scene manager: handleKey passes a key to the
 * subclass's onKey only while isInputEnabled returns true, and close asks the manager to remove
 * this dialog.
 */
package com.calroren.example.dialog;

import com.calroren.ui.GameCanvas;

import javax.microedition.lcdui.Graphics;

public abstract class BaseDialog {
	protected GameCanvas owner = null;

	/**
	 * These state values overlap: IDLE, HIDDEN and ACTIVE are all 0, VISIBLE and READY are all 1,
	 * so getState cannot tell them apart.
	 */
	public static int STATE_IDLE = 0;
	public static int STATE_VISIBLE = 1;
	public static int STATE_HIDDEN = 0;
	public static int STATE_READY = 1;
	public static int STATE_ACTIVE = 0;
	
	protected int state = STATE_IDLE;

	protected SceneManager manager = null;
	
	/**
	 * The alignment values are distinct single bits, so they can be combined with bitwise or.
	 */
	public static final int ALIGN_RIGHT = 8;
	public static final int ALIGN_TOP = 16;
	public static final int ALIGN_LEFT = 4;
	public static final int ALIGN_BOTTOM = 32;
	public static final int ALIGN_VCENTER = 2;

	public BaseDialog(SceneManager manager, GameCanvas owner) {
		this.manager = manager;
		this.owner = owner;

	}

	public int getState() {
		return this.state;
	}

	public abstract String getName();

	abstract boolean isInputEnabled();

	abstract boolean isPaintable();

	public void close() {
		manager.removeScreen(this);
	}

	public final void handleKey(int keyCode) {
		if (isInputEnabled())
			onKey(keyCode);
	}

	abstract void onKey(int keyCode);

	abstract int paintDialog(Graphics g);

	public void setState(int state) {
		this.state = state;
	}
}
