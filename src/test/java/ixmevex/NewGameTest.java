/*
 * Checks that a new game builds scene_1 with its units in fixed slots, and that the collision grid
 * stops the hero at the NPC and on half of each slope cell. Positions are in pixels on a grid of
 * 16 by 8 cells.
 */
package ixmevex;

import static ixmevex.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class NewGameTest {

    /** The first scene is built; the hero walks and a blocked cell stops him. */
    @Test
    public void newGameBuildsSceneOneAndBlockedCellsStopTheHero() {
        GameCanvas game = newGame();
        assertEquals("scene_1", game.sceneLoader.getSceneName());
        assertEquals(3001, game.units[40].id);
        assertEquals(3002, game.units[41].id);
        assertNotNull(game.units[2]);
        Unit hero = game.units[1];
        int startX = hero.posX;
        int steps = walk(RIGHT);
        assertTrue(steps > 0);
        assertTrue(hero.posX > startX);
        // the talking NPC's cell holds him
        assertEquals(40, GameCanvas.unitGrid[game.units[40].tileY][game.units[40].tileX] / 10);
        assertTrue(hero.posX < game.units[40].posX);
        tap(RIGHT);
        // The extra tap toward the NPC leaves posX equal to lastX, so the hero did not move.
        assertEquals(hero.lastX, hero.posX);
    }

    /** A slope cell blocks one half of itself: terrain 2 (row 27, column 12) and 4 (row 21, column 7) in scene_1. */
    @Test
    public void slopeCellsBlockOnlyTheirWallSide() {
        GameCanvas game = newGame();
        Unit hero = game.units[1];
        // Column 12 spans x 192 to 207 and row 27 spans y 216 to 223. Terrain 2 lets the hero
        // stand near the lower right of that cell but not near its upper left, and terrain 4 in
        // row 21, column 7 does the opposite.
        assertTrue("terrain 2, lower right", hero.canStandAt(12 * 16 + 14, 27 * 8 + 6));
        assertFalse("terrain 2, upper left", hero.canStandAt(12 * 16 + 1, 27 * 8 + 1));
        assertTrue("terrain 4, upper left", hero.canStandAt(7 * 16 + 4, 21 * 8 + 1));
        assertFalse("terrain 4, lower right", hero.canStandAt(7 * 16 + 14, 21 * 8 + 6));
    }
}
