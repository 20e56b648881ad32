package com.melnedor.scrambler;
import android.content.Context;

/**
 * Holds the fixed text for the title, scores, options, gamepad mapping, sign-in and rewarded-video
 * prompts, plus several numeric tables and counters. All of them are set once in the constructor.
 */
class AdRewardFlow {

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
  private boolean enabledFlag;
  private char[] scoringChartHeaderLabel;
  private char[] scoringChartValuesLabel;
  private short[] pixelPattern;
  private char[] startHintLabel;
  /**
   * This is the only field here that is not private, so other classes in the package can read it
   * or replace the reference.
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
  private int[] baseOffsets;
  private int[] drawOffsets;
  private int[] enemyPathTable;
  private int cycleCounter;

  // All text is kept as NUL-terminated char arrays for the game's glyph renderer.
  AdRewardFlow(Context context) {
    // Every array is created anew for each instance, so changing a character in one instance's
    // label leaves other instances untouched. Each array's last element is its single '\0', and
    // any new text must go before it.
    flags = 3;
    titleLabel = new char[]{'-', ' ', 's', 'c', 'r', 'a', 'm', 'b', 'l', 'e', 'r', ' ', '-', '\0'};
    introLine1Label = new char[]{'h', 'o', 'w', ' ', 'f', 'a', 'r', ' ', 'c', 'a', 'n', ' ', 'y', 'o', 'u', ' ', 'p', 'e', 'n', 'e', 't', 'r', 'a', 't', 'e', '\0'};
    introLine2Label = new char[]{'t', 'h', 'e', ' ', 'e', 'n', 'e', 'm', 'y', ' ', 'b', 'a', 's', 'e', ' ', '?', '\0'};
    // "- high scores:" is followed by seven spaces and a closing "-", 22 characters in all. The
    // spaces set how wide the header is.
    highScoresHeaderLabel = new char[]{'-', ' ', 'h', 'i', 'g', 'h', ' ', 's', 'c', 'o', 'r', 'e', 's', ':', ' ', ' ', ' ', ' ', ' ', ' ', ' ', '-', '\0'};
    // Each rank label is 6 characters before the '\0': "1st" plus three spaces. rank10Label has
    // one digit more and one space less ("10th" plus two), so all ten labels stay the same width.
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
    // Six fixed-width entries of 11 characters each, back to back: "...  50 pts", "...  80 pts",
    // "... 100 pts", "... 150 pts", "... 800 pts" and "... mystery". Two-digit values get an extra
    // space so every entry keeps the same width, and a new entry must be padded to 11 as well.
    scoringChartValuesLabel = new char[]{'.', '.', '.', ' ', ' ', '5', '0', ' ', 'p', 't', 's', '.', '.', '.', ' ', ' ', '8', '0', ' ', 'p', 't', 's', '.', '.', '.', ' ', '1', '0', '0', ' ', 'p', 't', 's', '.', '.', '.', ' ', '1', '5', '0', ' ', 'p', 't', 's', '.', '.', '.', ' ', '8', '0', '0', ' ', 'p', 't', 's', '.', '.', '.', ' ', 'm', 'y', 's', 't', 'e', 'r', 'y', '\0'};
    // Forty-eight entries, each either 0 or 186.
    pixelPattern = new short[]{0, 0, 186, 0, 0, 0, 0, 0, 0, 186, 0, 0, 0, 0, 0, 0, 186, 0, 186, 186, 186, 186, 186, 186, 0, 0, 0, 0, 186, 0, 0, 0, 0, 186, 0, 0, 0, 0, 186, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    startHintLabel = new char[]{'t', 'o', 'u', 'c', 'h', ' ', 'd', 'i', 'f', 'f', 'i', 'c', 'u', 'l', 't', 'y', ' ', 'o', 'p', 't', 'i', 'o', 'n', ' ', 't', 'o', ' ', 's', 't', 'a', 'r', 't', '\0'};
    blankLine = new char[]{' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', '\0'};
    normalModeLabel = new char[]{'n', 'o', 'r', 'm', 'a', 'l', ';', ' ', 'a', 'n', 'd', 'r', 'o', 'i', 'd', ' ', 'm', 'o', 'd', 'e', '\0'};
    brutalModeLabel = new char[]{'b', 'r', 'u', 't', 'a', 'l', ';', ' ', 'g', 'a', 'm', 'e', 'p', 'a', 'd', ' ', 'a', ' ', 'm', 'u', 's', 't', '!', '\0'};
    bonusShipLabel = new char[]{'b', 'o', 'n', 'u', 's', ' ', 's', 'h', 'i', 'p', ' ', 'f', 'o', 'r', ' ', '4', '0', '0', '0', ' ', 'p', 't', 's', '\0'};
    bonusThresholdsText = new char[]{'t', 'h', 'e', 'n', ' ', 'f', 'o', 'r', ' ', '1', '0', 'k', ' ', '5', '0', 'k', ' ', '1', '0', '0', 'k', ' ', 'e', 't', 'c', '\0'};
    optionsLabel = new char[]{'o', 'p', 't', 'i', 'o', 'n', 's', '\0'};
    // The trailing space makes "sound: on " 10 characters, the same as "sound: off", so either one
    // fills the same slot.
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
    // The trailing space pads "sign in " to 8 characters to match "sign out".
    signInLabel = new char[]{'s', 'i', 'g', 'n', ' ', 'i', 'n', ' ', '\0'};
    goBackLabel = new char[]{'o', 'k', ' ', '-', ' ', 'g', 'o', ' ', 'b', 'a', 'c', 'k', '\0'};
    longDividerLine = new char[]{'-', '-', '-', '-', '-', '-', '-', '-', '-', '-', '-', '-', '-', '-', '-', '-', '-', '-', '-', '-', '-', '-', '-', '-', '-', '-', '-', '-', '\0'};
    shortDividerLine = new char[]{'-', '-', '-', '-', '-', '-', '-', '-', '-', '-', '-', '-', '-', '-', '-', '-', '\0'};
    playerOneLabel = new char[]{'p', 'l', 'a', 'y', 'e', 'r', ' ', 'o', 'n', 'e', '\0'};
    gameOverLabel = new char[]{'g', 'a', 'm', 'e', ' ', ' ', 'o', 'v', 'e', 'r', '\0'};
    boxTopLine = new char[]{'x', 'x', 'x', 'x', 'x', 'x', 'x', 'x', 'x', 'x', 'x', 'x', 'x', 'x', 'x', 'x', 'x', 'x', 'x', 'x', 'x', 'x', 'x', 'x', 'x', 'x', 'x', 'x', '\0'};
    boxSideLine = new char[]{'x', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', 'x', '\0'};
    attentionLabel = new char[]{'a', 't', 't', 'e', 'n', 't', 'i', 'o', 'n', '!', '\0'};
    // "no" and "yes" share one array at its two ends, with spaces between, so the two choices
    // always sit the same distance apart on one line.
    noYesLabel = new char[]{'n', 'o', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', 'y', 'e', 's', '\0'};
    oneLifeLeftLabel = new char[]{'y', 'o', 'u', ' ', 'o', 'n', 'l', 'y', ' ', 'h', 'a', 'v', 'e', ' ', '1', ' ', 'l', 'i', 'f', 'e', ' ', 'l', 'e', 'f', 't', '!', '\0'};
    // Long messages are split into one array per line, three here. Rewording one piece may mean
    // rewording its neighbours so that each line still reads on its own.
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
    // Starts with five spaces like sevenFreeCreditsLabel, so when both lines are drawn at the same
    // x position their text begins at the same column.
    pleaseWatchLabel = new char[]{' ', ' ', ' ', ' ', ' ', 'p', 'l', 'e', 'a', 's', 'e', ' ', 'w', 'a', 't', 'c', 'h', ' ', 'a', ' ', ' ', ' ', ' ', ' ', ' ', '\0'};
    sevenFreeCreditsLabel = new char[]{' ', ' ', ' ', ' ', ' ', 'v', 'i', 'd', 'e', 'o', ':', ' ', '7', ' ', 'f', 'r', 'e', 'e', ' ', 'c', 'r', 'e', 'd', 'i', 't', 's', '\0'};
    buyCreditsLabel = new char[]{'b', 'u', 'y', ' ', '9', '9', '9', ' ', 'c', 'r', 'e', 'd', 'i', 't', 's', '\0'};
    adsForCreditsLabel = new char[]{'-', 'a', 'n', 'd', ' ', 's', 't', 'o', 'p', ' ', 'a', 'd', 's', ' ', 'f', 'o', 'r', ' ', 'c', 'r', 'e', 'd', 'i', 't', 's', '-', '\0'};
    stateCounter = 0;
    oneMomentPleaseLabel = new char[]{'o', 'n', 'e', ' ', 'm', 'o', 'm', 'e', 'n', 't', ' ', 'p', 'l', 'e', 'a', 's', 'e', '.', '.', '.', '\0'};
    cueingVideoLabel = new char[]{'c', 'u', 'e', 'i', 'n', 'g', ' ', 'v', 'i', 'd', 'e', 'o', '.', '.', '.', '.', '\0'};
    cachingVideoLabel = new char[]{'s', 't', 'i', 'l', 'l', ' ', 'c', 'a', 'c', 'h', 'i', 'n', 'g', ' ', 'v', 'i', 'd', 'e', 'o', '\0'};
    fromGameStartLabel = new char[]{'f', 'r', 'o', 'm', ' ', 'g', 'a', 'm', 'e', ' ', 's', 't', 'a', 'r', 't', '\0'};
    // All four frames are 3 characters, with spaces standing in for dots not yet shown. Frame 0 is
    // blank and frame 3 is "...".
    dotsFrame0 = new char[]{' ', ' ', ' ', '\0'};
    dotsFrame1 = new char[]{'.', ' ', ' ', '\0'};
    dotsFrame2 = new char[]{'.', '.', ' ', '\0'};
    dotsFrame3 = new char[]{'.', '.', '.', '\0'};
    videoAvailableLabel = new char[]{'a', ' ', 'v', 'i', 'd', 'e', 'o', ' ', 'i', 's', ' ', 'n', 'o', 'w', ' ', 'a', 'v', 'a', 'i', 'l', 'a', 'b', 'l', 'e', '!', '\0'};
    thankYouLabel = new char[]{'t', 'h', 'a', 'n', 'k', ' ', 'y', 'o', 'u', '!', '\0'};
    earnedContinueLabel = new char[]{'y', 'o', 'u', ' ', 'e', 'a', 'r', 'n', 'e', 'd', ' ', 'a', ' ', 'c', 'o', 'n', 't', 'i', 'n', 'u', 'e', '!', '\0'};
    resumeOneLifeLine1 = new char[]{'r', 'e', 's', 'u', 'm', 'i', 'n', 'g', ' ', 'y', 'o', 'u', 'r', ' ', 'g', 'a', 'm', 'e', ' ', 'w', 'i', 't', 'h', ' ', '1', '\0'};
    // Three spaces sit between "in" and "seconds". resumeTwoLivesLine2 has the same gap and
    // secondsLabel starts with three spaces, so keep these in step if one of them changes.
    resumeOneLifeLine2 = new char[]{'l', 'i', 'f', 'e', ' ', 'l', 'e', 'f', 't', ' ', 'i', 'n', ' ', ' ', ' ', 's', 'e', 'c', 'o', 'n', 'd', 's', '\0'};
    resumeTwoLivesLine1 = new char[]{'r', 'e', 's', 'u', 'm', 'i', 'n', 'g', ' ', 'y', 'o', 'u', 'r', ' ', 'g', 'a', 'm', 'e', ' ', 'w', 'i', 't', 'h', ' ', '2', '\0'};
    resumeTwoLivesLine2 = new char[]{'l', 'i', 'v', 'e', 's', ' ', 'l', 'e', 'f', 't', ' ', 'i', 'n', ' ', ' ', ' ', 's', 'e', 'c', 'o', 'n', 'd', 's', '\0'};
    earnedTwoCreditsLabel = new char[]{'y', 'o', 'u', ' ', 'e', 'a', 'r', 'n', 'e', 'd', ' ', '2', ' ', 'c', 'r', 'e', 'd', 'i', 't', 's', '!', '\0'};
    earnedOneCreditLabel = new char[]{'y', 'o', 'u', ' ', 'e', 'a', 'r', 'n', 'e', 'd', ' ', '1', ' ', 'c', 'r', 'e', 'd', 'i', 't', '!', '\0'};
    // Holds the same text as earnedTwoCreditsLabel but is a separate array, so editing one does
    // not change the other.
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
    secondsLabel = new char[]{' ', ' ', ' ', 's', 'e', 'c', 'o', 'n', 'd', 's', '\0'};
    laterLabel = new char[]{'l', 'a', 't', 'e', 'r', '\0'};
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
    // Twenty entries, the last two of which are 0.
    baseOffsets = new int[]{15, 24, 26, 19, 25, 25, 29, 27, 29, 19, 20, 22, 22, 15, 20, 27, 16, 15, 0, 0};
    // Forty entries ending in four zeros, the same length as enemyPathTable.
    drawOffsets = new int[]{14, 12, 17, 16, 20, 16, 17, 16, 18, 16, 17, 17, 22, 16, 18, 16, 16, 15, 15, 16, 14, 16, 19, 16, 17, 17, 18, 16, 19, 17, 18, 15, 17, 13, 10, 12, 0, 0, 0, 0};
    // Forty entries ending in four zeros. Before those zeros, values at even indices run from 23
    // to 34 and values at odd indices from 12 to 19.
    enemyPathTable = new int[]{27, 12, 32, 17, 34, 19, 34, 17, 33, 17, 32, 19, 33, 19, 31, 19, 32, 17, 30, 18, 31, 19, 33, 19, 33, 19, 29, 19, 32, 19, 32, 17, 34, 13, 23, 12, 0, 0, 0, 0};
    cycleCounter = 1;
  }

 }
