package com.calroren.example.rpg.sprite;

import com.calroren.example.resource.ItemInfo;
import com.calroren.example.resource.ResourceIndex;
import com.calroren.example.rpg.DataTable;
import com.calroren.example.rpg.GameScreen;
import com.calroren.example.rpg.HeroSprite;
import com.calroren.example.rpg.event.QuestManager;
import com.calroren.ui.CollisionSprite;
import com.calroren.ui.ImageCache;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

/**
 * Monster driven once per frame by render. chasePlayer moves and aims, and updateAttack animates and
 * deals damage. A dead monster waits out a respawn delay, unless its spawnGroup equals spawnCount.
 */
public class MonsterSprite extends GameSprite{
	static final int FRAME_COUNT = 8;
	
	public final int frameHit = 5;
	public final int frameWalkLeft = 6;
	public final int frameWalkRight = 7;
	public final int frameIdle = 8;
	
	public int maxHp ;  //原始 HP
	public boolean alive = true;
	public int hp;
	public int variant;
	public int facing;
	public boolean hitFlag;
	private GameScreen spawner;
	static final int AI_CONTACT = 1;
	static final int AI_MELEE = 2;
	static final int AI_RANGED = 3;
	private int aiMode;
	public int hitBonus;
	public int critBonus;
	/** * 攻击动作 延迟计时 */ 
	private int animTimer;
	public static int spawnCount = 0;
	
	/** 出生组，与 spawnCount 相同时 死后移除 不再重生 */
	public int spawnGroup = 0;
	/** 怪 寻敌 范围 */
	public static int chaseRange = 50;
	/** 攻击 范围 */ 
	private int attackRange;
	/** 掉落表 */
	private int[][] dropTable;
	public int defense;
	int damage;	// 伤害
	/** 金钱 奖励 */
	private int goldReward;
	int expReward;
	/** 记录怪 动画帧序列 */
	private int[][] frameSequences;	

	HeroSprite player;
	/**
	 * Shares the game-wide generator. Every draw below masks off the sign bit, so % never yields a
	 * negative value.
	 */
	private Random random = GameScreen.random;
	Sprite[] weapons ;
	/** 是否 攻击中 */
	boolean attacking = false;
	/** 是否 移动中 */
	 boolean moving ;
	
	/** 是否 在攻击范围内(进入寻敌范围) */
	boolean inRange ;
	/** 攻击中 的动画 帧序列(index ) */ 
	int attackFrame ;
	
	/** 上次 朝向 */ 
	int lastFacing ;
	/** 箭 飞行 计数 */ 
	int weaponCooldown ;
	int weaponDx, weaponDy, weaponTransform;
	/** 0:直向 箭  1:斜向 箭 */
	private int weaponIndex;
	/** 重生延迟 计数 */ 
	private int respawnTimer = 0;
	
	private final int respawnDelay = 20;
	/** 移动间隔 */ 
	int moveCooldown 	= 0;
	/**
	 * Even step budget from 0 to 18. With 6, the monster takes seven steps before canMoveTo fails
	 * and it turns.
	 */
	int moveCooldownMax = (random.nextInt() & 0x7FFFFFF) % 10 * 2;
	public MonsterSprite( Image image, int width, int height,int id, String name, int spawnGroup, int facing, 
	int hpMax, int damage, int defense, int variant, int[][] dropTable, int goldReward, int expReward, int[][] frameSequences, int typeId) {
		super(image, width, height,id, name);
		spawner = GameScreen.getInstance();
		this.defineReferencePixel(width / 2, height / 2);
		this.facing =facing;
		this.maxHp = hpMax;
		this.hp = hpMax;
		this.damage = damage;
		this.defense=defense;
		this.variant = variant;
		this.dropTable = dropTable;
		this.goldReward = goldReward;
		this.expReward = expReward;
		this.frameSequences = frameSequences;
		
		if(facing == 0 || facing == 3) {
			this.setTransform(Sprite.TRANS_NONE);
		} else this.setTransform(Sprite.TRANS_MIRROR);

		
		// The AI type comes from which attack sequences are non-empty: 6 or 7 ranged, 4 or 5
		// melee, otherwise contact. Fewer than eight sequences gives aiMode 0, for which updateAttack
		// does nothing.
		if(frameSequences != null && frameSequences.length >= FRAME_COUNT){
			// 按 动画帧序列 决定 AI 类型
			 weapons = null;
			if(getName().equals("BOSS")){//最终 BOSS
				aiMode = AI_RANGED;
				attackRange = 40;
				// chaseRange is static, so creating a BOSS widens chasing to 100 for every
				// monster.
				chaseRange = 100;
				// Both slots stay null, so updateAttack never shows a weapon and the BOSS hit is the
				// fixed 100 below.
				weapons = new Sprite[2];
				weapons[0] = null;
				weapons[1] = null;
			}else if( frameSequences[7].length > 0 || frameSequences[6].length > 0 ) {  // 射手 AI
				aiMode = AI_RANGED;
				attackRange = 40;
				weapons = new Sprite[2];
				// Slot 0 exists only with sequence 7, and slot 1 only with sequence 6. Shooting
				// from a missing slot ends the attack with no arrow. Reference pixel 6,4 is the
				// centre of the 12x8 frame.
				if(frameSequences[7].length > 0){
					weapons[0] = new Sprite(ImageCache.getImage(ResourceIndex.getOffset("arrow.png")), 12, 8 );
					weapons[0].setFrame(1);
					weapons[0].defineReferencePixel( 6, 4 );				
				}
				if(frameSequences[6].length > 0){									
					weapons[1] = new Sprite(ImageCache.getImage(ResourceIndex.getOffset("arrow.png")), 12, 8 );
					weapons[1].setFrame(0);
					weapons[1].defineReferencePixel(6, 4);					
				}			
			}else if( frameSequences[5].length > 0 || frameSequences[4].length > 0 ) {  //近身 攻击        
				aiMode = AI_MELEE;
				attackRange = 20;							
			} else {  //撞死 AI
				aiMode = AI_CONTACT;
				attackRange = 10;
			}
		} else {
			aiMode = 0;  //不动
		}
		this.spawnGroup = spawnGroup;
	}	
	
	public void updateAttack(){
		if(aiMode == AI_CONTACT){
			{//非射手 靠碰撞 扣血
				// animTimer only rises while the hero is inside attackRange, so contact damage
				// lands every seventh frame spent there.
				if( animTimer > 6 ) {
					player.modifyHp( -damage );
					animTimer = 0;
				}
				if( ( 0 == facing ) || ( 2 == facing ) )				
					setTransform( Sprite.TRANS_MIRROR );
				else
					setTransform( Sprite.TRANS_NONE );				
			}			
		}else if( aiMode == AI_MELEE || aiMode == AI_RANGED ){
			// 近身 与 射手
			{// 靠动画帧 扣血		
				if( animTimer > 10 ) { // 计数足够 开始攻击
					attacking = true;
					if(aiMode == AI_RANGED){ // 显示 对应方向 的 武器
						// Equality, not greater-than, so the arrow is inserted once per attack.
						// Index 0 draws it above every other layer.
						if(animTimer == 11&&weapons[weaponIndex]!=null){
							GameScreen.getInstance().layerManager.insert(weapons[weaponIndex], 0);					
						}					
					}
				}
				if( 0 == facing || 3 == facing ) {
					if(attacking) setFrameSequence( frameSequences[5] );
                                        else if(lastFacing != facing) setFrameSequence(frameSequences[1]); 	// 朝向改变时 重设 行走动画帧				
				} else {
					if(attacking) setFrameSequence( frameSequences[4] );
                                        else if(lastFacing != facing) setFrameSequence(frameSequences[0]); 	// 朝向改变时 重设 行走动画帧				
				}				
				if( 0 == facing || 1 == facing ) 			
					setTransform( Sprite.TRANS_MIRROR );
				else
					setTransform( Sprite.TRANS_NONE );	
				lastFacing = facing;

				if(!attacking) return ;
				attackFrame++; //帧计数	
				// The attack ends once attackFrame passes the shorter of sequences 4 and 5.
				if( attackFrame > frameSequences[4].length || attackFrame > frameSequences[5].length){					
					// 帧序列 超出有效范围： 对于近身 	 动画结束后 结束攻击，对于 射手 	武器飞行
					if(aiMode != AI_RANGED) {// 近身 攻击结束后 结束攻击					
						player.modifyHp( -damage );//一次 动画帧 伤害
						animTimer = 0;
						attacking = false;
						attackFrame =0;
						return;
					}else{ //	 各种 射手 攻击结束后 武器处理					
						if(getName().equals("BOSS")) {
							animTimer = 0;
							attacking = false;
							weaponCooldown = 0;
							attackFrame =0;	
							player.modifyHp( -100 );//一次 动画帧 伤害
						}else{
							attackWithArrow(player);
						}
					}
				}else{ //		 未超过有效范围				
					if(aiMode == AI_RANGED && weapons != null && weapons[weaponIndex] != null){ //  射手 的 武器 坐标 随 自身 更新
						if(getName().equals("BOSS")) { //boss 武器 坐标 调整	
							if(facing == 0 || facing == 2)// 朝左 攻击
								weapons[weaponIndex].setPosition( getX(), getY() + 20 );
							else //			 朝右 攻击
								weapons[weaponIndex].setPosition( getX()+getWidth(), getY() + 20 );
						}else{
							weapons[weaponIndex].setPosition( getX() + 10, getY() + 10 );
						}						
					}			
				}				
			}			
		}		
	}
	/**延迟 移动 */
	public boolean tickMoveCooldown(){
		// moveCooldown counts allowed steps. Once it is past moveCooldownMax, every call fails
		// until chasePlayer resets it.
		if(moveCooldown > moveCooldownMax) return false; 			
		moveCooldown++;
		return true;
	}
	
	/** 检测 当前位置 是否有阻挡 */
	public boolean isPositionBlocked(int x, int y,int mapHeight, int mapWidth) {
		// Also true off the map, so the respawn loop keeps drawing positions until one is inside
		// and free.
		if( 	x < 0 || x > mapWidth-getWidth() ||
				y < 0 || y > mapHeight-getHeight()
		) { // 超出边界
			return true;
		}
		Vector layers = GameScreen.getInstance().sceneMap.sprites;
		for( int i = layers.size()-1; i>=0; i-- ) {  // 与 地图 障碍 碰撞
			if(collides((Layer)layers.elementAt(i), false))
				return true;			
		}
		if(!CollisionSprite.isFreeSpace(this, mapHeight,25))
			return true;	// 不是 空地
		
		return false;
	}

	/** 被 主角/武器 击中 扣血 */	
	public void takeDamage(int power) {
		power -= defense;
		// Damage never drops below 2: power 10 against defense 9 still removes 2 hp.
		if( power < 2 ) { // 最低 掉血为 2
			power = 2;
		}		
		hp -= power;
		if( hp < 1 ) { // 掉血为0 死亡
			alive = false;
			GameScreen screen = GameScreen.getInstance();
			// 死亡
			screen.dialogManager.addMessage( "杀死" + getName() );
			// 获得  经验
			StringBuffer sb = new StringBuffer();
			// Experience is added even when it is zero; only the message is skipped.
			boolean levelUp = player.addExperience( expReward );
			if( expReward != 0 ) {
				sb.append( "得到经验:" );
				sb.append( expReward );
				sb.append( "  " );
			}
			// 获得 金钱
			// 累计金钱 到属性  修改  字段
			player.stats[9] += goldReward;
		
			if( goldReward != 0 ) {
				sb.append( "得到钱:" );
				sb.append( goldReward );
			}
			if( sb.length() != 0 )
				screen.dialogManager.addMessage( sb.toString() );
			
			if( levelUp ) {
				screen.dialogManager.addMessage( "等级上升为 " + player.stats[0] );
				// 触发升级任务
				screen.questManager.dispatch( 0, 3,
				new Integer( player.stats[0] ) );
			}
			
			// 随机 掉落
			
			int[] drops = pickDrops();
			// pickDrops returns null only when there is no drop table. The kill quest event below is
			// dispatched for every kill, with drops or without.
			if( drops != null ) {
				sb = new StringBuffer();
				QuestManager qm = screen.questManager;
				DataTable goods = screen.goodsConfig;
				for( int i = 0; i < drops.length; i++ ) {
					int itemId = drops[ i ];
					ItemInfo item = goods.getItem( itemId );
					if( item == null ) continue;
					int itemsOnHand = player.getItemQuantity( itemId );
					int neededCount = qm.findCount( itemId );
					// A quest item is granted only while the quest needs more than the hero holds.
					// For example, need 5 and hold 5 gives nothing.
					if( neededCount != -1 ) { //任务中 ，任务数量 必须 超出 持有数量 才给予
						if( neededCount > itemsOnHand ) {
							player.addOneItem( itemId );
							sb.append( " " ).append( item.name ).append( " " );
						}
					} else { // 无任务 数量 随便
						player.addOneItem( itemId );
						sb.append( " " ).append( item.name ).append( " " );
					}
				}
				
				if( sb.length() != 0 )
					screen.dialogManager.addMessage( "得到物品:" + sb.toString() );				
			}
			screen.questManager.dispatch( getId(), 1, null );			
		}
	}
	
	/** 死亡时 处理 重生或移除，存活时 画血槽 并更新 */
	public void render( Graphics g, int mapWidth, int mapHeight ) {
		if( !alive ) {			
			// Clear the attack state and take a flying arrow off the screen before the monster is
			// removed or hidden.
			if(aiMode == AI_RANGED && weapons[weaponIndex] != null){
				animTimer = 0;				
				attacking = false;
				weaponCooldown = 0;
				attackFrame =0;	
				GameScreen.getInstance().layerManager.remove(weapons[weaponIndex]);
			}
			// Removed from the canvas, the map layers and the monster list at once, so it never
			// respawns.
			if(spawnGroup == spawnCount) {
				spawner.layerManager.remove(this);
				spawner.sceneMap.sprites.removeElement(this);
				spawner.sceneMap.actors.removeElement(this);
				return;
			}
			// Kept off-screen at -10,-10 for respawnDelay frames before it respawns.
			if(respawnTimer < respawnDelay) {
				respawnTimer++;
				setPosition(-10, -10);
				return;
			}

			respawnTimer = 0;
			
			int x;
			int y;
			// mapWidth 240 gives mapWidth/100 = 2, so x runs from 0 to 198 in steps of 2.
			x = (random.nextInt() & 0x7FFFFFF) % 100 * (mapWidth/100);
			y = (random.nextInt() & 0x7FFFFFF) % 100 * (mapHeight/100);
			setPosition(x, y);
			while(isPositionBlocked( x, y, mapHeight, mapWidth )){
				x = (random.nextInt() & 0x7FFFFFF) % 100 * (mapWidth/100);
				y = (random.nextInt() & 0x7FFFFFF) % 100 * (mapHeight/100);
				setPosition(x, y);
			}
			
			GameScreen.getInstance().layerManager.remove(this);
			GameScreen.getInstance().layerManager.insert(this, 0);			
			// Reinserting at index 0 just before this draws the revived monster on top.
			alive = true;
			hp = maxHp;
			return;
		}
		
		// 畫 血槽
		g.setColor( 255, 0, 0 );
		int x = getX() - GameScreen.getInstance().cameraX;
		int y = getY() - GameScreen.getInstance().cameraY;
		int fillWidth = 0;
		
		// Example: width 24 and hp 30 of 60 gives a 12-pixel red bar 5 pixels above the sprite.
		fillWidth = getWidth() * hp / maxHp;
		g.fillRect( x, y - 5, fillWidth, 3 );
		updateAttack();
		nextFrame();		
	}	
	public void render( Graphics g, int heroX, int heroY, int mapWidth, int mapHeight, int actorIndex ) {	
		// The hero is looked up on the first frame; updateAttack and takeDamage rely on it being set.
		if(player == null) player = GameScreen.getInstance().hero;
		// Movement runs before drawing. The screen size doubles as the map bounds for a respawn.
		chasePlayer( heroX, heroY, actorIndex,mapHeight);	
		render(g, mapWidth, mapHeight);		
	}
	
	public int getType() {
		return GameSprite.TYPE_MONSTER;
	}	
	
	/**
	 * Each row holds an item id, then a one-in-N chance. N must be positive: 1 always drops, 4
	 * drops a quarter of the time. Returns an empty array, not null, when nothing drops.
	 */
	public int[] pickDrops(){
		Vector randomPayload = new Vector();
		// is there a drop table?
		if( dropTable == null ) return null;
		// pick those drops and store it
		for( int i = 0; i < dropTable.length; i++ ) { //遍历 此怪掉落表
			// chance
			if( 0 == ( ( random.nextInt() & 0x7FFFFFF ) % dropTable[i][1] ) ) { //有一定概率 掉落
				randomPayload.addElement(new Integer(dropTable[i][0]));
			}
		}
		// make a copy
		int[] payload = new int[ randomPayload.size() ];
		for( int i = 0; i < payload.length; i++ )
			payload[ i ] = ((Integer)randomPayload.elementAt(i)).intValue();
		return payload;
	}
	
	/** 判断 能否移动   */
	public boolean canMoveTo (int actorIndex,int mapHeight) {
		// Fails on map obstacles, other monsters or non-free space. Otherwise the cooldown tick
		// decides, so even an open path stops after moveCooldownMax+1 steps and the monster turns.
		Vector layers = GameScreen.getInstance().sceneMap.sprites;
		for( int i = layers.size()-1; i >=0; i-- ) // 碰撞障碍 直接 无法移动 返回		
			if( this.collides( (Layer) layers.elementAt(i), false ) )
				return false;	
		// 与其它怪 物 碰撞 返回
		layers = this.spawner.sceneMap.actors;
		for( int i = layers.size()-1; i >= 0; i-- ) {
			if( i == actorIndex ){
				continue;
			}
			if( this.collides( (Layer)layers.elementAt(i), false ) ) {
				return false;
			}
		}
		// is free space?
                if(!CollisionSprite.isFreeSpace(this,mapHeight,25)) return false;
		// 移动间隔 未到 才可继续移动
		return tickMoveCooldown();
	}
	
	/** 按 主角位置 寻敌 到攻击范围，攻击动作 定为 且不移动，否则 追逐 主角 */
	public void chasePlayer( int heroX, int heroY ,int actorIndex,int mapHeight) {
		// 攻击动作 定为 且不移动		
		if( (aiMode == AI_RANGED) && attacking ) return; 
		// A ranged monster returns above while attacking, so it stands still for the whole shot.
		int dx = 0;
		int dy = 0;
		// 获得 寻敌距离
		int targetDx =(heroX + player.getWidth() / 2 - this.getX() - getWidth() / 2);
		int targetDy = (heroY + player.getHeight() / 2 - this.getY() - getHeight() / 2);		
		// Uses the centres of both sprites; heroX,heroY is the hero's top-left. Chasing resets
		// moveCooldown to 1, so a chasing monster does not turn away at random.
		if( Math.abs( targetDx ) < chaseRange && Math.abs( targetDy ) < chaseRange ) {
			// 符合 寻敌距离
			// 寻敌
			moveCooldown = 1;
			weaponIndex = 0;
			/* 上下方向为斜率，确定 射箭 方向 */ 
			if( (targetDx > 0) && (targetDy < 0) ) { //目标 在右上	
				// Sectors use a 2:1 slope. dx 10, dy -30 fires straight up (20 < 30), dx 30, dy
				// -10 fires right, and anything between goes diagonal. A target exactly on an axis
				// matches no branch and keeps the old facing and aim.
				if( 2*targetDx < -targetDy ) { // 上
					weaponTransform = Sprite.TRANS_ROT270;
					weaponDx = 0;
					weaponDy = -8;
				} else if( 2*(-targetDy) < targetDx ) { // 右	
						weaponTransform = Sprite.TRANS_NONE;
						weaponDy = 0;
						weaponDx = 8;						
				} else {				
					// 右上				
					weaponTransform =  Sprite.TRANS_NONE;
					weaponIndex = 1;
					weaponDx = 7;
					weaponDy = -7;				
				}
				// Facing codes are 0 up-left, 1 down-right, 2 down-left and 3 up-right, matching
				// the step switch below.
				facing = 3;				
			} else if( targetDx < 0 && targetDy > 0) { // 目标 在左下
				if( -2*targetDx < targetDy ) {  // 下
						weaponTransform = Sprite.TRANS_ROT90;
						weaponDy = 8;
						weaponDx = 0;
				} else if( 2*targetDy < -targetDx ) { // 左
						weaponTransform = Sprite.TRANS_ROT180;            	   
						weaponDy = 0;
						weaponDx = -8;         	  
				} else { // 左下	
						weaponTransform = Sprite.TRANS_ROT180;  
						weaponIndex = 1;
						weaponDy = 7;
						weaponDx = -7;          	  
				}
				facing = 2;												
			} else if( targetDx < 0 && targetDy < 0) { // 目标 在左上
				if( -2*targetDx < -targetDy ) {  // 上
					weaponTransform = Sprite.TRANS_ROT270;	
					weaponDy = -8;
					weaponDx = 0;
				} else if( -2*targetDy < -targetDx ) {  // 左
						weaponTransform = Sprite.TRANS_ROT180;            	   
						weaponDy = 0;
						weaponDx = -8;             	  
				} else {  
					// 左上
					weaponTransform = Sprite.TRANS_ROT270;
					weaponIndex = 1;
					weaponDy = -7;
					weaponDx = -7;           	  
				}
				facing = 0;				
			} else if( targetDx > 0 && targetDy > 0) {  // 目标 在右下				
				if( 2*targetDx < targetDy ) { // 下
					weaponTransform =  Sprite.TRANS_ROT90;
					weaponDy = 8;
					weaponDx = 0;
				} else if( 2*targetDy < targetDx ) { // 右  
					weaponTransform = Sprite.TRANS_NONE;
					weaponDy = 0;
					weaponDx = 8;
				} else {
					// 右下				
					weaponTransform =  Sprite.TRANS_ROT90;
					weaponIndex = 1;
					weaponDy = 8;
					weaponDx = 8;				
				}
				facing = 1;				
			} 
			// 进入 攻击范围 则计数 并定格 攻击帧，否则 标记 不在范围
			if( Math.abs( targetDx ) < attackRange && Math.abs( targetDy ) < attackRange) {
				// Inside attackRange, the count toward an attack rises and a single still frame is
				// held.
				animTimer++; //动画 计数
				if( 0 == facing || 3 == facing )
					setFrameSequence( new int[] { this.frameSequences[1][1] });
				else
					setFrameSequence( new int[] { this.frameSequences[1][0] });
				// Makes updateAttack reapply the walk sequence once facing is not 0.
				lastFacing = 0;
				inRange = true;				
			}else{
				inRange = false;
			}			
		}
		
		/* 朝向上下方向为斜率，确定 前进 方向 */ 
		switch( facing ) {
			case 0: dx-=2; dy--;break;
			case 1: dx+=2; dy++;break;
			case 2: dx-=2; dy++;break;
			case 3: dx+=2; dy--;break;
		}
		
		// try movement

		move(dx, dy);
		// The step above is taken first because the checks test the sprite where it now stands. It
		// is undone when the hero is in range or the move is refused.
		if( inRange ) { // 在攻击范围内 不移动
			move(-dx, -dy);
		} else { // 本次 不在范围 需要 防卡住陷阱：	
			if( !canMoveTo (actorIndex,mapHeight) ) {// 移动中碰到 不可穿越 物体 ，则 撤销 并 恢复状态 
				move(-dx, -dy);
				
				// choose new facing－随机 定为 上下左右 之一
				facing = (random.nextInt() & 0x7FFFFFF) % 4;
				moveCooldown = 0;
				moveCooldownMax = (random.nextInt() & 0x7FFFFFF) % 10 * 2;
			}
		}
	}	

	/** 箭 飞行 并检测 是否射中 主角 */
	private void attackWithArrow(HeroSprite target) {
		if(weapons[weaponIndex] == null) { 				
			animTimer = 0;				
			attacking = false;
			weaponCooldown = 0;
			attackFrame =0;	
			return;
		}else
			weapons[weaponIndex].setTransform(weaponTransform);		
		weapons[weaponIndex].move( weaponDx,weaponDy);		
		// With attackRange 40, the arrow flies for about nine 8-pixel steps, then is removed.
		if( weaponCooldown > attackRange / 8 + 3 ) {				
			animTimer = 0;				
			attacking = false;
			weaponCooldown = 0;
			attackFrame =0;	
			GameScreen.getInstance().layerManager.remove(weapons[weaponIndex]);
		} else if( target.collidesWith(weapons[weaponIndex], true) ) { // 至多 一次 扣血
			target.modifyHp( -5 );
			// Pushes the counter past the limit, so the next call removes the arrow and the hero
			// is hit at most once per arrow.
			weaponCooldown = 100; //很大，以保证消失
		}
		weaponCooldown++; //延迟 计数		
	}	
}
