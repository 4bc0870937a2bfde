/*
 * Walks the hero through scene exits and checks the scene it arrives in, its position and the
 * actor count. It also checks that the hero stops at the bottom edge of scene_2.
 */
package com.calroren.example.rpg;

import static com.calroren.example.rpg.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class ExitTest {

    /** Walking into an exit loads the named scene at the named place, and the way back too. */
    @Test
    public void exitsLoadTheNamedSceneAtTheNamedPlace() {
        GameScreen game = newGame();
        walk(UP);
        arrive("scene_2");
        assertEquals(100, game.hero.getX());
        assertEquals(120, game.hero.getY());
        assertEquals(2, game.sceneMap.actors.size());

        // scene_2 is wider than tall: walking down, the hero stops at its bottom edge
        HeroSprite hero = game.hero;
        int bottom = game.sceneMap.mapLayer.getHeight();
        // Starts 10 pixels above the bottom, so walking down reaches the edge.
        hero.setPosition(400, bottom - hero.getHeight() - 10);
        walk(DOWN);
        assertTrue(hero.getY() + hero.getHeight() <= bottom);
        // Together with the assert above, this puts the hero's bottom inside the map and within
        // its last 10 pixels.
        assertTrue(hero.getY() + hero.getHeight() > bottom - 10);
        // Back at the arrival point, walking left reaches the exit to scene_1.
        hero.setPosition(100, 120);
        walk(LEFT);
        arrive("scene_1");
        assertEquals(186, game.hero.getX());
        assertEquals(127, game.hero.getY());
    }
}
