/*
 * Drives the player character of a tile-based RPG: it turns key codes into facing changes,
 * diagonal steps and attack frames, then resolves collisions against the map, scene sprites and
 * monsters. The hero's numbers live in the index-based stats array; levelTable rebuilds them on
 * level-up, while equipment and a timed transformation skill add or remove bonuses on top.
 * handleKeyInput is the per-frame entry: it advances any pending skill, moves, and then calls
 * checkCollisions. That check can undo the move through revertMove, or hand trigger sprites to
 * handlePickup, which dispatches quest events, opens dialogs or schedules a scene load.
 */
package com.calroren.example.rpg;

import com.calroren.example.dialog.BaseDialog;
import com.calroren.example.dialog.HelpDialog2;
import com.calroren.example.dialog.MessageDialog;
import com.calroren.example.resource.ItemInfo;
import com.calroren.example.resource.ResourceIndex;
import com.calroren.example.rpg.sprite.GameSprite;
import com.calroren.example.rpg.sprite2.NpcSprite;
import com.calroren.example.rpg.sprite2.SpriteBase;
import com.calroren.example.store.GameStorage;
import com.calroren.ui.CollisionSprite;
import com.calroren.ui.GameCanvas;
import com.calroren.ui.ImageCache;
import com.calroren.ui.OrderedLayerManager;
import com.calroren.core.KeyCounter;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class HeroSprite extends CollisionSprite {
    //玩家移动速度
    private int moveSpeedX = 4;
    /**
     * Every step applies both speeds at once, so each key moves the hero diagonally on screen,
     * e.g. the right key moves by (+4, +2).
     */
    private int moveSpeedY = 2;
    //道具个数
    public KeyCounter inventory = new KeyCounter();
    private GameScreen gameState = null;

    /**
     * 控制英雄的方向，下面方向分别对应精灵图片中的图片的位置
     */
    private int facing = -1; //-1:默认 0:2键 1:8键 2:4键 3:6键
    /**
     * Static, so shared by all instances; checkCollisions overwrites them with the hero's top-left
     * corner each time it runs.
     */
    public static int lastX = 0;
    public static int lastY = 0;

    /**
     * Walk-cycle counters: sideFrame loops over frames 0..2 and frontFrame over frames 3..5.
     */
    private int sideFrame = 0;
    private int frontFrame = 3;

    /**
     * The last step applied by handleKeyInput; revertMove undoes it and moveByOffset pushes back
     * twice as far.
     */
    private int moveDx = 0;
    private int moveDy = 0;

    /**
     * 攻击动画帧，0表示非攻击状态
     */
    private int attackFrame = 0;

    private int reach = 20;

    /**
     * 操作计数器，用来进行定时操作
     */
    private int tickCount = 0;

    /**
     * 主角的各项状态值
     */
    public int[] stats = null;

    /**
     * 主角的技能
     */
    public int[][] skillTable = new int[][] {
            {
            0, 1, 51, 150, 20, 20, 28, 36, 0, 50},
            {
            1, 2, 57, 200, 40, 40, 58, 59, 0, 80}
    };

    /**
     * Column 8 is the learned flag that a magic book sets to 1 in useInventoryItem, as column 8 of
     * skillTable is for skills.
     */
    public int[][] magicTable = new int[][] {
            {
            0, 0, 49, 5, 20, 20, 0, 0, 0, 0}, //天火
            {
            1, 1, -999, 5, 40, 20, 0, 0, 0, 0} //火环
    };

    /**
     * Item kind codes compared against ItemInfo.kind; useInventoryItem treats kind 1 as a
     * consumable.
     */
    private int rightHandKind = 3;
    private int leftHandKind = 4;
    private int clothesKind = 2;
    private int skillBookKind = 5;
    private int magicBookKind = 6;


    public String[] skillNames = {
            "赤焰狼身", "赤焰裂身诀"};

    public String[] magicNames = {
            "天火", "火环"};

    public String[] statNames = null;


    /**
     * 技能的图片，暂时没有用
     */
    private Image[] portraits = null;


    private int[] magicState = new int[] {-1, -1, -1};

    /**
     * Slot 0 holds a queued skill index waiting to be applied, slot 1 the active skill index, slot
     * 2 the ticks since activation; -1 means empty.
     */
    private int[] pendingSkill = new int[] {-1, -1, -1};


    /**
     * 角色的相关图片
     */
    private Image[] frameImages = null;

    /**
     * 角色升级的时候的各种状态值
     * 升级经验 生命 真气 攻击 防御
     */
    public int[][] levelTable = new int[][] {
                                {-1, 50, 50, 10, 2},
                                {20, 50, 50, 10, 2},
                                {29, 65, 55, 12, 2},
                                {43, 82, 61, 13, 3},
                                {64, 102, 67, 15, 3},
                                {93, 125, 73, 17, 4},
                                {137, 151, 81, 20, 5},
                                {202, 181, 89, 23, 6},
                                {297, 216, 97, 27, 7},
                                {436, 256, 107, 31, 9},
                                {641, 302, 118, 35, 10},
                                {942, 355, 130, 40, 12},
                                {1385, 415, 143, 47, 15},
                                {2036, 585, 157, 54, 18},
                                {2993, 565, 173, 62, 21},
                                {4400, 658, 190, 71, 26},
                                {6468, 764, 209, 81, 31},
                                {9508, 886, 230, 94, 37},
                                {13977, 1026, 253, 108, 44},
                                {20547, 1188, 278, 124, 53},
                                {30204, 1373, 306, 142, 64},
    };


    public HeroSprite(Image image, int frameWidth, int frameHeight,
                      GameScreen screen) {
        super(image, frameWidth, frameHeight);
        gameState = screen;
        // Stats and frame images must exist before any key input; the reference pixel sits at the
        // frame centre so skill image swaps keep the hero in place.
        loadResources();
        defineReferencePixel(frameWidth / 2, frameHeight / 2);
    }

    /**
     * The count is added before the quest manager gets event type 2, so a failing dispatch is
     * printed and swallowed and the item stays added.
     */
    public void addItem(int itemId, int count) {
        inventory.increase(itemId, count);
        try {
            gameState.questManager.dispatch(itemId, 2, new Integer(count));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void addOneItem(int itemId) {
        addItem(itemId, 1);
    }

    /**
     * Runs once per handleKeyInput call: it first applies a skill queued by queueSkill, then
     * counts its duration. For skill row 0 this swaps in frameImages[1] with 28x36 frames, adds 20
     * attack and 20 defense, and after the counter passes 150 removes both bonuses and restores
     * frameImages[0].
     */
    private void updateSkillEffect() {
        if (-1 != pendingSkill[0]) {
            pendingSkill[1] = pendingSkill[0];
            pendingSkill[2] = 0;

            // Clearing the queue slot makes the image swap and bonuses apply only once per
            // activation.
            pendingSkill[0] = -1;

            int index = skillTable[pendingSkill[1]][1];
            int newFrameWidth = skillTable[pendingSkill[1]][6];
            int newFrameHeight = skillTable[pendingSkill[1]][7];
            // The reference position is read before setImage, then reapplied after the reference
            // pixel moves to the new frame centre, so the hero stays on the same map point though
            // the frame size changes.
            int x = getRefPixelX();
            int y = getRefPixelY();

            setImage(frameImages[index], newFrameWidth, newFrameHeight);

            defineReferencePixel(newFrameWidth / 2, newFrameHeight / 2);
            setRefPixelPosition(x, y);

            stats[3] += skillTable[pendingSkill[1]][4];
            stats[6] += skillTable[pendingSkill[1]][5];
        }

        if (-1 < pendingSkill[2]) {
            pendingSkill[2]++;

            if (pendingSkill[2] > skillTable[pendingSkill[1]][3]) {
                stats[3] -= skillTable[pendingSkill[1]][4];
                stats[6] -= skillTable[pendingSkill[1]][5];

                pendingSkill[1] = -1;
                pendingSkill[2] = -1;

                int x = getRefPixelX();
                int y = getRefPixelY();

                setImage(frameImages[0], GameScreen.heroFrameWidth,
                         GameScreen.heroFrameHeight);
                defineReferencePixel(GameScreen.heroFrameWidth / 2,
                                     GameScreen.heroFrameHeight / 2);
                setRefPixelPosition(x, y);
            }
        }
    }

    /**
     * 向反方向移动两倍已经移动的偏移
     */
    public void moveByOffset() {
        // With a last step of (4, 2) this moves by (-8, -4), leaving the hero clear of a trigger
        // area that refused passage.
        int temp = 2;
        this.move( -temp * moveDx, -temp * moveDy);
    }

    /**
     * The trigger sprite's refPixelY field serves as its quest id here. Event type 5 is dispatched
     * first. A done flag of 1 or -1 lets the hero pass to the scene in sprite.text at (moveX,
     * moveY); 0 pushes the hero back and shows the quest's text if there is any.
     */
    private void handlePickup(NpcSprite sprite,
                              OrderedLayerManager orderedLayerManager) {
        try {
            gameState.questManager.dispatch(sprite.refPixelY, 5, null);
        } catch (Exception ex2) {
            ex2.printStackTrace();
        }
        GameScreen gameState2 = gameState;
        int map_quest = gameState2.questManager.findDoneFlag(sprite.refPixelY);
        if (1 == map_quest || -1 == map_quest) {
            String newScenePath = sprite.text;
            int startPositionX = sprite.moveX;
            int startPositionY = sprite.moveY;

            // A trigger with no scene path only fires the quest event.
            if (null == newScenePath) { //如果这个触发区域没有跳转到新场景的地址，则不进行跳转
                return;
            }
//            如果为收费项目
            if ( (sprite.refPixelY == 1501 || sprite.refPixelY == 1508 ||
                  sprite.refPixelY == 1515)) {
                boolean bHasPay = false;
                // Passage counts as paid when the stored SMS record contains this trigger id as
                // text; otherwise the hero is pushed back and the payment dialog opens.
                String sSMS = GameStorage.loadSms();
                if (sSMS != null) {
                    if (sSMS.indexOf(String.valueOf(sprite.refPixelY)) != -1) {
                        bHasPay = true;
                    }
                }
                if (bHasPay) {
                    GameScreen.scheduleSceneLoad(sprite.text, sprite.moveX, sprite.moveY);
                } else {
                    moveByOffset();
                    Vector helpInfo = new Vector();
                    String helpBase = "如果您需要继续下面的游戏，只需点击确认发送短信，短信资费1.5元。本游戏只在第二关、第五关、第八关收取三次费用，每次1.5元，共4.5元，";
                    if (sprite.refPixelY == 1501) {
                        helpInfo.addElement(helpBase + "这是第一次。");
                    } else if (sprite.refPixelY == 1508) {
                        helpInfo.addElement(helpBase + "这是第二次。");
                    } else if (sprite.refPixelY == 1515) {
                        helpInfo.addElement(helpBase + "这是第三次。");
                    }
                    HelpDialog2 helpDialog2 = new HelpDialog2(gameState.
                            dialogManager,
                            gameState2,
                            helpInfo, "消费提示",
                            String.valueOf(sprite.refPixelY));

                    // The dialog is pushed only when no screen is active or the active one is in
                    // STATE_VISIBLE; otherwise nothing is shown on this step.
                    if (gameState.dialogManager.getActiveScreen() == null
                        || gameState.dialogManager.getActiveScreen().getState() ==
                        BaseDialog.STATE_VISIBLE) {
                        gameState.dialogManager.pushScreen(helpDialog2);
                    }
                }

            } else {
                GameScreen.scheduleSceneLoad(newScenePath, startPositionX,
                                             startPositionY);
            }
        } else if (0 == map_quest) {
            String ss = gameState.questManager.
                        findText(sprite.
                                               refPixelY, 5);
            moveByOffset();
            if (ss != null && ss.length() > 0) {

                MessageDialog dialog = new MessageDialog(getX(), getY(),
                        10, 10, new String[] {
                        ss
                }, gameState.dialogManager, gameState2);

                if (gameState.dialogManager.getActiveScreen() == null
                    || gameState.dialogManager.getActiveScreen().getState() ==
                    BaseDialog.STATE_VISIBLE) {
                    gameState.dialogManager.pushScreen(dialog);
                }

            }
        }
    }

    /**
     * Called right after a step. The map is checked first, then scene sprites from last to first,
     * then monsters. bCollisioned keeps the move from being undone more than once per call; after
     * a hit, later sprites still get layer ordering but no hit test.
     */
    public void checkCollisions(Vector collisionVector) {

        boolean bCollisioned = false;
        OrderedLayerManager orderedLayerManager = gameState.layerManager;

        // These are the coordinates after the step, since handleKeyInput moves before calling
        // this.
        int heroX = lastX = getX();
        int heroY = lastY = getY();
        int heroHeight = getHeight();

        //首先检测英雄和地图不可走区域的碰撞
        if (!isFreeSpace(this,
                        gameState.sceneMap.mapLayer.getHeight(),
                        heroHeight - 10)) { //如果碰撞了，就向反方向移动
            revertMove();
            bCollisioned = true;

        }

        //检测英雄和输入参数中精灵的碰撞
        for (int index = collisionVector.size() - 1; index >= 0; index--) {
            SpriteBase sprite = (SpriteBase)collisionVector.
                                     elementAt(index);
            if (sprite.refPixelY > 1017 && sprite.refPixelY < 1021) { //编号1018到1020的精灵不参与碰撞
                continue;
            }
            int x = sprite.getX();
            int y = sprite.getY();
            // Sprites whose top-left corner is more than 140 px away horizontally or 110 px
            // vertically are skipped entirely, layer ordering included.
            if ( (heroX - x) > 140) { //不考虑距离太大的两个精灵之间的碰撞检测
                continue;
            }
            if ( (x - heroX) > 140) {
                continue;
            }

            if ( (heroY - y) > 110) {
                continue;
            }
            if ( (y - heroY) > 110) {
                continue;
            }

            // checkHitBox tests only the part of the sprite below this offset.
            int collisionHeight = sprite.getHeight() -
                                  sprite.getRefPixelX();
            if (!bCollisioned) {
                if (checkHitBox(sprite, collisionHeight)) {
                    // Type 2 sprites do not block: touching one runs handlePickup and the loop
                    // goes on, so the same trigger can fire on every step the hero spends inside
                    // it.
                    if (sprite.getType() == 2) { //触发器
                        handlePickup( (NpcSprite)sprite, orderedLayerManager);
                    } else {
                        revertMove();
                        bCollisioned = true;
                        continue;
                    } //end if
                }
            } //end if

            //根据图层决定谁在谁的前面和后面
            if (this.collidesWithFullSprite(sprite, false)) {
                // Depth sort: when the hero's bottom edge is more than 7 px below the sprite's
                // collision line, the hero is moved before it in layer order, otherwise after it.
                if ( (heroY + heroHeight) >
                    (y + collisionHeight + 7)) {
                    if (orderedLayerManager.isAbove(this, sprite)) {
                        orderedLayerManager.moveBefore(this, sprite);
                    }
                } else {
                    if (orderedLayerManager.isBelow(this, sprite)) {
                        orderedLayerManager.moveAfter(this, sprite);
                    }
                }
            } //end if
        } //end for

        //检测英雄和怪物的碰撞
        Vector actors = gameState.sceneMap.actors;
        for (int index = 0; index < actors.size(); index++) {
            GameSprite actor = (GameSprite)actors.elementAt(index);
            int x = actor.getX();
            int y = actor.getY();
            // Monsters use a tighter cull box of 100 px by 70 px.
            if (java.lang.Math.abs(heroX - x) > 100) {
                continue;
            }
            if (java.lang.Math.abs(heroY - y) > 70) {
                continue;
            }

            if (this.collidesWithFullSprite(actor, false)) {
                //根据图层决定谁在谁的前面和后面
                if ( (heroY + heroHeight) <
                    (actor.getY() + actor.getHeight())) {
                    if (orderedLayerManager.isAbove(actor, this)) {
                        orderedLayerManager.moveBefore(actor, this);
                    }
                } else {
                    if (orderedLayerManager.isBelow(actor, this)) {
                        orderedLayerManager.moveAfter(actor, this);
                    }
                } //end if
            } //end if
            // The blocking region is the bottom 60% of the monster: a 50 px tall actor gives iH 20
            // and colHeight 30, so rows 30 to 50 count.
            int iH = actor.getHeight() * 40 / 100;
            int colHeight = actor.getHeight() - iH;

            if (!bCollisioned) {
                if (checkHitBox(actor, colHeight)) {
                    revertMove();
                    // Zeroing the step means a later revertMove or moveByOffset moves nothing
                    // until the next key sets a new step.
                    this.moveDx = 0;
                    this.moveDy = 0;
                    bCollisioned = true;
                    continue;
                }
            } //end if
        } //end for
    }

    /**
     * The hero's box is set to the middle half of its width and the bottom third of its height,
     * e.g. a 32x48 frame gives x 8, y 32, 16x16. The other sprite's collision rectangle is
     * overwritten and stays that way, and the test is pixel-level.
     */
    public boolean checkHitBox(Sprite sprite, int collisionHeight) {
        this.setBounds(getWidth() / 2 - getWidth() / 4,
                       getHeight() - getHeight() / 3, getWidth() / 2,
                       getHeight() / 3);
        sprite.defineCollisionRectangle(0, collisionHeight, sprite.getWidth(), sprite.getHeight()-collisionHeight);
        if (this.collidesWithSprite(sprite, true)) {
            return true;
        } //end if
        return false;
    }

    private ItemInfo getItemDef(int itemId) {
        return gameState.goodsConfig.getItem(itemId);
    }

    public int getItemCount() {
        return inventory.size();
    }

    public int[][] getInventoryList() {
        return inventory.getEntries();
    }


    public int getFacing() {
        return facing;
    }


    public int getMaxPower() {
        return stats[5];
    }

    /**
     * Advances before returning, so from the start value the sequence is 1, 2, 0, 1, ...
     */
    private int getNextSideFrame() {
        if (sideFrame >= 2) {
            sideFrame = 0;
        } else {
            sideFrame++;
        }
        return sideFrame;
    }

    private int getNextFrontFrame() {
        if (frontFrame >= 5) {
            frontFrame = 3;
        } else {
            frontFrame++;
        }
        return frontFrame;
    }

    public int getAttack() {
        return stats[3];
    }

    /**
     * Any exception from the counter, such as for an item never added, is reported as a quantity
     * of 0.
     */
    public int getItemQuantity(int itemId) {
        try {
            return inventory.get(itemId);
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * stats follows statNames: 0 level, 1 experience, 2 HP, 3 attack, 4 spirit, 5 skill attack, 6
     * defense, 7 clothes id, 8 right-hand id, 9 gold, 10 left-hand id. The hero starts at level 1
     * with 1000 gold; frameImages[0] is the normal look and 1 and 2 are picked by skillTable
     * column 1.
     */
    private void loadResources() {
//      各项属性(等级:经验:血:功击:基础真气:技能功击:防御:装备甲:装备武器:铜钱:装备护手)
        statNames = new String[] {
                "级别", "经验", "生命", "攻击", "真气", "技能功击", "防御", "衣服",
                "右手", "金币", "左手"};
        stats = new int[] {1, 0, 50, 10, 50, 0, 2, 0, 0, 1000, 0};
        frameImages = new Image[3];

        frameImages[0] = ImageCache.fetchImage(ResourceIndex.getOffset("s-0.png"));
        frameImages[1] = ImageCache.fetchImage(ResourceIndex.getOffset("npc_hero_3.png"));
        frameImages[2] = ImageCache.fetchImage(ResourceIndex.getOffset("npc_hero_2.png"));
    }

    public void handleKeyInput(int keyCode, Graphics g) {
        // The skill timer advances on every call, including frames spent on attack animation.
        updateSkillEffect();

        // 攻击动画进行中时只推进帧；注意一下这里没有用到Graphics
        if ( (attackFrame == 6) || (attackFrame == 8)) {
            this.setFrame(++attackFrame);
            return;
        }
        // 负值为方向键的原始键码，下面方向分别对应精灵图片中的图片的位置
        switch (keyCode) {
        // A key for a new direction only turns the hero; the next press of the same key moves. Up
        // moves (+4, -2), down (-4, +2), left (-4, -2) and right (+4, +2).
        case GameCanvas.KEY_RIGHT: //重复按键才要移动到英雄的当前方向
        case Canvas.KEY_NUM6:
            if (3 != facing) {
                facing = 3;
                setTransform(Sprite.TRANS_MIRROR); //水平镜像
            } else {
                this.move(moveSpeedX, moveSpeedY);
                setMoveOffset(moveSpeedX, moveSpeedY);
            }
            this.setFrame(getNextSideFrame());
            break;
        case GameCanvas.KEY_UP:
        case Canvas.KEY_NUM2:
            if (0 != facing) {
                facing = 0;
                setTransform(Sprite.TRANS_NONE); //正向
            } else {
                this.move(moveSpeedX, -moveSpeedY);
                setMoveOffset(moveSpeedX, -moveSpeedY);
            }
            this.setFrame(getNextFrontFrame());
            break;
        case GameCanvas.KEY_DOWN:
        case Canvas.KEY_NUM8:
            if (1 != facing) {
                facing = 1;
                setTransform(Sprite.TRANS_NONE); //正向
            } else {
                this.move( -moveSpeedX, moveSpeedY);
                setMoveOffset( -moveSpeedX, moveSpeedY);
            }
            this.setFrame(getNextSideFrame());
            break;
        case GameCanvas.KEY_LEFT:
        case Canvas.KEY_NUM4:
            if (2 != facing) {
                facing = 2;
                setTransform(Sprite.TRANS_MIRROR);
            } else {
                this.move( -moveSpeedX, -moveSpeedY);
                setMoveOffset( -moveSpeedX, -moveSpeedY);
            }
            this.setFrame(getNextFrontFrame());

            break;
        case GameCanvas.KEY_FIRE:
        case Canvas.KEY_NUM5:
            // With facing still -1 neither branch runs, attackFrame stays as it was and that frame
            // is shown.
            if (3 == facing || 1 == facing) { //变换攻击状态图片
                attackFrame = (6 == attackFrame ? 7 : 6);
            } else if (2 == facing || 0 == facing) {
                attackFrame = (8 == attackFrame ? 9 : 8);
            }
            this.setFrame(attackFrame);
            break;
        default:
            // No recognised key puts back the standing frame for the current facing and ends any
            // attack.
            if (1 == facing || 3 == facing) {
                this.setFrame(0);
            } else if (2 == facing || 0 == facing) {
                this.setFrame(3);
            }
            attackFrame = 0;
            break;
        }
        checkCollisions(gameState.sceneMap.sprites); //检测碰撞

        // Regeneration runs on every 20th call: a level 1 hero with 50 max HP and 50 max spirit
        // regains 50 / 20 = 2 of each, capped at the levelTable maxima.
        this.tickCount++;
        if (tickCount < 20) {
            return;
        }
        tickCount = 0;
        int addHP = stats[2] + levelTable[stats[0]][1] / 20;
        if (addHP < levelTable[stats[0]][1]) {
            stats[2] = addHP;
        } else {
            stats[2] = levelTable[stats[0]][1];
        }
        int addSp = stats[4] + levelTable[stats[0]][2] / 20;
        if (addSp < levelTable[stats[0]][2]) {
            stats[4] = addSp;
        } else {
            stats[4] = levelTable[stats[0]][2];
        }
    }


    /**
     * Paints the given frame of ring at four screen points 20 px diagonally from the hero's
     * top-left corner, after subtracting the camera offset.
     */
    void paintRing(Sprite ring, int frame, int cameraX, int cameraY, Graphics g) {
        int x = this.getX() - cameraX;
        int y = this.getY() - cameraY;
        ring.setFrame(frame);
        ring.setPosition(x + 20, y + 20);
        ring.paint(g);
        ring.setPosition(x + 20, y - 20);
        ring.paint(g);
        ring.setPosition(x - 20, y - 20);
        ring.paint(g);
        ring.setPosition(x - 20, y + 20);
        ring.paint(g);
    }

    public void setMoveOffset(int dx, int dy) {
        moveDx = dx;
        moveDy = dy;
    }

    /**
     * Picks the last learned row of skillTable whose column 2 equals keyCode. It refuses while a
     * transformation is active or when spirit is below column 9. The cost is taken now, and the
     * bonuses arrive on the next updateSkillEffect, e.g. row 0 costs 50 spirit.
     */
    public void queueSkill(int keyCode) {
        int index = -1;
        for (int i = 0; i < this.skillTable.length; i++) {
            if (keyCode == this.skillTable[i][2] && this.skillTable[i][8] == 1){
                index = i;
            }
        }
        if (index == -1) {
            return;
        }
        if (-1 != pendingSkill[1]) { //变身状态
            GameScreen.getInstance().dialogManager.showMessage("已经是变身状态，无法使用变身技能");
            return;
        }
        if (this.skillTable[index][9] > this.stats[4]) { //如果需要消耗的法力大于主角拥有的法力值
            GameScreen.getInstance().dialogManager.showMessage("施展此技能需要" + skillTable[index][9] + "的气，目前不足");
            return;
        }

        if (index < this.skillTable.length && pendingSkill[1] != index) {
            pendingSkill[0] = index;
            stats[4] -= skillTable[index][9]; //减少法力值
        }
    }

    /**
     * Healing is capped at the level's max HP. For damage, defense is added first: with defense 2,
     * -10 becomes -8 and -1 becomes +1, which is then forced to -2.
     */
    public void modifyHp(int increment) {
        int change = increment;
        if (increment < 0) {
            change = stats[6] + increment; //防御抵消一部分伤害，至少扣2点生命
            if (change >= 0) {
                change = -2;
            }
        }
        if (stats[2] + change > 0) {
            stats[2] = Math.min(stats[2] + change,
                                levelTable[stats[0]][1]);
        } else {
            stats[2] = 0;
            // HP reaching 0 or below clamps to 0 and opens the dialog named movieDialog4.
            GameScreen.instance.showDialog("movieDialog4");
        }
    }

    /**
     * Item id 0 in stats[7] means no clothes. The old piece goes back to the inventory, and its
     * defense is swapped for the new piece's.
     */
    public void equipClothes(int itemId) {
        if (this.clothesKind != getItemDef(itemId).kind) {
            return;
        }
        if (0 != stats[7]) { //原来有穿的
            inventory.increase(stats[7], 1);
        }
        inventory.decrease(itemId, 1);
        ItemInfo oldItem = getItemDef(stats[7]);
        if (oldItem != null) {
            stats[6] = stats[6] - oldItem.defense + getItemDef(itemId).defense;
        } else {
            stats[6] = stats[6] + getItemDef(itemId).defense;
        }
        stats[7] = itemId;
    }

    /**
     * Same swap as equipClothes, using slot stats[10].
     */
    public void equipLeftHand(int itemId) {
        if (this.leftHandKind != getItemDef(itemId).kind) {
            return;
        }
        if (0 != stats[10]) { //原来有装备
            inventory.increase(stats[10], 1);
        }
        inventory.decrease(itemId, 1);

        ItemInfo oldItem = getItemDef(stats[10]);
        if (oldItem != null) {
            stats[6] = stats[6] - oldItem.defense + getItemDef(itemId).defense;
        } else {
            stats[6] = stats[6] + getItemDef(itemId).defense;
        }
        stats[10] = itemId;
    }

    public void setFacing(int f) {
        facing = f;
    }

    /**
     * Same swap in slot stats[8], but the item's attackOrSkill value changes attack instead of
     * defense.
     */
    public void equipRightHand(int itemId) {
        if (this.rightHandKind != getItemDef(itemId).kind) {
            return;
        }
        if (0 != stats[8]) { //原来有装备
            inventory.increase(stats[8], 1);
        }
        inventory.decrease(itemId, 1);

        ItemInfo oldItem = getItemDef(stats[8]);
        if (oldItem != null) {
            stats[3] = stats[3] - oldItem.attackOrSkill + getItemDef(itemId).attackOrSkill;
        } else {
            stats[3] = stats[3] + getItemDef(itemId).attackOrSkill;
        }
        stats[8] = itemId;
    }

    /**
     * Event type 2 is dispatched with the negated quantity, so quest tracking sees removals as
     * negative counts.
     */
    public void removeItem(int itemId, int quantity) {
        inventory.decrease(itemId, quantity);
        try {
            gameState.questManager.dispatch(itemId, 2, new Integer( -quantity));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Unlike removeItem, this sends no quest event.
     */
    public void consumeItem(int itemId) {
        inventory.decrease(itemId, 1);
    }

    public void revertMove() {
        this.move( -moveDx, -moveDy);
    }

    /**
     *
     * @param experienceGained int
     * @return boolean 如果返回true表示升级了
     */
    public boolean addExperience(int experienceGained) {
        // Scans from the top row down for the first row whose threshold is at most the total
        // experience, then adds 1. Starting at level 1 with 0 experience, gaining 20 stops at row
        // 1 (threshold 20) and gives level 2. Gaining 5 falls through to row 0 and gives level 1,
        // so nothing changes.
        boolean upgrade = false;
        stats[1] += experienceGained;
        int level = this.levelTable.length - 1;
        int maxLevel = level;
        while (true) {
            if (this.levelTable[level][0] > stats[1]) {
                level--;
                if (level <= 0) {
                    level = 0;
                    break;
                }
            } else {
                break;
            }
        }
        level++;
        if (level >= maxLevel) {
            level = maxLevel;
        }
        // On level-up, experience restarts at 0 and the stats are rebuilt from the table, with
        // stats[5] set to twice the table attack. Equipment and any active skill bonuses are then
        // added again, so they are still there when later removed.
        if (level > stats[0]) {
            stats[0] = level;
            stats[1] = 0;
            stats[2] = this.levelTable[level][1];
            stats[3] = this.levelTable[level][3];
            stats[4] = this.levelTable[level][2];
            stats[5] = this.levelTable[level][3]*2;
            stats[6] = this.levelTable[level][4];
            upgrade = true;
            if (getItemDef(stats[7]) != null) { //升级的时候，如果有衣服,则加上衣服的防御
                stats[6] += getItemDef(stats[7]).defense;
            }
            if (getItemDef(stats[8]) != null) { //升级的时候，如果有右手装备,则加上右手装备的攻击power
                stats[3] += getItemDef(stats[8]).attackOrSkill;
            }
            if (getItemDef(stats[10]) != null) { //升级的时候，如果有左手装备,则加上左手手的防御
                stats[6] += getItemDef(stats[10]).defense;
            }
            if (-1 != pendingSkill[1]) { //升级的时候，如果在变身状态,则加上变身技能的攻击和防御，技能结束时再减去
                stats[3] += skillTable[pendingSkill[1]][4];
                stats[6] += skillTable[pendingSkill[1]][5];
            }

        }
        // At the top level, experience is pinned to that row's threshold.
        if (level == maxLevel) {
            stats[1] = this.levelTable[level][0];
        }
        return upgrade;
    }

    public void useInventoryItem(int itemId) {
        // A negative id or an empty inventory does nothing.
        if (itemId < 0 || 0 == inventory.size()) { //目前0表示未选取
            return;
        }
        // Consumables restore HP and spirit up to the level's maxima. Equipment kinds go to the
        // matching equip method. Books use attackOrSkill as the row index and set that row's
        // learned flag in column 8.
        if (getItemDef(itemId).kind == 1) {
            stats[2] = Math.min(stats[2] + getItemDef(itemId).hpRestore,
                                levelTable[stats[0]][1]);
            stats[4] = Math.min(stats[4] + getItemDef(itemId).spRestore,
                                levelTable[stats[0]][2]);
            inventory.decrease(itemId, 1);
        } else if (this.clothesKind == getItemDef(itemId).kind) { //衣服
            equipClothes(itemId);
        } else if (this.rightHandKind == getItemDef(itemId).kind) { //武器
            equipRightHand(itemId);
        } else if (this.leftHandKind == getItemDef(itemId).kind) { //左手
            equipLeftHand(itemId);
        } else if (this.skillBookKind == getItemDef(itemId).kind) { //秘籍
            inventory.decrease(itemId, 1);
            ItemInfo book = getItemDef(itemId);
            skillTable[book.attackOrSkill][8] = 1;

            GameScreen.getInstance().dialogManager.showMessage("学会技能'" + skillNames[book.attackOrSkill] +
                                                   "'");
        } else if (this.magicBookKind == getItemDef(itemId).kind) { //秘籍
            inventory.decrease(itemId, 1);
            ItemInfo book = getItemDef(itemId);
            magicTable[book.attackOrSkill][8] = 1;

            GameScreen.getInstance().dialogManager.showMessage("学会技能'" + magicNames[book.attackOrSkill] +
                                                   "'");
        }
    }
}
