/*
 * Full-screen canvas base that renders each frame into an offscreen image sized at construction
 * and copies it to the screen in paint. Key events are final here: they record the held key and
 * forward to overridable onKey hooks. Repaints come from a RepaintThread that resume creates or
 * wakes, pause parks and stop ends. Subclasses supply drawing, resource loading and the start and
 * exit hooks.
 */
package com.calroren.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class GameCanvas extends Canvas {

	public OrderedLayerManager layerManager = null;

	protected void onKeyPressed(int lastKey) {
	}

	protected void onKeyReleased(int lastKey) {
	}

	protected void onKeyRepeated(int lastKey) {
	}

	private RepaintThread repaintThread = null;
	/**
	 * 星号
	 */
	public static final int KEY_STAR = 42;
	/**
	 * 井号
	 */
	public static final int KEY_POUND = 35;
	public static final int KEY_SPECIAL_8 = -8;
	public static final int KEY_SPECIAL_10 = -10;
	public static final int KEY_SPECIAL_11 = -11;
	public static final int KEY_NUM8 = 56;
	public static final int KEY_NUM9 = 57;
	public static final int KEY_UP = -1;
	public static final int KEY_DOWN = -2;
	public static final int KEY_FIRE = -5;
	public static final int KEY_LEFT = -3;
	public static final int KEY_RIGHT = -4;
	public static final int KEY_NUM0 = 48;
	public static final int KEY_NUM1 = 49;
	public static final int KEY_NUM2 = 50;
	public static final int KEY_NUM3 = 51;
	public static final int KEY_NUM4 = 52;
	public static final int KEY_NUM5 = 53;
	public static final int KEY_NUM6 = 54;
	public static final int KEY_NUM7 = 55;
	public static final int KEY_SOFT_LEFT = -6;
	public static final int KEY_SOFT_RIGHT = -7;
	public final int height;
	public final int width;
	Image offscreen = null;
	Graphics offGraphics = null;
	private final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/**
	 * -9999 marks no key held; keyPressed stores the key and keyReleased puts the marker back,
	 * while repeats leave it unchanged.
	 */
	private int lastKey = -9999;

	public GameCanvas() {
		super();
		setFullScreenMode(true);
		layerManager = new OrderedLayerManager();
		width = this.getWidth();
		height = getHeight();
		// This uses the overridden getHeight, so on the Nokia path the buffer is 208 pixels high
		// whatever the real canvas height is.
		offscreen = Image.createImage(width, height);
		offGraphics = offscreen.getGraphics();
		offGraphics.setFont(font);
	}

	public int getHeight() {
		// A null platform property, or one shorter than five characters, throws from substring,
		// and the catch turns that into the normal height.
		try {
			if ("Nokia".compareTo(System.getProperty("microedition.platform")
					.substring(0, 5)) == 0)
				return 208;
			return super.getHeight();
		} catch (Exception e) {
		}
		return super.getHeight();
	}

	public abstract void drawScene(Graphics g);

	public int getLastKey() {
		return lastKey;
	}

	public abstract void onExit();

	public void onLoopStart() {
	}

	public abstract void onStart();

	public abstract void loadResources(SceneManager sceneManager,
			Object parameter);

	public final void keyPressed(int key) {
		this.lastKey = key;
		onKeyPressed(this.lastKey);
	}

	protected final void keyReleased(int key) {
		this.lastKey = -9999;
		onKeyReleased(key);
	}

	protected final void keyRepeated(int key) {
		onKeyRepeated(key);
	}

	protected void paint(Graphics g) {
		drawScene(offGraphics);
		g.drawImage(offscreen, 0, 0, 0);
	}

	public void pause() {
		// Needs a thread made by resume since the last stop; before that repaintThread is null.
		repaintThread.setState(RepaintThread.STATE_PAUSED);
	}

	public void resume() {
		if (null == repaintThread) {
			repaintThread = new RepaintThread(this);
			repaintThread.start();
		} else
			repaintThread.setState(RepaintThread.STATE_RUNNING);
	}

	public void stop() {
		if (repaintThread != null) {
			repaintThread.setState(RepaintThread.STATE_STOPPED);
			// Dropping the reference makes the next resume start a new thread, since the stopped
			// one leaves its loop.
			repaintThread = null;
		}
	}
}
