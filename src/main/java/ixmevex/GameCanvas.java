/*
 * Runs a small role-playing game on a 128-pixel canvas: the constructor starts a game thread that
 * shows a logo, then a five-item menu, then builds the first scene and loops in ticks of about 50
 * ms. Key events only record the last key code; the loop reads it through takeKeyCode and either
 * drives the hero in units[1] and thinks for the other units, or passes it to the open MenuScreen
 * dialog. All drawing goes into a shared 128-by-128 back buffer, which paint copies to the screen
 * before overlaying the dialog or the queued messages. Static fields hold the map size, the camera
 * and the unit grid, and loadScene restores quests, hero stats, inventory, transforms and skills
 * from a GameRecord.
 */
package ixmevex;

import app.scene.ImageCache;
import app.scene.SceneLoader;
import game.quest.QuestGroup;
import game.quest.QuestManager;
import game.quest.QuestTask;
import game.data.ActionRecord;
import game.data.MapEntry;
import game.data.ResourceLoader;
import game.data.ResourceOffsets;
import app.save.GameRecord;
import app.save.GameStore;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;


public class GameCanvas extends Canvas
  implements Runnable
{
  public static final int DOWN = -2;
  public static final int FIRE = -5;
  /**
   * The state bytes set in the constructor run from 0 to 8 with stateGame at 6; paint switches on
   * the same numbers written as literals, so both must change together.
   */
  public final byte stateGame;
  public final byte stateLoading;
  public static final int LEFT = -3;
  final byte heroFrameHeight;
  final byte heroFrameWidth;
  public static final byte TILE_SMALL = 8;
  public static final byte TILE_LARGE = 16;
  public final byte stateCredits;
  public final byte stateSave;
  public final byte stateIntro;
  public final byte stateLogo;
  public final byte stateNoSave;
  public final byte stateMenu;
  public final byte stateRestart;
  public static final int RIGHT = -4;
  final int defaultRange;
  public static final int UP = -1;
  /**
   * Matches the map's 40 rows by 20 columns of tiles; a cell value divided by ten is an index into
   * units, and drawMap paints every cell whose quotient is above zero, row by row, so units in
   * lower rows are drawn over those above.
   */
  public static short[][] unitGrid = new short[40][20];
  /**
   * Slot 1 always holds the hero: loadScene creates it there and the game loop gives it the key
   * instead of calling think.
   */
  public Unit[] units;
  public static Image groundImages = null;
  
  boolean busy;
  boolean keyHeld;
  
  /**
   * Flips on every tick of the game loop: true ticks handle input, unit logic and map drawing,
   * false ticks only let the camera follow the hero.
   */
  public boolean frameToggle;
  boolean dialogOpen;
  Image backBuffer = null;
  Graphics backGraphics = null;
  
  public MenuScreen dialog;
  
  /**
   * Sized to the units array when constructed, one slot per unit index.
   */
  public String[] labels;
  public boolean sceneLoading;
  public boolean running;
  public QuestManager taskManager;
  public Thread gameThread;
  public Hashtable goodsTable;
  int messageY;
  /**
   * One row per name in titles; loadScene overwrites columns 0, 8 and 2 from a save, and the row
   * count of the save must not exceed the two rows built here.
   */
  public int[][] transformConfig;
  
  /**
   * Parallel to skillNames and restored by loadScene in the same columns as transformConfig.
   */
  public int[][] skillConfig;
  
  public int targetX;
  
  public int targetY;
  
  boolean sceneDirty;
  
  private int lastKey;
  
  long lastKeyTime;
  int frameCounter;
  /**
   * Indexed by the hero's stats[0]; drawHud divides by column 1 for the health bar and by column 2
   * for the magic bar.
   */
  public static int[][] levelTable;
  int progress;
  public Vector inventory;
  Image[] images;
  public static byte[][] mapData;
  public static int tileRows;
  public static int tileCols;
  public static int mapHeight;
  /**
   * Together with mapHeight this is 320 pixels, the size of the 20-by-40 layer of 16-by-8 tiles
   * built in buildScene, and centerCamera clamps against it.
   */
  public static int mapWidth = 320;
  
  byte menuIndex;
  
  public static int cameraX;
  
  public static int cameraY;
  
  int messageTimer;
  
  public int messageDuration;
  
  Sprite menuSprite;
  
  public GameRecord task = null;
  
  public static Random random;
  
  public SceneLoader sceneLoader;
  
  public Sprite skillSprite;
  Image logoImage;
  Image hudImage;
  static String[] statNames;
  public byte gameState;
  
  static
  {
    mapHeight = 320;
    mapData = null;
    

    random = new Random();
    statNames = new String[] { "级别", "经验", "攻击", "生命", "防御", "魔法", "武器", "衣服" };
    


    levelTable = new int[][] {
      new int[] { -1, 50, 50, 10, 2 }, 
      new int[] { 20, 50, 50, 10, 2 }, 
      new int[] { 29, 65, 55, 12, 2 }, 
      new int[] { 43, 82, 61, 13, 3 }, 
      new int[] { 64, 102, 67, 15, 3 }, 
      new int[] { 93, 125, 73, 17, 4 }, 
      new int[] { 137, 151, 81, 20, 5 }, 
      new int[] { 202, 181, 89, 23, 6 }, 
      new int[] { 297, 216, 97, 27, 7 }, 
      new int[] { 436, 256, 107, 31, 9 }, 
      new int[] { 641, 302, 118, 35, 10 }, 
      new int[] { 942, 355, 130, 40, 12 }, 
      new int[] { 1385, 415, 143, 47, 15 }, 
      new int[] { 2036, 585, 157, 54, 18 }, 
      new int[] { 2993, 565, 173, 62, 21 }, 
      new int[] { 4400, 658, 190, 71, 26 }, 
      new int[] { 6468, 764, 209, 81, 31 }, 
      new int[] { 9508, 886, 230, 94, 37 }, 
      new int[] { 13977, 1026, 253, 108, 44 }, 
      new int[] { 20547, 1188, 278, 124, 53 }, 
      new int[] { 30204, 1373, 306, 142, 64 } };
  }
  

  public GameCanvas()
  {
    progress = 0;
    sceneLoading = false;
    pendingSceneName = "";
    units = new Unit[70];
    heroFrameWidth = 25;
    heroFrameHeight = 32;
    defaultRange = 50;
    running = false;
    lastKey = 0;
    dialogOpen = false;
    dialog = new MenuScreen(this);
    inventory = new Vector();
    gameState = 0;
    
    // Values must stay in step with the literal cases in paint's switch.
    stateGame = 6;
    

    stateLogo = 0;
    stateMenu = 1;
    stateLoading = 2;
    stateIntro = 3;
    stateSave = 4;
    stateCredits = 5;
    

    stateNoSave = 7;
    stateRestart = 8;
    
    logoImage = null;
    menuSprite = null;
    
    menuIndex = 0;
    transports = new Vector();
    shops = new Vector();
    labels = new String[this.units.length];
    
    taskManager = null;
    sceneLoader = null;
    goodsTable = null;
    mapLayer = null;
    gameThread = null;
    hudImage = null;
    busy = false;
    showHud = false;
    skillSprite = null;
    images = null;
    messageDuration = 10;
    frameToggle = true;
    lastKeyTime = 0L;
    keyHeld = false;
    lastTickTime = 0L;
    

    titles = new String[] { "赤焰狼身", "赤焰裂身诀" };
    

    transformConfig = new int[][] {
      new int[] { 0, 1, 51, 150, 20, 20, 28, 36, 0, 50 }, 
      new int[] { 1, 2, 57, 200, 40, 40, 40, 41, 0, 80 } };
    

    skillNames = new String[] { "天火", "火环" };
    

    skillConfig = new int[][] {
      new int[] { 0, 0, 49, 5, 20, 20, 0, 0, 0, 0 }, 
      new int[] { 1, 1, -999, 5, 40, 20, 0, 0, 0, 0 } };
    

    messageQueue = new Vector();
    messageTimer = 0;
    
    messageY = 10;
    sceneDirty = false;
    frameCounter = 0;
    

    // The back buffer is fixed at 128 by 128 pixels, and the camera offsets of 64 and 74 in
    // centerCamera and run assume that screen size.
    setFullScreenMode(true);
    
    try
    {
      backBuffer = Image.createImage(128, 128);
      backGraphics = backBuffer.getGraphics();
      
      // Starting the thread last means run begins with gameState still 0, so the logo path is
      // taken first.
      gameThread = new Thread(this);
      gameThread.start();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  

  /**
   * Expects buildScene to have created the images array; called before that, images is null and
   * the first index fails.
   */
  public void releaseResources()
  {
    inventory.removeAllElements();
    progress = 0;
    images[0] = null;
    images[1] = null;
    images[2] = null;
    images = null;
    groundImages = null;
    hudImage = null;
    skillSprite = null;
    mapLayer = null;
    taskManager = null;
    sceneLoader = null;
  }
  

  /**
   * Needs taskManager and sceneLoader from buildScene before use. On a null record it returns
   * false with sceneLoading left true and the camera already reset to 0.
   */
  public boolean loadScene(GameRecord task)
    throws IOException
  {
    ImageCache.clear();
    cameraX = 0;
    cameraY = 0;
    System.gc();
    sceneLoading = true;
    
    if (task == null) {
      return false;
    }
    String taskName = task.taskName;
    

    if (taskName != null)
    {
      // Any previous quest groups are dropped so that only the group built from the game_task
      // records remains.
      taskManager.clearGroups();
          
      ActionRecord[] instructions = 
        ResourceLoader.loadActionRecords(
        ResourceOffsets.getOffset("game_task"));
      
      if ((instructions != null) && (instructions.length > 0))
      {
        QuestGroup tg = 
          new QuestGroup(instructions, taskName);
        taskManager.addGroup(tg);
      }
    }
    
    // The loading bar is drawn with progress as its pixel width, so 30 fills 30 of its 80 pixels.
    setProgress(30);
    

    String scene = task.sceneName;
    if (scene != null)
    {
      sceneLoader.loadScene(scene, null, this);
    }
    

    int[] stats = new int[] { 50, 15, 8, 0, 0, 0 };
    
    // The hero is rebuilt from images[0] with 25-by-32 frames each time a record is loaded; its
    // default stats are replaced below when the record carries saved ones.
    units[1] = 
      new Unit(images[0], heroFrameWidth, heroFrameHeight, 4, 8, 27, (short)1, stats, null, this, 2, 0);
    
    units[1].setHitBox(8, 27, 8, 5);
    
    units[1].stats[5] = 50;
    
    units[1].stats[0] = 1;
    

    int[][] taskState = task.taskState;
    // Each saved row is read as task id, state and progress; rows of any other length, or ids
    // missing from the first group, are skipped.
    if ((taskState != null) && (taskState.length > 0))
    {
      // Saved states only reach the first group, the one added above from game_task.
      Hashtable ts = taskManager.getFirstGroup().getTasks();
      
      for (int i = 0; i < taskState.length; i++)
      {
        int[] row = taskState[i];
        if (row.length == 3)
        {
          Object key = new Integer(taskState[i][0]);
          Object value = ts.get(key);
          if (value != null)
          {
            QuestTask t = (QuestTask)value;
            t.setState(taskState[i][1], false);
            t.setProgress(taskState[i][2]);
          }
        }
      }
    }
    
    int[] pt = task.jerryState;
    
    if (pt != null) {
      units[1].stats = pt;
      units[1].teleportTo(task.sceneJerryX, 
        task.sceneJerryY);
    }
    
    // Centring uses the restored position, so it must come after teleportTo.
    centerCamera(units[1].posX, units[1].posY);
    
    units[1].act(RIGHT);
    

    Vector p = task.pack;
    
    if (p != null) {
      inventory = p;
    }
    
    // Save rows hold three values that land in columns 0, 8 and 2 of each config row, in that
    // order.
    if (task.saveAnagenesis != null)
    {
      int l = task.saveAnagenesis.length;
      for (int i = 0; i < l; i++)
      {
        transformConfig[i][0] = task.saveAnagenesis[i][0];
        

        transformConfig[i][8] = task.saveAnagenesis[i][1];
        
        transformConfig[i][2] = task.saveAnagenesis[i][2];
      }
    }
    
    if (task.saveintSkills != null)
    {
      int l = task.saveintSkills.length;
      for (int i = 0; i < l; i++)
      {
        skillConfig[i][0] = task.saveintSkills[i][0];
        

        skillConfig[i][8] = task.saveintSkills[i][1];
        
        skillConfig[i][2] = task.saveintSkills[i][2];
      }
    }
    

    task = null;
    return true;
  }
  


  /**
   * Receives raw key codes: LEFT, RIGHT and FIRE, or the '4', '6' and '5' keys. The index wraps
   * within 0 to 4 and doubles as the menuSprite frame.
   */
  private void handleMenuKey(int keyCode)
  {
    // Example: with menuIndex at 0, LEFT decrements to -1 and wraps to 4; with it at 4, RIGHT
    // wraps to 0.
    switch (keyCode)
    {
    case LEFT: 
    case KEY_NUM4: 
      menuIndex = (byte)(--menuIndex < 0 ? 4 : menuIndex);
      break;
    case RIGHT: 
    case KEY_NUM6: 
      menuIndex = (byte)(++menuIndex > 4 ? 0 : menuIndex);
      break;
    case FIRE: 
    case KEY_NUM5: 
      switch (menuIndex)
      {
      

      case 0: 
        task = null;
        gameState = stateLoading;
        break;
      

      // A stored record named "mzmTaskName" resumes the game; with none, the no-save screen is
      // shown until key code -7 returns to the menu.
      case 1: 
        task = GameStore.loadGame("mzmTaskName");
        if (task != null) {
          gameState = stateLoading;
        } else
          gameState = stateNoSave;
        break;
      // Opens the dialog as a message box holding the control help text; the loop in run then
      // feeds keys to it while dialogOpen is true.
      case 2: 
        openDialog(MenuScreen.MODE_MESSAGE, -1, null);
        dialog.showMessage(
          
          "　　使用方向键或２、４、６、８按键控制行走方向，确认或５按键代表确认和普通攻击，右软键呼出菜单，左软键关闭菜单，在学习技能和变身后，３、９键进行变身，１、７键使用技能。菜单中特别提供＂任务提示＂和＂地图寻址＂功能。", MenuScreen.MODE_MESSAGE);
        

        break;
      
      case 3: 
        gameState = stateCredits;
        break;
      case 4: 
        MIDletTest.exitApp();
      }
      
      break;
    }
  }
  

  /**
   * Inventory entries are int pairs of id and count. Returns the count left, or 0 when the entry
   * is emptied and removed or no entry matches; for example {5, 3} consumed by 1 leaves 2, and
   * consumed by 3 is removed and returns 0.
   */
  public int consumeItem(int itemId, int amount)
  {
    int count = 0;
    for (int i = 0; i < inventory.size(); i++)
    {
      int[] item = (int[])inventory.elementAt(i);
      if (item[0] == itemId) {
        item[1] -= amount;
        count = item[1];
        if (item[1] <= 0)
        {
          inventory.removeElement(item);
          return 0;
        }
        break;
      }
    }
    return count;
  }
  

  /**
   * Keyed by Integer item id; stays null until buildScene loads the goods table, so calls before
   * then fail.
   */
  public MapEntry findGoods(int target)
  {
    return (MapEntry)goodsTable.get(new Integer(target));
  }
  


  /**
   * Returns the stored key and decides whether it stays. With a dialog open each key is delivered
   * once. A short tap, flagged by keyReleased as keyHeld, is delivered once and then cleared.
   * Otherwise the key stays until keyReleased clears it, so a held direction repeats every input
   * tick.
   */
  int takeKeyCode()
  {
    int result = lastKey;
    if (dialogOpen) {
      lastKey = 0;
    }
    else if (keyHeld)
    {
      lastKey = 0;
      keyHeld = false;
    }
    
    return result;
  }
  
  // Point at the given distance from the start toward the destination, or null when it lies beyond it.
  private int[] computeHitPoint(int radius, int startX, int startY, int destX, int destY)
  {
    int signX = 1;
    int signY = 1;
    if (destX < startX) signX = -1;
    if (destY < startY) signY = -1;
    int[] result = new int[2];
    

    if ((destX == startX) && (destY == startY))
    {
      return null;
    }
    

    // Squared lengths avoid a square root for the two early exits; a destination closer than
    // radius gives null.
    int distSq = Math.abs(destX - startX) * Math.abs(destX - startX) + 
      Math.abs(destY - startY) * Math.abs(destY - startY);
    if (distSq < radius * radius)
    {
      return null;
    }
    

    if (destX == startX)
    {
      result[0] = startX;
      result[1] = (startY + signY * radius);
    }
    else if (destY == startY)
    {
      result[0] = (startX + signX * radius);
      result[1] = startY;
    }
    else
    {
      // Example: radius 10 from (0,0) toward (30,40) gives ix = 10*30/integerSqrt(2500) = 300/50 =
      // 6 and iy = 40*6/30 = 8, so (6, 8). With equal offsets such as (20,20), ix =
      // integerSqrt(50) = 7 and iy = 7.
      int ix;
      if (Math.abs(
        Math.abs(destX - startX) * Math.abs(destX - startX) - 
        Math.abs(destY - startY) * Math.abs(destY - startY)) == 
        0)
      {
        ix = startX + signX * integerSqrt(radius * radius / 2);
      }
      else
        ix = startX + signX * (radius * Math.abs(destX - startX) / 
        
          integerSqrt(
          Math.abs(
          Math.abs(destX - startX) * 
          Math.abs(destX - startX) + 
          Math.abs(destY - startY) * 
          Math.abs(destY - startY))));
      int iy = 
        startY + signY * (Math.abs(destY - startY) * Math.abs(
        ix - startX) / Math.abs(destX - startX));
      

      result[0] = ix;
      result[1] = iy;
      

      // Integer rounding can overshoot, so a point that lands past the destination is dropped.
      distSq = Math.abs(
        Math.abs(ix - startX) * Math.abs(ix - startX) + Math.abs(iy - startY) * Math.abs(iy - startY));
      int maxDistSq = Math.abs(Math.abs(destX - startX) * Math.abs(destX - startX) + 
        Math.abs(destY - startY) * Math.abs(destY - startY));
      if (distSq > maxDistSq)
      {
        return null;
      }
    }
    return result;
  }
  




  /**
   * Puts the point 64 pixels from the left and 74 from the top of the 128-pixel view, clamped to
   * the map. Example: (190, 120) on a 320 map gives camera (126, 46); x = 300 gives 300 + 64 >
   * 320, so cameraX = 192.
   */
  public static void centerCamera(int x, int y)
  {
    if (x - 64 < 0)
    {
      cameraX = 0;
    }
    else if (x + 64 > mapWidth)
    {
      cameraX = (mapWidth - 128);
    }
    else
    {
      cameraX = (x - 64);
    }
    if (y - 74 < 0)
    {
      cameraY = 0;
    }
    else if (y + 54 > mapHeight)
    {
      cameraY = (mapHeight - 128);
    }
    else
    {
      cameraY = (y - 74);
    }
  }
  

  /**
   * Builds the first scene on the game thread while paint shows the loading bar driven by
   * setProgress. A null record means a new game in scene_1 at (190, 120).
   */
  private void buildScene(GameRecord task)
    throws Exception
  {
    setProgress(0);
    images = new Image[3];
    images[0] = Image.createImage("/1.png");
    
    images[1] = 
      ImageCache.getImage(ResourceOffsets.getOffset("npc_hero_3.png"));
    
    images[2] = 
      ImageCache.getImage(ResourceOffsets.getOffset("npc_hero_2.png"));
    setProgress(10);
    groundImages = Image.createImage("/mapb_ground_1.png");
    hudImage = Image.createImage("/state.png");
    
    skillSprite = 
      new Sprite(
      ImageCache.getImage(ResourceOffsets.getOffset("jerySkill.png")), 
      30, 31);
    
    skillSprite.setFrameSequence(new int[] { 0, 0, 1, 1 });
    
    // 20 columns by 40 rows of 16-by-8 tiles covers 320 by 320 pixels, matching the default map
    // size and the shape of unitGrid.
    mapLayer = new TiledLayer(20, 40, groundImages, TILE_LARGE, TILE_SMALL);
    
    // Tile counts across and down the ground sheet, derived from the same 16 and 8 tile sizes.
    tileCols = (groundImages.getWidth() / TILE_LARGE);
    tileRows = (groundImages.getHeight() / TILE_SMALL);
    System.gc();
    
    taskManager = new QuestManager();
    

    sceneLoader = new SceneLoader(this);
    String scene = "scene_1";
    int posX = 190;
    int posY = 120;
    
    // The third column holds 51 and 57, the values at column 2 of the two transformConfig rows; st
    // likewise holds 49 and 55.
    int[][] limb = {
      { 0, 0, 51 }, 
      { 1, 0, 57 } };
    int[][] st = {
      { 0, 0, 49 }, 
      { 1, 0, 55 } };
    

    if (task == null) {
      task = 
        new GameRecord(
        "mzmTaskName", null, 
        scene, posX, posY, 1, null, inventory, 1, limb, st);
    }
    


    setProgress(20);
    
    loadScene(task);
    
    // Cleared here because loadScene sets it; left true, the main loop would load
    // pendingSceneName, which is empty.
    sceneLoading = false;
    

    setProgress(80);
    
    // Loaded after the scene, so findGoods returns nothing useful during loadScene.
    goodsTable = 
      ResourceLoader.loadFrameTable(ResourceOffsets.getOffset("goodsconf_goods"));
    
    task = null;
  }
  

  /**
   * Runs on the event thread: menu keys act at once, key code -7 leaves the credits and no-save
   * screens, and every code is also stored with its time for the game loop.
   */
  protected void keyPressed(int keyCode)
  {
    if ((gameState == stateMenu) && (!dialogOpen))
    {
      handleMenuKey(keyCode);
    } else if (((gameState == stateCredits) || (gameState == stateNoSave)) && (keyCode == -7))
    {
      gameState = stateMenu;
    }
    
    lastKey = keyCode;
    lastKeyTime = System.currentTimeMillis();
  }
  

  /**
   * Releases at least 50 ms after the press clear the key now. Quicker taps set keyHeld instead,
   * so takeKeyCode can still hand the key to the loop once before clearing it.
   */
  protected void keyReleased(int keyCode)
  {
    long timeSince = System.currentTimeMillis() - lastKeyTime;
    
    if (timeSince >= 50L)
    {
      lastKey = 0;
      keyHeld = false;
    }
    else
    {
      keyHeld = true;
    }
  }
  

  /**
   * Clearing lastKey first keeps the key that opened the dialog from also being handled by it. The
   * mode is static on MenuScreen, and npc lines are attached only when npcIndex is not -1.
   */
  public void openDialog(int dialogType, int npcIndex, String[] messages)
  {
    lastKey = 0;
    dialog.resetMenu();
    
    dialogOpen = true;
    
    MenuScreen.currentMode = dialogType;
    
    if (npcIndex != -1)
    {
      dialog.npc = units[npcIndex];
      dialog.dialogLines = messages;
      dialog.dialogIndex = 0;
    }
  }
  


  long startTime = 0L;
  
  protected void paint(Graphics g)
  {
    try
    {
      Graphics gBack = backGraphics;
      
      Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      gBack.setFont(f);
      
      // Scene changes during play draw only a text notice straight to the screen. During the first
      // build running is still false, so the loading case with its progress bar shows instead.
      if ((sceneLoading) && (running) && (!dialogOpen))
      {
        g.setColor(0);
        g.drawString("场景加载中...", 30, 60, 0);
        return;
      }
      else
      {
        switch (gameState)
        {
        case 0: 
        case 1: 
          gBack.setColor(255, 255, 255);
          gBack.fillRect(0, 0, getWidth(), getHeight());
          
          // Centres the logo, or the start image once in the menu state, in the canvas;
          // menuSprite's frame is the selected menu item.
          int logoX = (getWidth() - logoImage.getWidth()) / 2;
          int logoY = (getHeight() - logoImage.getHeight()) / 2;
          gBack.drawImage(logoImage, logoX, logoY, 
            0);
          
          if (gameState == stateMenu)
          {
            menuSprite.setFrame(menuIndex);
            menuSprite.setPosition(43, 107);
            menuSprite.paint(gBack);
          }
          break;
        case 2: 
          gBack.setColor(5255696);
          gBack.fillRect(0, 0, getWidth(), getHeight());
          

          gBack.setColor(0, 255, 255);
          gBack.drawString("游戏加载中……", 20, 80, 
            0);
          

          gBack.setColor(0, 255, 0);
          // The outline is 81 pixels wide around a fill whose width is progress, so values 0 to 80
          // span the bar.
          gBack.drawRect(19, 99, 81, 6);
          gBack.setColor(255, 0, 0);
          gBack.fillRect(20, 100, progress, 5);
          
          break;
        case 5: 
          int rowHeight = 16;
          gBack.setColor(5255696);
          gBack.fillRect(0, 0, getWidth(), getHeight());
          
          gBack.setColor(100, 255, 50);
          
          gBack.drawString("武神传之战神刑天", 10, 5, 
            0);
          

          int offSet = 10;
          gBack.drawString("客服电话:", 3, offSet + 1 * rowHeight, 
            0);
          gBack.drawString("0000-00000000", 30, offSet + 2 * rowHeight, 
            0);
          

          gBack.drawString("客服Email:", 3, offSet + 3 * rowHeight, 
            0);
          gBack.drawString("service@studio.example", 30, offSet + 4 * rowHeight, 
            0);
          

          gBack.drawString("网址: www.studio.example", 3, offSet + 5 * rowHeight, 
            0);
          

          gBack.drawString("示例游戏工作室", 0, 13 + 6 * rowHeight, 
            0);
          


          break;
        // The map itself is drawn into the back buffer by run; here only the HUD, and the hero's
        // aura when showHud is set, are painted again on top.
        case 6: 
          drawHud(gBack);
          if (showHud) {
            units[1].paintAura(gBack);
          }
          
          break;
        case 7: 
          gBack.setColor(5255696);
          gBack.fillRect(0, 0, getWidth(), getHeight());
          
          gBack.setColor(100, 255, 50);
          
          gBack.drawString("您还没有保存进度", 10, 50, 
            0);
        }
        g.drawImage(backBuffer, 0, 0, 0);
      }
      

      // Dialogs and messages go straight onto the screen after the buffer copy, so they always
      // cover the game view.
      if (dialogOpen) {
        dialog.paintCurrentMode(g);
      }
      else {
        drawMessages(g);
      }
    }
    catch (Exception e) {}
  }
  

  /**
   * serviceRepaints blocks until paint has run, so each step of buildScene, which runs on the game
   * thread, shows on the bar before loading continues.
   */
  public void setProgress(int progress)
  {
    this.progress = progress;
    repaint();
    serviceRepaints();
  }
  


  /**
   * Clears to black, moves the tiled layer opposite to the camera, then paints units in grid
   * order; each row is assumed to be as long as row 1.
   */
  void drawMap(Graphics g)
  {
    g.setColor(0);
    g.fillRect(0, 0, getWidth(), getHeight());
    
    mapLayer.setPosition(-cameraX, -cameraY);
    
    mapLayer.paint(g);
    

    for (int r = 0; r < unitGrid.length; r++)
    {
      for (int c = 0; c < unitGrid[1].length; c++)
      {
        if ((unitGrid[r][c] / 10 > 0) && 
          (units[(unitGrid[r][c] / 10)] != null))
        {
          units[(unitGrid[r][c] / 10)].paint(g);
        }
      }
    }
  }
  

  /**
   * Each bar is 34 pixels; the rectangle covers the part beyond the current ratio. Example: health
   * stats[3] of 25 at level 1 gives 25*34/50 = 17, so pixels 41 to 57 are covered.
   */
  void drawHud(Graphics gbuf)
  {
    gbuf.drawImage(hudImage, 0, -1, 0);
    
    gbuf.setColor(48, 82, 126);
    int healthDraw = units[1].stats[3] * 34 / 
      levelTable[units[1].stats[0]][1];
    healthDraw = healthDraw > 0 ? healthDraw : 0;
    
    gbuf.fillRect(24 + healthDraw, 4, 34 - healthDraw, 5);
    

    int magicDraw = units[1].stats[5] * 34 / 
      levelTable[units[1].stats[0]][2];
    magicDraw = magicDraw > 0 ? magicDraw : 0;
    
    gbuf.fillRect(82 + magicDraw, 4, 34 - magicDraw, 5);
  }
  


  /**
   * Each queued element is a Vector of strings drawn 16 pixels apart from messageY. The front
   * message stays for messageDuration + 1 paint calls, 11 with the default of 10, before the next
   * one takes over.
   */
  private void drawMessages(Graphics g)
  {
    if (messageQueue.isEmpty()) {
      return;
    }
    Vector currentMsg = (Vector)messageQueue.elementAt(0);
    
    for (int i = 0; i < currentMsg.size(); i++)
    {
      g.setColor(255, 255, 255);
      
      g.drawString((String)currentMsg.elementAt(i), 2, messageY + i * 16, 
        0);
    }
    if (++messageTimer > messageDuration)
    {
      messageQueue.removeElementAt(0);
      messageTimer = 0;
    }
  }
  

  /**
   * Adds to an existing entry or appends a new id and count pair, then tells the quest manager
   * with event type 2 and the amount. Its failures, such as taskManager still being null before
   * buildScene, are only printed.
   */
  public void addItem(int itemId, int amount)
  {
    boolean found = false;
    
    for (int i = 0; i < inventory.size(); i++)
    {
      int[] item = (int[])inventory.elementAt(i);
      if (item[0] == itemId) {
        item[1] += amount;
        found = true;
        break;
      }
    }
    
    if (!found)
    {
      inventory.addElement(new int[] { itemId, amount });

    }
    
    try
    {

      taskManager.dispatchEvent(itemId, 2, new Integer(amount));

    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  

  public String[] titles;
  public String[] skillNames;
  public TiledLayer mapLayer;
  long lastTickTime;
  public String pendingSceneName;
  public boolean showHud;
  public Vector messageQueue;
  public Vector shops;
  public Vector transports;
  
  public void run()
  {
    try
    {
      // The restart state skips the 3-second logo but still loads the menu images.
      if ((gameState == stateLogo) || (gameState == stateRestart))
      {
        try
        {
          if (gameState == stateLogo)
          {
            logoImage = Image.createImage("/awp_game_logo.png");
            
            repaint();
            serviceRepaints();
            
            Thread.sleep(3000L);
          }
          
          logoImage = null;
          System.gc();
          
          logoImage = Image.createImage("/start.png");
          menuSprite = new Sprite(Image.createImage("/menu_text.png"), 
            49, 13);
          repaint();
          
          gameState = stateMenu;
        }
        catch (Exception ex)
        {
          ex.printStackTrace();
        }
      }
      
      // The menu waits here in 50 ms steps; only handleMenuKey moves the state to loading, with
      // task holding a save or null for a new game.
      while (gameState != stateLoading)
      {
        if (dialogOpen) {
          dialog.handleKeyForMode(takeKeyCode());
        }
        repaint();
        try
        {
          Thread.sleep(50L);
        }
        catch (InterruptedException e)
        {
          e.printStackTrace();
        }
      }
      logoImage = null;
      
      menuSprite = null;
      System.gc();
      try
      {
        buildScene(task);
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
      }
      gameState = stateGame;
      
      running = true;
      
      while (running)
      {
        // A pending scene change is loaded on this thread, then the hero is moved to targetX and
        // targetY and the two NPC images are reloaded if the scene load cleared them.
        if (sceneLoading)
        {
          sceneLoader.loadScene(pendingSceneName, null, this);
          
          sceneLoading = false;
          pendingSceneName = "";
          
          units[1].teleportTo(targetX, targetY);
          centerCamera(targetX, targetY);
          units[1].act(RIGHT);
          
          if (images[1] == null)
          {
            images[1] = 
              ImageCache.getImage(ResourceOffsets.getOffset("npc_hero_3.png"));
          }
          if (images[2] == null)
          {
            images[2] = ImageCache.getImage(ResourceOffsets.getOffset("npc_hero_2.png"));
          }
        }
        

        long tickStart = System.currentTimeMillis();
        
        if (frameToggle)
        {
          int key = takeKeyCode();
          
          // Key code -6 opens the main menu dialog; from then on keys go to the dialog instead of
          // the units.
          if ((key == -6) && (!dialogOpen)) {
            openDialog(MenuScreen.MODE_MENU, -1, null);
          }
          if (!dialogOpen)
          {
            for (int i = 0; i < units.length; i++)
            {
              if (units[i] != null)
              {
                if (i == 1)
                {
                  units[1].updateSkills();
                  units[1].act(key);
                }
                else
                {
                  units[i].think();
                }
              }
            }
            drawMap(backGraphics);
            drawHud(backGraphics);
            
            // pathState holds a destination x and y and a flag, where -1 means no route. Up to
            // five dots are drawn at 10 to 50 pixels from the hero toward it, each skipped once it
            // would pass the destination.
            if ((sceneLoader.pathState != null) && 
              (sceneLoader.pathState[2] != -1)) {
              backGraphics.setColor(255, 255, 255);
              int selfX = units[1].posX - cameraX;
              int selfY = units[1].posY - cameraY;
              
              int dstX = sceneLoader.pathState[0] - cameraX;
              int dstY = sceneLoader.pathState[1] - cameraY;
              
              int dotRadius = 4;
              for (int i = 1; i < 6; i++)
              {
                int[] point = 
                  computeHitPoint(10 * i, selfX, selfY, dstX, dstY);
                if (point != null)
                  backGraphics.fillArc(point[0] - dotRadius, 
                    point[1] - dotRadius, 2 * dotRadius, 
                    2 * dotRadius, 0, 360);
              }
            }
            
          }
          else
          {
            dialog.handleKeyForMode(key);
          }
        }
        else
        {
          // Unlike centerCamera this does not clamp: near a map edge the camera keeps its previous
          // value.
          if ((units[1].posX - 64 > 0) && 
            (units[1].posX + 64 < mapWidth)) {
            cameraX = (units[1].posX - 64);
          }
          if ((units[1].posY - 74 > 0) && 
            (units[1].posY + 54 < mapHeight)) {
            cameraY = (units[1].posY - 74);
          }
        }
        frameToggle = (!frameToggle);
        
        repaint();
        
        // Sleeps only for what is left of 50 ms, so a slow tick is not delayed further.
        long time = System.currentTimeMillis() - tickStart;
        if (time < 50L)
        {
          try
          {
            Thread.sleep(50L - time);
          }
          catch (InterruptedException e)
          {
            e.printStackTrace();
          }
        }
      }
      
      repaint();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  




  // Rounded integer square root, searched in steps of ten and then one by one.
  private int integerSqrt(long value)
  {
    // Example: 50 passes n = 1 and stops at n = 11, since 121 > 50; counting up from 2, 8*8 = 64
    // exceeds 50, and 50 - 49 = 1 is below 64 - 50 = 14, so it returns 7.
    if (value < 1L) return 0;
    int step = 10;
    int lastRoot = 0;
    // n only reaches 991, so a value whose root is above that ends the loop and returns lastRoot,
    // which is 0.
    for (int n = 1; n < 1000; n += step) {
      if (n * n == value) {
        lastRoot = n;
        break;
      }
      
      if (n * n > value)
      {
        for (int i = n - step + 1; 
            i <= n; i++) {
          if (i * i == value) {
            return i;
          }
          if (i * i > value) {
            return value - (i - 1) * (i - 1) < 
              i * i - value ? i - 1 : i;
          }
        }
        break;
      }
    }
    return lastRoot;
  }
}
