/*
 * Decides which ad or reward offer to present, drives the ad library's rewarded-video and
 * interstitial calls, and runs a timed free-bonus countdown. Ad checks are posted to the UI thread
 * with runOnUiThread. The calling thread meanwhile sleeps in 8 ms steps until a GameState done
 * flag is set or the poll limit runs out, so waitForVideo and showInterstitial block whoever calls
 * them. Shared state lives in static GameState fields; this class keeps only the interstitial
 * cooldown and the bonus delay table. The bonus state advances 0 to 3 through markBonusOffered,
 * markBonusAccepted and markBonusDoubled, and logTimedBonus reports how far it got.
 */
package com.melnedor.scrambler;

import android.content.Context;
import android.os.SystemClock;

import com.appodeal.ads.Appodeal;
import com.flurry.android.FlurryAgent;

class AdScheduler {

    /**
     * Wall-clock time in ms before which showInterstitial refuses; it is set 90 s ahead at
     * construction and again at every attempt made after it.
     */
    private long cooldownEnd;
    /**
     * Delays in ms that nextBonusDelay uses in order, with the last one repeating: 40, 70, 90 and
     * 95 minutes.
     */
    private int[] bonusDelays = {2400000, 4200000, 5400000, 5700000};

    /**
     * Starts the 90 s interstitial cooldown so that no interstitial shows right after creation;
     * the context is not read.
     */
    AdScheduler(Context context) {
        resetCooldown();
    }

    int pickAdType() {
        int type;
        // (nextInt() & 7) keeps the low three bits, 0..7, so <= 6 holds for 7 of 8 values and <= 3
        // for 4 of 8; in veteran mode type 3 is chosen with a 7/8 chance.
        if (GameState.veteranMode && ((GameState.random.nextInt() & 7) <= 6)) type = 3;
        else type = 0;

        if (type == 0) {
            // Reached only when veteran mode did not pick 3: buyMode 1 gives type 1 with a 7/8
            // chance, and buyMode 2 gives type 2 with a 1/2 chance.
            if (GameState.buyMode == 1 && (GameState.random.nextInt() & 7) <= 6) type = 1;
            else if (GameState.buyMode == 2 && (GameState.random.nextInt() & 7) <= 3) type = 2;
        }

        // With a 7/8 chance the choice so far is returned unchanged; only the remaining 1/8 goes
        // on to the ad-free and level checks.
        if ((GameState.random.nextInt() & 7) <= 6) return type;

        if (isAdFree()) return type;
        if (type == 0) {
            // no offer chosen yet: pick by credit balance
            type = (GameView.gamesHelper.getLevelIndex() <= 6) ? 5 : 4;
        }
        return type;
    }

    /**
     * Returns 7 when rewards are off or lives are gone outside round state 0, 9 for a near-record
     * hint, 8 to offer a reward video, and 0 otherwise; the video path blocks in waitForVideo.
     */
    int getRewardCode() {
        if (!GameState.rewardsEnabled) return 7;
        if (GameView.textResources.isOutOfLives() && GameState.roundState != 0) return 7;

        // The record to beat is the top entry of the high-score table for the current game mode.
        int threshold = (GameState.gameMode == 0) ? GameState.highScores[0] : GameState.highScoresAlt[0];

        // Example: with a top score of 50000, scores from 46000 up to 49999 qualify, and only when
        // above 20000; even then the hint is skipped 1 time in 8.
        if (!GameState.recordHintShown && GameState.score > 20000 && GameState.score < threshold
                && GameState.score >= threshold - 4000
                && (GameState.random.nextInt() & 7) <= 6) {
            return 9;
        }

        if (!isEnabled() || isAdFree()) return 0;
        // No video offer is made when no rewarded video is loaded, and updateCreditsTier runs only
        // after a video is known to be ready.
        if (!waitForVideo()) return 0;

        updateCreditsTier();

        // Values of 1 or less from getLevelIndex always get the offer; larger values get it only
        // when playCount is even, which is every second play.
        if (GameView.gamesHelper.getLevelIndex() <= 1) return 8;
        if ((GameState.playCount & 1) == 0) return 8;
        return 0;
    }

    /**
     * Uses the same video gate as getRewardCode but without the reward, record and mode checks;
     * past the low values the offer comes only when playCount is a multiple of 8.
     */
    int getRewardCodeSimple() {
        if (isAdFree()) return 0;
        if (!waitForVideo()) return 0;

        updateCreditsTier();

        int credits = GameView.gamesHelper.getLevelIndex();
        if (credits <= 1) return 8;
        if ((GameState.playCount & 7) == 0) return 8;
        return 0;
    }

    /**
     * Maps getLevelIndex values 0, 1 and 2 to creditsTier 5, 4 and 3; every other value, negatives
     * included, gives 2.
     */
    private void updateCreditsTier() {
        int credits = GameView.gamesHelper.getLevelIndex();
        if (credits == 0)
            GameState.creditsTier = 5;
        else if (credits == 1)
            GameState.creditsTier = 4;
        else if (credits == 2)
            GameState.creditsTier = 3;
        else
            GameState.creditsTier = 2;
    }

    void cacheVideoAd() {
        // Clears both video flags before caching so that earlier results don't carry over.
        GameState.videoLoaded = false;
        GameState.videoCompleted = false;
        MainActivity.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Appodeal.cache(MainActivity.activity, Appodeal.REWARDED_VIDEO);
            }
        });
    }

    /**
     * position is not read. If no video is loaded at show time, dialogState is set to 4 instead;
     * either way videoLoaded is cleared, so the next offer has to check again.
     */
    void showVideoAd(int position) {
        GameState.videoClosed = false;
        MainActivity.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Appodeal.isLoaded(Appodeal.REWARDED_VIDEO)) {
                    Appodeal.show(MainActivity.activity, Appodeal.REWARDED_VIDEO);
                } else {
                    GameState.dialogState = 4;
                }
                GameState.videoLoaded = false;
            }
        });
    }

    /**
     * Clears both flags first so that a stale result can't end the wait. The posted check sets
     * videoCheckDone; on a timeout videoLoaded stays cleared and false is returned.
     */
    boolean waitForVideo() {
        GameState.videoLoaded = false;
        GameState.videoCheckDone = false;
        requestVideoLoad();

        // poll every 8ms up to ~3.8 seconds
        for (int i = 0; i < 480; i++) {
            SystemClock.sleep(8L);
            if (GameState.videoCheckDone) break;
        }
        return GameState.videoLoaded;
    }

    /**
     * Sets videoLoaded only when a video is ready, but always sets videoCheckDone so that the
     * waiting loop can stop.
     */
    void requestVideoLoad() {
        MainActivity.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Appodeal.isLoaded(Appodeal.REWARDED_VIDEO)) {
                    GameState.videoLoaded = true;
                }
                GameState.videoCheckDone = true;
            }
        });
    }

    private boolean isEnabled() {
        return true;
    }

    /**
     * The gamesHelper flag both silences ads here and is the flag that logDebugCredits turns on.
     */
    private boolean isAdFree() {
        return GameView.gamesHelper.isFlagSet();
    }

    private void resetCooldown() {
        cooldownEnd = System.currentTimeMillis() + 90000; // 90 seconds
    }

    /**
     * The cooldown restarts on every call that gets past it, even when ads are off or nothing
     * shows, so attempts are at least 90 s apart. The method then blocks for up to 600 × 8 ms,
     * about 4.8 s.
     */
    boolean showInterstitial() {
        long now = System.currentTimeMillis();
        if (now < cooldownEnd) return false;
        resetCooldown();
        if (isAdFree()) return false;

        GameState.interstitialShown = false;
        GameState.interstitialCheckDone = false;
        requestInterstitial();

        for (int i = 0; i < 600; i++) {
            SystemClock.sleep(8L);
            if (GameState.interstitialCheckDone) break;
        }
        // A timeout counts as not shown, because interstitialShown was cleared before the request.
        if (GameState.interstitialShown)
            FlurryAgent.logEvent("Mon_Interstitial1");
        else
            FlurryAgent.logEvent("Mon_NOInterstitial1");

        return GameState.interstitialShown;
    }

    private void requestInterstitial() {
        MainActivity.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Appodeal.isLoaded(3)) {
                    Appodeal.show(MainActivity.activity, 3);
                    GameState.interstitialShown = true;
                }
                GameState.interstitialCheckDone = true;
            }
        });
    }

    /**
     * Above 25 the count is fixed at 1; otherwise nextInt(2) adds 0 or 1 to 2.
     */
    int getBonusCount() {
        int credits = GameView.gamesHelper.getLevelIndex();
        if (credits > 25) return 1;
        return 2 + GameState.random.nextInt(2); // 2 or 3
    }

    /**
     * The first bonus is ready 2 minutes from now, and index 0 makes the next claim use the 40
     * minute delay.
     */
    void resetBonusTimer() {
        GameState.bonusReadyTime = System.currentTimeMillis() + 120000; // 2 minutes
        GameState.bonusDelayIndex = 0;
    }

    /**
     * Clears bonusState and reloads savedGameState. A bonus that is already ready, or due within
     * 30 s, is pushed to 30 s from now; for example, 10 s left becomes 30 s, while 5 minutes left
     * is kept.
     */
    void refreshBonus(Context context) {
        GameState.bonusState = 0;
        GameState.savedGameState = GameView.textResources.getSavedGameState(context);

        if (isBonusReady()) {
            GameState.bonusReadyTime = System.currentTimeMillis() + 30000; // 30 sec
        } else if (GameState.bonusReadyTime - System.currentTimeMillis() < 30000) {
            GameState.bonusReadyTime = System.currentTimeMillis() + 30000;
        }
    }

    private long nextBonusDelay() {
        // Masking with 3 keeps the index in 0..3 whatever value was stored. The index climbs by
        // one per claim and then stays at 3, so claims wait 40, 70, 90 and then 95 minutes each
        // time.
        GameState.bonusDelayIndex = GameState.bonusDelayIndex & 3;
        long next = System.currentTimeMillis() + bonusDelays[GameState.bonusDelayIndex];
        if (GameState.bonusDelayIndex != 3) GameState.bonusDelayIndex++;
        return next;
    }

    boolean isBonusReady() {
        return System.currentTimeMillis() > GameState.bonusReadyTime;
    }

    /**
     * Under one minute the result is plain seconds. Otherwise whole minutes are shifted left 16
     * and added to the total seconds; for example, 90000 ms left gives 90 + (1 << 16).
     */
    int getBonusRemainingTime() {
        long remaining = GameState.bonusReadyTime - System.currentTimeMillis();
        if (remaining < 0L) return 0;
        int minutes = (int) (remaining / 60000L);
        int seconds = (int) (remaining / 1000L);
        return minutes == 0 ? seconds : (seconds + (minutes << 16));
    }

    void claimBonus() {
        // If the bonus sat unclaimed for 8 or more hours past its ready time, the delay sequence
        // restarts at 40 minutes.
        if ((System.currentTimeMillis() - GameState.bonusReadyTime) / 3600000L >= 8) {
            GameState.bonusDelayIndex = 0;
        }
        GameState.bonusReadyTime = nextBonusDelay();
        markBonusAccepted();
    }

    /**
     * Each mark method advances only one step from the state it expects, so calls made out of
     * order change nothing.
     */
    void markBonusOffered() {
        if (GameState.bonusState == 0) GameState.bonusState = 1;
    }

    void markBonusAccepted() {
        if (GameState.bonusState == 1) GameState.bonusState = 2;
    }

    void markBonusDoubled() {
        if (GameState.bonusState == 2) GameState.bonusState = 3;
    }

    /**
     * Logs nothing if no bonus was offered; the shared parameter map is cleared first so that keys
     * from an earlier event don't leak in.
     */
    void logTimedBonus() {
        if (GameState.bonusState == 0) return;
        GameState.flurryParams.clear();
        if (GameState.bonusState == 1)
            GameState.flurryParams.put("Action", "not accepted");
        else if (GameState.bonusState == 2)
            GameState.flurryParams.put("Action", "accepted, not doubled");
        else if (GameState.bonusState == 3)
            GameState.flurryParams.put("Action", "accepted and doubled");
        FlurryAgent.logEvent("TimedFreeBonus", GameState.flurryParams);
    }

    /**
     * Runs at most once: above 300 it sets the gamesHelper flag, which also makes isAdFree true,
     * and then logs the value.
     */
    void logDebugCredits() {
        if (GameView.gamesHelper.isFlagSet()) return;
        if (GameView.gamesHelper.getLevelIndex() <= 300) return;
        GameView.gamesHelper.setFlagOn();
        GameState.flurryParams.clear();
        GameState.flurryParams.put("Credits", "" + GameView.gamesHelper.getLevelIndex());
        FlurryAgent.logEvent("DEBUG6", GameState.flurryParams);
    }

    void reset() {}
}
