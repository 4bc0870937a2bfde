/*
 * Sprite base with two kinds of collision test: against a sub-rectangle set by setBounds, or
 * against the full frame. Each test redefines the MIDP collision rectangle right before calling
 * collidesWith. The static isFreeSpace checks a sprite's position against the map layer's size
 * from GameScreen and against the shared obstacleRects list. For the obstacles it uses the four
 * corners that getCornerPoints derives from a trimmed footprint of the sprite.
 */
package com.calroren.ui;

import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

import com.calroren.example.rpg.GameScreen;

public abstract class CollisionSprite extends Sprite {

	public static final int KIND_1 = 1;
	public static final int KIND_2 = 2;
	public static final int KIND_3 = 3;
	public static final int KIND_0 = 0;

	/** 碰撞区域左边距 */
	private int boundX = 0;
	/** 碰撞区域上边距 */
	private int boundY = 0;
	/** 碰撞区域宽大小 */
	private int boundWidth = 0;
	/** 碰撞区域高大小 */
	private int boundHeight = 0;

	public static Vector obstacleRects = null;

	public CollisionSprite(Image image, int frameWidth, int frameHeight) {
		super(image, frameWidth, frameHeight);
	}

	/**
	 * sprite碰撞检测，区域为设定的碰撞区域
	 */
	public boolean collidesWithSprite(Sprite s, boolean flag) {
		// The collision rectangle is state kept on the Sprite, so it is set again here in case a
		// full-frame test replaced it; all four bounds stay 0 until setBounds runs.
		defineCollisionRectangle(boundX, boundY, boundWidth, boundHeight);
		return collidesWith(s, flag);
	}

	public boolean collidesWithTiles(TiledLayer tl, boolean flag) {
		defineCollisionRectangle(boundX, boundY, boundWidth, boundHeight);
		return collidesWith(tl, flag);
	}

	/**
	 * Takes the footprint (x moved in by a quarter of the width, width halved, top fh pixels
	 * dropped) and maps each corner (x, y) to (tw/2 - (y - x/2), (x + 2y - tw)/4), as four pairs:
	 * top-left, bottom-left, top-right, bottom-right. Example: w=32, h=48 at 0,0 with fh=16, tw=64
	 * gives a footprint at 8,16 of 16x32; the first pair is 32-(16-4)=20 and (8+32-64)/4=-6.
	 */
	public static int[] getCornerPoints(Sprite m, int tw, int fh) {
		int w = m.getWidth();
		int h = m.getHeight();
		int x = m.getX();
		int y = m.getY();
		x += w / 4;
		y += fh;
		w = w / 2;
		h = h - fh;

		int[] tempRect = new int[8];
		tempRect[0] = tw / 2 - (y - x / 2);
		tempRect[1] = (x + 2 * y - tw) / 4;

		tempRect[2] = tw / 2 - (y + h - x / 2);
		tempRect[3] = (x + 2 * (y + h) - tw) / 4;

		tempRect[4] = tw / 2 - (y - (x + w) / 2);
		tempRect[5] = (x + 2 * y + w - tw) / 4;

		tempRect[6] = tw / 2 - (y + h - (x + w) / 2);
		tempRect[7] = (x + 2 * (y + h) + w - tw) / 4;

		return tempRect;
	}

	/**
	 * False for a negative position or a far edge past mapLayer's width or height. Also false for any
	 * null or short obstacle entry, or any corner strictly inside an obstacle. Corners on an
	 * obstacle edge count as free.
	 */
	public static boolean isFreeSpace(Sprite m, int tw, int fh) {
		int[] rect = getCornerPoints(m, tw, fh);

		if (m.getX() < 0
				|| m.getY() < 0
				|| !(m.getX() + m.getWidth() <= GameScreen.getInstance().sceneMap.mapLayer
						.getWidth()) || !(m.getY() + m.getHeight() <= GameScreen.getInstance().sceneMap.mapLayer
						.getHeight())) {
			return false;
		} else if (obstacleRects != null) {
			int[] cRect;
			for (int i = obstacleRects.size() - 1; i >= 0; i--) {

				cRect = (int[]) obstacleRects.elementAt(i);
				if (cRect == null || cRect.length < 4) {
					return false;
				}

				// Each obstacle is read as [minU, minV, maxU, maxV] in the mapped coordinates,
				// while the bounds test above uses the unmapped frame.
				for (int p = 0; p < 8; p += 2) {
					if (rect[p] < cRect[2] && rect[p] > cRect[0]
							&& rect[(p + 1)] < cRect[3]
							&& rect[(p + 1)] > cRect[1]) {
						return false;
					}
				}
			}

		}
		return true;
	}

	/**
	 * sprite 与sprite碰撞检测
	 */
	public boolean collidesWithFullSprite(Sprite s, boolean flag) {
		defineCollisionRectangle(0, 0, super.getWidth(), super.getHeight());
		// This also overwrites s's own collision rectangle with its full frame, which stays set
		// for s's later checks.
		s.defineCollisionRectangle(0, 0, s.getWidth(), s.getHeight());
		return collidesWith(s, flag);
	}

	public boolean collidesWithFullTiles(TiledLayer tl, boolean flag) {
		defineCollisionRectangle(0, 0, super.getWidth(), super.getHeight());
		return collidesWith(tl, flag);
	}

	public void setBounds(int x, int y, int w, int h) {
		boundX = x;
		boundY = y;
		boundWidth = w;
		boundHeight = h;
	}
}
