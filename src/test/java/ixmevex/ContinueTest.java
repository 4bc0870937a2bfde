/*
 * Checks the title menu's continue item, first with no save and then after a save made from the
 * in-game menu. The hero's place and gold are recorded before saving and compared after
 * continuing.
 */
package ixmevex;

import static ixmevex.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

import app.save.GameStore;

public class ContinueTest {

    /** Without a save, continue says so; a game saved from the menu continues where it was. */
    @Test
    public void continueLoadsTheSavedGame() {
        GameCanvas game = start();
        tap(RIGHT);
        tap(FIRE);
        // With no saved game, continue leaves the canvas in its no-save state, and the right soft
        // key goes back to the menu.
        assertEquals(game.stateNoSave, game.gameState);
        tap(SOFT_RIGHT);
        assertEquals(game.stateMenu, game.gameState);

        newGame();
        walk(DOWN);
        Unit hero = game.units[1];
        int x = hero.posX, y = hero.posY;
        hero.stats[9] = 35;
        // system(0) saves, and the assertion checks that a record now exists under the key
        // "mzmTaskName".
        system(0);
        assertNotNull(GameStore.loadGame("mzmTaskName"));

        // system(2) leaves the game, and start then waits for the title menu before continue is
        // chosen.
        system(2);
        start();
        tap(RIGHT);
        tap(FIRE);
        waitUntil("the saved game", new Condition() {
            public boolean holds() {
                // Waits for a running game in state 6 with the hero rebuilt in units[1]. The hero
                // is read again afterwards because the old Unit is no longer the one in the array.
                return game.running && game.gameState == 6 && game.units[1] != null;
            }
        });
        sleep(300);
        hero = game.units[1];
        assertEquals("scene_1", game.sceneLoader.getSceneName());
        assertEquals(x, hero.posX);
        assertEquals(y, hero.posY);
        assertEquals(35, hero.stats[9]);
    }
}
