/*
 * Tests the in-game menu pages through the Phone helpers. shown waits until a dialog of the given
 * class is active, and close presses the right soft key and waits until no dialog is open. Each
 * test starts its own new game.
 */
package com.calroren.example.rpg;

import static com.calroren.example.rpg.Phone.*;
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import com.calroren.core.KeyCounter;
import com.calroren.example.dialog.BaseDialog;
import com.calroren.example.dialog.FindNpcDialog;
import com.calroren.example.dialog.HelpDialog;
import com.calroren.example.dialog.ItemUseDialog;

// the system page's exit ends the MIDlet, so its test runs last
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

    /**
     * Polls until the active dialog is an instance of kind, then sleeps 300 ms and reads the
     * active dialog again to return it.
     */
    static BaseDialog shown(final Class kind) {
        waitUntil(kind.getName(), new Condition() {
            public boolean holds() {
                return kind.isInstance(GameScreen.getInstance().dialogManager.getActiveScreen());
            }
        });
        sleep(300);
        return GameScreen.getInstance().dialogManager.getActiveScreen();
    }

    static void close() {
        tap(SOFT_RIGHT);
        waitUntil("the dialog to close", new Condition() {
            public boolean holds() {
                return !dialog();
            }
        });
    }

    /** The status and item pages use and equip; skills, finder and tasks show what the hero has. */
    @Test
    public void menuPagesUseEquipAndShow() {
        GameScreen game = newGame();
        HeroSprite hero = game.hero;
        menu(0);
        assertEquals(1, field(shown(ItemUseDialog.class), "panelMode"));
        close();

        // The three FIRE taps below take the items in the order they were added. 120001 fills
        // stats[7] and adds 5 to stats[6], 130001 fills stats[8] and adds 5 to stats[3], and
        // 110001 is used up.
        hero.inventory = new KeyCounter();
        hero.inventory.put(120001, 1);
        hero.inventory.put(130001, 1);
        hero.inventory.put(110001, 1);
        // HP and SP are lowered to 10 so that the restore from the last item shows in the range
        // checks.
        hero.stats[2] = 10;
        hero.stats[4] = 10;
        int defense = hero.stats[6], attack = hero.stats[3];
        menu(1);
        assertEquals(2, field(shown(ItemUseDialog.class), "panelMode"));
        tap(FIRE);
        assertEquals(120001, hero.stats[7]);
        assertEquals(defense + 5, hero.stats[6]);
        tap(FIRE);
        assertEquals(130001, hero.stats[8]);
        assertEquals(attack + 5, hero.stats[3]);
        tap(FIRE);
        // +30 HP and +20 SP (and the 2 of each that come back by themselves every 20 frames)
        assertTrue(hero.stats[2] >= 40 && hero.stats[2] < 50);
        assertTrue(hero.stats[4] >= 30 && hero.stats[4] < 40);
        // With all three items equipped or used, the pack is empty.
        assertEquals(0, hero.getItemCount());
        close();

        menu(2);
        Vector lines = (Vector) get(shown(HelpDialog.class), "lines");
        assertEquals("变身技能：赤焰狼身", lines.elementAt(0));
        close();

        menu(3);
        shown(FindNpcDialog.class);
        tap(FIRE);
        // FIRE in the finder selects id 3001 into selection[2].
        assertEquals(3001, game.sceneMap.selection[2]);
        close();

        menu(4);
        lines = (Vector) get(shown(HelpDialog.class), "lines");
        assertTrue(((String) lines.elementAt(0)).startsWith("身在不归村的晏安"));
        close();
    }

    /** The finder's path dots lie at their radius toward the target; a map with nothing to find is drawn and keyed safely. */
    @Test
    public void finderPlacesPathDotsAndBearsAnEmptyMap() throws Exception {
        GameScreen game = newGame();
        java.lang.reflect.Method dot = GameScreen.class.getDeclaredMethod("tangentPoint",
                int.class, int.class, int.class, int.class, int.class);
        dot.setAccessible(true);
        // The point 20 units from (100, 100) toward (130, 140): the offset (30, 40) has length 50,
        // so the point is 100 + 12 and 100 + 16, giving (112, 116).
        assertArrayEquals(new int[] { 112, 116 }, (int[]) dot.invoke(game, 20, 100, 100, 130, 140));

        // With no interactables the finder has nothing to select. drawContent must draw without
        // failing, and FIRE must leave selection[2] at -1.
        game.sceneMap.interactables.removeAllElements();
        menu(3);
        BaseDialog finder = shown(FindNpcDialog.class);
        ((FindNpcDialog) finder).drawContent(javax.microedition.lcdui.Image.createImage(game.width, game.height).getGraphics());
        finder.handleKey(FIRE);
        assertEquals(-1, game.sceneMap.selection[2]);
        close();
    }

    /** The system page saves and loads, shows help, and exits. */
    @Test
    public void systemPageSavesLoadsHelpsAndExits() {
        GameScreen game = newGame();
        final HeroSprite hero = game.hero;
        final int x = hero.getX(), y = hero.getY();
        // system(1) saves the current spot, and system(2) after the walk must bring the hero back
        // to it.
        system(1);
        walk(DOWN);
        assertTrue(hero.getX() != x);
        system(2);
        waitUntil("the saved place", new Condition() {
            public boolean holds() {
                return hero.getX() == x && hero.getY() == y;
            }
        });
        waitUntil("the menu to close", new Condition() {
            public boolean holds() {
                return !dialog();
            }
        });
        system(4);
        shown(HelpDialog.class);
        close();
        system(5);
        // After exit, the emulator's current MIDlet is no longer this game's instance.
        assertNotSame(RPGMIDlet.instance, MIDletBridge.getCurrentMIDlet());
    }
}
