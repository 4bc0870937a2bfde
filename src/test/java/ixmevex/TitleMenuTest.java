/*
 * Walks the title menu by index, using the wrap-around to reach each item.
 */
package ixmevex;

import static ixmevex.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class TitleMenuTest {

    /** Logo, then the title menu; help, credits and exit from it. */
    @Test
    public void titleMenuOffersHelpCreditsAndExit() {
        GameCanvas game = start();
        // LEFT from index 0 wraps to the last item, 4.
        tap(LEFT);
        assertEquals(4, game.menuIndex);
        tap(RIGHT);
        tap(RIGHT);
        tap(RIGHT);
        // From 4, three RIGHT taps go 0, 1, 2, which is help.
        assertEquals(2, game.menuIndex);
        tap(FIRE);
        assertTrue(game.dialogOpen);
        assertEquals(MenuScreen.MODE_MESSAGE, MenuScreen.currentMode);
        tap(SOFT_RIGHT);
        assertFalse(game.dialogOpen);
        // Index 3 opens the credits, and the right soft key returns to the menu.
        tap(RIGHT);
        tap(FIRE);
        assertEquals(game.stateCredits, game.gameState);
        tap(SOFT_RIGHT);
        assertEquals(game.stateMenu, game.gameState);
        // Index 4 exits the MIDlet, which clears MIDletTest.instance.
        tap(RIGHT);
        tap(FIRE);
        assertNull(MIDletTest.instance);
    }
}
