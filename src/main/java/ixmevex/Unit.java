/*
 * Models one unit on the GameCanvas tile grid: the hero (faction 1), a talking NPC, a shop, a
 * monster or a trigger. act() turns a key code into a turn, a diagonal step, an attack or a skill.
 * It then checks the four hit-box corners with canStandAt and undoes the step if any corner is
 * blocked. Otherwise it stamps unitGrid with faction*10 plus a terrain digit and keeps the cell's
 * old value in tileValue. think() steers monsters by feeding act() the same key codes the player
 * uses. Kills go through attackTarget to gainExp, drops and quest events, and paint() plays frames
 * and clears the lock that an attack sets.
 */
package ixmevex;

import game.data.MapEntry;
import game.quest.QuestManager;
import app.save.GameStore;
import app.scene.ImageCache;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class Unit {
	/**
	 * Checked per axis on center points: both |dx| and |dy| must be under 50 px, so the range is a
	 * square, not a circle.
	 */
	public static final short ALERT_RANGE = 50;// 仇恨怪物的视野范围
	/**
	 * The hero moves 4 px by 2 px per act and other units 2 px by 1 px. think() also uses twice
	 * this value, 20 px per axis, as the strike distance.
	 */
	public static final short STEP_UNIT = 10;// 移动步长单位
	public static final short MAX_LEVEL = 20;// 现有级别限制

	/**
	 * Values are frame indices in the unit's sprite sheet. act() picks the walk or attack table by
	 * faction, and paint() cycles through whatever frameSeq holds.
	 */
	static byte[] standDownFrames = { 0 };

	static byte[] standUpFrames = { 3 };
	static byte[] heroWalkUpFrames = { 3, 4, 5 };
	static byte[] heroWalkDownFrames = { 0, 1, 2 };
	static byte[] monsterWalkDownFrames = { 0, 1 };

	static byte[] monsterWalkUpFrames = { 4, 5 };
	static byte[] heroAttackUpFrames = { 8, 9 }; // 主角攻击帧(状态1、4)

	static byte[] heroAttackDownFrames = { 6, 7 }; // 主角攻击帧(状态2、3)

	static byte[] monsterAttackDownFrames = { 2, 3 }; // 非主角攻击帧(状态2、3)

	static byte[] monsterAttackUpFrames = { 6, 7 }; // 非主角攻击帧(状态1、4)

	/**
	 * Slot 3 is current HP: for the hero, regeneration caps it at the levelTable maximum; for
	 * other units, respawn restores it to maxHp. Slot 5 is qi, which skills spend.
	 */
	public int[] stats = new int[11]; // 人物属性数组

	// 0级别 1经验值 2攻击力 3血量 4防御力 5魔法值(气) 9赢得钱数
	int direction = 0; // 朝向,非0时镜像绘制
	/**
	 * The grid cell under posX/posY, using TILE_LARGE-wide and TILE_SMALL-high cells. prevTileX/Y
	 * hold the cell currently stamped in unitGrid.
	 */
	public int tileX, tileY;
	public int prevTileX, prevTileY;
	/**
	 * Position before the latest act or teleport. It is used to undo a blocked move and to work
	 * out how far the camera drifts.
	 */
	public int lastX, lastY;
	boolean alive = true;
	public int posX, posY;

	/**
	 * Also the tens digit written into unitGrid. canStandAt lets a unit onto any cell that carries
	 * its own tens digit.
	 */
	private short faction;// 阵营,1=主角
	/**
	 * Full hit-box size. isFreeSpace tests the corners at plus or minus half of it around
	 * posX/posY, and the constructors default it to one tile.
	 */
	private int hitW;// 碰撞块宽
	private int hitH;// 碰撞块高
	private int pixelX, pixelY;

	/*
	 * 与单位技能对应:<br> 0:待使用技能号<br> 1:当前技能号<br> 2;技能使用计数器<br>
	 */
	private int[] skillState = new int[] { -1, -1, -1 };
	/**
	 * Counts hero act calls that get past the collision check, not elapsed time. Skill keys and
	 * blocked moves return before the count and do not add to it.
	 */
	int idleTicks;// 计数器,达到20次自动恢复血、魔

	/**
	 * 设置附加的碰撞块
	 */
	public void setHitBox(int x, int y, int w, int h) {
		// Overwrites pixelX/pixelY, which the constructors set to the start tile's top-left
		// corner.
		pixelX = x;
		pixelY = y;
		hitW = w;
		hitH = h;
	}

	// 帧集合
	private int spriteW;// 精灵单帧宽
	private int spriteH;// 精灵单帧高
	private int spriteOffsetY;// 精灵偏移

	/**
	 * Advanced once per paint call and wrapped back to 0 past the end of frameSeq.
	 */
	private byte frameIndex;// 当前精灵帧索引
	byte[] frameSeq = standDownFrames;// 精灵的帧数组

	/**
	 * Dead or non-hostile units only run the respawn countdown. Hostile living units chase the
	 * hero (units[1]) inside ALERT_RANGE, strike within 20 px on both axes, and otherwise wander.
	 */
	void think() {
		if (!hostile || !alive) {
			respawn();
			return;
		}
		int px, py; // 主角中心点
		px = map.units[1].posX + map.units[1].spriteW / 2;
		py = map.units[1].posY + map.units[1].spriteH / 2;
		int cx, cy; // 怪物中心点
		cx = posX + spriteW / 2;
		cy = posY + spriteH / 2;
		if (Math.abs(px - cx) < ALERT_RANGE && Math.abs(py - cy) < ALERT_RANGE) {
			// quadrant takes the monster-minus-hero offset, and act's diagonal step for the
			// returned key always moves the monster toward the hero.
			act(quadrant(cx - px, cy - py));
			if (Math.abs(px - cx) < STEP_UNIT * 2
					&& Math.abs(py - cy) < STEP_UNIT * 2) {
				// The counter rises only while the monster is within strike distance and is not
				// reset on leaving it. It strikes on the 11th counted tick (value 11 > 10) and
				// then resets to 0.
				if (++attackCooldown > 0x0a) {// 计数器超过0x0a，才真正发动攻击
					act(GameCanvas.KEY_NUM5);
					attackCooldown = 0;
					// If the hero's defense is above the monster's attack, the hero loses 1 HP;
					// otherwise the loss is attack minus defense, which is 0 when the two are
					// equal. Example: attack 12 against defense 9 removes 3.
					if (map.units[1].stats[4] > stats[2])
						map.units[1].stats[3]--;
					else
						map.units[1].stats[3] -= (stats[2] - map.units[1].stats[4]);
					// HP is not clamped, so it can be negative when the message dialog opens.
					if (map.units[1].stats[3] < 1) {
						map.openDialog(MenuScreen.MODE_MESSAGE, -1, null);
						map.dialog
								.showMessage(
										"　　很不幸，主角死亡，按右软键重新开始...",
										MenuScreen.MODE_MESSAGE);
					}
				}
			}
		} else {// 主角不在范围内，随机走动
			// A new wander leg starts whenever wanderState has wrapped to 0. The key is one of 50,
			// 52, 54 or 56, which are the MIDP KEY_NUM2/4/6/8 codes, and wanderTime is between 5
			// and 14.
			if (wanderState == 0) {
				wanderKey = Math.abs((map.random.nextInt())) % 4;
				// 随机取 50、52、54、56 方向键
				wanderKey = (wanderKey * 2) + 50;
				// 设置移动时间
				wanderTime = Math.abs((map.random.nextInt())) % 10 + 5;
			}
			// 继续行走
			wanderState = (byte) (wanderState + 1); // 步长计数器
			// The unit keeps walking on the tick that wraps the counter, so a leg lasts
			// wanderTime+1 ticks. Example: with wanderTime 5, counts 1 to 5 walk, 6 wraps to 0 and
			// walks, then the next tick picks a new leg.
			wanderState = wanderState > wanderTime ? 0 : wanderState;
			act(wanderKey);
		}
	}

	/**
	 * triggerIndex is the tens digit of the trigger cell. The first transports row whose [0]
	 * matches supplies the task id [1], the scene number [2] and target coordinates [3] and [4].
	 */
	private void handleTrigger(int triggerIndex) {
		int[] transport = null;
		int taskId = 0;
		Vector list = map.transports;
		for (int i = 0; i < list.size(); i++) {
			if (((int[]) list.elementAt(i))[0] != triggerIndex)
				continue;
			transport = (int[]) list.elementAt(i);
			taskId = transport[1];
			break;
		}
		if (transport == null)
			return;
		try {
			// A failing dispatch is only printed, so the task status is still read afterwards.
			map.taskManager.dispatchEvent(taskId, 5, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		int status = map.taskManager.getTaskStatus(taskId);
		if (status == 1 || status == -1) {
			String next = "scene_" + transport[2];
			if (next == null)
				return;
			// Three task ids need a stored SMS record before the scene changes; all other ids
			// switch scenes at once.
			if (taskId != 1501 && taskId != 1508 && taskId != 1515) {
				// The scene change is only flagged here: the target coordinates are halved (320
				// becomes 160), image slots 1 and 2 are dropped, and every unit from index 2 up is
				// removed, keeping units[0] and the hero.
				map.sceneLoading = true;
				map.pendingSceneName = next;
				map.targetX = transport[3] / 2;
				map.targetY = transport[4] / 2;
				map.images[1] = null;
				map.images[2] = null;
				for (int i = 2; i < map.units.length; i++)
					map.units[i] = null;
				ImageCache.clear();
				System.gc();
			} else {
				boolean isAffordable = false;
				String sms = GameStore.readSms();
				// The record passes if it contains the task id as a decimal substring anywhere.
				if (sms != null && sms.indexOf(String.valueOf(taskId)) != -1)
					isAffordable = true;
				if (!isAffordable) {
					String txt = "如果您需要继续下面的游戏，只需点击确认发送短信，短信资费1.5元。本游戏只在第二关、第五关收取两次费用，每次1.5元，共3元，";
					if (taskId == 1501)
						txt = txt + "这是第一次。";
					else if (taskId == 1508)
						txt = txt + "这是第二次。";
					// Dialog mode 12 receives the trigger index. Task 1515 gets the base text with
					// no suffix.
					map.openDialog(12, triggerIndex, null);
					map.dialog.showMessage(txt, 12);
				} else {
					map.sceneLoading = true;
					map.pendingSceneName = next;
					map.targetX = transport[3] / 2;
					map.targetY = transport[4] / 2;
					map.images[1] = null;
					map.images[2] = null;
					for (int i = 2; i < map.units.length; i++)
						map.units[i] = null;
					ImageCache.clear();
					System.gc();
				}
			}
		} else if (status == 0) {
			// Status 0 shows the first parameter of event 5 as dialogue, but only if it is
			// non-empty.
			String msg = map.taskManager.getFirstParam(taskId, 5);
			if (msg != null && msg.length() > 0)
				map.openDialog(MenuScreen.MODE_DIALOGUE, triggerIndex, new String[] { msg });
		}
	}

	/**
	 * The direction is the facing state. States 1 and 4 scan rows -2 to 0 and states 2 and 3 scan
	 * rows 0 to 2; states 1 and 3 scan columns -1 to 0 and states 2 and 4 scan columns 0 to 1. Any
	 * other value returns at once.
	 */
	private void interactNearby(int direction) {
		int[] col;
		int[] row;
		if (direction == 1) {
			col = new int[] { -1, 0 };
			row = new int[] { -2, -1, 0 };
		} else if (direction == 2) {
			col = new int[] { 0, 1 };
			row = new int[] { 0, 1, 2 };
		} else if (direction == 3) {
			col = new int[] { -1, 0 };
			row = new int[] { 0, 1, 2 };
		} else {
			if (direction != 4)
				return;
			col = new int[] { 0, 1 };
			row = new int[] { -2, -1, 0 };
		}
		for (int i = 0; i < col.length; i++) {
			for (int j = 0; j < row.length; j++) {
				// Skips the hero's own cell and any cell outside the grid.
				if ((col[i] != 0 || row[j] != 0) && tileX + col[i] >= 0
						&& tileX + col[i] < map.unitGrid[0].length
						&& tileY + row[j] >= 0
						&& tileY + row[j] < map.unitGrid.length) {
					// The cell's tens digit is used directly as an index into map.units, so a
					// unit's faction number doubles as its slot.
					int cellType = map.unitGrid[tileY + row[j]][tileX + col[i]];
					int unitIndex = cellType / 10;
					if (map.units[unitIndex] == null)
						continue;
					// Kind 1 talks: the unit's id is sent to the task manager as event 0. If no
					// lines come back, the unit's entry in map.labels is shown instead.
					if (map.units[unitIndex].kind == 1) {
						String[] msgs = (String[]) map.taskManager
								.dispatchEvent(map.units[unitIndex].id,
										0, "");
						if (msgs != null && msgs.length > 0)// 置对话对象
							map.openDialog(MenuScreen.MODE_DIALOGUE, unitIndex, msgs);
						else
							map.openDialog(MenuScreen.MODE_DIALOGUE, unitIndex,
									new String[] { map.labels[unitIndex] });
						// The hero stops walking and faces the partner, using the up-standing
						// frame for states 1 and 4.
						if (direction == 1 || direction == 4)
							frameSeq = standUpFrames;
						else
							frameSeq = standDownFrames;
						return;
					} else if (map.units[unitIndex].kind == 3) {
						// The loop does not break, so the last shops row whose [0] matches wins.
						// This branch also does not return, so the scan goes on to the remaining
						// cells.
						for (int l = 0; l < map.shops.size(); l++)
							if (((int[]) map.shops.elementAt(l))[0] == unitIndex)
								map.dialog.shopItems = (int[]) map.shops
										.elementAt(l);

						map.openDialog(MenuScreen.MODE_TRADE, -1, null);
						if (direction == 1 || direction == 4)
							frameSeq = standUpFrames;
						else
							frameSeq = standDownFrames;
					} else if (map.units[unitIndex].kind == 2) {
						// Kind 2 is attacked with the hero's attack stat, and only the first one
						// found is hit.
						Unit enemy = map.units[unitIndex];
						int power = stats[2];
						attackTarget(enemy, power);
						return;
					}
				}
			}
		}
	}

	/**
	 * An area strike: every living unit from index 40 up whose center lies within 30 px on both
	 * axes takes double attack. Example: attack 15 against defense 10 deals 20.
	 */
	private void attackAround() {
		int R = 30;
		for (int i = 40; i < map.units.length; i++) {
			if (map.units[i] == null || !map.units[i].alive)
				continue;
			int dx = (map.units[i].posX + map.units[i].spriteW / 2)
					- (posX + spriteW / 2);
			int dy = (map.units[i].posY + map.units[i].spriteH / 2)
					- (posY + spriteH / 2);
			if (Math.abs(dx) >= R || Math.abs(dy) >= R)
				continue;
			attackTarget(map.units[i], stats[2] * 2);
		}
		// Spends 30 qi, but never lets qi drop below 0.
		stats[5] = stats[5] - 30 < 0 ? 0 : stats[5] - 30;
	}

	public void attackTarget(Unit target, int power) {
		Vector msgs = new Vector();
		// Damage is never below 2. Example: power 10 against defense 9 gives 1, which is raised to
		// 2.
		int damage = power - target.stats[4];
		if (damage < 2)
			damage = 2;
		target.stats[3] -= damage;
		if (target.stats[3] < 1) {
			target.alive = false;
			// On a kill, experience (target slot 1) goes through gainExp and money (target slot 9)
			// is added to slot 9. A level-up also sends event 3 to task 0 with the new level.
			boolean levelUp = gainExp(target.stats[1], this.stats);
			if (target.stats[1] != 0)
				msgs.addElement("得到经验:" + target.stats[1]);
			this.stats[9] += target.stats[9];
			if (target.stats[9] != 0)
				msgs.addElement("得到钱:" + target.stats[9]);
			if (levelUp) {
				msgs.addElement("等级上升为 " + this.stats[0]);
				map.taskManager.dispatchEvent(0, 3, new Integer(this.stats[0]));
			}
			int[] droppedItems = target.rollDrops();
			if (droppedItems != null) {
				QuestManager tm = map.taskManager;
				int idx = 0;
				while (true) {
					if (idx >= droppedItems.length)
						break;
					int itemId = droppedItems[idx];
					MapEntry itemDef = map.findGoods(itemId);
					if (itemDef != null) {
						// Calling consumeItem with 0 reads the item count. If the quest manager
						// tracks the item (not -1), one is added only while below the required
						// count; untracked items are always added.
						int currentCount = map.consumeItem(itemId, 0);
						int requiredCount = tm.getProgressById(itemId);
						if (requiredCount != -1) {
							if (requiredCount > currentCount) {
								map.addItem(itemId, 1);
								msgs.addElement("得到物品:" + itemDef.name);
							}
						} else {
							map.addItem(itemId, 1);
							msgs.addElement("得到物品:" + itemDef.name);
						}
					}
					idx++;
				}
			}
			// Fired for every kill, with a drop table or without.
			map.taskManager.dispatchEvent(target.id, 1, null);
		}
		// One hit's messages are queued together as a single Vector, and nothing is queued if the
		// target survived.
		if (!msgs.isEmpty())
			map.messageQueue.addElement(msgs);
	}

	/**
	 * 返回相对坐标所在象限对应的方向键值
	 */
	private static int quadrant(int x, int y) {
		int signX, signY;
		int result = 0;
		signX = (x >= 0) ? 1 : -1;
		// x = 0 counts as positive, but y must be strictly positive, so an offset of (0,0) maps to
		// DOWN.
		signY = (y > 0) ? 1 : 0;
		if (signX > 0 && signY > 0)
			result = GameCanvas.LEFT;
		else if (signX > 0 && signY <= 0)
			result = GameCanvas.DOWN;
		else if (signX < 0 && signY > 0)
			result = GameCanvas.UP;
		else if (signX < 0 && signY <= 0)
			result = GameCanvas.RIGHT;
		return result;
	}

	/**
	 * Works in two phases. useSkill only queues a transform in slot 0; here it becomes active in
	 * slot 1, the sprite image and size are swapped, and the attack and defense bonuses are added.
	 */
	public void updateSkills() {
		if (skillState[0] != -1) {
			skillState[1] = skillState[0];
			skillState[2] = 0;
			skillState[0] = -1;
			int imgIdx = map.transformConfig[skillState[1]][1];
			spriteW = map.transformConfig[skillState[1]][6];
			spriteH = map.transformConfig[skillState[1]][7];
			sprite.setImage(map.images[imgIdx], spriteW, spriteH);
			stats[2] += map.transformConfig[skillState[1]][4];// 原功能+吸收攻击功能时叠加
			stats[4] += map.transformConfig[skillState[1]][5];// 原功能+吸收防御功能时叠加
		}
		// Slot 2 is -1 when no transform is active. The call that activates a transform also
		// counts its first tick here, so a duration of 100 ends on the 101st count.
		if (skillState[2] > -1) {
			skillState[2]++;
			// Ends after more calls than the duration in column 3, then restores the hero's default
			// frame from images[0].
			if (skillState[2] > map.transformConfig[skillState[1]][3]) {
				stats[2] -= map.transformConfig[skillState[1]][4];// 原功能-吸收攻击功能叠加
				stats[4] -= map.transformConfig[skillState[1]][5];// 原功能-吸收防御功能叠加
				skillState[1] = -1;
				skillState[2] = -1;
				// 恢复默认精灵尺寸
				spriteW = map.heroFrameWidth;
				spriteH = map.heroFrameHeight;
				sprite.setImage(map.images[0], spriteW, spriteH);
			}
		}
	}

	/**
	 * 恢复怪物状态
	 */
	private void respawn() {
		if (alive)
			return;
		// Counts calls while the unit is dead and revives it on the 51st, with full maxHp.
		if (++respawnTimer > 50) {// 重生计数
			respawnTimer = 0;
			alive = true;
			stats[3] = maxHp;
			int i, j;
			do {
				// Picks row 1 to 38 and column 1 to 18, repeating until the cell is 0. The unit is
				// then placed at that tile's top-left pixel, not its center.
				i = Math.abs(map.random.nextInt() % 38) + 1;
				j = Math.abs(map.random.nextInt() % 18) + 1;
			} while (map.unitGrid[i][j] != 0);
			teleportTo(j * GameCanvas.TILE_LARGE, i * GameCanvas.TILE_SMALL);
		}
	}

	/**
	 * Non-hero units only record the state and return false, so they always move. For the hero, a
	 * new direction only turns and shows standing frames (returning true, so act skips the step);
	 * pressing the same direction again walks.
	 */
	private boolean setState(byte s, byte[] frames) {
		if (faction != 1) {
			state = s;
			return false;
		}
		if (state != s) {
			state = s;
			frameSeq = frames;
			return true;
		}
		return false;
	}

	/**
	 * 判断是否可以在新地点站起
	 * 
	 * @param px
	 * @param py
	 * @return
	 */
	boolean canStandAt(int px, int py) {
		boolean pass = true;
		// Cells are divided with TILE_LARGE and TILE_SMALL, while the slope cases below assume a
		// fixed 16 by 8 cell.
		int tx = px / GameCanvas.TILE_LARGE;
		int ty = py / GameCanvas.TILE_SMALL;
		// 越界检测
		if (px < 3 || px > map.mapWidth - 10 || py < 20
				|| py > map.mapHeight - 3)
			return false;
		int cell = map.unitGrid[ty][tx];
		// A cell carrying this unit's own faction in the tens digit always lets it stand, even
		// when the units digit would block.
		if (cell / 10 == faction)
			return true;
		// Cells held by another faction block, unless their units digit is 6 (a trigger).
		if (cell > 9 && cell % 10 != 6)
			return false;
		switch (cell % 10) {
		case 1:
			// Slopes compare half the x offset in the tile with the y offset. For example,
			// px%16=10 gives 5, so with py%8=3 case 1 blocks. Cases 1 and 3 block the halves
			// above and below the tile's falling diagonal, 2 and 4 those of its rising one.
			if (px % 16 / 2 > (py % 8))
				pass = false;
			break;
		case 4:
			// Example for case 4: px%16 = 4 gives 7-2 = 5, so py%8 = 6 blocks.
			if ((7 - px % 16 / 2) < (py % 8))
				pass = false;
			break;
		case 3:
			if (px % 16 / 2 < (py % 8))
				pass = false;
			break;
		case 2:
			if ((7 - px % 16 / 2) > (py % 8))
				pass = false;
			break;
		case 5:
			pass = false;
			break;
		// Triggers block every unit; only the hero fires them, passing the tens digit as the
		// trigger index.
		case 6:// 触发点
			pass = false;
			if (faction == 1) {
				handleTrigger(cell / 10);
				return false;
			}
			break;
		}
		return pass;
	}

	public void act(int cmd) {
		// The lock stays on while an attack animation plays, so no input or AI command runs until
		// paint releases it.
		if (locked)
			return;
		lastX = posX;
		lastY = posY;
		switch (cmd) {
		case GameCanvas.FIRE:
		// An attack does not move the unit, but it still falls through to the collision and tile
		// update below.
		case GameCanvas.KEY_NUM5: { // "打"
			this.locked = true;
			if (state == 2 || state == 3)
				frameSeq = (faction == 1) ? heroAttackDownFrames
						: monsterAttackDownFrames;
			else
				frameSeq = (faction == 1) ? heroAttackUpFrames
						: monsterAttackUpFrames;
			if (faction == 1)
				interactNearby(state);
		}
			break;
		case GameCanvas.DOWN:
		case GameCanvas.KEY_NUM8: {
			// Every direction moves diagonally: DOWN is -x +y, RIGHT is +x +y, UP is +x -y and
			// LEFT is -x -y. For the hero that is 4 px by 2 px.
			if (setState((byte) 3, standDownFrames))
				break;
			posX -= stepX;
			posY += stepY;
			frameSeq = (faction == 1) ? heroWalkDownFrames : monsterWalkDownFrames;
		}
			break;

		case GameCanvas.RIGHT:
		case GameCanvas.KEY_NUM6: {
			if (setState((byte) 2, standDownFrames))
				break;
			posX += stepX;
			posY += stepY;
			frameSeq = (faction == 1) ? heroWalkDownFrames : monsterWalkDownFrames;
		}
			break;
		case GameCanvas.UP:
		case GameCanvas.KEY_NUM2: {
			if (setState((byte) 4, standUpFrames))
				break;
			posX += stepX;
			posY -= stepY;
			frameSeq = (faction == 1) ? heroWalkUpFrames
					: monsterWalkUpFrames;
		}
			break;
		case GameCanvas.LEFT:
		case GameCanvas.KEY_NUM4: {
			if (setState((byte) 1, standUpFrames))
				break;
			posX -= stepX;
			posY -= stepY;
			frameSeq = (faction == 1) ? heroWalkUpFrames
					: monsterWalkUpFrames;
		}
			break;

		// Command 0 switches to standing frames that keep the current facing.
		case 0:
			if (state == 2 || state == 3)
				frameSeq = standDownFrames;
			else
				frameSeq = standUpFrames;
			break;
		// Requires skill row 0 to be enabled. No qi is spent here: paintAura clears showHud when
		// attackAround fires and spends the 30.
		case GameCanvas.KEY_NUM1:
			if (map.skillConfig[0][8] == 1) {
				if (stats[5] >= 30) {
					map.showHud = true;
				} else
					map.openDialog(MenuScreen.MODE_DIALOGUE, 1, new String[] { "施展此技能需要30的气，目前不足" });
			}
			return;
		// Skill keys return before the collision check, idle counting and camera movement.
		case GameCanvas.KEY_NUM3:
		case GameCanvas.KEY_NUM9:// 技能切换
			useSkill(cmd);
			return;
		}
		// 相对地图的实时位置
		if (!isFreeSpace()) {
			posX = lastX;
			posY = lastY;
			tileX = prevTileX;
			tileY = prevTileY;
			return;
		}
		// 更新所在格子
		tileX = posX / GameCanvas.TILE_LARGE;
		tileY = posY / GameCanvas.TILE_SMALL;
		if (prevTileX != tileX || prevTileY != tileY) {
			map.unitGrid[prevTileY][prevTileX] = (short) tileValue;// 还原历史
			prevTileX = tileX;
			prevTileY = tileY;
			tileValue = map.unitGrid[tileY][tileX];
			if (map.unitGrid[tileY][tileX] % 10 == 0) {
				map.unitGrid[tileY][tileX] = (short) (faction * 10 + 5);
			} else {
				map.unitGrid[tileY][tileX] = (short) (faction * 10 + map.unitGrid[tileY][tileX] % 10);
			}
		}
		// 移动地图位置运作过程
		if (faction == 1) {
			// 地图随主角移动,取位移的1/2
			if (posX - 64 > 0
					&& posX + 64 < map.mapWidth)
				map.cameraX += (posX - lastX) / 2;
			if (posY - 74 > 0
					&& posY + 54 < map.mapHeight)
				map.cameraY += (posY - lastY) / 2;
			// 主角血量回复、主角魔法回复
			if (++idleTicks >= 20) {
				// Every 20th counted act restores 1/20 of the level's maximum HP and qi, capped at
				// that maximum. Example: a maximum of 200 and HP 150 gives 160.
				int curHp = stats[3] + map.levelTable[stats[0]][1] / 20; // 血的1/20进行恢复
				if (curHp < map.levelTable[stats[0]][1])
					stats[3] = curHp;
				else
					stats[3] = map.levelTable[stats[0]][1]; // 回复血量
				int curMp = stats[5] + map.levelTable[stats[0]][2] / 20; // 魔的1/20进行恢复
				if (curMp < map.levelTable[stats[0]][2])
					stats[5] = curMp;
				else
					stats[5] = map.levelTable[stats[0]][2]; // 回复魔法
				idleTicks = 0;
			}
		}
	}

	/**
	 * 当前单位是否空闲空间
	 * 
	 * @return
	 */
	boolean isFreeSpace() {
		// The corner tests stop at the first blocked corner, so a trigger under a later corner is
		// not reached on that call.
		prevTileX = tileX;
		prevTileY = tileY;
		if (canStandAt(posX - hitW / 2, posY - hitH / 2)
				&& canStandAt(posX - hitW / 2, posY + hitH / 2)
				&& canStandAt(posX + hitW / 2, posY - hitH / 2)
				&& canStandAt(posX + hitW / 2, posY + hitH / 2))
			return true;
		return false;
	}

	public void paint(Graphics g) {
		try {
			int imageWidth = image.getWidth();
			// spriteW is 0 for single-image units. The image is centered on posX and raised by
			// spriteOffsetY plus 4.
			if (spriteW == 0) {
				if (direction == 0)
					sprite.setTransform(Sprite.TRANS_NONE);
				else
					sprite.setTransform(Sprite.TRANS_MIRROR);
				sprite.setPosition(posX - GameCanvas.cameraX - imageWidth / 2, posY
						- spriteOffsetY - GameCanvas.cameraY - 4);
				sprite.paint(g);
				return;
			}
			// The frame is centered on posX, with its bottom 4 px below posY.
			int x = posX - spriteW / 2 - GameCanvas.cameraX;
			int y = posY - spriteH + 8 / 2 - GameCanvas.cameraY;
			if (faction != 1) {
				// A dead non-hero gives its cell its saved value back on every paint and is not
				// drawn.
				if (alive == false) {
					map.unitGrid[prevTileY][prevTileX] = (short) tileValue;
					return;
				}
				g.setColor(255, 0, 0);
				// The health-bar width scales with HP. Example: spriteW 24 at 30 of 60 HP gives 12
				// px.
				g.fillRect(x, y - 4, spriteW * stats[3] / maxHp, 4);
			}
			frameIndex = (byte) (++frameIndex > frameSeq.length - 1 ? 0
					: frameIndex); // 循环播放帧
			// The attack lock set in act is cleared when the last frame of the sequence is shown.
			if (locked && frameIndex == frameSeq.length - 1)
				locked = false;
			// States 1 (LEFT) and 2 (RIGHT) are drawn mirrored.
			if (state == 2 || state == 1)
				sprite.setTransform(Sprite.TRANS_MIRROR);
			else
				sprite.setTransform(Sprite.TRANS_NONE);
			sprite.setFrame(frameSeq[frameIndex]);
			sprite.setPosition(x, y);
			sprite.paint(g);
		} catch (Exception e) {
			return;
		}
	}

	/**
	 * 角色耀眼技能
	 * 
	 * @param g
	 */
	public void paintAura(Graphics g) {
		// Draws skillSprite four times, 30 px apart, above and around the unit, and advances its
		// frame once per call.
		this.lastPaintTime = System.currentTimeMillis();
		map.skillSprite.nextFrame();
		int px = posX - GameCanvas.cameraX - 30 / 2;
		int py = posY - GameCanvas.cameraY - 30;
		map.skillSprite.setPosition(px + 30 / 2, py + 30 / 2);
		map.skillSprite.paint(g);
		map.skillSprite.setPosition(px + 30 / 2, py - 30 / 2);
		map.skillSprite.paint(g);
		map.skillSprite.setPosition(px - 30 / 2, py - 30 / 2);
		map.skillSprite.paint(g);
		map.skillSprite.setPosition(px - 30 / 2, py + 30 / 2);
		map.skillSprite.paint(g);
		hitFlashCount += 1;
		// On the 8th call, the area strike runs, showHud is cleared and the count starts over.
		if (hitFlashCount > 7) {
			map.showHud = false;
			attackAround();
			hitFlashCount = 0;
		}
	}

	/**
	 * 技能列表<br> --------------------------------<br>
	 * 1,动画索引<br> 2,技能号<br> 3,持续时间<br> 4,吸收攻击点<br> 5,吸收防御点<br>
	 * 6,图片宽<br> 7,图片高<br> 8,是否可用(1)<br> 9,激活需要的法力<br>
	 * --------------------------------<br>
	 * 
	 * @param keyCode 技能号
	 */
	public void useSkill(int keyCode) {
		// 主角进行技能切换
		int skillIndex = -1;
		int[][] skillTable = map.transformConfig;
		// Scans every row, so the last row whose key column matches and whose column 8 is 1 wins.
		for (int i = 0; i < skillTable.length; i++) {
			if (keyCode == skillTable[i][2] && skillTable[i][8] == 1) {
				skillIndex = i;
			}
		}
		if (skillIndex == -1)
			return;
		// A new transform is refused while one is active, and also when qi is below the row's cost
		// in column 9.
		if (skillState[1] != -1) {
			map.openDialog(MenuScreen.MODE_DIALOGUE, 1,
					new String[] { "已经是变身状态，无法使用变身技能" });
			return;
		}
		if (skillTable[skillIndex][9] > stats[5]) {
			map.openDialog(MenuScreen.MODE_DIALOGUE, 1, new String[] { "施展此技能需要"
					+ skillTable[skillIndex][9] + "的气，目前不足" });
			return;
		}
		if (skillIndex < skillTable.length && skillState[1] != skillIndex) {
			// The qi is spent now, but the transform only takes effect at the next updateSkills
			// call.
			skillState[0] = skillIndex;
			stats[5] -= skillTable[skillIndex][9];
		}
	}

	public void teleportTo(int x, int y) {
		// 还原原位置的格子值
		map.unitGrid[tileY][tileX] = (short) tileValue;
		this.lastX = x;
		this.posX = x;
		this.lastY = y;
		this.posY = y;
		this.tileX = this.prevTileX = this.posX / GameCanvas.TILE_LARGE;
		this.prevTileY = this.tileY = this.posY / GameCanvas.TILE_SMALL;
		tileValue = map.unitGrid[this.tileY][this.tileX];
		// 置当前格为 阵营x10 +5
		map.unitGrid[this.tileY][this.tileX] = (short) (faction * 10 + 5);
	}

	/**
	 * Each drops row holds an item id and a chance N. Each row is rolled on its own and drops when
	 * a non-negative random value modulo N is 0, roughly 1 in N (N = 1 always drops). Returns null
	 * when there is no table, and an array that may be empty otherwise.
	 */
	public int[] rollDrops() {
		Vector result = new Vector();
		if (this.drops == null)
			return null;
		for (int i = 0; i < drops.length; i++) {
			if (((map.random.nextInt()) & 0x7ffffff) % drops[i][1] == 0)
				result.addElement(new Integer(drops[i][0]));
		}
		int len = result.size();
		int[] out = new int[len];
		for (int j = 0; j < len; j++)
			out[j] = ((Integer) result.elementAt(j)).intValue();
		return out;
	}

	/**
	 * Facing state as act sets it: 1 LEFT, 2 RIGHT, 3 DOWN, 4 UP.
	 */
	byte state = 1; // 当前方向状态

	private int wanderKey = 0; // 随机走动时使用的方向键值
	private byte attackCooldown = 0; // 攻击计数器
	/**
	 * Set only by the frame-sheet constructor. respawn restores HP to it and the health bar
	 * divides by it.
	 */
	int maxHp;
	private Image image = null;
	private Sprite sprite = null;
	boolean hostile = false;
	GameCanvas map = null;
	int id;
	private final int baseRange = 50;
	private byte wanderState = 0; // 走动步数计数器
	private int wanderTime = 0; // 本次走动的步数
	/**
	 * kind: 1 talks, 2 is hostile and can be attacked, 3 is a shop, and 6 stamps a trigger cell.
	 */
	int stepX, stepY, kind;
	/**
	 * The grid value the unit covered. It is written back when the unit leaves the cell,
	 * teleports, or is painted while dead.
	 */
	int tileValue = 0; // 单位所占格子原来的值
	boolean locked = false; // 攻击动作播放期间锁定
	int hitFlashCount;// 技能闪光显示次数
	String label = "";
	private int[][] drops;
	int respawnTimer = 0;
	int flag = 0;
	final int bodyRadius = 15;
	long lastPaintTime = 0;

	/**
	 * Builds a unit from a frame sheet. If a frame is as wide as the image, spriteW and spriteH
	 * are zeroed so paint uses the single-image path. The unit starts at the center of tile (x,y).
	 */
	public Unit(Image img, int spriteW, int spriteH, int x, int y, int offset,
			short faction, int[] statsData, int[][] dropData,
			GameCanvas gameCanvas, int unitKind, int unitID) {
		this.image = img;
		sprite = new Sprite(this.image, spriteW, spriteH);
		if (spriteW == this.image.getWidth()) {
			spriteW = 0;
			spriteH = 0;
		}
		this.map = gameCanvas;
		this.hitW = GameCanvas.TILE_LARGE;
		this.spriteW = spriteW;
		this.hitH = GameCanvas.TILE_SMALL;
		this.spriteH = spriteH;
		this.pixelX = x * GameCanvas.TILE_LARGE;
		this.pixelY = y * GameCanvas.TILE_SMALL;
		this.posX = pixelX + GameCanvas.TILE_LARGE / 2;
		this.posY = pixelY + GameCanvas.TILE_SMALL / 2;
		this.spriteOffsetY = this.image.getHeight() - offset;
		this.faction = faction;
		System.out.print("   " + faction);
		tileX = x;
		prevTileX = x;
		tileY = y;
		prevTileY = y;
		try {
			// 置当前格为 阵营x10 +5
			tileValue = map.unitGrid[tileY][tileX];
			map.unitGrid[tileY][tileX] = (short) (faction * 10 + 5);
			// statsData order is HP, attack, defense, money reward, experience reward. It is
			// spread into stats slots 3, 2, 4, 9 and 1.
			maxHp = statsData[0];
			stats[3] = statsData[0];
			stats[2] = statsData[1];
			stats[4] = statsData[2];
			stats[1] = statsData[4];
			stats[9] = statsData[3];
			kind = unitKind;
			if (kind == 2)// 主动攻击的怪物
				hostile = true;
			if (this.faction == 1) {
				// Integer steps: 20/5 = 4 and 10/5 = 2 for the hero, 20/10 = 2 and 10/10 = 1 for
				// others.
				stepX = STEP_UNIT * 2 / 5;
				stepY = STEP_UNIT * 1 / 5;
			} else {
				stepX = STEP_UNIT * 2 / 10;
				stepY = STEP_UNIT * 1 / 10;
			}
		} catch (Exception e) {
		}
		this.drops = dropData;
		this.id = unitID;
	}

	/**
	 * Adds the experience, then walks levelTable down from the top row until a row's threshold in
	 * column 0 is not above the experience, stopping at row 0. The level is that row plus one,
	 * capped at the last index.
	 */
	public static boolean gainExp(int amount, int[] target) {
		boolean leveledUp = false;
		int oldLevel = target[0];
		target[1] += amount;
		int newLevel = GameCanvas.levelTable.length - 1;
		int maxIndex = newLevel;
		// Example with thresholds 0, 100, 250: experience 120 stops at row 1 and gives level 2,
		// while 50 reaches row 0 and gives level 1.
		while (GameCanvas.levelTable[newLevel][0] > target[1]) {
			newLevel -= 1;
			if (newLevel <= 0) {
				newLevel = 0;
				break;
			}
		}
		newLevel += 1;
		if (newLevel >= maxIndex) {
			newLevel = maxIndex;
		}
		// A level-up resets experience to 0 and loads HP from column 1, attack from column 3, qi
		// from column 2 and defense from column 4.
		if (newLevel > oldLevel) {
			target[0] = newLevel;
			target[1] = 0;
			target[3] = GameCanvas.levelTable[newLevel][1]; // 血量
			target[2] = GameCanvas.levelTable[newLevel][3]; // 攻击力
			target[5] = GameCanvas.levelTable[newLevel][2]; // 魔法
			target[4] = GameCanvas.levelTable[newLevel][4]; // 防护
			leveledUp = true;
		}
		// At the top level, experience stays fixed at that row's threshold.
		if (newLevel == maxIndex) {
			target[1] = GameCanvas.levelTable[newLevel][0];
		}
		return leveledUp;
	}

	/**
	 * Builds a single-image unit (spriteW stays 0), using the given direction for mirroring. Kind
	 * 6 stamps digit 6 so the cell becomes a trigger, and every other kind stamps a wall. maxHp is
	 * not set.
	 */
	public Unit(Image img, int x, int y, int heightOffset, short faction,
			GameCanvas gameCanvas, int direction, int unitKind, int unitID,
			String label) {
		try {
			this.image = img;
			sprite = new Sprite(this.image);
			this.map = gameCanvas;
			this.pixelX = x * GameCanvas.TILE_LARGE;
			this.pixelY = y * GameCanvas.TILE_SMALL;
			this.posX = pixelX + GameCanvas.TILE_LARGE / 2;
			this.posY = pixelY + GameCanvas.TILE_SMALL / 2;
			this.spriteOffsetY = this.image.getHeight() - heightOffset;
			this.faction = faction;
			tileX = x;
			prevTileX = x;
			tileY = y;
			prevTileY = y;
			// 置当前格为 阵营x10 +5
			tileValue = map.unitGrid[tileY][tileX];// 读取配置阻挡属性
			if (unitKind == 6) {
				map.unitGrid[tileY][tileX] = (short) (faction * 10 + 6); // 触发点
			} else
				map.unitGrid[tileY][tileX] = (short) (faction * 10 + 5);
			kind = unitKind;
			this.direction = direction;
		} catch (Exception e) {
		}
		this.id = unitID;
		this.label = label;
		// Only units with a non-empty label are added to the scene loader's sprite list.
		if (this.label.length() > 0)
			map.sceneLoader.sprites.addElement(this);
	}
}
