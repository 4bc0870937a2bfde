/*
 * Abstract MIDP Sprite for loaded map objects. getType separates TYPE_STATIC from TYPE_DYNAMIC,
 * and the constructor's y and x are stored as refPixelY and refPixelX.
 */
package com.calroren.example.rpg.sprite2;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public abstract class SpriteBase extends Sprite{

	public static final int TYPE_STATIC = 1;
	public static final int TYPE_DYNAMIC = 2;
	public int refPixelY;
	private int refPixelX;
	
	public SpriteBase(Image image, int width, int height, int y, int x) {
		super(image, width, height);
		this.refPixelY = y;
		this.refPixelX = x;
	}
	
	public abstract int getType();

	public int getRefPixelX() {
		return refPixelX;
	}

}
