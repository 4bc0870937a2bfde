package com.calroren.example.rpg;

import static com.calroren.example.rpg.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class ExitTest {

    /** B7: walking into an exit loads the named scene at the named place, and the way back too. */
    @Test
    public void exitsLoadTheNamedSceneAtTheNamedPlace() {
        GameScreen game = newGame();
        walk(UP);
        arrive("scene_2");
        assertEquals(100, game.hero.getX());
        assertEquals(120, game.hero.getY());
        assertEquals(2, game.sceneMap.actors.size());
        walk(LEFT);
        arrive("scene_1");
        assertEquals(186, game.hero.getX());
        assertEquals(127, game.hero.getY());
    }
}
