/*
 * Shows a six-entry command menu as two rows of three icons on a centred background panel, and
 * opens another screen for the chosen entry. onKey moves a row and column cursor with wrap-around
 * and rebuilds selectedIndex from them after every key, so the caption drawn by drawContent and
 * the action run by executeMenuAction always agree. Each entry pushes a dialog onto the
 * SceneManager; most are built on demand, while the last reuses the item dialog held by the
 * GameScreen singleton. The title bar is rendered once in the constructor and only blitted
 * afterwards.
 */
package com.calroren.example.dialog;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.calroren.example.resource.ResourceIndex;
import com.calroren.example.rpg.GameScreen;
import com.calroren.example.rpg.HeroSprite;
import com.calroren.ui.GameCanvas;
import com.calroren.ui.ImageCache;

public class MenuDialog
extends Actor {
    int originX;
    int panelWidth = 126;
    int panelHeight = 105;
    int originY;
    Image menuBackground;
    Image skillIcon;
    Image magicIcon;
    Image taskIcon;
    Image itemIcon;
    Image mapIcon;
    Image systemIcon;
    Image cursorIcon;
    Image backIcon;
    private String[] menuLabels;
    /**
     * Always equals rowIndex * 3 + columnIndex, from 0 to 5, and indexes both menuLabels and the
     * cases of executeMenuAction.
     */
    private int selectedIndex;
    private int rowIndex;
    private int columnIndex;
    private int rowSpacing;
    private int columnSpacing;
    private Image titleBarImage;
    private int titleBarHeight;
    private int titleBarWidth;

    public MenuDialog(HeroSprite hero, SceneManager sceneManager, GameCanvas gameCanvas) {
        super(hero, sceneManager, gameCanvas);
        // Centres the 126-by-105 panel: offsetX 176 gives (176 - 126) / 2 = 25, and offsetY 208
        // gives (208 - 105) / 2 = 51.
        this.originX = (this.offsetX - this.panelWidth) / 2;
        this.originY = (this.offsetY - this.panelHeight) / 2;
        this.menuLabels = new String[]{"\u67e5\u770b\u72b6\u6001", "\u4f7f\u7528\u7269\u54c1", "\u6280\u80fd\u8bbe\u5b9a",
                "\u5730\u56fe\u5bfb\u5740", "\u4efb\u52a1\u67e5\u770b", "\u7cfb\u7edf\u83dc\u5355"};
        this.selectedIndex = 0;
        this.rowIndex = 0;
        this.columnIndex = 0;
        // These are the cursor steps between grid cells, 37 pixels across and 34 pixels down.
        this.columnSpacing = 37;
        this.rowSpacing = 34;
        this.titleBarImage = null;
        this.titleBarHeight = 24;
        this.titleBarWidth = 70;
        this.menuBackground = ImageCache.fetchImage(ResourceIndex.getOffset("mb1.png"));
        this.skillIcon = ImageCache.fetchImage(ResourceIndex.getOffset("ms2.png"));
        this.magicIcon = ImageCache.fetchImage(ResourceIndex.getOffset("ms3.png"));
        this.itemIcon = ImageCache.fetchImage(ResourceIndex.getOffset("ms4.png"));
        this.taskIcon = ImageCache.fetchImage(ResourceIndex.getOffset("ms11.png"));
        this.systemIcon = ImageCache.fetchImage(ResourceIndex.getOffset("ms5.png"));
        this.mapIcon = ImageCache.fetchImage(ResourceIndex.getOffset("ms6.png"));
        this.cursorIcon = ImageCache.fetchImage(ResourceIndex.getOffset("mf1.png"));
        this.backIcon = ImageCache.fetchImage(ResourceIndex.getOffset("back.png"));
        this.titleBarImage = Image.createImage(this.titleBarWidth, this.titleBarHeight);
        Graphics graphics = this.titleBarImage.getGraphics();
        graphics.setColor(30, 55, 56);
        graphics.fillRect(0, 0, this.titleBarWidth, this.titleBarHeight);
        graphics.drawImage(this.cursorIcon, 1, 1, 0);
        graphics.setColor(251, 247, 78);
        graphics.drawLine(6, 1, this.titleBarWidth - 3, 1);
        graphics.drawLine(1, 5, 1, this.titleBarHeight - 3);
    }

    public String getName() {
        return "menuDialog";
    }

    boolean isInputEnabled() {
        return true;
    }

    boolean isPaintable() {
        return true;
    }

    /**
     * Index 0 and 1 open ItemUseDialog in modes 1 and 2, 2 builds a skill listing, 3 opens
     * FindNpcDialog, 4 lists quest text and 5 reactivates the shared item dialog; any other index
     * does nothing.
     */
    private void executeMenuAction(int index) {
        switch (index) {
            case 0: {
                // Cases 0, 1 and 3 cast owner to GameScreen, so the menu needs a GameScreen owner
                // for them.
                GameScreen gameScreen = (GameScreen)this.owner;
                this.manager.pushScreen(new ItemUseDialog(gameScreen.hero, this.manager, this.owner, 1));
                break;
            }
            case 1: {
                GameScreen gameScreen = (GameScreen)this.owner;
                this.manager.pushScreen(new ItemUseDialog(gameScreen.hero, this.manager, this.owner, 2));
                break;
            }
            case 2: {
                // Every skillTable and magicTable row adds four lines: the name, a learned state
                // from column 8 (where zero gives the unlearned text), a key line and a separator,
                // so n rows make 4n lines.
                Vector skillLines = new Vector();
                int skillCount = game.hero.skillTable.length;
                for (int i = 0; i < skillCount; ++i) {
                    String nameLabel = new StringBuffer().append("\u53d8\u8eab\u6280\u80fd\uff1a").append(game.hero.skillNames[i]).toString();
                    String keyLabel = "\u952e\u76d8\u8bbe\u7f6e\uff1a";
                    String stateLabel;
                    if (game.hero.skillTable[i][8] == 0) {
                        stateLabel = "\u72b6\u6001\uff1a\u5c1a\u672a\u5b66\u4e60";
                    } else {
                        stateLabel = "\u72b6\u6001\uff1a\u5df2\u7ecf\u5b66\u4e60  ";
                        // Column 2 holds the key as a character code: 51 and 57 are '3' and '9',
                        // and that digit is appended. Any other value, or an unlearned skill,
                        // leaves the key line without a digit.
                        if (game.hero.skillTable[i][2] == 51) {
                            keyLabel = "\u952e\u76d8\u8bbe\u7f6e\uff1a3";
                        } else if (game.hero.skillTable[i][2] == 57) {
                            keyLabel = "\u952e\u76d8\u8bbe\u7f6e\uff1a9";
                        }
                    }
                    skillLines.addElement(nameLabel);
                    skillLines.addElement(stateLabel);
                    skillLines.addElement(keyLabel);
                    skillLines.addElement("\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014");
                }
                int magicCount = game.hero.magicTable.length;
                for (int i = 0; i < magicCount; ++i) {
                    String nameLabel = new StringBuffer().append("\u653b\u51fb\u6280\u80fd\uff1a").append(game.hero.magicNames[i]).toString();
                    String keyLabel = "\u952e\u76d8\u8bbe\u7f6e\uff1a";
                    String stateLabel;
                    if (game.hero.magicTable[i][8] == 0) {
                        stateLabel = "\u72b6\u6001\uff1a\u5c1a\u672a\u5b66\u4e60";
                    } else {
                        stateLabel = "\u72b6\u6001\uff1a\u5df2\u7ecf\u5b66\u4e60";
                        // Attack skills check codes 49 and 55, which are the characters '1' and
                        // '7'.
                        if (game.hero.magicTable[i][2] == 49) {
                            keyLabel = "\u952e\u76d8\u8bbe\u7f6e\uff1a1";
                        } else if (game.hero.magicTable[i][2] == 55) {
                            keyLabel = "\u952e\u76d8\u8bbe\u7f6e\uff1a7";
                        }
                    }
                    skillLines.addElement(nameLabel);
                    skillLines.addElement(stateLabel);
                    skillLines.addElement(keyLabel);
                    skillLines.addElement("\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014");
                }
                // Both listings go into one Vector, so skill entries come before attack entries in
                // the dialog.
                this.manager.pushScreen(new HelpDialog(this.manager, this.owner, skillLines, "\u6280\u80fd\u8bbe\u5b9a"));
                break;
            }
            case 3: {
                GameScreen gameScreen = (GameScreen)this.owner;
                this.manager.pushScreen(new FindNpcDialog(gameScreen.hero, this.manager, this.owner));
                break;
            }
            case 4: {
                // Quest text comes from collectAll on the GameScreen questManager and is shown
                // with the same dialog type as the skill listing.
                Vector vector = GameScreen.getInstance().questManager.collectAll();
                this.manager.pushScreen(new HelpDialog(this.manager, this.owner, vector, "\u4efb\u52a1\u63d0\u793a"));
                break;
            }
            case 5: {
                // The item dialog lives in a GameScreen field, so its state is set back to
                // STATE_ACTIVE before each push.
                GameScreen.getInstance().itemDialog.setState(BaseDialog.STATE_ACTIVE);
                this.manager.pushScreen(GameScreen.getInstance().itemDialog);
                break;
            }
        }
    }

    // The menu is a grid of 2 rows by 3 columns that wraps around at the edges.
    void onKey(int keyCode) {
        switch (keyCode) {
            case GameCanvas.KEY_DOWN: 
            case GameCanvas.KEY_NUM8: {
                // rowIndex stays in the range 0 to 1: down from 1 wraps to 0, and up from 0 wraps
                // to 1.
                this.rowIndex = ++this.rowIndex > 1 ? 0 : this.rowIndex;
                break;
            }
            case GameCanvas.KEY_UP: 
            case GameCanvas.KEY_NUM2: {
                this.rowIndex = --this.rowIndex < 0 ? 1 : this.rowIndex;
                break;
            }
            case GameCanvas.KEY_LEFT: 
            case GameCanvas.KEY_NUM4: {
                // Columns wrap over 0 to 2: left from 0 lands on 2, and right from 2 lands on 0.
                this.columnIndex = --this.columnIndex < 0 ? 2 : this.columnIndex;
                break;
            }
            case GameCanvas.KEY_RIGHT: 
            case GameCanvas.KEY_NUM6: {
                this.columnIndex = ++this.columnIndex > 2 ? 0 : this.columnIndex;
                break;
            }
            case GameCanvas.KEY_FIRE: 
            case GameCanvas.KEY_NUM5: {
                // selectedIndex was rebuilt at the end of the previous call, so it already matches
                // the current row and column.
                this.executeMenuAction(this.selectedIndex);
                break;
            }
        }
        // selectedIndex is rebuilt after every key, even unhandled ones; row 1, column 2 gives 1 *
        // 3 + 2 = 5.
        this.selectedIndex = this.rowIndex * 3 + this.columnIndex;
        // KEY_SOFT_RIGHT is not one of the switch cases, so it only closes the menu.
        if (keyCode == GameCanvas.KEY_SOFT_RIGHT) {
            this.close();
        }
    }

    protected void drawContent(Graphics g) {
        g.drawImage(this.menuBackground, this.originX, this.originY, 0);
        // The cursor and caption appear only while the inherited progress equals 4. The 26-by-26
        // cursor starts one pixel before an icon: row 1, column 2 puts it at originX + 87, originY
        // + 65, against the icon at originX + 88, originY + 66.
        if (this.progress == 4) {
            g.setColor(251, 247, 78);
            g.drawRect(this.originX + 13 + this.columnIndex * this.columnSpacing, this.originY + 31 + this.rowIndex * this.rowSpacing, 26, 26);
            g.drawString(this.menuLabels[this.selectedIndex], this.originX + 40, this.originY + 6, 0);
        }
        // The icon x offsets 51 and 88 differ by columnSpacing 37, and the row offsets 32 and 66
        // differ by rowSpacing 34, which keeps the icons under the cursor cells.
        drawImageAligned(g, this.skillIcon, 14, this.originY + 32, this.offsetX - this.originX, 2, 0);
        drawImageAligned(g, this.magicIcon, this.originX + 51, 32, this.offsetY - this.originY, 3, 0);
        drawImageAligned(g, this.itemIcon, this.originX + 88, this.originY + 32, this.originX + 88, 1, 0);
        drawImageAligned(g, this.taskIcon, 14, this.originY + 66, this.offsetX - this.originX, 2, 0);
        drawImageAligned(g, this.systemIcon, this.originX + 51, this.originY + 66, this.originY + 66, 4, 0);
        drawImageAligned(g, this.mapIcon, this.originX + 88, this.originY + 66, this.originX + 88, 1, 0);
        // The pre-rendered bar sits in the top-right corner, titleBarWidth from the right edge,
        // with the back icon and a caption drawn over it.
        drawImageAligned(g, this.titleBarImage, this.offsetX - this.titleBarWidth, 0, this.titleBarHeight, 3, 0);
        drawImageAligned(g, this.backIcon, this.offsetX - 12, this.titleBarHeight - 10, this.titleBarHeight, 3, 0);
        drawTextAligned(g, "继续游戏", this.offsetX - this.titleBarWidth + 12, 7, this.titleBarHeight, 3, 0);
    }
}
