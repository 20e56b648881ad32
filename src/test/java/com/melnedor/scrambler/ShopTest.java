/*
 * Buys the shop's item twice through the activity's billing. First it buys unpaid, which must
 * change nothing. Then, after markPaid, a second purchase must grant 999 credits and the ad-free
 * flag and return to the title. A second harness, started afterwards, must still report both
 * values.
 */
package com.melnedor.scrambler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The shop: 999 credits and no ads, bought through the store's billing. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRealSleep.class)
public class ShopTest {

    @Test
    public void theStoreRefusesAnUnpaidPurchaseAndAPaidOneBringsCreditsAndNoAdsThatOutliveARestart() throws Exception {
        GameHarness game = new GameHarness().start();
        // The title is screen 3 in phase 1; the long limit of 30 covers start-up.
        assertTrue(game.runUntil(() -> GameState.screenState == 3 && GameState.phase == 1, 30));
        int credits = GameView.gamesHelper.getLevelIndex();
        game.tapCell(24, 1);
        assertTrue(game.runUntil(() -> GameState.screenState == 15 && GameState.phase == 0, 3));

        // unpaid: nothing granted, the shop back after its wait
        int buy = (GameState.screenCols - 28) / 2 + 24;
        game.tapCell(buy, 19);
        // Both phases must be seen, in this order: the purchase wait, then the shop ready again on
        // screen 15.
        assertTrue(game.runUntil(() -> GameState.phase == 1, 2));
        assertTrue(game.runUntil(() -> GameState.phase == 0, 4));
        assertEquals(15, GameState.screenState);
        assertEquals(credits, GameView.gamesHelper.getLevelIndex());
        assertFalse(GameView.gamesHelper.isFlagSet());

        // paid: 999 credits, no ads, and back to the title, whose shop banner is gone
        MainActivity.billing.markPaid();
        game.tapCell(buy, 19);
        assertTrue(game.runUntil(() -> GameState.screenState == 3 && GameState.phase == 1, 5));
        assertEquals(999, GameView.gamesHelper.getLevelIndex());
        assertTrue(GameView.gamesHelper.isFlagSet());
        game.tapCell(24, 1);
        // The shop banner is gone from the title, so the same tap must no longer reach screen 15.
        assertFalse(game.runUntil(() -> GameState.screenState == 15, 1));
        // Clearing the cooldown by reflection leaves the ad-free flag as the only reason
        // showInterstitial can refuse.
        GameHarness.setField(AdScheduler.class, "cooldownEnd", GameView.adScheduler, 0L);
        assertFalse("no interstitial for an ad-free player", GameView.adScheduler.showInterstitial());
        game.finish();

        // A fresh harness starts the app again, and the credits and flag must come back without
        // another purchase.
        game = new GameHarness().start();
        assertEquals(999, GameView.gamesHelper.getLevelIndex());
        assertTrue(GameView.gamesHelper.isFlagSet());
        game.finish();
        assertNull(game.gameThreadFailure);
    }
}
