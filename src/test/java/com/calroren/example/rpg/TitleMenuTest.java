/*
 * Checks the title menu: the splash seen on the way in, the repaint thread across pause, stop and
 * start, the help and about pages, and the exit item. Menu indices are worked out from the taps,
 * with the cursor wrapping at both ends.
 */
package com.calroren.example.rpg;

import static com.calroren.example.rpg.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class TitleMenuTest {

    /** The splash, then the title menu with its help and about pages, and exit. */
    @Test
    public void splashLeadsToTheTitleMenu() throws Exception {
        start();
        assertTrue(SplashScreen.class.getName(), Phone.splashShown);
        MenuScreen menu = (MenuScreen) screen();

        // paused, then stopped, the screen's repaint thread ends; started again, a new one runs
        java.lang.reflect.Field repaint = com.calroren.ui.GameCanvas.class.getDeclaredField("repaintThread");
        repaint.setAccessible(true);
        final Thread paused = (Thread) repaint.get(menu);
        RPGMIDlet.instance.pauseApp();
        // Pausing must leave the thread waiting rather than ended, and only stopCurrent ends it.
        // The join allows up to 3 s for that.
        waitUntil("the repaint thread to wait", new Condition() {
            public boolean holds() {
                return paused.getState() == Thread.State.WAITING;
            }
        });
        RPGMIDlet.instance.engine.stopCurrent();
        paused.join(3000);
        assertFalse(paused.isAlive());
        RPGMIDlet.instance.startApp();
        // startApp must start a running repaint thread on the same canvas.
        assertTrue(((Thread) repaint.get(menu)).isAlive());

        tap(LEFT);
        // LEFT from the first item wraps to index 4, so the menu has five items.
        assertEquals(4, menu.menuIndex);
        tap(RIGHT);
        tap(RIGHT);
        tap(RIGHT);
        // Three RIGHT taps go 4, 0, 1, 2, so help is at index 2.
        tap(FIRE);
        assertEquals(MenuScreen.PAGE_HELP, menu.page);
        tap(SOFT_RIGHT);
        assertEquals(MenuScreen.PAGE_MENU, menu.page);
        tap(RIGHT);
        tap(FIRE);
        assertEquals(MenuScreen.PAGE_ABOUT, menu.page);
        tap(SOFT_RIGHT);
        tap(RIGHT);
        // Two more RIGHT taps from 2 reach index 4, and choosing it must end this MIDlet in the
        // emulator.
        tap(FIRE);
        assertNotSame(RPGMIDlet.instance, MIDletBridge.getCurrentMIDlet());
    }
}
