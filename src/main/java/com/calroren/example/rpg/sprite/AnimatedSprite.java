package com.calroren.example.rpg.sprite;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class AnimatedSprite  extends GameSprite{
	/**
	 * Static, so every instance shares it. The constructor's frames argument is the frame count,
	 * not this array.
	 */
	public static int[] frames  = {1, 2};
	/**
	 * Starts held on frame 0 until playFrames switches it to the shared sequence.
	 */
	public AnimatedSprite(Image image, int width, int height,int frames, String name) {
		super(image, width, height,frames, name);
		((Sprite) this).setFrameSequence(new int[] {0});
	}
	public void playFrames(){
		((Sprite) this).setFrameSequence(this.frames);
	}
	public void render( Graphics g, int sx, int sy, int screenWidth, int screenHeight, int frameTime ) {
		((Sprite)this).nextFrame();		
	}	
	public int update(){ 
		return GameSprite.STATE_4;
	}
}
