/*
 * Test helper for the rpg tests that runs the MIDlet in a headless MicroEmulator and steers it
 * only with simulated key presses and polling. The emulator is launched once per JVM on its own
 * thread; later calls only wait for the screen they need. Every wait goes through waitUntil, which
 * polls a Condition every 50 ms and fails the test after 30 seconds, and fixed sleeps after each
 * key give the game frames to react. The higher helpers (newGame, menu, system, walk) string tap
 * and waitUntil together in the order the game's screens take them.
 */
package com.calroren.example.rpg;

import static org.junit.Assert.fail;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import com.calroren.example.dialog.BaseDialog;
import com.calroren.ui.GameCanvas;
import com.calroren.ui.SceneManager;

/**
 * Runs RPGMIDlet in MicroEmulator, once for each test JVM, and presses its keys the way the
 * phone's keypad does.
 */
class Phone {
    /**
     * These codes are handed unchanged to keyPressed and keyReleased.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    interface Condition {
        boolean holds();
    }

    /**
     * Both flags are static, so they hold across every test that runs in the same JVM.
     */
    static boolean started, splashShown;

    /** Starts the MIDlet and waits for the title menu. */
    static MenuScreen start() {
        // The flag is set before the thread starts, so only the first call launches the emulator,
        // and later calls just wait for the title menu again.
        if (!started) {
            started = true;
            new Thread() {
                public void run() {
                    // The record store is kept in memory, so a save lasts only for this JVM. The
                    // MIDlet loads through the system class loader, so the GameScreen and
                    // SceneManager statics the tests read belong to the running game.
                    org.microemu.app.Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
                            "com.calroren.example.rpg.RPGMIDlet" });
                }
            }.start();
        }
        waitUntil("the title menu", new Condition() {
            public boolean holds() {
                // The splash only shows in passing, so each poll checks for it, and the |= keeps
                // the flag true once it has been seen.
                splashShown |= SceneManager.getCurrentScreen() instanceof SplashScreen;
                return SceneManager.getCurrentScreen() instanceof MenuScreen;
            }
        });
        // Gives the menu time to settle before the caller's first key.
        sleep(300);
        return (MenuScreen) SceneManager.getCurrentScreen();
    }

    /** New game from the title menu (leaving a running game first); waits out the intro. */
    static GameScreen newGame() {
        if (screen() instanceof GameScreen) {
            // Closes up to five dialogs, about 0.5 s apart, so the game menu can open; system(3)
            // then goes back to the title menu.
            for (int i = 0; i < 5 && dialog(); i++) {
                tap(SOFT_RIGHT);
                sleep(500);
            }
            system(3);
        }
        MenuScreen menu = start();
        // This loop has no bound and taps RIGHT until the cursor comes around to the first item.
        while (menu.menuIndex != 0) {
            tap(RIGHT);
        }
        tap(FIRE);
        final GameScreen game = playing();
        waitUntil("the intro", new Condition() {
            public boolean holds() {
                // The poll also dismisses each dialog that becomes ready, so the intro's dialogs
                // are skipped while waiting.
                if (game.dialogManager.hasReadyScreen()) {
                    tap(SOFT_RIGHT);
                }
                return game.introTick == -1 && !game.dialogManager.hasReadyScreen()
                        && game.dialogManager.getActiveScreen() == null;
            }
        });
        parkMonsters();
        return game;
    }

    /** Sends the scene's monsters to its far corner, out of the hero's way. */
    static void parkMonsters() {
        java.util.Vector actors = GameScreen.getInstance().sceneMap.actors;
        for (int i = 0; i < actors.size(); i++) {
            if (actors.elementAt(i) instanceof com.calroren.example.rpg.sprite.MonsterSprite) {
                ((javax.microedition.lcdui.game.Sprite) actors.elementAt(i)).setPosition(560, 560);
            }
        }
    }

    /** Waits for the scene to be loaded and parks its monsters. */
    static void arrive(final String scene) {
        waitUntil(scene, new Condition() {
            public boolean holds() {
                // A sceneLoadState of 0 is taken as the scene being fully loaded, not just having
                // its id set.
                return scene.equals(GameScreen.getInstance().sceneMap.getSceneId()) && GameScreen.sceneLoadState == 0;
            }
        });
        sleep(300);
        parkMonsters();
    }

    /** Puts the monster at actors[index] beside the hero, on the side he faces at the start. */
    static com.calroren.example.rpg.sprite.MonsterSprite besideTheHero(int index) {
        GameScreen game = GameScreen.getInstance();
        com.calroren.example.rpg.sprite.MonsterSprite monster =
                (com.calroren.example.rpg.sprite.MonsterSprite) game.sceneMap.actors.elementAt(index);
        // Places the monster 20 pixels to the right of and 10 below the hero's top-left corner.
        monster.setPosition(game.hero.getX() + 20, game.hero.getY() + 10);
        return monster;
    }

    /** Waits until the game screen shows. */
    static GameScreen playing() {
        waitUntil("the game screen", new Condition() {
            public boolean holds() {
                return SceneManager.getCurrentScreen() instanceof GameScreen;
            }
        });
        sleep(500);
        return GameScreen.getInstance();
    }

    static GameCanvas screen() {
        return SceneManager.getCurrentScreen();
    }

    /** Presses a key for about one frame. */
    static void tap(int key) {
        hold(key, 1);
    }

    /** Holds a key down for a number of frames (100 ms each), then lets it go. */
    static void hold(int key, int frames) {
        // Each call takes frames × 100 + 50 ms with the key down, then 200 ms after release. For
        // example, hold(FIRE, 2) keeps FIRE down for 250 ms and returns after about 450 ms.
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(key);
        sleep(100 * frames + 50);
        display.keyReleased(key);
        sleep(200);
    }

    /** Taps key until the hero stops moving or the scene changes; returns the steps taken. */
    static int walk(int key) {
        GameScreen game = GameScreen.getInstance();
        String scene = game.sceneMap.getSceneId();
        int steps = 0;
        // The walk is capped at 40 taps, so it also ends on open ground.
        for (int i = 0; i < 40; i++) {
            int x = game.hero.getX(), y = game.hero.getY();
            tap(key);
            // A scene change or an opened dialog ends the walk at once, and the tap that caused it
            // is not counted.
            if (!scene.equals(game.sceneMap.getSceneId()) || dialog()) {
                return steps;
            }
            // A first tap that leaves the hero in place does not end the walk. From the second tap
            // on, an unchanged position means he is blocked.
            if (x == game.hero.getX() && y == game.hero.getY() && i > 0) {
                return steps;
            }
            steps++;
        }
        return steps;
    }

    /** Opens the game menu (left soft key) and chooses its item: 0 status ... 5 system. */
    static void menu(int index) {
        tap(SOFT_LEFT);
        grid(GameScreen.getInstance().menuDialog, "rowIndex", "columnIndex", index);
        waitUntil("the menu's page", new Condition() {
            public boolean holds() {
                GameScreen game = GameScreen.getInstance();
                // The page counts as open once the active screen is something other than the menu
                // and a screen is ready for keys.
                return game.dialogManager.getActiveScreen() != game.menuDialog && game.dialogManager.hasReadyScreen();
            }
        });
        sleep(300);
    }

    /** From the menu's system page: 0 back, 1 save, 2 load, 3 title menu, 4 help, 5 exit. */
    static void system(int index) {
        menu(5);
        // The system page is a grid too, but its dialog keeps its cursor under other field names.
        grid(GameScreen.getInstance().itemDialog, "selectedRow", "selectedColumn", index);
    }

    // once the 2x3 menu takes the keys, moves its cursor to index, then FIRE
    private static void grid(final BaseDialog dialog, String rowField, String columnField, int index) {
        waitUntil(dialog.getName(), new Condition() {
            public boolean holds() {
                return GameScreen.getInstance().dialogManager.getActiveScreen() == dialog
                        && GameScreen.getInstance().dialogManager.hasReadyScreen();
            }
        });
        // The grid has 2 rows and 3 columns, so the row is index / 3 and the column is index % 3.
        // For example, index 5 gives row 1 and column 2: DOWN is tapped until the row reads 1,
        // then RIGHT until the column reads 2. Each loop stops after 3 taps.
        for (int i = 0; i < 3 && field(dialog, rowField) != index / 3; i++) {
            tap(DOWN);
        }
        for (int i = 0; i < 3 && field(dialog, columnField) != index % 3; i++) {
            tap(RIGHT);
        }
        tap(FIRE);
    }

    static int field(Object owner, String name) {
        // The cast needs the field to be an int or an Integer, because Field.get boxes an int.
        return ((Integer) get(owner, name)).intValue();
    }

    /** A private field's value, for what a dialog only draws. */
    static Object get(Object owner, String name) {
        try {
            // getDeclaredField looks only at the owner's own class, not its superclasses, so the
            // name must be declared there.
            java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** True when a dialog takes the keys. */
    static boolean dialog() {
        BaseDialog active = GameScreen.getInstance().dialogManager.getActiveScreen();
        // A screen waiting to become active counts as well as the one that is already active.
        return GameScreen.getInstance().dialogManager.hasReadyScreen() || active != null;
    }

    static void waitUntil(String what, Condition condition) {
        long end = System.currentTimeMillis() + 30000;
        // The condition is checked before the clock, so a state that already holds returns without
        // sleeping.
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            sleep(50);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // The interruption is rethrown unchecked, so none of the helpers needs a throws
            // clause.
            throw new RuntimeException(e);
        }
    }
}
