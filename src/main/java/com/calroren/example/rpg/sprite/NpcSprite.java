/*
 * Holds a text string for getText and reports itself as an NPC; render advances the frame sequence
 * once per call and ignores its arguments.
 */
package com.calroren.example.rpg.sprite;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class NpcSprite extends GameSprite{
	String text = null;
	public NpcSprite(Image image, int width, int height,int id, String name, String text, int[][] seqs) {
		super(image, width, height,id, name);
		this.text = text;
		// The third sequence is used only when at least four sequences exist and it has three or
		// more frames; otherwise the default sequence stays.
		if (seqs!= null && seqs.length > 3 && seqs[2] != null && seqs[2].length > 2) {
			setFrameSequence(seqs[2]);
		}
	}	
	public void render( Graphics g, int heroX, int heroY, int mapWidth, int mapHeight, int actorIndex ) {
		nextFrame();		
	}	
	public String getText() { 
		return text;
	}
	public int getType(){ 
		return GameSprite.TYPE_NPC;
	}
}
