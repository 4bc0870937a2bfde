package ixmevex;

import static ixmevex.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

import app.save.GameStore;

public class TransportTest {

    /** A8: an exit moves the hero to scene_2 and back; the SMS-bought way asks, is not paid, stays shut. */
    @Test
    public void exitsMoveTheHeroAndTheUnpaidWayStaysShut() {
        final GameCanvas game = newGame();
        walk(UP);
        waitUntil("scene_2", new Condition() {
            public boolean holds() {
                return !game.sceneLoading && "scene_2".equals(game.sceneLoader.getSceneName());
            }
        });
        sleep(300);
        assertEquals(80, game.units[1].posX);
        assertEquals(80, game.units[1].posY);

        walk(UP);
        assertTrue(game.dialogOpen);
        assertEquals(MenuScreen.MODE_HELP, MenuScreen.currentMode);
        assertEquals(1501, game.dialog.npc.id);
        tap(SOFT_LEFT);
        assertTrue("unpaid: the purchase dialog stays", game.dialogOpen);
        assertNull(GameStore.readSms());
        tap(SOFT_RIGHT);
        assertFalse(game.dialogOpen);
        assertEquals("scene_2", game.sceneLoader.getSceneName());

        walk(DOWN);
        waitUntil("scene_1", new Condition() {
            public boolean holds() {
                return !game.sceneLoading && "scene_1".equals(game.sceneLoader.getSceneName());
            }
        });
        sleep(300);
        assertEquals(100, game.units[1].posX);
        assertEquals(100, game.units[1].posY);
    }
}
