/*
 * Walks the hero to the shop in scene_1 and checks money and pack contents after each buy and
 * sell.
 */
package ixmevex;

import static ixmevex.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class ShopTest {

    /** Buying takes the price and fills the pack, selling pays half; too little money buys nothing. */
    @Test
    public void buyAndSellForMoney() {
        GameCanvas game = newGame();
        Unit hero = game.units[1];
        // Walking down and FIRE open the trade dialog at its first page.
        walk(DOWN);
        tap(FIRE);
        assertEquals(MenuScreen.MODE_TRADE, MenuScreen.currentMode);
        // RIGHT moves to the buy side, where FIRE buys item 1001.
        tap(RIGHT);
        tap(FIRE);
        assertEquals("no money, no potion", 0, game.consumeItem(1001, 0));

        // 25 is enough for two buys at 10 each, leaving 5, so the third buy is refused.
        hero.stats[9] = 25;
        tap(FIRE);
        tap(FIRE);
        assertEquals(5, hero.stats[9]);
        assertEquals(2, game.consumeItem(1001, 0));
        tap(FIRE);
        assertEquals("5 is less than the price of 10", 2, game.consumeItem(1001, 0));

        // LEFT returns to the sell side, and selling one pays back half the price, 5, giving 10.
        tap(LEFT);
        tap(FIRE);
        assertEquals(10, hero.stats[9]);
        assertEquals(1, game.consumeItem(1001, 0));

        // selling the last one of the last entry steps the cursor back onto the entry above
        game.addItem(1002, 1);
        tap(DOWN);
        tap(FIRE);
        // Only the entry for item 1001 remains in the pack.
        assertEquals(1, game.inventory.size());
        assertEquals(0, game.dialog.cursorRow);
        tap(SOFT_RIGHT);
        assertFalse(game.dialogOpen);
    }
}
