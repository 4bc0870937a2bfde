/*
 * Shows frame 0 until playFrames switches it to the static two-frame sequence shared by all
 * instances; each render call then advances one frame, ignoring its arguments, and the sprite
 * reports itself as a statue.
 */
package com.calroren.example.rpg.sprite;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AnimatedSprite  extends GameSprite{
	/**
	 * Static, so every instance shares it.
	 */
	public static int[] frames  = {1, 2};
	public AnimatedSprite(Image image, int width, int height,int id, String name) {
		super(image, width, height,id, name);
		// A one-frame sequence keeps the sprite still, because nextFrame wraps back to frame 0.
		setFrameSequence(new int[] {0});
	}
	public void playFrames(){
		setFrameSequence(frames);
	}
	public void render( Graphics g, int heroX, int heroY, int mapWidth, int mapHeight, int actorIndex ) {
		nextFrame();		
	}	
	public int getType(){ 
		return GameSprite.TYPE_STATUE;
	}
}
