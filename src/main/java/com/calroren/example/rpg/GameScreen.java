/*
 * Runs the main play screen: each drawScene call reads the last key and lets the hero move and
 * attack. Input is held while a dialog is ready, while pendingAction is an NPC or shop result, or
 * while a skill is pending. The call then centers the camera, paints layers, actors, HUD and
 * dialogs, and carries out any deferred scene load. onKeyPressed either passes keys to the dialog
 * manager or opens menus, talks to the trigger in front of the hero, or starts a skill; the
 * skill's ring effect plays over four frames before castSkill applies damage. loadResources must
 * run before drawing: it builds the scene, dialog and quest managers or takes them from a loader,
 * creates the hero, and restores a GameRecord through loadState, while saveState produces the
 * matching record. Scene-load requests and the shared instance live in static fields.
 */
package com.calroren.example.rpg;

import com.calroren.example.dialog.BaseDialog;
import com.calroren.example.dialog.ItemUseDialog;
import com.calroren.example.dialog.MenuDialog;
import com.calroren.example.dialog.MessageDialog;
import com.calroren.example.dialog.MovieDialog;
import com.calroren.example.dialog.PauseMenuDialog;
import com.calroren.example.dialog.ShopDialog;
import com.calroren.example.rpg.event.EventHandler;
import com.calroren.example.rpg.event.Quest;
import com.calroren.example.rpg.event.QuestManager;
import com.calroren.example.rpg.sprite.AnimatedSprite;
import com.calroren.example.rpg.sprite.GameSprite;
import com.calroren.example.rpg.sprite.ItemSprite;
import com.calroren.example.rpg.sprite.MonsterSprite;
import com.calroren.example.rpg.sprite.NpcSprite;
import com.calroren.example.resource.NpcConfig;
import com.calroren.example.resource.ResourceIndex;
import com.calroren.example.resource.ResourceLoader;
import com.calroren.example.store.GameRecord;
import com.calroren.core.KeyCounter;
import com.calroren.ui.CollisionSprite;
import com.calroren.ui.GameCanvas;
import com.calroren.ui.GameDataLoader;
import com.calroren.ui.ImageCache;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Player;

/**
 * Relies on the inherited width, height and layerManager for all drawing and camera work.
 */
public class GameScreen extends GameCanvas {

  public final int LAYER_BACK = 1;
  public final int LAYER_FRONT = 2;
  public static final int FACING_RIGHT = 1;
  public static final int FACING_DOWN = 3;
  public static final int FACING_UP = 2;
  /**
   * Extra pixels beyond half a trigger's size that still count as in reach for checkTrigger flag
   * 1; e.g. a trigger 20 pixels wide is reachable when its center lies within 10 + 10 = 20 pixels
   * of the hero's center horizontally.
   */
  private int hitMargin = 10;
  private Image leftIcon = null;
  private Image centerIcon = null;
  private Image rightIcon = null;
  private Image hpIcon = null;
  private Image skillIcon = null;
  private Image spIcon = null;
  private Image hpBar = null;
  private Image spBar = null;
  /**
   * Composed once in loadImages and drawn at the top-left by drawHud on every frame.
   */
  private Image hudImage = null;
  private int hudHeight = 16;
  /**
   * Non-direction key remembered by filterKey; 0 means no key is remembered.
   */
  private int lastKey2 = 0;
  /**
   * blocked makes handleMenuKeys ignore menu keys; menuOpen is flipped by those keys, and
   * isBlocked reports either flag.
   */
  private boolean blocked = false;
  private boolean menuOpen = false;
  private boolean showTriggers = true;
  /**
   * Set to true only by the new-game path of loadResources; while true, drawScene animates the map
   * tiles on each frame.
   */
  public boolean needsRedraw = false;
  int frameIndex = 0;
  public Sprite effectSprite = null;
  /**
   * skillPending is set by key 1 and holds hero input; effectFrame alternates the ring frame, and
   * effectTicks counts the frames until castSkill runs.
   */
  private boolean skillPending = false;
  private int effectFrame = 0;
  private int effectTicks = 0;

  // timestamps taken while drawing a frame
  long frameStart;
  long updateStart;
  long sStamp;
  long renderStart;
  long renderEnd;
  long hudStart;
  long frameEnd;

  public void onStart() {
  }

  /**
   * While a dialog has a ready screen, every key goes to the dialog manager. KEY_FIRE is handled
   * like KEY_NUM5.
   */
  protected void onKeyPressed(int keycode) {
    // Reset here so that an NPC or shop result from processTriggers holds hero movement only until
    // the next key press that reaches this branch.
    if (!dialogManager.hasReadyScreen()) {
      pendingAction = 0;
      if (keycode == KEY_SOFT_LEFT) {
        // The menu is set to STATE_IDLE before it is pushed, so it opens in the same state on
        // every press.
        menuDialog.setState(BaseDialog.STATE_IDLE);
        dialogManager.pushScreen(menuDialog);
      } else if (keycode == KEY_STAR) {
        dialogManager.pushScreen(new ItemUseDialog(hero, dialogManager, this, 1));
      } else if (keycode == KEY_FIRE || keycode == KEY_NUM5) {
        // The talk result stays in pendingAction, which drawScene checks before handing keys to
        // the hero.
        pendingAction = processTriggers();
      } else if (keycode == KEY_NUM1) {
        // The skill starts only when magicTable[0][8] is 1 and stats[4] is at least 30; the 30 is
        // deducted later in castSkill, not here.
        if (hero.magicTable[0][8] == 1) {
          if (hero.stats[4] >= 30) {
            skillPending = true;
          } else {
            getInstance().dialogManager.showMessage("施展此技能需要30的气，目前不足");
          }
        }
      } else if (keycode == KEY_NUM3 || keycode == KEY_NUM9) {
        hero.queueSkill(keycode);
      }
    } else {
      dialogManager.handleKey(keycode);
    }
  }

  /**
   * Returns the state of the first trigger in front of the hero, or 0 when none matched. drawScene
   * holds hero input while this is TYPE_NPC or TYPE_SHOP.
   */
  private int processTriggers() {
    // Flag 1 keeps actors in reach on the side the hero faces, in sceneMap.actors order.
    Vector triggers = findTriggers(1);
    if (triggers == null) {
      return -1;
    }

    int action = 0;
    // only the first trigger in front of the hero is handled
    int i = 0;
    // i is fixed at 0, so this test only checks that at least one trigger matched.
    if (i < triggers.size()) {
      GameSprite trigger = (GameSprite) triggers.elementAt(i);
      if (trigger.getType() == GameSprite.TYPE_NPC) {
        action = GameSprite.TYPE_NPC;
        String text = ((NpcSprite) trigger).getText();
        // Quest text from dispatch with code 0 takes priority; the NPC's own text is the fallback,
        // and nothing is shown when both are empty.
        String[] messages = (String[]) questManager.dispatch(
            trigger.getId(),
            0, "");
        if (messages == null || messages.length == 0) {
          messages = (text == null) ? null : new String[]{text};
        }
        if (messages != null) {
          MessageDialog dialog = new MessageDialog(hero.getX(), hero.getY(),
              trigger.getX(), trigger.getY(), messages,
              dialogManager, this);

          // The dialog is pushed only when no screen is active or the active one is in
          // STATE_VISIBLE; otherwise nothing is shown, but action still reports TYPE_NPC.
          if (dialogManager.getActiveScreen() == null
              || dialogManager.getActiveScreen().getState() == BaseDialog.STATE_VISIBLE) {
            dialogManager.pushScreen(dialog);
          }
        }
      } else if (trigger.getType() == GameSprite.TYPE_SHOP) {
        action = GameSprite.TYPE_SHOP;
        // Stored before the greeting so that the goods list is already set when close() opens
        // buyDialog.
        shopGoods = ((ItemSprite) trigger).getItemIds();
        // Closing this greeting removes it from the manager first, then opens buyDialog through
        // showDialog, then sets blocked so that handleMenuKeys ignores menu keys.
        final BaseDialog alarm = new MessageDialog(hero.getX(), hero.getY(),
            trigger.getX(), trigger.getY(),
            new String[]{"M:出门在外,要多准备些不时之需啊."},
            dialogManager, this) {
          public void close() {
            manager.removeScreen(this);
            GameScreen.this.showDialog("buyDialog");
            GameScreen.this.setBlocked(true);
          }
        };
        // Under the same active-screen rule the greeting may be skipped, and then the shop does
        // not open for this press.
        if (dialogManager.getActiveScreen() == null
            || dialogManager.getActiveScreen().getState() == BaseDialog.STATE_VISIBLE) {
          dialogManager.pushScreen(alarm);
          alarm.setState(BaseDialog.STATE_IDLE);
        }
      } else if (trigger.getType() == GameSprite.TYPE_STATUE) {
        // dispatch runs first, so findState reads the state as it stands after this interaction.
        questManager.dispatch(trigger.getId(), 6, null);
        int idx = questManager.findState(trigger.getId(), 6);
        // When findState returns STATE_DONE, the trigger plays its frames instead of
        // showing text.
        if (idx != ResourceLoader.STATE_DONE) {
          String[] messages = new String[]{questManager.findText(trigger.getId(), 6)};
          if (messages != null) {
            MessageDialog dialog = new MessageDialog(hero.getX(), hero.getY(),
                trigger.getX(), trigger.getY(),
                messages, dialogManager, this);

            if (dialogManager.getActiveScreen() == null
                || dialogManager.getActiveScreen().getState() == BaseDialog.STATE_VISIBLE) {
              dialogManager.pushScreen(dialog);
              dialog.setState(BaseDialog.STATE_IDLE);
            }
          }
        } else {
          ((AnimatedSprite) trigger).playFrames();
        }
      }
    }
    return action;
  }

  /**
   * Deals hero.getAttack() damage to the first trigger in reach and returns TYPE_MONSTER when that
   * trigger is a monster; otherwise it returns 0 without trying the triggers behind it.
   */
  public int applyTrigger() {
    Vector triggers = findTriggers(1);
    if (triggers == null) {
      return -1;
    }

    int action = 0;
    // only the first trigger in front of the hero is attacked
    int i = 0;
    if (i < triggers.size()) {
      GameSprite trigger = (GameSprite) triggers.elementAt(i);
      if (trigger.getType() == GameSprite.TYPE_MONSTER) {
        action = GameSprite.TYPE_MONSTER;
        int damage = hero.getAttack();
        ((MonsterSprite) trigger).takeDamage(damage);
      }
    }
    return action;
  }

  /**
   * Hits every monster whose center is within 35 pixels of the hero's center on both axes with
   * hero.getMaxPower() damage, then takes 30 from stats[4] with a floor of 0; e.g. 45 becomes 15
   * and 20 becomes 0.
   */
  private int castSkill() {
    Vector triggers = findTriggers(2);
    int action = 0;
    for (int i = 0; i < triggers.size(); i++) {
      GameSprite trigger = (GameSprite) triggers.elementAt(i);
      if (trigger.getType() == GameSprite.TYPE_MONSTER) {
        action = GameSprite.TYPE_MONSTER;
        int damage = hero.getMaxPower();
        ((MonsterSprite) trigger).takeDamage(damage);
      }
    }
    int sp = hero.stats[4] - 30;
    hero.stats[4] = sp >= 0 ? sp
        : 0;
    return action;
  }

  /**
   * Last result of processTriggers; while it equals TYPE_NPC or TYPE_SHOP, drawScene does not pass
   * keys to the hero.
   */
  int pendingAction;

  /**
   * Works on the offset from the hero's center to the trigger's center. Flag 1 requires that
   * offset to lie within half the trigger's size plus hitMargin on each axis, then checks the
   * facing side. Flag 2 accepts a center within radius on both axes, and any other flag returns
   * false.
   */
  private boolean checkTrigger(GameSprite trigger, int heroX, int heroY,
                               int heroHeight, int heroWidth, int radius,
                               int flag) {
    boolean result = false;

    int centerX = trigger.getX() + trigger.getWidth() / 2;
    int centerY = trigger.getY() + trigger.getHeight() / 2;
    int relativeX = centerX - heroX - heroWidth / 2;
    int relativeY = centerY - heroY - heroHeight / 2;

    if (1 == flag) {
      if (Math.abs(relativeX) > this.hitMargin + trigger.getWidth() / 2) {
        return false;
      }
      if (Math.abs(relativeY) > this.hitMargin + trigger.getHeight() / 2) {
        return false;
      }

      // the trigger must lie on the side the hero is facing
      switch (hero.getFacing()) {
        // Each facing accepts the half-plane on one side of a diagonal through the hero's center;
        // e.g. an offset of (20, 5) passes facings 0 and 3 but not 1 or 2, and a facing outside
        // 0–3 leaves result false.
        case 0:
          result = (relativeY < relativeX);
          break;
        case 1:
          result = (relativeY > relativeX);
          break;
        case 2:
          result = (relativeY < -relativeX);
          break;
        case 3:
          result = (relativeY > -relativeX);
          break;
        default:
      }
    } else if (2 == flag) {
      if (Math.abs(relativeX) < radius && Math.abs(relativeY) < radius) {
        result = true;
      }
    }
    return result;
  }

  /**
   * Tests every actor with checkTrigger using a fixed radius of 35 and returns an empty Vector
   * when none match.
   */
  private Vector findTriggers(int flag) {
    Vector triggers = new Vector();
    int heroHeight = hero.getHeight();
    int heroWidth = hero.getWidth();
    int heroX = hero.getX();
    int heroY = hero.getY();
    int radius = 35;
    for (int i = 0; i < sceneMap.actors.size(); i++) {
      GameSprite trigger = (GameSprite) sceneMap.actors.elementAt(i);
      if (checkTrigger(trigger, heroX, heroY, heroHeight, heroWidth, radius,
          flag)) {
        triggers.addElement(trigger);
      }
    }
    return triggers;
  }

  /**
   * Blacks out the unfilled right part of each 46-pixel bar: hpWidth comes from stats[2] over
   * levelTable[level][1], and mpWidth from stats[4] over levelTable[level][2]. E.g. stats[2] = 30
   * with a maximum of 60 gives hpWidth 23, so the 23 pixels from x 55 are filled black.
   */
  private void drawHud(Graphics g) {
    g.drawImage(hudImage, 0, 0, 0);
    g.setColor(0);
    int hpWidth = (hero.stats[2] * 46) / hero.levelTable[hero.stats[0]][1];
    g.fillRect(32 + hpWidth, 7, 46 - hpWidth, 5);
    g.setColor(0);
    int mpWidth = (hero.stats[4] * 46) / hero.levelTable[hero.stats[0]][2];
    g.fillRect(114 + mpWidth, 7, 46 - mpWidth, 5);
  }

  /**
   * Stops any music, rebuilds the quest from the game_task configs when configs are found,
   * reapplies saved handler states, loads the scene, then places the hero and copies stats,
   * inventory, the intro counter and skill rows. Returns false only for a null record; needsRedraw
   * is cleared in both cases.
   */
  public boolean loadState(GameRecord record) {
    needsRedraw = false;
    if (record == null) {
      return false;
    }
    // Errors from stopping the previous player are ignored so that restoring continues.
    try {
      if (bgm != null) {
        bgm.stop();
        bgm = null;
      }
    } catch (Exception ex) {
    }
    String taskName = record.taskName;
    if (taskName != null) {
      NpcConfig[] npcConfigs = ResourceLoader
          .readNpcConfigs(ResourceIndex.getOffset("game_task"));
      if (npcConfigs != null && npcConfigs.length > 0) {
        Quest quest = new Quest(npcConfigs, taskName);
        questManager.clear();
        questManager.add(quest);
      }
    }
    // Each saved row is {handler value, state, count}; rows of any other length, and rows with no
    // matching handler in the first quest, are skipped.
    int[][] questState = record.taskState;
    if (questState != null && questState.length > 0) {
      Hashtable entries = questManager.first().getEntries();
      for (int i = 0; i < questState.length; i++) {
        if (questState[i].length == 3) {
          Object handler = entries
              .get(new Integer(questState[i][0]));
          if (handler != null) {
            EventHandler h = (EventHandler) handler;
            h.setState(questState[i][1], false);
            h.setCount(questState[i][2]);
          }
        }
      }
    }
    String sceneId = record.sceneName;
    if (sceneId != null) {
      sceneMap.loadScene(sceneId, super.layerManager, hero, sceneTitle);
    }
    // Uses the reference pixel, as saveState does, so a saved position restores to the same spot.
    hero.setRefPixelPosition(record.sceneJerryX, record.sceneJerryY);
    // Facings 2 and 3 mirror the sprite and facings 0 and 1 do not; any other value leaves the
    // transform unchanged but is still stored by setFacing.
    if (2 == record.jerryWay) {
      hero.setTransform(Sprite.TRANS_MIRROR);
    } else if (0 == record.jerryWay) {
      hero.setTransform(Sprite.TRANS_NONE);
    } else if (3 == record.jerryWay) {
      hero.setTransform(Sprite.TRANS_MIRROR);
    } else if (1 == record.jerryWay) {
      hero.setTransform(Sprite.TRANS_NONE);
    }
    hero.setFacing(record.jerryWay);
    // Stats are taken only from an 11-element array, and that array reference becomes hero.stats.
    if (record.jerryState != null && record.jerryState.length == 11) {
      hero.stats = record.jerryState;
    }
    if (record.pack != null) {
      hero.inventory = record.pack;
    }
    // A positive value lets drawScene run advanceIntro again.
    introTick = record.outoPlay;
    // Saved columns 0, 1 and 2 go back to columns 0, 8 and 2 of each table row; the saved row
    // count must not exceed the table's row count.
    if (record.saveAnagenesis != null) {
      int count = record.saveAnagenesis.length;
      for (int i = 0; i < count; i++) {
        hero.skillTable[i][0] = record.saveAnagenesis[i][0];
        hero.skillTable[i][8] = record.saveAnagenesis[i][1];
        hero.skillTable[i][2] = record.saveAnagenesis[i][2];
      }
    }
    if (record.saveintSkills != null) {
      int count = record.saveintSkills.length;
      for (int i = 0; i < count; i++) {
        hero.magicTable[i][0] = record.saveintSkills[i][0];
        hero.magicTable[i][8] = record.saveintSkills[i][1];
        hero.magicTable[i][2] = record.saveintSkills[i][2];
      }
    }
    System.gc();
    return true;
  }

  /**
   * Positive values drive advanceIntro; 0 or below means normal play. A new game starts at 1.
   */
  public int introTick = 1;

  /**
   * Alternates between frame and frame + 1; e.g. repeated calls with 4 show 4, 5, 4, 5.
   */
  private void toggleFrame(int frame) {
    frameIndex = (frameIndex == frame) ? frame + 1 : frame;
    hero.setFrame(frameIndex);
  }

  public static int heroFrameWidth = 28;
  public static int heroFrameHeight = 36;
  static final int STATE_WALK = 2;
  static final int STATE_IDLE = 0;
  static final int STATE_RUN = 1;
  /**
   * sceneManager receives loading progress, sceneMap holds the map layer, actors and sprites, and
   * dialogManager stacks the dialog screens.
   */
  public com.calroren.ui.SceneManager sceneManager = null;
  public com.calroren.example.rpg.scene.SceneManager sceneMap = null;
  public com.calroren.example.dialog.SceneManager dialogManager = null;
  public QuestManager questManager = null;
  public DataTable goodsConfig = null;
  static GameScreen instance = null;

  public GameScreen() {
    loadImages();
  }

  /**
   * Loads the icons, cuts 43x45 frames from the skill image for the effect sprite, and paints the
   * static HUD once. The edge pieces go at the two edges and the middle piece at the center. Each
   * bar sits just left of the right or middle piece, and each icon just right of the left or
   * middle piece. makeWhiteTransparent then produces the image that drawHud draws.
   */
  private void loadImages() {
    String file = "jerySkill.png";
    skillIcon = ImageCache.getImage(ResourceIndex.getOffset(file));
    file = "pl.png";
    leftIcon = ImageCache.getImage(ResourceIndex.getOffset(file));
    file = "pm.png";
    centerIcon = ImageCache.getImage(ResourceIndex.getOffset(file));
    file = "pr.png";
    rightIcon = ImageCache.getImage(ResourceIndex.getOffset(file));
    file = "hp.png";
    hpIcon = ImageCache.getImage(ResourceIndex.getOffset(file));
    file = "sp.png";
    spIcon = ImageCache.getImage(ResourceIndex.getOffset(file));
    file = "hp_bar.png";
    hpBar = ImageCache.getImage(ResourceIndex.getOffset(file));
    file = "sp_bar.png";
    spBar = ImageCache.getImage(ResourceIndex.getOffset(file));
    effectSprite = new Sprite(skillIcon, 43, 45);
    // compose the static part of the HUD once
    Image raw = Image.createImage(super.width, hudHeight);
    Graphics g = raw.getGraphics();
    g.drawImage(leftIcon, 0, 0, 0);
    g.drawImage(rightIcon, super.width - rightIcon.getWidth(), 0, 0);
    g.drawImage(centerIcon, super.width / 2 - centerIcon.getWidth() / 2, 0, 0);
    g.drawImage(spBar, super.width - rightIcon.getWidth() - spBar.getWidth(), 0, 0);
    g.drawImage(hpBar, super.width / 2 - centerIcon.getWidth() / 2 - hpBar.getWidth(), 0, 0);
    g.drawImage(hpIcon, leftIcon.getWidth(), 0, 0);
    g.drawImage(spIcon, super.width / 2 + centerIcon.getWidth() / 2, 0, 0);
    hudImage = ImageCache.makeWhiteTransparent(raw);
    raw = null;
  }

  public static String lastMessage = null;
  public HeroSprite hero = null;
  /**
   * Top-left corner of the view window in map pixels; set by centerCamera and subtracted from map
   * coordinates when drawing.
   */
  public int cameraX = 0;
  public int cameraY = 0;
  MessageDialog messageDialog = null;
  public String[] sceneTitle = new String[]{""};

  /**
   * When given, parameter is an Object[] with a GameRecord at 0 and a GameDataLoader at 1. With
   * a loader, the managers, goods table and both menus come from awaitObjects() at indices 0 to 5
   * in that order; otherwise they are built here.
   */
  public void loadResources(com.calroren.ui.SceneManager sceneManager, Object parameter) {
    this.sceneManager = sceneManager;
    GameScreen.random.setSeed(System.currentTimeMillis());
    this.sceneManager.setProgress(10);
    GameDataLoader loader = null;
    // Index 1 of the parameter array is read as the loader, and index 0 as the record further
    // down.
    if (parameter != null) {
      loader = ((GameDataLoader) ((Object[]) parameter)[1]);
    }
    if (null == loader) {
      sceneMap = new com.calroren.example.rpg.scene.SceneManager(this);
    } else {
      sceneMap = (com.calroren.example.rpg.scene.SceneManager) loader.awaitObjects()[0];
    }
    if (null == loader) {
      dialogManager = new com.calroren.example.dialog.SceneManager(this);
    } else {
      dialogManager = (com.calroren.example.dialog.SceneManager) loader.awaitObjects()[1];
    }
    this.sceneManager.setProgress(20);
    if (null == loader) {
      questManager = new QuestManager();
    } else {
      questManager = (QuestManager) loader.awaitObjects()[2];
    }
    if (null == loader) {
      goodsConfig = new DataTable("goodsconf_goods");
    } else {
      goodsConfig = (DataTable) loader.awaitObjects()[3];
    }
    this.sceneManager.setProgress(30);
    try {
      Image image = ImageCache.fetchImage(ResourceIndex
          .getOffset("s-0.png"));
      hero = new HeroSprite(image, heroFrameWidth, heroFrameHeight, this);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    // Without a record a new game is built: scene_1 at (130, 130) with facing 3, items 110001 and
    // 110004 put with 2 and 1, intro counter 1, and the hero's current stats.
    if (parameter != null && ((Object[]) parameter)[0] != null) {
      loadState((GameRecord) ((Object[]) parameter)[0]);
    } else {
      String startupScene = "scene_1";
      int startupX = 130;
      int startupY = 130;
      int startupFacing = 3;
      String taskName = "mzmTaskName";
      KeyCounter startupPack = new KeyCounter();
      startupPack.put(110001, 2);
      startupPack.put(110004, 1);
      int[][] qstate = null;
      int[] hstate = hero.stats;
      // Each grow and spell row is {column 0, column 8, column 2} in the order loadState applies
      // them.
      int[][] grow = {
          {0, 0, 51},
          {1, 0, 57}
      };
      int[][] spell = {
          {0, 0, 49},
          {1, 0, 55}
      };
      GameRecord required = new GameRecord(taskName, qstate, startupScene,
          startupX, startupY,
          startupFacing, hstate, startupPack, 1,
          grow, spell);
      // Only this path takes needsRedraw from loadState, so tile animation runs after a new game
      // but not after loading a saved record.
      needsRedraw = loadState(required);
    }
    if (null == loader) {
      menuDialog = new MenuDialog(hero, dialogManager, this);
    } else {
      menuDialog = (MenuDialog) loader.awaitObjects()[4];
    }
    if (null == loader) {
      itemDialog = new PauseMenuDialog(hero, dialogManager, this);
    } else {
      itemDialog = (PauseMenuDialog) loader.awaitObjects()[5];
    }
  }

  public static Random random = new Random();

  // direction keys pass through; any other key toggles the remembered key
  private int filterKey(int keycode) {
    if (keycode == KEY_UP || keycode == KEY_NUM2 || keycode == KEY_DOWN
        || keycode == KEY_NUM8 || keycode == KEY_RIGHT
        || keycode == KEY_NUM6 || keycode == KEY_LEFT || keycode == KEY_NUM4) {
      return keycode;
    }
    // Pressing the same non-direction key again clears it, so keys A, A, B yield A, 0, B.
    if (keycode == lastKey2) {
      lastKey2 = 0;
    } else {
      lastKey2 = keycode;
    }
    return lastKey2;
  }

  public String caption = "";
  /**
   * Read and written only through the synchronized getSpeed and setSpeed.
   */
  private int speed = 1;

  public synchronized int getSpeed() {
    return speed;
  }

  /**
   * Clears the screen to black, then draws one frame. Without a ready dialog it runs the intro or
   * hero input, centers the camera, and paints the layers, actors, sprite frames, skill ring, HUD
   * and path dots; with a dialog it paints only the layers and HUD. Any exception is printed, so
   * the scene-load step after the try still runs.
   */
  public void drawScene(Graphics g) {
    int actor;
    g.setColor(0, 0, 0);
    g.fillRect(0, 0, super.width, super.height);
    try {
      frameStart = System.currentTimeMillis();
      // filterKey runs on every frame, so a key that getLastKey keeps reporting is toggled on and
      // off.
      int keycode = filterKey(getLastKey());
      boolean hasDialog = false;
      if (dialogManager != null && dialogManager.hasReadyScreen()) {
        hasDialog = true;
      }
      if (!hasDialog) {
        if (introTick > 0) {
          advanceIntro();
        } else {
          updateStart = System.currentTimeMillis();
          // Fire or 5 here attacks through applyTrigger, while the same keys in onKeyPressed talk
          // through processTriggers.
          if (pendingAction != GameSprite.TYPE_SHOP
              && pendingAction != GameSprite.TYPE_NPC
              && !skillPending) {
            hero.handleKeyInput(keycode, g);
            if (keycode == KEY_FIRE || keycode == KEY_NUM5) {
              applyTrigger();
            }
          }
        }
        // The camera is set after movement so that the view follows the hero within the same
        // frame.
        centerCamera(hero);
        g.setColor(0, 0, 0);
        if (needsRedraw) {
          sceneMap.animateTiles(sceneMap.mapLayer);
        }
        // Painting holds the layerManager lock so that it does not interleave with other code
        // synchronizing on it.
        synchronized (super.layerManager) {
          renderStart = System.currentTimeMillis();
          super.layerManager.paint(g, 0, 0);
        }
        renderEnd = System.currentTimeMillis();
        if (showTriggers) {
          int heroX = hero.getX();
          int heroY = hero.getY();
          int mapWidth = sceneMap.mapLayer.getWidth();
          int mapHeight = sceneMap.mapLayer.getHeight();
          // Actors are drawn from the last index to the first, each receiving its own index.
          for (actor = sceneMap.actors.size() - 1; actor >= 0; actor--) {
            ((GameSprite) sceneMap.actors.elementAt(actor)).render(
                g, heroX, heroY, mapWidth, mapHeight, actor);
          }
        }
        hudStart = System.currentTimeMillis();
        // Every sprite in sceneMap.sprites advances one frame per drawn frame, even while skill or
        // NPC input is held.
        for (actor = 0; actor < sceneMap.sprites.size(); actor++) {
          Sprite sp = (Sprite) sceneMap.sprites.elementAt(actor);
          sp.nextFrame();
        }
        // The ring shows frames 1, 0, 1, 0; on the fourth frame effectTicks exceeds 3, castSkill
        // applies the damage, and the counter resets.
        if (skillPending) {
          if (effectFrame == 0) {
            effectFrame = 1;
          } else {
            effectFrame = 0;
          }
          hero.paintRing(effectSprite, effectFrame,
              cameraX, cameraY, g);
          effectTicks = effectTicks + 1;
          if (effectTicks > 3) {
            skillPending = false;
            castSkill();
            effectTicks = 0;
          }
        }
        drawHud(g);
        // dotted path from the hero towards the selected map point
        if (sceneMap.selection != null && sceneMap.selection[2] != -1) {
          g.setColor(255, 255, 255);
          int startX = hero.getRefPixelX() - cameraX;
          int startY = hero.getRefPixelY() - cameraY + 15;
          int endX = sceneMap.selection[0] - cameraX + 5;
          int endY = sceneMap.selection[1] - cameraY + 18;
          int size = 4;
          for (int idx = 1; idx < 6; idx++) {
            int[] pt = tangentPoint(idx * 10, startX, startY, endX, endY);
            if (pt != null) {
              g.fillArc(pt[0] - size, pt[1] - size, 2 * size, 2 * size,
                  0, 360);
            }
          }
        }
      } else {
        centerCamera(hero);
        g.setColor(0, 0, 0);
        synchronized (super.layerManager) {
          super.layerManager.paint(g, 0, 0);
        }
        drawHud(g);
      }
      // Menu keys and dialog rendering run on both paths, so dialogs are drawn over the scene.
      handleMenuKeys(keycode);
      dialogManager.render(g);
      frameEnd = System.currentTimeMillis();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    // the loading text is shown for one frame before the scene is loaded
    if (sceneLoadState != 0) {
      // State 1 draws the text and moves to 2; the next frame draws it again, loads pendingScene,
      // places the hero at the pending point and returns to 0.
      if (sceneLoadState == 1 || sceneLoadState == 2) {
        g.setColor(255, 255, 0);
        g.drawString("场景加载中……", 40, super.height / 2, 0);
        if (sceneLoadState == 2) {
          sceneMap.loadScene(pendingScene, super.layerManager, hero, sceneTitle);
          hero.setPosition(pendingX, pendingY);
          sceneLoadState = 0;
        } else {
          sceneLoadState = 2;
        }
      }
      return;
    }
  }

  public boolean isBlocked() {
    return blocked || menuOpen;
  }

  public void onExit() {
  }

  /**
   * Deferred scene load shared across the class: 0 idle, 1 requested, 2 loading on the next frame.
   */
  static int sceneLoadState = 0;
  static String pendingScene = "";
  static int pendingX = 0;
  static int pendingY = 0;

  /**
   * From state 0 it records the target and moves to 1; in state 1 it only advances to 2 and keeps
   * the old target; in state 2 it overwrites the target and stays at 2.
   */
  public static void scheduleSceneLoad(String sceneName, int x, int y) {
    if (sceneLoadState == 0) {
      sceneLoadState = 1;
    } else if (sceneLoadState == 1) {
      sceneLoadState = 2;
      return;
    }
    pendingScene = sceneName;
    pendingX = x;
    pendingY = y;
  }

  public int[] shopGoods;
  /**
   * Captures the first quest's handlers as {value, state, count} rows in enumeration order, which
   * loadState matches by value. With no quest, the name is empty and the rows are null. stats and
   * inventory are passed as the hero's own references, and skill rows take columns 0, 8 and 2, the
   * reverse of loadState.
   */
  public GameRecord saveState() {
    String questName = "";
    int[][] questState = null;
    Quest quest = questManager.first();
    if (quest != null) {
      questName = quest.label;
      Hashtable handlers = quest.getEntries();
      int idx = 0;
      questState = new int[handlers.size()][3];
      Enumeration values = handlers.elements();
      while (values.hasMoreElements()) {
        EventHandler h = (EventHandler) values
            .nextElement();
        questState[idx][0] = h.getValue();
        questState[idx][1] = h.getState();
        questState[idx][2] = h.getCount();
        idx++;
      }
    }
    String sceneName = sceneMap.getSceneId();
    if (sceneName == null) {
      sceneName = "";
    }
    int heroX = hero.getRefPixelX();
    int heroY = hero.getRefPixelY();
    int[] stats = hero.stats;
    KeyCounter pack = hero.inventory;
    int facing = hero.getFacing();
    int[][] anagenesis = new int[hero.skillTable.length][3];
    for (int i = 0; i < anagenesis.length; i++) {
      anagenesis[i][0] = hero.skillTable[i][0];
      anagenesis[i][1] = hero.skillTable[i][8];
      anagenesis[i][2] = hero.skillTable[i][2];
    }
    int[][] intSkills = new int[hero.magicTable.length][3];
    for (int i = 0; i < intSkills.length; i++) {
      intSkills[i][0] = hero.magicTable[i][0];
      intSkills[i][1] = hero.magicTable[i][8];
      intSkills[i][2] = hero.magicTable[i][2];
    }
    return new GameRecord(questName, questState,
        sceneName, heroX, heroY, facing,
        stats, pack, introTick, anagenesis,
        intSkills);
  }

  /**
   * Creates the shared screen on the first call and returns the same object afterwards.
   */
  public static GameScreen getInstance() {
    if (null == instance) {
      instance = new GameScreen();
    }
    return instance;
  }

  /**
   * With no active screen it builds the named dialog, sets it idle and pushes it. If the active
   * screen has a different name, only use, buy and status are pushed on top, and they are not set
   * idle. If the active screen already has this name, each call toggles it between STATE_IDLE and
   * STATE_VISIBLE. Unknown names push nothing.
   */
  public void showDialog(String dialogName) {
    BaseDialog dialog = dialogManager.getActiveScreen();
    if (dialog == null) {
      dialog = null;
      if ("useDialog".equals(dialogName)) {
        dialog = new ItemUseDialog(hero, dialogManager, this, 2);
      } else if ("buyDialog".equals(dialogName)) {
        dialog = new ShopDialog(hero, dialogManager, this);
      } else if ("statusDialog".equals(dialogName)) {
        dialog = new ItemUseDialog(hero, dialogManager, this, 1);
      } else if ("movieDialog1".equals(dialogName)) {
        if (dialogManager != null) {
          String lines = "刑天至此与帝争神，帝断其首，葬之常羊之山，乃以乳为目，以脐为口，操干戚以舞--《海外西经》。"
              +
              "  大荒历三九八年，火族炎帝与土族黄帝为争坂城平原与赤松山大战，黄帝借风伯、旱魅等神之助胜，追炎帝三千余里，与西海之滨将炎帝困于常羊山七日，危急之时，火族战神刑天力抗众敌，以激将之法与黄帝约定二人单挑，若能千招不败则黄帝放火族众人回归本土，黄帝应允，激斗近千招，刑天终不敌黄帝，被黄帝以土族神器应龙剑斩下头颅，为能救得本族众人，刑天使出火族两伤禁法“赤焰裂身诀”，化身图腾，以胸前双乳为目，以脐为口，终战黄帝千招以外，迫使黄帝放火族众人回归本土，刑天却因强使“赤焰裂身诀”受到重创，元神被黄帝禁锢与常羊山颠之上。转瞬千年已过，常羊山下已有村落，炊烟渺渺，我们的故事也就从这里开始了。"
              ;
          dialog = new MovieDialog(lines, dialogManager, this, true, -1, "剧    情");
        }
      } else if ("movieDialog2".equals(dialogName)) {
        String lines1 = "使用方向键或2、4、6、8按键控制行走方向，确认或5按键代表确认和普通攻击，左软键呼出菜单，右软键关闭菜单，在学习技能和变身后，1键使用技能，3键进行变身。游戏菜单中特别提供有‘任务提示’和‘地图寻址’功能，方便玩家查找。";
        dialog = new MovieDialog(lines1, dialogManager, this, true, -1,
            "操作指南");
      } else if ("movieDialog4".equals(dialogName)) {
        String lines2 = "　　很不幸，主角死亡，按右软件重新开始...";
        dialog = new MovieDialog(lines2, dialogManager, this, false, 90, "剧    情");
      }
      if (dialog != null) {
        dialog.setState(BaseDialog.STATE_IDLE);
        dialogManager.pushScreen(dialog);
      }
    } else if (!dialog.getName().equals(dialogName)) {
      dialog = null;
      if ("useDialog".equals(dialogName)) {
        dialog = new ItemUseDialog(hero, dialogManager, this, 2);
      } else if ("buyDialog".equals(dialogName)) {
        dialog = new ShopDialog(hero, dialogManager, this);
      } else if ("statusDialog".equals(dialogName)) {
        dialog = new ItemUseDialog(hero, dialogManager, this, 1);
      }
      if (dialog != null) {
        dialogManager.pushScreen(dialog);
      }
    } else if (dialog.getState() == BaseDialog.STATE_IDLE) {
      dialog.setState(BaseDialog.STATE_VISIBLE);
    } else {
      dialog.setState(BaseDialog.STATE_IDLE);
    }
  }

  /**
   * Ignored while blocked. Key codes 2048 and 4096, as returned by filterKey, open or toggle the
   * use and status dialogs and flip menuOpen.
   */
  private void handleMenuKeys(int key) {
    if (blocked) {
      return;
    }
    if (key == 2048) {
      showDialog("useDialog");
      menuOpen = !menuOpen;
    }
    if (key == 4096) {
      showDialog("statusDialog");
      menuOpen = !menuOpen;
    }
  }

  /**
   * Stopped and cleared by loadState before a record is restored.
   */
  private Player bgm = null;

  /**
   * Called once per frame while introTick is positive and no dialog is ready, so the count pauses
   * while a movie is showing. The first movie opens at 5 and the second at 15, after which the
   * counter is set to -1 and drawScene stops calling this.
   */
  private void advanceIntro() {
    introTick++;
    if (introTick < 5) {
      return;
    }
    if (introTick == 5) {
      showDialog("movieDialog1");
      setBlocked(true);
      return;
    } else if (introTick == 15) {
      showDialog("movieDialog2");
      setBlocked(true);
      introTick = -1;
      return;
    }
  }

  public MenuDialog menuDialog;
  public PauseMenuDialog itemDialog;

  /**
   * Centers the view on the host, limited to 0 at the left and top and to map size minus screen
   * size at the right and bottom. E.g. a 240-wide screen, a 400-wide map and a host center at 350
   * give 230, which is then limited to 160. A map smaller than the screen gives a negative value
   * from the second limit.
   */
  public void centerCamera(CollisionSprite host) {
    int mapWidth = sceneMap.mapLayer.getWidth();
    int mapHeight = sceneMap.mapLayer.getHeight();
    cameraX = Math.max(0, host.getX() + host.getWidth() / 2 - super.width / 2);
    cameraY = Math.max(0, host.getY() + host.getHeight() / 2 - super.height / 2);
    if (cameraX + super.width > mapWidth) {
      cameraX = mapWidth - super.width;
    }
    if (cameraY + super.height > mapHeight) {
      cameraY = mapHeight - super.height;
    }
    super.layerManager.setViewWindow(cameraX, cameraY, super.width,
        super.height);
  }

  public void setBlocked(boolean flag) {
    blocked = flag;
  }

  public synchronized void setSpeed(int step) {
    speed = step;
  }

  /**
   * Uses the same push rule as the trigger dialogs; the new dialog is kept in messageDialog even
   * when it is not pushed.
   */
  private void showMessages(String[] messages) {
    messageDialog = new MessageDialog(hero.getX(), hero.getY(), 0, 0, messages, dialogManager, this);
    if (dialogManager.getActiveScreen() == null
        || dialogManager.getActiveScreen().getState() == BaseDialog.STATE_VISIBLE) {
      dialogManager.pushScreen(messageDialog);
    }
  }

  // integer square root, rounded to the nearest value
  private int sqrtApprox(long num) {
    if (num < 1) {
      return 0;
    }
    int result = 0;
    int increment = 10;
    int start = 1;
    // Steps i through 1, 11, 21, … until i*i reaches num, then walks back to the first j with j*j
    // >= num and picks j or j - 1, whichever square is closer. E.g. num 50 stops at i 11, finds j
    // 8 (64), and returns 7 because 50 - 49 < 64 - 50. Inputs above 991 squared return 0.
    for (int i = start; i < 1000; i += increment) {
      if (i * i == num) {
        result = i;
        break;
      }
      if (i * i > num) {
        for (int j = i - increment + 1; j <= i; j++) {
          if (j * j == num) {
            result = j;
            return result;
          }
          if (j * j > num) {
            if (num - (j - 1) * (j - 1) < j * j - num) {
              result = j - 1;
            } else {
              result = j;
            }
            return result;
          }
        }
        break;
      }
    }
    return result;
  }

  // point at the given distance from (ccx, ccy) towards (pcx, pcy), or null if beyond the target
  private int[] tangentPoint(int radius, int startX, int startY, int destX, int destY) {
    int signX = 1;
    int signY = 1;

    if (destX < startX) {
      signX = -1;
    }
    if (destY < startY) {
      signY = -1;
    }

    int[] result = new int[2];

    // Returns null when start and destination coincide or when the destination is closer than
    // radius.
    if (destX == startX && destY == startY) {
      return null;
    }
    if (Math.abs(destX - startX) * Math.abs(destX - startX)
        + Math.abs(destY - startY) * Math.abs(destY - startY) < radius * radius) {
      return null;
    }
    // Along a vertical or horizontal line the point simply steps radius pixels toward the
    // destination.
    if (destX == startX) {
      result[0] = startX;
      result[1] = startY + signY * radius;
    } else if (destY == startY) {
      result[0] = startX + signX * radius;
      result[1] = startY;
    } else {
      int pointX = 0;
      int pointY = 0;

      // With equal |dx| and |dy| the x step is the rounded root of radius²/2; otherwise it is
      // radius·|dx| divided by the rounded root of the squared distance. The y step follows the
      // same slope. E.g. from (0, 0) toward (30, 40) with radius 10: the root of 2500 is 50, so
      // the x step is 6 and the y step is 40·6/30 = 8, giving (6, 8).
      if (Math.abs(Math.abs(destX - startX) * Math.abs(destX - startX)
          - Math.abs(destY - startY) * Math.abs(destY - startY)) == 0) {
        int ref = radius * radius / 2;
        pointX = startX + signX * sqrtApprox(ref);
      } else {
        int destDistSq = Math.abs(destX - startX) * Math.abs(destX - startX)
            + Math.abs(destY - startY) * Math.abs(destY - startY);
        pointX = startX
            + signX
            * (radius * Math.abs(destX - startX) / sqrtApprox(Math
            .abs(destDistSq)));
      }
      pointY = startY + signY * (Math.abs(destY - startY) * Math.abs(pointX - startX)
          / Math.abs(destX - startX));
      result[0] = pointX;
      result[1] = pointY;

      int maxDistSq = Math.abs(Math.abs(destX - startX) * Math.abs(destX - startX)
          + Math.abs(destY - startY) * Math.abs(destY - startY));
      int pointDistSq = Math.abs(Math.abs(pointX - startX) * Math.abs(pointX - startX)
          + Math.abs(pointY - startY) * Math.abs(pointY - startY));

      // A computed point farther from the start than the destination yields null.
      if (pointDistSq > maxDistSq) {
        return null;
      }
    }

    return result;
  }

  void onTick(int t) {
  }
}
