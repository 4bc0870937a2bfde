/*
 * Checks combat: a kill in scene 2 gives gold, experience and a drop, the hero dies to a hostile
 * monster, and damage and level-ups follow Unit's rules. The first two tests fight in scene 2,
 * which toSceneTwo reaches, and the wolf is units[50].
 */
package ixmevex;

import static ixmevex.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class MonsterTest {

    /** Hits kill a monster; exp (a level up), money and its drop come to the hero. */
    @Test
    public void killingAMonsterGivesExpMoneyAndDrops() {
        GameCanvas game = newGame();
        toSceneTwo();
        Unit hero = game.units[1];
        Unit wolf = game.units[50];
        assertEquals(4003, wolf.id);
        fight(wolf);
        assertFalse(wolf.alive);
        assertEquals(20, hero.stats[9]);
        // Killing the wolf raises the hero to level 3, and his attack becomes that row's table
        // value.
        assertEquals("30 exp reaches the 29 of row 2", 3, hero.stats[0]);
        assertEquals(GameCanvas.levelTable[3][3], hero.stats[2]);
        assertEquals(1, game.consumeItem(2001, 0));
    }

    /** The hero dies to a monster's attacks; the right soft key restarts at the title menu. */
    @Test
    public void heroDeathLeadsToRestart() {
        GameCanvas game = newGame();
        toSceneTwo();
        Unit hero = game.units[1];
        // With 1 HP and the wolf made hostile and put 16 right and 8 below him, its first hit must
        // kill him and open the death message.
        hero.stats[3] = 1;
        game.units[50].hostile = true;
        game.units[50].teleportTo(hero.posX + 16, hero.posY + 8);
        waitUntil("the death message", new Condition() {
            public boolean holds() {
                return canvas.dialogOpen && MenuScreen.currentMode == MenuScreen.MODE_MESSAGE;
            }
        });
        assertTrue(hero.stats[3] < 1);
        tap(SOFT_RIGHT);
        start();
        assertFalse(game.running);
    }

    /** Every hit takes at least 2 hp, whatever the defence; experience levels up by the table. */
    @Test
    public void hitsTakeAtLeastTwoAndExperienceRaisesTheLevel() {
        GameCanvas game = newGame();
        Unit hero = game.units[1];
        Unit shopkeeper = game.units[41];
        shopkeeper.stats[3] = 10;
        shopkeeper.stats[4] = 50;
        hero.attackTarget(shopkeeper, 15);
        // An attack of 15 against a defence of 50 still takes 2, so HP goes from 10 to 8.
        assertEquals(8, shopkeeper.stats[3]);

        int[] stats = new int[11];
        stats[0] = 1;
        // At level 1, 19 experience is not enough. One more reaches 20 and raises the level to 2,
        // resets experience to 0, and loads stats[3] and stats[4] from columns 1 and 4 of row 2 of
        // the table.
        assertFalse(Unit.gainExp(19, stats));
        assertEquals(1, stats[0]);
        assertTrue(Unit.gainExp(1, stats));
        assertEquals(2, stats[0]);
        assertEquals(0, stats[1]);
        assertEquals(GameCanvas.levelTable[2][1], stats[3]);
        assertEquals(GameCanvas.levelTable[2][4], stats[4]);
    }
}
