/*
 * Tests combat against the monster that besideTheHero places next to the hero. Killing it pays
 * gold, experience and a drop, and it later comes back at full hp. Staying beside it wears the
 * hero down to the death movie and then to the title menu. Damage never falls below 2, and
 * experience raises the level with stats taken from levelTable.
 */
package com.calroren.example.rpg;

import static com.calroren.example.rpg.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

import com.calroren.example.dialog.MovieDialog;
import com.calroren.example.rpg.sprite.MonsterSprite;

public class MonsterTest {

    /** FIRE kills a monster for exp, gold and its drop; it comes back later. */
    @Test
    public void killingAMonsterPaysAndItRespawns() {
        GameScreen game = newGame();
        HeroSprite hero = game.hero;
        final MonsterSprite wolf = besideTheHero(3);
        // Up to ten FIRE holds of two frames each, stopping as soon as the wolf dies.
        for (int i = 0; i < 10 && wolf.alive; i++) {
            hold(FIRE, 2);
        }
        assertFalse(wolf.alive);
        // Totals expected after one kill from the new-game start: gold 1005, experience 12 and one
        // item 200001.
        assertEquals(1005, hero.stats[9]);
        assertEquals(12, hero.stats[1]);
        assertEquals(1, hero.getItemQuantity(200001));
        waitUntil("the respawn", new Condition() {
            public boolean holds() {
                // The respawn must also restore full hp and a non-negative x, checked together.
                return wolf.alive && wolf.hp == wolf.maxHp && wolf.getX() >= 0;
            }
        });
    }

    /** A monster beside the hero hurts him; at 0 hp the death movie leads back to the title menu. */
    @Test
    public void monsterKillsTheHeroAndTheMovieLeadsToTheMenu() {
        final GameScreen game = newGame();
        final HeroSprite hero = game.hero;
        besideTheHero(3);
        waitUntil("a hit", new Condition() {
            public boolean holds() {
                return hero.stats[2] < 50;
            }
        });
        // With hp set to 5, the next hits finish the hero quickly, and the assert below expects hp
        // to stop at 0.
        hero.stats[2] = 5;
        waitUntil("the death movie", new Condition() {
            public boolean holds() {
                return game.dialogManager.getActiveScreen() instanceof MovieDialog;
            }
        });
        assertEquals(0, hero.stats[2]);
        tap(SOFT_RIGHT);
        start();
    }

    /** Damage never falls below 2 either way; experience raises the level and its stats. */
    @Test
    public void damageIsAtLeastTwoAndExperienceLevelsUp() {
        GameScreen game = newGame();
        HeroSprite hero = game.hero;
        MonsterSprite wolf = (MonsterSprite) game.sceneMap.actors.elementAt(3);
        wolf.takeDamage(1);
        // takeDamage(1) still removes 2, and modifyHp(-1) likewise takes 2, from 50 to 48.
        assertEquals(wolf.maxHp - 2, wolf.hp);
        hero.modifyHp(-1);
        assertEquals(48, hero.stats[2]);
        // 19 experience is not enough for level 2, but one more is. The new level's hp and attack
        // come from row 2 of levelTable, columns 1 and 3.
        assertFalse(hero.addExperience(19));
        assertTrue(hero.addExperience(1));
        assertEquals(2, hero.stats[0]);
        assertEquals(hero.levelTable[2][1], hero.stats[2]);
        assertEquals(hero.levelTable[2][3], hero.stats[3]);
    }
}
