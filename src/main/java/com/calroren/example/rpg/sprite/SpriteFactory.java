/*
 * Static builders that turn an image resource name plus layout data into positioned sprites of
 * four kinds. Each resolves the name through ResourceIndex.getOffset and ImageCache, substitutes
 * default_npc.png when the lookup gives null, constructs the sprite and sets its position.
 * createMonster also picks a random facing when asked.
 */
package com.calroren.example.rpg.sprite;

import com.calroren.example.resource.ResourceIndex;
import com.calroren.example.rpg.GameScreen;
import com.calroren.ui.ImageCache;

import javax.microedition.lcdui.Image;

/**
 * 统一的角色的创建方式
 */
public class SpriteFactory {
	/**
	 * Private so the class is used only through its static methods.
	 */
	private SpriteFactory() {
	}
	
	/**
	 * 创建静态的NPC动画层
	 */
	public static AnimatedSprite createStatue(String image, int width, int height, int 
			id, String name, int x, int y) {
		
		Image sprite = ImageCache.getImage(ResourceIndex.getOffset(image));
		if (sprite == null) {
			// A missing image falls back to the shared default picture rather than failing; the
			// same fallback appears in each builder.
			sprite = ImageCache.getImage(ResourceIndex.getOffset("default_npc.png"));
		}
		
		AnimatedSprite npc = new AnimatedSprite(
				sprite, width, height, id, name);
		
		npc.setPosition(x, y);
		return npc;
	}
	
	/**
	 * 动态npc动画层
	 */
	public static NpcSprite createNpc(String image, int width, int height, int id, String name,
			int x, int y, String dialog, int[][] frames) {
		Image sprite = ImageCache.getImage(ResourceIndex.getOffset(image));
		if (sprite == null) {
			sprite = ImageCache.getImage(ResourceIndex.getOffset("default_npc.png"));
		}
		
		NpcSprite npc = new NpcSprite(
				sprite, width, height, id, name, dialog, frames);
		npc.setPosition(x, y);
		return npc;
	}
	
	// facing为-1时随机选择朝向
	public static MonsterSprite createMonster(String image, int width, int height, int id, String name,
			int x, int y, int spawnGroup, int facing, int hp, int damage, int defense, 
			int variant, int[][] drops, int gold, int exp, int[][] frameSequences,
			int typeId) {
		Image sprite = ImageCache.getImage(ResourceIndex.getOffset(image));
		if (sprite == null) {
			sprite = ImageCache.getImage(ResourceIndex.getOffset("default_npc.png"));
		}

		int calcFacing = facing;
		if (calcFacing == -1) {
			// The mask keeps the low 27 bits, so the value is non-negative and % 4 yields 0 to 3;
			// for example nextInt() of -5 masks to 134217723, giving facing 3.
			calcFacing = (GameScreen.random.nextInt() & 0x7FFFFFF ) % 4;
		}
		
		MonsterSprite monster = new MonsterSprite(sprite, width, height, id, name, spawnGroup,
				calcFacing, hp, damage, defense, variant, drops, gold, 
				exp, frameSequences, typeId);
		monster.setPosition(x, y);
		return monster;
	}
	
	public static ItemSprite createShop(String image, int width, int height, int id, 
			String name, int x, int y, int[] goodsIds) {
		Image sprite = ImageCache.getImage(ResourceIndex.getOffset(image));
		if (sprite == null) {
			sprite = ImageCache.getImage(ResourceIndex.getOffset("default_npc.png"));
		}
		
		ItemSprite shop = new ItemSprite(sprite, width, height, id, name, goodsIds);
		shop.setPosition(x, y);
		return shop;
	}
}
