/*
 * Checks the game menu's pages and the use of items from the pack. menu(n) opens pages 1 status, 2
 * pack, 3 skill list, 4 NPC finder and 5 task list, as the asserted modes show. Stats, pack and
 * the NPC finder's path are read straight from GameCanvas and Unit fields.
 */
package ixmevex;

import static ixmevex.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class MenuTest {

    /** Status, a potion used from the pack, skill list, NPC finder, task list, help. */
    @Test
    public void menuPagesShowAndUseWhatTheHeroHas() {
        GameCanvas game = newGame();
        Unit hero = game.units[1];
        menu(1);
        assertEquals(MenuScreen.MODE_STATUS, MenuScreen.currentMode);
        tap(SOFT_RIGHT);
        assertFalse(game.dialogOpen);

        // HP 10 and MP 40 let one potion of item 1001 show both its +30 HP and its MP cap.
        hero.stats[3] = 10;
        hero.stats[5] = 40;
        game.addItem(1001, 1);
        menu(2);
        tap(FIRE);
        tap(SOFT_RIGHT);
        // +30 HP (and the 2 that come back by themselves every 20 ticks), MP capped at the level's 50
        assertTrue(hero.stats[3] >= 40 && hero.stats[3] < 50);
        assertEquals(50, hero.stats[5]);
        assertEquals(0, game.inventory.size());

        menu(3);
        assertEquals(MenuScreen.MODE_SKILL_LIST, MenuScreen.currentMode);
        assertEquals("变身技能：赤焰狼身", game.dialog.skillLines.elementAt(0));
        tap(SOFT_RIGHT);

        menu(4);
        assertEquals(MenuScreen.MODE_NPC_LIST, MenuScreen.currentMode);
        tap(FIRE);
        Unit first = (Unit) game.sceneLoader.sprites.elementAt(0);
        // The finder's first choice targets the scene's first sprite: pathState[2] takes its id
        // and pathState[0] its x.
        assertEquals(first.id, game.sceneLoader.pathState[2]);
        assertEquals(first.posX, game.sceneLoader.pathState[0]);
        tap(SOFT_RIGHT);

        menu(5);
        assertEquals(MenuScreen.MODE_TASK_LIST, MenuScreen.currentMode);
        assertTrue(((String) game.dialog.taskLines.elementAt(0)).startsWith("身在不归"));
        tap(SOFT_RIGHT);

        system(3);
        // System item 3 opens a message.
        assertEquals(MenuScreen.MODE_MESSAGE, MenuScreen.currentMode);
        tap(SOFT_RIGHT);
        assertFalse(game.dialogOpen);
    }

    /** Clothes raise defence and a weapon attack; a second piece of clothes replaces the first. */
    @Test
    public void equippingClothesAndWeaponRaisesDefenceAndAttack() {
        GameCanvas game = newGame();
        Unit hero = game.units[1];
        // stats[4] is defence and stats[2] is attack. The pack gets two pieces of clothes (1002)
        // and one weapon (1003).
        int defence = hero.stats[4], attack = hero.stats[2];
        game.addItem(1002, 2);
        game.addItem(1003, 1);
        menu(2);
        tap(FIRE);
        assertEquals(1002, hero.stats[7]);
        assertEquals(defence + 5, hero.stats[4]);
        // Wearing the second 1002 must not add another 5, and the replaced piece leaves one 1002
        // in the pack.
        tap(FIRE);
        assertEquals("the old clothes go back to the pack", defence + 5, hero.stats[4]);
        assertEquals(1, game.consumeItem(1002, 0));
        tap(DOWN);
        tap(FIRE);
        // The weapon is recorded in stats[6], as the clothes are in stats[7].
        assertEquals(1003, hero.stats[6]);
        assertEquals(attack + 5, hero.stats[2]);
    }

    /** Using up the last item of the pack steps the cursor back onto the item left above it. */
    @Test
    public void usingUpTheLastItemStepsTheCursorBack() {
        GameCanvas game = newGame();
        game.addItem(1003, 1);
        game.addItem(1001, 1);
        menu(2);
        // DOWN selects the second entry, the potion, and using it leaves only the first item, so
        // the cursor must step from 1 back to 0.
        tap(DOWN);
        tap(FIRE);
        assertEquals(1, game.inventory.size());
        assertEquals(0, game.dialog.menuCursor);
        tap(SOFT_RIGHT);
        assertFalse(game.dialogOpen);
    }

    /** The finder's path dots lie at their radius toward the target, on either side; a map without NPCs offers none to choose. */
    @Test
    public void npcFinderPlacesPathDotsAndBearsAnEmptyMap() throws Exception {
        GameCanvas game = newGame();
        java.lang.reflect.Method dot = GameCanvas.class.getDeclaredMethod("computeHitPoint",
                int.class, int.class, int.class, int.class, int.class);
        dot.setAccessible(true);
        // The first argument is the distance along the line from the second point toward the
        // third. From (100,100) to (130,140) is 50 long, so 20 along gives (100 + 12, 100 + 16) =
        // (112,116). Toward (60,130) the line is also 50 long, so 30 along gives (100 - 24, 100 +
        // 18) = (76,118).
        assertArrayEquals(new int[] { 112, 116 }, (int[]) dot.invoke(game, 20, 100, 100, 130, 140));
        assertArrayEquals(new int[] { 76, 118 }, (int[]) dot.invoke(game, 30, 100, 100, 60, 130));

        // With the scene's sprites cleared, the finder has no NPC to choose, so the target id
        // stays -1 and the page must still close.
        game.sceneLoader.sprites.removeAllElements();
        menu(4);
        assertEquals(MenuScreen.MODE_NPC_LIST, MenuScreen.currentMode);
        tap(FIRE);
        assertEquals(-1, game.sceneLoader.pathState[2]);
        tap(SOFT_RIGHT);
        assertFalse(game.dialogOpen);
    }

    /** Load puts the hero back where the game was saved. */
    @Test
    public void loadReturnsToTheSavedPlace() {
        GameCanvas game = newGame();
        system(0);
        int x = game.units[1].posX, y = game.units[1].posY;
        walk(DOWN);
        assertTrue(game.units[1].posX != x);
        // System item 1 loads the save made just before the walk, so the hero must be back at the
        // saved x and y.
        system(1);
        sleep(300);
        assertEquals(x, game.units[1].posX);
        assertEquals(y, game.units[1].posY);
    }
}
