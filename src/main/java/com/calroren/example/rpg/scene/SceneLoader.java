/*
 * Reads one scene's resources, found by sceneId plus a suffix (_map, _bud, _npc), and turns them
 * into MIDP objects: a TiledLayer for the ground, a Vector of SpriteBase decorations and a Vector
 * of GameSprite actors. The constructor reads the map record at once. buildTiledLayer consumes its
 * cell grid, and getAnimations exposes its animated-tile table. loadSprites and loadNpcs each read
 * their own record on every call. SceneManager.loadScene calls them in that order and then drops
 * the loader.
 */
package com.calroren.example.rpg.scene;

import com.calroren.example.resource.ActionData;
import com.calroren.example.resource.AnimIndex;
import com.calroren.example.resource.Frame;
import com.calroren.example.resource.ResourceIndex;
import com.calroren.example.resource.ResourceLoader;
import com.calroren.example.resource.SceneConfig;
import com.calroren.example.rpg.sprite.GameSprite;
import com.calroren.example.rpg.sprite.SpriteFactory;
import com.calroren.example.rpg.sprite2.NpcSprite;
import com.calroren.example.rpg.sprite2.StaticSprite;
import com.calroren.ui.ImageCache;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

public class SceneLoader {

	public static final int TILE_HEIGHT = 16;
	public static final int TILE_WIDTH = 32;
	
	/**
	 * Cell grid indexed [row][col] as read from the map record: positive values are static tiles,
	 * negative values animated tiles and 0 is empty. It is set to null once buildTiledLayer has
	 * copied it, so a second build on the same loader returns null.
	 */
	private int[][] mapCells;
	
	/**
	 * One row per animated tile. Row k lists the static tile indices that animated tile -(k+1)
	 * cycles through, as SceneManager.animateTiles uses them. Null when the map has none.
	 */
	private int[][] animations = null;

	private Vector sprites = new Vector();
	
	String sceneId = null;
	
	AnimIndex mapData = null;
	
	public SceneLoader(String sceneId){
		this.sceneId = sceneId;
		loadMapData();
	}
	
	/**
	 * Registers one animated tile per animations row, each starting on empty tile 0. MIDP numbers
	 * them -1, -2, ... in creation order, which the negative map cells and animateTiles rely on.
	 * This must run before setCell is given a negative index, or setCell throws.
	 */
	public void setupAnimatedTiles(TiledLayer mapLayer){
		if(this.animations == null)
			return;
		for (int i = 0; i < this.animations.length; i++) {
			mapLayer.createAnimatedTile(0);
		}
	}
	
	public int[][] getAnimations(){
		return this.animations;
	}
	
	public Vector loadSprites(){

		Vector sprites = new Vector();
		
		// Frames are keyed by the decimal string of their id, so an index entry can look its frame
		// up by its first int.
		Hashtable frames = new Hashtable();
		
		ActionData plist = ResourceLoader.readActionData(ResourceIndex.getOffset(this.sceneId + "_bud"));
		
		if(plist != null && plist.frames != null){
			for (int i = 0; i < plist.frames.length; i++) {
				frames.put("" + plist.frames[i].id, plist.frames[i]);
			}
		}
		
		if(plist != null && plist.indices != null && frames != null){
			for (int i = 0; i < plist.indices.length; i++) {
				// Each index entry is {frameId, x, y} with an optional fourth int. Entries whose
				// frame or image is missing are skipped.
				int[] indice = plist.indices[i];
				Object obj = frames.get(indice[0] + "");
				if(obj != null){
					Frame frame = (Frame) obj;
					Image img = ImageCache.fetchImage(ResourceIndex.getOffset(frame.imageName));
					if(img != null){
						Sprite sprite = null;
						if(frame.kind == 1){
							// frame.id and frame.footOffset are passed as SpriteBase's y and x.
							sprite = new StaticSprite(img, frame.width, frame.height, frame.id, frame.footOffset);
						}else if(frame.kind == 2){
							if(frame.label == null){
								continue;
							}
							// Kind 2 needs a label of four comma-separated fields: sceneName, moveX,
							// moveY, interactive. Other labels are skipped, and non-numeric fields
							// throw NumberFormatException.
							String[] params = ResourceLoader.split(frame.label, ",");
							if(params.length != 4)
								continue;
							String sceneName = params[0];
							int moveX = Integer.parseInt(params[1]);
							int moveY = Integer.parseInt(params[2]);
							int interactive = Integer.parseInt(params[3]);
							boolean isInteractive = false;
							if(interactive == 1){
								isInteractive = true;
							}
							sprite = new NpcSprite(img, frame.width, frame.height, frame.id, frame.footOffset, sceneName, moveX, moveY, isInteractive);
						}else{
							// a frame of any other kind makes no sprite and is skipped
							continue;
						}
						// An empty sequence leaves the Sprite's default sequence of one step per
						// frame.
						if(frame.frameSequence.length > 0){
							sprite.setFrameSequence(frame.frameSequence);
						}
						int x = indice[1];
						int y = indice[2];

						// Reference point: horizontal centre, height minus footOffset down. Example:
						// width 32, height 48, footOffset 8 gives (16, 40); setRefPixelPosition then
						// puts that point at (x, y).
						sprite.defineReferencePixel(frame.width / 2, frame.height - frame.footOffset);
						sprite.setRefPixelPosition(x, y);
						
						// A fourth value of 1 mirrors the sprite horizontally around its reference
						// pixel, which stays at (x, y). A three-int entry is not mirrored.
						if(indice.length == 4 && indice[3] == 1){
							sprite.setTransform(Sprite.TRANS_MIRROR);
						}
						
						sprites.addElement(sprite);
						
						frame = null;
						
						sprite = null;
						
						obj = null;
						
						indice = null;
						
						img = null;
						
						System.gc();
					}
				}
			}
			if(this.sprites != null){
				this.sprites.removeAllElements();
				this.sprites = null;
			}
			if(frames != null){
				frames.clear();
				frames = null;
			}
			if(plist != null){
				plist = null;
			}
			System.gc();
			
			// The local vector comes back, possibly empty. Null is returned only when the _bud
			// record or its index list is missing.
			return sprites;
		}else{
			return null;
		}
		
	}
	
	/**
	 * Builds the ground layer from mapCells with 32x16 tiles cut from one tileset image. Returns
	 * null when there are no cells, when the tileset image is missing, or on a second call.
	 */
	public TiledLayer buildTiledLayer(){
		
		if(this.mapCells != null && this.mapCells.length != 0){
			// load tiles
			Image tiles = null;
			// scene_8 has its own tileset; every other scene shares the first one.
			if(this.sceneId.equals("scene_8")) {
				tiles = ImageCache.fetchImage(ResourceIndex.getOffset("mapb_ground_2.png"));
			}else{
				tiles = ImageCache.fetchImage(ResourceIndex.getOffset("mapb_ground_1.png"));
			}
			if(tiles == null){
				return null;
			}
			// Columns are taken from row 0, so every row must have at least that many entries.
			int rows = this.mapCells.length;
			int cols = this.mapCells[0].length;
				
			TiledLayer tiledLayer = new TiledLayer(cols, rows, tiles, TILE_WIDTH, TILE_HEIGHT);
			this.setupAnimatedTiles(tiledLayer);
			int len = 0;
			if(this.animations != null){
				len = this.animations.length;
			}
			// Fill the grid...
			for (int rowIndex = 0; rowIndex < rows; rowIndex += 1) {
				for (int colIndex = 0; colIndex < cols; colIndex += 1) {
					// Cells naming an animated tile that was never created become empty. Example:
					// with 2 animation rows, -1 and -2 stay and -3 becomes 0.
					if(mapCells[rowIndex][colIndex] < -1 * len)
						mapCells[rowIndex][colIndex] = 0;
					tiledLayer.setCell(colIndex, rowIndex, mapCells[rowIndex][colIndex]);
				}
			}
			
			// release memory
			
			if(mapCells != null)
				mapCells = null;
			
			tiles = null;
			
			System.gc();
	
			return tiledLayer;
			
		}else{
			return null;
		}
	}
	
	/**
	 * Each config adds copies identical actors; kind selects the factory.
	 */
	public Vector loadNpcs(){
	
		Vector actors = new Vector();
		
		// Without an _npc record the method returns an empty vector.
		SceneConfig[] actorArray = ResourceLoader.readSceneConfigs(ResourceIndex.getOffset(this.sceneId + "_npc"));
		
		if(actorArray != null){
			SceneConfig actorParameter = null;
			for (int i = 0; i < actorArray.length; i++) {
				actorParameter = actorArray[i];
				for (int j = 0; j < actorParameter.copies; j++) {
					GameSprite actor = null;
					if(actorParameter.kind == GameSprite.TYPE_NPC){
						// The first link, if present, becomes the NPC's text; otherwise the text
						// is null.
						String text = null;
						if(actorParameter.links != null && actorParameter.links.length > 0){
							text = actorParameter.links[0];
						}
						actor = SpriteFactory.createNpc(
									actorParameter.imagePath, 
									actorParameter.frameWidth, 
									actorParameter.frameHeight, 
									actorParameter.id, 
									actorParameter.name, 
									actorParameter.x, 
									actorParameter.y, 
									text,
									actorParameter.frameRows
								);
					}else if(actorParameter.kind == GameSprite.TYPE_MONSTER){
						// Defaults, each kept when its field is an empty string. The links are
						// nine positional fields: spawn group, facing, hp, gold, exp, drops,
						// damage, defense, variant. Indices 1 to 8 are read without a length check
						// once links is non-empty, so a monster config needs all nine.
						int spawnGroup = 1;
						int facing = -1;
						int hp = 0;
						int[][] drops = null;
						int gold = 0;
						int exp = 0;
						int damage = 0;
						int defense = 0;
						int variant = 1;
						if(actorParameter.links != null && actorParameter.links.length > 0){
							if(actorParameter.links[0].length() != 0)
								spawnGroup = Integer.parseInt(actorParameter.links[0]);
							if(actorParameter.links[1].length() != 0)
								facing = Integer.parseInt(actorParameter.links[1]);
							if(actorParameter.links[2].length() != 0)
								hp = Integer.parseInt(actorParameter.links[2]);
							
							if(actorParameter.links[3].length() != 0)
								gold = Integer.parseInt(actorParameter.links[3]);
							if(actorParameter.links[4].length() != 0)
								exp = Integer.parseInt(actorParameter.links[4]);
							if(actorParameter.links[5].length() != 0){
								// Drops are comma-separated pairs written a:b, and each pair
								// becomes one row {a, b}. Example: 3:2,7:1 gives {{3,2},{7,1}}.
								String[] dropEntries = ResourceLoader.split(actorParameter.links[5], ",");
								int arrLen = dropEntries.length;
								if(arrLen > 0){
									drops = new int[arrLen][2];
								}
								for (int k = 0; k < arrLen; k++) {
									String[] pair = ResourceLoader.split(dropEntries[k], ":");
									drops[k][0] = Integer.parseInt(pair[0]);
									drops[k][1] = Integer.parseInt(pair[1]);
								}
							}
							
							if(actorParameter.links[6].length() != 0)
								damage = Integer.parseInt(actorParameter.links[6]);
							if(actorParameter.links[7].length() != 0)
								defense = Integer.parseInt(actorParameter.links[7]);
							if(actorParameter.links[8].length() != 0)
								variant = Integer.parseInt(actorParameter.links[8]);
							
							actor = SpriteFactory.createMonster(
										actorParameter.imagePath,
										actorParameter.frameWidth, 
										actorParameter.frameHeight, 
										actorParameter.id, 
										actorParameter.name, 
										actorParameter.x, 
										actorParameter.y, 
										spawnGroup, 
										facing, 
										hp, 
										damage, 
										defense, 
										variant, 
										drops,
										gold, 
										exp, 
										actorParameter.frameRows,
										30);
						}
						
					}else if(actorParameter.kind == GameSprite.TYPE_SHOP){
						// With no links, goods stays null.
						int[] goods = null;
						if(actorParameter.links != null && actorParameter.links.length > 0){
							// Every link must parse as an int; it becomes a goods id.
							int arrLen = actorParameter.links.length;
							goods = new int[arrLen];
							for (int k = 0; k < goods.length; k++) {
								goods[k] = Integer.parseInt(actorParameter.links[k]);
							}
						}
						actor = SpriteFactory.createShop(
								actorParameter.imagePath, 
								actorParameter.frameWidth, 
								actorParameter.frameHeight, 
								actorParameter.id, 
								actorParameter.name, 
								actorParameter.x, 
								actorParameter.y, 
								goods
							);
					}else if(actorParameter.kind == GameSprite.TYPE_STATUE){
						// A statue uses no links.
						actor = SpriteFactory.createStatue(
								actorParameter.imagePath,
								actorParameter.frameWidth, 
								actorParameter.frameHeight, 
								actorParameter.id, 
								actorParameter.name, 
								actorParameter.x, 
								actorParameter.y
							);
					}

					actors.addElement(actor);
					
					actor = null;
				}
				actorParameter = null;
			}
			actorArray = null;
		}
		System.gc();
		return actors;
	}
	
	/**
	 * Runs from the constructor, so mapCells and animations are set before any other method.
	 * primaryIndex becomes the cell grid and secondaryIndex the animation table.
	 */
	private void loadMapData(){
		
		this.mapData = ResourceLoader.readAnimIndex(ResourceIndex.getOffset(this.sceneId + "_map"));
		this.mapCells = this.mapData.primaryIndex;
		this.animations = this.mapData.secondaryIndex;
	}
}
