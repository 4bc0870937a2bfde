/*
 * Holds the item ids given at construction and reports itself as a shop; getItemIds returns that
 * same array reference, or null.
 */
package com.calroren.example.rpg.sprite;

import javax.microedition.lcdui.Image;

public class ItemSprite extends GameSprite{
	int[] itemIds = null;
	public ItemSprite(Image image, int width, int height, int id, String name, int[] itemIds) {
		super(image, width, height,id, name);
		this.itemIds = itemIds;
	}
	public int[] getItemIds(){
		return itemIds;
	}
	public int getType() {
		return GameSprite.TYPE_SHOP;
	}	
}
