/*
 * Dynamic map sprite built from a kind-2 frame, carrying the label's text, moveX, moveY and
 * interactive flag. Reporting TYPE_DYNAMIC makes SceneManager list it as interactable.
 */
package com.calroren.example.rpg.sprite2;

import javax.microedition.lcdui.Image;

public class NpcSprite extends SpriteBase{
	
	public String text = null;
	public boolean interactive = false;
	public int moveX = 0;
	public int moveY = 0;

	public NpcSprite(Image image, int width, int height, int y, int x, String text, int moveX, int moveY, boolean interactive) {
		super(image, width, height, y, x);
		this.text = text;
		this.moveX = moveX;
		this.moveY = moveY;
		this.interactive = interactive;
	}

	public int getType() {
		return TYPE_DYNAMIC;
	}
}
