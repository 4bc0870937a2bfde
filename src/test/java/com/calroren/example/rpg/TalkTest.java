/*
 * Checks that the NPC and the statue move the first quest forward in order. At first the statue
 * only speaks and step 2 stays at 1. Talking to the NPC completes step 1 and resets step 2 to 0.
 * After that, the statue completes step 2 and plays its full animation.
 */
package com.calroren.example.rpg;

import static com.calroren.example.rpg.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

import com.calroren.example.rpg.event.Quest;
import com.calroren.example.rpg.sprite.AnimatedSprite;

public class TalkTest {

    /** The statue speaks until its quest step opens; the NPC's talk opens it; then the statue wakes. */
    @Test
    public void npcTalkAndStatueDriveTheQuest() {
        GameScreen game = newGame();
        Quest quest = game.questManager.first();
        // The statue is the third actor of scene_1.
        AnimatedSprite statue = (AnimatedSprite) game.sceneMap.actors.elementAt(2);
        walk(LEFT);
        tap(FIRE);
        assertTrue(dialog());
        assertEquals(1, quest.getStateByKey(2));
        // One FIRE closes the statue's talk, since its words fit a single page.
        tap(FIRE);
        assertFalse(dialog());

        walk(RIGHT);
        walk(RIGHT);
        tap(FIRE);
        assertTrue(dialog());
        assertEquals(2, quest.getStateByKey(1));
        assertEquals(0, quest.getStateByKey(2));
        while (dialog()) {
            tap(FIRE);
        }

        walk(LEFT);
        walk(LEFT);
        tap(FIRE);
        assertEquals(2, quest.getStateByKey(2));
        // Once awake, the statue's frame sequence is the whole AnimatedSprite.frames array.
        assertEquals(AnimatedSprite.frames.length, statue.getFrameSequenceLength());
    }
}
