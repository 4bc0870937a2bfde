/*
 * Walks to the shop below the start and checks the shop's buying, its refusal when money is short,
 * and its buying back. The money is read from stats[9] and the stock from item 110001. The sale
 * price is worked out from the numbers the test asserts.
 */
package com.calroren.example.rpg;

import static com.calroren.example.rpg.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

import com.calroren.example.dialog.ShopDialog;

public class ShopTest {

    /** The smith's shop sells for the price, refuses too little money, and buys back at half. */
    @Test
    public void buyAndSellAtTheShop() {
        final GameScreen game = newGame();
        HeroSprite hero = game.hero;
        walk(DOWN);
        tap(FIRE);
        tap(FIRE);
        waitUntil("the shop", new Condition() {
            public boolean holds() {
                return game.dialogManager.getActiveScreen() instanceof ShopDialog && game.dialogManager.hasReadyScreen();
            }
        });
        // A purchase leaves 990 gold and 3 of the item.
        tap(FIRE);
        assertEquals(990, hero.stats[9]);
        assertEquals(3, hero.getItemQuantity(110001));
        // Dropping the gold to 9, below the price, means the next FIRE must change neither gold
        // nor stock.
        hero.stats[9] = 9;
        tap(FIRE);
        assertEquals(9, hero.stats[9]);
        assertEquals(3, hero.getItemQuantity(110001));

        tap(LEFT);
        tap(FIRE);
        // LEFT then FIRE sells one back. Gold goes from 9 to 14, so the shop pays 5, half of a
        // price of 10.
        assertEquals(14, hero.stats[9]);
        assertEquals(2, hero.getItemQuantity(110001));
        tap(SOFT_RIGHT);
    }
}
