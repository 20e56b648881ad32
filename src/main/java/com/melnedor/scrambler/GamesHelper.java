/*
 * Connects the game to Google Play Games sign-in, leaderboards and achievements, and keeps
 * progress that is waiting to be uploaded in a SaveState stored on the device. Gameplay code
 * records best scores through submitScore and achievements through the unlock methods; these only
 * set SaveState fields. syncAchievements then sends those fields when an account and the clients
 * are present, clears each one it sends, and saves either way. signIn tries a silent sign-in,
 * requestSignIn starts the interactive one whose result comes back through onActivityResult, and
 * both success paths run onSignedIn, which creates the clients, uploads pending progress and
 * fetches the player id. The class also checks scores against a level-based upper bound, decides
 * bonus levels and special games from static GameState fields, and logs Flurry events.
 */
package com.melnedor.scrambler;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.EventsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.GamesClientStatusCodes;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

/**
 * Holds the Play Games clients, which are set only in onSignedIn and reset to null by clearClients
 * or sign-out; the show, fetch and sync methods test them for null before use, so they do nothing
 * until a sign-in has succeeded.
 */
class GamesHelper {
    /**
     * Created once in the constructor with the default games sign-in options and reused for
     * silent, interactive and sign-out calls.
     */
    private GoogleSignInClient signInClient = null;
    private AchievementsClient achievementsClient;
    private LeaderboardsClient leaderboardsClient;
    private PlayersClient playersClient;
    private EventsClient eventsClient;
    /**
     * Written asynchronously by fetchPlayerId, so it stays null until the player request succeeds;
     * getPlayerId also hides it while signed out.
     */
    private String playerId;
    /**
     * Last 64-unit scroll bucket handled by checkSpecialAchievement; starting at 0 means scroll
     * positions below 64 are skipped until the bucket first changes.
     */
    private int lastBucket = 0;
    /**
     * Set by the calling thread and cleared by the dialog's click handler on the UI thread;
     * volatile makes the waiting loop in showOutOfMemory see that change.
     */
    private volatile boolean outOfMemory;
    /**
     * Starts with SaveState defaults, which load in the constructor replaces only when valid
     * stored data is found.
     */
    private SaveState saveState = new SaveState();

    /**
     * Builds the sign-in client, loads stored progress, then runs a one-time adjustment of the
     * stored level index guarded by a preference marker.
     */
    GamesHelper(android.content.Context context, View gameView) {

        signInClient = GoogleSignIn.getClient(context, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build());

        // Must run before the marker check below, because getLevelIndex reads the loaded value
        // rather than the default.
        saveState.load(context);
        SharedPreferences preferences = context.getSharedPreferences("SCRBC6", context.MODE_PRIVATE);
        // A missing key reads as the default 10, so the block runs until the marker is written as
        // 7 below.
        if (preferences.getInt("xyz6", 10) == 10) {
            //Runs once: raise the stored level index to at least 27
            if (getLevelIndex() < 27)
                setLevelIndex(27);
            // Only the marker is written here; the raised level index stays in memory and reaches
            // storage at the next saveState.save, which in this class runs only from
            // syncAchievements.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("xyz6", 7);
            editor.apply();
        }
    }

    /**
     * Checks only for a cached account, not for the client fields, so callers that use a client
     * also test it for null.
     */
    boolean isSignedIn() {
        return GoogleSignIn.getLastSignedInAccount(MainActivity.getContext()) != null;
    }

    /**
     * On success sets signInState to 1 and runs onSignedIn. On failure the clients are always
     * cleared, but signInState changes only from 0 to 2, so a later failure after a success leaves
     * it at 1.
     */
    private void silentSignIn() {
        signInClient.silentSignIn().addOnCompleteListener(MainActivity.instance, new OnCompleteListener<GoogleSignInAccount>() {
            @Override
            public void onComplete(Task<GoogleSignInAccount> task) {
                if (task.isSuccessful()) {
                    GameState.signInState = 1;
                    onSignedIn(task.getResult());
                } else if (GameState.signInState == 0) {
                    GameState.signInState = 2;
                    clearClients();
                } else {
                    clearClients();
                }
            }
        });
    }

    private void launchSignInIntent() {
        // Request code 9001 must match the check in onActivityResult, or the sign-in result would
        // be ignored.
        MainActivity.instance.startActivityForResult(signInClient.getSignInIntent(), 9001);
    }

    void signIn() {
        // Only the silent attempt runs here; the account picker is shown only through
        // requestSignIn.
        silentSignIn();
    }

    private void signOut() {
        // With no cached account there is nothing to sign out, so no request is made and the
        // clients are left as they are.
        if (!isSignedIn()) {
            return;
        }

        // Clients are cleared in the completion callback, on success and on failure alike.
        signInClient.signOut().addOnCompleteListener(MainActivity.instance, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                task.isSuccessful();
                clearClients();
            }
        });
    }

    void showAchievements() {
        // A null client means not signed in, so the call does nothing and shows no error.
        if (achievementsClient != null) {
            achievementsClient.getAchievementsIntent()
                    .addOnSuccessListener(new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {
                            try {
                                // Results for request code 5001 reach onActivityResult, which acts
                                // only on 9001, so nothing follows the achievements screen
                                // closing.
                                MainActivity.instance.startActivityForResult(intent, 5001);
                            } catch (Exception e) {
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            // The resource string becomes the details part of the dialog built in
                            // showError.
                            showError(e, MainActivity.instance.getString(R.string.achievements_exception));
                        }
                    });
        }
    }

    void showLeaderboards() {
        // Same flow as showAchievements, but for the list of all leaderboards.
        if (leaderboardsClient != null) {
            leaderboardsClient.getAllLeaderboardsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
                @Override
                public void onSuccess(Intent intent) {
                    try {
                        MainActivity.instance.startActivityForResult(intent, 5001);
                    } catch (Exception e) {
                    }

                }
            })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            showError(e, MainActivity.instance.getString(R.string.leaderboards_exception));
                        }
                    });
        }
    }

    /**
     * Shows a dialog only for an ApiException with a nonzero status code, and only when
     * GameState.showGamesErrors is set. For example, a plain RuntimeException leaves status at 0
     * and message at null, so the method returns without showing anything.
     */
    private void showError(Exception exception, String details) {
        int status = 0;

        String message = null;

        // Only ApiException carries a status code; any other exception leaves status at 0.
        if (exception instanceof ApiException) {
            ApiException apiException = (ApiException) exception;
            status = apiException.getStatusCode();
        }

        if (status != 0) {
            // Games client status codes
            switch (status) {
                case 26591:
                    message = MainActivity.instance.getString(R.string.match_error_inactive_match);
                    break;
                case 26597:
                    message = MainActivity.instance.getString(R.string.match_error_locally_modified);
                    break;
                case 26595:
                    message = MainActivity.instance.getString(R.string.match_error_already_rematched);
                    break;
                case 26506:
                    message = MainActivity.instance.getString(R.string.network_error_operation_failed);
                    break;
                case 8:
                    message = MainActivity.instance.getString(R.string.internal_error);
                    break;
                case 26581:
                    message = MainActivity.instance.getString(R.string.status_multiplayer_error_not_trusted_tester);
                    break;
                default:
                    // Codes not listed above are shown through their name from
                    // GamesClientStatusCodes inside the unexpected_status text.
                    message = MainActivity.instance.getString(R.string.unexpected_status, GamesClientStatusCodes.getStatusCodeString(status));
                    break;
            }
        }

        if (message == null)
            return;

        // The format string receives the details text, the numeric status and the exception, in
        // that order.
        String errorString = MainActivity.instance.getString(R.string.status_exception_error, details, status, exception);

        if (GameState.showGamesErrors)
            new AlertDialog.Builder(MainActivity.instance).setTitle("Error").setMessage(errorString + "\n" + message).setNeutralButton(android.R.string.ok, null).show();

    }

    /**
     * Handles only the interactive sign-in result started by launchSignInIntent; other request
     * codes, including 5001 from the Games screens, are ignored.
     */
    void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 9001) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
            String message;

            try {
                // getResult throws ApiException when sign-in failed or was cancelled, which sends
                // control to the catch block.
                GoogleSignInAccount signInAccount = task.getResult(ApiException.class);
                onSignedIn(signInAccount);
            } catch (ApiException apiException) {
                message = apiException.getMessage();

                // The message is matched as an exact string such as "4: "; any other non-empty
                // message is shown unchanged, and a null or empty one becomes the generic sign-in
                // error text.
                if (message == null || message.isEmpty()) {
                    message = MainActivity.instance.getString(R.string.signin_other_error);
                } else if (message.equals("4: "))
                    message = MainActivity.instance.getString(R.string.SIGN_IN_REQUIRED);
                else if (message.equals("12501: "))
                    message = MainActivity.instance.getString(R.string.signin_other_error);
                else if (message.equals("13: "))
                    message = MainActivity.instance.getString(R.string.SIGN_IN_REQUIRED);

                // Clearing the clients keeps the show and sync methods inactive after a failed
                // sign-in.
                clearClients();

                if (GameState.showGamesErrors)
                    new AlertDialog.Builder(MainActivity.instance).setMessage(message).setNeutralButton(android.R.string.ok, null).show();
            }
        }
    }

    /**
     * Client fields must be set before syncAchievements, which tests leaderboardsClient and
     * achievementsClient, and playersClient before fetchPlayerId, which returns early when it is
     * null.
     */
    private void onSignedIn(GoogleSignInAccount googleSignInAccount) {
        achievementsClient = Games.getAchievementsClient(MainActivity.instance, googleSignInAccount);
        leaderboardsClient = Games.getLeaderboardsClient(MainActivity.instance, googleSignInAccount);
        eventsClient = Games.getEventsClient(MainActivity.instance, googleSignInAccount);
        playersClient = Games.getPlayersClient(MainActivity.instance, googleSignInAccount);

        // Play Games popups such as achievement banners are attached to the activity's content
        // view.
        View gameView = MainActivity.instance.findViewById(android.R.id.content);
        GamesClient gamesClient = Games.getGamesClient(MainActivity.instance, googleSignInAccount);
        gamesClient.setViewForPopups(gameView);

        // Upload and the toast happen only when something is pending; a fresh SaveState with no
        // scores or flags skips both.
        if (!saveState.isEmpty()) {
            syncAchievements(MainActivity.getContext());
            makeTopToast(MainActivity.getContext().getString(R.string.GPGSyour_progress_will_be_uploaded),
                    android.widget.Toast.LENGTH_SHORT);
        }

        fetchPlayerId();
    }

    /**
     * eventsClient is not reset here, so it keeps its last value after a failure or sign-out.
     */
    private void clearClients() {
        achievementsClient = null;
        leaderboardsClient = null;
        playersClient = null;
    }

    void requestSignIn() {
        // Starts the account picker; the outcome is delivered to onActivityResult with request
        // code 9001.
        launchSignInIntent();
    }

    void signOutAndNotify() {
        Context context = MainActivity.getContext();

        // signOut completes asynchronously, so the toast below appears before the clients are
        // cleared.
        signOut();
        showTopToast(context.getString(R.string.GPGSyour_accomplishments_will_be_saved),
                android.widget.Toast.LENGTH_LONG);
    }

    /**
     * Shows the toast on the calling thread, unlike showTopToast which posts to the UI thread;
     * onSignedIn calls it from a Play Services callback.
     */
    private void makeTopToast(String message, int length) {
        android.widget.Toast toast = android.widget.Toast.makeText(MainActivity.getContext(), message, length);
        // Gravity flags are bit values, so adding TOP and CENTER_HORIZONTAL combines them; the
        // toast sits 10 pixels below the top edge.
        toast.setGravity(Gravity.TOP + Gravity.CENTER_HORIZONTAL, 0, 10);
        toast.show();
    }

    private void fetchPlayerId() {
        // Needs both a cached account and playersClient; otherwise playerId keeps its last value.
        if (isSignedIn() && playersClient != null) {
            playersClient.getCurrentPlayer()
                    .addOnSuccessListener(new OnSuccessListener<Player>() {
                        @Override
                        public void onSuccess(Player player) {
                            playerId = player.getPlayerId();
                        }
                    }).addOnFailureListener(errorListener("There was a problem getting the player id!"));
        }
    }

    /**
     * Wraps showError so any failed task can report with a fixed details text.
     */
    private OnFailureListener errorListener(final String errorMessage) {
        return new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                showError(e, errorMessage);
            }
        };
    }

    String getPlayerId() {
        // Returns null while signed out even if an id was fetched earlier, and also before the
        // first fetch completes.
        return isSignedIn() ? playerId : null;
    }

    private void notifyIfSignedOut(String message) {
        // Signed-in players get no toast from this method.
        if (!isSignedIn()) {
            showTopToast(message, android.widget.Toast.LENGTH_LONG);
        }
    }

    void showTopToast(final String message, final int duration) {
        // Posted to the UI thread so game-loop threads can call it.
        MainActivity.instance.runOnUiThread(new Runnable() {
            public void run() {
                android.widget.Toast toast = android.widget.Toast.makeText(MainActivity.getContext(), message, duration);
                toast.setGravity(Gravity.TOP + Gravity.CENTER_HORIZONTAL, 0, 10);
                toast.show();
            }
        });
    }

    void showToast(final String message, final int duration) {
        // Same as showTopToast but with the platform's default toast position.
        MainActivity.instance.runOnUiThread(new Runnable() {
            public void run() {
                android.widget.Toast.makeText(MainActivity.getContext(), message, duration).show();
            }
        });
    }

    /**
     * Uploads each pending score and achievement only when an account and both clients exist. Each
     * field is reset right after its call is made, without waiting for the call's task to finish.
     * The SaveState is saved in both branches, so pending items that were not sent survive a
     * restart and are sent after a later sign-in.
     */
    void syncAchievements(android.content.Context context) {

        if (isSignedIn() && leaderboardsClient != null && achievementsClient != null) {

            // 759863 marks "no pending score". For example, bestEasy 42000 is submitted and then
            // set back to 759863, so isEmpty no longer counts it.
            if (this.saveState.bestEasy != 759863) {
                leaderboardsClient.submitScore(context.getString(R.string.leaderboard_easy), this.saveState.bestEasy);
                this.saveState.bestEasy = 759863;
            }

            if (this.saveState.bestHard != 759863) {
                leaderboardsClient.submitScore(context.getString(R.string.leaderboard_hard), this.saveState.bestHard);
                this.saveState.bestHard = 759863;
            }

            // Each remaining block follows this pattern: unlock when the flag is set, then clear
            // it so the unlock is not sent again.
            if (this.saveState.firstFreeLife) {
                achievementsClient.unlock(context.getString(R.string.achievement_E1stfreelife));
                this.saveState.firstFreeLife = false;
            }

            if (this.saveState.secondFreeLife) {
                achievementsClient.unlock(context.getString(R.string.achievement_E2ndfreelife));
                this.saveState.secondFreeLife = false;
            }

            if (this.saveState.legend1) {
                achievementsClient.unlock(context.getString(R.string.achievement_Elegend1));
                this.saveState.legend1 = false;
            }

            if (this.saveState.legend2) {
                achievementsClient.unlock(context.getString(R.string.achievement_Elegend2));
                this.saveState.legend2 = false;
            }

            if (this.saveState.legend3) {
                achievementsClient.unlock(context.getString(R.string.achievement_Elegend3));
                this.saveState.legend3 = false;
            }

            if (this.saveState.legend4) {
                achievementsClient.unlock(context.getString(R.string.achievement_Elegend4));
                this.saveState.legend4 = false;
            }

            if (this.saveState.legend5) {
                achievementsClient.unlock(context.getString(R.string.achievement_Elegend5));
                this.saveState.legend5 = false;
            }

            if (this.saveState.ultimate1) {
                achievementsClient.unlock(context.getString(R.string.achievement_Eultimatelegend1));
                this.saveState.ultimate1 = false;
            }

            if (this.saveState.ultimate2) {
                achievementsClient.unlock(context.getString(R.string.achievement_Eultimatelegend2));
                this.saveState.ultimate2 = false;
            }

            if (this.saveState.ultimate3) {
                achievementsClient.unlock(context.getString(R.string.achievement_Eultimatelegend3));
                this.saveState.ultimate3 = false;
            }

            if (this.saveState.hardFirstFreeLife) {
                achievementsClient.unlock(context.getString(R.string.achievement_H1stfreelife));
                this.saveState.hardFirstFreeLife = false;
            }

            if (this.saveState.hardSecondFreeLife) {
                achievementsClient.unlock(context.getString(R.string.achievement_H2ndfreelife));
                this.saveState.hardSecondFreeLife = false;
            }

            if (this.saveState.hardLegend1) {
                achievementsClient.unlock(context.getString(R.string.achievement_Hlegend1));
                this.saveState.hardLegend1 = false;
            }

            if (this.saveState.hardLegend2) {
                achievementsClient.unlock(context.getString(R.string.achievement_Hlegend2));
                this.saveState.hardLegend2 = false;
            }

            if (this.saveState.hardLegend3) {
                achievementsClient.unlock(context.getString(R.string.achievement_Hlegend3));
                this.saveState.hardLegend3 = false;
            }

            if (this.saveState.hardLegend4) {
                achievementsClient.unlock(context.getString(R.string.achievement_Hlegend4));
                this.saveState.hardLegend4 = false;
            }

            if (this.saveState.hardLegend5) {
                achievementsClient.unlock(context.getString(R.string.achievement_Hlegend5));
                this.saveState.hardLegend5 = false;
            }

            if (this.saveState.hardUltimate1) {
                achievementsClient.unlock(context.getString(R.string.achievement_Hultimatelegend1));
                this.saveState.hardUltimate1 = false;
            }

            if (this.saveState.hardUltimate2) {
                achievementsClient.unlock(context.getString(R.string.achievement_Hultimatelegend2));
                this.saveState.hardUltimate2 = false;
            }

            if (this.saveState.hardUltimate3) {
                achievementsClient.unlock(context.getString(R.string.achievement_Hultimatelegend3));
                this.saveState.hardUltimate3 = false;
            }

            if (this.saveState.easy500k) {
                achievementsClient.unlock(context.getString(R.string.achievement_E500freelife));
                this.saveState.easy500k = false;
            }

            if (this.saveState.easy1mil) {
                achievementsClient.unlock(context.getString(R.string.achievement_E1milfreelife));
                this.saveState.easy1mil = false;
            }

            if (this.saveState.hard500k) {
                achievementsClient.unlock(context.getString(R.string.achievement_H500freelife));
                this.saveState.hard500k = false;
            }

            if (this.saveState.hard1mil) {
                achievementsClient.unlock(context.getString(R.string.achievement_H1milfreelife));
                this.saveState.hard1mil = false;
            }

            // Saves after the flags are cleared, so the stored copy no longer lists what was just
            // sent.
            this.saveState.save(context);

        } else {
            // Keeps pending scores and unlocks on the device while no upload is possible.
            this.saveState.save(context);
        }
    }

    void submitScore(int score) {
        // A score above the bound is logged as a "Cheat" event with its value and is not recorded.
        if (!isScoreValid(score)) {
            //Flurry event Cheat here
            GameState.flurryParams.clear();
            GameState.flurryParams.put("Score", "" + score);
            FlurryAgent.logEvent("Cheat", GameState.flurryParams);
            return;
        }

        // difficultyMode 0 selects the easy best, and any other value selects the hard one.
        if (GameState.difficultyMode == 0) {         // Easy mode
            // The 759863 marker is always replaced; otherwise only a higher score is kept.
            // Example: marker then 5000 stores 5000, and a later 3000 leaves 5000.
            if (this.saveState.bestEasy == 759863 || this.saveState.bestEasy < score)
                this.saveState.bestEasy = score;
        } else {                          // Hard mode
            if (this.saveState.bestHard == 759863 || this.saveState.bestHard < score)
                this.saveState.bestHard = score;
        }
    }

    /**
     * Computes the upper bound for an accepted score from the current loop and section. Example:
     * levelIndex 1 and stageIndex 2 give 10000 + 34170 + 7335 + 7445 + 4835 = 63785. Adding half
     * (31892, integer division) gives 95677, above the 80000 floor. With levelIndex 0 and section 0
     * the bound is 17335 + 8667 = 26002, so the floor applies. A stageIndex outside 0-5 adds no
     * section points.
     */
    private boolean isScoreValid(int score) {
        int maxScorePossible;
        // A levelIndex of 0 or below gets only the 10000 base. Example: easy mode, levelIndex 3,
        // section 0 gives 10000 + 102510 + 7335 = 119845, plus 59922 is 179767, plus 500 is
        // 180267.
        if (GameState.levelIndex > 0)
            maxScorePossible = 10000 + GameState.levelIndex * 34170;
        else
            maxScorePossible = 10000;

        // Points per section; a full loop of all six sections adds up to 34170
        switch (GameState.stageIndex) {
            case 0:
                maxScorePossible += 7335;
                break;
            case 1:
                maxScorePossible += 7335;
                maxScorePossible += 7445;
                break;
            case 2:
                maxScorePossible += 7335;
                maxScorePossible += 7445;
                maxScorePossible += 4835;
                break;
            case 3:
                maxScorePossible += 7335;
                maxScorePossible += 7445;
                maxScorePossible += 4835;
                maxScorePossible += 10635;
                break;
            case 4:
                maxScorePossible += 7335;
                maxScorePossible += 7445;
                maxScorePossible += 4835;
                maxScorePossible += 10635;
                maxScorePossible += 2795;
                break;
            case 5:
                maxScorePossible += 7335;
                maxScorePossible += 7445;
                maxScorePossible += 4835;
                maxScorePossible += 10635;
                maxScorePossible += 2795;
                maxScorePossible += 1125;
                break;
        }

        // Integer division, so an odd total rounds the added half down.
        maxScorePossible += maxScorePossible / 2;       //Allow half as much again on top

        // Example: levelIndex 5 adds (5 - 2) * 500 = 1500.
        if (GameState.difficultyMode == 0 && GameState.levelIndex >= 3)            //Extra allowance in easy mode from the third loop on
            maxScorePossible += (GameState.levelIndex - 2) * 500;

        // The bound is never below 80000; for example levelIndex 0 and section 5 give 44170 +
        // 22085 = 66255, so 80000 is used.
        maxScorePossible = maxScorePossible >= 80000 ? maxScorePossible : 80000;

        // Stores the bound in GameState.maxValidScore on every check.
        GameState.maxValidScore = maxScorePossible;

        // A score equal to the bound is accepted: with a bound of 80000, 80000 passes and 80001
        // fails.
        return !(score > maxScorePossible);
    }

    /**
     * Marks the achievement pending for the current mode (difficultyMode 0 is easy). It is sent at
     * the next syncAchievements. Every unlock method below follows the same pattern.
     */
    void unlockFirstFreeLife(android.content.Context context) {
        if (GameState.difficultyMode == 0)
            this.saveState.firstFreeLife = true;
        else
            this.saveState.hardFirstFreeLife = true;

        // A toast appears only while signed out; the flag is set either way and waits for the next
        // sync.
        notifyIfSignedOut(context.getString(R.string.achtext_firstfreelife));
    }

    void unlockSecondFreeLife(android.content.Context context) {
        if (GameState.difficultyMode == 0)
            this.saveState.secondFreeLife = true;
        else
            this.saveState.hardSecondFreeLife = true;

        notifyIfSignedOut(context.getString(R.string.achtext_secondfreelife));
    }

    /**
     * Sets easy500k or hard500k; setting it again while still pending changes nothing.
     */
    void unlockHalfMillion(android.content.Context context) {
        if (GameState.difficultyMode == 0)
            this.saveState.easy500k = true;
        else
            this.saveState.hard500k = true;

        notifyIfSignedOut(context.getString(R.string.achtext_500kPts));
    }

    /**
     * Sets easy1mil or hard1mil, sent by syncAchievements like the others.
     */
    void unlockMillion(android.content.Context context) {
        if (GameState.difficultyMode == 0)
            this.saveState.easy1mil = true;
        else
            this.saveState.hard1mil = true;

        notifyIfSignedOut(context.getString(R.string.achtext_1millPts));
    }

    /**
     * The five legend methods differ only in the flag pair and the text shown.
     */
    void unlockLegend1(android.content.Context context) {
        if (GameState.difficultyMode == 0)
            this.saveState.legend1 = true;
        else
            this.saveState.hardLegend1 = true;

        notifyIfSignedOut(context.getString(R.string.achtext_legend1));
    }

    void unlockLegend2(android.content.Context context) {
        if (GameState.difficultyMode == 0)
            this.saveState.legend2 = true;
        else
            this.saveState.hardLegend2 = true;

        notifyIfSignedOut(context.getString(R.string.achtext_legend2));
    }

    void unlockLegend3(android.content.Context context) {
        if (GameState.difficultyMode == 0)
            this.saveState.legend3 = true;
        else
            this.saveState.hardLegend3 = true;

        notifyIfSignedOut(context.getString(R.string.achtext_legend3));
    }

    void unlockLegend4(android.content.Context context) {
        if (GameState.difficultyMode == 0)
            this.saveState.legend4 = true;
        else
            this.saveState.hardLegend4 = true;

        notifyIfSignedOut(context.getString(R.string.achtext_legend4));
    }

    void unlockLegend5(android.content.Context context) {
        if (GameState.difficultyMode == 0)
            this.saveState.legend5 = true;
        else
            this.saveState.hardLegend5 = true;

        notifyIfSignedOut(context.getString(R.string.achtext_legend5));
    }

    /**
     * The three ultimate methods use the ultimate and hardUltimate flag pairs.
     */
    void unlockUltimate1(android.content.Context context) {
        if (GameState.difficultyMode == 0)
            this.saveState.ultimate1 = true;
        else
            this.saveState.hardUltimate1 = true;

        notifyIfSignedOut(context.getString(R.string.achtext_ultimatelegend1));
    }

    void unlockUltimate2(android.content.Context context) {
        if (GameState.difficultyMode == 0)
            this.saveState.ultimate2 = true;
        else
            this.saveState.hardUltimate2 = true;

        notifyIfSignedOut(context.getString(R.string.achtext_ultimatelegend2));
    }

    void unlockUltimate3(android.content.Context context) {
        if (GameState.difficultyMode == 0)
            this.saveState.ultimate3 = true;
        else
            this.saveState.hardUltimate3 = true;

        notifyIfSignedOut(context.getString(R.string.achtext_ultimatelegend3));
    }

    /**
     * Reaching stage 1-5 has no flag in SaveState and no achievement id, so nothing is marked.
     */
    void unlockStage1(android.content.Context context) {}

    void unlockStage2(android.content.Context context) {}

    void unlockStage3(android.content.Context context) {}

    void unlockStage4(android.content.Context context) {}

    void unlockStage5(android.content.Context context) {}

    /**
     * Reads the saved level index, which is separate from GameState.levelIndex used by
     * isScoreValid and checkSpecialAchievement.
     */
    int getLevelIndex() {
        return this.saveState.levelIndex;
    }

    /**
     * The new value is written to storage only when saveState.save next runs.
     */
    void setLevelIndex(int val) {
        this.saveState.levelIndex = val;
    }

    /**
     * Like the other getters and setters below, this reads and writes a SaveState field that is
     * stored with the rest of the save data.
     */
    int getMode() {
        return this.saveState.mode;
    }

    void setMode(int val) {
        this.saveState.mode = val;
    }

    int getBonusB() {
        return this.saveState.bonusB;
    }

    void setBonusB(int val) {
        this.saveState.bonusB = val;
    }

    int getBaseC() {
        return this.saveState.baseC;
    }

    void setBaseC(int val) {
        this.saveState.baseC = val;
    }

    boolean isFlagSet() {
        // Only the value 77 counts as set; the default 87 or any other loaded value reads as not
        // set.
        return this.saveState.flag == 77 ? true : false;
    }

    void setFlagOn() {
        // 77 is the only value isFlagSet accepts.
        this.saveState.flag = 77;
    }

    void setFlagOff() {
        // 87 is the same value as the SaveState default.
        this.saveState.flag = 87;
    }

    /**
     * Runs the check at most once per 64-unit distance bucket, and only while gamesPlayed is below
     * 3. The cast truncates distance before dividing. Example: distance 130 is bucket 2, so calls
     * return early until distance reaches 192.
     */
    void checkSpecialAchievement() {
        if (GameState.gamesPlayed >= 3)
            return;

        // For example, scrollX 130.9 becomes 130, and 130 / 64 is bucket 2.
        int thisBucket = (int) GameState.scrollX / 64;
        if (thisBucket == lastBucket)
            return;

        // The bucket is recorded before the remaining checks, so a bucket that fails them is not
        // checked again.
        lastBucket = thisBucket;
        // Only the first loop (levelIndex 0) with bonuses enabled can start a special game, and
        // once one has started no further checks run.
        if (GameState.levelIndex != 0)
            return;

        if (!GameState.bonusEnabled)
            return;

        if (GameState.specialGame)
            return;

        // Three cases qualify: the first game with no deaths in stage index 1, the first game with
        // at most one death in stage index 2, or any game counted below 3 with at most one death
        // in stage index 3. For example, gamesPlayed 1 at stage index 2 does not qualify.
        if ((GameState.gamesPlayed == 0) && (GameState.stageIndex == 1) && (GameState.deathCount == 0))
            GameState.specialGame = true;
        else if ((GameState.gamesPlayed == 0) && (GameState.stageIndex == 2) && (GameState.deathCount <= 1))
            GameState.specialGame = true;
        else if ((GameState.stageIndex == 3) && (GameState.deathCount <= 1))
            GameState.specialGame = true;
        else
            return;

        // Always true here because the else branch above returns, so each special game logs one
        // event.
        if (GameState.specialGame) {
            //Log "Special3" Flurry event here
            GameState.flurryParams.clear();
            GameState.flurryParams.put("GameCount", "" + GameState.gamesPlayed);
            GameState.flurryParams.put("Stage", "" + GameState.stageIndex);
            GameState.flurryParams.put("DeathCount", "" + GameState.deathCount);
            FlurryAgent.logEvent("Special3", GameState.flurryParams);
        }

        return;
    }

    /**
     * Gives a bonus only in easy mode (difficultyMode 0) and only when bonuses are allowed. Stage 0
     * is the first stage.
     */
    int getBonusLevel() {
        // Hard mode never gets a bonus, whatever the other state.
        if (GameState.difficultyMode != 0)
            return 0;

        if (GameState.bonusEnabled == false)
            return 0;

        // Passes when gamesPlayed is 1 or more, or when gamesPlayed is 0 and deathCount is 2 or
        // more.
        if ((GameState.gamesPlayed != 0 || GameState.deathCount < 2) && (GameState.gamesPlayed < 1))
            return 0;

        //Stage 1
        if (GameState.stageIndex == 0) {
            // Gives 1, 2 or 3 for extraLives up to 1, 2 or 3; with 4 or more no branch matches and
            // 0 is returned below. Example: extraLives 2 gives 2.
            if (GameState.extraLives <= 1)
                return 1;
            else if (GameState.extraLives <= 2)
                return 2;
            else if (GameState.extraLives <= 3)
                return 3;
        } else if (GameState.stageIndex == 3) {           //Stage 4
            // In a special game this stage needs two deaths and gamesPlayed of 3 or more.
            if (GameState.specialGame == false) {       //Not special game 3
                // Outside a special game, stage index 3 gives 2 whenever extraLives is 3 or fewer.
                if (GameState.extraLives <= 3)
                    return 2;
            } else if (GameState.extraLives <= 3 && GameState.deathCount >= 2 && GameState.gamesPlayed >= 3) {
                return 2;
            }
        } else if ((GameState.stageIndex == 1) && (GameState.gamesPlayed >= 2)) {       //Stage 2
            if (GameState.specialGame == false) {       //Not special game 3
                if (GameState.extraLives <= 1)
                    return 1;
            } else if (GameState.extraLives <= 1 && GameState.deathCount >= 2) {
                return 1;
            }
        } else if ((GameState.stageIndex == 2) && (GameState.gamesPlayed >= 2)) {       //Stage 3
            if (GameState.specialGame == false) {       //Not special game 3
                if (GameState.extraLives <= 2)
                    return 1;
            } else if (GameState.extraLives <= 2 && GameState.deathCount >= 2) {
                return 1;
            }
        }

        // Reached for any other stage index, or when the lives and death conditions above fail.
        return 0;
    }

    /**
     * Logs an OOM event, shows a dialog that cannot be cancelled on the UI thread, and then holds
     * the calling thread until the dialog's OK button clears outOfMemory.
     */
    void showOutOfMemory() {
        //Log Flurry Event
        GameState.flurryParams.clear();
        GameState.flurryParams.put("PanelData", "");
        FlurryAgent.logEvent("OOM", GameState.flurryParams);

        // Set before the dialog is posted so the wait loop below cannot end before the click
        // handler has run.
        outOfMemory = true;
        MainActivity.instance.runOnUiThread(new Runnable() {
            public void run() {
                new AlertDialog.Builder(MainActivity.instance).setTitle("Out of Memory").setMessage("Sorry, there's not enough memory to run Scrambler").setCancelable(false).setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        outOfMemory = false;
                    }
                }).show();
            }
        });

        // Wait until the dialog has been dismissed
        while (outOfMemory) {
        }

        return;
    }

    /**
     * Logs an ExitScreen event with an empty value, using the shared flurryParams map.
     */
    void logExitEvent() {
        //Log Flurry Event
        GameState.flurryParams.clear();
        GameState.flurryParams.put("ExitScreen", "");
        FlurryAgent.logEvent("ExitScreen", GameState.flurryParams);
    }

    void onBackground() {

    }

    /**
     * Holds pending best scores, pending achievement flags and a few stored settings. save encodes
     * them into 33 ints with keys built from GameLoop.emptyCharArray and stores them through
     * SceneRenderer; load checks and decodes them the same way.
     */
    class SaveState {

        /**
         * 759863 means no pending best score; submitScore replaces it and syncAchievements sets it
         * back.
         */
        int bestEasy = 759863;
        int bestHard = 759863;
        boolean firstFreeLife = false;
        boolean secondFreeLife = false;
        boolean legend1 = false;
        boolean legend2 = false;
        boolean legend3 = false;
        boolean legend4 = false;
        boolean legend5 = false;
        boolean ultimate1 = false;
        boolean ultimate2 = false;
        boolean ultimate3 = false;
        boolean hardFirstFreeLife = false;
        boolean hardSecondFreeLife = false;
        boolean hardLegend1 = false;
        boolean hardLegend2 = false;
        boolean hardLegend3 = false;
        boolean hardLegend4 = false;
        boolean hardLegend5 = false;
        boolean hardUltimate1 = false;
        boolean hardUltimate2 = false;
        boolean hardUltimate3 = false;
        boolean easy500k = false;
        boolean easy1mil = false;
        boolean hard500k = false;
        boolean hard1mil = false;
        /**
         * These defaults remain in place when no stored data exists or the stored checksum does
         * not match.
         */
        int mode = 0;
        int bonusB = 67;
        int baseC = 77;
        int flag = 87;
        int bonusE = 97;
        int levelIndex = 27;
        /**
         * Slots 0-1 hold best scores, 2-6, 8-22 and 24-27 achievement flags, 7 the checksum, 23
         * levelIndex and 28-32 the int settings.
         */
        private int[] saveData = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

        // True when no score or achievement is waiting to be uploaded
        boolean isEmpty() {

            // Only scores and achievement flags count; mode, bonusB, baseC, flag, bonusE and
            // levelIndex do not make the state non-empty.
            if (this.bestEasy != 759863 || this.bestHard != 759863 || this.firstFreeLife == true || this.secondFreeLife == true ||
                    this.legend1 == true || this.legend2 == true || this.legend3 == true || this.legend4 == true || this.legend5 == true ||
                    this.ultimate1 == true || this.ultimate2 == true || this.ultimate3 == true ||
                    this.hardFirstFreeLife == true || this.hardSecondFreeLife == true ||
                    this.hardLegend1 == true || this.hardLegend2 == true || this.hardLegend3 == true || this.hardLegend4 == true || this.hardLegend5 == true ||
                    this.hardUltimate1 == true || this.hardUltimate2 == true || this.hardUltimate3 == true || this.easy500k == true || this.easy1mil == true ||
                    this.hard500k == true || this.hard1mil == true) {
                return false;
            } else
                return true;
        }

        void save(android.content.Context context) {

            // load builds p, q and s from the same GameLoop.emptyCharArray entries, so those
            // entries must hold the same values when saving and loading.
            int p = GameLoop.emptyCharArray[7] * GameLoop.emptyCharArray[9];
            int q = GameLoop.emptyCharArray[3] * GameLoop.emptyCharArray[1];
            int s = GameLoop.emptyCharArray[4] * GameLoop.emptyCharArray[5];

            // XOR with p, then add q; load subtracts q and XORs with p. Both steps wrap around on
            // int overflow, so the original value is restored.
            this.saveData[0] = (this.bestEasy ^ p) + q;
            this.saveData[1] = (this.bestHard ^ p) + q;

            // Each flag is stored as p times one of two constants; load tests only the "true"
            // constant, so any other value reads as false.
            if (this.firstFreeLife == true)
                this.saveData[2] = p * 9110;
            else this.saveData[2] = p * 9120;

            if (this.secondFreeLife == true)
                this.saveData[3] = p * 9130;
            else this.saveData[3] = p * 9140;

            if (this.legend1 == true)
                this.saveData[4] = p * 9150;
            else this.saveData[4] = p * 9160;

            if (this.legend2 == true)
                this.saveData[5] = p * 9300;
            else this.saveData[5] = p * 9310;

            if (this.legend3 == true)
                this.saveData[6] = p * 9320;
            else this.saveData[6] = p * 9330;

            // Zeroing slot 7 keeps the old checksum out of the sum below, which matches load
            // summing every slot except 7.
            this.saveData[7] = 0;

            if (this.legend4 == true)
                this.saveData[8] = p * 9340;
            else this.saveData[8] = p * 9350;

            if (this.legend5 == true)
                this.saveData[9] = p * 9360;
            else this.saveData[9] = p * 9370;

            if (this.ultimate1 == true)
                this.saveData[10] = p * 9380;
            else this.saveData[10] = p * 9390;

            if (this.ultimate2 == true)
                this.saveData[11] = p * 9400;
            else this.saveData[11] = p * 9410;

            if (this.ultimate3 == true)
                this.saveData[12] = p * 9500;
            else this.saveData[12] = p * 9510;

            if (this.hardFirstFreeLife == true)
                this.saveData[13] = p * 9520;
            else this.saveData[13] = p * 9530;

            if (this.hardSecondFreeLife == true)
                this.saveData[14] = p * 9540;
            else this.saveData[14] = p * 9550;

            if (this.hardLegend1 == true)
                this.saveData[15] = p * 9560;
            else this.saveData[15] = p * 9570;

            if (this.hardLegend2 == true)
                this.saveData[16] = p * 9580;
            else this.saveData[16] = p * 9590;

            if (this.hardLegend3 == true)
                this.saveData[17] = p * 9600;
            else this.saveData[17] = p * 9610;

            if (this.hardLegend4 == true)
                this.saveData[18] = p * 9620;
            else this.saveData[18] = p * 9630;

            if (this.hardLegend5 == true)
                this.saveData[19] = p * 9640;
            else this.saveData[19] = p * 9650;

            if (this.hardUltimate1 == true)
                this.saveData[20] = p * 9660;
            else this.saveData[20] = p * 9670;

            if (this.hardUltimate2 == true)
                this.saveData[21] = p * 9680;
            else this.saveData[21] = p * 9690;

            if (this.hardUltimate3 == true)
                this.saveData[22] = p * 9700;
            else this.saveData[22] = p * 9710;

            // XOR with a fixed constant undoes itself, so load applies the same XOR to restore
            // levelIndex.
            this.saveData[23] = this.levelIndex ^ 0x14ea9;

            if (this.easy500k == true)
                this.saveData[24] = p * 9720;
            else this.saveData[24] = p * 9730;

            if (this.easy1mil == true)
                this.saveData[25] = p * 9740;
            else this.saveData[25] = p * 9750;

            if (this.hard500k == true)
                this.saveData[26] = p * 9760;
            else this.saveData[26] = p * 9770;

            if (this.hard1mil == true)
                this.saveData[27] = p * 9780;
            else this.saveData[27] = p * 9790;

            // The int settings use the same self-reversing XOR, each with its own constant.
            this.saveData[28] = this.mode ^ 0xDD9B;
            this.saveData[29] = this.bonusB ^ 0x106F0;
            this.saveData[30] = this.baseC ^ 0x11DA3;
            this.saveData[31] = this.flag ^ 0x7A02;
            this.saveData[32] = this.bonusE ^ 0x3039;

            // Slot 7 holds the checksum of all other slots
            int sum = 0;
            // The sum can overflow and wrap; load computes the same wrapped sum, so the comparison
            // still holds.
            for (int i = 0; i < 33; i++)
                sum += this.saveData[i];

            // XOR with s makes slot 7 depend on the key entries as well as on the data.
            this.saveData[7] = sum ^ s;

            // saveCounters receives the whole array; load reads it back through loadCounters into
            // the same slots.
            SceneRenderer.saveCounters(context, this.saveData);

        }

        void load(android.content.Context context) {

            // loadCounters fills saveData in place. The check below treats -1 in both slot 0 and slot 7
            // as no stored data and keeps the defaults.
            SceneRenderer.loadCounters(context, this.saveData);

            // Return if no save data was read
            if ((this.saveData[0] == -1) && (this.saveData[7] == -1))
                return;

            // Recomputes the checksum over every slot except 7 to compare with the stored one.
            int s = GameLoop.emptyCharArray[4] * GameLoop.emptyCharArray[5];
            int sum = 0;
            for (int i = 0; i < 33; i++)
                if (i != 7) sum += this.saveData[i];

            // On a mismatch no field is changed, so the defaults stay, even though saveData now
            // holds the values that were read.
            if ((s ^ sum) != this.saveData[7])
                return;

            // p and q must be the same values save used, or scores decode to wrong numbers and
            // every flag reads as false.
            int p = GameLoop.emptyCharArray[7] * GameLoop.emptyCharArray[9];
            int q = GameLoop.emptyCharArray[3] * GameLoop.emptyCharArray[1];

            // Reverses save: subtract q, then XOR with p.
            this.bestEasy = (this.saveData[0] - q) ^ p;
            this.bestHard = (this.saveData[1] - q) ^ p;

            // Only an exact match with the "true" constant sets a flag; any other value, including
            // the stored "false" constant, clears it.
            if (this.saveData[2] == (p * 9110))
                this.firstFreeLife = true;
            else this.firstFreeLife = false;

            if (this.saveData[3] == (p * 9130))
                this.secondFreeLife = true;
            else this.secondFreeLife = false;

            if (this.saveData[4] == (p * 9150))
                this.legend1 = true;
            else this.legend1 = false;

            if (this.saveData[5] == (p * 9300))
                this.legend2 = true;
            else this.legend2 = false;

            if (this.saveData[6] == (p * 9320))
                this.legend3 = true;
            else this.legend3 = false;

            if (this.saveData[8] == (p * 9340))
                this.legend4 = true;
            else this.legend4 = false;

            if (this.saveData[9] == (p * 9360))
                this.legend5 = true;
            else this.legend5 = false;

            if (this.saveData[10] == (p * 9380))
                this.ultimate1 = true;
            else this.ultimate1 = false;

            if (this.saveData[11] == (p * 9400))
                this.ultimate2 = true;
            else this.ultimate2 = false;

            if (this.saveData[12] == (p * 9500))
                this.ultimate3 = true;
            else this.ultimate3 = false;

            if (this.saveData[13] == (p * 9520))
                this.hardFirstFreeLife = true;
            else this.hardFirstFreeLife = false;

            if (this.saveData[14] == (p * 9540))
                this.hardSecondFreeLife = true;
            else this.hardSecondFreeLife = false;

            if (this.saveData[15] == (p * 9560))
                this.hardLegend1 = true;
            else this.hardLegend1 = false;

            if (this.saveData[16] == (p * 9580))
                this.hardLegend2 = true;
            else this.hardLegend2 = false;

            if (this.saveData[17] == (p * 9600))
                this.hardLegend3 = true;
            else this.hardLegend3 = false;

            if (this.saveData[18] == (p * 9620))
                this.hardLegend4 = true;
            else this.hardLegend4 = false;

            if (this.saveData[19] == (p * 9640))
                this.hardLegend5 = true;
            else this.hardLegend5 = false;

            if (this.saveData[20] == (p * 9660))
                this.hardUltimate1 = true;
            else this.hardUltimate1 = false;

            if (this.saveData[21] == (p * 9680))
                this.hardUltimate2 = true;
            else this.hardUltimate2 = false;

            if (this.saveData[22] == (p * 9700))
                this.hardUltimate3 = true;
            else this.hardUltimate3 = false;

            // The same XOR as in save restores levelIndex.
            this.levelIndex = this.saveData[23] ^ 0x14ea9;

            if (this.saveData[24] == (p * 9720))
                this.easy500k = true;
            else this.easy500k = false;

            if (this.saveData[25] == (p * 9740))
                this.easy1mil = true;
            else this.easy1mil = false;

            if (this.saveData[26] == (p * 9760))
                this.hard500k = true;
            else this.hard500k = false;

            if (this.saveData[27] == (p * 9780))
                this.hard1mil = true;
            else this.hard1mil = false;

            // The int settings are restored with the same XOR constants save used.
            this.mode = this.saveData[28] ^ 0xDD9B;
            this.bonusB = this.saveData[29] ^ 0x106F0;
            this.baseC = this.saveData[30] ^ 0x11DA3;
            this.flag = this.saveData[31] ^ 0x7A02;
            this.bonusE = this.saveData[32] ^ 0x3039;

        }
    }
}
