/*
 * Drives the game through the Phone helpers. It checks that continue shows the no-save page when
 * nothing is saved, then plays a new game and changes the hero's place, gold, pack, skills and a
 * quest step. It saves through the system menu, starts again, continues, and expects every one of
 * those values back.
 */
package com.calroren.example.rpg;

import static com.calroren.example.rpg.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

import com.calroren.example.store.GameStorage;

public class ContinueTest {

    /** Without a save continue says so; a saved game comes back with its place, stats, pack and skills. */
    @Test
    public void continueRestoresTheSavedGame() {
        MenuScreen menu = start();
        // RIGHT moves from new game to continue, which is menuIndex 1.
        tap(RIGHT);
        tap(FIRE);
        assertEquals(MenuScreen.PAGE_NO_SAVE, menu.page);
        tap(SOFT_RIGHT);

        GameScreen game = newGame();
        walk(DOWN);
        HeroSprite hero = game.hero;
        int x = hero.getRefPixelX(), y = hero.getRefPixelY();
        hero.stats[9] = 321;
        hero.addItem(200001, 1);
        hero.skillTable[0][8] = 1;
        game.questManager.dispatch(3001, 0, "");
        system(1);
        // Polls the store under the same name that MenuScreen's continue loads from, until a save
        // appears there.
        waitUntil("the save", new Condition() {
            public boolean holds() {
                return GameStorage.loadRecord("mzmTaskName") != null;
            }
        });

        system(3);
        menu = start();
        tap(RIGHT);
        tap(FIRE);
        game = playing();
        hero = game.hero;
        assertEquals("scene_1", game.sceneMap.getSceneId());
        assertEquals(x, hero.getRefPixelX());
        assertEquals(y, hero.getRefPixelY());
        assertEquals(321, hero.stats[9]);
        assertEquals(1, hero.getItemQuantity(200001));
        // Expects two of item 110001 in the restored pack, besides the 200001 added above.
        assertEquals(2, hero.getItemQuantity(110001));
        assertEquals(1, hero.skillTable[0][8]);
        assertEquals(2, game.questManager.first().getStateByKey(1));
        assertEquals(0, game.questManager.first().getStateByKey(2));
    }
}
