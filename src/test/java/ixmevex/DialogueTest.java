/*
 * Checks the talk with the NPC in units[40]: three lines shown one page per FIRE, then the dialog
 * closes, and a second talk gives only the NPC's own label.
 */
package ixmevex;

import static ixmevex.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class DialogueTest {

    /** FIRE beside the NPC shows its lines page by page, then closes. */
    @Test
    public void npcLinesShowPageByPage() {
        GameCanvas game = newGame();
        walk(RIGHT);
        tap(FIRE);
        assertTrue(game.dialogOpen);
        assertEquals(MenuScreen.MODE_DIALOGUE, MenuScreen.currentMode);
        assertSame(game.units[40], game.dialog.npc);
        String[] lines = game.dialog.dialogLines;
        assertEquals(3, lines.length);
        assertEquals(0, game.dialog.dialogIndex);
        // Each FIRE moves to the next line, so the third FIRE after the first page goes past the
        // last of the 3 lines and closes the dialog.
        tap(FIRE);
        assertEquals(1, game.dialog.dialogIndex);
        tap(FIRE);
        tap(FIRE);
        assertFalse(game.dialogOpen);
        // the quest line is said once; then the NPC's own words
        tap(FIRE);
        assertArrayEquals(new String[] { game.labels[40] }, game.dialog.dialogLines);
    }
}
