/*
 * Abstract base for map sprites that keeps an animation id, a name and the source image alongside
 * the collision behaviour of CollisionSprite. Subclasses report their kind through getType, using
 * the TYPE_ constants, and may override the empty render.
 */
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
	public static int TYPE_NONE = 0;
	public static int TYPE_NPC = 1;
	public static int TYPE_MONSTER = 2;
	public static int TYPE_SHOP = 3;
	public static int TYPE_STATUE = 4;
	
	/**
	 * 动画Id,如monster1_hit.png所对应的segment
	 */
	int id;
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
	public GameSprite(Image sprite, int w, int h, int id, String name) {
		super(sprite, w, h);
		this.id = id;
		this.name = name;
		// The image is kept so getImage returns the same frame sheet passed to the Sprite
		// constructor.
		this.image = sprite;
	}
	
	/**
	 * 封装 Sprite的collidesWith碰撞方法
	 */
	public boolean collides(Layer h, boolean pixelLevel) {
		boolean result = false;
		if (null == h) {
			return false;
		}
		
		// Any Layer that is neither a Sprite nor a TiledLayer leaves the result false, as does a
		// null layer above.
		if (h instanceof Sprite) {
			// pixelLevel true tests opaque pixels instead of collision rectangles.
			result = this.collidesWith((Sprite)h, pixelLevel);
		} else if (h instanceof TiledLayer) {
			result = this.collidesWith((TiledLayer)h, pixelLevel);
		}		
		return result;
	}
	
	/**
	 * 精灵类型
	 */
	public abstract int getType();
	
	/**
	 * 动画渲染
	 */
	public void render(Graphics g, int heroX, int heroY, int mapWidth, int mapHeight, int actorIndex) {
		
	}
		
	public int getId() {
		return id;
	}
	
	public String getName() {
		return name;
	}
	
	public Image getImage() {
		return image;
	}
}
