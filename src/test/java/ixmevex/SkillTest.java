/*
 * Teaches the transform and the aura from books and checks the MP cost, the refusal dialog and the
 * stat change each causes.
 */
package ixmevex;

import static ixmevex.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class SkillTest {

    /**
     * Character codes of '1' and '3', the digit keys that cast the skills.
     */
    static final int KEY_1 = 49, KEY_3 = 51;

    /** Books teach the transform (3) and the aura (1); each costs MP and is refused without it. */
    @Test
    public void learnedSkillsCostMpAndNeedEnough() {
        GameCanvas game = newGame();
        Unit hero = game.units[1];
        tap(KEY_3);
        // stats[5] is MP; with nothing learned, the key changes nothing.
        assertEquals("not learned yet", 50, hero.stats[5]);

        game.addItem(1004, 1);
        // Item 2 of the game menu is the pack; FIRE uses the book, and the right soft key closes
        // the pack.
        menu(2);
        tap(FIRE);
        tap(SOFT_RIGHT);
        // transformConfig[0][8] becomes 1 once the transform is learned; the book is used up.
        assertEquals(1, game.transformConfig[0][8]);
        assertEquals(0, game.inventory.size());

        // 10 is below the cost of 50, so casting is refused with a dialog.
        hero.stats[5] = 10;
        tap(KEY_3);
        assertTrue(game.dialogOpen);
        assertEquals("施展此技能需要50的气，目前不足", game.dialog.dialogLines[0]);
        tap(FIRE);
        tap(FIRE);
        assertFalse(game.dialogOpen);

        hero.stats[5] = 50;
        int attack = hero.stats[2];
        tap(KEY_3);
        // MP also comes back by itself, 2 every 20 ticks
        assertTrue(hero.stats[5] <= 2);
        // The transform adds 20 to stats[2] and spends all 50 MP.
        assertEquals(attack + 20, hero.stats[2]);

        game.addItem(1005, 1);
        menu(2);
        tap(FIRE);
        tap(SOFT_RIGHT);
        assertEquals(1, game.skillConfig[0][8]);
        // 45 is enough to cast the aura; the wait ends once the HUD is hidden and MP has fallen
        // below 20.
        hero.stats[5] = 45;
        tap(KEY_1);
        waitUntil("the aura to end", new Condition() {
            public boolean holds() {
                return !canvas.showHud && canvas.units[1].stats[5] < 20;
            }
        });
    }
}
