package com.melnedor.scrambler;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.text.ClipboardManager;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.util.Locale;

/**
 * Keeps the per-screen cursors, offer flags, panel origin and text arrays. Screen and step
 * numbers, timers, counters and input flags are static GameState fields shared with the rest of
 * the game, and drawing, sound, ads, accounts and persistence are reached through static GameView
 * members. No locking is used, so the update methods and their blocking loops run on whichever
 * thread calls them, while the intent helpers hand their work to the UI thread.
 */
class AdRewardFlow {

    /**
     * Written by detectLanguage, which only produces values 0 to 17. It is read directly as the
     * index into baseOffsets and, doubled, into the paired drawOffsets and enemyPathTable; those
     * arrays have 20 slots or 20 pairs, so any new value must stay below 20. Being static, it is
     * shared by every instance.
     */
    static int langIndex = 0; // index into languageCodes

    // --- Language code table ---
    static String[] languageCodes = { "ZH_S", "CS", "DE", "EN", "ES", "FR", "EL", "IT", "JA", "KO", "PL", "PT", "RU", "TH", "IN", "VI", "AR", "ZH_T", "EN", "EN" };

    private int ahCounter;
    private int aiCounter;
    private int ajCounter;
    private int bcCounter;
    private boolean bdFlag;
    private int panelCol;
    private int panelRow;
    private boolean bhFlag;
    private int biCounter;
    private boolean bjFlag;
    private boolean rateShownLogged;
    private String caText;
    private String cbText;

    private String dialectLabel;
    /**
     * Row under the keyboard cursor in the title menus: 0 to 6 on the main page, 0 to 2 on the
     * Play Games page and 0 to 5 on the gamepad page. Each page wraps it at both ends on up and
     * down keys. Leaving a sub-page sets it to the main-page row that opened it (4 or 6).
     */
    private int menuIndex;
    /**
     * Counts main-menu frames in which baseC equals 77 and isUnlocked reports a touch; at 15 the
     * one-time unlock runs. Only restartGame sets it back to 0, so holds made on separate visits
     * add up.
     */
    private int promoHoldFrames;
    /**
     * Saved-game status read in main-menu step 1 and clamped to 0..2. 0 shows none and makes that
     * row play the error sound, 1 resumes a quit game, and 2 resumes a saved game with a bonus
     * that depends on how long ago it was saved.
     */
    private int savedGameState;
    /**
     * Two-button panels flip it between 0 (left) and 1 (right) with XOR; the top-up panel of type
     * 10 moves it through 0, 1 and 2 with the up and down keys.
     */
    private int buttonIndex; // which button is lit
    /**
     * 1 to 3 grant a life, 4 to 6 grant 1 to 3 credits, 7 is the continue, 8 grants creditsTier,
     * 9 the leaderboard, 10 the top-up menu, and 11 grants freeCreditsAmount without a prompt.
     */
    private int adType;
    /**
     * Once-only latch for the reward in offer step 3, which runs and redraws every frame for
     * several seconds; without it each frame would grant another life or credit. Step 2 clears it
     * on the frame the video reports success.
     */
    private boolean actionDone;
    /**
     * While set, the acceptance events are not logged again, the adsAccepted counters are not
     * raised, and a success is logged under the retry event name. Leaving the failed or skipped
     * screen through the left button clears it.
     */
    private boolean isRetry; // set after the player asked to retry a failed or skipped video
    /**
     * Frame counter for the top-up prompt and for the failed or skipped screen. On frames 10, 20,
     * 30 and 40 it ORs bit 0x20000 into soundFlags, so that cue is queued four times after each
     * reset to 0 and not again until the next reset.
     */
    private int promptFrames;
    /**
     * Set when the video reports skipped (dialogState 3). On the failure screen it pins the lit
     * button to 0, ignores left and right, swaps the timeout text for the skip text and lets only
     * the left OK cell act.
     */
    private boolean videoSkipped;
    /**
     * Cycles 0..59 on the top-up panel, one step per frame. Values 0..29 blink the free-credits
     * line and 30..59 blink the two purchase lines, both gated by bit 1 of frameCounter.
     */
    private int blinkCounter;
    /**
     * True only for the duration of the gameLoop.tick() calls made from this class.
     */
    private boolean tickActive;
    private char[] letterChars;
    private char[] punctuationChars;
    private char[] symbolChars;
    private char[] digitChars;
    private char[] markChars;

    /**
     * Upper-cased device language taken from the configuration by detectLanguage, which switches
     * on it.
     */
    private String languageCode;

    /**
     * Default locale written as language_country, for example zh_CN; only that exact value picks
     * the simplified Chinese slot in detectLanguage.
     */
    private String localeTag;

    /**
     * Copied into GameState.ratedVersion and logged as Ver when the player chooses never to be
     * asked to rate.
     */
    private int versionCode;

    private int dialogCounter;

	/**
	 * Highlighted pause-menu button: 0 is the left quit option and 1 the right resume option. Step
	 * 0 starts it at 1, so pressing a confirm key without moving resumes the game.
	 */
	private int pauseSelection = 0;
	/**
	 * These three values are reset by onEndOfLevel at the start of each offer.
	 */
	private int offerTicks = 0;
	private boolean offerHandled = false, offerClosed = false;
	private char[] headerChars, footerChars, titleChars, labelChars,
			captionChars, messageChars, promptChars;

  /**
   * Final and set to 3 in the constructor, so the bit with value 2 is set and the bits with values
   * 16 and 32 are clear. In main-menu step 2 this selects the branch that draws both the normal
   * and brutal rows, shows the joystick line and shows play on a saved game.
   */
  private final int flags;
  private char[] titleLabel;
  private char[] introLine1Label;
  private char[] introLine2Label;
  private char[] highScoresHeaderLabel;
  private char[] rank1Label;
  private char[] rank2Label;
  private char[] rank3Label;
  private char[] rank4Label;
  private char[] rank5Label;
  private char[] rank6Label;
  private char[] rank7Label;
  private char[] rank8Label;
  private char[] rank9Label;
  private char[] rank10Label;
  private char[] pointsSuffixLabel;
  private char[] normalLabel;
  private char[] brutalLabel;
  /**
   * One-shot latch for the share dialog offered when the last game ranked first. restartHighScores
   * clears it, so the dialog can fire once per return from a game or from the rate dialog.
   */
  private boolean enabledFlag;
  private char[] scoringChartHeaderLabel;
  private char[] scoringChartValuesLabel;
  /**
   * Cell values for the idle screen. updateIdleScreen copies the first 42 entries, 7 rows of 6
   * cells, into boardCells each frame, so the array must hold at least 42 values.
   */
  private short[] pixelPattern;
  private char[] startHintLabel;
  /**
   * 32 blanks, used to erase a whole text row before drawing it or while a blinking row is off;
   * writing it at a column overwrites 32 cells from there.
   */
  char[] blankLine;
  private char[] normalModeLabel;
  private char[] brutalModeLabel;
  private char[] bonusShipLabel;
  private char[] bonusThresholdsText;
  private char[] optionsLabel;
  private char[] soundOnLabel;
  private char[] soundOffLabel;
  private char[] savedGameLabel;
  private char[] noneLabel;
  private char[] playLabel;
  private char[] relativeJoystickLabel;
  private char[] onscreenJoystickLabel;
  private char[] mapGamepadLabel;
  private char[] buttonALabel;
  private char[] buttonBLabel;
  private char[] buttonXLabel;
  private char[] buttonYLabel;
  private char[] leftThumbstickLabel;
  private char[] endMappingLabel;
  private char[] laserLabel;
  private char[] bombsLabel;
  private char[] playGamesLabel;
  private char[] playGameLabel;
  private char[] playGamesHeaderLabel;
  private char[] viewLeaderboardsLabel;
  private char[] viewAchievementsLabel;
  private char[] signedInLabel;
  private char[] notSignedInLabel;
  private char[] signOutLabel;
  private char[] signInLabel;
  private char[] goBackLabel;
  private char[] longDividerLine;
  private char[] shortDividerLine;
  private char[] playerOneLabel;
  private char[] gameOverLabel;
  private char[] boxTopLine;
  private char[] boxSideLine;
  private char[] attentionLabel;
  private char[] noYesLabel;
  private char[] oneLifeLeftLabel;
  private char[] extraLifePromptLine1;
  private char[] extraLifePromptLine2;
  private char[] extraLifePromptLine3;
  private char[] twoLivesLeftLabel;
  private char[] freeLifeLine1;
  private char[] freeLifeLine2;
  private char[] doubleItPromptLabel;
  private char[] freeCreditPromptLine1;
  private char[] oneFreeCreditLabel;
  private char[] twoFreeCreditsLabel;
  private char[] threeFreeCreditsLabel;
  private char[] continuePromptLine1;
  private char[] continuePromptLine2;
  private char[] watchVideoToLabel;
  private char[] watchVideoForLabel;
  private char[] gameWithTwoLivesLabel;
  private char[] gameWithOneLifeLabel;
  private char[] nearHighScoreLine1;
  private char[] nearHighScoreLine2;
  private char[] pleaseWatchLabel;
  private char[] sevenFreeCreditsLabel;
  private char[] buyCreditsLabel;
  private char[] adsForCreditsLabel;
  private int stateCounter;
  private char[] oneMomentPleaseLabel;
  private char[] cueingVideoLabel;
  private char[] cachingVideoLabel;
  private char[] fromGameStartLabel;
  private char[] dotsFrame0;
  private char[] dotsFrame1;
  private char[] dotsFrame2;
  private char[] dotsFrame3;
  private char[] videoAvailableLabel;
  private char[] thankYouLabel;
  private char[] earnedContinueLabel;
  private char[] resumeOneLifeLine1;
  private char[] resumeOneLifeLine2;
  private char[] resumeTwoLivesLine1;
  private char[] resumeTwoLivesLine2;
  private char[] earnedTwoCreditsLabel;
  private char[] earnedOneCreditLabel;
  private char[] earnedTwoCreditsAltLabel;
  private char[] earnedThreeCreditsLabel;
  private char[] earnedFreeLifeLabel;
  private char[] freeLifeDoubledLabel;
  private char[] earnedFiveCreditsLabel;
  private char[] creditsDoubledLabel;
  private char[] adTimeoutLine1;
  private char[] adTimeoutLine2;
  private char[] retryPromptLine1;
  private char[] retryPromptLine2;
  private char[] videoSkippedLine1;
  private char[] videoSkippedLine2;
  private char[] noRewardsLine1;
  private char[] noRewardsLine2;
  private char[] okLabel;
  private char[] noAdsLine1;
  private char[] noAdsLine2;
  private char[] noAdsLine3;
  private char[] givingCreditsLabel;
  private char[] secondsLabel;
  private char[] laterLabel;
  private char[] blankShortLine;
  /**
   * Read by drawHighlight to decide whether to black out the panel area. The panel helpers raise
   * it only around one drawFrame call, while setSelected can leave it set for longer.
   */
  private boolean pendingFlag;
  private char[] gameSavedLabel;
  private char[] rateLabel;
  private char[] shareLabel;
  private char[] likeLabel;
  private char[] otherGamesAdLabel;
  private char[] oneMomentLabel;
  private char[] superCobraLabel;
  private char[] classicArcadeLabel;
  private char[] locoRunLabel;
  private char[] trainArcadeLabel;
  private char[] phoenixLabel;
  /**
   * One column per language slot (20 entries indexed by langIndex), read by getBaseOffset to place
   * the play button on info page 1.
   */
  private int[] baseOffsets;
  /**
   * Column and row pairs per language slot, 40 entries read at langIndex * 2 and langIndex * 2 + 1
   * by getDrawX and getDrawY for the tile block on info page 1.
   */
  private int[] drawOffsets;
  /**
   * Despite its name, read only by getPosX and getPosY as column and row pairs, indexed by
   * langIndex * 2, for the option arrow drawn on info page 1.
   */
  private int[] enemyPathTable;
  private int cycleCounter;

  // All text is kept as NUL-terminated char arrays for the game's glyph renderer.
  AdRewardFlow(Context context) {
    // Never changed after this, so the flag tests in updateMainMenu always see the same layout.
    flags = 3;
    titleLabel = new char[]{'-', ' ', 's', 'c', 'r', 'a', 'm', 'b', 'l', 'e', 'r', ' ', '-', '\0'};
    introLine1Label = new char[]{'h', 'o', 'w', ' ', 'f', 'a', 'r', ' ', 'c', 'a', 'n', ' ', 'y', 'o', 'u', ' ', 'p', 'e', 'n', 'e', 't', 'r', 'a', 't', 'e', '\0'};
    introLine2Label = new char[]{'t', 'h', 'e', ' ', 'e', 'n', 'e', 'm', 'y', ' ', 'b', 'a', 's', 'e', ' ', '?', '\0'};
    // When written at 2 + j, the seven blanks after the colon fall on columns 16 to 22 of the
    // centred layout, which is where updateHighScores writes normal or brutal at 16 + j.
    highScoresHeaderLabel = new char[]{'-', ' ', 'h', 'i', 'g', 'h', ' ', 's', 'c', 'o', 'r', 'e', 's', ':', ' ', ' ', ' ', ' ', ' ', ' ', ' ', '-', '\0'};
    // Each rank label is six characters wide from column 5 + j; the row's score and pts follow
    // further right, at 16 + j and 18 + j.
    rank1Label = new char[]{'1', 's', 't', ' ', ' ', ' ', '\0'};
    rank2Label = new char[]{'2', 'n', 'd', ' ', ' ', ' ', '\0'};
    rank3Label = new char[]{'3', 'r', 'd', ' ', ' ', ' ', '\0'};
    rank4Label = new char[]{'4', 't', 'h', ' ', ' ', ' ', '\0'};
    rank5Label = new char[]{'5', 't', 'h', ' ', ' ', ' ', '\0'};
    rank6Label = new char[]{'6', 't', 'h', ' ', ' ', ' ', '\0'};
    rank7Label = new char[]{'7', 't', 'h', ' ', ' ', ' ', '\0'};
    rank8Label = new char[]{'8', 't', 'h', ' ', ' ', ' ', '\0'};
    rank9Label = new char[]{'9', 't', 'h', ' ', ' ', ' ', '\0'};
    rank10Label = new char[]{'1', '0', 't', 'h', ' ', ' ', '\0'};
    pointsSuffixLabel = new char[]{'p', 't', 's', '\0'};
    normalLabel = new char[]{'n', 'o', 'r', 'm', 'a', 'l', '\0'};
    brutalLabel = new char[]{'b', 'r', 'u', 't', 'a', 'l', '\0'};
    enabledFlag = false;
    scoringChartHeaderLabel = new char[]{'-', ' ', 's', 'c', 'o', 'r', 'i', 'n', 'g', ' ', 'c', 'h', 'a', 'r', 't', ' ', '-', '\0'};
    // Six 11-character rows with no separators, 66 characters before the NUL: dots, spaces and a
    // value with pts, or dots and a final word. The demo intro splits it by index modulo 11, so
    // each row must stay exactly 11 characters or the columns shift.
    scoringChartValuesLabel = new char[]{'.', '.', '.', ' ', ' ', '5', '0', ' ', 'p', 't', 's', '.', '.', '.', ' ', ' ', '8', '0', ' ', 'p', 't', 's', '.', '.', '.', ' ', '1', '0', '0', ' ', 'p', 't', 's', '.', '.', '.', ' ', '1', '5', '0', ' ', 'p', 't', 's', '.', '.', '.', ' ', '8', '0', '0', ' ', 'p', 't', 's', '.', '.', '.', ' ', 'm', 'y', 's', 't', 'e', 'r', 'y', '\0'};
    // 48 values, of which updateIdleScreen uses the first 42 as 7 rows of 6. Each value is stored
    // into boardCells unchanged.
    pixelPattern = new short[]{0, 0, 186, 0, 0, 0, 0, 0, 0, 186, 0, 0, 0, 0, 0, 0, 186, 0, 186, 186, 186, 186, 186, 186, 0, 0, 0, 0, 186, 0, 0, 0, 0, 186, 0, 0, 0, 0, 186, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    startHintLabel = new char[]{'t', 'o', 'u', 'c', 'h', ' ', 'd', 'i', 'f', 'f', 'i', 'c', 'u', 'l', 't', 'y', ' ', 'o', 'p', 't', 'i', 'o', 'n', ' ', 't', 'o', ' ', 's', 't', 'a', 'r', 't', '\0'};
    blankLine = new char[]{' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', '\0'};
    normalModeLabel = new char[]{'n', 'o', 'r', 'm', 'a', 'l', ';', ' ', 'a', 'n', 'd', 'r', 'o', 'i', 'd', ' ', 'm', 'o', 'd', 'e', '\0'};
    brutalModeLabel = new char[]{'b', 'r', 'u', 't', 'a', 'l', ';', ' ', 'g', 'a', 'm', 'e', 'p', 'a', 'd', ' ', 'a', ' ', 'm', 'u', 's', 't', '!', '\0'};
    bonusShipLabel = new char[]{'b', 'o', 'n', 'u', 's', ' ', 's', 'h', 'i', 'p', ' ', 'f', 'o', 'r', ' ', '4', '0', '0', '0', ' ', 'p', 't', 's', '\0'};
    bonusThresholdsText = new char[]{'t', 'h', 'e', 'n', ' ', 'f', 'o', 'r', ' ', '1', '0', 'k', ' ', '5', '0', 'k', ' ', '1', '0', '0', 'k', ' ', 'e', 't', 'c', '\0'};
    optionsLabel = new char[]{'o', 'p', 't', 'i', 'o', 'n', 's', '\0'};
    soundOnLabel = new char[]{'s', 'o', 'u', 'n', 'd', ':', ' ', 'o', 'n', ' ', '\0'};
    soundOffLabel = new char[]{'s', 'o', 'u', 'n', 'd', ':', ' ', 'o', 'f', 'f', '\0'};
    savedGameLabel = new char[]{'s', 'a', 'v', 'e', 'd', ' ', 'g', 'a', 'm', 'e', ':', '\0'};
    noneLabel = new char[]{'n', 'o', 'n', 'e', ' ', '\0'};
    playLabel = new char[]{'p', 'l', 'a', 'y', '!', '\0'};
    relativeJoystickLabel = new char[]{' ', ' ', 'j', 'o', 'y', 's', 't', 'i', 'c', 'k', ':', ' ', 'r', 'e', 'l', 'a', 't', 'i', 'v', 'e', ' ', 't', 'o', 'u', 'c', 'h', '\0'};
    onscreenJoystickLabel = new char[]{'j', 'o', 'y', 's', 't', 'i', 'c', 'k', ':', ' ', 'o', 'n', 's', 'c', 'r', 'e', 'e', 'n', ' ', 'j', 'o', 'y', 's', 't', 'i', 'c', 'k', ' ', '\0'};
    mapGamepadLabel = new char[]{'m', 'a', 'p', ' ', 'b', 'l', 'u', 'e', 't', 'o', 'o', 't', 'h', ' ', 'g', 'a', 'm', 'e', 'p', 'a', 'd', '\0'};
    buttonALabel = new char[]{'b', 'u', 't', 't', 'o', 'n', ' ', 'a', ':', '\0'};
    buttonBLabel = new char[]{'b', 'u', 't', 't', 'o', 'n', ' ', 'b', ':', '\0'};
    buttonXLabel = new char[]{'b', 'u', 't', 't', 'o', 'n', ' ', 'x', ':', '\0'};
    buttonYLabel = new char[]{'b', 'u', 't', 't', 'o', 'n', ' ', 'y', ':', '\0'};
    leftThumbstickLabel = new char[]{'l', '-', 't', 'h', 'u', 'm', 'b', 's', 't', 'i', 'c', 'k', ':', '\0'};
    endMappingLabel = new char[]{'o', 'k', ' ', '-', ' ', 'e', 'n', 'd', ' ', 'm', 'a', 'p', 'p', 'i', 'n', 'g', '\0'};
    laserLabel = new char[]{'l', 'a', 's', 'e', 'r', '\0'};
    bombsLabel = new char[]{'b', 'o', 'm', 'b', 's', '\0'};
    playGamesLabel = new char[]{'g', 'o', 'o', 'g', 'l', 'e', ' ', 'p', 'l', 'a', 'y', ' ', 'g', 'a', 'm', 'e', 's', '\0'};
    playGameLabel = new char[]{'o', 'k', ' ', '-', ' ', 'p', 'l', 'a', 'y', ' ', 'g', 'a', 'm', 'e', '\0'};
    playGamesHeaderLabel = new char[]{'-', ' ', 'g', 'o', 'o', 'g', 'l', 'e', ' ', 'p', 'l', 'a', 'y', ' ', 'g', 'a', 'm', 'e', 's', ' ', '-', '\0'};
    viewLeaderboardsLabel = new char[]{'v', 'i', 'e', 'w', ' ', 'l', 'e', 'a', 'd', 'e', 'r', 'b', 'o', 'a', 'r', 'd', 's', '\0'};
    viewAchievementsLabel = new char[]{'v', 'i', 'e', 'w', ' ', 'a', 'c', 'h', 'i', 'e', 'v', 'e', 'm', 'e', 'n', 't', 's', '\0'};
    signedInLabel = new char[]{'s', 'i', 'g', 'n', 'e', 'd', '-', 'i', 'n', ':', ' ', '\0'};
    notSignedInLabel = new char[]{'n', 'o', 't', ' ', 's', 'i', 'g', 'n', 'e', 'd', ' ', 'i', 'n', '\0'};
    signOutLabel = new char[]{'s', 'i', 'g', 'n', ' ', 'o', 'u', 't', '\0'};
    signInLabel = new char[]{'s', 'i', 'g', 'n', ' ', 'i', 'n', ' ', '\0'};
    goBackLabel = new char[]{'o', 'k', ' ', '-', ' ', 'g', 'o', ' ', 'b', 'a', 'c', 'k', '\0'};
    // 28 dashes, the full width of the centred layout; the main menu draws it at menuCol on row 10
    // under the options heading.
    longDividerLine = new char[]{'-', '-', '-', '-', '-', '-', '-', '-', '-', '-', '-', '-', '-', '-', '-', '-', '-', '-', '-', '-', '-', '-', '-', '-', '-', '-', '-', '-', '\0'};
    shortDividerLine = new char[]{'-', '-', '-', '-', '-', '-', '-', '-', '-', '-', '-', '-', '-', '-', '-', '-', '\0'};
    playerOneLabel = new char[]{'p', 'l', 'a', 'y', 'e', 'r', ' ', 'o', 'n', 'e', '\0'};
    gameOverLabel = new char[]{'g', 'a', 'm', 'e', ' ', ' ', 'o', 'v', 'e', 'r', '\0'};
    // 28 cells wide, like the layout. drawPanel and drawTallPanel use it for the top and bottom
    // edges and boxSideLine for the rows between, which also erases whatever a row held inside the
    // borders.
    boxTopLine = new char[]{'x', 'x', 'x', 'x', 'x', 'x', 'x', 'x', 'x', 'x', 'x', 'x', 'x', 'x', 'x', 'x', 'x', 'x', 'x', 'x', 'x', 'x', 'x', 'x', 'x', 'x', 'x', 'x', '\0'};
    boxSideLine = new char[]{'x', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', 'x', '\0'};
    attentionLabel = new char[]{'a', 't', 't', 'e', 'n', 't', 'i', 'o', 'n', '!', '\0'};
    // Button captions for the panel: no near the left edge and yes near the right. drawPanel
    // places them two rows above the bottom edge, so with the panel at row 6 they land on row 16,
    // inside the touch cells from row 14 and level with the cursor row.
    noYesLabel = new char[]{'n', 'o', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', 'y', 'e', 's', '\0'};
    oneLifeLeftLabel = new char[]{'y', 'o', 'u', ' ', 'o', 'n', 'l', 'y', ' ', 'h', 'a', 'v', 'e', ' ', '1', ' ', 'l', 'i', 'f', 'e', ' ', 'l', 'e', 'f', 't', '!', '\0'};
    extraLifePromptLine1 = new char[]{'d', 'o', ' ', 'y', 'o', 'u', ' ', 'w', 'a', 'n', 't', ' ', 't', 'o', ' ', 'w', 'a', 't', 'c', 'h', ' ', 'a', '\0'};
    extraLifePromptLine2 = new char[]{'s', 'h', 'o', 'r', 't', ' ', 'v', 'i', 'd', 'e', 'o', ' ', 'f', 'o', 'r', ' ', 'a', 'n', ' ', 'e', 'x', 't', 'r', 'a', '\0'};
    extraLifePromptLine3 = new char[]{'l', 'i', 'f', 'e', '?', '\0'};
    twoLivesLeftLabel = new char[]{'y', 'o', 'u', ' ', 'n', 'o', 'w', ' ', 'h', 'a', 'v', 'e', ' ', '2', ' ', 'l', 'i', 'v', 'e', 's', ' ', 'l', 'e', 'f', 't', '!', '\0'};
    freeLifeLine1 = new char[]{'y', 'o', 'u', ' ', 'r', 'e', 'c', 'e', 'i', 'v', 'e', 'd', ' ', 'a', ' ', 'f', 'r', 'e', 'e', ' ', 'l', 'i', 'f', 'e', '\0'};
    freeLifeLine2 = new char[]{'d', 'u', 'r', 'i', 'n', 'g', ' ', 't', 'h', 'a', 't', ' ', 'l', 'e', 'v', 'e', 'l', '!', '\0'};
    doubleItPromptLabel = new char[]{'s', 'h', 'o', 'r', 't', ' ', 'v', 'i', 'd', 'e', 'o', ' ', 't', 'o', ' ', 'd', 'o', 'u', 'b', 'l', 'e', ' ', 'i', 't', '?', '\0'};
    freeCreditPromptLine1 = new char[]{'w', 'o', 'u', 'l', 'd', ' ', 'y', 'o', 'u', ' ', 'l', 'i', 'k', 'e', ' ', 't', 'o', ' ', 'w', 'a', 't', 'c', 'h', ' ', 'a', '\0'};
    oneFreeCreditLabel = new char[]{'1', ' ', 'f', 'r', 'e', 'e', ' ', 'g', 'a', 'm', 'e', ' ', 'c', 'r', 'e', 'd', 'i', 't', '?', '\0'};
    twoFreeCreditsLabel = new char[]{'2', ' ', 'f', 'r', 'e', 'e', ' ', 'g', 'a', 'm', 'e', ' ', 'c', 'r', 'e', 'd', 'i', 't', 's', '?', '\0'};
    threeFreeCreditsLabel = new char[]{'3', ' ', 'f', 'r', 'e', 'e', ' ', 'g', 'a', 'm', 'e', ' ', 'c', 'r', 'e', 'd', 'i', 't', 's', '?', '\0'};
    continuePromptLine1 = new char[]{'s', 'h', 'o', 'r', 't', ' ', 'v', 'i', 'd', 'e', 'o', ' ', 't', 'o', ' ', 'c', 'o', 'n', 't', 'i', 'n', 'u', 'e', '\0'};
    continuePromptLine2 = new char[]{'y', 'o', 'u', 'r', ' ', 'g', 'a', 'm', 'e', '?', '\0'};
    watchVideoToLabel = new char[]{'w', 'a', 't', 'c', 'h', ' ', 'a', ' ', 's', 'h', 'o', 'r', 't', ' ', 'v', 'i', 'd', 'e', 'o', ' ', 't', 'o', '\0'};
    watchVideoForLabel = new char[]{'w', 'a', 't', 'c', 'h', ' ', 'a', ' ', 's', 'h', 'o', 'r', 't', ' ', 'v', 'i', 'd', 'e', 'o', ' ', 'f', 'o', 'r', '\0'};
    gameWithTwoLivesLabel = new char[]{'y', 'o', 'u', 'r', ' ', 'g', 'a', 'm', 'e', ' ', 'w', 'i', 't', 'h', ' ', '2', ' ', 'l', 'i', 'v', 'e', 's', '?', '\0'};
    gameWithOneLifeLabel = new char[]{'y', 'o', 'u', 'r', ' ', 'g', 'a', 'm', 'e', ' ', 'w', 'i', 't', 'h', ' ', '1', ' ', 'l', 'i', 'f', 'e', '?', '\0'};
    nearHighScoreLine1 = new char[]{'w', 'h', 'o', 'a', '!', ' ', 'y', 'o', 'u', ' ', 'a', 'r', 'e', ' ', 'w', 'i', 't', 'h', 'i', 'n', ' ', '4', '0', '0', '0', '\0'};
    nearHighScoreLine2 = new char[]{'p', 't', 's', ' ', 'o', 'f', ' ', 't', 'h', 'e', ' ', 'h', 'i', '-', 's', 'c', 'o', 'r', 'e', '!', '\0'};
    pleaseWatchLabel = new char[]{' ', ' ', ' ', ' ', ' ', 'p', 'l', 'e', 'a', 's', 'e', ' ', 'w', 'a', 't', 'c', 'h', ' ', 'a', ' ', ' ', ' ', ' ', ' ', ' ', '\0'};
    sevenFreeCreditsLabel = new char[]{' ', ' ', ' ', ' ', ' ', 'v', 'i', 'd', 'e', 'o', ':', ' ', '7', ' ', 'f', 'r', 'e', 'e', ' ', 'c', 'r', 'e', 'd', 'i', 't', 's', '\0'};
    buyCreditsLabel = new char[]{'b', 'u', 'y', ' ', '9', '9', '9', ' ', 'c', 'r', 'e', 'd', 'i', 't', 's', '\0'};
    adsForCreditsLabel = new char[]{'-', 'a', 'n', 'd', ' ', 's', 't', 'o', 'p', ' ', 'a', 'd', 's', ' ', 'f', 'o', 'r', ' ', 'c', 'r', 'e', 'd', 'i', 't', 's', '-', '\0'};
    stateCounter = 0;
    oneMomentPleaseLabel = new char[]{'o', 'n', 'e', ' ', 'm', 'o', 'm', 'e', 'n', 't', ' ', 'p', 'l', 'e', 'a', 's', 'e', '.', '.', '.', '\0'};
    cueingVideoLabel = new char[]{'c', 'u', 'e', 'i', 'n', 'g', ' ', 'v', 'i', 'd', 'e', 'o', '.', '.', '.', '.', '\0'};
    cachingVideoLabel = new char[]{'s', 't', 'i', 'l', 'l', ' ', 'c', 'a', 'c', 'h', 'i', 'n', 'g', ' ', 'v', 'i', 'd', 'e', 'o', '\0'};
    fromGameStartLabel = new char[]{'f', 'r', 'o', 'm', ' ', 'g', 'a', 'm', 'e', ' ', 's', 't', 'a', 'r', 't', '\0'};
    dotsFrame0 = new char[]{' ', ' ', ' ', '\0'};
    dotsFrame1 = new char[]{'.', ' ', ' ', '\0'};
    dotsFrame2 = new char[]{'.', '.', ' ', '\0'};
    dotsFrame3 = new char[]{'.', '.', '.', '\0'};
    videoAvailableLabel = new char[]{'a', ' ', 'v', 'i', 'd', 'e', 'o', ' ', 'i', 's', ' ', 'n', 'o', 'w', ' ', 'a', 'v', 'a', 'i', 'l', 'a', 'b', 'l', 'e', '!', '\0'};
    thankYouLabel = new char[]{'t', 'h', 'a', 'n', 'k', ' ', 'y', 'o', 'u', '!', '\0'};
    earnedContinueLabel = new char[]{'y', 'o', 'u', ' ', 'e', 'a', 'r', 'n', 'e', 'd', ' ', 'a', ' ', 'c', 'o', 'n', 't', 'i', 'n', 'u', 'e', '!', '\0'};
    resumeOneLifeLine1 = new char[]{'r', 'e', 's', 'u', 'm', 'i', 'n', 'g', ' ', 'y', 'o', 'u', 'r', ' ', 'g', 'a', 'm', 'e', ' ', 'w', 'i', 't', 'h', ' ', '1', '\0'};
    // The three blanks after "in" are where offer step 3 writes the countdown at menuCol + 16,
    // since this line is drawn from menuCol + 3.
    resumeOneLifeLine2 = new char[]{'l', 'i', 'f', 'e', ' ', 'l', 'e', 'f', 't', ' ', 'i', 'n', ' ', ' ', ' ', 's', 'e', 'c', 'o', 'n', 'd', 's', '\0'};
    resumeTwoLivesLine1 = new char[]{'r', 'e', 's', 'u', 'm', 'i', 'n', 'g', ' ', 'y', 'o', 'u', 'r', ' ', 'g', 'a', 'm', 'e', ' ', 'w', 'i', 't', 'h', ' ', '2', '\0'};
    // Same gap one cell further along, because this line starts at menuCol + 2; the countdown
    // still lands at menuCol + 16.
    resumeTwoLivesLine2 = new char[]{'l', 'i', 'v', 'e', 's', ' ', 'l', 'e', 'f', 't', ' ', 'i', 'n', ' ', ' ', ' ', 's', 'e', 'c', 'o', 'n', 'd', 's', '\0'};
    // The 2 in this text is at index 11, so when it is drawn from menuCol + 3 it lands on menuCol
    // + 14, where offer step 3 overwrites it with creditsTier for type 8.
    earnedTwoCreditsLabel = new char[]{'y', 'o', 'u', ' ', 'e', 'a', 'r', 'n', 'e', 'd', ' ', '2', ' ', 'c', 'r', 'e', 'd', 'i', 't', 's', '!', '\0'};
    earnedOneCreditLabel = new char[]{'y', 'o', 'u', ' ', 'e', 'a', 'r', 'n', 'e', 'd', ' ', '1', ' ', 'c', 'r', 'e', 'd', 'i', 't', '!', '\0'};
    earnedTwoCreditsAltLabel = new char[]{'y', 'o', 'u', ' ', 'e', 'a', 'r', 'n', 'e', 'd', ' ', '2', ' ', 'c', 'r', 'e', 'd', 'i', 't', 's', '!', '\0'};
    earnedThreeCreditsLabel = new char[]{'y', 'o', 'u', ' ', 'e', 'a', 'r', 'n', 'e', 'd', ' ', '3', ' ', 'c', 'r', 'e', 'd', 'i', 't', 's', '!', '\0'};
    earnedFreeLifeLabel = new char[]{'y', 'o', 'u', ' ', 'e', 'a', 'r', 'n', 'e', 'd', ' ', 'a', ' ', 'f', 'r', 'e', 'e', ' ', 'l', 'i', 'f', 'e', '!', '\0'};
    freeLifeDoubledLabel = new char[]{'y', 'o', 'u', 'r', ' ', 'f', 'r', 'e', 'e', ' ', 'l', 'i', 'f', 'e', ' ', 'd', 'o', 'u', 'b', 'l', 'e', 'd', '!', '\0'};
    earnedFiveCreditsLabel = new char[]{'y', 'o', 'u', ' ', 'e', 'a', 'r', 'n', 'e', 'd', ' ', '5', ' ', 'c', 'r', 'e', 'd', 'i', 't', 's', '!', '\0'};
    creditsDoubledLabel = new char[]{'f', 'r', 'e', 'e', ' ', 'c', 'r', 'e', 'd', 'i', 't', 's', ' ', 'd', 'o', 'u', 'b', 'l', 'e', 'd', '!', '\0'};
    adTimeoutLine1 = new char[]{'t', 'h', 'e', ' ', 'a', 'd', ' ', 'n', 'e', 't', 'w', 'o', 'r', 'k', ' ', 't', 'i', 'm', 'e', 'd', ' ', 'o', 'u', 't', '\0'};
    adTimeoutLine2 = new char[]{'s', 'o', 'r', 'r', 'y', ' ', 'a', 'b', 'o', 'u', 't', ' ', 't', 'h', 'a', 't', '\0'};
    retryPromptLine1 = new char[]{'d', 'o', ' ', 'y', 'o', 'u', ' ', 'w', 'a', 'n', 't', ' ', 't', 'o', ' ', 't', 'r', 'y', ' ', 't', 'o', '\0'};
    retryPromptLine2 = new char[]{'l', 'o', 'a', 'd', ' ', 't', 'h', 'e', ' ', 'v', 'i', 'd', 'e', 'o', ' ', 'a', 'g', 'a', 'i', 'n', '?', '\0'};
    videoSkippedLine1 = new char[]{'t', 'h', 'e', ' ', 'v', 'i', 'd', 'e', 'o', ' ', 'w', 'a', 's', ' ', 's', 'k', 'i', 'p', 'p', 'e', 'd', '\0'};
    videoSkippedLine2 = new char[]{'s', 'o', ' ', 'n', 'o', ' ', 'r', 'e', 'w', 'a', 'r', 'd', ' ', 'g', 'i', 'v', 'e', 'n', '\0'};
    noRewardsLine1 = new char[]{'s', 'o', ' ', '-', ' ', 'u', 'n', 'a', 'b', 'l', 'e', ' ', 't', 'o', ' ', 'o', 'f', 'f', 'e', 'r', ' ', 'a', 'n', 'y', '\0'};
    noRewardsLine2 = new char[]{'r', 'e', 'w', 'a', 'r', 'd', 's', ' ', 'a', 't', ' ', 't', 'h', 'i', 's', ' ', 't', 'i', 'm', 'e', ' ', 's', 'o', 'r', 'r', 'y', '\0'};
    okLabel = new char[]{'o', 'k', '\0'};
    noAdsLine1 = new char[]{'e', 'i', 't', 'h', 'e', 'r', ' ', 'n', 'o', ' ', 'a', 'd', 's', ' ', 'a', 'v', 'a', 'i', 'l', 'a', 'b', 'l', 'e', '\0'};
    noAdsLine2 = new char[]{'o', 'r', ' ', 'y', 'o', 'u', ' ', 'h', 'a', 'v', 'e', ' ', 'n', 'o', ' ', 'i', 'n', 't', 'e', 'r', 'n', 'e', 't', '\0'};
    noAdsLine3 = new char[]{'c', 'o', 'n', 'n', 'e', 'c', 't', 'i', 'o', 'n', ':', ' ', 'c', 'h', 'e', 'c', 'k', ' ', 'i', 'f', ' ', 'o', 'n', '\0'};
    givingCreditsLabel = new char[]{'g', 'i', 'v', 'i', 'n', 'g', ' ', 'y', 'o', 'u', ' ', '2', ' ', 'c', 'r', 'e', 'd', 'i', 't', 's', ' ', 'i', 'n', ':', '\0'};
    // The three leading blanks hold the number that offer step 7 writes at menuCol + 9, the same
    // column this label starts at.
    secondsLabel = new char[]{' ', ' ', ' ', 's', 'e', 'c', 'o', 'n', 'd', 's', '\0'};
    laterLabel = new char[]{'l', 'a', 't', 'e', 'r', '\0'};
    // 26 blanks; drawn at menuCol + 1 they fill exactly the space between the two borders of a
    // 28-cell panel row.
    blankShortLine = new char[]{' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', '\0'};
    pendingFlag = false;
    gameSavedLabel = new char[]{'g', 'a', 'm', 'e', ' ', 's', 'a', 'v', 'e', 'd', '\0'};
    rateLabel = new char[]{'r', 'a', 't', 'e', '\0'};
    shareLabel = new char[]{'s', 'h', 'a', 'r', 'e', '\0'};
    likeLabel = new char[]{'l', 'i', 'k', 'e', '\0'};
    otherGamesAdLabel = new char[]{'a', 'd', ':', ' ', 'a', 'l', 's', 'o', ' ', 'b', 'y', ' ', 'l', 'u', 'm', 'e', 'n', 'w', 'o', 'r', 'k', 's', ':', '\0'};
    oneMomentLabel = new char[]{'o', 'n', 'e', ' ', 'm', 'o', 'm', 'e', 'n', 't', '.', '.', '.', '\0'};
    superCobraLabel = new char[]{'s', 'u', 'p', 'e', 'r', ' ', 'c', 'o', 'b', 'r', 'a', '\0'};
    classicArcadeLabel = new char[]{'c', 'l', 'a', 's', 's', 'i', 'c', ' ', 'a', 'r', 'c', 'a', 'd', 'e', '\0'};
    locoRunLabel = new char[]{'l', 'o', 'c', 'o', ' ', 'r', 'u', 'n', ':', '\0'};
    trainArcadeLabel = new char[]{'t', 'r', 'a', 'i', 'n', ' ', 'a', 'r', 'c', 'a', 'd', 'e', ' ', 'g', 'a', 'm', 'e', '\0'};
    phoenixLabel = new char[]{' ', 'p', 'h', 'o', 'e', 'n', 'i', 'x', ':', '\0'};
    // One column per language slot; the last two slots, which detectLanguage never selects, hold
    // 0.
    baseOffsets = new int[]{15, 24, 26, 19, 25, 25, 29, 27, 29, 19, 20, 22, 22, 15, 20, 27, 16, 15, 0, 0};
    // Twenty column and row pairs, two entries per language slot; the last two pairs hold 0.
    drawOffsets = new int[]{14, 12, 17, 16, 20, 16, 17, 16, 18, 16, 17, 17, 22, 16, 18, 16, 16, 15, 15, 16, 14, 16, 19, 16, 17, 17, 18, 16, 19, 17, 18, 15, 17, 13, 10, 12, 0, 0, 0, 0};
    // Twenty column and row pairs for the info-page option arrow, laid out like drawOffsets.
    enemyPathTable = new int[]{27, 12, 32, 17, 34, 19, 34, 17, 33, 17, 32, 19, 33, 19, 31, 19, 32, 17, 30, 18, 31, 19, 33, 19, 33, 19, 29, 19, 32, 19, 32, 17, 34, 13, 23, 12, 0, 0, 0, 0};
    cycleCounter = 1;
  }

/**
 * Runs the splash, intro, reward-ad, credit-tier, demo-intro and idle screens as per-frame step
 * machines. GameState.screenState picks the screen and GameState.phase the step within it;
 * each start method sets both before the matching update runs. Screens set here: 0 splash, 1 intro,
 * 2 title, 3 ad, 4 credits, 5 demo intro, 16 max plays.
 */
    void startSplash() {

        // Puts screen 0 at step 0 and raises splashActive, which stays up until step 3 of
        // updateSplash starts the intro and lowers it.
        GameState.screenState = 0;
        GameState.phase = 0;
        // Overwritten in step 2 before any check reads it, so the 3.5 s logo time counts from the
        // start of the asset load.
        GameState.startTime = System.currentTimeMillis();

        GameState.splashActive = true;

    }

    /**
     * One step per call. Step 0 waits for a drawable surface and loads the credit screen, step 1
     * posts it for 10 frames, step 2 starts an ad request and loads every asset behind a fixed 2.5
     * s pause, and step 3 waits until 3.5 s after step 2 began before releasing the credit screen
     * and starting the intro. Steps 0 and 2 block the calling thread for their whole duration.
     */
    void updateSplash(Context context) {

        switch (GameState.phase) {

            case 0: // Wait for surface

                // After a quarter-second pause, the loop below polls every 10 ms with no upper
                // bound, so this call does not return while the surface stays invalid.
                SystemClock.sleep(250);

                while (!GameView.holder.getSurface().isValid()) {
                    // Take a short nap.
                    SystemClock.sleep(10);
                }

                GameView.boardRenderer.loadCreditScreen(context);

                // Counted once per launch as the splash passes. The brutal lock, the exit screen's
                // rate row, the menu's first-game shop check and the session event all read this
                // count.
                GameState.sessionCount++;

                GameState.phase = 1;
                // Number of frames that step 1 posts the credit screen before moving on.
                GameState.stepCount = 10;

                break;

            case 1:

                GameView.boardRenderer.drawScreenToSurface();

                GameState.stepCount--;
                if (GameState.stepCount <= 0) {
                    GameState.phase = 2;
                }
                break;

            case 2: // Load assets

                GameState.startTime = System.currentTimeMillis();

                // The video ad is requested here, before the blocking pause and loads rather than
                // after the intro.
                GameView.adScheduler.cacheVideoAd();

                // Blocks this thread for 2.5 s. The 3.5 s window in step 3 includes this pause and
                // the loads below, so if loading takes more than 1 s, step 3 moves on at once.
                SystemClock.sleep(2500);         // let logo show

                GameView.boardRenderer.loadAssets(context);

                GameView.soundPlayer.loadSounds(context);

                GameView.objectLayer.loadSpriteSheet(context);

                GameView.textResources.loadBitmaps(context);

                GameView.adScheduler.refreshBonus(context);

                GameView.adScheduler.logDebugCredits();

                GameState.phase = 3;
                break;

            case 3:

                // Idles 16 ms per call without drawing until the 3.5 s window ends.
                SystemClock.sleep(16);

                if (System.currentTimeMillis() > GameState.startTime + 3500) {
                    // The credit screen's bitmap is released before the intro, which draws from
                    // the assets loaded in step 2.
                    GameView.boardRenderer.recycleCreditScreen();
                    startIntro();
                    GameState.splashActive = false;
                }

                break;

            default:
        }
    }

    /**
     * Puts screen 1 at step 0 with its step counter cleared. updateIntro then fills the board,
     * pauses, wipes it column by column and pauses again before the title.
     */
    void startIntro() {

        GameState.screenState = 1;
        GameState.phase = 0;
        GameState.stepCount = 0;
        GameState.introActive = true;
    }

    /**
     * Step 0 fills 25 board rows, step 1 shows them for 500 ms, step 2 wipes one column per frame
     * from right to left for 51 frames, and step 3 waits 500 ms. Step 3 then opens the title,
     * detects the language, resets the per-session counters and logs the session, language and
     * consent events. Steps 1 to 3 draw a frame on each call.
     */
    void updateIntro(Context context) {

        int y;

        switch (GameState.phase) {

            case 0:
                GameView.gameLoop.resetSprites();
                GameView.gameLoop.resetOverlays();

                GameView.boardRenderer.clearBaseLayer();

                // l walks the row starts in boardCells (0, 1484, 2968 and so on), one row stride
                // per y.
                int l = 0;
                for (y=0; y<25; y++) {
                    for (int x=0; x<GameState.screenCols-1; x++) {  // Skip right border
                        // Every row gets the same tile value from column 0 to screenCols - 2.
                        GameState.boardCells[l+x] = 186;
                    }

                    l += 1484;
                }

                // The 500 ms of step 1 are timed from here.
                GameState.startTime = System.currentTimeMillis();
                GameState.phase = 1;
                break;

            case 1:
                GameView.gameLoop.drawFrame();

                // Moves to the wipe only after 500 ms of drawn frames.
                if (System.currentTimeMillis() > GameState.startTime + 500) {
                    GameState.phase = 2;
                    GameState.stepCount = 0;
                }
                break;

            case 2:

                GameView.gameLoop.drawFrame();

                    GameState.scrollX = (int) GameState.scrollX & ~0x3f; // clear the low six bits

                    // The aligned scroll position becomes a cell column, and each frame clears the
                    // column 50 - stepCount cells right of it. For example, scrollX 200 aligns
                    // to 192, giving column 3, so frame 0 clears column 53 and frame 50 clears
                    // column 3.
                    l = (int) (GameState.scrollX / 64F) + 50 - GameState.stepCount;

                    for (y = 0; y < 25; y++) {

                        // boardCells rows are 1484 cells apart and 25 rows deep, so this guard
                        // keeps a negative or oversized start column from indexing outside the map.
                        if (l >= 0 && l < 25*1484) {
                            GameState.boardCells[l] = 0;
                        }

                        l += 1484;
                    }

                    // Post-increment means the frame with stepCount 50 still clears its column,
                    // so 51 columns are wiped before the step changes.
                    if (GameState.stepCount++ == 50) {
                        GameState.startTime = System.currentTimeMillis();
                        GameState.phase = 3;
                    }

                break;

            case 3:

                // The last 500 ms of drawn frames before the handover below, which runs once.
                GameView.gameLoop.drawFrame();

                if (System.currentTimeMillis() > GameState.startTime + 500) {
                    GameState.introActive = false;
                    // detectLanguage runs on every pass through the intro, after showTitle has
                    // made screen 2 current.
                    showTitle(context);
                    detectLanguage(context);
                    // The per-session counters for words, hints, skips, misses, bonuses, ads and
                    // videos start from 0 on each pass through the intro.
                    GameState.sessionWords = 0;
                    GameState.sessionHints = 0;
                    GameState.sessionSkips = 0;
                    GameState.sessionMisses = 0;
                    GameState.sessionBonuses = 0;

                    GameState.sessionAds = 0;
                    GameState.sessionVideos = 0;

                    // flurryParams is one shared map, so it is cleared before each event to stop
                    // earlier keys from leaking into the next one.
                    GameState.flurryParams.clear();
                    GameState.flurryParams.put("Sessions", "" + GameState.sessionCount);
                    GameState.flurryParams.put("Games", "" + GameState.gamesPlayed);
                    GameState.flurryParams.put("RateMode", "" + GameState.rateMode);
                    // The remaining rate days are logged as rateDayLimit minus rateDayCount, for
                    // example 10 - 3 = 7.
                    GameState.flurryParams.put("RateRemDays", "" + (GameState.rateDayLimit - GameState.rateDayCount) );
                    GameState.flurryParams.put("DaysInstalled", "" + GameView.textResources.getDaysInstalled());
                    GameState.flurryParams.put("NotReallyCount", "" + GameState.notReallyCount);
                    GameState.flurryParams.put("MaxStage", "" + GameState.maxStage);
                    GameState.flurryParams.put("MaxLevel", "" + GameState.bestLevel);
                    // The count from getLevelIndex is logged under Credits; it is the same count
                    // that restartGame spends and the rewards add to.
                    GameState.flurryParams.put("Credits", "" + GameView.gamesHelper.getLevelIndex());
                    GameState.flurryParams.put("maxDist", "" + GameState.maxDist);


                    FlurryAgent.logEvent("Misc_Session", GameState.flurryParams);
                    GameState.flurryParams.clear();

                    // The language event carries the code that detectLanguage has just chosen.
                    GameState.flurryParams.put("Default", "" + languageCodes[langIndex]);
                    GameState.flurryParams.put("LangDialectORG", "" + dialectLabel);
                    FlurryAgent.logEvent("Language", GameState.flurryParams);

                    if (GameState.debug8Pending) {
                        FlurryAgent.logEvent("DEBUG8");
                    }

                    // noCredits is true only when the credit count is exactly 0 at the end of the
                    // intro; any other value leaves it false.
                    GameState.noCredits = false;
                    if (GameView.gamesHelper.getLevelIndex() == 0) {
                        GameState.noCredits = true;
                    }

                    // The offer flags start clear for the new session.
                    GameState.promptShown = false;
                    GameState.offerShown = false;
                    GameState.rewardShown = false;

                    // Reset Play Counter
                    GameState.playCount = 0;

                    // Log consent status
                    if (GameView.textResources.shouldLogConsent(context) ) {

                        GameState.flurryParams.clear();

                        GameState.flurryParams.put("Consent", "" + MainActivity.consentStatus);

                        boolean eu = MainActivity.instance.controller.isEuCountry(context);

                        GameState.flurryParams.put("EEA", "" + eu);

                        if (MainActivity.instance.controller.countryCode != null) {
                            GameState.flurryParams.put("Code", "" + MainActivity.instance.controller.countryCode);
                        }

                        FlurryAgent.logEvent("GDPR", GameState.flurryParams);
                    }
                }

                break;

            default:
        }
    }

    /**
     * Makes screen 2 current without changing GameState.phase. It clears the back, touch, dialog
     * and round flags, resets the menu selection, syncs achievements, saves scores and checks for
     * a gamepad. When signInState is 2 it advances it to 3 and starts a Play Games sign-in if the
     * player is not signed in. It ends by logging Special1 and, at most once, a signed-in session.
     */
    void showTitle(Context context) {

        // Reset
        GameState.backPressed = false;
        GameState.touchPressed = false;

        GameState.screenShown = false;
        GameState.dialogOpen = false;

        GameState.touchPressed = false;

        // Defaults
        GameState.menuSelection = 0;

        TextResources.resetRoundFlags();
        TextResources.resetPendingFlags();
        TextResources.resetFrameFlags();

        GameState.screenState = 2;

        GameView.gamesHelper.syncAchievements(context);
        GameView.textResources.saveScores(context);
        GameView.textResources.detectGamepad();

        // signInState 2 is consumed here and becomes 3 whether or not the sign-in succeeds, so the
        // next visit to the title does not try again.
        if (GameState.signInState == 2) {
            GameState.signInState = 3;

            if (!GameView.gamesHelper.isSignedIn()) {
                GameView.gamesHelper.signIn();
            }
        }

        GameState.flurryParams.clear();
        GameState.flurryParams.put("maxDist", "" + GameState.maxDist);
        FlurryAgent.logEvent("Special1", GameState.flurryParams);

        // This method never clears gpgsSessionLogged, so the signed-in event is logged at most
        // once while it stays set.
        if (!GameState.gpgsSessionLogged && GameView.gamesHelper.isSignedIn()) {
            FlurryAgent.logEvent("GPGS_SessionsLoggedIn");
            GameState.gpgsSessionLogged = true;
        }


    }

    /**
     * Clears the back, settings, pause and draw flags before starting screen 3, so the attract
     * screen does not inherit a paused or settings state.
     */
    void openAdScreen(Context context) {

        GameState.backPressed = false;
        GameState.settingsOpen = false;
        GameState.paused = false;

        GameState.frameDrawn = false;
        GameState.drawSettings = false;

        startAdScreen();

    }

    /**
     * Puts screen 3 at step 0 with its counter cleared, and rearms the hint blink timer through
     * resetBonusTimer.
     */
    private void startAdScreen() {

        GameState.screenState = 3;
        GameState.phase = 0;
        GameState.stepCount = 0;

        resetBonusTimer();
    }

    /**
     * Step 0 clears the board and writes the title lines once. Step 1 runs on every later frame:
     * it draws the credit line and, when a bonus video reward is ready, grants it on a touch in
     * the bottom band; otherwise it moves to the high scores after 4 s. After the step switch,
     * each call also handles input: the info corner, the listed keys or a touch in the play area,
     * other touches counting toward the three-play limit, and back or escape keys leading to the
     * exit screen.
     */
    void updateAdScreen(Context context) {

        switch (GameState.phase) {

            case 0:
                GameView.gameLoop.resetSprites();
                GameView.gameLoop.resetOverlays();

                GameView.boardRenderer.clearBaseLayer();

                // Centres a 28-cell-wide layout. For example, screenCols 40 gives j = 6.
                int j = (GameState.screenCols-28)/2;   // Header = 28

                GameView.boardRenderer.writeCharsToLayer(titleLabel, 8+j, 6, 0);
                GameView.boardRenderer.writeCharsToLayer(introLine1Label, 1+j, 13, 1);
                GameView.boardRenderer.writeCharsToLayer(introLine2Label, 6+j, 15, 1);

                // Special2 is logged with an empty AtTxt value each time the attract screen
                // starts.
                GameState.flurryParams.clear();
                GameState.flurryParams.put("AtTxt", "");
                FlurryAgent.logEvent("Special2", GameState.flurryParams);

                // The 4 s timeout in step 1 counts from here.
                GameState.startTime = System.currentTimeMillis();
                GameState.phase = 1;
                break;



            case 1:

                // An exitRequest of 2 is consumed here and restarts the game at once, skipping the
                // rest of this frame's input handling.
                if (GameState.exitRequest == 2) {    // Exit
                    GameState.exitRequest = 0;
                    restartGame();
                    return;
                }

                // Column for the free-credit line: the 28-cell layout origin plus 4, for example
                // 10 on a 40-column screen.
                GameState.freeCreditX = (GameState.screenCols-28)/2+4;
                GameState.showFreeCredit = true;

                GameState.drawCreditCount = true;
                GameState.showNoAds = true;
                GameView.gameLoop.drawFrame();
                // These flags are raised only around this drawFrame call, so they affect this
                // screen's frame alone.
                GameState.showFreeCredit = false;
                GameState.drawCreditCount = false;
                GameState.showNoAds = false;

                // Touch area: from column 0, row 18, screenCols - 4 cells wide and 4 rows tall.
                boolean touching = GameView.textResources.isTouchInCell(0, 18, GameState.screenCols-4, 4);

                // markBonusOffered is called on every frame that the bonus is ready, whether or
                // not the player touches.
                if (GameView.adScheduler.isBonusReady()) {

                    GameView.adScheduler.markBonusOffered();

                    if (touching) {

                        GameState.touchPressed = false;

                        // The bonus is claimed and the elapsed time saved before getBonusCount
                        // gives the number of credits to add.
                        GameView.adScheduler.claimBonus();

                        GameView.textResources.saveElapsedTime(context);

                        // freeCreditsAmount keeps this amount; offer type 11 later adds this same
                        // value as its reward.
                        GameState.freeCreditsAmount = GameView.adScheduler.getBonusCount();

                        GameView.gamesHelper.setLevelIndex(GameView.gamesHelper.getLevelIndex() + GameState.freeCreditsAmount);

                        // The OR adds this sound bit to any already queued, and playSounds plays
                        // them now.
                        GameState.soundFlags |= 0x8000;

                        GameView.soundPlayer.playSounds();

                        GameState.flurryParams.clear();
                        GameState.flurryParams.put("Credits", "" + GameState.freeCreditsAmount);
                        GameState.flurryParams.put("Ptr", "" + GameState.adPointer);
                        FlurryAgent.logEvent("DEBUG5", GameState.flurryParams);

                        // The break below leaves only the step switch; the info-corner, key and
                        // touch handling after the switch still runs on this frame.
                        GameView.gameLoop.showDoubleCreditsDialog(context);

                        break;

                    } else if (System.currentTimeMillis() > GameState.startTime + 4000) {
                        // With a bonus ready but not touched, the screen still moves on to the
                        // high scores after 4 s.
                        startHighScores();
                    }

                } else { // No video available

                    // Without a bonus, a touch in the bottom band plays the no-select sound and
                    // counts as a play; reaching 3 opens the max-plays screen and ends the frame.
                    if (touching) {

                        GameState.touchPressed = false;

                        GameView.soundPlayer.queueSelectNoSound();

                        GameState.playCount++;

                        if (GameState.playCount >= 3) {

                            startMaxPlaysScreen();
                            return;

                        }
                    }

                    if (System.currentTimeMillis() > GameState.startTime + 4000) {
                        startHighScores();
                    }

                }

                // While gamesHelper's flag is clear, a touch in the 14-by-2 cells at the top, from
                // column 18, opens the shop and counts a play without checking the limit.
                if (!GameView.gamesHelper.isFlagSet() && GameView.textResources.isTouchInCell(18, 0, 14, 2)) {

                    GameState.touchPressed = false;
                    GameView.soundPlayer.queueSelectSound();
                    GameView.gameLoop.openShop();
                    GameState.playCount++;

                }

                break;

            default:
        }


        // A touch in the info corner opens the game-info screen, and the rest of this frame's
        // input is skipped.
        if (handleBackButton()) {
            return;
        }

        // Any of these keys starts a game through restartGame, which spends a credit, or opens the
        // top-up offer when there are none.
        if (GameState.keyMenu || GameState.keySearch || GameState.keyUp || GameState.keyDown || GameState.keyLeft || GameState.keyRight || GameState.keyCenter) {
            restartGame();
        } else if (GameView.textResources.isTouchInCell(GameState.touchAreaLeft, 0, GameState.touchAreaWidth, 25)) {

            GameState.touchPressed = false;

            restartGame();

        } else if (GameState.touchPressed) {

            GameState.touchPressed = false;

            GameState.playCount++;

            if (GameState.playCount >= 3) {

                startMaxPlaysScreen();
                return;

            }

        }

        // Back opens the exit screen directly; the escape, pause and exit keys reset the round
        // flags first.
        if (GameState.backPressed) {
            openExitScreen(context);
        } else if (GameState.keyEscape || GameState.keyPause || GameState.keyExit) {

            GameView.textResources.resetRoundFlags();

            openExitScreen(context);
        }

        return;
    }

    /**
     * Screen 4 in automatic mode. stepCount 0 makes updateHighScores cycle its two pages and then
     * the demo intro, rowCounter 0 highlights no rank, and page 0 starts with the normal table.
     */
    private void startHighScores() {

        GameState.screenState = 4;
        GameState.phase = 0;
        GameState.stepCount = 0;
        GameState.rowCounter = 0;
        GameState.pageIndex = 0;

    }


    /**
     * Opens the high scores after a game or the rate dialog. Settings are saved, the page follows
     * the current game mode, and stepCount 1 makes the screen hold for 2 s, ignore input and
     * return to the title. rowCounter is left as the caller set it, so a fresh rank stays
     * highlighted.
     */
    private void restartHighScores() {

        GameState.screenState = 4;
        GameState.phase = 0;
        GameState.settingsOpen = false;
        // A non-zero stepCount makes updateHighScores take the 2 s path back to the title and
        // ignore input.
        GameState.stepCount = 1;
        GameState.backPressed = false;

        // Rearms the one-time share dialog for this visit.
        enabledFlag = false;

        GameView.textResources.saveSettings(MainActivity.getInstance());


        // The page comes from gameMode, so this path shows highScores only when gameMode is 0.
        GameState.pageIndex = GameState.gameMode;

        // resetRoundFlags drops any input left over from the screen being closed.
        GameView.textResources.resetRoundFlags();

        GameState.drawSettings = true;

    }

    /**
     * Step 0 clears the board and notes the start time. Step 1 redraws ten ranked rows of the
     * chosen table every frame and blinks the rank held in rowCounter. Step 2 is a 200 ms blank
     * between the two automatic pages. In automatic mode the second page leads to the demo intro;
     * any other stepCount returns to the title after 2 s, after a possible interstitial.
     */
    void updateHighScores(Context context) {

        switch (GameState.phase) {

            case 0:
                GameView.gameLoop.resetSprites();
                GameView.gameLoop.resetOverlays();

                GameView.boardRenderer.clearBaseLayer();

                GameState.startTime = System.currentTimeMillis();

                GameState.phase = 1;

                break;

            case 1:

                // showNoAds is raised only for this one drawFrame call.
                GameState.showNoAds = true;

                GameView.gameLoop.drawFrame();

                GameState.showNoAds = false;

                // Same 28-cell centring as the attract screen: 6 on a 40-column screen.
                int j = (GameState.screenCols-28)/2;   // Header = 28

                GameView.boardRenderer.writeCharsToLayer(highScoresHeaderLabel, 2+j, 2, 1);

                int[] scores;

                // Page 0 is the normal table; any other page index shows the alternate table under
                // the brutal label.
                if (GameState.pageIndex == 0) {

                    GameView.boardRenderer.writeCharsToLayer(normalLabel, 16+j, 2, 3);
                    // Both tables are read at indices 0 to 9, so each must hold at least ten
                    // scores.
                    scores = GameState.highScores;

                } else {

                    GameView.boardRenderer.writeCharsToLayer(brutalLabel, 16+j, 2, 3);
                    scores = GameState.highScoresAlt;

                }

                // High-score rows: the selected row blinks
                int x = 0;
                int y = 0;


                boolean blink = false;

                // Each rank row repeats this pattern. The selected row uses draw value 3, while
                // unselected rows use 0 for ranks 1-3, 2 for ranks 4-6 and 1 for ranks 7-10.
                if (GameState.rowCounter == 1) {
                    x = 3;
                    y = 2;
                } else {
                    x = 0;
                    y = 0;
                }

                // The row is erased first, so on blink-off frames only the blank remains.
                GameView.boardRenderer.writeCharsToLayer(blankLine, 5+j, 5, x);

                // For the selected row y is 2, so the text shows only while bit 1 of frameCounter
                // is set, two frames on and two off. With y 0 the test is always true and the row
                // always shows.
                if ((GameState.frameCounter & y) == y) {
                    GameView.boardRenderer.writeCharsToLayer(rank1Label, 5+j, 5, x);
                    GameView.boardRenderer.writeNumberToLayer(scores[0], 16+j, 5, x); // score
                    GameView.boardRenderer.writeCharsToLayer(pointsSuffixLabel, 18+j, 5, x);
                    // Only the first rank sets blink. It gates the one-time highlight below, so
                    // that highlight plays only on a frame where row 1 is visible.
                    blink = true;
                }

                if (GameState.rowCounter == 2) {
                    x = 3;
                    y = 2;
                } else {
                    x = 0;
                    y = 0;
                }

                GameView.boardRenderer.writeCharsToLayer(blankLine, 5+j, 7, x);

                if ((GameState.frameCounter & y) == y) {
                    GameView.boardRenderer.writeCharsToLayer(rank2Label, 5+j, 7, x);
                    GameView.boardRenderer.writeNumberToLayer(scores[1], 16+j, 7, x); // score
                    GameView.boardRenderer.writeCharsToLayer(pointsSuffixLabel, 18+j, 7, x);

                }

                if (GameState.rowCounter == 3) {
                    x = 3;
                    y = 2;
                } else {
                    x = 0;
                    y = 0;
                }

                GameView.boardRenderer.writeCharsToLayer(blankLine, 5+j, 9, x);

                if ((GameState.frameCounter & y) == y) {
                    GameView.boardRenderer.writeCharsToLayer(rank3Label, 5+j, 9, x);
                    GameView.boardRenderer.writeNumberToLayer(scores[2], 16+j, 9, x); // score
                    GameView.boardRenderer.writeCharsToLayer(pointsSuffixLabel, 18+j, 9, x);

                }

                if (GameState.rowCounter == 4) {
                    x = 3;
                    y = 2;
                } else {
                    x = 2;
                    y = 0;
                }

                GameView.boardRenderer.writeCharsToLayer(blankLine, 5+j, 11, x);

                if ((GameState.frameCounter & y) == y) {
                    GameView.boardRenderer.writeCharsToLayer(rank4Label, 5+j, 11, x);
                    GameView.boardRenderer.writeNumberToLayer(scores[3], 16+j, 11, x); // score
                    GameView.boardRenderer.writeCharsToLayer(pointsSuffixLabel, 18+j, 11, x);

                }

                if (GameState.rowCounter == 5) {
                    x = 3;
                    y = 2;
                } else {
                    x = 2;
                    y = 0;
                }

                GameView.boardRenderer.writeCharsToLayer(blankLine, 5+j, 13, x);

                if ((GameState.frameCounter & y) == y) {
                    GameView.boardRenderer.writeCharsToLayer(rank5Label, 5+j, 13, x);
                    GameView.boardRenderer.writeNumberToLayer(scores[4], 16+j, 13, x); // score
                    GameView.boardRenderer.writeCharsToLayer(pointsSuffixLabel, 18+j, 13, x);

                }

                if (GameState.rowCounter == 6) {
                    x = 3;
                    y = 2;
                } else {
                    x = 2;
                    y = 0;
                }

                GameView.boardRenderer.writeCharsToLayer(blankLine, 5+j, 15, x);

                if ((GameState.frameCounter & y) == y) {
                    GameView.boardRenderer.writeCharsToLayer(rank6Label, 5+j, 15, x);
                    GameView.boardRenderer.writeNumberToLayer(scores[5], 16+j, 15, x); // score
                    GameView.boardRenderer.writeCharsToLayer(pointsSuffixLabel, 18+j, 15, x);

                }

                if (GameState.rowCounter == 7) {
                    x = 3;
                    y = 2;
                } else {
                    x = 1;
                    y = 0;
                }

                GameView.boardRenderer.writeCharsToLayer(blankLine, 5+j, 17, x);

                if ((GameState.frameCounter & y) == y) {
                    GameView.boardRenderer.writeCharsToLayer(rank7Label, 5+j, 17, x);
                    GameView.boardRenderer.writeNumberToLayer(scores[6], 16+j, 17, x); // score
                    GameView.boardRenderer.writeCharsToLayer(pointsSuffixLabel, 18+j, 17, x);

                }

                if (GameState.rowCounter == 8) {
                    x = 3;
                    y = 2;
                } else {
                    x = 1;
                    y = 0;
                }

                GameView.boardRenderer.writeCharsToLayer(blankLine, 5+j, 19, x);

                if ((GameState.frameCounter & y) == y) {
                    GameView.boardRenderer.writeCharsToLayer(rank8Label, 5+j, 19, x);
                    GameView.boardRenderer.writeNumberToLayer(scores[7], 16+j, 19, x); // score
                    GameView.boardRenderer.writeCharsToLayer(pointsSuffixLabel, 18+j, 19, x);

                }

                if (GameState.rowCounter == 9) {
                    x = 3;
                    y = 2;
                } else {
                    x = 1;
                    y = 0;
                }

                GameView.boardRenderer.writeCharsToLayer(blankLine, 5+j, 21, x);

                if ((GameState.frameCounter & y) == y) {
                    GameView.boardRenderer.writeCharsToLayer(rank9Label, 5+j, 21, x);
                    GameView.boardRenderer.writeNumberToLayer(scores[8], 16+j, 21, x); // score
                    GameView.boardRenderer.writeCharsToLayer(pointsSuffixLabel, 18+j, 21, x);

                }

                if (GameState.rowCounter == 10) {
                    x = 3;
                    y = 2;
                } else {
                    x = 1;
                    y = 0;
                }

                GameView.boardRenderer.writeCharsToLayer(blankLine, 5+j, 23, x);

                if ((GameState.frameCounter & y) == y) {
                    GameView.boardRenderer.writeCharsToLayer(rank10Label, 5+j, 23, x);
                    GameView.boardRenderer.writeNumberToLayer(scores[9], 16+j, 23, x); // score
                    GameView.boardRenderer.writeCharsToLayer(pointsSuffixLabel, 18+j, 23, x);

                }

                int delay;
                // stepCount 0 is the automatic cycle and holds each page for 1.5 s. Any other
                // value holds for 2 s and then returns to the title.
                if (GameState.stepCount == 0) {
                    delay = 1500;
                } else {
                    delay = 2000;
                }

                // Applies only when stepCount is 1. enabledFlag asks to share a new first place
                // once until something clears the flag.
                if (GameState.stepCount == 1 && GameState.rowCounter == 1 && System.currentTimeMillis() > GameState.startTime + 350 && blink && !enabledFlag) {
                    enabledFlag = true;
                    GameView.gameLoop.showShareDialog();
                }

                // Page timeout: 1.5 s per page in automatic mode, 2 s otherwise.
                if (System.currentTimeMillis() > GameState.startTime + delay) {

                    if (GameState.stepCount == 0 ) {

                        // Restarts the timer for the blank step or the next screen.
                        GameState.startTime = System.currentTimeMillis();

                        // Post-increment: page 0 becomes 1 and goes to the blank step, which
                        // returns to step 0 and draws page 1. When page 1 times out, the demo
                        // intro starts.
                        if (GameState.pageIndex++ == 0) {
                            GameState.phase = 2;

                        } else {
                            startDemoIntro();
                        }

                    } else {

                        // On the way back to the title, sprites, overlays and the board are
                        // cleared and one frame is drawn with finalBanner raised, before any
                        // interstitial.
                        GameView.gameLoop.resetSprites();
                        GameView.gameLoop.resetOverlays();

                        GameView.boardRenderer.clearBaseLayer();

                        GameState.finalBanner = true;

                        GameView.gameLoop.drawFrame();

                        // When an interstitial is shown, this thread sleeps 640 ms before the
                        // title returns.
                        if (GameView.adScheduler.showInterstitial()) {
                            SystemClock.sleep(640);
                        }


                        // After the rate dialog's sorry page the notice panel comes first.
                        if (GameState.pendingAction == 14) {
                            GameState.pendingAction = 0;
                            GameView.gameLoop.startMenu();
                            return;
                        }
                        showTitle(context);

                    }
                }

                break;

            case 2:

                // The blank between pages: the base layer is cleared after each drawn frame for
                // 200 ms, then step 0 runs again for the next page.
                GameView.gameLoop.drawFrame();

                GameView.boardRenderer.clearBaseLayer();

                if (System.currentTimeMillis() > GameState.startTime + 200) {
                    GameState.phase = 0;

                }

                break;

            default:
        }

        // The || short-circuits: when stepCount is not 0, handleBackButton is never called and all
        // key, touch and back handling below is skipped.
        if (GameState.stepCount != 0 || !handleBackButton()) {

            if (GameState.stepCount == 0) {

                if (GameState.keyMenu || GameState.keySearch || GameState.keyUp || GameState.keyDown || GameState.keyLeft || GameState.keyRight || GameState.keyCenter) {
                    restartGame();
                } else if (GameView.textResources.isTouchInCell(GameState.touchAreaLeft, 0, GameState.touchAreaWidth, 25)) {

                    GameState.touchPressed = false;

                    restartGame();

                } else if (GameState.touchPressed) {

                    GameState.touchPressed = false;

                    // A touch outside the play area counts toward the play limit; under 3 it
                    // returns to the title instead of starting a game.
                    GameState.playCount++;

                    if (GameState.playCount >= 3) {

                        startMaxPlaysScreen();
                        return;

                    }

                    showTitle(context);

                    GameView.textResources.resetRoundFlags();

                }
            }

            if (GameState.stepCount == 0) {

                if (GameState.backPressed) {
                    openExitScreen(context);
                } else if (GameState.keyEscape || GameState.keyPause || GameState.keyExit) {

                    GameView.textResources.resetRoundFlags();

                    openExitScreen(context);
                }
            }

        }

    }

    /**
     * Puts screen 5 at step 0 with its counter cleared.
     */
    void startDemoIntro() {
        GameState.screenState = 5;
        GameState.phase = 0;
        GameState.stepCount = 0;
    }

    /**
     * Step 0 wipes 51 board columns as the intro does, and step 1 draws the scoring-chart header
     * and icons once. Step 2 keeps the icons animating for 250 ms, step 3 types the chart text one
     * character every three frames, and step 4 arms a demo game after 1.5 s. Input after the
     * switch is handled as on the attract screen, except that a touch under the play limit goes to
     * the title.
     */
    void updateDemoIntro(Context context) {

        switch (GameState.phase) {

            case 0:


                GameView.gameLoop.drawFrame();

                GameState.scrollX = (int) GameState.scrollX & ~0x3f; // clear the low six bits

                // Same column wipe as the intro: the aligned scroll column plus 50, moving one
                // column left per frame while stepCount runs 0..50.
                int l = (int) (GameState.scrollX / 64F) + 50 - GameState.stepCount;

                for (int y = 0; y < 25; y++) {

                    if (l >= 0 && l < 25*1484) {
                        GameState.boardCells[l] = 0;
                    }

                    l += 1484;
                }

                if (GameState.stepCount++ == 50) {
                    GameState.startTime = System.currentTimeMillis();
                    GameState.phase = 1;
                }

                break;

            case 1:

                // The board is cleared before the chart is drawn.
                GameView.gameLoop.resetSprites();
                GameView.gameLoop.resetOverlays();

                GameView.boardRenderer.clearBaseLayer();

                // l is reused here as the layout origin, 6 on a 40-column screen.
                l = (GameState.screenCols-28)/2;

                GameView.boardRenderer.writeCharsToLayer(scoringChartHeaderLabel, 6+l, 3, 0);

                // The static icons at rows 5, 11, 14 and 20 sit one row above chart text rows 6,
                // 12, 15 and 21; drawDemoIcons supplies the ones at rows 8 and 17.
                GameView.boardRenderer.writeTileBlock(7+l, 5, 187, 188, 189, 190);
                GameView.boardRenderer.writeTileBlock(7+l, 11, 213, 214, 215, 216);
                GameView.boardRenderer.writeTileBlock(7+l, 14, 193, 194, 195, 196);
                GameView.boardRenderer.writeTileBlock(7+l, 20, 197, 198, 199, 200);

                drawDemoIcons(l);

                // The 250 ms of step 2 are timed from here.
                GameState.startTime = System.currentTimeMillis();
                GameState.phase = 2;

                break;



            case 2:

                GameView.gameLoop.drawFrame();

                if (System.currentTimeMillis() > GameState.startTime + 250) {

                    // stepCount and rowCounter are zeroed for the typing step, which uses them as
                    // the character index and the frame divider.
                    GameState.stepCount = 0;
                    GameState.rowCounter = 0;
                    GameState.phase = 3;
                }

                drawDemoIcons((GameState.screenCols-28)/2);

                break;

            case 3: // Type out characters


                // showNoAds is raised only for this frame's drawFrame.
                GameState.showNoAds = true;
                GameView.gameLoop.drawFrame();
                GameState.showNoAds = false;

                l = (GameState.screenCols-28)/2;

                // Column within the row and row offset in cells: stepCount 0 to 10 gives row
                // offset 0, and 11 to 21 gives 3.
                int i = (int) GameState.stepCount%11;
                int r = (int) (GameState.stepCount/11) * 3;

                // 11 characters per row, with rows 3 cells apart. For example, stepCount 23
                // gives i = 1, r = 6, which draws at column 11 + l, row 12. scoringChartValuesLabel must
                // hold at least 66 entries, because indices 0..65 are read.
                GameView.boardRenderer.writeCharToLayer(scoringChartValuesLabel[GameState.stepCount], 10+i+l, 6+r, 3);

                // The icons are redrawn after each character, so their animation continues while
                // typing.
                drawDemoIcons(l);

                if (GameState.rowCounter++ >= 2) { // typing speed counter

                    GameState.rowCounter = 0;

                    GameState.stepCount++;
                    // Typing ends at 66, so index 66, the NUL, is never drawn.
                    if (GameState.stepCount == 66) {

                        GameState.startTime = System.currentTimeMillis();
                        GameState.phase = 4;

                    }
                }

                break;

            case 4: // Start Demo


                GameState.showNoAds = true;
                GameView.gameLoop.drawFrame();
                GameState.showNoAds = false;


                l = (GameState.screenCols-28)/2;
                drawDemoIcons(l);

                // After 1.5 s the demo is armed with levelIndex 0 and gameMode 0, logGameStart is
                // called, and the demo counts as a play.
                if (System.currentTimeMillis() > GameState.startTime + 1500) {

                    GameState.frameDrawn = false;
                    GameState.levelIndex = 0;
                    GameState.paused = true;
                    GameState.gameMode = 0;

                    GameView.gameLoop.logGameStart();

                    GameState.playCount++;

                    FlurryAgent.logEvent("Misc_DemoGameRan");

                }

                break;

            default:
        }


        if (handleBackButton()) {
            return;
        }

        if (GameState.keyMenu || GameState.keySearch || GameState.keyUp || GameState.keyDown || GameState.keyLeft || GameState.keyRight || GameState.keyCenter) {
            restartGame();
        } else if (GameView.textResources.isTouchInCell(GameState.touchAreaLeft, 0, GameState.touchAreaWidth, 25)) {

            GameState.touchPressed = false;

            restartGame();

        } else if (GameState.touchPressed) {

            GameState.touchPressed = false;

            GameState.playCount++;

            if (GameState.playCount >= 3) {

                startMaxPlaysScreen();
                return;

            }

            showTitle(context);

            GameView.textResources.resetRoundFlags();

        }

        if (GameState.backPressed) {
            openExitScreen(context);
        } else if (GameState.keyEscape || GameState.keyPause || GameState.keyExit) {

            GameView.textResources.resetRoundFlags();

            openExitScreen(context);
        }

    }

    /**
     * Switches the icon at row 8 between two tile sets every 8 frames, using bit 3 of
     * frameCounter, and advances the animated cell at row 17. l is the layout origin column.
     */
    private void drawDemoIcons(int l) {

        int animationPointer = 8;

        if ((GameState.frameCounter & animationPointer) == animationPointer) {
            GameView.boardRenderer.writeTileBlock(7+l, 8, 187, 188, 191, 192);
            }
        else {
            GameView.boardRenderer.writeTileBlock(7+l, 8, 187, 188, 189, 190);
        }
        GameView.boardRenderer.animateCell(7+l, 17);
    }

    /**
     * Clears sprites, overlays and the board, logs the limit event and zeroes playCount so the
     * next three plays are counted afresh, then switches to screen 16 at step 0.
     */
    private void startMaxPlaysScreen() {

        GameView.gameLoop.resetSprites();
        GameView.gameLoop.resetOverlays();

        GameView.boardRenderer.clearBaseLayer();

        FlurryAgent.logEvent("RET_MaxLevelIn1Game");

        GameState.playCount = 0;
        GameState.screenState = 16;
        GameState.phase = 0;

    }

    /**
     * Screen 16. Each frame it draws, clears the base layer and redraws a 6-by-7 block from
     * pixelPattern that swings left and right. A listed key or a touch in the play area starts a
     * game, and back goes to the title.
     */
    void updateIdleScreen(Context context) {

        GameView.gameLoop.drawFrame();

        GameView.boardRenderer.clearBaseLayer();

        // frameCounter & 63 halved gives an input of 0..31 that repeats every 64 frames. With
        // triangleWave results between -8 and 8, the block's left column moves between 13 and 29.
        int s = GameView.boardRenderer.triangleWave((GameState.frameCounter & 63) >> 1, -8, 8) + 21;

        int l = 0;
        for (int y=16; y<23; y++) {
            for (int x=s; x<s+6; x++) {
                // Rows 16 to 22 of the block, each 6 cells from s, read pixelPattern entries 0 to
                // 41 in order.
                GameState.boardCells[y*1484+x] = pixelPattern[l];
                l++;
            }
        }

        if (GameState.keyMenu || GameState.keySearch || GameState.keyUp || GameState.keyDown || GameState.keyLeft || GameState.keyRight || GameState.keyCenter) {
            restartGame();
        } else if (GameView.textResources.isTouchInCell(GameState.touchAreaLeft, 0, GameState.touchAreaWidth, 25)) {

            GameState.touchPressed = false;

            restartGame();

        }


        // Back from this screen goes straight to the title rather than through handleBackButton.
        if (GameState.backPressed) {
            showTitle(context);

            GameView.textResources.resetRoundFlags();

        }

    }

    /**
     * Starts a game by spending one credit from the count that getLevelIndex returns. Screen 6
     * begins at step 0 when coming from screen 7 and at step 1 otherwise. With no credits it
     * instead stops the round, opens offer type 10 (the credit top-up) and clears gamesHelper's
     * flag. In both cases settings are saved and the start is logged first.
     */
    void restartGame() {
        GameState.resetCounter = 0;
        GameView.textResources.saveSettings(MainActivity.getAppContext());

        GameState.flurryParams.clear();
        // The current screen number is logged as GC before the switch below changes it.
        GameState.flurryParams.put("GC", GameState.screenState + "");
        FlurryAgent.logEvent("Special2", GameState.flurryParams);
        int levelIdx = GameView.gamesHelper.getLevelIndex();
        if (levelIdx == 0) {
            GameState.roundActive = false;
            GameState.paused = false;
            // soundFlags is assigned rather than OR-ed, which drops any other queued sound bit.
            GameState.soundFlags = 2;
            GameView.gameLoop.resetSprites();
            // onEndOfLevel logs offer type 10 and switches to screen 10, where updateOffers shows
            // the top-up panel.
            this.onEndOfLevel(10);
            GameView.gamesHelper.setFlagOff();
            return;
        }
        levelIdx--;
        GameView.gamesHelper.setLevelIndex(levelIdx);
        // Coming from screen 7, screen 6 starts at step 0; from any other screen it skips to step
        // 1.
        if (GameState.screenState == 7) {
            GameState.phase = 0;
        } else {
            GameState.phase = 1;
        }
        GameState.screenState = 6;
        GameState.stepCount = 0;
        GameState.waitCounter = 0;
        GameState.roundActive = false;
        GameState.paused = false;
        GameState.menuReady = true;
        GameState.runReady = true;
        GameState.shopReady = true;
        // Resets the promo hold count, so the unlock gesture has to be held for another 15 frames.
        this.promoHoldFrames = 0;
        GameState.shareFlag = false;
        // Assigned rather than OR-ed, replacing other queued bits before playSounds plays this
        // one.
        GameState.soundFlags = 0x8000;
        GameView.soundPlayer.playSounds();
        GameView.textResources.resetRoundFlags();
    }

    /**
     * Title menu state machine: phase 0 clears the board, 1 sets up the menu, 2 is the main menu,
     * 4 the Google Play Games menu and 5 the gamepad settings.
     */
    void updateMainMenu(Context ctx) {
        switch (GameState.phase) {
            case 0: {
                GameView.gameLoop.drawFrame();
                // Aligns the scroll position down to a multiple of 64, so the division below gives
                // a whole column.
                GameState.scrollX = (int) GameState.scrollX & ~0x3f;
                int tileIdx = (int) (GameState.scrollX / 64.0f);
                // Masks every cell of a 25-row, 50-column window, starting at the scroll column,
                // down to its low 8 bits. The 50 inner steps plus 1434 give the 1484-cell row
                // stride, and the range test rejects indices at or past 37100, which is 25 × 1484.
                for (int tileRow = 0; tileRow < 25; tileRow++) {
                    for (int tileCol = 0; tileCol < 50; tileCol++) {
                        if (tileIdx >= 0 && tileIdx < 37100) {
                            GameState.boardCells[tileIdx] = (short) (GameState.boardCells[tileIdx] & 255);
                        }
                        tileIdx++;
                    }
                    tileIdx += 1434;
                }
                // Clears one column per frame, walking left from 38 columns past the aligned
                // scroll column to that column itself. Each step of 1484 moves down one row. This
                // loop indexes without the range test used above, so the aligned column plus 38,
                // plus 24 rows, must stay inside boardCells.
                int startIdx = ((int) (GameState.scrollX / 64.0f)) + 38 - GameState.stepCount;
                for (int row = 0; row < 25; row++) {
                    GameState.boardCells[startIdx] = 0;
                    startIdx += 1484;
                }
                // Post-increment: the columns for stepCount 0 to 38 are cleared, 39 frames, before
                // step 1 runs.
                if (GameState.stepCount++ == 38) {
                    GameState.startTime = System.currentTimeMillis();
                    GameState.phase = 1;
                }
                break;
            }
            case 1: {
                // Out-of-range saved values fall back to 0, which shows none and makes the
                // saved-game row play the error sound.
                this.savedGameState = GameView.textResources.readSavedGame(ctx);
                if (this.savedGameState < 0 || this.savedGameState > 2) {
                    this.savedGameState = 0;
                }
                GameView.gameLoop.resetSprites();
                GameView.gameLoop.resetOverlays();
                GameView.boardRenderer.clearBaseLayer();
                GameState.touchPressed = false;
                // difficultyMode and touchMode are reset on every entry to the menu, so the
                // joystick row starts on relative touch each time.
                GameState.difficultyMode = 0;
                GameState.touchMode = 0;
                this.menuIndex = 0;
                GameState.phase = 2;
                break;
            }
            case 2: {
                // The draw pass flags are raised only around drawFrame, so they affect that one
                // call and are clear for the rest of the frame.
                GameState.showOptionArrow = true;
                GameState.showGpgsIcon = true;
                GameView.gameLoop.drawFrame();
                GameState.showOptionArrow = false;
                GameState.showGpgsIcon = false;
                // When baseC is 77 and a touch is held on the isUnlocked cells for 15 frames,
                // baseC becomes 777, the jingle plays and 12 rounds of 20 double draws run, each
                // round adding one credit with a sound. That is 480 blocking drawFrame calls and
                // 12 credits. Once baseC is 777 the check no longer matches.
                if (GameView.gamesHelper.getBaseC() == 77 && this.isUnlocked()) {
                    this.promoHoldFrames++;
                    if (this.promoHoldFrames >= 15) {
                        GameView.gamesHelper.setBaseC(777);
                        GameView.soundPlayer.playIntroJingle();
                        FlurryAgent.logEvent("PromoCode1");
                        for (int unlockRound = 0; unlockRound < 12; unlockRound++) {
                            for (int frame = 0; frame < 20; frame++) {
                                GameState.showOptionArrow = true;
                                GameState.showGpgsIcon = true;
                                GameView.gameLoop.drawFrame();
                                GameState.showOptionArrow = false;
                                GameState.showGpgsIcon = false;
                                GameView.gameLoop.drawFrame();
                            }
                            GameState.soundFlags |= 0x8000;
                            GameView.gamesHelper.setLevelIndex(GameView.gamesHelper.getLevelIndex() + 1);
                        }
                    }
                }
                // When a modal is open or any of these keys is held, the menu block is skipped and
                // the frame goes to showTitle after it.
                boolean backKeyHeld = GameState.overlayHeld | GameState.menuHeld | GameState.keyPause;
                if (!GameState.modalOpen && !backKeyHeld) {
                    // menuCol centres the 28-cell layout and width centres a 32-cell line, clamped
                    // at 0; with 40 columns they are 6 and 4.
                    int menuCol = (GameState.screenCols - 28) / 2;
                    int width = GameState.screenCols / 2 - 16;
                    if (width < 0) {
                        width = 0;
                    }
                    // Places the option arrow just after the label of the selected row; rows 0 to
                    // 6 sit on screen rows 2, 5, 12, 15, 18, 21 and 24.
                    switch (this.menuIndex) {
                        case 0:
                            GameState.cursorX = menuCol + 4 + 20;
                            GameState.cursorY = 2;
                            break;
                        case 1:
                            GameState.cursorX = menuCol + 2 + 21 + 3;
                            GameState.cursorY = 5;
                            break;
                        case 2:
                            GameState.cursorX = menuCol + 9 + 10;
                            GameState.cursorY = 12;
                            break;
                        case 3:
                            GameState.cursorX = menuCol + 9 + 10 + 4;
                            GameState.cursorY = 15;
                            break;
                        case 4:
                            GameState.cursorX = width + 2 + 23;
                            GameState.cursorY = 18;
                            break;
                        case 5:
                            GameState.cursorY = 21;
                            // The arrow follows whichever joystick label is shown, since the two
                            // labels differ in width and starting column.
                            if (GameState.touchMode == 0) {
                                GameState.cursorX = width + 1 + 29;
                                break;
                            } else {
                                GameState.cursorX = width + 1 + 27;
                                break;
                            }
                        case 6:
                            GameState.cursorX = menuCol + 3 + 21;
                            GameState.cursorY = 24;
                            break;
                        default:
                            break;
                    }

                    GameView.boardRenderer.writeCharsToLayer(this.startHintLabel, width, 0, 0);
                    GameView.boardRenderer.writeCharsToLayer(this.bonusShipLabel, menuCol + 2, 7, 1);
                    GameView.boardRenderer.writeCharsToLayer(this.bonusThresholdsText, menuCol + 1, 8, 1);
                    // Recomputed every frame. Brutal is locked only without a gamepad, while
                    // levelIndex is at most 1 and sessionCount (launches) at most 2.
                    GameState.brutalLocked = false;
                    if (!GameState.bluetoothConnected && GameState.levelIndex <= 1 && GameState.sessionCount <= 2) {
                        GameState.brutalLocked = true;
                    }
                    // With flags fixed at 3 only the else-if branch below runs: normal on row 2
                    // and brutal on row 5, with brutal dimmed to draw value 2 while locked.
                    if ((flags & 16) == 16) {
                        if ((flags & 2) == 2) {
                            GameView.boardRenderer.writeCharsToLayer(this.normalModeLabel, menuCol + 4, 2, 3);
                            if (!GameState.brutalLocked) {
                                GameView.boardRenderer.writeCharsToLayer(this.brutalModeLabel, menuCol + 3, 5, 3);
                            } else {
                                GameView.boardRenderer.writeCharsToLayer(this.brutalModeLabel, menuCol + 3, 5, 2);
                            }
                        } else {
                            GameView.boardRenderer.writeCharsToLayer(this.blankLine, menuCol + 4, 2, 3);
                            if (!GameState.brutalLocked) {
                                GameView.boardRenderer.writeCharsToLayer(this.brutalModeLabel, menuCol + 3, 5, 3);
                            } else {
                                GameView.boardRenderer.writeCharsToLayer(this.brutalModeLabel, menuCol + 3, 5, 2);
                            }
                        }
                    } else if ((flags & 2) == 2) {
                        GameView.boardRenderer.writeCharsToLayer(this.normalModeLabel, menuCol + 4, 2, 3);
                        if (!GameState.brutalLocked) {
                            GameView.boardRenderer.writeCharsToLayer(this.brutalModeLabel, menuCol + 3, 5, 3);
                        } else {
                            GameView.boardRenderer.writeCharsToLayer(this.brutalModeLabel, menuCol + 3, 5, 2);
                        }
                    } else {
                        GameView.boardRenderer.writeCharsToLayer(this.normalModeLabel, menuCol + 4, 2, 3);
                        GameView.boardRenderer.writeCharsToLayer(this.blankLine, menuCol + 3, 5, 3);
                    }
                    // While brutal is locked, row 5 is blanked from menuCol + 25 onward.
                    if (GameState.brutalLocked) {
                        GameView.boardRenderer.writeCharsToLayer(this.blankLine, menuCol + 3 + 22, 5, 3);
                    }
                    GameView.boardRenderer.writeCharsToLayer(this.longDividerLine, menuCol + 0, 10, 3);
                    GameView.boardRenderer.writeCharsToLayer(this.optionsLabel, menuCol + 11, 10, 0);
                    if (!GameState.muted) {
                        GameView.boardRenderer.writeCharsToLayer(this.soundOnLabel, menuCol + 9, 12, 3);
                    } else {
                        GameView.boardRenderer.writeCharsToLayer(this.soundOffLabel, menuCol + 9, 12, 3);
                    }
                    GameView.boardRenderer.writeCharsToLayer(this.savedGameLabel, menuCol + 6, 15, 3);
                    // With no saved game, none is shown dimmed; otherwise the slot is blanked and
                    // play is written over it.
                    if (this.savedGameState == 0) {
                        GameView.boardRenderer.writeCharsToLayer(this.noneLabel, menuCol + 6 + 12, 15, 2);
                    } else {
                        GameView.boardRenderer.writeCharsToLayer(this.blankLine, menuCol + 6 + 12, 15, 3);
                        if ((flags & 2) == 2) {
                            GameView.boardRenderer.writeCharsToLayer(this.playLabel, menuCol + 6 + 12, 15, 0);
                        }
                    }
                    // Column of the Play Games label, stored for the icon drawn during drawFrame
                    // while showGpgsIcon is raised; the Play Games page later overwrites it.
                    GameState.gpgsIconX = width + 2 + 2 + 4;
                    GameView.boardRenderer.writeCharsToLayer(this.playGamesLabel, GameState.gpgsIconX, 18, 3);
                    GameView.boardRenderer.writeCharsToLayer(this.blankLine, width, 21, 3);
                    // With flags at 3 this condition is true, so the joystick label always shows.
                    if ((flags & 48) == 48 ? (flags & 2) == 2 : true) {
                        switch (GameState.touchMode) {
                            case 0:
                                GameView.boardRenderer.writeCharsToLayer(this.relativeJoystickLabel, width + 1, 21, 3);
                                break;
                            case 1:
                                GameView.boardRenderer.writeCharsToLayer(this.onscreenJoystickLabel, width + 1 - 1, 21, 3);
                                break;
                            default:
                                break;
                        }
                    }
                    // The gamepad row is dimmed with draw value 2 while no Bluetooth gamepad is
                    // connected.
                    if (!GameState.bluetoothConnected) {
                        GameView.boardRenderer.writeCharsToLayer(this.mapGamepadLabel, menuCol + 3, 24, 2);
                    } else {
                        GameView.boardRenderer.writeCharsToLayer(this.mapGamepadLabel, menuCol + 3, 24, 3);
                    }
                    // Up and down wrap menuIndex through 0..6.
                    if (GameState.keyUp) {
                        this.menuIndex--;
                        if (this.menuIndex < 0) {
                            this.menuIndex = 6;
                        }
                    }
                    if (GameState.keyDown) {
                        this.menuIndex++;
                        if (this.menuIndex == 7) {
                            this.menuIndex = 0;
                        }
                    }
                    // A confirmed selection is turned into the touch position (in cells) of its menu row
                    boolean confirmPressed = GameState.actionB | GameState.actionC | GameState.actionA | GameState.actionD | GameState.actionE | GameState.actionF;
                    // Each row's synthetic touch uses x at 10 cells and y at the top of that row's
                    // band (1, 4, 11, 14, 17, 20 and 23 cells), so it passes the column test in
                    // both touch modes.
                    if (this.menuIndex == 0 && confirmPressed) {
                        GameState.touchPressed = true;
                        GameState.touchStartX = GameState.cellSize * 10;
                        GameState.touchStartY = GameState.cellSize * 1;
                    }
                    if (this.menuIndex == 1 && confirmPressed) {
                        GameState.touchPressed = true;
                        GameState.touchStartX = GameState.cellSize * 10;
                        GameState.touchStartY = GameState.cellSize * 4;
                    }
                    if (this.menuIndex == 2 && confirmPressed) {
                        GameState.touchPressed = true;
                        GameState.touchStartX = GameState.cellSize * 10;
                        GameState.touchStartY = GameState.cellSize * 11;
                    }
                    if (this.menuIndex == 3 && confirmPressed) {
                        GameState.touchPressed = true;
                        GameState.touchStartX = GameState.cellSize * 10;
                        GameState.touchStartY = GameState.cellSize * 14;
                    }
                    if (this.menuIndex == 4 && confirmPressed) {
                        GameState.touchPressed = true;
                        GameState.touchStartX = GameState.cellSize * 10;
                        GameState.touchStartY = GameState.cellSize * 17;
                    }
                    if (this.menuIndex == 5 && confirmPressed) {
                        GameState.touchPressed = true;
                        GameState.touchStartX = GameState.cellSize * 10;
                        GameState.touchStartY = GameState.cellSize * 20;
                    }
                    if (this.menuIndex == 6 && confirmPressed) {
                        GameState.touchPressed = true;
                        GameState.touchStartX = GameState.cellSize * 10;
                        GameState.touchStartY = GameState.cellSize * 23;
                    }
                    // The round flags are reset only after the keys above have been turned into
                    // touches.
                    GameView.textResources.resetRoundFlags();
                    // A saved-game state of 2 injects a touch on the saved-game band on every
                    // frame, so the menu resumes that game without waiting for input, unless the
                    // play-area test below replaces the touch.
                    if (this.savedGameState == 2) {
                        GameState.touchPressed = true;
                        GameState.touchStartX = GameState.cellSize * 11;
                        GameState.touchStartY = GameState.cellSize * 14;
                    }
                    // A touch in the cells from touchAreaLeft, touchAreaWidth wide, rows 14 to 24,
                    // is rewritten as a touch on the normal band, so it starts a normal game and
                    // overrides the synthetic touches set above.
                    if (TextResources.isTouchInCell(GameState.touchAreaLeft, 14, GameState.touchAreaWidth, 11)) {
                        GameState.touchPressed = true;
                        GameState.touchStartX = GameState.cellSize * 11;
                        GameState.touchStartY = GameState.cellSize * 1;
                        GameState.flurryParams.clear();
                        GameState.flurryParams.put("BS", "");
                        FlurryAgent.logEvent("Special2", GameState.flurryParams);
                    }
                    if (GameState.touchPressed) {
                        GameState.touchPressed = false;
                        boolean inColumn;
                        // touchMode 0 accepts any x across the screen; touchMode 1 requires x at
                        // 10 cells or more.
                        if (GameState.touchMode == 0) {
                            inColumn = GameState.touchStartX >= 0 && GameState.touchStartX < GameState.screenCols * GameState.cellSize;
                        } else {
                            inColumn = GameState.touchStartX >= GameState.cellSize * 10;
                        }
                        boolean startGame;
                        // difficultyMode records which game was chosen: 0 for the normal row, 1 for
                        // the brutal row. It picks startNormalGame or startBrutalGame below.
                        if (inColumn && GameState.touchStartY >= GameState.cellSize * 1 && GameState.touchStartY < GameState.cellSize * 4) {
                            GameState.difficultyMode = 0;
                            startGame = true;
                        } else if (inColumn && GameState.touchStartY >= GameState.cellSize * 4 && GameState.touchStartY < GameState.cellSize * 7) {
                            if (!GameState.brutalLocked) {
                                startGame = true;
                                GameState.difficultyMode = 1;
                            } else {
                                // On a locked brutal row the touch only shows a toast and queues
                                // the error sound; no game starts.
                                GameView.gamesHelper.showToast(ctx.getString(R.string.bt_brutal_not_allowed), 1);
                                GameState.soundFlags = 0x20000;
                                startGame = false;
                            }
                        } else {
                            startGame = false;
                        }
                        // Every break inside this handler leaves the phase switch, so a started or
                        // resumed game never reaches the showTitle call after the menu block.
                        if (startGame) {
                            if (GameState.difficultyMode == 0) {
                                GameView.textResources.startNormalGame();
                            } else {
                                GameView.textResources.startBrutalGame();
                            }
                            GameState.runReady = false;
                            GameState.soundFlags = 2;
                            // When sessionCount is 0 the shop opens instead of logging the game
                            // start.
                            if (GameState.sessionCount == 0) {
                                GameView.gameLoop.openShop();
                                break;
                            }
                            GameView.gameLoop.logGameStart();
                            break;
                        }
                        // Sound toggle band: the muted flag flips and the cursor moves to row 2.
                        if (inColumn && GameState.touchStartY >= GameState.cellSize * 11 && GameState.touchStartY < GameState.cellSize * 14) {
                            GameState.muted = !GameState.muted;
                            GameState.soundFlags = 2;
                            this.menuIndex = 2;
                        }
                        // Saved-game band. Without a saved game it only plays the error sound.
                        // With one, one credit is added and the saved game is prepared and
                        // started, with the branch below chosen by whether it was quit (1) or
                        // saved (2).
                        if (inColumn && GameState.touchStartY >= GameState.cellSize * 14 && GameState.touchStartY < GameState.cellSize * 17) {
                            GameState.soundFlags = 2;
                            this.menuIndex = 3;
                            if (this.savedGameState != 1 && this.savedGameState != 2) {
                                GameState.soundFlags = 0x20000;
                            } else {
                                GameView.gamesHelper.setLevelIndex(GameView.gamesHelper.getLevelIndex() + 1);
                                GameView.textResources.reset();
                                GameView.textResources.prepareSavedGame(ctx);
                                if (GameState.difficultyMode == 0) {
                                    GameView.textResources.startNormalGame();
                                } else {
                                    GameView.textResources.startBrutalGame();
                                }
                                GameState.runReady = false;
                                if (this.savedGameState == 1) {
                                    FlurryAgent.logEvent("SG_Quit");
                                    GameState.quitCount++;
                                    GameState.shareFlag = true;
                                    GameView.gameLoop.logGameStart();
                                    break;
                                }
                                if (this.savedGameState == 2) {
                                    // The current Unix time in seconds minus 1000000000, less
                                    // saveTime, gives the seconds since the save. For example, now
                                    // 1700000030 and saveTime 700000010 give 20, which is under
                                    // 22, so savedBonus is 12; a result of 30 would give 4.
                                    int secs = (int) (System.currentTimeMillis() / 1000L - 1000000000L) - GameState.saveTime;
                                    if (secs < 22) {
                                        GameState.savedBonus = 12;
                                        GameState.flurryParams.clear();
                                        GameState.flurryParams.put("secs", secs + "");
                                        FlurryAgent.logEvent("Options_PlaySavedGame", GameState.flurryParams);
                                    } else {
                                        GameState.savedBonus = 4;
                                    }
                                    GameState.flurryParams.clear();
                                    GameState.flurryParams.put("Rew", GameState.rewardCount + "");
                                    GameState.flurryParams.put("Secs", secs + "");
                                    FlurryAgent.logEvent("SG_Ad", GameState.flurryParams);
                                    GameState.shareFlag = true;
                                    GameView.gameLoop.logGameStart();
                                    break;
                                }
                            }
                        }
                        // gpgsIconX -1 is set on entering the Play Games menu, which sets its
                        // own anchor.
                        if (inColumn && GameState.touchStartY >= GameState.cellSize * 17 && GameState.touchStartY < GameState.cellSize * 20) {
                            // Opening the Play Games page clears the board and selects its first
                            // row.
                            GameState.soundFlags = 2;
                            GameState.touchPressed = false;
                            GameView.boardRenderer.clearBaseLayer();
                            this.menuIndex = 0;
                            GameState.gpgsIconX = -1;
                            GameState.phase = 4;
                        }
                        if (inColumn && GameState.touchStartY >= GameState.cellSize * 20 && GameState.touchStartY < GameState.cellSize * 23) {
                            // touchMode cycles 0, 1, 0.
                            GameState.touchMode++;
                            if (GameState.touchMode == 2) {
                                GameState.touchMode = 0;
                            }
                            GameState.soundFlags = 2;
                            this.menuIndex = 5;
                        }
                        // Gamepad band: with a gamepad the mapping page (step 5) opens; without
                        // one a top toast and the error sound play, and the cursor stays on row 6.
                        if (inColumn && GameState.touchStartY >= GameState.cellSize * 23 && GameState.touchStartY < GameState.cellSize * 26) {
                            this.menuIndex = 6;
                            if (GameState.bluetoothConnected) {
                                GameState.soundFlags = 2;
                                GameState.touchPressed = false;
                                GameView.boardRenderer.clearBaseLayer();
                                this.menuIndex = 0;
                                GameState.phase = 5;
                                break;
                            }
                            GameView.gamesHelper.showTopToast(ctx.getString(R.string.bt_gamepad_not_connected), 1);
                            GameState.soundFlags = 0x20000;
                        }
                    }
                    // Leaves step 2; the showTitle block below runs only when the menu block was
                    // skipped.
                    break;
                }
                // Reached when a modal is open or a back-type key is held: the title is reopened,
                // the round flags reset, the jingle plays and one is added to the credit count.
                showTitle(ctx);
                GameView.textResources.resetRoundFlags();
                GameView.soundPlayer.playIntroJingle();
                GameView.gamesHelper.setLevelIndex(GameView.gamesHelper.getLevelIndex() + 1);
                break;
            }
            case 4: {
                GameState.showSocialIcons = true;
                GameState.showOptionArrow = true;
                GameState.showPrivacy = true;
                GameView.gameLoop.drawFrame();
                GameState.showSocialIcons = false;
                GameState.showOptionArrow = false;
                GameState.showPrivacy = false;
                boolean backKeyHeld = GameState.overlayHeld | GameState.menuHeld | GameState.keyPause;
                // Same guard as on the main page: a modal or a back-type key skips the page and
                // leaves through the block at the end.
                if (!GameState.modalOpen && !backKeyHeld) {
                    int menuCol = (GameState.screenCols - 28) / 2;
                    int width2 = GameState.screenCols / 2 - 16;
                    switch (this.menuIndex) {
                        case 0:
                            GameState.cursorX = menuCol + 6 + 17;
                            GameState.cursorY = 14;
                            break;
                        case 1:
                            GameState.cursorX = menuCol + 6 + 17;
                            GameState.cursorY = 18;
                            break;
                        case 2:
                            GameState.cursorX = menuCol + 6 + 17 - 3;
                            GameState.cursorY = 22;
                            break;
                        default:
                            break;
                    }

                    GameView.boardRenderer.writeCharsToLayer(this.playGamesHeaderLabel, menuCol + 3, 2, 0);
                    GameView.boardRenderer.writeCharsToLayer(this.goBackLabel, menuCol + 8, 22, 3);
                    GameView.boardRenderer.writeCharsToLayer(this.blankLine, 0, 7, 3);
                    GameView.boardRenderer.writeCharsToLayer(this.blankLine, 0, 8, 3);
                    GameView.boardRenderer.writeCharsToLayer(this.blankLine, 0, 9, 3);
                    if (GameView.gamesHelper.isSignedIn()) {
                        String nameText = GameView.gamesHelper.getPlayerId();
                        if (nameText == null) {
                            nameText = "???";
                        }
                        // The player id is drawn in lower case after the signed-in label; a null
                        // id shows three question marks.
                        char[] writeText = nameText.toLowerCase().toCharArray();
                        // Centres the 11-cell label plus the name. With 40 columns and a 9-letter
                        // name, 20 - 10 gives column 10 and the name starts at column 21; long
                        // names are clamped at 0.
                        int nameX = (GameState.screenCols / 2) - ((nameText.length() + 11) / 2);
                        if (nameX < 0) {
                            nameX = 0;
                        }
                        GameView.boardRenderer.writeCharsToLayer(this.signedInLabel, nameX, 7, 0);
                        GameView.boardRenderer.writeTextToLayer(writeText, nameX + 11, 7, 1, nameText.length());
                        GameView.boardRenderer.writeCharsToLayer(this.signOutLabel, menuCol + 11, 9, 3);
                    } else {
                        GameView.boardRenderer.writeCharsToLayer(this.notSignedInLabel, menuCol + 7, 7, 0);
                        GameView.boardRenderer.writeCharsToLayer(this.signInLabel, menuCol + 11, 9, 3);
                    }
                    // Anchor column for the Play Games icon on this page.
                    GameState.gpgsIconX = menuCol + 11;
                    // Both viewing rows are dimmed while signed out, but they still react to
                    // touches.
                    if (GameView.gamesHelper.isSignedIn()) {
                        GameView.boardRenderer.writeCharsToLayer(this.viewLeaderboardsLabel, menuCol + 6, 14, 3);
                        GameView.boardRenderer.writeCharsToLayer(this.viewAchievementsLabel, menuCol + 6, 18, 3);
                    } else {
                        GameView.boardRenderer.writeCharsToLayer(this.viewLeaderboardsLabel, menuCol + 6, 14, 2);
                        GameView.boardRenderer.writeCharsToLayer(this.viewAchievementsLabel, menuCol + 6, 18, 2);
                    }
                    // Column for the social icons drawn while showSocialIcons is raised.
                    GameState.socialIconX = menuCol + 6;
                    // Up and down wrap through 0..2.
                    if (GameState.keyUp) {
                        this.menuIndex--;
                        if (this.menuIndex < 0) {
                            this.menuIndex = 2;
                        }
                    }
                    if (GameState.keyDown) {
                        this.menuIndex++;
                        if (this.menuIndex == 3) {
                            this.menuIndex = 0;
                        }
                    }
                    boolean confirmPressed = GameState.actionB | GameState.actionC | GameState.actionA | GameState.actionD | GameState.actionE
                            | GameState.actionF;
                    // Keyboard selections set only touchStartY (13, 17, 21 cells), landing in the
                    // Leaderboards, Achievements and Back bands. The sign in/out band (6 to 11
                    // cells) is not reached from these keys.
                    if (this.menuIndex == 0 && confirmPressed) {
                        GameState.touchPressed = true;
                        GameState.touchStartY = GameState.cellSize * 13;
                    }
                    if (this.menuIndex == 1 && confirmPressed) {
                        GameState.touchPressed = true;
                        GameState.touchStartY = GameState.cellSize * 17;
                    }
                    if (this.menuIndex == 2 && confirmPressed) {
                        GameState.touchPressed = true;
                        GameState.touchStartY = GameState.cellSize * 21;
                    }
                    GameView.textResources.resetRoundFlags();
                    // waitCounter drops by one per frame while this page runs. A signed-out tap on
                    // leaderboards or achievements calls through only when it is 0 and then sets
                    // it to 180, so such calls happen at most once per 180 frames.
                    if (GameState.waitCounter != 0) {
                        GameState.waitCounter--;
                    }
                    // The privacy-policy cells at the bottom left are tested before the other
                    // touches and end the frame.
                    if (TextResources.isTouchInCell(0, 23, 10, 3)) {
                        GameState.touchPressed = false;
                        openPrivacyPolicy();
                        break;
                    }
                    if (GameState.touchPressed) {
                        GameState.touchPressed = false;
                        // The bands overlap (12 to 17 with 16 to 21, and 16 to 21 with 20 to 25);
                        // the else-if order sends y at 16 cells to leaderboards and y at 20 to
                        // achievements.
                        if (GameState.touchStartY >= GameState.cellSize * 6 && GameState.touchStartY < GameState.cellSize * 11) {
                            GameState.soundFlags = 2;
                            GameView.gameLoop.drawFrame();
                            if (GameView.gamesHelper.isSignedIn()) {
                                GameView.gamesHelper.signOutAndNotify();
                                FlurryAgent.logEvent("GPGS_ManuallyLoggedOff");
                            } else {
                                GameView.gamesHelper.requestSignIn();
                                FlurryAgent.logEvent("GPGS_ManuallyLoggedOn");
                            }
                        } else if (GameState.touchStartY >= GameState.cellSize * 12 && GameState.touchStartY < GameState.cellSize * 17) {
                            GameState.soundFlags = 2;
                            GameView.gameLoop.drawFrame();
                            if (GameView.gamesHelper.isSignedIn()) {
                                GameView.gamesHelper.showLeaderboards();
                                FlurryAgent.logEvent("GPGS_ViewedLeaderboards");
                            } else if (GameState.waitCounter == 0) {
                                GameView.gamesHelper.showLeaderboards();
                                GameState.waitCounter = 180;
                            }
                        } else if (GameState.touchStartY >= GameState.cellSize * 16 && GameState.touchStartY < GameState.cellSize * 21) {
                            GameState.soundFlags = 2;
                            GameView.gameLoop.drawFrame();
                            if (GameView.gamesHelper.isSignedIn()) {
                                GameView.gamesHelper.showAchievements();
                                FlurryAgent.logEvent("GPGS_ViewedAchievements");
                            } else if (GameState.waitCounter == 0) {
                                GameView.gamesHelper.showAchievements();
                                GameState.waitCounter = 180;
                            }
                        } else if (GameState.touchStartY >= GameState.cellSize * 20 && GameState.touchStartY < GameState.cellSize * 25) {
                            // Back sets modalOpen, so the next frame skips the page and leaves
                            // through the block below.
                            GameState.modalOpen = true;
                        }
                    }
                    break;
                }
                // Leaving the Play Games page clears modalOpen, wipes the board and parks the
                // arrow at row 30, beyond the 25 drawn rows. Step 2 then resumes with row 4, the
                // Play Games row, selected.
                GameState.modalOpen = false;
                GameView.boardRenderer.clearBaseLayer();
                GameView.textResources.resetRoundFlags();
                GameState.soundFlags = 2;
                GameState.cursorY = 30;
                this.menuIndex = 4;
                GameState.phase = 2;
                break;
            }
            case 5: {
                GameState.showOptionArrow = true;
                GameView.gameLoop.drawFrame();
                GameState.showOptionArrow = false;
                // viewW is the 28-cell layout origin.
                int viewW = (GameState.screenCols - 28) / 2;
                int yOff = GameState.screenCols / 2 - 16;
                switch (this.menuIndex) {
                    case 0:
                        GameState.cursorX = viewW + 6 + 15;
                        GameState.cursorY = 6;
                        break;
                    case 1:
                        GameState.cursorX = viewW + 6 + 15;
                        GameState.cursorY = 9;
                        break;
                    case 2:
                        GameState.cursorX = viewW + 6 + 15;
                        GameState.cursorY = 12;
                        break;
                    case 3:
                        GameState.cursorX = viewW + 6 + 15;
                        GameState.cursorY = 15;
                        break;
                    case 4:
                        GameState.cursorX = viewW + 6 + 17;
                        GameState.cursorY = 18;
                        break;
                    case 5:
                        GameState.cursorX = viewW + 6 + 16;
                        GameState.cursorY = 22;
                        break;
                    default:
                        break;
                }

                GameView.boardRenderer.writeCharsToLayer(this.mapGamepadLabel, viewW + 3, 2, 0);
                GameView.boardRenderer.writeCharsToLayer(this.endMappingLabel, viewW + 6, 22, 3);
                GameView.boardRenderer.writeCharsToLayer(this.buttonALabel, viewW + 6, 6, 3);
                GameView.boardRenderer.writeCharsToLayer(this.buttonBLabel, viewW + 6, 9, 3);
                GameView.boardRenderer.writeCharsToLayer(this.buttonXLabel, viewW + 6, 12, 3);
                GameView.boardRenderer.writeCharsToLayer(this.buttonYLabel, viewW + 6, 15, 3);
                GameView.boardRenderer.writeCharsToLayer(this.leftThumbstickLabel, viewW + 4, 18, 3);
                // Each toggle is 0 or 1 and shows laser or bombs beside its button; the thumbstick
                // row uses the fifth toggle.
                if (GameState.optionToggle0 == 0) {
                    GameView.boardRenderer.writeCharsToLayer(this.laserLabel, viewW + 6 + 10, 6, 3);
                } else {
                    GameView.boardRenderer.writeCharsToLayer(this.bombsLabel, viewW + 6 + 10, 6, 3);
                }
                if (GameState.optionToggle1 == 0) {
                    GameView.boardRenderer.writeCharsToLayer(this.laserLabel, viewW + 6 + 10, 9, 3);
                } else {
                    GameView.boardRenderer.writeCharsToLayer(this.bombsLabel, viewW + 6 + 10, 9, 3);
                }
                if (GameState.optionToggle2 == 0) {
                    GameView.boardRenderer.writeCharsToLayer(this.laserLabel, viewW + 6 + 10, 12, 3);
                } else {
                    GameView.boardRenderer.writeCharsToLayer(this.bombsLabel, viewW + 6 + 10, 12, 3);
                }
                if (GameState.optionToggle3 == 0) {
                    GameView.boardRenderer.writeCharsToLayer(this.laserLabel, viewW + 6 + 10, 15, 3);
                } else {
                    GameView.boardRenderer.writeCharsToLayer(this.bombsLabel, viewW + 6 + 10, 15, 3);
                }
                if (GameState.optionToggle4 == 0) {
                    GameView.boardRenderer.writeCharsToLayer(this.laserLabel, viewW + 4 + 14, 18, 3);
                } else {
                    GameView.boardRenderer.writeCharsToLayer(this.bombsLabel, viewW + 4 + 14, 18, 3);
                }
                // Up and down wrap through 0..5.
                if (GameState.keyUp) {
                    this.menuIndex--;
                    if (this.menuIndex < 0) {
                        this.menuIndex = 5;
                    }
                }
                if (GameState.keyDown) {
                    this.menuIndex++;
                    if (this.menuIndex == 6) {
                        this.menuIndex = 0;
                    }
                }
                boolean doneSelected;
                // Unlike the other pages, overlayHeld counts as a confirm here and actionE counts
                // as back. A confirm on rows 0 to 4 flips that row's toggle with XOR, and on row 5
                // ends the mapping.
                if (GameState.actionB | GameState.overlayHeld | GameState.actionC | GameState.actionA | GameState.actionD | GameState.actionF) {
                    switch (this.menuIndex) {
                        case 0:
                            GameState.optionToggle0 ^= 1;
                            doneSelected = false;
                            break;
                        case 1:
                            GameState.optionToggle1 ^= 1;
                            doneSelected = false;
                            break;
                        case 2:
                            GameState.optionToggle2 ^= 1;
                            doneSelected = false;
                            break;
                        case 3:
                            GameState.optionToggle3 ^= 1;
                            doneSelected = false;
                            break;
                        case 4:
                            GameState.optionToggle4 ^= 1;
                            doneSelected = false;
                            break;
                        case 5:
                            doneSelected = true;
                            break;
                        default:
                            doneSelected = false;
                            break;
                    }
                } else {
                    doneSelected = false;
                }
                boolean backKeyHeld = GameState.menuHeld | GameState.keyPause | GameState.actionE;
                GameView.textResources.resetRoundFlags();
                // If the gamepad disconnects, modalOpen is forced so that this same frame closes
                // the page.
                if (!GameState.bluetoothConnected) {
                    GameState.modalOpen = true;
                }
                // The page stays open unless a modal is open, a back key is held or end mapping
                // was confirmed.
                if (!GameState.modalOpen && !backKeyHeld && !doneSelected) {
                    break;
                }
                GameState.modalOpen = false;
                GameView.boardRenderer.clearBaseLayer();
                GameView.textResources.resetRoundFlags();
                // Settings are saved on leaving, which keeps the toggles.
                GameView.textResources.saveSettings(MainActivity.getAppContext());
                GameState.soundFlags = 2;
                GameState.cursorY = 30;
                // Returns to step 2 with the cursor on the gamepad row.
                this.menuIndex = 6;
                GameState.phase = 2;
                break;
            }
            default:
                break;
        }
    }

/**
 * Runs the video-ad offers as a per-frame state machine. adType picks the offer and
 * GameState.phase the step. The steps are the offer (1), waiting for the video (2), the reward
 * (3), the no-ad notice (4), the failed or skipped screens (5, 6) and the free-credit countdown
 * for top-ups (7).
 */
    /**
     * Called once per frame. Several branches block inside this call by looping on
     * gameLoop.tick(), so one call can run hundreds of ticks.
     */
    void updateOffers(Context context) {
        // 28-cell layout origin shared by every step's panel and cursor.
        int menuCol = (GameState.screenCols - 28) / 2;

        switch (GameState.phase) {
            case 0: {
                // Step 0 runs once per offer: touch and cursor are cleared and the right-hand
                // button is lit first, except that the top-up panel starts on its first row.
                GameState.touchPressed = false;
                GameState.cursorY = 30;
                buttonIndex = 1;
                // types 10 and 11 are the credit top-up offers
                if (adType != 10 && adType != 11) {
                    // Types other than the two top-up offers OR bit 0x10000 into soundFlags on
                    // entry.
                    GameState.soundFlags |= 0x10000;
                }
                GameState.phase = 1;
                if (adType == 10) {
                    buttonIndex = 0;
                }
                break;
            }

            case 1: { // pause while options are chosen by users
                // modalTick and tickActive are raised only around this tick and cleared right
                // after it.
                GameState.modalTick = true;
                tickActive = true;
                GameView.gameLoop.tick();
                GameState.modalTick = false;
                tickActive = false;

                int choice;
                if (adType != 10) {
                    // Both buttons share cursor row 16; the arrow goes after the left caption or
                    // at the right edge.
                    GameState.cursorY = 16;
                    switch (buttonIndex) { // which button is lit
                        case 0:
                            GameState.cursorX = menuCol + 2 + 3;
                            break;
                        case 1:
                            GameState.cursorX = menuCol + 26;
                            break;
                        default:
                            break;
                    }
                    if (GameState.keyLeft || GameState.keyRight) {
                        buttonIndex ^= 1;
                    }
                    // Any confirm key turns the lit button into choice 1 for the left and 2 for
                    // the right; type 10 reads its own keys further down.
                    if (!GameState.keyCenter && !GameState.keyEnter && !GameState.keySpace && !GameState.keyButtonA && !GameState.keyButtonB) {
                        choice = 0;
                    } else {
                        choice = buttonIndex + 1;
                    }
                } else {
                    choice = 0;
                }

                int yes;
                int no;
                // Touch cells for the two buttons. Any non-zero layout shifts both 10 columns
                // right; with menuCol at 6, the left cell moves from column 6 to 16.
                if (GameState.touchMode == 0) {
                    // Despite the names, yes covers the left cells, under the no caption, and no
                    // covers the right cells, under yes. A touch in yes gives choice 1 and a touch
                    // in no gives choice 2.
                    yes = menuCol + 0;
                    no = menuCol + 22;
                } else {
                    yes = menuCol + 0 + 10;
                    no = menuCol + 22 + 10;
                }

                // The left button is tested first, so a key choice of 1 or a touch on the left
                // wins; the extra tick lets the click sound play before the panel changes.
                if (adType != 10 && (GameState.touchPressed || choice != 0)) {
                    if (choice == 1 || GameView.textResources.isTouchInCell(yes, 14, 6, 5)) {
                        GameState.touchPressed = false;
                        GameState.soundFlags |= 2; // clicked ad
                        GameView.gameLoop.tick();
                        choice = 1;
                    } else if (choice == 2 || GameView.textResources.isTouchInCell(no, 14, 6, 5)) {
                        GameState.touchPressed = false;
                        GameState.soundFlags |= 2; // clicked ad
                        GameView.gameLoop.tick();
                        choice = 2;
                    }
                }
                if (adType != 10) {
                    GameView.textResources.resetRoundFlags();
                }

                // The panel is redrawn every frame, and drawPanel also records its origin for
                // drawHighlight.
                int panelX = menuCol + 0;
                drawPanel(panelX, 6);

                // Every type redraws its text on every frame. In types 1 to 6, the left button
                // returns to screen 7 with startTime back-dated by one second. The right button is
                // logged here and then goes on to the video request below.
                switch (adType) {
                    case 1:
                        GameView.boardRenderer.writeCharsToLayer(oneLifeLeftLabel, menuCol + 1, 10, 3);
                        GameView.boardRenderer.writeCharsToLayer(extraLifePromptLine1, menuCol + 3, 12, 3);
                        GameView.boardRenderer.writeCharsToLayer(extraLifePromptLine2, menuCol + 2, 13, 3);
                        GameView.boardRenderer.writeCharsToLayer(extraLifePromptLine3, menuCol + 11, 14, 3);
                        if (choice == 1) {
                            GameView.boardRenderer.restoreBlock();
                            GameState.startTime = System.currentTimeMillis() - 1000L;
                            GameState.screenState = 7;
                            GameState.phase = 1;
                            break;
                        }
                        if (choice == 2 && !isRetry) {
                            FlurryAgent.logEvent("Mon01_Acc_EOL1a_1LifeLeft");
                        }
                        break;
                    case 2:
                        GameView.boardRenderer.writeCharsToLayer(twoLivesLeftLabel, menuCol + 1, 10, 3);
                        GameView.boardRenderer.writeCharsToLayer(extraLifePromptLine1, menuCol + 3, 12, 3);
                        GameView.boardRenderer.writeCharsToLayer(extraLifePromptLine2, menuCol + 2, 13, 3);
                        GameView.boardRenderer.writeCharsToLayer(extraLifePromptLine3, menuCol + 11, 14, 3);
                        if (choice == 1) {
                            GameView.boardRenderer.restoreBlock();
                            GameState.startTime = System.currentTimeMillis() - 1000L;
                            GameState.screenState = 7;
                            GameState.phase = 1;
                            break;
                        }
                        if (choice == 2 && !isRetry) {
                            FlurryAgent.logEvent("Mon03_Acc_EOL1b_2LifeLeft");
                        }
                        break;
                    case 3:
                        GameView.boardRenderer.writeCharsToLayer(freeLifeLine1, menuCol + 2, 10, 3);
                        GameView.boardRenderer.writeCharsToLayer(freeLifeLine2, menuCol + 5, 11, 3);
                        GameView.boardRenderer.writeCharsToLayer(extraLifePromptLine1, menuCol + 3, 13, 3);
                        GameView.boardRenderer.writeCharsToLayer(doubleItPromptLabel, menuCol + 1, 14, 3);
                        if (choice == 1) {
                            GameView.boardRenderer.restoreBlock();
                            GameState.startTime = System.currentTimeMillis() - 1000L;
                            GameState.screenState = 7;
                            GameState.phase = 1;
                            break;
                        }
                        if (choice == 2 && !isRetry) {
                            FlurryAgent.logEvent("Mon05_Acc_EOL2_DblFrLife");
                        }
                        break;
                    case 4:
                        GameView.boardRenderer.writeCharsToLayer(boxSideLine, menuCol, 16, 1);
                        GameView.boardRenderer.writeCharsToLayer(watchVideoForLabel, menuCol + 2, 10, 3);
                        // creditsOffered is rewritten on every frame this offer is up; types 4, 5
                        // and 6 set it to 1, 2 and 3.
                        GameState.creditsOffered = 1;
                        if (choice == 1) {
                            // option selected - player watches an ad!
                            GameView.boardRenderer.restoreBlock();
                            GameState.startTime = System.currentTimeMillis() - 1000L;
                            GameState.screenState = 7;
                            GameState.phase = 1;
                            break;
                        }
                        if (choice == 2) {
                            if (!isRetry) {
                                FlurryAgent.logEvent("Mon07_Acc_EOL3a_1cred");
                            }
                            if (!isRetry) {
                                FlurryAgent.logEvent("Mon_Cred_TpGave1EOL");
                            }
                        }
                        break;
                    case 5:
                        GameView.boardRenderer.writeCharsToLayer(boxSideLine, menuCol, 16, 1);
                        GameView.boardRenderer.writeCharsToLayer(watchVideoForLabel, menuCol + 2, 10, 3);
                        GameState.creditsOffered = 2;
                        if (choice == 1) {
                            GameView.boardRenderer.restoreBlock();
                            GameState.startTime = System.currentTimeMillis() - 1000L;
                            GameState.screenState = 7;
                            GameState.phase = 1;
                            break;
                        }
                        if (choice == 2) {
                            if (!isRetry) {
                                FlurryAgent.logEvent("Mon09_Acc_EOL3b_2cred");
                            }
                            if (!isRetry) {
                                FlurryAgent.logEvent("Mon_Cred_TpGave2EOL");
                            }
                        }
                        break;
                    case 6:
                        GameView.boardRenderer.writeCharsToLayer(boxSideLine, menuCol, 16, 1);
                        GameView.boardRenderer.writeCharsToLayer(watchVideoForLabel, menuCol + 2, 10, 3);
                        GameState.creditsOffered = 3;
                        if (choice == 1) {
                            GameView.boardRenderer.restoreBlock();
                            GameState.startTime = System.currentTimeMillis() - 1000L;
                            GameState.screenState = 7;
                            GameState.phase = 1;
                            break;
                        }
                        if (choice == 2) {
                            if (!isRetry) {
                                FlurryAgent.logEvent("Mon11_Acc_EOL3c_3cred");
                            }
                            if (!isRetry) {
                                FlurryAgent.logEvent("Mon_Cred_TpGave3EOL");
                            }
                        }
                        break;
                    case 7:
                        GameView.boardRenderer.writeCharsToLayer(freeCreditPromptLine1, menuCol + 1, 10, 3);
                        GameView.boardRenderer.writeCharsToLayer(continuePromptLine1, menuCol + 2, 12, 3);

                        // Without continues, the last prompt line asks to continue the game. With
                        // continues, the panel is re-bordered and the reward type is chosen from
                        // continuesLeft.
                        if (!GameView.textResources.hasContinues()) {
                            GameView.boardRenderer.writeCharsToLayer(continuePromptLine2, menuCol + 9, 14, 3);
                        } else {
                            GameView.boardRenderer.writeCharsToLayer(boxSideLine, menuCol, 10, 1);
                            GameView.boardRenderer.writeCharsToLayer(boxSideLine, menuCol, 12, 1);
                            GameView.boardRenderer.writeCharsToLayer(boxSideLine, menuCol, 16, 1);
                            GameView.boardRenderer.writeCharsToLayer(watchVideoToLabel, menuCol + 3, 10, 3);
                            // 3 or 2 continues left pick continueRewardType 2; any other count
                            // picks 1.
                            if (GameState.continuesLeft != 3 && GameState.continuesLeft != 2) {
                                GameState.continueRewardType = 1;
                            } else {
                                GameState.continueRewardType = 2;
                            }
                        }

                        if (choice == 1) {
                            // Declining the continue asks the scheduler for a follow-up offer.
                            // Code 8 clears the panel area, runs 50 blocking ticks and restarts
                            // this flow as the credits offer; any other code goes to screen 8 at
                            // step 3.
                            int nextType = GameView.adScheduler.getRewardCodeSimple();
                            if (nextType == 8) {
                                clearBuffer();
                                for (int cc = 0; cc < 50; cc++) {
                                    GameView.gameLoop.tick();
                                }
                                onEndOfLevel(nextType);
                                break;
                            }
                            GameState.screenState = 8;
                            GameState.phase = 3;
                            break;
                        }
                        if (choice == 2) {
                            if (!isRetry) {
                                FlurryAgent.logEvent("Mon13_Acc_EOG1a_Cont");
                            }
                            // Accepting spends one continue when any remain, so continuesLeft does
                            // not go below 0 here.
                            GameState.continueDeclined = true;
                            if (GameState.continuesLeft != 0) {
                                GameState.continuesLeft--;
                            }
                            // With at most one continue left and no ad loaded, this blocks until
                            // an ad arrives or the wait is aborted. After that, the video request
                            // below checks waitForVideo again.
                            if (GameState.continuesLeft <= 1 && !GameView.adScheduler.waitForVideo() && !GameState.adWaitAborted) {
                                drawOption(panelX, 6, true);

                                // wait for an ad to become available, up to 1800 frames
                                int cc;
                                // Up to 1800 ticks, ending early when an ad is ready or the wait
                                // is aborted; a skip request counts only from tick 600.
                                for (cc = 0; cc < 1800; cc++) {
                                    GameState.modalTick = true;
                                    tickActive = true;
                                    GameView.gameLoop.tick();
                                    GameState.modalTick = false;
                                    tickActive = false;
                                    if (GameView.adScheduler.waitForVideo() || GameState.adWaitAborted) {
                                        break;
                                    }
                                    if (cc >= 600 && GameState.skipRequested) {
                                        GameState.skipRequested = false;
                                        break;
                                    }
                                    // cc & 0x30 steps through 0, 16, 32 and 48, so each dot frame
                                    // lasts 16 ticks and the four-frame cycle repeats every 64.
                                    switch (cc & 0x30) {
                                        case 0:
                                            GameView.boardRenderer.writeCharsToLayer(dotsFrame0, menuCol + 12, 15, 0);
                                            break;
                                        case 16:
                                            GameView.boardRenderer.writeCharsToLayer(dotsFrame1, menuCol + 12, 15, 0);
                                            break;
                                        case 32:
                                            GameView.boardRenderer.writeCharsToLayer(dotsFrame2, menuCol + 12, 15, 0);
                                            break;
                                        case 48:
                                            GameView.boardRenderer.writeCharsToLayer(dotsFrame3, menuCol + 12, 15, 0);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                GameState.flurryParams.clear();
                                // Ticks become seconds by dividing by 60, so a full 1800-tick wait
                                // logs 30.
                                int ccc = cc / 60;
                                GameState.flurryParams.put("Secs", "" + ccc);
                                FlurryAgent.logEvent("ContWait", GameState.flurryParams);
                            }
                        }
                        break;
                    case 8:
                        GameView.boardRenderer.writeCharsToLayer(boxSideLine, menuCol, 16, 1);
                        GameView.boardRenderer.writeCharsToLayer(watchVideoForLabel, menuCol + 2, 10, 3);
                        GameState.creditsOffered = 2;
                        // Only creditsTier of 3, 4 or 5 change the offered count; any other value
                        // leaves it at 2. The reward in sub-state 3 adds creditsTier as it is,
                        // whatever was offered.
                        switch (GameState.creditsTier) {
                            case 3:
                                GameState.creditsOffered = 3;
                                break;
                            case 4:
                                GameState.creditsOffered = 4;
                                break;
                            case 5:
                                GameState.creditsOffered = 5;
                                break;
                            default:
                                break;
                        }
                        if (choice == 1) {
                            // Declining the credits goes to screen 8 at step 3 with no reward.
                            GameState.screenState = 8;
                            GameState.phase = 3;
                            break;
                        }
                        if (choice == 2) {
                            if (!isRetry) {
                                GameState.flurryParams.clear();
                                GameState.flurryParams.put("creds", "" + GameState.creditsTier);
                                FlurryAgent.logEvent("Mon15_Acc_EOG1b_Creds", GameState.flurryParams);
                            }
                            if (!isRetry) {
                                FlurryAgent.logEvent("Mon_Cred_TpGave2EOG");
                            }
                        }
                        break;
                    case 9:
                        GameView.boardRenderer.writeCharsToLayer(nearHighScoreLine1, menuCol + 1, 9, 3);
                        GameView.boardRenderer.writeCharsToLayer(nearHighScoreLine2, menuCol + 4, 10, 3);
                        GameView.boardRenderer.writeCharsToLayer(freeCreditPromptLine1, menuCol + 1, 12, 3);
                        GameView.boardRenderer.writeCharsToLayer(continuePromptLine1, menuCol + 2, 13, 3);
                        GameView.boardRenderer.writeCharsToLayer(continuePromptLine2, menuCol + 9, 14, 3);

                        if (choice == 1) {
                            GameState.screenState = 8;
                            GameState.phase = 3;
                            break;
                        }
                        if (choice == 2) {
                            if (!isRetry) {
                                FlurryAgent.logEvent("Mon17_Acc_EOG2_LBoard");
                            }
                            // Accepting this offer raises showLeaderboard and then requests the
                            // video below.
                            GameState.showLeaderboard = true;
                        }
                        break;

                    case 10: { // ad to top up credits, or buy them
                        // Type 10 shows three rows instead of two buttons: free credits for a
                        // video, buy credits, and later.
                        GameView.boardRenderer.writeCharsToLayer(boxSideLine, menuCol, 7, 1);
                        GameView.boardRenderer.writeCharsToLayer(blankShortLine, menuCol + 1, 16, 0);
                        GameView.boardRenderer.writeCharsToLayer(laterLabel, menuCol + 2, 17, 0);
                        GameState.creditsPanelShown = true;
                        GameView.boardRenderer.writeCharsToLayer(sevenFreeCreditsLabel, menuCol + 1, 10, 3);
                        // While blinkCounter is 0 to 29 and bit 1 of frameCounter is set, the
                        // free-credits line is blanked, so it blinks two frames on and two off for
                        // half of each 60-frame cycle.
                        if (blinkCounter >= 0 && blinkCounter < 30 && (GameState.frameCounter & 2) == 2) {
                            GameView.boardRenderer.writeCharsToLayer(blankShortLine, menuCol + 1, 10, 3);
                        }
                        GameView.boardRenderer.writeCharsToLayer(buyCreditsLabel, menuCol + 6, 13, 3);
                        GameView.boardRenderer.writeCharsToLayer(adsForCreditsLabel, menuCol + 1, 14, 3);
                        if (blinkCounter >= 30 && blinkCounter < 60 && (GameState.frameCounter & 2) == 2) {
                            GameView.boardRenderer.writeCharsToLayer(blankShortLine, menuCol + 1, 13, 3);
                            GameView.boardRenderer.writeCharsToLayer(blankShortLine, menuCol + 1, 14, 3);
                        }
                        // Pre-increment: blinkCounter runs 0..59 and wraps to 0.
                        if (++blinkCounter >= 60) {
                            blinkCounter = 0;
                        }

                        // The pre-decrement and pre-increment wrap buttonIndex through 0..2 with
                        // one test each.
                        if (GameState.keyUp && --buttonIndex < 0) {
                            buttonIndex = 2;
                        }
                        if (GameState.keyDown && ++buttonIndex == 3) {
                            buttonIndex = 0;
                        }

                        // The cursor goes after the selected row's text, on rows 10, 13 and 17.
                        switch (buttonIndex) {
                            case 0:
                                GameState.cursorX = menuCol + 27;
                                GameState.cursorY = 10;
                                break;
                            case 1:
                                GameState.cursorX = menuCol + 21;
                                GameState.cursorY = 13;
                                break;
                            case 2:
                                GameState.cursorX = menuCol + 7;
                                GameState.cursorY = 17;
                                break;
                            default:
                                break;
                        }
                        // The right arrow or a confirm key turns rows 0, 1 and 2 into choices 2, 3
                        // and 4: watch, buy and later.
                        if (!GameState.keyRight && !GameState.keyCenter && !GameState.keyEnter && !GameState.keySpace && !GameState.keyButtonA && !GameState.keyButtonB) {
                            choice = 0;
                        } else {
                            choice = buttonIndex + 2;
                        }
                        GameView.textResources.resetRoundFlags();
                        // Touch cells start two columns right of the left panel cell: rows 9 to 11
                        // watch, 13 to 14 buy, and 17 to 18 later.
                        int buttonX = yes + 2;
                        if (GameView.textResources.isTouchInCell(buttonX, 9, 26, 3) || choice == 2) {
                            GameState.touchPressed = false;
                            GameView.soundPlayer.queueSelectSound();
                            choice = 2; // watch ad
                        }
                        if (GameView.textResources.isTouchInCell(buttonX, 13, 26, 2) || choice == 3) {
                            // A touch becomes the purchase choice only once billing setup is done;
                            // before that, an event with a setup note is logged and the touch is
                            // not cleared.
                            if (MainActivity.billing.isSetupDone()) {
                                GameState.touchPressed = false;
                                GameView.soundPlayer.queueSelectSound();
                                choice = 3; // use billing
                            } else {
                                GameState.flurryParams.clear();
                                GameState.flurryParams.put("Setup not done", "");
                                FlurryAgent.logEvent("Mon20_Acc_Cred_IAP2", GameState.flurryParams);
                            }
                        }
                        if (GameView.textResources.isTouchInCell(buttonX, 17, 6, 2) || choice == 4) {
                            GameState.touchPressed = false;
                            GameView.soundPlayer.queueSelectSound();
                            // Later becomes choice 1, the same value the two-button offers use for
                            // the left button.
                            choice = 1; // cancel
                        }
                        if (promptFrames == 10 || promptFrames == 20 || promptFrames == 30 || promptFrames == 40) {
                            GameState.soundFlags |= 0x20000;
                        }
                        promptFrames++;

                        // Refusing the top-up logs the refusal and goes straight to the title.
                        if (choice == 1) {
                            FlurryAgent.logEvent("Mon_Cred_ToppedUpRefused2");
                            showTitle(context);
                        } else if (choice == 2) {
                            if (!isRetry) {
                                FlurryAgent.logEvent("Mon19_Acc_Cred_TopUp2");
                            }
                            // The sound cue restarts from frame 0 after a watch request.
                            promptFrames = 0;
                            // creditWaitPending allows one blocking wait for an ad each time it is
                            // set: up to 840 ticks, with a skip request counted from tick 420. It
                            // is cleared afterwards whether or not an ad arrived.
                            if (GameState.creditWaitPending) {
                                if (!GameView.adScheduler.waitForVideo() && !GameState.adWaitAborted) {
                                    drawOption(panelX, 6, false);
                                    // wait for an ad to become available, up to 840 frames
                                    int cc;
                                    for (cc = 0; cc < 840; cc++) {
                                        GameState.modalTick = true;
                                        tickActive = true;
                                        GameView.gameLoop.tick();
                                        GameState.modalTick = false;
                                        tickActive = false;
                                        if (GameView.adScheduler.waitForVideo() || GameState.adWaitAborted) {
                                            break;
                                        }
                                        if (cc >= 420 && GameState.skipRequested) {
                                            GameState.skipRequested = false;
                                            break;
                                        }

                                        switch (cc & 0x30) {
                                            case 0:
                                                GameView.boardRenderer.writeCharsToLayer(dotsFrame0, menuCol + 12, 15, 0);
                                                break;
                                            case 16:
                                                GameView.boardRenderer.writeCharsToLayer(dotsFrame1, menuCol + 12, 15, 0);
                                                break;
                                            case 32:
                                                GameView.boardRenderer.writeCharsToLayer(dotsFrame2, menuCol + 12, 15, 0);
                                                break;
                                            case 48:
                                                GameView.boardRenderer.writeCharsToLayer(dotsFrame3, menuCol + 12, 15, 0);
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                    GameState.flurryParams.clear();

                                    // Dividing by 60 makes a full 840-tick wait log 14.
                                    int elapsed = cc / 60;
                                    GameState.flurryParams.put("Secs", "" + elapsed);
                                    FlurryAgent.logEvent("Cred0Wait", GameState.flurryParams);
                                }
                                GameState.creditWaitPending = false;
                            }
                        } else if (choice == 3) {
                            FlurryAgent.logEvent("Mon20_Acc_Cred_IAP2");
                            MainActivity.billing.startPurchase();
                        }

                        // Once the count reaches 999, the flow goes to the title, runs 100
                        // blocking ticks with a sound every 20, and forces choice 1 so that no
                        // video is requested.
                        if (GameView.gamesHelper.getLevelIndex() >= 999) {
                            GameState.touchPressed = false;
                            showTitle(context);
                            for (int i = 0; i < 5; ++i) {
                                for (int j = 0; j < 20; ++j) {
                                    tickActive = true;
                                    GameView.gameLoop.tick();
                                    tickActive = false;
                                }
                                GameState.soundFlags |= 0x8000;
                            }
                            choice = 1;
                        }
                        break;
                    }

                    case 11:
                        // Type 11 has no prompt: choice 2 on its first frame requests the video at
                        // once.
                        choice = 2;
                        break;

                    default:
                        break;
                }
                // Any choice stops all sounds before leaving the prompt.
                if (choice != 0) {
                    GameView.soundPlayer.stopAllSounds();
                }
                // choice 2 is acceptance for every type; the acceptance counters rise only on a
                // first attempt, not on a retry.
                if (choice == 2) {
                    if (!isRetry) {
                        ++GameState.adsAccepted;
                    }
                    if (!isRetry) {
                        ++GameState.adsAcceptedTotal;
                    }
                    // waitForVideo true means an ad is ready. The game loop is suspended, music is
                    // paused when enabled, the cueing panel is shown for 12 frames and the video
                    // starts, and step 2 then waits for its outcome.
                    if (GameView.adScheduler.waitForVideo()) {
                        // watch the video here
                        GameState.lastAdType = adType;
                        GameView.gameLoop.suspend();
                        if (GameState.musicEnabled) {
                            GameState.musicPaused = true;
                        }
                        GameState.startTime = System.currentTimeMillis();
                        // dialogState 1 marks the video as pending. Sub-state 2 waits for it to
                        // become 2 (done), 3 (skipped) or 4 (error).
                        GameState.dialogState = 1;
                        GameState.adStartTime = System.currentTimeMillis();
                        GameState.adWaitLoops = 0;
                        GameState.adWaitFrames = 0;
                        drawSpecialItem(panelX, 6);
                        GameView.adScheduler.showVideoAd(adType);
                        GameState.phase = 2;
                    } else {
                        // With no ad, both unavailable counters rise, and a new ad request starts
                        // unless one is already pending.
                        ++GameState.adsUnavailable;
                        ++GameState.adsUnavailableTotal;
                        FlurryAgent.logEvent("Mon_NoAdsAvail_AdNtWk2");

                        if (adType == 10) {
                            FlurryAgent.logEvent("Mon_Cred_ToppedUp1CredNA2");
                        }

                        // Top-ups go to the free-credit countdown (step 7); other types show the
                        // no-ad notice (step 4).
                        if (adType == 10) {
                            GameState.startTime = System.currentTimeMillis();
                            GameState.phase = 7;
                        } else {
                            GameState.startTime = System.currentTimeMillis();
                            GameState.phase = 4;
                        }
                        if (!GameState.adRequestPending) {
                            GameView.adScheduler.cacheVideoAd();
                        }
                    }
                }
                break;
            }
            case 2: { // waiting for the external ad to finish
                // While the ad overlay is up, the frame returns without ticking or counting.
                if (GameState.adOverlayActive) {
                    break;
                }

                tickActive = true;
                GameView.gameLoop.tick();
                tickActive = false;
                // adWaitLoops is logged on failure; adWaitFrames gates the timeout below.
                GameState.adWaitLoops++;
                GameState.adWaitFrames++;

                // Success: actionDone is cleared so that step 3 grants the reward once, and the
                // watched-video counters rise. Every type except 11 saves progress.
                if (GameState.dialogState == 2) { // succeeded
                    GameState.startTime = System.currentTimeMillis();
                    actionDone = false;
                    GameState.phase = 3;
                    GameState.paused = false;
                    GameState.skipRequested = false;
                    if (isRetry) {
                        if (adType == 10) {
                            FlurryAgent.logEvent("Mon_Cred_ToppedUp2");
                        }
                        FlurryAgent.logEvent("Mon_TotalRetryAdSuccess2");
                    } else {
                        if (adType == 10) {
                            FlurryAgent.logEvent("Mon_Cred_ToppedUp2");
                        }
                        FlurryAgent.logEvent("Mon_TotalVideosPlayed2");
                    }
                    GameState.adsWatched++;
                    GameState.adsWatchedTotal++;
                    if (adType != 11) {
                        GameView.textResources.saveProgress(context);
                    }
                    break;
                }

                // Skipped: the failure screen opens in its skip form with no reward, and progress
                // is saved.
                if (GameState.dialogState == 3) { // video skipped
                    videoSkipped = true;
                    GameState.startTime = System.currentTimeMillis();
                    promptFrames = 0;
                    GameState.phase = 6;
                    GameState.cursorY = 30;
                    buttonIndex = 1;
                    GameState.paused = false;
                    GameState.skipRequested = false;
                    FlurryAgent.logEvent("Mon_Error_VideoSkipped2");
                    GameView.textResources.saveProgress(context);
                    break;
                }
                if (GameState.dialogState == 4) { // unknown error
                    // Error 4 is turned into a timeout. startTime is back-dated 6 seconds and
                    // adWaitFrames is pushed past 50, so the check below gives up on this same
                    // frame. dialogState goes back to pending (1).
                    FlurryAgent.logEvent("Mon_Error_Code4");
                    GameState.startTime = System.currentTimeMillis() - 6000L;
                    GameState.adWaitFrames = 777;
                    GameState.dialogState = 1;
                }
                // An aborted wait uses the same back-dating, so the timeout below fires on this
                // frame.
                if (GameState.adWaitAborted) {
                    GameState.startTime = System.currentTimeMillis() - 6000L;
                    GameState.adWaitFrames = 777;
                }
                // The wait gives up only when at least 50 ticks have run and 6 s have passed since
                // startTime; if either condition is unmet, it keeps waiting.
                if (GameState.adWaitFrames < 50 || System.currentTimeMillis() < GameState.startTime + 6000L) {
                    break;
                }
                // waited long enough without the video playing
                GameState.startTime = System.currentTimeMillis();
                promptFrames = 0;
                GameState.phase = 5;
                GameState.cursorY = 30;
                buttonIndex = 1;
                GameState.paused = false;
                GameState.skipRequested = false;
                GameState.flurryParams.clear();
                GameState.flurryParams.put("Lop", "" + GameState.adWaitLoops);
                FlurryAgent.logEvent("Mon_TotalVideosFailed2", GameState.flurryParams);
                GameState.adsFailed++;
                GameState.adsFailedTotal++;
                if (adType == 10) {
                    FlurryAgent.logEvent("Mon_Cred_ToppedUp1CredNA2");
                    GameState.startTime = System.currentTimeMillis();
                    GameState.phase = 7;
                } else {
                    GameState.startTime = System.currentTimeMillis();
                    GameState.phase = 4;
                }
                // A new ad request starts for the next attempt.
                GameView.adScheduler.cacheVideoAd();
                break;
            }
            case 3: // time until reward
                // Step 3 ticks and redraws the thank-you panel every frame until its type's delay
                // ends.
                tickActive = true;
                GameView.gameLoop.tick();
                tickActive = false;
                drawPanel(menuCol + 0, 6);
                GameView.boardRenderer.writeCharsToLayer(boxSideLine, menuCol, 7, 1);
                GameView.boardRenderer.writeCharsToLayer(thankYouLabel, menuCol + 9, 9, 0);
                GameView.boardRenderer.writeCharsToLayer(boxSideLine, menuCol, 16, 1);

                // Each branch grants its reward once under actionDone and leaves after its delay:
                // 4 s for types 1 to 7 and 9 (continueSeconds for a timed continue), 3 s for types
                // 8 and 10, and 2 s for type 11.
                switch (adType) {
                    case 1:
                    case 2:
                        GameView.boardRenderer.writeCharsToLayer(earnedFreeLifeLabel, menuCol + 3, 13, 3);
                        if (!actionDone) {
                            // Types 1 and 2 both add one extra life; type 3 does the same with
                            // different text.
                            GameState.extraLives++;
                            GameState.soundFlags |= 8;
                            actionDone = true;
                        }
                        if (System.currentTimeMillis() < GameState.startTime + 4000L) {
                            break;
                        }
                        // restoreBlock puts back the board block saved by onEndOfLevel before play
                        // resumes on screen 7.
                        GameView.boardRenderer.restoreBlock();
                        GameState.startTime = System.currentTimeMillis() - 1000L;
                        GameState.skipRequested = false;
                        GameState.screenState = 7;
                        GameState.phase = 1;
                        break;
                    case 3:
                        GameView.boardRenderer.writeCharsToLayer(freeLifeDoubledLabel, menuCol + 2, 13, 3);
                        if (!actionDone) {
                            GameState.extraLives++;
                            GameState.soundFlags |= 8;
                            actionDone = true;
                        }
                        if (System.currentTimeMillis() < GameState.startTime + 4000L) {
                            break;
                        }
                        GameView.boardRenderer.restoreBlock();
                        GameState.startTime = System.currentTimeMillis() - 1000L;
                        GameState.skipRequested = false;
                        GameState.screenState = 7;
                        GameState.phase = 1;
                        break;
                    case 4:
                        GameView.boardRenderer.writeCharsToLayer(earnedOneCreditLabel, menuCol + 4, 13, 3);
                        if (!actionDone) {
                            // Credits go through setLevelIndex: one for type 4, two for type 5 and
                            // three for type 6.
                            GameView.gamesHelper.setLevelIndex(GameView.gamesHelper.getLevelIndex() + 1);
                            GameState.soundFlags |= 0x8000;
                            actionDone = true;
                        }
                        if (System.currentTimeMillis() < GameState.startTime + 4000L) {
                            break;
                        }
                        GameView.boardRenderer.restoreBlock();
                        GameState.startTime = System.currentTimeMillis() - 1000L;
                        GameState.skipRequested = false;
                        GameState.screenState = 7;
                        GameState.phase = 1;
                        break;
                    case 5:
                        GameView.boardRenderer.writeCharsToLayer(earnedTwoCreditsAltLabel, menuCol + 3, 13, 3);
                        if (!actionDone) {
                            GameView.gamesHelper.setLevelIndex(GameView.gamesHelper.getLevelIndex() + 2);
                            GameState.soundFlags |= 0x8000;
                            actionDone = true;
                        }
                        if (System.currentTimeMillis() < GameState.startTime + 4000L) {
                            break;
                        }
                        GameView.boardRenderer.restoreBlock();
                        GameState.startTime = System.currentTimeMillis() - 1000L;
                        GameState.skipRequested = false;
                        GameState.screenState = 7;
                        GameState.phase = 1;
                        break;
                    case 6:
                        GameView.boardRenderer.writeCharsToLayer(earnedThreeCreditsLabel, menuCol + 3, 13, 3);
                        if (!actionDone) {
                            GameView.gamesHelper.setLevelIndex(GameView.gamesHelper.getLevelIndex() + 3);
                            GameState.soundFlags |= 0x8000;
                            actionDone = true;
                        }
                        if (System.currentTimeMillis() < GameState.startTime + 4000L) {
                            break;
                        }
                        GameView.boardRenderer.restoreBlock();
                        GameState.startTime = System.currentTimeMillis() - 1000L;
                        GameState.skipRequested = false;
                        GameState.screenState = 7;
                        GameState.phase = 1;
                        break;
                    case 7:
                    case 9: {
                        GameView.boardRenderer.writeCharsToLayer(earnedContinueLabel, menuCol + 3, 11, 3);
                        int rewardLives;
                        // rewardLives is 1 only when continues remain and continuesLeft is 1 or 2,
                        // and 0 otherwise; it replaces extraLives when the wait ends.
                        if (!GameView.textResources.hasContinues()) {
                            GameView.boardRenderer.writeCharsToLayer(resumeOneLifeLine1, menuCol + 1, 14, 3);
                            GameView.boardRenderer.writeCharsToLayer(resumeOneLifeLine2, menuCol + 3, 16, 3);
                            rewardLives = 0;
                        } else if (GameState.continuesLeft == 2 || GameState.continuesLeft == 1) {
                            GameView.boardRenderer.writeCharsToLayer(resumeTwoLivesLine1, menuCol + 1, 14, 3);
                            GameView.boardRenderer.writeCharsToLayer(resumeTwoLivesLine2, menuCol + 2, 16, 3);
                            rewardLives = 1;
                        } else {
                            GameView.boardRenderer.writeCharsToLayer(resumeOneLifeLine1, menuCol + 1, 14, 3);
                            GameView.boardRenderer.writeCharsToLayer(resumeOneLifeLine2, menuCol + 3, 16, 3);
                            rewardLives = 0;
                        }
                        // Without a timed continue a single character counts the seconds down;
                        // with one, the number of seconds left is written.
                        if (!GameState.timedContinue) {
                            GameView.boardRenderer.writeCharToLayer(52 - (int) ((System.currentTimeMillis() - GameState.startTime) / 1000L), menuCol + 1 + 15, 16, 0);
                        } else {
                            // Example: continueSeconds 10 with 3.4 s elapsed gives 10 - 3 = 7.
                            int secondsLeft = GameState.continueSeconds - (int) ((System.currentTimeMillis() - GameState.startTime) / 1000L);
                            GameView.boardRenderer.writeNumberToLayer(secondsLeft, menuCol + 1 + 15, 16, 0);
                        }
                        if (!actionDone) {
                            GameState.soundFlags |= 0x8000;
                            actionDone = true;
                        }
                        // The wait is 4 s, or continueSeconds × 1000 ms for a timed continue.
                        if (!GameState.timedContinue ? System.currentTimeMillis() < GameState.startTime + 4000L
                                : System.currentTimeMillis() < GameState.startTime + GameState.continueSeconds * 1000) {
                            break;
                        }
                        // Hands back to screen 7 at step 3 after prepareContinue, with savedStage
                        // set to the current stage and the game loop resumed.
                        GameState.extraLives = rewardLives;
                        GameState.savedStage = GameState.stageIndex;
                        GameView.gameLoop.prepareContinue();
                        GameState.startTime = System.currentTimeMillis();
                        GameState.skipRequested = false;
                        GameState.screenState = 7;
                        GameState.phase = 3;
                        if (GameState.timedContinue) {
                            // With a streak of 2 or more, a pending record is saved once; a streak
                            // of 1 with at most 2 attempts drops the pending record without saving
                            // it.
                            if (GameState.streak >= 2) {
                                if (GameState.recordPending) {
                                    GameState.recordPending = false;
                                    GameView.textResources.saveRecord();
                                }
                            } else if (GameState.streak == 1 && GameState.attempts <= 2) {
                                GameState.recordPending = false;
                            }
                            if (GameState.streak >= 1) {
                                GameState.streakStarted = true;
                            }
                            if (GameState.streak > GameState.bestStreak) {
                                GameState.bestStreak = GameState.streak;
                            }
                        }
                        // timedContinue applies to one continue only.
                        GameState.timedContinue = false;
                        GameView.gameLoop.resume();
                        break;
                    }
                    case 8:
                        GameView.boardRenderer.writeCharsToLayer(earnedTwoCreditsLabel, menuCol + 3, 13, 3);
                        // The tier number is written over the 2 in the label, at menuCol + 14.
                        GameView.boardRenderer.writeNumberToLayer(GameState.creditsTier, menuCol + 14, 13, 3);
                        if (!actionDone) {
                            // Adds creditsTier itself, not creditsOffered.
                            GameView.gamesHelper.setLevelIndex(GameView.gamesHelper.getLevelIndex() + GameState.creditsTier);
                            GameState.soundFlags |= 0x8000;
                            actionDone = true;
                        }
                        if (System.currentTimeMillis() < GameState.startTime + 3000L) {
                            break;
                        }
                        // After 3 s the flow goes to screen 8 at step 3.
                        GameState.skipRequested = false;
                        GameState.screenState = 8;
                        GameState.phase = 3;
                        break;
                    case 10:
                        GameView.boardRenderer.writeCharsToLayer(earnedFiveCreditsLabel, menuCol + 3, 13, 3);
                        if (!actionDone) {
                            // Type 10 adds 7 credits, the number shown on its prompt, and then
                            // restarts the game after 3 s.
                            GameView.gamesHelper.setLevelIndex(GameView.gamesHelper.getLevelIndex() + 7);
                            GameState.soundFlags |= 0x8000;
                            actionDone = true;
                        }
                        if (System.currentTimeMillis() < GameState.startTime + 3000L) {
                            break;
                        }
                        GameState.skipRequested = false;
                        restartGame();
                        break;
                    case 11:
                        GameView.boardRenderer.writeCharsToLayer(creditsDoubledLabel, menuCol + 3, 13, 3);
                        if (!actionDone) {
                            // Adds freeCreditsAmount. After 2 seconds it returns to gameplay.
                            GameView.gamesHelper.setLevelIndex(GameView.gamesHelper.getLevelIndex() + GameState.freeCreditsAmount);
                            GameState.soundFlags |= 0x8000;
                            actionDone = true;
                        }
                        if (System.currentTimeMillis() < GameState.startTime + 2000L) {
                            break;
                        }
                        // Type 11 ends on the title with the touch cleared.
                        GameState.skipRequested = false;
                        GameState.touchPressed = false;
                        showTitle(context);
                        break;
                    default:
                        break;
                }
                break;

            case 4: { // no ad available
                // Step 4 shows the no-ad notice with a single OK on the right until a confirm key
                // or a touch there.
                tickActive = true;
                GameView.gameLoop.tick();
                tickActive = false;
                int panelX = menuCol + 0;
                drawPanel(panelX, 6);
                GameView.boardRenderer.writeCharsToLayer(boxSideLine, menuCol, 7, 1);
                GameView.boardRenderer.writeCharsToLayer(boxSideLine, menuCol, 16, 1);
                GameView.boardRenderer.writeCharsToLayer(noAdsLine1, menuCol + 2, 8, 0);
                GameView.boardRenderer.writeCharsToLayer(noAdsLine2, menuCol + 2, 9, 0);
                GameView.boardRenderer.writeCharsToLayer(noAdsLine3, menuCol + 2, 10, 0);
                GameView.boardRenderer.writeCharsToLayer(noRewardsLine1, menuCol + 2, 12, 3);
                GameView.boardRenderer.writeCharsToLayer(noRewardsLine2, menuCol + 1, 14, 3);
                GameView.boardRenderer.writeCharsToLayer(okLabel, menuCol + 24, 16, 0);
                int choice = !GameState.keyCenter && !GameState.keyEnter && !GameState.keySpace && !GameState.keyButtonA && !GameState.keyButtonB ? 0 : 1;
                int no;
                if (GameState.touchMode == 0) {
                    no = panelX + 22;
                } else {
                    no = panelX + 22 + 10;
                }
                // Only the right cell, under the OK caption at menuCol + 24, acts on a touch.
                if (GameState.touchPressed) {
                    if (GameView.textResources.isTouchInCell(no, 14, 6, 5)) {
                        choice = 1;
                    }
                }
                GameView.textResources.resetRoundFlags();
                if (choice == 0) {
                    break;
                }
                GameState.touchPressed = false;
                GameState.skipRequested = false;
                // Types 1 to 6 resume play on screen 7, type 10 returns to its prompt, type 11
                // goes to the title, and the rest go to screen 8 at step 3.
                if (adType >= 1 && adType <= 6) {
                    GameView.boardRenderer.restoreBlock();
                    GameState.startTime = System.currentTimeMillis() - 1000L;
                    GameState.screenState = 7;
                    GameState.phase = 1;
                    break;
                }
                if (adType == 10) {
                    // Returns to step 1 without passing step 0, so buttonIndex keeps its last
                    // value.
                    GameState.startTime = System.currentTimeMillis();
                    GameState.phase = 1;
                    break;
                }
                if (adType == 11) {
                    GameState.skipRequested = false;
                    GameState.touchPressed = false;
                    showTitle(context);
                    break;
                }
                GameState.screenState = 8;
                GameState.phase = 3;
                break;
            }

            case 5:
            case 6: { // video failed (5) or was skipped (6)
                // Steps 5 and 6 share this code; videoSkipped, not the step number, picks the skip
                // form.
                GameState.modalTick = true;
                tickActive = true;
                GameView.gameLoop.tick();
                GameState.modalTick = false;
                tickActive = false;

                if (promptFrames == 10 || promptFrames == 20 || promptFrames == 30 || promptFrames == 40) {
                    GameState.soundFlags |= 0x20000;
                }
                promptFrames++;
                // After a skip only the left OK exists, so the lit button is forced to 0 on every
                // frame.
                if (videoSkipped) {
                    buttonIndex = 0;
                }
                GameState.cursorY = 16;
                switch (buttonIndex) {
                    case 0:
                        GameState.cursorX = menuCol + 2 + 3;
                        break;
                    case 1:
                        GameState.cursorX = menuCol + 26;
                        break;
                    default:
                        break;
                }
                if (!videoSkipped && (GameState.keyLeft || GameState.keyRight)) {
                    buttonIndex ^= 1;
                }
                int panelX = menuCol + 0;
                drawPanel(panelX, 6);
                GameView.boardRenderer.writeCharsToLayer(boxSideLine, menuCol, 7, 1);
                if (!videoSkipped) {
                    GameView.boardRenderer.writeCharsToLayer(adTimeoutLine1, menuCol + 2, 8, 0);
                    GameView.boardRenderer.writeCharsToLayer(adTimeoutLine2, menuCol + 6, 10, 0);
                    GameView.boardRenderer.writeCharsToLayer(retryPromptLine1, menuCol + 3, 12, 3);
                    GameView.boardRenderer.writeCharsToLayer(retryPromptLine2, menuCol + 3, 14, 3);
                } else {
                    GameView.boardRenderer.writeCharsToLayer(videoSkippedLine1, menuCol + 3, 10, 0);
                    GameView.boardRenderer.writeCharsToLayer(videoSkippedLine2, menuCol + 5, 12, 0);
                    GameView.boardRenderer.writeCharsToLayer(boxSideLine, menuCol, 16, 1);
                    GameView.boardRenderer.writeCharsToLayer(okLabel, menuCol + 2, 16, 0);
                }

                int choice;
                if (!GameState.keyCenter && !GameState.keyEnter && !GameState.keySpace && !GameState.keyButtonA && !GameState.keyButtonB) {
                    choice = 0;
                } else {
                    choice = buttonIndex + 1;
                }
                int yes;
                int no;
                if (GameState.touchMode == 0) {
                    yes = panelX + 0;
                    no = panelX + 22;
                } else {
                    yes = panelX + 0 + 10;
                    no = panelX + 22 + 10;
                }
                GameView.textResources.resetRoundFlags();
                // With no touch and no key, the frame ends here.
                if (!GameState.touchPressed && choice == 0) {
                    break;
                }
                // The left cell or choice 1 leaves this screen; the right cell or choice 2
                // retries, except after a skip, where the right side does nothing.
                if (choice != 1 && !GameView.textResources.isTouchInCell(yes, 14, 6, 5)) {
                    if (choice != 2 && !GameView.textResources.isTouchInCell(no, 14, 6, 5)) {
                        break;
                    }
                    if (videoSkipped) {
                        break;
                    }
                    // retry the video
                    GameState.touchPressed = false;
                    GameState.soundFlags |= 2; // clicked ad
                    GameView.gameLoop.tick();
                    // From here on, acceptance and success are logged as retries and the counters
                    // are not raised again.
                    isRetry = true;
                    videoSkipped = false;
                    GameState.adOverlayActive = false;
                    if (GameState.phase == 6) {
                        FlurryAgent.logEvent("Mon_Error_VSkpRtry2");
                    } else {
                        FlurryAgent.logEvent("Mon_Error_VFailRtry2");
                    }

                    GameView.boardRenderer.restoreBlock();
                    // videoLoaded is cleared so that the loops below wait for a fresh load.
                    GameState.videoLoaded = false;

                    // Retry sequence: 20 ticks, then cacheVideoAd, then 60 ticks, then up to 100
                    // more ticks until videoLoaded turns true, so at most 180 ticks in all. The
                    // flow returns to the offer screen either way. If no ad has loaded by then,
                    // accepting there takes the no-ad path.
                    for (int cc = 0; cc < 20; ++cc) {
                        tickActive = true;
                        GameView.gameLoop.tick();
                        tickActive = false;
                    }
                    GameView.adScheduler.cacheVideoAd();

                    for (int cc = 0; cc < 60; ++cc) {
                        tickActive = true;
                        GameView.gameLoop.tick();
                        tickActive = false;
                    }
                    if (!GameState.videoLoaded) {
                        for (int cc = 0; cc < 100; ++cc) {
                            tickActive = true;
                            GameView.gameLoop.tick();
                            tickActive = false;
                            if (GameState.videoLoaded) {
                                break;
                            }
                        }
                    }
                    // Back to the offer prompt at step 1, skipping step 0.
                    GameState.phase = 1;
                    break;
                }
                // Leaving: the retry and skip flags are cleared for the next offer, with a tick to
                // play the click sound.
                GameState.touchPressed = false;
                GameState.skipRequested = false;
                GameState.soundFlags |= 2; // clicked ad
                GameView.gameLoop.tick();
                videoSkipped = false;
                isRetry = false;

                // Types 1 to 6 resume play, type 10 goes to the title, and the rest go to screen 8
                // at step 3.
                if (adType >= 1 && adType <= 6) {
                    GameView.boardRenderer.restoreBlock();
                    GameState.startTime = System.currentTimeMillis() - 1000L;
                    GameState.screenState = 7;
                    GameState.phase = 1;
                    break;
                }
                if (adType == 10) {
                    showTitle(context);
                    break;
                }
                GameState.screenState = 8;
                GameState.phase = 3;
                break;
            }
            case 7: { // no ad for a credit top-up: short countdown, then free credits
                // Step 7 counts 7 seconds down on screen while checking each frame whether an ad
                // has become ready.
                tickActive = true;
                GameView.gameLoop.tick();
                tickActive = false;
                int panelX = menuCol + 0;
                drawPanel(panelX, 6);
                GameView.boardRenderer.writeCharsToLayer(boxSideLine, menuCol, 7, 1);
                GameView.boardRenderer.writeCharsToLayer(boxSideLine, menuCol, 16, 1);
                GameView.boardRenderer.writeCharsToLayer(noAdsLine1, menuCol + 2, 9, 0);
                GameView.boardRenderer.writeCharsToLayer(noAdsLine2, menuCol + 2, 10, 0);
                GameView.boardRenderer.writeCharsToLayer(noAdsLine3, menuCol + 2, 11, 0);
                GameView.boardRenderer.writeCharsToLayer(givingCreditsLabel, menuCol + 2, 13, 3);
                GameView.boardRenderer.writeCharsToLayer(secondsLabel, menuCol + 9, 15, 3);
                // An ad that arrives during the countdown is shown instead: the ready notice, 150
                // blocking ticks, then the video starts as in step 1, with step 2 waiting for it.
                if (GameView.adScheduler.waitForVideo()) {
                    FlurryAgent.logEvent("DEBUG3");
                    GameState.soundFlags |= 0x10000;
                    drawOptionAlt(panelX, 6, false);

                    for (int cc = 0; cc < 150; ++cc) {
                        tickActive = true;
                        GameView.gameLoop.tick();
                        tickActive = false;
                    }

                    if (GameState.musicEnabled) {
                        GameState.musicPaused = true;
                    }
                    GameState.startTime = System.currentTimeMillis();
                    GameState.dialogState = 1;
                    GameState.adStartTime = System.currentTimeMillis();
                    GameState.adWaitLoops = 0;
                    GameState.adWaitFrames = 0;
                    GameView.adScheduler.showVideoAd(adType);
                    GameState.phase = 2;
                    break;
                }

                // Seconds left out of 7, clamped at 0. For example, 2.4 s elapsed gives 7 - 2 = 5;
                // at 7 s or more, two credits are added and the game restarts.
                int summ = (int) (7L - (System.currentTimeMillis() - GameState.startTime) / 1000L);
                if (summ < 0) {
                    summ = 0;
                }
                if (summ == 0) {
                    GameView.gamesHelper.setLevelIndex(GameView.gamesHelper.getLevelIndex() + 2);
                    GameState.soundFlags |= 0x8000;
                    GameState.skipRequested = false;
                    restartGame();
                    break;
                }
                GameView.boardRenderer.writeNumberToLayer(summ, menuCol + 9, 15, 3);
                break;
            }
            default:
                break;
        }
    }

    /**
     * The panel is 13 rows tall (y..y+12). After the loop row is 12, so the bottom edge overwrites
     * the last frame row. The origin is stored for drawHighlight.
     */
    private void drawPanel(int x, int y) {
        // The origin is kept so drawHighlight can cover the same area later.
        this.panelCol = x;
        this.panelRow = y;
        GameView.boardRenderer.writeCharsToLayer(this.boxTopLine, x, y, 1);
        int row;
        for(row = 0; row < 12; ++row) {
            GameView.boardRenderer.writeCharsToLayer(boxSideLine, x, y + 1 + row, 1);
        }

        GameView.boardRenderer.writeCharsToLayer(this.boxTopLine, x, y + row, 1);
        // The captions land two rows above the bottom edge: row 16 when y is 6, inside the 5-row
        // touch cells that start at row 14.
        GameView.boardRenderer.writeCharsToLayer(noYesLabel, x + 2, y + row - 2, 0);
        // The attention title goes on the first inner row, 9 cells in.
        GameView.boardRenderer.writeCharsToLayer(attentionLabel, x + 9, y + 1, 0);
    }

    /**
     * Fills a 28 × 13 cell area at the last panel origin with opaque black. It does nothing
     * unless pendingFlag is set.
     */
    void drawHighlight() {
        if(this.pendingFlag) {
            // Cell units become pixels through cellSize. With cellSize 20 and origin (6, 6), the
            // rectangle runs from 120,120 to 680,380.
            int left = this.panelCol * GameState.cellSize;
            int top = this.panelRow * GameState.cellSize;
            GameState.paint.setColor(Color.BLACK);
            GameState.canvas.drawRect(left, top, left + GameState.cellSize * 28, top + GameState.cellSize * 13, GameState.paint);
        }
    }

    /**
     * Sets pendingFlag directly, so drawHighlight paints on every call until the flag is cleared
     * again.
     */
    void setSelected(boolean selected) {
        this.pendingFlag = selected;
    }

    /**
     * Like drawPanel but 17 rows tall (y to y + 16) and with no attention title; the captions sit
     * at y + 14.
     */
    void drawTallPanel(int x, int y) {
        this.panelCol = x;
        this.panelRow = y;
        GameView.boardRenderer.writeCharsToLayer(this.boxTopLine, x, y, 1);
        int row;
        for(row = 0; row < 16; ++row) {
            GameView.boardRenderer.writeCharsToLayer(boxSideLine, x, y + 1 + row, 1);
        }

        GameView.boardRenderer.writeCharsToLayer(this.boxTopLine, x, y + row, 1);
        GameView.boardRenderer.writeCharsToLayer(noYesLabel, x + 2, y + row - 2, 0);
    }

    /**
     * Turns a fresh panel into the cueing notice. Rows y + 1 and y + 10 are overwritten with bare
     * side borders, which removes the attention title and the button captions, and the saved-game
     * line is added when hasExtraMessage reports one.
     */
    private void drawSpecialItem(int x, int y) {
        this.drawPanel(x, y);
        GameView.boardRenderer.writeCharsToLayer(boxSideLine, x, y + 1, 1);
        GameView.boardRenderer.writeCharsToLayer(boxSideLine, x, y + 10, 1);
        GameView.boardRenderer.writeCharsToLayer(cueingVideoLabel, x + 7, y + 5, 0);
        if(GameView.textResources.hasExtraMessage()) {
            GameView.boardRenderer.writeCharsToLayer(gameSavedLabel, x + 9, y + 7, 3);
        }

        // pendingFlag is true only around each render call, so drawHighlight paints only during
        // those calls. Here render runs 12 times.
        int i = 0;
        while(i < 12) {
            this.pendingFlag = true;
            GameView.gameLoop.drawFrame();
            this.pendingFlag = false;
            ++i;
        }
    }

    /**
     * Waiting notice drawn before the blocking ad waits: one frame with pendingFlag raised, plus
     * the extra row when forContinue is false, as the top-up wait passes it.
     */
    private void drawOption(int x, int y, boolean forContinue) {
        this.drawPanel(x, y);
        GameView.boardRenderer.writeCharsToLayer(boxSideLine, x, y + 1, 1);
        GameView.boardRenderer.writeCharsToLayer(boxSideLine, x, y + 10, 1);
        GameView.boardRenderer.writeCharsToLayer(this.oneMomentPleaseLabel, x + 4, y + 4, 0);
        GameView.boardRenderer.writeCharsToLayer(this.cachingVideoLabel, x + 4, y + 6, 3);
        // The extra row is drawn only when forContinue is false.
        if(!forContinue) {
            GameView.boardRenderer.writeCharsToLayer(this.fromGameStartLabel, x + 6, y + 7, 3);
        }

        this.pendingFlag = true;
        GameView.gameLoop.drawFrame();
        this.pendingFlag = false;
    }

    /**
     * Ad-ready notice for step 7, drawn for one frame before its 150 blocking ticks.
     */
    private void drawOptionAlt(int x, int y, boolean forContinue) {
        this.drawPanel(x, y);
        GameView.boardRenderer.writeCharsToLayer(boxSideLine, x, y + 1, 1);
        GameView.boardRenderer.writeCharsToLayer(boxSideLine, x, y + 10, 1);
        GameView.boardRenderer.writeCharsToLayer(this.videoAvailableLabel, x + 1, y + 5, 0);
        this.pendingFlag = true;
        GameView.gameLoop.drawFrame();
        this.pendingFlag = false;
    }

    // Zeroes a 28-entry span in each of 13 rows, centred horizontally.
    void clearBuffer() {
        // Start offset example: with screenCols 40 the span begins at 8904 + (40 - 28) / 2 =
        // 8910. Integer division puts an odd leftover column on the right.
        int cell = 8904 + (GameState.screenCols - 28) / 2;
        // 8904 is 6 × 1484, so the span starts on board row 6, the panel's top row, and covers
        // rows 6 to 18.
        int row = 0;
        while(row < 13) {
            GameState.boardCells[cell++] = 0;
            GameState.boardCells[cell++] = 0;
            GameState.boardCells[cell++] = 0;
            GameState.boardCells[cell++] = 0;
            GameState.boardCells[cell++] = 0;
            GameState.boardCells[cell++] = 0;
            GameState.boardCells[cell++] = 0;
            GameState.boardCells[cell++] = 0;
            GameState.boardCells[cell++] = 0;
            GameState.boardCells[cell++] = 0;
            GameState.boardCells[cell++] = 0;
            GameState.boardCells[cell++] = 0;
            GameState.boardCells[cell++] = 0;
            GameState.boardCells[cell++] = 0;
            GameState.boardCells[cell++] = 0;
            GameState.boardCells[cell++] = 0;
            GameState.boardCells[cell++] = 0;
            GameState.boardCells[cell++] = 0;
            GameState.boardCells[cell++] = 0;
            GameState.boardCells[cell++] = 0;
            GameState.boardCells[cell++] = 0;
            GameState.boardCells[cell++] = 0;
            GameState.boardCells[cell++] = 0;
            GameState.boardCells[cell++] = 0;
            GameState.boardCells[cell++] = 0;
            GameState.boardCells[cell++] = 0;
            GameState.boardCells[cell++] = 0;
            GameState.boardCells[cell++] = 0;
            // 28 writes plus 1456 make the 1484-cell row stride.
            cell += 1456;
            ++row;
        }

        // Also restarts startTime, which the next timed step reads.
        GameState.startTime = System.currentTimeMillis();
    }

    /**
     * Subtracts 3 from entry 32 in place; arr needs at least 33 entries.
     */
    void adjustCounter(int[] arr) {
        arr[32] -= 3;
    }

    /**
     * Subtracts 3 from entry 7 in place; arr needs at least 8 entries.
     */
    static void adjustTimer(int[] arr) {
        arr[7] -= 3;
    }

    /**
     * Frees the game's bitmaps, requests garbage collection and loads the exit art. It then starts
     * screen 11 at step 0, logs the session's offer and ad counters, resets the ad scheduler and
     * saves state.
     */
    private void openExitScreen(Context context) {
        GameView.textResources.reset();
        GameView.boardRenderer.recycleBitmaps();
        System.gc();
        GameView.boardRenderer.loadExitScreen(context);
        GameState.screenState = 11;
        GameState.phase = 0;
        GameState.stepCount = 0;
        GameState.exitFlag = false;
        // Cleared so the rate row's show event is logged again on this visit.
        this.rateShownLogged = false;
        GameView.soundPlayer.queueSelectSound();
        GameState.flurryParams.clear();
        GameState.flurryParams.put("Off", GameState.offerCount + "");
        GameState.flurryParams.put("Acc", GameState.adsAccepted + "");
        GameState.flurryParams.put("Played", GameState.adsWatched + "");
        GameState.flurryParams.put("FailNoAds", GameState.adsUnavailable + "");
        GameState.flurryParams.put("FailTech", GameState.adsFailed + "");
        GameState.flurryParams.put("GamesEasy", GameState.primaryModeGames + "");
        GameState.flurryParams.put("GamesHard", GameState.otherModeGames + "");
        GameState.flurryParams.put("MaxStage", GameState.maxStage + "");
        FlurryAgent.logEvent("ExitScreen", GameState.flurryParams);
        GameView.adScheduler.reset();
        // State is saved last, after the stage switch and the ad scheduler's reset.
        GameView.textResources.saveState(MainActivity.getContext());
    }

    /**
     * The rate row is shown only after 3 plays and 5 sessions. Step 0 clears the board, and step 1
     * posts black frames for 100 ms. Step 2 draws the exit art and menu every frame, blinks rate,
     * share and like in turn, and handles touches that open the store, share, the social page, the
     * other-game links or the back action.
     */
    void updateExitScreen(Context context) {
        int rateOption;
        // The rate option needs at least 3 plays and 5 sessions. rateShownLogged keeps the show
        // event to one log until openExitScreen clears it.
        if(GameView.textResources.getPlayCount() < 3 || GameState.sessionCount < 5) {
            rateOption = 0;
        }
        else {
            if(!this.rateShownLogged) {
                FlurryAgent.logEvent("ExitScreen_ShowRATEME");
                this.rateShownLogged = true;
            }

            rateOption = 1;
        }

        switch(GameState.phase) {
            case 0: {
                GameState.adShown = false;
                GameView.gamesHelper.syncAchievements(context);
                GameView.gameLoop.resetSprites();
                GameView.gameLoop.resetOverlays();
                GameView.boardRenderer.clearBaseLayer();
                GameState.startTime = System.currentTimeMillis();
                GameState.phase = 1;
                // Restarts the art's animation timer for this visit.
                GameView.boardRenderer.resetAnimTimer();
                return;
            }
            case 1: {
                if(GameView.holder.getSurface().isValid()) {
                    GameState.canvas = GameView.holder.lockCanvas();
                    if(GameState.canvas != null) {
                        GameState.canvas.drawColor(Color.argb(0xFF, 0, 0, 0));
                        GameView.holder.unlockCanvasAndPost(GameState.canvas);
                    }
                }

                // A plain black frame is posted each call until more than 100 ms have passed.
                // startTime is then reset so phase 2 times from its own start.
                if(System.currentTimeMillis() <= GameState.startTime + 100) {
                    return;
                }

                GameState.phase = 2;
                GameState.startTime = System.currentTimeMillis();
                return;
            }
            case 2: {
                GameView.textResources.tick();
                if(System.currentTimeMillis() > GameState.startTime + 500) {
                    // introDone is raised once step 2 has run for 500 ms.
                    GameState.introDone = true;
                }

                if(GameView.holder.getSurface().isValid()) {
                    GameState.canvas = GameView.holder.lockCanvas();
                    if(GameState.canvas != null) {
                        GameState.canvas.drawColor(Color.argb(0xFF, 0, 0, 0));
                        GameView.boardRenderer.drawReels(GameState.canvas);
                        GameView.boardRenderer.drawTileMap(GameState.canvas);
                        // With the rate row, the icons use the top layout; otherwise the bottom
                        // one.
                        if(rateOption != 0) {
                            GameView.boardRenderer.drawExitIcons(5, 1, GameState.canvas);
                        }
                        else {
                            GameView.boardRenderer.drawExitIconsBottom(5, 1, GameState.canvas);
                        }

                        GameView.boardRenderer.drawAnimBackground(4, 13, GameState.canvas, context);
                        GameView.boardRenderer.drawExitPlaceholder(23, 2, GameState.canvas);
                        // The close mark hides while bits 3 to 6 of frameCounter are all set,
                        // which is 8 frames out of every 128.
                        if((GameState.frameCounter & 120) != 120) {
                            GameView.boardRenderer.drawExitX(0, 0, GameState.canvas);
                        }

                        GameView.holder.unlockCanvasAndPost(GameState.canvas);
                    }
                }

                GameView.boardRenderer.writeCharsToLayer(this.shortDividerLine, 3, 1, 3);
                // The rate row and its blink window (stepCount 0..29) appear only when rateOption
                // is set. Otherwise that window shows no blink.
                if(rateOption != 0) {
                    GameView.boardRenderer.writeCharsToLayer(rateLabel, 9, 2, 3);
                    if(GameState.stepCount >= 0) {
                        if(GameState.stepCount < 30) {
                            if((GameState.frameCounter & 2) == 2) {
                                GameView.boardRenderer.writeCharsToLayer(this.blankLine, 9, 2, 3);
                            }
                        }
                    }
                }

                GameView.boardRenderer.writeCharsToLayer(shareLabel, 9, 5, 3);
                // Share blinks during stepCount 30..59 and like during 60..89, on frames with bit
                // 1 of frameCounter set.
                if(GameState.stepCount >= 30 && GameState.stepCount < 60 && (GameState.frameCounter & 2) == 2) {
                    GameView.boardRenderer.writeCharsToLayer(this.blankLine, 9, 5, 3);
                }

                GameView.boardRenderer.writeCharsToLayer(likeLabel, 9, 8, 3);
                if(GameState.stepCount >= 60 && GameState.stepCount < 90 && (GameState.frameCounter & 2) == 2) {
                    GameView.boardRenderer.writeCharsToLayer(this.blankLine, 9, 8, 3);
                }

                GameView.boardRenderer.writeCharsToLayer(this.shortDividerLine, 3, 10, 3);
                GameView.boardRenderer.writeCharsToLayer(this.otherGamesAdLabel, 0, 11, 0);
                // Bits 3 and 4 of frameCounter change every 8 frames; the chain swaps 1 and 2 and
                // keeps 0 and 3, so the colour runs 0, 2, 1, 3.
                int style = GameState.frameCounter >> 3 & 3;
                if(style == 1) {
                    style = 2;
                }
                else if(style == 2) {
                    style = 1;
                }
                else if(style == 3) {
                    style = 3;
                }
                else {
                    style = 0;
                }

                GameView.boardRenderer.writeCharsToLayer(superCobraLabel, 5, 21, style);
                GameView.boardRenderer.writeCharsToLayer(classicArcadeLabel, 4, 23, style);
                GameView.boardRenderer.writeCharsToLayer(this.shortDividerLine, 3, 24, 3);
                // The lower-left art area opens store entry 2; the right-hand area from column 23
                // opens entry 3.
                if(TextResources.isTouchInCell(0, 13, 21, 12)) {
                    GameView.soundPlayer.queueSelectSound();
                    GameState.adShown = false;
                    GameState.flurryParams.clear();
                    GameState.flurryParams.put("SuperCobra", "");
                    FlurryAgent.logEvent("ExitScreen", GameState.flurryParams);
                    this.openStore(2);
                }

                if(TextResources.isTouchInCell(23, 0, 50, 25)) {
                    GameView.soundPlayer.queueSelectSound();
                    GameState.adShown = false;
                    GameState.flurryParams.clear();
                    GameState.flurryParams.put("Phoenix", "");
                    FlurryAgent.logEvent("ExitScreen", GameState.flurryParams);
                    this.openStore(3);
                }

                // stepCount wraps at 90, so it stays in 0..89. It splits into three 30-frame
                // windows, each blinking one menu row.
                ++GameState.stepCount;
                if(GameState.stepCount == 90) {
                    GameState.stepCount = 0;
                }

                // The rate cells save state and then open this app's own store page.
                if(rateOption != 0 && TextResources.isTouchInCell(5, 1, 16, 3)) {
                    GameView.soundPlayer.queueSelectSound();
                    GameState.adShown = false;
                    FlurryAgent.logEvent("ExitScreen_Rated");
                    GameView.textResources.saveState(MainActivity.getContext());
                    this.openStore(0);
                }

                if(TextResources.isTouchInCell(5, 4, 16, 3)) {
                    GameView.soundPlayer.queueSelectSound();
                    GameState.adShown = false;
                    FlurryAgent.logEvent("ExitScreen_Shared");
                    this.shareApp();
                }

                if(TextResources.isTouchInCell(5, 7, 16, 3)) {
                    GameView.soundPlayer.queueSelectSound();
                    GameState.adShown = false;
                    FlurryAgent.logEvent("ExitScreen_VisitFB");
                    this.openFacebookPage();
                }

                // The top-left 4-by-4 cells run onBackTouched on the UI thread without waiting for
                // it.
                if(TextResources.isTouchInCell(0, 0, 4, 4)) {
                    GameState.adShown = false;
                    MainActivity.instance.runOnUiThread(new Runnable() {
                        public void run() {
                            MainActivity.instance.onBackTouched();
                        }
                    });
                }

                return;
            }
            default: {
                return;
            }
        }
    }

    /**
     * Opens a store page on the UI thread, then polls callbackDone every 16 ms for up to 100
     * tries, about 1.6 s, and always sleeps another 320 ms. code picks the package.
     */
    private void openStore(int code) {
        GameState.callbackDone = false;
        MainActivity.instance.runOnUiThread(new Runnable() {
            public void run() {
                // Code 0 is this app's own package, 2 and 1 name fixed packages, and any other
                // value, including the 3 used by updateExitScreen, falls to the last package.
                String packageName = code == 0 ? MainActivity.instance.getPackageName() : (code == 2 ?
                    "com.examplestudio.retro_super_cobra_arcade_game" : (code == 1 ? "com.examplestudio.locorun1" : "com.examplestudio.retro_phoenix_arcade_game"));
                try {
                    // The store-app URI is tried first; when no activity handles it, the web page
                    // for the same package is opened.
                    MainActivity.instance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                }
                catch(ActivityNotFoundException e) {
                    MainActivity.instance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                }

                // Set last, so the polling loop below stops only after the intent has been sent.
                GameState.callbackDone = true;
            }
        });
        // The wait ends on the flag or after 100 tries, whichever comes first.
        int tries = 0;
        while(tries < 100) {
            SystemClock.sleep(16);
            if(GameState.callbackDone) {
                break;
            }

            ++tries;
        }

        SystemClock.sleep(320);
    }

    /**
     * Sends a plain-text share chooser from the UI thread and ignores a failure to start it; the
     * same poll and 320 ms sleep follow.
     */
    private void shareApp() {
        GameState.callbackDone = false;
        MainActivity.instance.runOnUiThread(new Runnable() {
            public void run() {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, "Great Android arcade game: Scrambler (free)");
                intent.putExtra(Intent.EXTRA_TEXT, "Hi – I think you’ll love this game, it has a classic 80’s arcade look and has old-school retro"
                    + " gameplay. Check it out, and it has global leaderboards so we can compete with each other and other players world-wide!\n\nhttps://"
                    + "play.google.com/store/apps/details?id=com.examplestudio.scrambler\n");
                try {
                    MainActivity.instance.startActivity(Intent.createChooser(intent, "Share Scrambler via"));
                }
                catch(Exception ignored) {
                }

                GameState.callbackDone = true;
            }
        });
        int tries = 0;
        while(tries < 100) {
            SystemClock.sleep(16);
            if(GameState.callbackDone) {
                break;
            }

            ++tries;
        }

        SystemClock.sleep(320);
    }

    /**
     * Opens the privacy-policy page in a viewer, ignoring any failure, followed by the same wait
     * as the other helpers.
     */
    private void openPrivacyPolicy() {
        GameState.callbackDone = false;
        MainActivity.instance.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                        "http://examplestudio.example/privacy-policies/scrambler-privacy-policy"));
                    MainActivity.instance.startActivity(intent);
                }
                catch(Exception ignored) {
                }

                GameState.callbackDone = true;
            }
        });
        int tries = 0;
        while(tries < 100) {
            SystemClock.sleep(16);
            if(GameState.callbackDone) {
                break;
            }

            ++tries;
        }

        SystemClock.sleep(320);
    }

    /**
     * Tries the social app's page URI first and the web page second, ignoring a failure of either,
     * then waits like the other helpers.
     */
    void openFacebookPage() {
        GameState.callbackDone = false;
        MainActivity.instance.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    MainActivity.instance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/FB_PAGE_ID")));
                }
                catch(Exception e) {
                    try {
                        MainActivity.instance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/FB_PAGE_ID")));
                    }
                    catch(Exception ignored) {
                    }
                }

                GameState.callbackDone = true;
            }
        });
        int tries = 0;
        while(tries < 100) {
            SystemClock.sleep(16);
            if(GameState.callbackDone) {
                break;
            }

            ++tries;
        }

        SystemClock.sleep(320);
    }

    /**
     * Shares a score. The text formats score with grouping separators (12345 reads 12,345 under an
     * English locale), is copied to the clipboard, and is sent with the image when one is given.
     * After the usual poll it sleeps 480 ms, resumes the controller and sleeps 320 ms more.
     */
    void shareScore(int score, Uri image) {
        GameState.callbackDone = false;
        MainActivity.instance.runOnUiThread(new Runnable() {
            public void run() {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/jpeg");
                String text = String.format("I scored %,d in Scrambler! " +
                    "Think you can beat me? Install here: " + "https://play.google.com/store/apps/details?id=com.examplestudio.scrambler"
                    + " / @ExampleStudio / @ExampleArcadeApp", score);
                intent.putExtra(Intent.EXTRA_SUBJECT, "I just got the High Score in Scrambler! Try to beat me!");
                intent.putExtra(Intent.EXTRA_TEXT, text);
                // With a null image, the intent carries text only.
                if(image != null) {
                    intent.putExtra(Intent.EXTRA_STREAM, image);
                }

                AdRewardFlow.this.copyToClipboard(MainActivity.getContext(), text);
                // The chosen app may read the attached stream.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                MainActivity.instance.startActivity(Intent.createChooser(intent, "Share via"));
                // The two identical toasts show one after the other.
                Toast.makeText(MainActivity.getContext(), "For Facebook, please Long-Press in the text field to Paste your score info. It\'s a FB bug!", Toast.LENGTH_LONG)
                    .show();
                Toast.makeText(MainActivity.getContext(), "For Facebook, please Long-Press in the text field to Paste your score info. It\'s a FB bug!", Toast.LENGTH_LONG)
                    .show();
                GameState.callbackDone = true;
            }
        });
        int tries = 0;
        while(tries < 100) {
            SystemClock.sleep(16);
            if(GameState.callbackDone) {
                break;
            }

            ++tries;
        }

        SystemClock.sleep(480);
        MainActivity.instance.controller.resume();
        SystemClock.sleep(320);
    }

    /**
     * Below API 11 the old text clipboard takes the string; from API 11 on, a plain-text ClipData
     * labelled Copied Text is set as the primary clip.
     */
    private void copyToClipboard(Context context, String text) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            ((ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE)).setText(text);
        }
        else {
            ((android.content.ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("Copied Text", text));
        }
    }

    /**
     * Despite its name, it updates the hint blink and tests the info cells at the top left. True
     * means the game-info screen was opened, and callers then stop handling input for this frame.
     */
    private boolean handleBackButton() {
        GameState.showHint = false;
        if(GameState.hintTimer != 0) {
            // While hintTimer runs, showHint is true on frames with bit 3 clear, eight on and
            // eight off, and the timer drops by one per call.
            if((GameState.frameCounter & 8) == 0) {
                GameState.showHint = true;
            }
            --GameState.hintTimer;
        }
        if(TextResources.isTouchInCell(0,0,13,3)) {
            this.showGameInfo();
            GameView.soundPlayer.queueSelectSound();
            return true;
        }
        return false;
    }

    /**
     * Sets hintTimer to 144 frames while the info screen has never been opened (hintCount 0), and
     * to 48 after that; showGameInfo sets hintCount to 1.
     */
    private void resetBonusTimer() {
        if(GameState.hintCount == 0) {
            GameState.hintTimer = 144;
        }
        else {
            GameState.hintTimer = 48;
        }
    }

    /**
     * Opens screen 12 at step 0, marks help as requested and sets hintCount to 1, which shortens
     * later hint blinks.
     */
    private void showGameInfo() {
        GameState.screenState = 12;
        GameState.phase = 0;
        GameState.stepCount = 0;
        GameState.exitFlag = false;
        GameState.helpRequested = true;
        GameState.hintCount = 1;
        FlurryAgent.logEvent("Options_GameInfo");
    }

/**
 * Step 0 stops sounds and clears the board, and step 1 shows 100 ms of black. Step 2 draws info
 * page 1 and waits for a key or touch, step 3 is a 100 ms black pause that runs pendingAction, and
 * step 4 draws page 2. Close keys, back or the top-right X close page 1 to the title, while
 * closing page 2 goes back to page 1.
 */
void updateGameInfo(Context context) {
    switch (GameState.phase) {
        case 0:
            GameState.inputConsumed = false;
            GameView.soundPlayer.stopAllSounds();
            GameView.soundPlayer.updateLoops();
            GameView.boardRenderer.clearBaseLayer();
            GameState.startTime = System.currentTimeMillis();
            GameState.phase = 1;
            break;
        case 1:  // blank for a while
            if (GameView.holder.getSurface().isValid()) {
                GameState.canvas = GameView.holder.lockCanvas();
                if (GameState.canvas != null) {
                    GameState.canvas.drawColor(Color.argb(255, 0, 0, 0));
                    GameView.holder.unlockCanvasAndPost(GameState.canvas);
                }
            }
            if (System.currentTimeMillis() > GameState.startTime + 100) {
                GameState.phase = 2;
            }
            break;
        case 2:  // information page 1
            GameView.textResources.tick();
            if (GameView.holder.getSurface().isValid()) {
                GameState.canvas = GameView.holder.lockCanvas();
                if (GameState.canvas != null) {
                    GameState.canvas.drawColor(Color.argb(255, 0, 0, 0));
                    GameView.boardRenderer.drawReels(GameState.canvas);
                    // Text starts 27 scaled units in and wraps within 98 % of the screen width.
                    float xpos = GameState.uiScale * 27;
                    float coordNew = 0.98f * GameState.screenWidth;
                    GameState.paint.setTextAlign(Paint.Align.LEFT);
                    GameState.paint.setFakeBoldText(false);
                    float yTextGap = GameState.uiScale * 14;
                    GameState.paint.setColor(Color.RED);
                    GameState.paint.setTextSize(GameState.uiScale * 96);
                    // The red X is drawn only while bit 2 of settingsFlags is clear; its touch
                    // area is tested either way.
                    if ((GameState.settingsFlags & 4) == 0)
                        GameState.canvas.drawText("X", (GameState.screenWidth - (GameState.uiScale * 112)), GameState.uiScale * 96, GameState.paint);
                    float ypos;
                    float titleHeight;
                    // Slot 16 (AR) centres the title instead of left-aligning it and scales its
                    // height by 1.5.
                    if (langIndex == 16) {
                        float titleX = GameState.screenWidth / 2 - GameState.uiScale * 100;
                        ypos = GameState.uiScale * 20;
                        titleHeight = TextResources.drawText(47, titleX, ypos, 96, GameState.screenWidth * 0.45f, Color.YELLOW) * 1.5f;
                    } else {
                        ypos = GameState.uiScale * 20;
                        titleHeight = TextResources.drawText(47, xpos, ypos, 96, coordNew, Color.YELLOW);
                    }
                    // Bit 6 of settingsFlags picks the play button's column offset, state and
                    // scale.
                    if ((GameState.settingsFlags & 64) != 64)
                        GameView.boardRenderer.drawPlayButton(getBaseOffset() + 1, 1, 3, GameState.canvas);
                    else
                        GameView.boardRenderer.drawPlayButton(getBaseOffset(), 0, 0.4f, GameState.canvas);
                    // Each heading moves ypos down by its height plus half again, and each body
                    // line by one line plus the gap.
                    ypos = ypos + titleHeight + titleHeight / 2;
                    ypos = ypos + TextResources.drawText(48, xpos, ypos, 96, coordNew, Color.YELLOW) + yTextGap;
                    float lineHeight = TextResources.drawText(49, xpos, ypos, 80, coordNew, Color.WHITE);
                    ypos = ypos + lineHeight + yTextGap;
                    TextResources.drawText(50, xpos, ypos, 80, coordNew, Color.WHITE);
                    ypos = ypos + lineHeight + yTextGap;
                    TextResources.drawText(51, xpos, ypos, 80, coordNew, Color.WHITE);
                    ypos = ypos + lineHeight + yTextGap;
                    TextResources.drawText(52, xpos, ypos, 80, coordNew, Color.WHITE);
                    if (!TextResources.isTextEmpty(53)) {
                        ypos = ypos + lineHeight + yTextGap;
                        TextResources.drawText(53, xpos, ypos, 80, coordNew, Color.WHITE);
                    }
                    if (!TextResources.isTextEmpty(54)) {
                        ypos = ypos + lineHeight + yTextGap;
                        TextResources.drawText(54, xpos, ypos, 80, coordNew, Color.WHITE);
                    }
                    if (!TextResources.isTextEmpty(55)) {
                        ypos = ypos + lineHeight + yTextGap;
                        TextResources.drawText(55, xpos, ypos, 80, coordNew, Color.WHITE);
                    }
                    ypos = ypos + lineHeight + lineHeight / 2;
                    ypos = ypos + TextResources.drawText(56, xpos, ypos, 96, coordNew, Color.YELLOW) + yTextGap;
                    lineHeight = TextResources.drawText(57, xpos, ypos, 80, coordNew, Color.WHITE);
                    // The tile block and the option arrow take their positions from the
                    // per-language tables.
                    GameView.boardRenderer.writeTileBlock(getDrawX(), getDrawY(), 193, 194, 195, 196);
                    GameView.boardRenderer.drawOptionArrow(getPosX(), getPosY(), GameState.canvas);
                    ypos = ypos + lineHeight + lineHeight / 2;
                    ypos = ypos + TextResources.drawText(58, xpos, ypos, 96, coordNew, Color.YELLOW) + yTextGap;
                    lineHeight = TextResources.drawText(59, xpos, ypos, 80, coordNew, Color.WHITE);
                    ypos = ypos + lineHeight + lineHeight;
                    // The footer is kept at least 100 scaled units above the bottom of the screen.
                    if ((GameState.uiScale * 100) + ypos > GameState.screenHeight)
                        ypos = GameState.screenHeight - (GameState.uiScale * 100);
                    // Bit 3 of settingsFlags picks footer text 60 or 61.
                    if ((GameState.settingsFlags & 8) != 8)
                        TextResources.drawText(60, xpos, ypos, 100, coordNew, Color.CYAN);
                    else
                        TextResources.drawText(61, xpos, ypos, 100, coordNew, Color.CYAN);
                    float lastLeft = TextResources.lastTextLeft;
                    float lastTop = TextResources.lastTextTop;
                    float lastRight = TextResources.lastTextRight;
                    float lastBottom = TextResources.lastTextBottom;
                    GameView.holder.unlockCanvasAndPost(GameState.canvas);
                }
            }
            boolean stateFlag = GameState.closeKeyPressed | GameState.closeKeyAltPressed | GameState.closeKeyExtraPressed;
            // The X touch area is a square 112 scaled units on a side at the top right.
            if (!GameState.backPressed && !stateFlag && !TextResources.isTouchInRect((GameState.screenWidth - GameState.uiScale * 112), 0, GameState.uiScale * 112, GameState.uiScale * 112)) {
                // go on to page 2 on a key or a touch in the lower part of the screen
                if ((GameState.nextKeyPressed | GameState.nextKeyAltPressed | GameState.nextKeyExtraPressed) || TextResources.isTouchInRect(0, GameState.screenHeight / 3, GameState.screenWidth, GameState.screenHeight - (GameState.screenHeight / 3))) {
                    GameView.soundPlayer.queueSelectSound();
                    FlurryAgent.logEvent("Options_GameInfo2");
                    GameState.startTime = System.currentTimeMillis();
                    GameState.pendingAction = 1;
                    GameState.phase = 3;
                }
            } else {
                GameView.soundPlayer.queueSelectSound();
                GameState.startTime = System.currentTimeMillis();
                // pendingAction 0 means go to the title once the transition ends.
                GameState.pendingAction = 0;
                GameState.backPressed = false;
                GameState.optionsOpen = false;
                GameState.phase = 3;
            }
            break;
        case 3:  // transition
            if (GameView.holder.getSurface().isValid()) {
                GameState.canvas = GameView.holder.lockCanvas();
                if (GameState.canvas != null) {
                    GameState.canvas.drawColor(Color.argb(255, 0, 0, 0));
                    GameView.holder.unlockCanvasAndPost(GameState.canvas);
                }
            }
            // Only after 100 ms of black does the pending action run. Action 0 calls showTitle
            // and then still falls through to step 1, which overwrites any step it set. Action 1
            // opens page 2. Action 2 (closing page 2) also lands on step 1, so it returns to page
            // 1.
            if (System.currentTimeMillis() > GameState.startTime + 100) {
                if (GameState.pendingAction == 0) {
                    showTitle(context);
                    TextResources.clearTouch();
                    GameState.inputConsumed = false;
                    GameState.backPressed = false;
                    GameState.paint.setTextAlign(Paint.Align.LEFT);
                }
                if (GameState.pendingAction == 1) {
                    GameState.phase = 4;
                    GameState.inputConsumed = false;
                    GameState.backPressed = false;
                    break;
                }
                GameState.phase = 1;
                GameState.inputConsumed = false;
                GameState.backPressed = false;
            }
            break;
        case 4:  // information page 2
            GameView.textResources.tick();
            if (GameView.holder.getSurface().isValid()) {
                GameState.canvas = GameView.holder.lockCanvas();
                if (GameState.canvas != null) {
                    GameState.canvas.drawColor(Color.argb(255, 0, 0, 0));
                    float xpos = GameState.uiScale * 27;
                    float lineWidth = 0.98f * GameState.screenWidth;
                    float yTextGap;
                    GameState.paint.setTextAlign(Paint.Align.LEFT);
                    yTextGap = GameState.uiScale * 14;
                    GameState.paint.setColor(Color.RED);
                    GameState.paint.setTextSize(GameState.uiScale * 96);
                    // On page 2 the X is drawn 96 units from the right edge, while the touch area
                    // stays 112 units wide.
                    if ((GameState.settingsFlags & 4) == 0)
                        GameState.canvas.drawText("X", (GameState.screenWidth - (GameState.uiScale * 96)), GameState.uiScale * 96, GameState.paint);
                    float ypos = GameState.uiScale * 20;
                    float lineHeight = TextResources.drawText(62, xpos, ypos, 96, lineWidth, Color.YELLOW);
                    ypos = ypos + lineHeight + lineHeight / 2;
                    ypos = ypos + TextResources.drawText(63, xpos, ypos, 96, lineWidth, Color.YELLOW) + yTextGap;
                    lineHeight = TextResources.drawText(64, xpos, ypos, 80, lineWidth, Color.WHITE);
                    ypos = ypos + lineHeight + yTextGap;
                    TextResources.drawText(65, xpos, ypos, 80, lineWidth, Color.WHITE);
                    ypos = ypos + lineHeight + yTextGap;
                    TextResources.drawText(66, xpos, ypos, 80, lineWidth, Color.WHITE);
                    ypos = ypos + lineHeight + lineHeight / 2;
                    ypos = ypos + TextResources.drawText(67, xpos, ypos, 96, lineWidth, Color.YELLOW) + yTextGap;
                    lineHeight = TextResources.drawText(68, xpos, ypos, 80, lineWidth, Color.WHITE);
                    ypos = ypos + lineHeight + yTextGap;
                    TextResources.drawText(69, xpos, ypos, 80, lineWidth, Color.WHITE);
                    ypos = ypos + lineHeight + lineHeight;
                    lineHeight = TextResources.drawText(70, xpos, ypos, 96, lineWidth, Color.YELLOW);
                    if (!TextResources.isTextEmpty(28)) {
                        ypos = ypos + lineHeight + yTextGap;
                        TextResources.drawText(28, xpos, ypos, 80, lineWidth, Color.WHITE);
                    }
                    if (!TextResources.isTextEmpty(29)) {
                        ypos = ypos + lineHeight + yTextGap;
                        TextResources.drawText(29, xpos, ypos, 80, lineWidth, Color.WHITE);
                    }
                    if (!TextResources.isTextEmpty(30)) {
                        ypos = ypos + lineHeight + yTextGap;
                        TextResources.drawText(30, xpos, ypos, 80, lineWidth, Color.WHITE);
                    }
                    if (!TextResources.isTextEmpty(31)) {
                        TextResources.drawText(31, xpos, ypos + lineHeight + yTextGap, 80, lineWidth, Color.WHITE);
                    }
                    GameView.holder.unlockCanvasAndPost(GameState.canvas);
                }
            }
            stateFlag = GameState.closeKeyPressed | GameState.closeKeyAltPressed | GameState.closeKeyExtraPressed;
            if (!GameState.backPressed && !stateFlag && !TextResources.isTouchInRect((GameState.screenWidth - GameState.uiScale * 112), 0, GameState.uiScale * 112, GameState.uiScale * 112)) {
                break;
            }
            GameView.soundPlayer.queueSelectSound();
            GameState.startTime = System.currentTimeMillis();
            // pendingAction 2 makes the transition fall through to step 1, so closing page 2
            // returns to page 1.
            GameState.pendingAction = 2;
            GameState.phase = 3;
            break;
        default:
            break;
    }
}

// decides whether the rating prompt is to be shown now
private boolean checkRatePrompt () {
    // rateDelay picks the rule: 0 is the first prompt, 14 the reminder, and 7 or 21 never prompt.
    // True means the rate screen was opened, and updateResults then skips the high scores.
    switch (GameState.rateDelay) {
        case 0:
            // A running rateCountdown drops by one per call; reaching 0 shows the prompt and
            // rearms the countdown to 10.
            if (GameState.rateCountdown != 0) {
                GameState.rateCountdown--;
                if (GameState.rateCountdown <= 0) {
                    GameState.rateCountdown = 10;
                    showFirstWinRate();
                    return true;
                } else
                    return false;
            }
            // Without a countdown, the first prompt needs at least 17 games and 4 wins.
            if ((GameState.gamesPlayed >= 17) && (GameState.winCount >= 4))
                if (GameState.gamesPlayed >= 7) {
                    showFirstWinRate();
                    return true;
                }
            return false;
        case 7:
            return false;
        case 14:
            // The reminder needs two wins since winsAtRatePrompt.
            if ((GameState.winCount - GameState.winsAtRatePrompt) >= 2) {
                showRemindRate();
                return true;
            }
            return false;
        case 21:
            return false;
    }
    return false;
}

    /**
     * Opens screen 13 on page 0. When gamesHelper reports mode 1, it skips the lead-in and marks
     * reason 1, which changes the accept event.
     */
    private void showFirstWinRate() {
        GameState.screenState = 13;
        GameState.phase = 0;
        GameState.ratePage = 0;
        // From introStep 0 the first step takes 130 frames and each later step 40, so step 7
        // arrives after 370 frames; each step adds a credit, 7 in all.
        GameState.introTimer = 130;
        GameState.introStep = 0;
        GameState.titleMode = 0;
        GameState.rateReason = 0;
        if (GameView.gamesHelper.getMode() == 1) {
            GameState.rateReason = 1;
            GameState.introTimer = 90000000;
            GameState.introStep = 7;
        }
        GameState.backPressed = false;
        // The win count at this prompt is the baseline for the two-win reminder.
        GameState.winsAtRatePrompt = GameState.winCount;
        FlurryAgent.logEvent("Rate_FirstWin");
    }

    /**
     * Opens the reminder page already at step 7, so no credits are counted up and the buttons work
     * immediately.
     */
    private void showRemindRate() {
        GameState.screenState = 13;
        GameState.phase = 0;
        GameState.ratePage = 1;
        GameState.introTimer = 90000000;
        GameState.introStep = 7;
        GameState.titleMode = 0;
        GameState.backPressed = false;
        GameState.winsAtRatePrompt = GameState.winCount;
        FlurryAgent.logEvent("Rate_RemindWin");
    }

    /**
     * Column for the play button on info page 1: the slot's value, plus one on size classes below
     * 4 except for slot 16.
     */
    private int getBaseOffset() {
        int baseOffset = baseOffsets[langIndex];
        if ((GameState.sizeClass < 4) && (langIndex != 16)) {
            baseOffset++;
        }
        return baseOffset;
    }

    /**
     * Column for the info-page tile block: the slot's value, nudged on size classes below 4 by +1
     * for slots 0, 8, 9, 10, 13, 14 and 17 and by -1 for slots 4 and 12.
     */
    private int getDrawX() {
        int drawX = drawOffsets[langIndex * 2];
        if (GameState.sizeClass < 4) {
            switch (langIndex) {
                case 0:
                case 8:
                case 9:
                case 10:
                case 13:
                case 14:
                case 17:
                    drawX++;
                    break;
                case 12:
                case 4:
                    drawX--;
                    break;
                case 1:
                case 2:
                case 3:
                case 5:
                case 6:
                case 7:
                case 11:
                case 15:
                case 16:
                case 18:
                case 19:
                default:
                    break;
            }
        }
        return drawX;
    }

    /**
     * Row for the same tile block, from the second entry of the slot's pair.
     */
    private int getDrawY() {
        return drawOffsets[(langIndex * 2) + 1];
    }

    /**
     * Column and row for the info-page option arrow.
     */
    private int getPosX() {
        return enemyPathTable[langIndex * 2];
    }

    private int getPosY() {
        return enemyPathTable[(langIndex * 2) + 1];
    }

/**
 * Drives the rate-the-app dialog and picks the language pack index. The dialog runs as a per-frame
 * state machine on GameState.phase. Step 0 resets the state once; step 1 redraws the panel
 * and handles touches on every later call.
 */
    void updateRateDialog(final Context context) {
        float rateNoX = 0;
        float rateNoY = 0;
        float rateNoW = 0;
        float rateNoH = 0;
        float rateYesX = 0;
        float rateYesY = 0;
        float rateYesW = 0;
        float rateYesH = 0;
        float rateAccX = 0;
        float rateAccY = 0;
        float rateAccW = 0;
        float rateAccH = 0;
        int colorMode, titleId;
        int mask, maskedBits, shifted, titleValue;
        int panelColumn;
        int i;
        switch (GameState.phase) {
            case 0:
                // Step 0 clears the touch, sets soundFlags outright to two bits, replacing any
                // queued sound, and resets the round flags, once per dialog.
                GameState.touchPressed = false;

                GameState.soundFlags = 0x00000008;
                GameState.soundFlags |= 0x00000200;

                dialogCounter = 1;
                TextResources.resetRoundFlags();
                GameState.phase = 1;
                break;
            case 1:
                GameView.soundPlayer.playSounds();

                // Centres a 28-column span. The panel starts 2 columns in and is 24 units wide,
                // leaving 2 columns on each side. Example: 40 columns gives (40 - 28) / 2 = 6, so
                // the panel runs from column 8 to column 32. A nonzero touchMode moves it 10
                // columns right.
                int spareColumns = GameState.screenCols - 28;
                panelColumn = spareColumns / 2;

                if (GameState.touchMode != 0) {
                    panelColumn = panelColumn + 10;
                }

                // Panel in pixels: 24 cells by 17, from 4 cells down; cx is its centre and cw is
                // 95 % of its width, for fitted text. With cellSize 20 and 40 columns the panel
                // spans x 160 to 640 and cx is 400.
                int panelWidth = 24 * GameState.cellSize;
                int panelHeight = 17 * GameState.cellSize;
                int panelColumns = panelColumn + 2;
                int panelTopUnits = 4 * GameState.cellSize;
                int cx = (panelColumns * GameState.cellSize) + (panelWidth / 2);
                float cw = 0.95F * panelWidth;
                int panelLeft = panelColumns * GameState.cellSize;
                int panelTop = panelTopUnits;
                int quarterWidth = panelWidth / 4;

                if (GameView.holder.getSurface().isValid()) {
                    GameState.canvas = GameView.holder.lockCanvas();
                    if (GameState.canvas != null) {
                        GameState.canvas.drawColor(Color.argb(255, 0, 0, 0));

                        GameView.boardRenderer.drawReels(GameState.canvas);
                        GameView.boardRenderer.drawTileMap(GameState.canvas);

                        // The flag is only true during this draw call. It must be cleared again
                        // before the panel text below is drawn.
                        GameState.overlayPass = true;
                        GameView.textResources.draw(GameState.canvas, GameState.paint);
                        GameState.overlayPass = false;

                        GameState.paint.setColor(Color.WHITE);
                        GameState.canvas.drawRect(panelLeft - 5, panelTop - 5, panelLeft + panelWidth + 5, panelTop + panelHeight + 5, GameState.paint);
                        GameState.paint.setColor(Color.GRAY);
                        GameState.canvas.drawRect(panelLeft, panelTop, panelLeft + panelWidth, panelTop + panelHeight, GameState.paint);

                        GameState.paint.setTextAlign(Paint.Align.CENTER);
                        if (GameState.ratePage == 0) {
                            if (GameState.titleMode == 0) {
                                // Bits 2 and 3 of frameCounter give titles 0 to 3, changing every
                                // 4 frames during the lead-in; at step 7 the title stays on text
                                // 6.
                                colorMode = GameState.frameCounter;
                                mask = 0x0000000C;
                                maskedBits = colorMode & mask;
                                shifted = maskedBits >> 2;
                                titleValue = shifted;
                                titleId = titleValue;
                                if (GameState.introStep == 7) {
                                    titleId = 3;
                                }
                                switch (titleId) {
                                    case 0:
                                        TextResources.drawFittedText(3, cx, 9 * GameState.cellSize, 88, cw, Color.WHITE);
                                        break;
                                    case 1:
                                        TextResources.drawFittedText(4, cx, 9 * GameState.cellSize, 88, cw, Color.WHITE);
                                        break;
                                    case 2:
                                        TextResources.drawFittedText(5, cx, 9 * GameState.cellSize, 88, cw, Color.WHITE);
                                        break;
                                    case 3:
                                        TextResources.drawFittedText(6, cx, 9 * GameState.cellSize, 88, cw, Color.WHITE);
                                        break;
                                }
                            }
                            // At step 7 the question and the two buttons appear, and their drawn
                            // bounds become the touch rectangles.
                            if (GameState.introStep == 7) {
                                TextResources.drawFittedText(7, cx, 15 * GameState.cellSize, 92, cw, Color.YELLOW);

                                float rdX, rdY;

                                float maxWidth, amountFSize;
                                rdY = 19 * GameState.cellSize;
                                maxWidth = cw / 2.0F;
                                amountFSize = 92;
                                rdX = cx - quarterWidth;
                                TextResources.drawFittedText(25, rdX, rdY, amountFSize, maxWidth, Color.WHITE);

                                rateNoX = TextResources.lastTextX;
                                rateNoY = TextResources.lastTextY;
                                rateNoW = TextResources.lastTextWidth;
                                rateNoH = TextResources.lastTextHeight;

                                rdY = 19 * GameState.cellSize;
                                maxWidth = cw / 2.0F;
                                amountFSize = 92;
                                rdX = cx + quarterWidth;
                                TextResources.drawFittedText(26, rdX, rdY, amountFSize, maxWidth, Color.GREEN);

                                rateYesX = TextResources.lastTextX;
                                rateYesY = TextResources.lastTextY;
                                rateYesW = TextResources.lastTextWidth;
                                rateYesH = TextResources.lastTextHeight;
                            }
                        } else if (GameState.ratePage == 1) {
                            float rdX, rdY;
                            float maxWidth, amountFSize;
                            TextResources.drawFittedText(8, cx, 9 * GameState.cellSize, 92, cw, Color.WHITE);
                            TextResources.drawFittedText(9, cx, 11 * GameState.cellSize, 92, cw, Color.WHITE);
                            TextResources.drawFittedText(10, cx, 13 * GameState.cellSize, 92, cw, Color.WHITE);

                            // Font percent is 92, or 85 for slots 1, 2, 4, 7 and 14 (CS, DE, ES,
                            // IT and IN).
                            int fontPercent = 0x0000005C;
                            boolean smallFont = langIndex == 1;
                            if (langIndex == 2) {
                                smallFont = true;
                            }
                            if (langIndex == 4) {
                                smallFont = true;
                            }
                            if (langIndex == 7) {
                                smallFont = true;
                            }
                            if (langIndex == 14) {
                                smallFont = true;
                            }
                            if (smallFont) {
                                fontPercent = 0x00000055;
                            }

                            rdY = 19 * GameState.cellSize;
                            maxWidth = cw / 2.0F;
                            amountFSize = fontPercent;
                            // The three button columns sit at cx minus 0.335 of the panel width,
                            // at cx, and at cx plus 0.335 of the panel width.
                            rdX = cx - 0.5f * panelWidth * 0.67f;
                            TextResources.drawFittedText(11, rdX, rdY, amountFSize, maxWidth, Color.WHITE);

                            rateNoX = TextResources.lastTextX;
                            rateNoY = TextResources.lastTextY;
                            rateNoW = TextResources.lastTextWidth;
                            rateNoH = TextResources.lastTextHeight;

                            rdY = 20 * GameState.cellSize + 16;
                            maxWidth = cw / 2.0F;
                            amountFSize = fontPercent;
                            rdX = cx - 0.5f * panelWidth * 0.67f;
                            TextResources.drawFittedText(12, rdX, rdY, amountFSize, maxWidth, Color.WHITE);

                            // Each button has two lines, so its hit height is doubled to reach the
                            // second line drawn below it.
                            rateNoH *= 2;

                            rdY = 19 * GameState.cellSize;
                            maxWidth = cw / 2.0F;
                            amountFSize = fontPercent;
                            rdX = cx;
                            TextResources.drawFittedText(13, rdX, rdY, amountFSize, maxWidth, Color.WHITE);

                            rateYesX = TextResources.lastTextX;
                            rateYesY = TextResources.lastTextY;
                            rateYesW = TextResources.lastTextWidth;
                            rateYesH = TextResources.lastTextHeight;

                            rdY = 20 * GameState.cellSize + 16;
                            maxWidth = cw / 2.0F;
                            amountFSize = fontPercent;
                            rdX = cx;
                            TextResources.drawFittedText(14, rdX, rdY, amountFSize, maxWidth, Color.WHITE);

                            rateYesH *= 2;

                            rdY = 19 * GameState.cellSize;
                            maxWidth = cw / 2.0F;
                            amountFSize = fontPercent;
                            rdX = cx + 0.5f * panelWidth * 0.67f;
                            TextResources.drawFittedText(15, rdX, rdY, amountFSize, maxWidth, Color.GREEN);

                            rateAccX = TextResources.lastTextX;
                            rateAccY = TextResources.lastTextY;
                            rateAccW = TextResources.lastTextWidth;
                            float accHeight = TextResources.lastTextHeight;

                            rdY = 20 * GameState.cellSize + 16;
                            maxWidth = cw / 2.0F;
                            amountFSize = fontPercent;
                            rdX = cx + 0.5f * panelWidth * 0.67f;
                            TextResources.drawFittedText(16, rdX, rdY, amountFSize, maxWidth, Color.GREEN);

                            accHeight *= 2;
                            rateAccH = accHeight;
                        } else if (GameState.ratePage == 2) {
                            float rdX, rdY;
                            float maxWidth, amountFSize;
                            TextResources.drawFittedText(17, cx, 10 * GameState.cellSize, 92, cw, Color.WHITE);
                            TextResources.drawFittedText(18, cx, 12 * GameState.cellSize, 92, cw, Color.WHITE);

                            int fontPercent = 0x0000005C;
                            boolean smallFont = langIndex == 1;
                            if (langIndex == 2) {
                                smallFont = true;
                            }
                            if (langIndex == 4) {
                                smallFont = true;
                            }
                            if (langIndex == 7) {
                                smallFont = true;
                            }
                            if (langIndex == 14) {
                                smallFont = true;
                            }
                            if (smallFont) {
                                fontPercent = 0x00000055;
                            }

                            rdY = 19 * GameState.cellSize;
                            maxWidth = cw / 2.0F;
                            amountFSize = fontPercent;
                            rdX = cx - 0.5f * panelWidth * 0.67f;
                            TextResources.drawFittedText(11, rdX, rdY, amountFSize, maxWidth, Color.WHITE);

                            rateNoX = TextResources.lastTextX;
                            rateNoY = TextResources.lastTextY;
                            rateNoW = TextResources.lastTextWidth;
                            rateNoH = TextResources.lastTextHeight;

                            rdY = 20 * GameState.cellSize + 16;
                            maxWidth = cw / 2.0F;
                            amountFSize = fontPercent;
                            rdX = cx - 0.5f * panelWidth * 0.67f;
                            TextResources.drawFittedText(12, rdX, rdY, amountFSize, maxWidth, Color.WHITE);

                            rateNoH *= 2;

                            rdY = 19 * GameState.cellSize;
                            maxWidth = cw / 2.0F;
                            amountFSize = fontPercent;
                            rdX = cx;
                            TextResources.drawFittedText(13, rdX, rdY, amountFSize, maxWidth, Color.WHITE);

                            rateYesX = TextResources.lastTextX;
                            rateYesY = TextResources.lastTextY;
                            rateYesW = TextResources.lastTextWidth;
                            rateYesH = TextResources.lastTextHeight;

                            rdY = 20 * GameState.cellSize + 16;
                            maxWidth = cw / 2.0F;
                            amountFSize = fontPercent;
                            rdX = cx;
                            TextResources.drawFittedText(14, rdX, rdY, amountFSize, maxWidth, Color.WHITE);

                            rateYesH *= 2;

                            rdY = 19 * GameState.cellSize;
                            maxWidth = cw / 2.0F;
                            amountFSize = fontPercent;
                            rdX = cx + 0.5f * panelWidth * 0.67f;
                            TextResources.drawFittedText(15, rdX, rdY, amountFSize, maxWidth, Color.GREEN);

                            rateAccX = TextResources.lastTextX;
                            rateAccY = TextResources.lastTextY;
                            rateAccW = TextResources.lastTextWidth;
                            float accHeight = TextResources.lastTextHeight;

                            rdY = 20 * GameState.cellSize + 16;
                            maxWidth = cw / 2.0F;
                            amountFSize = fontPercent;
                            rdX = cx + 0.5f * panelWidth * 0.67f;
                            TextResources.drawFittedText(16, rdX, rdY, amountFSize, maxWidth, Color.GREEN);

                            accHeight *= 2;
                            rateAccH = accHeight;
                        } else if (GameState.ratePage == 3) {
                            // Page 3 follows a no on page 0 and has a single button, as does page
                            // 4, which follows an accept.
                            TextResources.drawFittedText(19, cx, 8 * GameState.cellSize, 92, cw, Color.YELLOW);
                            TextResources.drawFittedText(20, cx, 11 * GameState.cellSize, 92, cw, Color.WHITE);
                            TextResources.drawFittedText(21, cx, 14 * GameState.cellSize, 92, cw, Color.WHITE);
                            TextResources.drawFittedText(22, cx, 16 * GameState.cellSize, 92, cw, Color.BLUE);

                            TextResources.drawFittedText(23, cx + quarterWidth, 20 * GameState.cellSize, 92, cw / 2.0F, Color.GREEN);

                            rateNoX = TextResources.lastTextX;
                            rateNoY = TextResources.lastTextY;
                            rateNoW = TextResources.lastTextWidth;
                            rateNoH = TextResources.lastTextHeight;
                        } else if (GameState.ratePage == 4) {
                            TextResources.drawFittedText(24, cx, 11 * GameState.cellSize, 92, cw, Color.YELLOW);

                            TextResources.drawFittedText(23, cx + quarterWidth, 20 * GameState.cellSize, 92, cw / 2.0F, Color.GREEN);

                            rateNoX = TextResources.lastTextX;
                            rateNoY = TextResources.lastTextY;
                            rateNoW = TextResources.lastTextWidth;
                            rateNoH = TextResources.lastTextHeight;
                        }
                        GameView.holder.unlockCanvasAndPost(GameState.canvas);
                    }
                }

                // Before step 7, one step advances every 40 frames; each step plays a sound and
                // adds one credit. Touches are only acted on once step 7 is reached.
                if (GameState.introStep != 7) {
                    --GameState.introTimer;
                    if (GameState.introTimer <= 0) {
                        GameState.introTimer = 40;
                        GameState.soundFlags |= 0x00008000;
                        GameView.gamesHelper.setLevelIndex(GameView.gamesHelper.getLevelIndex() + 1);
                        ++GameState.introStep;
                    }
                } else {
                    if (!GameState.touchPressed) {
                        // Leaves the phase switch without clearing the touch flags. The
                        // text-align reset after the switch still runs.
                        break;
                    }

                    switch (GameState.ratePage) {
                        case 0:
                            // Page 0: no goes to page 3, yes goes to page 2.
                            if (TextResources.isTouchInRect(rateNoX, rateNoY, rateNoW, rateNoH)) {
                                // User hit no
                                FlurryAgent.logEvent("Rate_NotReally");
                                GameView.soundPlayer.queueSelectSound();
                                GameState.ratePage = 3;
                            } else if (TextResources.isTouchInRect(rateYesX, rateYesY, rateYesW, rateYesH)) {
                                // User hit Yes
                                FlurryAgent.logEvent("Rate_OhYes");
                                GameView.soundPlayer.queueSelectSound();
                                GameState.ratePage = 2;
                            }
                            break;
                        case 1:
                        case 2:
                            if (TextResources.isTouchInRect(rateNoX, rateNoY, rateNoW, rateNoH)) {
                                // User hit never be asked again
                                GameView.soundPlayer.stopAllSounds();
                                GameView.soundPlayer.queueSelectSound();
                                // rateDelay 21 means never ask again, and the version is recorded.
                                GameState.rateDelay = 21;

                                GameState.ratedVersion = versionCode;
                                GameState.flurryParams.clear();
                                GameState.flurryParams.put("Ver", "" + versionCode);
                                FlurryAgent.logEvent("Rate_NeverAsk", GameState.flurryParams);
                                restartHighScores();
                            } else if (TextResources.isTouchInRect(rateYesX, rateYesY, rateYesW, rateYesH)) {
                                // User hit remind me later
                                GameView.soundPlayer.stopAllSounds();
                                GameView.soundPlayer.queueSelectSound();

                                // rateDelay 14 arms the reminder rule in checkRatePrompt.
                                GameState.rateDelay = 14;
                                FlurryAgent.logEvent("Rate_RemindMe");
                                restartHighScores();
                            } else if (TextResources.isTouchInRect(rateAccX, rateAccY, rateAccW, rateAccH)) {
                                // User hit accept
                                GameView.soundPlayer.stopAllSounds();
                                GameView.soundPlayer.queueSelectSound();

                                if (GameState.ratePage == 1) {
                                    FlurryAgent.logEvent("Rate_Remind_Acc");
                                } else {
                                    if (GameState.rateReason == 0) {
                                        FlurryAgent.logEvent("Rate_FirstWin_Acc");
                                    } else {
                                        FlurryAgent.logEvent("Rate_Updated_Acc");
                                    }
                                }
                                // Opens this app's own store page, then sleeps a further 480 ms.
                                openStore(0);

                                for (i = 0; i < 30; ++i) {
                                    SystemClock.sleep(16);
                                }
                                GameState.ratePage = 4;
                                // Page 4 thanks the player, and rateDelay 7 stops further prompts.
                                GameState.rateDelay = 7;
                            }
                            break;
                        case 3:
                            if (TextResources.isTouchInCell(0, 0, 50, 25)) {
                                GameView.soundPlayer.stopAllSounds();
                                GameView.soundPlayer.queueSelectSound();
                                GameView.textResources.reset();
                                // pendingAction 14 makes updateHighScores open the menu through
                                // startMenu instead of the title.
                                GameState.pendingAction = 14;
                                restartHighScores();
                            }
                            break;
                        case 4:
                            if (TextResources.isTouchInCell(0, 0, 50, 25)) {
                                GameView.soundPlayer.stopAllSounds();
                                GameView.soundPlayer.queueSelectSound();
                                restartHighScores();
                            }
                            break;
                        default:
                            break;
                    }

                    // The touch flags are cleared after any step-7 handling, whether or not a
                    // button was hit.
                    GameState.touchPressed = false;
                    GameState.touchDown = false;
                }
                break;
        }
        // The text alignment goes back to left for other screens, since the panel drew its text
        // centred.
        GameState.paint.setTextAlign(Paint.Align.LEFT);
    }

    /**
     * Maps the device language to langIndex. A listed code picks its slot, Chinese splits on the
     * exact zh_CN locale, Ukrainian and Belarusian share the Russian slot, and any other code
     * stays on 3 (EN).
     */
    private void detectLanguage(Context context) {
        Configuration config = context.getResources().getConfiguration();

        // From API 24 on, the first of the configuration's locales is used; before that, the
        // single deprecated locale.
        String lang = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? primaryLocaleOf(config).getLanguage() : localeOf(config).getLanguage();
        lang = lang.toUpperCase();
        languageCode = lang;

        String country = Locale.getDefault().getCountry();
        localeTag = Locale.getDefault().getLanguage() + "_" + country;

        langIndex = 3; // Default English

        switch (lang) {
            case "ZH":
                // Only zh_CN picks the simplified slot; every other Chinese locale takes 17.
                if (localeTag.equals("zh_CN")) {
                    langIndex = 0;
                } else {
                    langIndex = 17; // zh_TW etc.
                }
                break;
            case "CS":
                langIndex = 1;
                break;
            case "DE":
                langIndex = 2;
                break;
            case "ES":
                langIndex = 4;
                break;
            case "FR":
                langIndex = 5;
                break;
            case "EL":
                langIndex = 6;
                break;
            case "IT":
                langIndex = 7;
                break;
            case "JA":
                langIndex = 8;
                break;
            case "KO":
                langIndex = 9;
                break;
            case "PL":
                langIndex = 10;
                break;
            case "PT":
                langIndex = 11;
                break;
            case "RU":
                langIndex = 12;
                break;
            case "TH":
                langIndex = 13;
                break;
            // IN is the legacy language code that Java's Locale reports for Indonesian.
            case "IN":
                langIndex = 14;
                break;
            case "VI":
                langIndex = 15;
                break;
            case "AR":
                langIndex = 16;
                break;
            case "UK":
                // Ukrainian maps to Russian language pack
                langIndex = 12;
                break;
            case "BE":
                // Belarusian maps to Russian language pack
                langIndex = 12;
                break;
        }
    }

    /**
     * Pre-API-24 path that reads the deprecated single locale field.
     */
    @SuppressWarnings("deprecation")
    private static Locale localeOf(Configuration config) {
        return config.locale;
    }

    /**
     * API 24 and later: the first entry of the locale list.
     */
    @TargetApi(Build.VERSION_CODES.N)
    private static Locale primaryLocaleOf(Configuration config) {
        return config.getLocales().get(0);
    }

	/**
	 * True while a touch lies in the 6-by-2 cells at column 4, row 7; the main menu counts such
	 * frames toward the promo unlock.
	 */
	private boolean isUnlocked() {
		return TextResources.isTouchInCell(4, 7, 6, 2);
	}

	/**
	 * Starts screen 8 at step 0 and clears nextState.
	 */
	void reset() {
		GameState.screenState = 8;
		GameState.phase = 0;
		GameState.nextState = 0;
	}

	/**
	 * Game-over sequence. Step 0 records the last stage and clears the board, step 1 shows the
	 * banner for 1 s, step 2 may start an offer from getRewardCode, step 3 submits the score and
	 * logs the game, and step 4 shows the banner again before the rate prompt or the high scores.
	 */
	void updateResults(Context context) {
		int i;

		switch (GameState.phase) {

		case 0:
			// lastStage is fixed here, before any offer or reset can change stageIndex.
			GameState.lastStage = GameState.stageIndex;
			GameView.gameLoop.resetSprites();
			GameView.gameLoop.resetOverlays();
			GameView.boardRenderer.clearBaseLayer();
			GameState.screenReset = true;
			if (GameState.usedBluetooth) {
				FlurryAgent.logEvent("Options_UsedBluetooth");
			}
			GameState.startTime = System.currentTimeMillis();
			GameState.phase = 1;
			break;

		case 1:
			GameView.gameLoop.tick();
			i = ((GameState.screenCols - 28) / 2) + 9;

			GameView.boardRenderer.writeCharsToLayer(playerOneLabel, i, 11, 3);
			GameView.boardRenderer.writeCharsToLayer(gameOverLabel, i, 14, 3);

			if (System.currentTimeMillis() > (GameState.startTime + 1000)) {
				GameState.phase = 2;
			}
			break;

		case 2:
			GameView.gameLoop.tick();
			// A non-zero code starts that offer through onEndOfLevel; 0 goes on to the score step.
			i = GameView.adScheduler.getRewardCode();
			if (i != 0) {
				onEndOfLevel(i);
				break;
			}
			GameState.phase = 3;
			break;

		case 3:
			GameView.gameLoop.resetSprites();
			GameView.gameLoop.resetOverlays();
			GameView.boardRenderer.clearBaseLayer();
			// The rank returned by submitScore becomes rowCounter, which updateHighScores blinks;
			// rank 1 also allows the share dialog.
			GameState.rowCounter = GameView.textResources.submitScore(GameState.score);
			GameView.gamesHelper.submitScore(GameState.score);
			GameView.gamesHelper.syncAchievements(context);
			GameState.gamesPlayed++;

			GameState.flurryParams.clear();
			// The cast applies before the division, so the distance is in whole cells: a scrollX
			// of 6500.0 logs 101.
			GameState.flurryParams.put("Dist", "" + (int) GameState.scrollX / 64);

			GameState.flurryParams.put("Games", "" + GameState.gamesPlayed);
			GameState.flurryParams.put("NM", "" + GameState.hintShown);
			GameState.flurryParams.put("NMHalf", "" + GameState.halfRound);
			GameState.flurryParams.put("maxDist", "" + GameState.maxDist);
			GameState.flurryParams.put("MaxStage", "" + GameState.maxStage);

			FlurryAgent.logEvent("Misc_Game", GameState.flurryParams);

			if (GameState.gameMode == 0) {
				GameState.primaryModeGames++;
			} else {
				GameState.otherModeGames++;
			}

			if (GameState.levelIndex != 0) {
				GameState.maxStage = 5;
			} else if (GameState.lastStage > GameState.maxStage) {
				GameState.maxStage = GameState.lastStage;
			}

			if (GameState.gameMode == 0 && GameState.hintShown) {
				if ((GameState.gamesPlayed == 1 && GameState.sessionCount >= 2)
						|| (GameState.gamesPlayed >= 2)) {
					if (GameState.maxStage > 1 && GameState.maxStage <= 3
							&& !GameState.doubleFlag) {
						GameState.maxStage--;
					}
				}
			}

			if (!GameState.wonGame) {

				GameState.flurryParams.clear();
				GameState.flurryParams.put("NM", "" + GameState.hintShown);
				int mLev = GameState.levelIndex + 1;
				int mStage = GameState.lastStage + 1;
				if (GameState.levelIndex == 0) {
					switch (GameState.lastStage) {
					case 0:
						FlurryAgent.logEvent("RET_DiedFinal_Lev1Stg1",
								GameState.flurryParams);
						break;
					case 1:
						FlurryAgent.logEvent("RET_DiedFinal_Lev1Stg2",
								GameState.flurryParams);
						break;
					case 2:
						FlurryAgent.logEvent("RET_DiedFinal_Lev1Stg3",
								GameState.flurryParams);
						break;
					case 3:
						FlurryAgent.logEvent("RET_DiedFinal_Lev1Stg4",
								GameState.flurryParams);
						break;
					case 4:
						FlurryAgent.logEvent("RET_DiedFinal_Lev1Stg5",
								GameState.flurryParams);
						break;
					case 5:
						FlurryAgent.logEvent("RET_DiedFinal_Lev1Stg6",
								GameState.flurryParams);
						break;
					}

				} else if (GameState.levelIndex == 1) {
					switch (GameState.lastStage) {
					case 0:
						FlurryAgent.logEvent("RET_DiedFinal_Lev2Stg1",
								GameState.flurryParams);
						break;
					case 1:
						FlurryAgent.logEvent("RET_DiedFinal_Lev2Stg2",
								GameState.flurryParams);
						break;
					case 2:
						FlurryAgent.logEvent("RET_DiedFinal_Lev2Stg3",
								GameState.flurryParams);
						break;
					case 3:
						FlurryAgent.logEvent("RET_DiedFinal_Lev2Stg4",
								GameState.flurryParams);
						break;
					case 4:
						FlurryAgent.logEvent("RET_DiedFinal_Lev2Stg5",
								GameState.flurryParams);
						break;
					case 5:
						FlurryAgent.logEvent("RET_DiedFinal_Lev2Stg6",
								GameState.flurryParams);
						break;
					}

				} else if (GameState.levelIndex == 2) {
					switch (GameState.lastStage) {
					case 0:
						FlurryAgent.logEvent("RET_DiedFinal_Lev3Stg1",
								GameState.flurryParams);
						break;
					case 1:
						FlurryAgent.logEvent("RET_DiedFinal_Lev3Stg2",
								GameState.flurryParams);
						break;
					case 2:
						FlurryAgent.logEvent("RET_DiedFinal_Lev3Stg3",
								GameState.flurryParams);
						break;
					case 3:
						FlurryAgent.logEvent("RET_DiedFinal_Lev3Stg4",
								GameState.flurryParams);
						break;
					case 4:
						FlurryAgent.logEvent("RET_DiedFinal_Lev3Stg5",
								GameState.flurryParams);
						break;
					case 5:
						FlurryAgent.logEvent("RET_DiedFinal_Lev3Stg6",
								GameState.flurryParams);
						break;
					}

				} else if (GameState.levelIndex == 3) {
					switch (GameState.lastStage) {
					case 0:
						FlurryAgent.logEvent("RET_DiedFinal_Lev4Stg1",
								GameState.flurryParams);
						break;
					case 1:
						FlurryAgent.logEvent("RET_DiedFinal_Lev4Stg2",
								GameState.flurryParams);
						break;
					case 2:
						FlurryAgent.logEvent("RET_DiedFinal_Lev4Stg3",
								GameState.flurryParams);
						break;
					case 3:
						FlurryAgent.logEvent("RET_DiedFinal_Lev4Stg4",
								GameState.flurryParams);
						break;
					case 4:
						FlurryAgent.logEvent("RET_DiedFinal_Lev4Stg5",
								GameState.flurryParams);
						break;
					case 5:
						FlurryAgent.logEvent("RET_DiedFinal_Lev4Stg6",
								GameState.flurryParams);
						break;
					}

				} else {
					GameState.flurryParams.put("Level", "" + mLev);
					GameState.flurryParams.put("Stage", "" + mStage);
					FlurryAgent.logEvent("RET_DiedFinal_Lev5PLUS",
							GameState.flurryParams);

				}

				GameState.flurryParams.clear();
				GameState.flurryParams.put("ScoreAllowed", "" + GameState.scoreAllowed);
				GameState.flurryParams.put("Score", "" + GameState.score);
				FlurryAgent.logEvent("RET_Score", GameState.flurryParams);

				FlurryAgent.endTimedEvent("RET_AGameStarted");
				GameView.textResources.finishGame();

			}

			GameState.startTime = System.currentTimeMillis();
			GameState.phase = 4;
			break;

		case 4:
			GameView.gameLoop.tick();
			i = ((GameState.screenCols - 28) / 2) + 9;

			GameView.boardRenderer.writeCharsToLayer(playerOneLabel, i, 11, 3);
			GameView.boardRenderer.writeCharsToLayer(gameOverLabel, i, 14, 3);

			if (System.currentTimeMillis() > (GameState.startTime + 2500 - 1000)
					&& !checkRatePrompt()) {

				restartHighScores();

			}

			break;

		default:
			break;
		}
	}

	void scheduleState(int newState, int newStage) {
		GameState.screenState = 9;
		GameState.phase = 0;
		GameState.pauseFlag = true;
		GameState.nextState = newState;
		GameState.nextStep = newStage;
	}

	void updatePauseMenu(Context context) {

		int i;

		switch (GameState.phase) {
		case 0:
			GameState.touchDown = false;
			GameState.soundFlags |= 2;
			pauseSelection = 1;
			TextResources.resetRoundFlags();
			GameState.phase = 1;
			break;

		case 1:
			GameView.soundPlayer.playSounds();

			int squareX, squareY, squareW, squareH;
			i = ((GameState.screenCols - 28) / 2) + 3;
			if (GameState.touchMode != 0) {
				i += 10;
			}
			squareX = i * GameState.cellSize;
			squareY = 5 * GameState.cellSize;
			squareW = GameState.cellSize * 22;
			squareH = GameState.cellSize * 15;
			// Hit areas stay empty when nothing could be drawn
			float hitCrystalX = 0;
			float hitCrystalY = 0;
			float hitCrystalW = 0;
			float hitCrystalH = 0;
			float closeX = 0;
			float closeY = 0;
			float closeW = 0;
			float closeH = 0;
			float muteX = 0;
			float muteY = 0;
			float muteW = 0;
			float muteH = 0;

			int centerX = (squareX + (squareW / 2));

			float textWidth = squareW * 0.95f;
			float titleHeight = 1.0f;
			if (GameView.holder.getSurface().isValid()) {
				GameState.canvas = GameView.holder.lockCanvas();
				if (GameState.canvas != null) {
					GameState.canvas.drawColor(Color.argb(255, 0, 0, 0));
					GameView.boardRenderer.drawReels(GameState.canvas);
					GameView.boardRenderer.drawTileMap(GameState.canvas);
					GameView.objectLayer.draw(GameState.canvas);
					GameView.textResources.draw(GameState.canvas, GameState.paint);

					GameState.paint.setColor(Color.WHITE);
					GameState.canvas.drawRect(squareX - 5, squareY - 5, squareX
							+ squareW + 5, squareY + squareH + 5, GameState.paint);

					GameState.paint.setColor(Color.GRAY);
					GameState.canvas.drawRect(squareX, squareY, squareX + squareW,
							squareY + squareH, GameState.paint);
					GameState.paint.setTextAlign(Paint.Align.CENTER);

					titleHeight = 1.0f;
					if (langIndex == 13 || langIndex == 16) {
						titleHeight = 1.1f;
					}

					TextResources.drawFittedText(40, centerX, 8 * GameState.cellSize,
							titleHeight * 96f, textWidth, 0xffffff00);

					TextResources.drawFittedText(45, centerX - (squareW / 4),
							(10 * GameState.cellSize) + (GameState.cellSize / 2),
							titleHeight * 96f, textWidth / 2, 0xff00ff00);

					// Remember the hit area of the option just drawn
					hitCrystalX = TextResources.lastTextX;
					hitCrystalY = TextResources.lastTextY;
					hitCrystalW = TextResources.lastTextWidth;
					hitCrystalH = TextResources.lastTextHeight;

					TextResources.drawFittedText(39, centerX + (squareW / 4),
							(10 * GameState.cellSize) + (GameState.cellSize / 2),
							titleHeight * 96f, textWidth / 2, 0xffff0000);

					closeX = TextResources.lastTextX;
					closeY = TextResources.lastTextY;
					closeW = TextResources.lastTextWidth;
					closeH = TextResources.lastTextHeight;

					TextResources.drawFittedText(41, centerX, 13 * GameState.cellSize,
							titleHeight * 88f, textWidth, 0xffffff00);
					TextResources.drawText("--------------------------------",
							centerX, 15 * GameState.cellSize,
							96f, 0xffffff00);

					float yRef = squareW * 0.19F;
					float gp = squareW * 0.3F;
					float jp = centerX - yRef;
					float kp = centerX + gp;

					// Right-to-left layout for Arabic
					if (langIndex == 16) {
						kp = centerX - gp;
						jp = centerX + yRef;
					}

					TextResources.drawFittedText(42, jp, (17 * GameState.cellSize) + (GameState.cellSize / 2),
							titleHeight * 96f, textWidth * 0.62f, 0xffffffff);
					muteX = squareX;
					muteY = TextResources.lastTextY;
					muteW = squareW;
					muteH = TextResources.lastTextHeight * 1.3f;

					if (!GameState.muted) {
					TextResources.drawFittedText(43, kp,
							(17 * GameState.cellSize) + (GameState.cellSize / 2),
							titleHeight * 96f, textWidth / 2, 0xffffffff);
					} else {
						TextResources.drawFittedText(44, kp,
								(17 * GameState.cellSize) + (GameState.cellSize / 2),
								titleHeight * 96f, textWidth / 2, 0xffffffff);
					}

					if (GameState.showOptionArrow
							&& (GameState.frameCounter & 0x04) == 0) {
						GameView.boardRenderer.drawOptionArrow(GameState.cursorX, GameState.cursorY,
								GameState.canvas);
					}

					GameView.holder.unlockCanvasAndPost(GameState.canvas);
				}
			}

			if (GameState.keyLeft || GameState.keyRight) {
				pauseSelection ^= 1;
			}
			GameState.cursorY = 9;
			if (pauseSelection == 0) {
				GameState.cursorX = i + 2 + 6;
			} else {
				GameState.cursorX = i + 17 + 2;
			}
			boolean ig = GameState.confirmPressed | GameState.keyEnter | GameState.keyCenter;
			TextResources.resetRoundFlags();

			if (!GameState.pauseFlag) {
				GameState.soundFlags |= 2;
				GameState.screenState = GameState.nextState;
				GameState.phase = GameState.nextStep;
				GameState.paint.setTextAlign(Paint.Align.LEFT);

			} else {
				if (GameState.resumeRequested) {
					GameState.screenState = GameState.nextState;
					GameState.phase = GameState.nextStep;
					GameState.resumeRequested = false;
					GameState.paint.setTextAlign(Paint.Align.LEFT);
					break;
				}
				if (TextResources.isTouchInRect(muteX, muteY, muteW, muteH)) {
					GameState.muted = !GameState.muted;
					GameState.soundFlags |= 2;
					GameState.touchDown = false;
				}
				if (TextResources.isTouchInRect(hitCrystalX, hitCrystalY,
						hitCrystalW, hitCrystalH)
						|| (ig && pauseSelection == 0)) {

					GameState.soundFlags |= 2;
					GameView.gameLoop.abandon();

					FlurryAgent.endTimedEvent("RET_AGameStarted");
					GameState.flurryParams.clear();
					GameState.flurryParams.put("Stage", "" + GameState.stageIndex);
					GameState.flurryParams.put("Dist", ""
							+ (int) GameState.scrollX / 64);
					GameState.flurryParams.put("Games", "" + GameState.gamesPlayed);
					GameState.flurryParams.put("NM", "" + GameState.hintShown);
					GameState.flurryParams.put("NMHalf", "" + GameState.halfRound);
					GameState.flurryParams.put("maxDist", "" + GameState.maxDist);
					GameState.flurryParams.put("MaxStage", "" + GameState.maxStage);
					FlurryAgent.logEvent("RET_QuitGame", GameState.flurryParams);

					GameView.textResources.saveGame(context, 1, 0, 0);

					GameView.gameLoop.resetSprites();
					GameView.gameLoop.resetOverlays();
					GameView.boardRenderer.clearBaseLayer();
					GameState.screenReset = true;
					GameView.gameLoop.tick();
					GameState.paint.setTextAlign(Paint.Align.LEFT);
					// Blocks this thread for 640 ms once an interstitial is shown, before
					// the title returns.
					if (GameView.adScheduler.showInterstitial()) {
						SystemClock.sleep(640);
					}
					GameState.pauseFlag = false;
					showTitle(context);

				}

				else if (TextResources.isTouchInRect(closeX,
						closeY, closeW, closeH)
						|| (ig && pauseSelection == 1)) {
					GameState.soundFlags |= 2;
					GameState.pauseFlag = false;
					GameState.screenState = GameState.nextState;
					GameState.phase = GameState.nextStep;
					GameState.paint.setTextAlign(Paint.Align.LEFT);
				}

			}

			break;
		}
	}

	void onEndOfLevel(int code) {

		GameView.boardRenderer.duplicateBlock();
		GameState.screenState = 10;
		GameState.phase = 0;

		adType = code;

		TextResources.resetRoundFlags();

		logEndEvent(code);
		offerHandled = false;
		offerTicks = 0;
		offerClosed = false;

		GameState.offerShown = false;
		GameState.offerChosen = false;

	}

	private void logEndEvent(int adType) {

		GameState.offerCount++;

		GameState.offerTotal++;

		switch (adType) {

		case 1:
			FlurryAgent.logEvent("Mon00_Off_EOL1a_1LifeLeft");
			break;

		case 2:
			FlurryAgent.logEvent("Mon02_Off_EOL1b_2LifeLeft");
			break;

		case 3:
			FlurryAgent.logEvent("Mon04_Off_EOL2_DblFrLife");
			break;

		case 4:
			FlurryAgent.logEvent("Mon06_Off_EOL3a_1cred");
			break;

		case 5:
			FlurryAgent.logEvent("Mon08_Off_EOL3b_2cred");
			break;

		case 6:
			FlurryAgent.logEvent("Mon10_Off_EOL3c_3cred");
			break;

		case 7:
			FlurryAgent.logEvent("Mon12_Off_EOG1a_Cont");
			break;

		case 8:
			FlurryAgent.logEvent("Mon14_Off_EOG1b_Creds");
			break;

		case 9:
			FlurryAgent.logEvent("Mon16_Off_EOG2_LBoard");
			break;

		case 10:
			FlurryAgent.logEvent("Mon_Cred_Reached0");
			FlurryAgent.logEvent("Mon18_Off_Cred_TopUp2");
			break;

		default:

			FlurryAgent.logEvent("Mon20_Off_error");
			break;
		}
	}

}
