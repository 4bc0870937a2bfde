/*
 * Drives a new game from the title menu through the intro movie into the first scene, then checks
 * the hero's start, his walk, the camera and the layer order. The steps go through the Phone
 * helpers, which press keys and poll until the emulated game reaches each state. The intro is cut
 * short by setting introTick before the right soft key closes the movie.
 */
package com.calroren.example.rpg;

import static com.calroren.example.rpg.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

import com.calroren.example.dialog.MovieDialog;

public class NewGameTest {

    /** The intro movie, then scene_1 with the hero; he walks, an NPC stops him, the camera follows. */
    @Test
    public void newGamePlaysTheIntroAndTheHeroWalks() {
        start();
        tap(FIRE);
        final GameScreen game = playing();
        waitUntil("the intro movie", new Condition() {
            public boolean holds() {
                return game.dialogManager.getActiveScreen() instanceof MovieDialog;
            }
        });
        // Phone.newGame also treats introTick at -1 as the intro being over, so this is set before
        // the soft key closes the movie.
        game.introTick = -1;
        tap(SOFT_RIGHT);
        waitUntil("the movie to close", new Condition() {
            public boolean holds() {
                return game.dialogManager.getActiveScreen() == null;
            }
        });
        assertEquals("scene_1", game.sceneMap.getSceneId());
        HeroSprite hero = game.hero;
        assertEquals(130, hero.getRefPixelX());
        assertEquals(130, hero.getRefPixelY());
        assertEquals(50, hero.stats[2]);
        assertEquals(2, hero.getItemQuantity(110001));

        // With the monsters parked in a far corner, the only thing that can stop the walk to the
        // right is the NPC.
        parkMonsters();
        int steps = walk(RIGHT);
        assertTrue(steps > 3);
        int npcX = ((com.calroren.example.rpg.sprite.GameSprite) game.sceneMap.actors.elementAt(0)).getX();
        // The hero's horizontal centre must stay left of a point 10 pixels past the NPC's left
        // edge.
        assertTrue("the NPC stops him", hero.getX() + hero.getWidth() / 2 < npcX + 10);
        // The camera keeps the hero centred: with his centre at x 180 on a 240-wide screen,
        // cameraX must be 60.
        assertEquals(hero.getX() + hero.getWidth() / 2 - game.width / 2, game.cameraX);

        // drawn in front of a layer, the hero goes directly before it
        com.calroren.ui.OrderedLayerManager layers = game.layerManager;
        javax.microedition.lcdui.game.Layer behind = layers.getLayerAt(3);
        // Locking the manager keeps other code that synchronizes on it from changing the order
        // between the move and the two checks.
        synchronized (layers) {
            layers.moveBefore(hero, behind);
            assertEquals(layers.indexOf(behind) - 1, layers.indexOf(hero));
            assertSame(hero, layers.getLayerAt(layers.indexOf(hero)));
        }
    }
}
