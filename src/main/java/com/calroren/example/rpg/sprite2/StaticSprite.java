/*
 * Map sprite reporting TYPE_STATIC, so SceneManager stacks it but never lists it as interactable.
 */
package com.calroren.example.rpg.sprite2;

import javax.microedition.lcdui.Image;

public class StaticSprite extends SpriteBase{

	public StaticSprite(Image image, int width, int height, int y, int x) {
		super(image, width, height, y, x);
	}

	public int getType() {
		return TYPE_STATIC;
	}
}
