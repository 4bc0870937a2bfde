/*
 * Holds the live scene: the ground layer, the decoration sprites, the actors and the list of
 * things the player can interact with. loadScene swaps in a new scene. It clears the image cache
 * and has SceneLoader build the layer, sprites and actors. It then restacks the LayerManager, sets
 * obstacle rectangles for some scenes, and scatters actors with no fixed spot until isBlocked
 * accepts a position. animateTiles later steps the animated tiles of mapLayer. The public vectors
 * are replaced rather than refilled, while the old vector's monitor is held.
 */
package com.calroren.example.rpg.scene;

import com.calroren.example.resource.ResourceLoader;
import com.calroren.example.rpg.GameScreen;
import com.calroren.example.rpg.HeroSprite;
import com.calroren.example.rpg.sprite.AnimatedSprite;
import com.calroren.example.rpg.sprite.GameSprite;
import com.calroren.example.rpg.sprite2.SpriteBase;
import com.calroren.ui.CollisionSprite;
import com.calroren.ui.ImageCache;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.TiledLayer;

public class SceneManager{
	
	GameScreen game = null;

	/**
	 * Three ints, reset to -1 on every scene load.
	 */
	public int[] selection = null;

	/**
	 * Refilled on each load, in stacking order, with the NPC and shop actors and every
	 * TYPE_DYNAMIC sprite.
	 */
	public Vector interactables = null;
	
	public Vector sprites = new Vector();
	
	public Vector actors = new Vector();
	
	public TiledLayer mapLayer;
	
	/**
	 * Animation table from SceneLoader.getAnimations; null when the scene has none.
	 */
	private int[][] animTiles;
	
	/**
	 * Current step in each animTiles row, one counter per animated tile.
	 */
	private int[] animFrameIndex;
	
	private String sceneId = "";
	
	public SceneManager(GameScreen game) {
		this.game = game;
	}
	
	/**
	 * Returns false when the map layer cannot be built or a step of the loading throws; the caller
	 * must pass a title array of length at least 1.
	 */
	public boolean loadScene(final String sceneId, final LayerManager layerManager, final HeroSprite hero, final String[] title){
		
		try{
			// Cleared first, so a scene without rectangles of its own keeps none from the previous
			// scene.
			CollisionSprite.obstacleRects = null;
			
			this.sceneId = sceneId;
			
			// release selection and interactables
			if(this.selection != null){
				// The old array's monitor is held while a fresh {-1, -1, -1} replaces it.
				synchronized (this.selection) {
					this.selection = new int[] {-1, -1, -1} ;
				}
			}else{
				this.selection = new int[] {-1, -1, -1} ;
			}
			
			if(this.interactables != null){
				synchronized (this.interactables) {
					// Emptied in place, so the same Vector object stays referenced.
					this.interactables.removeAllElements();
				}
			}else{
				this.interactables = new Vector();
			}

			// release resources
			ImageCache.clear();
			System.gc();
			
			// Progress is reported at 40, 50, 60, 70, 80 and 90 as the steps finish.
			game.sceneManager.setProgress(40);
			
			SceneLoader sceneLoader = new SceneLoader(sceneId);
			
			game.sceneManager.setProgress(50);
			
			TiledLayer mapLayer = sceneLoader.buildTiledLayer();
			// A missing map aborts the load while the old layer, sprites and actors are still in
			// place.
			if(mapLayer == null)
				return false;
			game.sceneManager.setProgress(60);
			
			// load animations
			this.animTiles = sceneLoader.getAnimations();
			
			// release memory
			System.gc();
			
			// animation frame index
			if(this.animTiles != null){
				// One counter per animated tile, all starting at 0, sized before animateTiles can
				// run.
				this.animFrameIndex = new int[this.animTiles.length];
			}
			
			Vector sprites = sceneLoader.loadSprites();
			
			if(sprites == null)
				sprites = new Vector();
			
			game.sceneManager.setProgress(70);
			
			Vector actors = sceneLoader.loadNpcs();
			
			if(actors == null)
				actors = new Vector();
			
			game.sceneManager.setProgress(80);
			
			//replace old layers
			
			this.mapLayer = mapLayer;
			
			// release old resources
			
			sceneLoader = null;
			mapLayer = null;
			// Each vector is swapped while the monitor of the old one is held.
			synchronized (this.sprites) {
				this.sprites = sprites;
			}
			sprites = null;
			synchronized (this.actors) {
				this.actors = actors;
			}
			actors = null;
			
			synchronized (layerManager) {
				// In LayerManager index 0 is drawn on top and append adds at the back. The old
				// layers are removed from index 0 until none remain. The new stack is the hero,
				// then the actors, then the sprites, with the map at the back.
				int size = layerManager.getSize();
				while (size > 0) {
					Layer layer = layerManager.getLayerAt(0);
					layerManager.remove(layer);
					layer = null;
					size = layerManager.getSize();
				}
				
				System.gc();
				
				layerManager.append(hero);
				
				int interactableIndex = 0;
				for (int i = 0; i < this.actors.size(); i++) {
					GameSprite actor = (GameSprite) this.actors.elementAt(i);
					layerManager.append(actor);
					// Only actors of TYPE_NPC or TYPE_SHOP become interactable.
					if((actor.getType() == GameSprite.TYPE_NPC) || (actor.getType() == GameSprite.TYPE_SHOP)){
						interactables.addElement(actor);
					}
				}
				// Walking the sprites backwards appends the last loaded sprite first, placing it
				// above the earlier ones.
				for (int i = this.sprites.size() - 1; i >= 0; i--) {
					SpriteBase sprite = (SpriteBase) this.sprites.elementAt(i);
					layerManager.append(sprite);
					if(sprite.getType() == SpriteBase.TYPE_DYNAMIC){
						interactables.addElement(sprite);
					}
				}
				layerManager.append(this.mapLayer);
			}
			
			// adjust actor's position
			
			GameSprite actor = null;
			final Random rand = GameScreen.random;
			int x = 0;
			int y = 0;
			int mapWidth = this.mapLayer.getWidth();
			int mapHeight = this.mapLayer.getHeight();
			
			// 这里要根据场景设置障碍点
				
			rand.setSeed(System.currentTimeMillis());
			
			// build obstacle rects
			buildCollisionRects(mapHeight);
			
			for (int i = 0; i < this.actors.size(); i++) {
				actor = (GameSprite)this.actors.elementAt(i);
				// When questManager reports STATE_DONE for this actor's id, the actor switches to
				// the shared AnimatedSprite.frames sequence.
				if(game.questManager.findState(actor.getId(), 6) == ResourceLoader.STATE_DONE){
					actor.setFrameSequence(AnimatedSprite.frames);
				}
				
				// Only actors configured at (-1, -1) are placed at random. The mask keeps nextInt
				// non-negative, so each value is 0..99 and is scaled by a step of mapWidth/100.
				// With mapWidth 640 the step is 6, so x is a multiple of 6 from 0 to 594.
				if(actor.getX() == -1 && actor.getY() == -1){
					x = (rand.nextInt() & 0x7ffffff) % 100;
					x = x * (mapWidth/100);
					y = (rand.nextInt() & 0x7ffffff) % 100;
					y = y * (mapHeight/100);
					
					actor.setPosition(x, y);
					
					// Draws again until the spot lies inside the map and is clear of other actors,
					// obstacle rectangles and sprites.
					while(isBlocked(actor, x, y, mapHeight, mapWidth, i)){
						x = (rand.nextInt() & 0x7ffffff) % 100;
						x = x * (mapWidth/100);
						y = (rand.nextInt() & 0x7ffffff) % 100;
						y = y * (mapHeight/100);
						
						actor.setPosition(x, y);
					}
				}
			}
					
			// release memory
			System.gc();
			
			game.sceneManager.setProgress(90);
			// The title goes out through title[0].
			title[0] = getSceneTitle(sceneId);
			
			return true;
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * x and y are used only for the bounds test. The collision tests read the sprite's current
	 * position, so callers must set it first. actorIndex is the actor index to skip, so the
	 * sprite does not collide with itself.
	 */
	public boolean isBlocked(GameSprite sprite, int x, int y, int mapHeight, int mapWidth, int actorIndex){
		// The whole sprite must fit inside the map: x ranges from 0 to mapWidth minus the sprite
		// width.
		if(x < 0 || x > mapWidth - sprite.getWidth() || y < 0 || y > mapHeight - sprite.getHeight())
			return true;
		
		// The checks run cheapest first: the bounds, then other actors, then obstacle rectangles,
		// then decoration sprites.
		for (int i = 0; i < actors.size(); i++) {
			if(i != actorIndex && sprite.collidesWith((GameSprite) actors.elementAt(i), false)){
				return true;
			}
		}
		
		if(!CollisionSprite.isFreeSpace(sprite, mapHeight, 25)) {
			return true;
		}
		
		for(int i=sprites.size() - 1; i >= 0; i--) {
			if(sprite.collides((Layer) sprites.elementAt(i), false))
				return true;
		}
		
		return false;		
	}
	
	public String getSceneTitle(String sceneId) {
		// Unknown ids return the empty string.
		String title = "";
		if(sceneId.equals("scene_1")) {
			title = "不归村";
		}else if(sceneId.equals("scene_2")) {
			title = "常羊山麓";
		}else if(sceneId.equals("scene_3")) {
			title = "常羊山颠";
		}else if(sceneId.equals("scene_4")) {
			title = "西海之滨";
		}else if(sceneId.equals("scene_5")) {
			title = "不周山";
		}else if(sceneId.equals("scene_6")) {
			title = "紫火平原.";
		}else if(sceneId.equals("scene_7")) {
			title = "凶犁土丘";
		}else if(sceneId.equals("scene_8")) {
			title = "应龙神殿";
		}
		return title;
	}
	
	public String getSceneId() {
		return sceneId;
	}
	
	/**
	 * Advances every animated tile one step and wraps. Example: for row {5, 6, 7} the counter goes
	 * from 0 to 1 and shows 6, then 7, then wraps to 0 and shows 5. This needs loadScene to have
	 * sized animFrameIndex, and the layer must hold at least animTiles.length animated tiles.
	 */
	public void animateTiles(TiledLayer layer){
		if(this.animTiles == null)
			return;
		for (int index = 0; index < this.animTiles.length; index++) {
			this.animFrameIndex[index]++;
			if(this.animFrameIndex[index] >= this.animTiles[index].length)
				this.animFrameIndex[index] = 0;
			// Row index maps to animated tile -(index+1), matching the creation order in
			// SceneLoader.setupAnimatedTiles.
			layer.setAnimatedTile(-(index + 1), this.animTiles[index][this.animFrameIndex[index]]);
		}
	}
	
	/**
	 * Only scene_1, scene_4 and scene_7 get rectangles; the others keep the null set at the start
	 * of loadScene. Each rectangle is four ints derived from mapHeight. Entries 0 and 2 are
	 * mapHeight/2 minus a constant, and minus a negative constant adds it. Entries 1 and 3 are
	 * (constant - mapHeight)/4 with integer division. Example: mapHeight 800 gives scene_1's first
	 * rectangle as {162, 31, 240, 80}.
	 */
	private void buildCollisionRects(int mapHeight) {
		if(this.sceneId.equals("scene_1")) {
			CollisionSprite.obstacleRects = new Vector();
			int[] rect = null;
			//1
			rect = new int[] {
				mapHeight / 2 - 238, (925 - mapHeight) / 4,
				mapHeight / 2 -160, (1120 - mapHeight) / 4
			} ;
			CollisionSprite.obstacleRects.addElement(rect);
			
			//2
			rect = new int[] {
				mapHeight / 2 - 299, (1114 - mapHeight) / 4,
				mapHeight / 2 - 150, (1188 - mapHeight) / 4
			} ;
			CollisionSprite.obstacleRects.addElement(rect);
			
			//3
			rect = new int[] {
				mapHeight / 2 - 287, (1207 - mapHeight) / 4,
				mapHeight / 2 - 150, (1253 - mapHeight) / 4
			} ;
			CollisionSprite.obstacleRects.addElement(rect);
			
			//4
			rect = new int[] {
				mapHeight / 2 - 276, (1268 - mapHeight) / 4,
				mapHeight / 2 - 180, (1313 - mapHeight) / 4
			} ;
			CollisionSprite.obstacleRects.addElement(rect);
		}else if(this.sceneId.equals("scene_4")) {
			CollisionSprite.obstacleRects = new Vector();
			int[] rect = null;
			//1
			rect = new int[] {
				mapHeight / 2 - 543, (1466 - mapHeight) / 4,
				mapHeight / 2 -404, (1493 - mapHeight) / 4
			} ;
			CollisionSprite.obstacleRects.addElement(rect);
			
			//2
			rect = new int[] {
				mapHeight / 2 - 404, (1493 - mapHeight) / 4,
				mapHeight / 2 -286, (1524 - mapHeight) / 4
			} ;
			CollisionSprite.obstacleRects.addElement(rect);
			
			//3
			rect = new int[] {
				mapHeight / 2 - 282, (1148 - mapHeight) / 4,
				mapHeight / 2 -160, (1209 - mapHeight) / 4
			} ;
			CollisionSprite.obstacleRects.addElement(rect);
			
			//4
			rect = new int[] {
				mapHeight / 2 - 221, (1086 - mapHeight) / 4,
				mapHeight / 2 - 183, (1138 - mapHeight) / 4
			} ;
			CollisionSprite.obstacleRects.addElement(rect);
			
			//5
			rect = new int[] {
				mapHeight / 2 - 266, (1201 - mapHeight) / 4,
				mapHeight / 2 - 193, (1362 - mapHeight) / 4
			} ;
			CollisionSprite.obstacleRects.addElement(rect);
			
			//6
			rect = new int[] {
				mapHeight / 2 - 278, (1385 - mapHeight) / 4,
				mapHeight / 2 - 97, (1470 - mapHeight) / 4
			} ;
			CollisionSprite.obstacleRects.addElement(rect);
			
			//7
			rect = new int[] {
				mapHeight / 2 - 47, (1231 - mapHeight) / 4,
				mapHeight / 2 - 6, (1336 - mapHeight) / 4
			} ;
			CollisionSprite.obstacleRects.addElement(rect);
			
			//8
			rect = new int[] {
				mapHeight / 2 - 13, (1119 - mapHeight) / 4,
				mapHeight / 2 - -4, (1325 - mapHeight) / 4
			} ;
			CollisionSprite.obstacleRects.addElement(rect);
			
			//9
			rect = new int[] {
				mapHeight / 2 - -15, (970 - mapHeight) / 4,
				mapHeight / 2 -  -92, (1092 - mapHeight) / 4
			} ;
			CollisionSprite.obstacleRects.addElement(rect);
			
			//10
			rect = new int[] {
				mapHeight / 2 - -2, (885 - mapHeight) / 4,
				mapHeight / 2 -  -171, (934 - mapHeight) / 4
			} ;
			CollisionSprite.obstacleRects.addElement(rect);
			
			//11
			rect = new int[] {
				mapHeight / 2 - -216, (433 - mapHeight) / 4,
				mapHeight / 2 -  -389, (778 - mapHeight) / 4
			} ;
			CollisionSprite.obstacleRects.addElement(rect);
			
			//12
			rect = new int[] {
				mapHeight / 2 - 104, (1337 - mapHeight) / 4,
				mapHeight / 2 -  60, (1389 - mapHeight) / 4
			} ;
			CollisionSprite.obstacleRects.addElement(rect);
			
			//13
			rect = new int[] {
				mapHeight / 2 - 182, (1313 - mapHeight) / 4,
				mapHeight / 2 -  158, (1357 - mapHeight) / 4
			} ;
			CollisionSprite.obstacleRects.addElement(rect);
						
		}else if(this.sceneId.equals("scene_7")) {
			CollisionSprite.obstacleRects = new Vector();
			int[] rect = null;
			//1
			rect = new int[] {
				mapHeight / 2 - 78, (288 - mapHeight) / 4,
				mapHeight / 2 -  19, (358 - mapHeight) / 4
			} ;
			CollisionSprite.obstacleRects.addElement(rect);	
			
			//2
			rect = new int[] {
				mapHeight / 2 - -151, (423 - mapHeight) / 4,
				mapHeight / 2 -  -413, (946 - mapHeight) / 4
			} ;
			CollisionSprite.obstacleRects.addElement(rect);	
			
			//3
			rect = new int[] {
				mapHeight / 2 - 258, (387 - mapHeight) / 4,
				mapHeight / 2 -  194, (517 - mapHeight) / 4
			} ;
			CollisionSprite.obstacleRects.addElement(rect);	
			
			//4
			rect = new int[] {
				mapHeight / 2 - 304, (455 - mapHeight) / 4,
				mapHeight / 2 -  228, (609 - mapHeight) / 4
			} ;
			CollisionSprite.obstacleRects.addElement(rect);	
			
			//5
			rect = new int[] {
				mapHeight / 2 - -58, (849 - mapHeight) / 4,
				mapHeight / 2 -  -211, (1154 - mapHeight) / 4
			} ;
			CollisionSprite.obstacleRects.addElement(rect);	
		}
	}
}
