/*
 * Draws dialog panels that slide in from a screen edge and back out, with the motion set by
 * progress counting in quarters. Each paintDialog call moves progress toward 4 while the state is
 * STATE_IDLE and toward 0 while it is STATE_VISIBLE, then lets the subclass draw through
 * drawContent. The draw helpers shift their coordinates by the same progress fraction, so boxes,
 * images and text move together. Image flips are done by clipping to single rows, columns or
 * pixels and redrawing the shifted texture. offsetX and offsetY hold the canvas size, which serves
 * as the far edge for right and bottom slides.
 */
package com.calroren.example.dialog;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.calroren.ui.GameCanvas;
import com.calroren.example.resource.ItemInfo;
import com.calroren.example.rpg.DataTable;
import com.calroren.example.rpg.GameScreen;
import com.calroren.example.rpg.HeroSprite;

public abstract class Actor extends BaseDialog {

	protected final int leftSide = 1;
	protected final int rightSide = 2;
	protected final int topSide = 3;
	protected final int bottomSide = 4;

	protected GameScreen game = null;
	/** Slide-in progress in quarters: 0 is fully hidden, 4 is fully shown. */
	public int progress = 1;

	protected DataTable database = null;
	protected int offsetX, offsetY;
	protected final int bottomAlign = 4;

	protected abstract void drawContent(Graphics g);
	protected void drawOverlay(Graphics g) {

	}
	
	protected HeroSprite playerData=null;

	public Actor(HeroSprite pData,final SceneManager aManager,GameCanvas canvas) {
		super(aManager, canvas);
		playerData=pData;
		// The canvas must be a GameScreen, because any other canvas fails this cast; goodsConfig
		// and the screen size are read only once, here.
		game = (GameScreen) canvas;
		database = game.goodsConfig;
		offsetX = game.width;
		offsetY = game.height;
	}
    public Actor(final SceneManager aManager,GameCanvas canvas) {
        this(null,aManager, canvas);
    }
	

	public void drawImageAligned(Graphics g,Image img, int x, int y, int imgWidth,
			int side, int type) {
		// For side 1 with imgWidth 40 and progress 2, x moves by -20, so half the image lies past
		// the anchor; at progress 4 the shift is zero. The other sides use the same quarter steps,
		// with offsetX or offsetY as the base.
		if (side == 1) {
			// Left alignment
			x = x - imgWidth+ imgWidth * progress / 4;
		} else if (side == 2) {
			// Right alignment
			x = x + offsetX - imgWidth * progress / 4;
		} else if (side == 3) {
			// Bottom alignment
			y = y + offsetY - imgWidth * progress / 4;
		} else if (side == 4) {
			// Top alignment
			y = y - imgWidth+ imgWidth * progress / 4;
		}
		// Types outside 0 to 3 draw nothing.
		switch (type) {
		case 0:
			g.drawImage(img, x, y, 0);
			return;
		case 1:
			drawFlippedHorizontal(g,img, x, y);
			return;
		case 2:
			drawFlippedVertical(g,img, x, y);
			return;
		case 3:
			drawFlippedBoth(g,img, x, y);
			return;
		}

	}

	/** Draws the panel background, with a bevelled border when isClosed is set. */
	public void drawBox(Graphics g, int x, int y, int width, int height, int side,
			boolean isClosed) {
		int old = g.getColor();
		// Left and right slides replace x entirely so the box hugs the screen edge, and they grow
		// it by a pixel past the edge; top and bottom slides replace y.
		if (side == 1) {
			// Left alignment
			x = -width+ width* progress / 4;
			y--;
			height = height + 2;
		} else if (side == 2) {
			// Right alignment
			x = offsetX - width * progress / 4-1;
			y--;
			width=width+1;
			height = height + 2;
		} else if (side == 4) {
			// Top alignment
			y = -height + height * progress / 4;
		} else if (side == 3) {
			// Bottom alignment
			y = offsetY - height * progress / 4;
		}

		g.setColor(30, 55, 56);
		g.fillRect(x, y, width, height);

		// The bevel is a frame in one colour, black inner lines along the top and left, and a
		// third colour along the right and bottom.
		if (isClosed == true) {
			g.setColor(0xFFCC00);
			g.drawRect(x, y, width - 1, height - 1);
			g.setColor(0x0);
			g.drawLine(x + 1, y + 1, x + width - 2 - 1, y + 1);
			g.drawLine(x + 1, y + 1, x + 1, y + height - 1);
			g.setColor(0x927F5A);
			g.drawLine(x + width - 2, y + 1, x + width - 2,
					y + height - 1);
			g.drawLine(x + 1, y + height - 2, x + width - 2 - 1,
					y + height - 2);
		}
		// Restoring the saved colour leaves the caller's drawing colour unchanged.
		g.setColor(old);
	}
	
	
	/**
	 * Uses the same offsets as drawImageAligned, with strWidth as the slide distance; type is
	 * passed unchanged to drawString as its anchor.
	 */
	public void drawTextAligned(Graphics g,String str,int x,int y,int strWidth,int side,int type) {
		if(side==1){
			x=x-strWidth+strWidth*progress/4;
		}else if(side==2){
			x=x+offsetX-strWidth*progress/4;
		}else if(side==3){
			y=y+offsetY-strWidth*progress/4;
		}else if(side==4){
			y=y-strWidth+strWidth*progress/4;			
		}
		g.drawString(str,x,y,type);
	}


	public void drawFlippedHorizontal(Graphics g, Image texture, int x, int y) {
		if (texture == null)
			return;
		int textureWidth = texture.getWidth();
		int textureHeight = texture.getHeight();

		int clipHeight = g.getClipHeight();
		int clipWidth = g.getClipWidth();
		int clipX = g.getClipX();
		int clipY = g.getClipY();

		// Each pass clips to the one-pixel column x+i and places the image so source column
		// width-1-i lands there, mirroring the texture left to right; with width 4, column 0 shows
		// source column 3.
		for (int i = 0; i < textureWidth; i++) {
			g.setClip(x + i, y, 1, textureHeight);
			g.drawImage(texture, x - textureWidth + i + i + 1, y, Graphics.TOP | Graphics.LEFT);
		}

		// Restoring the saved clip is needed, or later drawing would stay confined to the last
		// one-pixel column.
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	public void drawFlippedVertical(Graphics g, Image texture, int x, int y) {
		if (texture == null)
			return;
		int textureWidth = texture.getWidth();
		int textureHeight = texture.getHeight();

		int clipHeight = g.getClipHeight();
		int clipWidth = g.getClipWidth();
		int clipX = g.getClipX();
		int clipY = g.getClipY();

		// Row y+i shows source row height-1-i, which mirrors the texture top to bottom in the same
		// way as drawFlippedHorizontal does sideways.
		for (int i = 0; i < textureHeight; i++) {
			g.setClip(x, y + i, textureWidth, 1);
			g.drawImage(texture, x, y - textureHeight + i + i + 1, Graphics.TOP | Graphics.LEFT);
		}

		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	public void drawFlippedBoth(Graphics g, Image texture, int x, int y) {
		if (texture == null)
			return;
		int textureWidth = texture.getWidth();
		int textureHeight = texture.getHeight();

		int clipHeight = g.getClipHeight();
		int clipWidth = g.getClipWidth();
		int clipX = g.getClipX();
		int clipY = g.getClipY();

		// Both mirrors are applied one pixel at a time, so a 16x16 texture costs 256 drawImage
		// calls.
		for (int k = 0; k < textureHeight; k++) {
			for (int i = 0; i < textureWidth; i++) {
				g.setClip(x + i, y + k, 1, 1);
				g
						.drawImage(texture, x + i + i - textureWidth + 1, y + k + k
								- textureHeight + 1, Graphics.TOP | Graphics.LEFT);
			}
		}
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	/**
	 * Starting from progress 1 in STATE_IDLE, frames draw at 2, 3 and 4 and then hold. In
	 * STATE_VISIBLE, starting from 4, frames draw at 3, 2 and 1. The frame that reaches 0 returns
	 * STATE_HIDDEN without drawing, and SceneManager uses that return value to drop or replace
	 * this dialog.
	 */
	public int paintDialog(Graphics g) {
		if (getState() == BaseDialog.STATE_IDLE) {
			if (progress < 4) {
				progress++;
			} else if (progress == 4) {
			}
		} else if (getState() == BaseDialog.STATE_VISIBLE) {
			if (progress > 0) {
				progress--;
			}

		}
		
		int result = BaseDialog.STATE_READY;
		if (getState() == BaseDialog.STATE_VISIBLE && progress <= 0) {
			result = BaseDialog.STATE_HIDDEN;
		} else {
			result = BaseDialog.STATE_READY;
			
			drawContent(g);

			
		}
		return result;
	}

	/**
	 * Needs playerData, which the two-argument constructor leaves null, and stats[0] must be a
	 * valid row of levelTable. Entries 1, 2 and 4 read "current/max" from that row; 7, 8 and 10
	 * are goods ids shown as their name, or "" with no entry.
	 */
	protected String[] buildStatusLines(){
		String[] statusLines=new String[11];
		
		int level=playerData.stats[0];
		
		statusLines[0]=level+"";
		
		statusLines[1]=playerData.stats[1]+"/"+playerData.levelTable[level][0];
		
		statusLines[2]=playerData.stats[2]+"/"+playerData.levelTable[level][1];
		
		statusLines[3]=playerData.stats[3]+"";
		
		statusLines[4]=playerData.stats[4]+"/"+playerData.levelTable[level][2];
		
		statusLines[5]=playerData.stats[5]+"";
		
		statusLines[6]=playerData.stats[6]+"";
		
		ItemInfo info=game.goodsConfig.getItem(playerData.stats[7]);
		if(info!=null)statusLines[7]=info.name;
		else statusLines[7]="";
		
		info=game.goodsConfig.getItem(playerData.stats[8]);
		if(info!=null)statusLines[8]=info.name;
		else statusLines[8]="";
		
		statusLines[9]=playerData.stats[9]+"";
		
		info=game.goodsConfig.getItem(playerData.stats[10]);
		if(info!=null)statusLines[10]=info.name;
		else statusLines[10]="";
		
		
		return statusLines;
	}

}
