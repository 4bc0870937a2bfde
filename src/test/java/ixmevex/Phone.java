/*
 * Drives the game from JUnit through a headless MicroEmulator. start launches the emulator on a
 * background thread once per JVM and caches the game canvas in a static field that every other
 * helper reads, so start (or newGame, which calls it) must run first. Every key goes through tap,
 * which presses and releases it and then sleeps so the game loop can take it; menu, system, walk
 * and fight are only sequences of taps. waitUntil polls a condition every 50 ms and fails the test
 * after 20 seconds. All tests in a JVM share the one running game, so newGame restarts any game
 * already in progress.
 */
package ixmevex;

import static org.junit.Assert.fail;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * Runs MIDletTest in MicroEmulator, once for each test JVM, and presses its keys the way the
 * phone's keypad does.
 */
class Phone {
    /**
     * Game and soft keys are sent as these negative codes; SkillTest sends digit keys as their
     * character codes instead.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    interface Condition {
        boolean holds();
    }

    /**
     * Null until the first start, then never cleared, so later tests in the same JVM reuse this
     * canvas.
     */
    static GameCanvas canvas;

    /** Starts the MIDlet and waits for the title menu. */
    static GameCanvas start() {
        // Only the first call launches the emulator; later calls just wait for the title menu
        // again.
        if (canvas == null) {
            // Runs on its own thread so this one is free to poll for the MIDlet to appear.
            new Thread() {
                public void run() {
                    org.microemu.app.Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
                            "ixmevex.MIDletTest" });
                }
            }.start();
            waitUntil("the MIDlet starts", new Condition() {
                public boolean holds() {
                    return MIDletTest.instance != null;
                }
            });
            canvas = MIDletTest.instance.screen;
        }
        waitUntil("the title menu", new Condition() {
            public boolean holds() {
                return canvas.gameState == 1;
            }
        });
        return canvas;
    }

    /** A new game from the title menu (restarting first if a game runs): the hero in scene_1. */
    static GameCanvas newGame() {
        // Closes up to three open dialogs with the right soft key, then restarts through the
        // system page, which returns to the title menu.
        if (canvas != null && canvas.running) {
            for (int i = 0; i < 3 && canvas.dialogOpen; i++) {
                tap(SOFT_RIGHT);
            }
            system(2);
        }
        start();
        // The title menu wraps, so tapping RIGHT always reaches index 0; from 4, one tap does it.
        while (canvas.menuIndex != 0) {
            tap(RIGHT);
        }
        tap(FIRE);
        waitUntil("the game", new Condition() {
            public boolean holds() {
                return canvas.running && canvas.gameState == 6 && !canvas.sceneLoading;
            }
        });
        sleep(300);
        return canvas;
    }

    /** Opens the game menu (left soft key) and chooses its item at index. */
    static void menu(int index) {
        tap(SOFT_LEFT);
        for (int i = 0; i < index; i++) {
            tap(DOWN);
        }
        tap(FIRE);
    }

    /** Chooses from the menu's system page: 0 save, 1 load, 2 restart, 3 help, 4 exit. */
    static void system(int index) {
        // Item 6 of the game menu opens the system page, whose items are then counted down from
        // its top.
        menu(6);
        for (int i = 0; i < index; i++) {
            tap(DOWN);
        }
        tap(FIRE);
    }

    /** Walks through the exit on the way up from the start, into scene_2, and stills its monsters far off. */
    static void toSceneTwo() {
        walk(UP);
        arrive("scene_2");
        // Units 50 and 51 are placed at (280, 300) and (296, 300), well away from the hero's
        // arrival point of (80, 80).
        for (int i = 50; i < 52; i++) {
            canvas.units[i].hostile = false;
            canvas.units[i].teleportTo(280 + 16 * (i - 50), 300);
        }
    }

    /** Waits until the scene is loaded and the hero placed in it. */
    static void arrive(final String scene) {
        waitUntil(scene, new Condition() {
            public boolean holds() {
                // Checking the name as well as the flag keeps a poll that runs before loading has
                // even begun from passing on the old scene.
                return !canvas.sceneLoading && scene.equals(canvas.sceneLoader.getSceneName());
            }
        });
        sleep(300);
    }

    /** Stands the monster still in the cell ahead of the hero (facing right) and hits it until it dies. */
    static void fight(Unit monster) {
        Unit hero = canvas.units[1];
        monster.hostile = false;
        monster.teleportTo(hero.posX + 16, hero.posY + 8);
        // Stops as soon as the monster dies, giving up after 20 hits.
        for (int i = 0; i < 20 && monster.alive; i++) {
            tap(FIRE);
        }
    }

    /** A short press and release, then time for the game loop to take it. */
    static void tap(int key) {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(key);
        display.keyReleased(key);
        sleep(250);
    }

    /** Walks with key until the hero stops moving; returns the number of steps taken. */
    static int walk(int key) {
        int steps = 0;
        String scene = canvas.sceneLoader.getSceneName();
        for (int i = 0; i < 60; i++) {
            int x = canvas.units[1].posX, y = canvas.units[1].posY;
            tap(key);
            // The tap that opened a dialog or changed the scene is not counted as a step.
            if (canvas.dialogOpen || canvas.sceneLoading || !scene.equals(canvas.sceneLoader.getSceneName())) {
                return steps;
            }
            // The first tap never counts as a stop. A hero blocked from the start gives i=0 with
            // no move, so steps becomes 1; then i=1 with no move returns 1.
            if (x == canvas.units[1].posX && y == canvas.units[1].posY && i > 0) {
                return steps;
            }
            steps++;
        }
        return steps;
    }

    static void waitUntil(String what, Condition condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                // fail throws AssertionError, which ends the loop.
                fail("timed out waiting for " + what);
            }
            sleep(50);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Rethrown unchecked so the helpers need no throws clause.
            throw new RuntimeException(e);
        }
    }
}
