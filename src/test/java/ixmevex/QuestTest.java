/*
 * Plays a quest across scene_1 and scene_2 by key taps, reading quest states by id from the task
 * manager's first group.
 */
package ixmevex;

import static ixmevex.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class QuestTest {

    static int state(GameCanvas game, int key) {
        return game.taskManager.getFirstGroup().getStateById(key);
    }

    /** A talk opens the collection, kills drop what it wants, a second talk pays the reward. */
    @Test
    public void questGoesFromTalkThroughKillsToReward() {
        GameCanvas game = newGame();
        Unit hero = game.units[1];
        // Walking right and four FIRE taps go through the talk that opens the quest.
        walk(RIGHT);
        tap(FIRE);
        tap(FIRE);
        tap(FIRE);
        tap(FIRE);
        assertEquals(2, state(game, 1));
        assertEquals(0, state(game, 2));
        // Item 5 of the game menu is the task list, whose first line names the collection.
        menu(5);
        assertTrue(((String) game.dialog.taskLines.elementAt(0)).startsWith("收藏收藏"));
        tap(SOFT_RIGHT);

        toSceneTwo();
        fight(game.units[50]);
        // One kill is not enough: state 2 only reaches 2 after the second.
        assertEquals(0, state(game, 2));
        fight(game.units[51]);
        assertEquals(2, state(game, 2));
        assertEquals(0, state(game, 3));

        walk(DOWN);
        arrive("scene_1");
        // stats[9] is the money, which the second talk raises by 50.
        int money = hero.stats[9];
        tap(UP);
        tap(FIRE);
        assertEquals(2, state(game, 3));
        assertEquals(2, state(game, 4));
        assertEquals(money + 50, hero.stats[9]);
        // consumeItem(1001, 0) is read throughout these tests as the number of item 1001 held.
        assertEquals(2, game.consumeItem(1001, 0));
    }
}
