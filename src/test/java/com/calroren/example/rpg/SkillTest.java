/*
 * Teaches the hero the transform and the attack skill from books, then uses them with the number
 * keys to check their SP costs. SP is stats[4] and attack is stats[3]. The assertions allow for SP
 * that comes back on its own between taps. The first test also checks that a level gained while
 * transformed keeps the transform bonus, and the second test follows the purchase dialog that
 * guards the way out of scene_2.
 */
package com.calroren.example.rpg;

import static com.calroren.example.rpg.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

import com.calroren.core.KeyCounter;
import com.calroren.example.dialog.HelpDialog2;
import com.calroren.example.rpg.sprite.MonsterSprite;
import com.calroren.example.store.GameStorage;

public class SkillTest {

    /**
     * These are the character codes of '1' and '3', which the keypad sends for its number keys.
     */
    static final int KEY_1 = 49, KEY_3 = 51;

    /** Books teach the transform (3) and the attack skill (1); each costs SP and needs enough. */
    @Test
    public void learnedSkillsCostSp() {
        GameScreen game = newGame();
        final HeroSprite hero = game.hero;
        tap(KEY_3);
        assertEquals("not learned yet", 50, hero.stats[4]);

        // A fresh inventory holding only the two books puts them first on page 1 of the menu, so
        // the two FIRE taps use them.
        hero.inventory = new KeyCounter();
        hero.inventory.put(150001, 1);
        hero.inventory.put(160001, 1);
        menu(1);
        tap(FIRE);
        tap(FIRE);
        assertEquals(1, hero.skillTable[0][8]);
        assertEquals(1, hero.magicTable[0][8]);
        tap(SOFT_RIGHT);
        sleep(500);

        // SP also comes back by itself, 2 every 20 frames
        hero.stats[4] = 10;
        int attack = hero.stats[3];
        tap(KEY_3);
        tap(KEY_1);
        // The check is >= 10 because SP may come back on its own during the taps, but spending
        // either skill would have dropped it below 10.
        assertTrue("too little SP: refused", hero.stats[4] >= 10);
        assertEquals(attack, hero.stats[3]);

        hero.stats[4] = 50;
        tap(KEY_3);
        // Starting from 50, ending at 2 or less means the transform costs at least 48, and attack
        // rises by 20.
        assertTrue(hero.stats[4] <= 2);
        assertEquals(attack + 20, hero.stats[3]);

        hero.stats[4] = 45;
        final MonsterSprite wolf = besideTheHero(3);
        tap(KEY_1);
        waitUntil("the skill to hit", new Condition() {
            public boolean holds() {
                // Starting from 45, SP under 20 means the skill cost more than 25, and the wolf's
                // hp must have dropped too.
                return hero.stats[4] < 20 && wolf.hp < wolf.maxHp;
            }
        });

        // a level gained while transformed keeps the bonus, which goes when the transformation ends
        hero.stats[1] = 19;
        QuestTest.kill(4);
        final int level = hero.stats[0];
        assertTrue(level > 1);
        // While transformed, attack is the new level's table value plus the bonus of 20. After the
        // transform ends it falls back to the bare table value.
        assertEquals(hero.levelTable[level][3] + 20, hero.stats[3]);
        waitUntil("the transformation to end", new Condition() {
            public boolean holds() {
                return hero.stats[3] != hero.levelTable[level][3] + 20;
            }
        });
        assertEquals(hero.levelTable[level][3], hero.stats[3]);
    }

    /** The SMS-sold way opens the purchase dialog; the SMS is not paid, so the way stays shut. */
    @Test
    public void smsPurchaseIsUnpaidAndTheWayStaysShut() {
        final GameScreen game = newGame();
        walk(UP);
        // Walking up leaves scene_1, and arrive waits until scene_2 has loaded.
        arrive("scene_2");
        walk(RIGHT);
        waitUntil("the purchase dialog", new Condition() {
            public boolean holds() {
                return game.dialogManager.getActiveScreen() instanceof HelpDialog2 && game.dialogManager.hasReadyScreen();
            }
        });
        HelpDialog2 purchase = (HelpDialog2) game.dialogManager.getActiveScreen();
        tap(SOFT_LEFT);
        // With the left soft key, the dialog's private state2 reads 2, and no SMS record is
        // stored.
        assertEquals("failed", 2, field(purchase, "state2"));
        assertNull(GameStorage.loadSms());
        tap(FIRE);
        tap(SOFT_RIGHT);
        sleep(500);
        walk(RIGHT);
        // After the dialog is closed, walking right still stays in scene_2.
        assertEquals("scene_2", game.sceneMap.getSceneId());
    }
}
