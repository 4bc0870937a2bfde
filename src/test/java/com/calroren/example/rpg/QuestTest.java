/*
 * Follows the first quest from start to reward: talk to the NPC, wake the statue, read the task
 * hint, kill two monsters, then talk again. Progress is read through quest.getStateByKey, where
 * each step asserted here reads 2 once it is done and 0 before it has opened. Monsters are parked
 * between steps so that walking reaches the NPC and the statue.
 */
package com.calroren.example.rpg;

import static com.calroren.example.rpg.Phone.*;
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

import com.calroren.example.dialog.HelpDialog;
import com.calroren.example.rpg.event.Quest;
import com.calroren.example.rpg.sprite.MonsterSprite;

public class QuestTest {

    /**
     * Each try puts the monster back beside the hero before attacking for two frames, so any
     * knock-back is undone. It stops at 10 tries without failing, and the caller's assertions
     * catch a monster that still lives.
     */
    static void kill(int index) {
        for (int i = 0; i < 10 && besideTheHero(index).alive; i++) {
            hold(FIRE, 2);
        }
    }

    /** A talk accepts, the statue and two kills advance, a last talk completes with the reward. */
    @Test
    public void questRunsFromTalkToReward() {
        final GameScreen game = newGame();
        HeroSprite hero = game.hero;
        Quest quest = game.questManager.first();
        // Walks right to the NPC, talks, and taps FIRE until no dialog takes the keys, so the talk
        // runs to its end.
        walk(RIGHT);
        tap(FIRE);
        while (dialog()) {
            tap(FIRE);
        }
        walk(LEFT);
        walk(LEFT);
        tap(FIRE);
        assertEquals(2, quest.getStateByKey(2));
        assertEquals(0, quest.getStateByKey(3));

        menu(4);
        waitUntil("the task view", new Condition() {
            public boolean holds() {
                return game.dialogManager.getActiveScreen() instanceof HelpDialog;
            }
        });
        // The dialog only draws its lines, so they are read from its private field.
        Vector hints = (Vector) get(game.dialogManager.getActiveScreen(), "lines");
        assertTrue(((String) hints.elementAt(0)).startsWith("收藏收藏"));
        tap(SOFT_RIGHT);
        sleep(500);

        // Turns the hero right, the side besideTheHero puts the monsters on.
        tap(RIGHT);
        kill(3);
        // One kill is not enough for step 3; the second kill completes it and opens step 4 at 0.
        assertEquals(0, quest.getStateByKey(3));
        kill(4);
        assertEquals(2, quest.getStateByKey(3));
        assertEquals(0, quest.getStateByKey(4));
        // The killed monsters come back, and the wait lets that happen before they are parked, so
        // they cannot block the walk to the NPC.
        waitUntil("the monsters to come back", new Condition() {
            public boolean holds() {
                return ((MonsterSprite) game.sceneMap.actors.elementAt(3)).alive
                        && ((MonsterSprite) game.sceneMap.actors.elementAt(4)).alive;
            }
        });
        parkMonsters();

        // stats[9] is the gold, which the reward must raise by exactly 50, along with 2 more of
        // item 110001.
        int gold = hero.stats[9];
        int potions = hero.getItemQuantity(110001);
        walk(RIGHT);
        walk(RIGHT);
        tap(FIRE);
        assertEquals(2, quest.getStateByKey(4));
        assertEquals(2, quest.getStateByKey(5));
        assertEquals(gold + 50, hero.stats[9]);
        assertEquals(potions + 2, hero.getItemQuantity(110001));
    }
}
