/*
 * Drives the game through a GameHarness and checks two hand-offs by tapping screen coordinates:
 * sharing a new first place, and taking the free credits from the title. Each test starts a
 * harness and walks it with ScreenWalk to a screen. It then taps until a condition holds and
 * asserts on GameState, the activity and its system services. It ends with finish, after
 * confirming that the game thread raised no failure.
 */
package com.melnedor.scrambler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.OpenableColumns;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Test
    public void aNewFirstPlaceIsSharedAsAShotOfTheScreenThatTheFileProviderServes() throws Exception {
        GameHarness game = new GameHarness().start();
        PlayGamesTest.playToGameOver(game);
        ScreenWalk.toHighScores(game);
        // the page of the new first place asks whether to share it: "Share" is the right one of
        // the two answers under the panel's text
        assertTrue(game.runUntil(ScreenWalk::sharePanelShown, 3));
        // Formatted with grouping separators, as the share text shows it; for example, 12345 gives
        // 12,345 in an English locale.
        String score = String.format("%,d", GameState.score);
        MainActivity app = game.app.get();
        int cell = GameState.cellSize;
        // A one-element array, because the lambda below can't assign a local. It keeps the intent
        // the condition pulls off Robolectric's queue: getNextStartedActivity removes it, so a
        // later call would give null.
        Intent[] started = new Intent[1];
        // The x is the panel's left edge plus 13 cells plus 6.5 cells, multiplied before dividing
        // so the half cell survives integer division. With a cell of 10 and column 4, that is 40 +
        // 130 + 65 = 235, and y is 180.
        ScreenWalk.tap(game, ScreenWalk.sharePanelColumn() * cell + 13 * cell + 26 * cell / 4, 18 * cell,
                () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertTrue(game.runUntil(() -> !ScreenWalk.sharePanelShown(), 3));

        // The send is wrapped in a chooser, so the real share intent is the chooser's
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, started[0].getAction());
        Intent share = started[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpeg", share.getType());
        // Without the read grant, the receiving app could not open the content URI checked below.
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("I scored " + score + " in Scrambler! Think you can beat me?"));
        Uri shot = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.melnedor.scrambler.provider/cache/ScramblerScrShot.jpg", shot.toString());
        // the provider serves the shot the game wrote to its cache, a JPEG of the whole screen
        byte[] jpeg = Files.readAllBytes(new File(app.getCacheDir(), "ScramblerScrShot.jpg").toPath());
        // Even with no projection, the provider must give the display name and size that receivers
        // use for the attachment, and the size must equal the cached file's length.
        try (Cursor file = app.getContentResolver().query(shot, null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertEquals("ScramblerScrShot.jpg", file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(jpeg.length, file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
        }
        Bitmap picture = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // A width equal to the decor view's shows that the shot spans the window's full width.
        assertEquals(app.getWindow().getDecorView().getWidth(), picture.getWidth());
        // the text is also put on the clipboard, with a hint where to paste it
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("For Facebook, please Long-Press"));
        assertNull(game.gameThreadFailure);
        game.finish();
    }

    @Test
    public void freeCreditsFromTheTitleAndYesToDoubleThemLeadToTheVideo() throws Exception {
        GameHarness game = new GameHarness().start();
        ScreenWalk.toTitle(game);
        // The tap below must raise this count by exactly one, not merely change it.
        int credits = GameView.gamesHelper.getLevelIndex();
        // the timer of the free credits runs out
        GameState.bonusReadyTime = 0;
        ScreenWalk.tapCell(game, 20, 19, () -> GameView.gamesHelper.getLevelIndex() == credits + 1);
        // "YES" in the dialog that offers to double them: it hands over to the offer that shows
        // the video and adds the credits again
        ScreenWalk.tapCell(game, (GameState.screenCols - 28) / 2 + 3 + 19, 18, () -> GameState.screenState == 10);
        assertEquals(3, GameState.bonusState);
        assertNull(game.gameThreadFailure);
        game.finish();
    }
}
