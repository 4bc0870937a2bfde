/*
 * Runs the in-game overlay screens of a 128x128 phone game: the main and system menus, the bag,
 * status, trade and map NPC finder pages, the task and skill lists, message and help boxes, and
 * speech-bubble dialogue. The static currentMode picks both the handler that handleKeyForMode
 * calls and the view that paintCurrentMode draws, so a key handler switches screens just by
 * assigning it. Long texts are first cut into 9-character lines by fillTextLines, which also sets
 * the totalLines and pageLines that drawTextList and moveCursorBounded read afterwards. Item,
 * equipment and skill changes go through the GameCanvas state (units[1].stats, inventory,
 * transformConfig, skillConfig), and closeDialog hands control back by clearing game.dialogOpen.
 */
package ixmevex;

import game.data.MapEntry;
import game.data.ResourceOffsets;
import game.quest.QuestGroup;
import game.quest.QuestTask;
import app.save.GameRecord;
import app.save.GameStore;
import app.scene.ImageCache;
import app.scene.SceneLoader;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class MenuScreen {
    public static final int MODE_SKILL_LIST = 10;
    public static final int MODE_STATUS = 5;
    public static final int MODE_DIALOGUE = 6;
    public static final int MODE_NPC_LIST = 11;
    public static final int MODE_TASK_LIST = 9;
    public static final int MODE_BAG = 4; // 物品背包页
    public static final int MODE_TRADE = 2; // 交易页
    public static final int MODE_LOAD = 7;
    public static final int MODE_MENU = 0; // 初始菜单
    public static final int MODE_RESERVED = 3;
    public static final int MODE_HELP = 12;
    public static final int MODE_SAVING = 8;
    public static final int MODE_MESSAGE = 1;
    /**
     * Static, so it is shared by every instance. handleKeyForMode and paintCurrentMode both switch
     * on it, and each expects one of the MODE_ constants above.
     */
    public static int currentMode = 0;
    /**
     * Index into dialogLines of the line being shown. FIRE advances it once the current line's
     * text has been fully paged.
     */
    public int dialogIndex;
    /**
     * Each entry starts with a speaker character. "M" and "H" lines carry two leading characters
     * that drawDialogue strips. With any other first character, the whole line goes into a plain
     * box at the bottom.
     */
    public String[] dialogLines;
    /**
     * Unit that the "M" dialogue bubble points at. Its id is also what the help screen records
     * after a successful send.
     */
    public Unit npc;
    /**
     * Page of the current dialogue line, with two 9-character rows per page. It is reset to 0
     * whenever FIRE finishes a line.
     */
    public int pageIndex;

    /**
     * Main menu entries. Index 6 is the row that opens the system submenu, and handleMenuKey
     * relies on that position.
     */
    private String[] menuItems = new String[]{
        "继续游戏",
        "查看状态",
        "使用物品",
        "技能设定",
        "地图寻址",
        "任务查看",
        "系统菜单",};
    /**
     * System submenu entries. While the submenu is open, menuCursor runs from 6 to 10 and entry i
     * matches menuCursor - 6, so 6 is also the first of these.
     */
    private String[] systemMenuItems = new String[]{
        "保存进度",
        "读取进度",
        "重新开始",
        "帮        助",
        "退出游戏",};
    GameCanvas game = null;
    /**
     * Top edge of the dialogue box, computed again on every drawDialogue call.
     */
    private int boxTop;
    /**
     * Raw paragraphs waiting to be cut into lines by fillTextLines. buildSkillList, showMessage
     * and the task menu entry refill or replace it.
     */
    private Vector textLines = new Vector();
    /**
     * Shared scroll position for the main menu, the text lists and the bag page. The bag, skill,
     * task and message entries reset it to 0.
     */
    int menuCursor = 0; // 菜单游标项
    /**
     * Width in characters of a wrapped line for fillTextLines. drawDialogue uses its own value of
     * 9 for its rows.
     */
    final int charsPerLine = 9;
    /**
     * Flipped on every drawTextList call, so the scroll arrows alternate between two colours.
     */
    boolean blinkState = false;
    /**
     * Written by drawDialogue while painting and read by the dialogue key handler, so FIRE acts on
     * the state left by the last paint.
     */
    boolean textFinished = false;
    /**
     * Line count of the vector most recently filled by fillTextLines. drawTextList and
     * moveCursorBounded use it rather than the size of the vector they are given.
     */
    int totalLines;
    /**
     * Lines shown per text-list page, set to 6 by fillTextLines.
     */
    int pageLines;
    /**
     * Cut lines of the last showMessage text, drawn by both the message screen and the help
     * screen.
     */
    private Vector helpLines = new Vector();

    /**
     * Size of the dialogue box. boxHeight also decides how far a low bubble is lifted above the
     * speaker.
     */
    int boxWidth = 118;
    int boxHeight = 40;
    /**
     * First bag row shown on the trade page. It scrolls separately from scrollTop, which the bag
     * page uses.
     */
    int bagOffset; // 交易页背包列表偏移
    int shopOffset; // 商店列表偏移
    private final int defaultRows = 5;
    int bagRows = 4; // 背包可见行数
    /**
     * Item ids are read from index 1 onward, as shopItems[offset + row + 1].
     */
    int[] shopItems = null; // 商店可交易物品
    /**
     * Ranges from 0 to 2 on the trade page (visibleRows) and from 0 to 6 on the NPC list.
     */
    int cursorRow; // 交易页背包游标行 / NPC 列表游标行
    int shopCursorRow; // 商店游标行
    int subTab = 0; // 子页签
    boolean subMenuOpen = false; // 右侧子菜单是否打开
    /**
     * On the bag page this is the first inventory index shown. On the NPC list it is the first
     * sprite index shown.
     */
    int scrollTop = 0; // 滚动偏移（背包或NPC列表）
    /**
     * Three trade rows start at y 37, 18 pixels apart, and end near the divider drawn at y 90.
     */
    int visibleRows = 3; // 交易可见行数
    int lineHeight = 18; // 行高
    Vector taskLines = new Vector(); // 任务列表
    Vector skillLines = new Vector(); // 技能列表
    static final int SCREEN_WIDTH = 128;
    static final int SCREEN_HEIGHT = 128;
    final int startIndex = 0;
    final int baseLevel = 16;
    final int itemId = 50;

    /**
     * Keeps the canvas, which owns the player unit, inventory, configs and scene, so every screen
     * reads and writes that shared state.
     */
    public MenuScreen(GameCanvas canvas) {
        game = canvas;
    }

    /**
     * 交易页按键处理
     */
    void handleTradeKey(int keyCode) {
        // The bag list and the shop list scroll the same way. The cursor moves within the three
        // visible rows, and the offset shifts instead only when the cursor sits on the last or
        // first row.
        switch (keyCode) {
            case GameCanvas.DOWN:
            case GameCanvas.KEY_NUM8: {
                // 下滚
                if (subTab == 0) { // 背包
                    int rows = game.inventory.size();
                    // Example with five bag entries: cursor 2 at offset 0 moves the offset to 1
                    // because 0 + 3 < 5. The cursor stays at 2 because 3 is not below visibleRows.
                    if (cursorRow == visibleRows - 1) {
                        bagOffset = (bagOffset + visibleRows < rows) ? bagOffset + 1 : bagOffset;
                    }
                    // The cursor also stops on the last real entry, so with two entries it never
                    // goes past row 1.
                    cursorRow = (cursorRow + 1 < visibleRows && cursorRow + bagOffset < rows - 1) ? cursorRow + 1 : cursorRow;
                } else { // 交易
                    // Shop navigation counts shopItems.length - 2 entries, taken from index 1 of
                    // the array onward.
                    int count = shopItems.length - 2;
                    if (shopCursorRow == visibleRows - 1) {
                        shopOffset = (shopOffset + visibleRows < count) ? shopOffset + 1 : shopOffset;
                    }
                    shopCursorRow = (shopCursorRow + 1 < visibleRows && shopCursorRow + shopOffset < count - 1) ? shopCursorRow + 1 : shopCursorRow;
                }
                break;
            }
            case GameCanvas.UP:
            case GameCanvas.KEY_NUM2: {
                // 上滚
                if (subTab == 0) {
                    // Moving up from the top row scrolls back instead, never below offset 0.
                    if (cursorRow == 0) {
                        bagOffset = (bagOffset > 0) ? bagOffset - 1 : 0;
                    }
                    cursorRow = (cursorRow == 0) ? 0 : cursorRow - 1;
                } else if (subTab == 1) {
                    if (shopCursorRow == 0) {
                        shopOffset = (shopOffset > 0) ? shopOffset - 1 : 0;
                    }
                    shopCursorRow = (shopCursorRow == 0) ? 0 : shopCursorRow - 1;
                }
                break;
            }
            case GameCanvas.LEFT:
            case GameCanvas.KEY_NUM4: {
                // 卖出
                subTab = 0;
                break;
            }
            case GameCanvas.RIGHT:
            case GameCanvas.KEY_NUM6: {
                // 买入
                subTab = 1;
                break;
            }
            case GameCanvas.FIRE:
            case GameCanvas.KEY_NUM5: {
                tradeSelected();
                break;
            }
        }
        // Key code -7 closes the overlay whichever case above ran.
        if (keyCode == -7) {
            closeDialog();
        }
    }

    /**
     * Applies FIRE on the trade page. It sells one unit of the highlighted bag item or buys one of
     * the highlighted shop item, using units[1].stats[9] as money.
     */
    private void tradeSelected() {
        if (subTab == 0) { // sell
            if (game.inventory.isEmpty()) {
                return;
            }
            // bagOffset + cursorRow is the absolute inventory index of the highlighted row.
            int[] item = (int[]) game.inventory.elementAt(bagOffset + cursorRow);
            // Selling pays half of the price, rounded down by integer division, so a price of 15
            // pays 7. Money is units[1].stats[9].
            MapEntry goods = game.findGoods(item[0]);
            game.consumeItem(item[0], 1); // 减少一个
            // 卖出得价格 price 的一半；金钱存放在 units[1].stats[9]
            game.units[1].stats[9] = game.units[1].stats[9] + goods.price / 2;
            // The last one sold leaves the pack, so the cursor steps back as on the bag page.
            int rows = game.inventory.size();
            // Example: three entries, offset 2 and cursor 0. Selling the last unit of entry 2
            // drops rows to 2, so the offset steps back to 1 and a row stays under the cursor.
            if (cursorRow == 0) {
                bagOffset = (bagOffset == rows && bagOffset > 0) ? bagOffset - 1 : bagOffset;
            }
            // Otherwise, when the removed entry was the last one and the cursor now points one
            // past the end, the cursor moves up a row. At row 0 it stays put.
            if (bagOffset + cursorRow == rows) {
                cursorRow = (cursorRow == 0) ? 0 : cursorRow - 1;
            }
        } else { // buy
            // The +1 skips index 0 of shopItems, which this class never reads as an item.
            int id = shopItems[shopOffset + shopCursorRow + 1];
            MapEntry goods = game.findGoods(id);
            // A purchase happens only when the money covers the full price. Otherwise the key
            // does nothing.
            if (game.units[1].stats[9] >= goods.price) {
                // Example: with money 30 and price 30 the purchase goes through and leaves 0. With
                // money 29 nothing changes.
                game.addItem(id, 1);
                game.units[1].stats[9] = game.units[1].stats[9] - goods.price;
            }
        }
    }

    /**
     * Replaces textLines with the single text, cuts it into helpLines and rewinds the cursor. The
     * message screen and the help screen both draw helpLines, so the mode argument decides which
     * one shows it.
     */
    public void showMessage(String text, int mode) {
        currentMode = mode;
        textLines.removeAllElements();
        textLines.addElement(text);
        fillTextLines(helpLines);
        menuCursor = 0;
    }

    /**
     * Leaves currentMode and every cursor untouched.
     */
    public void closeDialog() {
        game.dialogOpen = false;
    }

    /**
     * Collects the state to store: the first quest group's name and its tasks as key, state and
     * progress triples, the scene name, the hero's position and stats, the inventory, and three
     * columns of every transform and skill entry.
     */
    public GameRecord buildSaveData() {
        QuestGroup pendingGroup = game.taskManager.getFirstGroup();
        String groupName = "";
        int[][] questData = null;
        // With no quest group, the name stays empty and questData stays null.
        if (pendingGroup != null) {
            groupName = pendingGroup.groupName;
            Hashtable questTable = pendingGroup.getTasks();
            int questCount = questTable.size();
            questData = new int[questCount][3];
            int index = 0;
            // The triples follow the Hashtable's enumeration order, which is not defined.
            Enumeration questEnum = questTable.elements();
            while (questEnum.hasMoreElements()) {
                QuestTask task = (QuestTask) questEnum.nextElement();
                questData[index][0] = task.getKey();
                questData[index][1] = task.getState();
                questData[index][2] = task.getProgress();
                index++;
            }
        }
        String sceneName = game.sceneLoader.getSceneName();
        // A missing scene name is saved as an empty string.
        if (sceneName == null) {
            sceneName = "";
        }
        Unit hero = game.units[1];
        int[] stats = hero.stats;
        Vector bag = game.inventory;
        // The scene index is always written as 1, and so is the later constant argument.
        int sceneIndex = 1;
        int[][] transformSaved = new int[game.transformConfig.length][3];

        // For each transform, column 0, column 8 (which useItem sets to 1 when the skill is
        // learned) and column 2 (the key character that buildSkillList checks) are kept. Skills
        // below keep the same columns.
        for (int i = 0; i < transformSaved.length; i++) {
            transformSaved[i][0] = game.transformConfig[i][0];
            transformSaved[i][1] = game.transformConfig[i][8];
            transformSaved[i][2] = game.transformConfig[i][2];
        }

        int[][] skillSaved = new int[game.skillConfig.length][3];
        for (int i = 0; i < skillSaved.length; i++) {
            skillSaved[i][0] = game.skillConfig[i][0];
            skillSaved[i][1] = game.skillConfig[i][8];
            skillSaved[i][2] = game.skillConfig[i][2];
        }

        GameRecord record = new GameRecord(
                groupName,
                questData,
                sceneName,
                hero.posX,
                hero.posY,
                sceneIndex,
                stats,
                bag,
                1,
                transformSaved,
                skillSaved);
        return record;
    }

    /**
     * Example: one 20-character paragraph gives lines of 9, 9 and 2 characters, and totalLines
     * becomes 3.
     */
    void fillTextLines(Vector targetLines) {
        // 将 textLines 中每段说明按每 maxSlots 个字符切分成行
        targetLines.removeAllElements();
        int lines = textLines.size();
        for (int i = 0; i < lines; i++) {
            String text = (String) textLines.elementAt(i);
            // A paragraph whose length is an exact multiple of 9 adds no empty last line, and an
            // empty paragraph adds nothing.
            while (text.length() > charsPerLine) {
                targetLines.addElement(text.substring(0, charsPerLine));
                text = text.substring(charsPerLine);
            }
            if (text.length() > 0) {
                targetLines.addElement(text);
            }
        }
        totalLines = targetLines.size();

        // The page height is fixed at 6 lines whatever the length of the list.
        pageLines = 6;
    }

    /**
     * Returns the menu cursors and tabs to their first positions. bagOffset and shopOffset are
     * left as they were.
     */
    public void resetMenu() {
        menuCursor = 0;
        subTab = 0;
        scrollTop = 0;
        subMenuOpen = false;
        cursorRow = 0;
        shopCursorRow = 0;
    }

    /**
     * 根据当前模式处理按键
     */
    public void handleKeyForMode(int keyCode) {
        switch (currentMode) {
            case MODE_MENU:
                handleMenuKey(keyCode);
                break;
            case MODE_TRADE:
                handleTradeKey(keyCode);
                break;
            case MODE_MESSAGE:
                // This case needs the game to be running, the hero's stats[3] (the value that
                // kind-1 items restore) to be below 1, and key -7. Then the message box closes and
                // the game restarts in the same steps as the restart menu entry.
                if (this.game.running && this.game.units[1].stats[3] < 1 && keyCode == -7) {
                    this.closeDialog();
                    this.game.running = false;
                    this.game.gameState = game.stateRestart;
                    this.game.gameThread = new Thread(this.game);
                    this.game.gameThread.start();
                    this.game.repaint();
                    this.game.task = null;
                    this.game.releaseResources();
                    break;
                }
                // 其余按键按文本列表处理
            case MODE_SKILL_LIST:
            case MODE_TASK_LIST:
                // Message, skill and task screens scroll one line per key, with totalLines as the
                // inclusive limit.
                moveCursorBounded(keyCode, 0, totalLines);
                break;
            case MODE_BAG:
                handleBagKey(keyCode);
                break;
            case MODE_STATUS:
                if (keyCode == -7) {
                    closeDialog();
                }
                break;
            case MODE_DIALOGUE:
                // FIRE moves to the next page of the current line. Once drawDialogue has reported
                // the line finished, it moves to the next line instead, and after the last line
                // the overlay closes.
                if (keyCode == GameCanvas.FIRE || keyCode == GameCanvas.KEY_NUM5) {
                    if (textFinished) {
                        if (dialogIndex < dialogLines.length - 1) {
                            dialogIndex++;
                        } else {
                            closeDialog();
                        }
                        pageIndex = 0;
                    } else {
                        pageIndex++;
                    }
                }
                break;
            case MODE_NPC_LIST:
                handleNpcListKey(keyCode);
                break;

            case MODE_HELP: {
                this.moveCursorBounded(keyCode, 0, this.totalLines);
                // Key -6 calls GameStore.sendSms. Only when that returns true is the npc id
                // recorded and the overlay closed.
                if (keyCode == -6 && GameStore.sendSms("SMS_CONTENT_PLACEHOLDER", "12345678")) {
                    String smsText = "";
                    String smsNpc = GameStore.readSms();
                    if (smsNpc != null) {
                        // Ids are kept as one joined digit string. An id is appended only if its
                        // digits do not already occur in that string.
                        if (smsNpc.indexOf(String.valueOf(this.npc.id)) == -1) {
                            smsNpc = smsNpc + String.valueOf(this.npc.id);
                        }
                    } else {
                        smsNpc = String.valueOf(this.npc.id);
                    }
                    GameStore.saveSms(smsNpc);
                    this.closeDialog();
                }
                // Key -7 closes without sending.
                if (keyCode == -7) {
                    this.closeDialog();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Scrolls the current scene's sprite list in a window of seven rows and toggles the path
     * target on FIRE.
     */
    public void handleNpcListKey(int keyCode) {
        switch (keyCode) {
            case GameCanvas.UP: // 上
            case GameCanvas.KEY_NUM2: {
                if (cursorRow == 0) {
                    scrollTop = (scrollTop > 0) ? scrollTop - 1 : 0;
                }
                cursorRow = (cursorRow == 0) ? 0 : cursorRow - 1;
                break;
            }
            case GameCanvas.DOWN: // 下
            case GameCanvas.KEY_NUM8: {
                // Row 6 is the bottom of the seven visible rows. The list scrolls while scrollTop
                // + 7 is still below the sprite count.
                if (cursorRow == 6) {  // 滚动
                    scrollTop = (scrollTop + 7 < game.sceneLoader.sprites.size()) ? scrollTop + 1 : scrollTop;
                }
                cursorRow = (cursorRow + 1 < 7 && cursorRow + scrollTop < game.sceneLoader.sprites.size() - 1) ? cursorRow + 1 : cursorRow;
                break;
            }

            case GameCanvas.FIRE:
            case GameCanvas.KEY_NUM5: {
                // a map without NPCs has nothing to choose
                Unit one = (scrollTop + cursorRow < game.sceneLoader.sprites.size())
                        ? (Unit) game.sceneLoader.sprites.elementAt(scrollTop + cursorRow) : null;
                if (one != null) {
                    // pathState holds the target's x, y and id. Choosing the current target again
                    // clears all three to -1. Otherwise the chosen unit's position and id replace
                    // them, and drawNpcList puts a check mark beside that id.
                    if (game.sceneLoader.pathState[2] == one.id) {
                        game.sceneLoader.pathState[0] = -1;
                        game.sceneLoader.pathState[1] = -1;
                        game.sceneLoader.pathState[2] = -1;
                    } else {
                        game.sceneLoader.pathState[0] = one.posX;
                        game.sceneLoader.pathState[1] = one.posY;
                        game.sceneLoader.pathState[2] = one.id;
                    }
                }
                break;
            }
            case -7:
                closeDialog();
                break;
        }
    }

    /**
     * Draws the six base stats in two columns over three rows at y 22, 40 and 58. Each odd index i
     * gets the level cap levelTable[stats[0]][i / 2] after a slash, so stats[1], stats[3] and
     * stats[5] show caps from columns 0, 1 and 2.
     */
    private void drawPlayerStats(Graphics g) {
        g.setColor(255, 255, 0);
        String calString = "";
        for (int i = 0; i < 6; i++) {
            int tempX = 2;
            if (i % 2 == 0) { // 左列
                tempX = 2;
            } else { // 右列，附带上限
                tempX = 55;
                calString = "/" + GameCanvas.levelTable[game.units[1].stats[0]][i / 2];
            }
            g.drawString(GameCanvas.statNames[i] + ":" + game.units[1].stats[i] + calString, tempX, 22 + (i / 2) * 18, 0);
            // calString is cleared on each pass so that a left-column entry never takes over the
            // previous cap.
            calString = "";
        }
        calString = "";
        // The equipped items in stats[6] and stats[7] show their name, or nothing when
        // findGoods returns null.
        MapEntry equip = game.findGoods(game.units[1].stats[6]);
        if (equip != null) {
            calString = equip.name;
        }
        g.drawString(GameCanvas.statNames[6] + ": " + calString, 2, 76, 0);
        calString = "";
        equip = game.findGoods(game.units[1].stats[7]);
        if (equip != null) {
            calString = equip.name;
        }
        g.drawString(GameCanvas.statNames[7] + ": " + calString, 2, 94, 0);
        // The last row names the scene through SceneLoader.sceneTitle.
        g.drawString("位置 : " + SceneLoader.sceneTitle(game.sceneLoader.getSceneName()), 5, 112, 0);
    }

    void handleMenuKey(int key) {
        switch (key) {
            case GameCanvas.DOWN:
            case GameCanvas.KEY_NUM8: {
                // 游标下移，越界时回绕
                menuCursor++;
                if (subMenuOpen) {
                    // With the submenu open, moving down past 10 (7 + 5 - 2) wraps to 6, so the
                    // cursor stays inside the submenu.
                    menuCursor = (menuCursor > menuItems.length + systemMenuItems.length - 2) ? menuItems.length - 1 : menuCursor;
                } else {
                    // With the submenu closed, the main list wraps from 6 back to 0.
                    menuCursor = menuCursor > menuItems.length - 1 ? 0 : menuCursor;
                }
                break;
            }
            case GameCanvas.UP:
            case GameCanvas.KEY_NUM2: {
                menuCursor--;
                if (subMenuOpen) {
                    // With the submenu open, moving up below 6 wraps to 10.
                    menuCursor = menuCursor < (menuItems.length - 1) ? (menuItems.length + systemMenuItems.length - 2) : menuCursor;
                } else {
                    menuCursor = menuCursor < 0 ? (menuItems.length - 1) : menuCursor;
                }
                break;
            }
            case GameCanvas.LEFT:
            case GameCanvas.KEY_NUM4: {
                // LEFT closes the submenu and leaves the cursor on the system row that opened it.
                if (subMenuOpen) {
                    subMenuOpen = false;
                    menuCursor = 6;
                }
                break;
            }
            case GameCanvas.RIGHT:
            case GameCanvas.KEY_NUM6: {
                // 右方向在系统菜单项上打开子菜单
                if (menuCursor == 6 && !subMenuOpen) {
                    subMenuOpen = true;
                }
                break;
            }
            case GameCanvas.FIRE:
            case GameCanvas.KEY_NUM5: {
                // Cursor values 0 to 6 are main-menu rows and 7 to 10 are submenu rows 1 to 4.
                // Value 6 is the system row while the submenu is closed and save while it is open.
                switch (menuCursor) {
                    case 0:
                        closeDialog();
                        break; // 继续游戏
                    case 1: // 查看状态
                        currentMode = MODE_STATUS;
                        break;
                    case 2: // 使用物品
                        currentMode = MODE_BAG;
                        menuCursor = 0;
                        subTab = 0;
                        scrollTop = 0;
                        break;
                    case 3: //  技能设定
                        buildSkillList();
                        currentMode = MODE_SKILL_LIST;
                        fillTextLines(skillLines);
                        menuCursor = 0;
                        break;
                    case 4: //  地图寻址
                        currentMode = MODE_NPC_LIST;
                        break;
                    case 5: //  任务查看
                        textLines = game.taskManager.getAllMessages();
                        currentMode = MODE_TASK_LIST;
                        fillTextLines(taskLines);
                        menuCursor = 0;
                        break;
                    case 6: // 系统菜单，子菜单打开时为保存进度
                        if (!subMenuOpen) {
                            subMenuOpen = true;
                            break;
                        }
                        // The saving mode is painted and flushed with serviceRepaints before the
                        // blocking save, so the saving text is on screen while the save runs.
                        currentMode = MODE_SAVING;
                        game.repaint();
                        game.serviceRepaints();
                        GameRecord record = buildSaveData();
                        // The old record under the same name is deleted before the new one is
                        // written.
                        GameStore.deleteGame("mzmTaskName");
                        GameStore.saveGame("mzmTaskName", record);
                        closeDialog();
                        break;
                    case 7: // 读取进度
                        currentMode = MODE_LOAD;
                        game.repaint();
                        game.serviceRepaints();
                        // The hero images and the cache are dropped and the collector is run
                        // before loading. The two hero images are fetched again afterwards.
                        game.images[1] = null;
                        game.images[2] = null;
                        ImageCache.clear();
                        System.gc();
                        try {
                            game.loadScene(GameStore.loadGame("mzmTaskName"));
                        } catch (IOException ioe) {
                            // A failed load only prints the stack trace. The overlay still closes
                            // and the images are still loaded again.
                            ioe.printStackTrace();
                        }
                        closeDialog();
                        game.sceneLoading = false;
                        game.images[1] = ImageCache.getImage(ResourceOffsets.getOffset("npc_hero_3.png"));
                        game.images[2] = ImageCache.getImage(ResourceOffsets.getOffset("npc_hero_2.png"));
                        break;
                    case 8: // 重新开始
                        closeDialog();
                        // Restart: the canvas is stopped and set to its restart state, and a new
                        // thread is started on it before its resources are released.
                        game.running = false;
                        game.gameState = game.stateRestart;
                        game.gameThread = new Thread(game);
                        game.gameThread.start();
                        game.repaint();

                        game.task = null;
                        game.releaseResources();
                        break;
                    case 9: //  帮助
                        String help = "　　使用方向键或２、４、６、８按键控制行走方向，确认或５按键代表确认和普通攻击，右软键呼出菜单，左软键关闭菜单，在学习技能和变身后，３、９键进行变身，１、７键使用技能。游戏菜单中特别提供有＂任务提示＂和＂地图寻址＂功能，方便玩家查找。";
                        // The help text goes to the message screen, where it scrolls as a text
                        // list.
                        showMessage(help, MODE_MESSAGE);
                        break;
                    case 10: // 退出游戏
                        MIDletTest.exitApp();
                        break;
                    default:
                        break;
                }
                break;
            }
        }
        // Key -7 closes the menu from any cursor position.
        if (key == -7) {
            closeDialog();
        }
    }

    /**
     * Draws the screen for currentMode. MODE_RESERVED and unknown values draw nothing.
     */
    public void paintCurrentMode(Graphics g) {
        switch (currentMode) {
            case MODE_MESSAGE: // 消息对话框
            {
                drawTextList(g, helpLines, 10);
                break;
            }
            case MODE_BAG: // 使用物品
            {
                drawBagView(g);
                break;
            }
            case MODE_STATUS: // 当前状态
            {
                drawStatusView(g);
                break;
            }
            case MODE_NPC_LIST: // 地图寻址
            {
                drawNpcList(g);
                break;
            }
            case MODE_DIALOGUE: // 剧情说明
            {
                drawDialogue(g);
                break;
            }
            case MODE_MENU: // 主菜单
            {
                drawMainMenu(g);
                break;
            }
            case MODE_TRADE: // 交易页
            {
                drawTradeView(g);
                break;
            }
            case MODE_LOAD: {
                g.setColor(0, 255, 0);
                g.drawString("正在读取....", 30, 60, 0);
                break;
            }
            case MODE_SAVING: {
                g.setColor(0, 255, 0);
                g.drawString("正在保存....", 30, 60, 0);
                break;
            }
            case MODE_TASK_LIST: // 任务查看
            {
                drawTextList(g, taskLines, 10);
                break;
            }
            case MODE_SKILL_LIST: {
                drawTextList(g, skillLines, 10);
                break;
            }
            case MODE_HELP: {
                this.drawListWithConfirm(g, this.helpLines);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Paints the trade page: money at the top right, the tab header and three list rows from
     * bagOffset or shopOffset. Below the divider at y 90 it shows the highlighted item's
     * description and prices.
     */
    void drawTradeView(Graphics g) {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        g.setColor(0, 255, 255);
        g.drawString("" + game.units[1].stats[9], 85, 5, 0);

        g.setColor(255, 255, 0);
        drawTradeTabs(g, "卖", "买", subTab, 18, 52, 10 * 4);
        // The value -1 means no highlighted item, which happens only on the sell tab with an empty
        // bag. In that case no description is drawn.
        int itemId = -1;
        if (subTab == 0) { // 卖
            g.setColor(0, 255, 255);
            g.drawString("拥有物品", 40, 22, 0);
            int rows = game.inventory.size();
            if (0 != rows) {
                g.setColor(0, 150, 200);
                // The highlight bar starts 3 pixels above the row's text, so the 18-pixel bar
                // covers the text.
                g.fillRect(1, 37 + cursorRow * this.lineHeight, 126, this.lineHeight);
                g.setColor(255, 255, 0);
                int[] item = (int[]) game.inventory.elementAt(bagOffset + cursorRow);
                itemId = item[0];
            }
            for (int i = bagOffset; i < bagOffset + visibleRows && i < rows; i++) {
                int[] item = (int[]) game.inventory.elementAt(i);
                MapEntry goods = game.findGoods(item[0]);
                g.drawString(goods.name + " : " + item[1], 5, 40 + (i - bagOffset) * lineHeight, 0);
            }
        } else { // 买
            g.setColor(0, 255, 255);
            g.drawString("商店物品", 40, 22, 0);
            g.setColor(0, 150, 200);
            g.fillRect(1, 37 + shopCursorRow * this.lineHeight, 126, this.lineHeight);
            g.setColor(255, 255, 0);
            itemId = shopItems[shopOffset + shopCursorRow + 1];
            for (int i = shopOffset; i < shopOffset + visibleRows && i < shopItems.length - 1; i++) {
                int id = shopItems[i + 1];
                MapEntry goods = game.findGoods(id);
                if (goods != null) {
                    g.drawString(goods.name, 5, 40 + (i - shopOffset) * lineHeight, 0);
                }
            }
        }
        // 物品说明区和滚动箭头
        if (itemId > -1) {
            MapEntry goods = game.findGoods(itemId);
            if (goods != null) {
                g.setColor(0xffff00);
                g.drawString(goods.description, 10, 95, 0);
                g.setColor(0, 255, 255);
                int buy = goods.price;
                // The sell price is half the price rounded down, the same amount that
                // tradeSelected pays. A price of 15 shows 7.
                int sell = (goods.price == 0) ? 0 : (goods.price / 2);
                g.drawString("买 " + buy + " ; 卖 " + sell, 10, 112, 0);
            }
        }
        g.setColor(0, 255, 255);
        int rows = game.inventory.size();
        // An up arrow shows when the list is scrolled, and a down arrow when more entries lie
        // beyond the three visible ones.
        if ((subTab == 0 && bagOffset > 0) || (subTab == 1 && shopOffset > 0)) {
            g.drawString("↑", SCREEN_WIDTH - 10, 43, 0);
        }
        if ((subTab == 0 && bagOffset + visibleRows < rows) || (subTab == 1 && shopOffset + visibleRows < shopItems.length - 2)) {
            g.drawString("↓", SCREEN_WIDTH - 10, 43 + (visibleRows - 1) * lineHeight, 0);
        }
        g.setColor(255, 255, 0);
        g.drawLine(0, 90, SCREEN_WIDTH, 90);
    }

    /**
     * Draws a text list from y 4 and labels the two choices at the bottom. The help screen uses
     * it.
     */
    void drawListWithConfirm(Graphics g, Vector lines) {
        drawTextList(g, lines, 4);
        g.drawString("确定", 5, 109, 0);
        g.drawString("取消", SCREEN_WIDTH - 35, 109, 0);
    }

    /**
     * Lists up to seven scene sprites from scrollTop, highlights cursorRow and marks the current
     * path target. An empty sprite list shows a single notice instead.
     */
    void drawNpcList(Graphics g) {
        Vector all = this.game.sceneLoader.sprites;
        g.setColor(5255696);
        g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        g.setColor(0, 150, 200);

        if (all.size() > 0) {
            g.fillRect(0, cursorRow * lineHeight + 2, SCREEN_WIDTH, lineHeight);
            g.setColor(251, 247, 78);
            for (int i = scrollTop; i < all.size() && i < scrollTop + 7; i++) {
                Unit one = (Unit) all.elementAt(i);
                // A sprite without a label takes a row but shows no name.
                if (one.label != null) {
                    g.drawString(one.label + "", 15, (i - scrollTop) * lineHeight + 5, 0);
                }
                if (game.sceneLoader.pathState[2] == one.id) {
                    g.drawString("√", 100, (i - scrollTop) * lineHeight + 5, 0);
                }
            }

            g.setColor(0, 255, 255);
            if (scrollTop > 0) {
                g.drawString("↑", 120, 10, 0);
            }
            if (scrollTop + 7 < all.size()) {
                g.drawString("↓", 120, SCREEN_HEIGHT - 10, 0);
            }
        } else {
            g.drawString("本地图中没有NPC", 20, 50, 0);
        }
    }

    /**
     * Draws up to pageLines lines from menuCursor at 18-pixel spacing, starting at y. The count
     * comes from totalLines, so the lines argument must be the vector last filled by
     * fillTextLines.
     */
    void drawTextList(Graphics g, Vector textLines, int y) {
        g.setColor(5255696);
        g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        // 绘制说明文字
        g.setColor(100, 255, 50);
        // Example: with totalLines 8, cursor 4 gives 4 lines, and cursor 0 gives 6, the page size.
        int maxLines = totalLines - menuCursor;
        int lines = Math.min(maxLines, pageLines);
        for (int i = 0; i < lines; i++) {
            String str = (String) textLines.elementAt(menuCursor + i);
            g.drawString(str, 5, y + i * 18, 0);
        }
        // 绘制浏览箭头
        if (blinkState) {
            g.setColor(0, 255, 255);
        } else {
            g.setColor(255, 255, 0);
        }
        blinkState = !blinkState;

        if (menuCursor != 0) {
            g.drawString("↑", 118, y, 0);
        }
        // The down arrow shows while lines remain past this page.
        if (menuCursor + pageLines < totalLines) {
            g.drawString("↓", 118, y + (pageLines - 1) * 18, 0);
        }
    }

    /**
     * Draws the seven main entries 16 pixels apart, with a triangle on the system row. When the
     * submenu is open it overlaps on the right with its five entries, and the system row stays
     * red.
     */
    void drawMainMenu(Graphics g) {
        // 左侧主菜单
        g.setColor(0, 0, 0);
        g.fillRect(0, 16, 68, 112);
        g.setColor(212, 183, 106);
        g.drawRect(0, 16, 67, 111);
        for (int i = 0; i < menuItems.length; i++) {
            if (i == menuCursor || (subMenuOpen && i == menuItems.length - 1)) {
                g.setColor(255, 0, 0);
            } else {
                g.setColor(163, 163, 163);
            }
            g.drawString(menuItems[i], 5, 16 + 16 * i + 2, 0);
            g.setColor(100, 100, 100);
            if (i == 6) {
                g.fillTriangle(56, 16 + i * 16 + 5, 56, 16 + i * 16 + 14, 66, 16 + i * 16 + 9);
            }
        }
        if (subMenuOpen) { // 系统子菜单
            g.setColor(0, 0, 0);
            g.fillRect(50, 30, 60, 80);
            g.setColor(212, 183, 106);
            g.drawRect(50, 30, 59, 79);
            for (int i = 0; i < systemMenuItems.length; i++) {
                // Submenu entry i is red when menuCursor equals i + 6.
                if (i == menuCursor - menuItems.length + 1) {
                    g.setColor(255, 0, 0);
                } else {
                    g.setColor(163, 163, 163);
                }
                g.drawString(systemMenuItems[i], 55, 30 + 16 * i + 2, 0);
            }
        }
    }

    /**
     * Status screen: a title bar over the shared stat block.
     */
    void drawStatusView(Graphics g) {
        g.setColor(30, 55, 56);
        g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        g.setColor(255, 255, 0);
        g.drawRect(0, 0, 127, 20);
        g.drawRect(0, 20, 127, 127);
        g.setColor(0, 255, 255);
        g.drawString("当前状态", 40, 3, 0);
        drawPlayerStats(g);
    }

    /**
     * Draws the current dialogue line either as a plain box at the bottom of the screen or as a
     * bubble tied to the speaker. Its text is paged at nine characters per row and two rows per
     * page.
     */
    void drawDialogue(Graphics g) {
        int numLines = dialogLines.length;
        if (0 == numLines) {
            return;
        }
        if (dialogIndex >= numLines) {
            return;
        }

        // World positions minus the camera position give the screen positions that the bubble
        // pointer aims at.
        int npcScreenX = this.npc.posX - GameCanvas.cameraX;
        int npcScreenY = this.npc.posY - GameCanvas.cameraY;
        int heroScreenX = this.game.units[1].posX - GameCanvas.cameraX;
        int heroScreenY = this.game.units[1].posY - GameCanvas.cameraY;

        // 文本框默认顶部位置
        this.boxTop = 79;

        // The first character picks the speaker.
        String speaker = dialogLines[dialogIndex].substring(0, 1);
        String displayText = "";
        if (!speaker.equals("M") && !speaker.equals("H")) {
            boxTop = SCREEN_HEIGHT - boxHeight - 2;
            g.setColor(255, 255, 255);
            g.fillRoundRect(5, boxTop, boxWidth, boxHeight, 10, 10);
            g.setColor(0, 0, 0);
            g.drawRoundRect(5, boxTop, boxWidth, boxHeight, 10, 10);
            displayText = dialogLines[dialogIndex];
            g.setColor(0x000000);
        } else {
            int pointerX;
            int centerY;
            if (speaker.equals("M")) { // "M" 对话框指向 npc
                pointerX = npcScreenX;
                centerY = npcScreenY - 10;
            } else { // "H" 对话框指向主角
                pointerX = heroScreenX;
                centerY = heroScreenY - 10;
            }
            displayText = dialogLines[dialogIndex].substring(2);

            // The pointer aims 10 pixels above the unit and the box starts 10 pixels below that
            // point, so the box top equals the unit's screen y.
            boxTop = centerY + 10;

            g.setColor(0x000000);
            // Example: a unit at screen y 100 gives centerY 90 and boxTop 100. Since 100 exceeds
            // 90, the box moves to 40 and spans 40 to 80, and the pointer runs down from its
            // bottom edge to y 90.
            if (boxTop > 90) { // 位置过低时改到人物上方显示
                boxTop = boxTop - 20 - boxHeight;
                g.fillRoundRect(5, boxTop, boxWidth, boxHeight, 10, 10);
                g.setColor(0xff972b);
                g.drawRoundRect(5, boxTop, boxWidth, boxHeight, 10, 10);
                g.setColor(0x000000);
                g.fillTriangle(59, boxTop + boxHeight, 68, boxTop + boxHeight, pointerX, centerY);
                g.setColor(0xff972b);
                g.drawLine(59, boxTop + boxHeight, pointerX, centerY);
                g.drawLine(69, boxTop + boxHeight, pointerX, centerY);
            } else {
                g.fillRoundRect(5, boxTop, boxWidth, boxHeight, 10, 10);
                g.setColor(0xff972b);
                g.drawRoundRect(5, boxTop, boxWidth, boxHeight, 10, 10);
                g.setColor(0x000000);
                g.fillTriangle(59, boxTop + 1, 69, boxTop + 1, pointerX, centerY);
                g.setColor(0xff972b);
                g.drawLine(59, boxTop, pointerX, centerY);
                g.drawLine(69, boxTop, pointerX, centerY);
            }
            g.setColor(255, 255, 255);
        }
        int textLen = displayText.length();
        int textLines = 9;
        for (int turn = 0; turn < 2; turn++) {
            // Page p, row t begins at character (2p + t) * 9.
            int startIndex = (pageIndex * 2 + turn) * textLines;

            // Example with 20 characters: page 0 draws characters 0-9 and 9-18 and leaves
            // textFinished false. Page 1 draws the last 2 and sets it true.
            if (textLen < startIndex) {
                textFinished = true;
                continue;
            }

            // Text that runs past this row means more remains, so textFinished is cleared.
            // Otherwise the rest is drawn and the loop stops.
            if (textLen > startIndex + textLines) {
                String text = displayText.substring(startIndex, startIndex + textLines);
                g.drawString(text, 5 + 5, boxTop + 3 + turn * 18, 0);
                textFinished = false;
            } else {
                String text = displayText.substring(startIndex);
                g.drawString(text, 5 + 5, boxTop + 3 + turn * 18, 0);
                textFinished = true;
                break;
            }
        }
    }

    // 背包页：物品列表或玩家状态
    void drawBagView(Graphics g) {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        // 顶部两个按钮（使用物品 / 当前状态）
        drawTradeTabs(g, "使用物品", "当前状态", subTab, 5, 54, 52);

        // 两个子页：背包列表或属性详情
        int rows = game.inventory.size();
        if (subTab == 0) { // 背包列表

            g.setColor(255, 255, 0);
            g.drawLine(0, 90, SCREEN_WIDTH, 90);

            // 选中行高亮
            g.setColor(0, 150, 200);
            if (rows > 0) {
                // Bag rows are 17 pixels apart from y 22. menuCursor is the visible row, and
                // scrollTop + menuCursor is the inventory index.
                g.fillRect(1, 22 + menuCursor * 17, 126, 16);
                g.setColor(255, 255, 0);
            }
            for (int i = scrollTop; i < rows && i < scrollTop + bagRows; i++) {
                int[] item = (int[]) game.inventory.elementAt(i);
                MapEntry goods = game.findGoods(item[0]);
                g.drawString(goods.name + " : " + item[1], 2, 22 + (i - scrollTop) * 17, 0);
            }
            g.setColor(0, 255, 255);
            if (scrollTop > 0) {
                g.drawString("↑", 118, 22, 0);
            }
            if (scrollTop + bagRows < rows) {
                g.drawString("↓", 118, 22 + (bagRows - 1) * 17, 0);
            }
        }
        // 选中物品说明或玩家状态
        if (subTab == 0) {
            if (0 != rows) {
                g.setColor(0, 255, 255);
                int[] item = (int[]) game.inventory.elementAt(menuCursor + scrollTop);
                MapEntry goods = game.findGoods(item[0]);
                g.drawString(goods.description, 10, 95, 0);
                int buy = goods.price;
                int sell = (goods.price == 0) ? 0 : (goods.price / 2);
                g.drawString("买 " + buy + " ; 卖 " + sell, 10, 112, 0);
            }
        } else if (subTab == 1) {
            g.setColor(0, 255, 255);
            // The right tab shows the same stat block as the status screen.
            drawPlayerStats(g);
        }
    }

    // 装备物品：原装备放回背包，并按差值调整对应属性
    public void equipItem(int itemId, int slot, int statIndex, int delta) {
        // An empty slot holds 0, and then nothing goes back to the bag. The delta is subtracted,
        // so a negative delta raises the stat.
        Unit player = this.game.units[1];
        if (0 != player.stats[slot]) {
            this.game.addItem(player.stats[slot], 1);
        }
        this.game.consumeItem(itemId, 1);
        player.stats[statIndex] = player.stats[statIndex] - delta;
        player.stats[slot] = itemId;
    }

    /**
     * Rebuilds textLines with four lines for each transform and then for each attack skill: the
     * name, the learned state, the assigned key and a separator. Column 8 of each config row marks
     * the entry as learned. Column 2 holds the key as a character, '3' or '9' for transforms and
     * '1' or '7' for skills. Any other value leaves the key line blank after its label.
     */
    void buildSkillList() {
        textLines.removeAllElements();
        int size = game.transformConfig.length;
        for (int i = 0; i < size; i++) {
            String line0 = "变身技能：" + game.titles[i];
            String line1 = "状态：尚未学习";
            String line2 = "键盘设置：";
            if (game.transformConfig[i][8] == 0) {
                line1 = "状态：尚未学习";
            } else {
                line1 = "状态：已经学习  ";
                if (game.transformConfig[i][2] == '3') {
                    line2 = "键盘设置：3";
                } else if (game.transformConfig[i][2] == '9') {
                    line2 = "键盘设置：9";
                }
            }

            textLines.addElement(line0);
            textLines.addElement(line1);
            textLines.addElement(line2);
            textLines.addElement("________");
        }
        size = game.skillConfig.length;
        for (int i = 0; i < size; i++) {
            String line0 = "攻击技能：" + game.skillNames[i];
            String line1 = "状态：尚未学习";
            String line2 = "键盘设置：";
            if (game.skillConfig[i][8] == 0) {
                line1 = "状态：尚未学习";
            } else {
                line1 = "状态：已经学习";
                if (game.skillConfig[i][2] == '1') {
                    line2 = "键盘设置：1";
                } else if (game.skillConfig[i][2] == '7') {
                    line2 = "键盘设置：7";
                }
            }
            textLines.addElement(line0);
            textLines.addElement(line1);
            textLines.addElement(line2);
            textLines.addElement("________");
        }
    }

    /**
     * Draws two tab headers and the panel below them. tabWidth is both each tab's width and the x
     * of the right tab. The grey inactive tab and the active tab in the panel colour are drawn
     * first, then the panel over their lower parts, and the last line erases the panel border
     * under the active tab. leftX and rightX place the labels, and the active label is green.
     */
    private void drawTradeTabs(Graphics g, String leftLabel, String rightLabel, int activeTab, int leftX, int rightX, int tabWidth) {
        if (activeTab == 0) {
            g.setColor(200, 200, 200);
            g.fillRoundRect(tabWidth, 0, tabWidth, 60, 8, 20);
            g.setColor(255, 255, 0);
            g.drawRoundRect(tabWidth, 0, tabWidth - 1, 60, 8, 20);

            g.setColor(30, 55, 56);
            g.fillRoundRect(4, 0, tabWidth, 60, 8, 20);
            g.setColor(255, 255, 0);
            g.drawRoundRect(4, 0, tabWidth - 1, 60, 8, 20);
            g.drawString(rightLabel, rightX, 5, 0);

            g.setColor(0, 255, 0);
            g.drawString(leftLabel, leftX, 5, 0);
            g.setColor(30, 55, 56);
            g.fillRoundRect(0, 18, 128, 108, 5, 10);
            g.setColor(255, 255, 0);
            g.drawRoundRect(0, 18, 128, 108, 5, 10);
            g.setColor(30, 55, 56);

            g.drawLine(4, 18, tabWidth + 2, 18);
        } else {
            g.setColor(200, 200, 200);
            g.fillRoundRect(4, 0, tabWidth, 40, 8, 20);
            g.setColor(255, 255, 0);
            g.drawRoundRect(4, 0, tabWidth - 1, 40, 8, 20);
            g.setColor(30, 55, 56);
            g.fillRoundRect(tabWidth, 0, tabWidth, 40, 8, 20);
            g.setColor(255, 255, 0);
            g.drawRoundRect(tabWidth, 0, tabWidth - 1, 40, 8, 20);
            g.drawString(leftLabel, leftX, 5, 0);
            g.setColor(0, 255, 0);
            g.drawString(rightLabel, rightX, 5, 0);

            g.setColor(30, 55, 56);
            g.fillRoundRect(0, 18, 127, 109, 5, 10);
            g.setColor(255, 255, 0);
            g.drawRoundRect(0, 18, 127, 109, 5, 10);
            g.setColor(30, 55, 56);
            g.drawLine(tabWidth + 1, 18, tabWidth + tabWidth - 2, 18);
        }
    }

    /**
     * Up, down and FIRE act only on the item tab (subTab 0), while left and right switch tabs.
     */
    void handleBagKey(int key) {
        // 背包页
        int rows = game.inventory.size();
        switch (key) {
            case GameCanvas.DOWN:
            case GameCanvas.KEY_NUM8: {
                if (subTab == 0) {
                    // Same scrolling rule as the trade list, with four rows (bagRows) instead of
                    // three.
                    if (menuCursor == bagRows - 1) {
                        scrollTop = (scrollTop + bagRows < rows) ? scrollTop + 1 : scrollTop;
                    }
                    menuCursor = (menuCursor + 1 < bagRows && menuCursor + scrollTop < rows - 1) ? menuCursor + 1 : menuCursor;
                }
                break;
            }
            case GameCanvas.UP:
            case GameCanvas.KEY_NUM2: {
                if (subTab == 0) {
                    if (menuCursor == 0) {
                        scrollTop = (scrollTop > 0) ? scrollTop - 1 : 0;
                    }
                    menuCursor = (menuCursor == 0) ? 0 : menuCursor - 1;
                }
                break;
            }
            case GameCanvas.LEFT:
            case GameCanvas.KEY_NUM4: {
                subTab = 0;
                break;
            }
            case GameCanvas.RIGHT:
            case GameCanvas.KEY_NUM6: {
                subTab = 1;
                break;
            }
            case GameCanvas.FIRE:
            case GameCanvas.KEY_NUM5: {
                if (subTab == 0) {
                    if (rows == 0) {
                        return;
                    }
                    int[] item = (int[]) game.inventory.elementAt(scrollTop + menuCursor);
                    useItem(item[0]);
                    // the used-up entry leaves the pack, so the cursor is checked against the new count
                    rows = game.inventory.size();
                    // Example: entries 0 to 4 with scrollTop 4 and cursor 0. Using up entry 4
                    // leaves 4 rows, so scrollTop falls to 3.
                    if (menuCursor == 0) {
                        scrollTop = (scrollTop == rows && scrollTop > 0) ? scrollTop - 1 : scrollTop;
                    }
                    if (scrollTop + menuCursor == rows) {
                        menuCursor = (menuCursor == 0) ? 0 : menuCursor - 1;
                    }
                }
                break;
            }
        }
        if (key == -7) {
            closeDialog();
        }
    }

    /**
     * Applies an item by its goods kind. Kind 1 restores stats[3] and stats[5] up to the level
     * caps. Kinds 2 to 4 equip into slots stats[7], stats[6] and stats[10]. Kinds 5 and 6 teach a
     * transform or attack skill and queue a message. Any other kind does nothing, and negative ids
     * are ignored.
     */
    public void useItem(int itemId) {
        if (itemId < 0) {
            return;
        }
        MapEntry goods = this.game.findGoods(itemId);
        int type = goods.kind;
        Unit player = this.game.units[1];
        String msg = null;
        switch (type) {
            case 1: { // 恢复 stats[3] 与 stats[5]，不超过等级上限
                // Example: stats[3] of 40, a restore of 30 and a cap of 60 give 60 rather than 70.
                player.stats[3] = Math.min(player.stats[3] + goods.hpRestore, GameCanvas.levelTable[player.stats[0]][1]);
                player.stats[5] = Math.min(player.stats[5] + goods.mpRestore, GameCanvas.levelTable[player.stats[0]][2]);
                this.game.consumeItem(itemId, 1);
                break;
            }
            case 2: {
                int delta = -goods.defence;
                goods = this.game.findGoods(player.stats[7]);
                if (goods != null) {
                    delta = goods.defence + delta;
                }
                // The clothes-slot change goes to stats[4]. With an item already in stats[7],
                // delta is the old defence minus the new one, and equipItem subtracts it. For
                // example, old 5 and new 8 give delta -3, and stats[4] rises by 3.
                this.equipItem(itemId, 7, 4, delta);
                break;
            }
            case 3: {
                int delta = -goods.attackOrSkill;
                goods = this.game.findGoods(player.stats[6]);
                if (goods != null) {
                    delta = goods.attackOrSkill + delta;
                }
                // This slot changes stats[2] by the attack of the goods, not their defence.
                this.equipItem(itemId, 6, 2, delta);
                break;
            }
            case 4: {
                // Slot stats[10] also changes stats[4], the same stat as the clothes slot, by the
                // difference in defence.
                int delta = -goods.defence;
                goods = this.game.findGoods(player.stats[10]);
                if (goods != null) {
                    delta = goods.defence + delta;
                }
                this.equipItem(itemId, 10, 4, delta);
                break;
            }
            case 5: {
                this.game.consumeItem(itemId, 1);
                // goods.attackOrSkill indexes transformConfig, and column 8 set to 1 marks the skill
                // as learned. The message is queued as a one-string Vector.
                this.game.transformConfig[goods.attackOrSkill][8] = 1;
                Vector msgs = new Vector();
                msg = "学会技能'" + this.game.titles[goods.attackOrSkill] + "'";
                msgs.addElement(msg);
                this.game.messageQueue.addElement(msgs);
                break;
            }
            case 6: {
                this.game.consumeItem(itemId, 1);
                // This is the same as above for attack skills, through skillConfig.
                this.game.skillConfig[goods.attackOrSkill][8] = 1;
                Vector msgs = new Vector();
                msg = "学会技能'" + this.game.skillNames[goods.attackOrSkill] + "'";
                msgs.addElement(msg);
                this.game.messageQueue.addElement(msgs);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Steps menuCursor within 0 to maxIndex and subTab within 0 to maxTab. Both callers pass
     * maxTab 0, so subTab stays 0 there. maxIndex is inclusive: with totalLines 8 the cursor can
     * reach 8.
     */
    void moveCursorBounded(int keyCode, int maxTab, int maxIndex) {
        switch (keyCode) {
            case GameCanvas.DOWN:
            case GameCanvas.KEY_NUM8: {

                menuCursor = (menuCursor + 1 > maxIndex) ? maxIndex : menuCursor + 1;
                break;
            }
            case GameCanvas.UP:
            case GameCanvas.KEY_NUM2: {

                menuCursor = (menuCursor - 1 < 0) ? 0 : menuCursor - 1;

                break;
            }
            case GameCanvas.LEFT:
            case GameCanvas.KEY_NUM4: {
                subTab = (subTab - 1 < 0) ? 0 : subTab - 1;

                break;
            }
            case GameCanvas.RIGHT:
            case GameCanvas.KEY_NUM6: {
                subTab = (subTab + 1 > maxTab) ? maxTab : subTab + 1;

                break;
            }
            default:
                break;
        }
        if (keyCode == -7) {
            closeDialog();
        }
    }
}
