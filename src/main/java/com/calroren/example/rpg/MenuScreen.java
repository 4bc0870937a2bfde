/*
 * Title menu screen. onKeyPressed changes menuIndex or page, and drawScene paints whatever page is
 * set, so input and drawing share only those two fields. New game and continue pass a GameRecord
 * (null for a new game) and an already started GameDataLoader to the shared GameScreen, through
 * the SceneManager kept in loadResources. Continue loads the save stored under "mzmTaskName" and
 * shows the no-save page when there is none.
 */
package com.calroren.example.rpg;

import com.calroren.example.resource.ResourceIndex;
import com.calroren.example.store.GameRecord;
import com.calroren.example.store.GameStorage;
import com.calroren.ui.GameCanvas;
import com.calroren.ui.GameDataLoader;
import com.calroren.ui.ImageCache;
import com.calroren.ui.SceneManager;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The title menu: left and right (4, 6) pick one of the five menu_text.png frames, FIRE (5)
 * chooses: new game, continue, help, about, exit. The help, about and no-save pages return with
 * the right soft key.
 */
public class MenuScreen extends GameCanvas {

    /**
     * Any page other than PAGE_MENU is a text page, and on it every key except the right soft key
     * is ignored.
     */
    static final int PAGE_MENU = 0, PAGE_HELP = 1, PAGE_ABOUT = 2, PAGE_NO_SAVE = 3;

    private RPGMIDlet midlet = null;
    private SceneManager sceneManager = null;
    private Image background = null;
    private Sprite menuSprite = null;
    int menuIndex = 0;
    int page = PAGE_MENU;

    public MenuScreen(RPGMIDlet midlet) {
        this.midlet = midlet;
    }

    public void loadResources(SceneManager sceneManager, Object parameter) {
        this.sceneManager = sceneManager;
        background = ImageCache.getImage(ResourceIndex.getOffset("start.png"));
        // menu_text.png is cut into frames of 49x13 pixels, one per entry, and menuIndex picks the
        // frame.
        menuSprite = new Sprite(ImageCache.getImage(ResourceIndex.getOffset("menu_text.png")), 49, 13);
    }

    protected void onKeyPressed(int key) {
        if (page != PAGE_MENU) {
            if (key == KEY_SOFT_RIGHT) {
                page = PAGE_MENU;
            }
        } else if (key == KEY_LEFT || key == KEY_NUM4) {
            // Wraps around the five entries: left from 0 goes to 4, and right from 4 goes to 0.
            menuIndex = menuIndex == 0 ? 4 : menuIndex - 1;
        } else if (key == KEY_RIGHT || key == KEY_NUM6) {
            menuIndex = menuIndex == 4 ? 0 : menuIndex + 1;
        } else if (key == KEY_FIRE || key == KEY_NUM5) {
            switch (menuIndex) {
            case 0:
                startGame(null);
                break;
            case 1:
                GameRecord record = GameStorage.loadRecord("mzmTaskName");
                if (record != null) {
                    startGame(record);
                } else {
                    page = PAGE_NO_SAVE;
                }
                break;
            case 2:
                page = PAGE_HELP;
                break;
            case 3:
                page = PAGE_ABOUT;
                break;
            case 4:
                // Exit calls destroyApp itself before notifyDestroyed.
                midlet.destroyApp(true);
                midlet.notifyDestroyed();
                break;
            }
        }
    }

    /**
     * A null record starts a new game. The game screen exists before the loader's thread asks
     * for it.
     */
    private void startGame(GameRecord record) {
        GameScreen game = GameScreen.getInstance();
        GameDataLoader loader = new GameDataLoader();
        // The loader is started here and then passed to the game screen together with the record.
        loader.startLoad(null);
        // loadScreen, switchToNext and resumeCurrent are called in this order, the same order
        // SplashScreen uses to change screens.
        sceneManager.loadScreen(game, new Object[] { record, loader });
        sceneManager.switchToNext();
        sceneManager.resumeCurrent();
    }

    public void drawScene(Graphics g) {
        if (page == PAGE_MENU) {
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, width, height);
            // Centers the background; an image larger than the screen gets a negative offset and
            // loses its edges.
            g.drawImage(background, (width - background.getWidth()) / 2, (height - background.getHeight()) / 2, 0);
            menuSprite.setFrame(menuIndex);
            // The selected menu frame is centered across the screen, 30 pixels above the bottom
            // edge.
            menuSprite.setPosition((width - 49) / 2, height - 30);
            menuSprite.paint(g);
            return;
        }
        g.setColor(80, 50, 16);
        g.fillRect(0, 0, width, height);
        g.setColor(100, 255, 50);
        // This default text belongs to the no-save page; the help and about pages replace it.
        String text = "您还没有保存进度";
        if (page == PAGE_HELP) {
            text = "使用方向键或2、4、6、8按键控制行走方向，确认或5按键代表确认和普通攻击，左软键呼出菜单，右软键关闭菜单，在学习技能和变身后，1键使用技能，3键进行变身。";
        } else if (page == PAGE_ABOUT) {
            text = "武神传之战神刑天　　客服电话:0000-00000000　客服Email:service@studio.example　示例游戏工作室";
        }
        // 12 characters a line
        for (int i = 0; i * 12 < text.length(); i++) {
            // Each pass takes the characters from i*12 up to i*12+12, capped at the text length. A
            // 30-character text gives three lines of 12, 12 and 6 characters, drawn at y 10, 28
            // and 46.
            g.drawString(text.substring(i * 12, Math.min(text.length(), i * 12 + 12)), 8, 10 + i * 18, 0);
        }
    }

    /**
     * The menu needs no setup or teardown when the screen starts or exits.
     */
    public void onStart() {
    }

    public void onExit() {
    }
}
