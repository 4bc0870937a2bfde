/*
 * Moves between scene_1 and scene_2 through exits and checks where the hero lands. It also shows
 * that a refused SMS purchase leaves the paid way shut.
 */
package ixmevex;

import static ixmevex.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

import app.save.GameStore;

public class TransportTest {

    /** An exit moves the hero to scene_2 and back; the SMS-bought way asks, is not paid, stays shut. */
    @Test
    public void exitsMoveTheHeroAndTheUnpaidWayStaysShut() {
        GameCanvas game = newGame();
        toSceneTwo();
        assertEquals(80, game.units[1].posX);
        assertEquals(80, game.units[1].posY);

        // The walk up stops when the purchase dialog for unit 1501 opens.
        walk(UP);
        assertTrue(game.dialogOpen);
        assertEquals(MenuScreen.MODE_HELP, MenuScreen.currentMode);
        assertEquals(1501, game.dialog.npc.id);
        // The left soft key tries to buy; SmsSender answers unpaid, so nothing is stored and the
        // dialog stays.
        tap(SOFT_LEFT);
        assertTrue("unpaid: the purchase dialog stays", game.dialogOpen);
        assertNull(GameStore.readSms());
        tap(SOFT_RIGHT);
        assertFalse(game.dialogOpen);
        assertEquals("scene_2", game.sceneLoader.getSceneName());

        walk(DOWN);
        arrive("scene_1");
        // Coming back by the lower exit puts the hero at (100, 100) in scene_1.
        assertEquals(100, game.units[1].posX);
        assertEquals(100, game.units[1].posY);
    }
}
