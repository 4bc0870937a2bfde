package com.calroren.example.rpg.sprite;

import com.calroren.ui.CollisionSprite;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * 游戏精灵动画基类
 */
public abstract class GameSprite extends CollisionSprite {
	public static int STATE_NONE = 0;
	public static int STATE_1 = 1;
	public static int STATE_2 = 2;
	public static int STATE_3 = 3;
	public static int STATE_4 = 4;
	
	/**
	 * 动画Id,如monster1_hit.png所对应的segment
	 */
	int length;
	/**
	 * 名字,可供变换用
	 */
	String name = "";
	/**
	 * 动画所对应的图像
	 */
	Image image = null;

	/**
	 * 创建动画的层
	 */
	public GameSprite(Image sprite, int w, int h, int length, String name) {
		super(sprite, w, h);
		this.length = length;
		this.name = name;
		// Keeps the frame image, since Sprite offers no getter for it.
		this.image = sprite;
	}
	
	/**
	 * 封装 Sprite的collidesWith碰撞方法
	 */
	public boolean collides(Layer h, boolean reserve) {
		boolean result = false;
		// A null layer, or one that is neither a Sprite nor a TiledLayer, never collides.
		if (null == h) {
			return false;
		}
		
		if (h instanceof Sprite) {
			// reserve is passed as collidesWith's pixelLevel flag, so true tests opaque pixels
			// instead of collision rectangles.
			result = this.collidesWith((Sprite)h, reserve);
		} else if (h instanceof TiledLayer) {
			result = this.collidesWith((TiledLayer)h, reserve);
		}		
		return result;
	}
	
	/**
	 * 动画更新
	 */
	public abstract int update();
	
	/**
	 * 动画渲染
	 */
	public void render(Graphics g, int i, int j, int k, int l, int m) {
		
	}
		
	public int getLength() {
		return length;
	}
	
	public String getName() {
		return name;
	}
	
	public Image getImage() {
		return image;
	}
}
