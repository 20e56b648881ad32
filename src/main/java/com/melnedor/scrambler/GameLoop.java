/*
 * Runs the game's frame-by-frame flow from static GameState fields and the GameView singletons.
 * updateRun steps a state machine on GameState.phase through the level intro, stage setup, play,
 * death, the respawn delay, level completion, a timed results screen and a short pause before play
 * resumes. The play-time phases call tick, which runs updateLogic (scrolling, objects, score
 * ticks, extra-life milestones, fuel) once, or twice after a slow frame, and then drawScene
 * paints. drawFrame paints a still frame with one-shot banners, icons and buttons for the other
 * phases and the menus. The prompt and dialog methods block the caller in their own frame loops
 * until input arrives, while updateMenu and updateShop advance one step per call. Timers compare
 * System.currentTimeMillis() with startTime, subPhaseStart or menuStartTime, so a phase must set
 * its timer before handing on.
 */
package com.melnedor.scrambler;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;

import com.flurry.android.FlurryAgent;

import java.io.File;

/**
 * Instance state is limited to frame timing, the menu step and the text rows written to the board;
 * the two countdowns are static, so they keep running across games and neither resetLevel nor
 * resetRun reloads them.
 */
class GameLoop {
	// written over the row below the countdown on the results screen
	static char[] emptyCharArray = new char[10];

	// frames between periodic score ticks
	private static int spawnCountdown = 74;

	// frames between fuel decrements
	private static int tickCountdown = 10;

	static int[] indexTable = new int[0];

	// step of the panel shown by updateMenu
	private int overlayState;

	int[] unusedIndexTable = new int[0];

	/**
	 * Written to row 10 of the intro screen only for a fresh game (continueRun false); a resumed
	 * game shows the round texts instead.
	 */
	private char[] livesLabel = new char[1];

	/**
	 * The three round texts appear only on a resumed game's intro: roundTextB alone on row 9 when
	 * menuChoice is 1, otherwise roundTextA on row 8 and roundTextC on row 10.
	 */
	private char[] roundTextA = new char[1];

	private char[] roundTextB = new char[1];

	private char[] roundTextC = new char[1];

	private char[] spareText = new char[0];

	/**
	 * bannerText and footerText go on rows 21 and 22 of a resumed game's intro, under the round
	 * texts.
	 */
	private char[] bannerText = new char[1];

	private char[] footerText = new char[1];

	/**
	 * stageTextA is the blinking title on row 2 of the results screen; stageTextB joins it on row
	 * 6 after one second.
	 */
	private char[] stageTextA = new char[1];

	private char[] stageTextB = new char[1];

	/**
	 * resultTextA heads the results table on row 9 once three seconds have passed; scoreText,
	 * timeText, levelText and bonusText label rows 12, 14, 16 and 18, and the figures are written
	 * beside them.
	 */
	private char[] resultTextA = new char[1];

	/**
	 * Twelve dash cells followed by a 0 char, drawn on row 10 under the results heading.
	 */
	private char[] dividerText = {'-','-','-','-','-','-','-','-','-','-','-','-',0};

	private char[] scoreText = new char[1];

	private char[] timeText = new char[1];

	private char[] levelText = new char[1];

	private char[] bonusText = new char[1];

	/**
	 * startText sits on row 14 of the intro, with easyText or hardText beside it by
	 * difficultyMode; soundText is written over that same spot when showLeaderRow is set.
	 */
	private char[] startText = new char[1];

	private char[] easyText = new char[1];

	private char[] hardText = new char[1];

	private char[] soundText = new char[1];

	/**
	 * Both joystick rows appear on the hard-mode intro, and only when no Bluetooth controller is
	 * connected.
	 */
	private char[] joystickTextA = new char[1];

	private char[] joystickTextB = new char[1];

	// set after a slow frame so the logic runs twice on the next tick
	private boolean halfFrame = false;

	/**
	 * The six shop rows go on rows 6, 8, 10 and 13 to 15; updateShop writes them after drawFrame,
	 * so they show from the next frame on.
	 */
	private char[] menuTextA = new char[1];

	private char[] menuTextB = new char[1];

	private char[] menuTextC = new char[1];

	private char[] menuTextD = new char[1];

	private char[] menuTextE = new char[1];

	private char[] menuTextF = new char[1];

	/**
	 * Millis of the last canvas lock in drawScene; the next drawScene measures frameDelta from it,
	 * and resume() sets it to now so time spent away is not judged a slow frame.
	 */
	private long frameStart;
	private long frameDelta;
	/**
	 * Refreshed on each shop phase-0 call that stays in that phase; phase 1 falls back to phase 0
	 * two seconds after the last refresh.
	 */
	private long menuStartTime;
	/**
	 * 1000 / frameTime from the last tick; a tick under 1 ms leaves the old value, which avoids
	 * dividing by zero. A 16 ms tick gives 62, a 40 ms tick 25.
	 */
	private long fps;
	private long frameTime;

	/**
	 * The context is not kept; everything this class works on is static state in GameState or a
	 * GameView field.
	 */
	GameLoop(Context context) {}

	// switch to the game screen and log the run start
	void logGameStart() {
		// Screen 7 with phase 0 makes updateRun begin at the level intro; subPhase 0 is the first
		// step of the results screen, where it starts its own clock.
		GameState.screenState = 7;
		GameState.phase = 0;
		GameState.subPhase = 0;
		if (!GameState.paused) {
			GameState.pendingFlag = false;
		}
		// Gamepad detection and analytics are skipped while paused; the shared parameter map is
		// cleared first so keys from an earlier event do not carry over.
		if (!GameState.paused) {
			GameView.textResources.detectGamepad();
			GameState.flurryParams.clear();
			GameState.flurryParams.put("Games", "" + GameState.gamesPlayed);
			GameState.flurryParams.put("maxDist", "" + GameState.maxDist);
			if (GameState.difficultyMode == 0) {
				GameState.flurryParams.put("DifficultyEasy", "");
			} else {
				GameState.flurryParams.put("DifficultyHard", "");
			}
			if (GameState.touchMode == 0) {
				GameState.flurryParams.put("RelativeTouch", "");
			} else {
				GameState.flurryParams.put("VirtualJoyStick", "");
			}
			if (GameState.muted == false) {
				GameState.flurryParams.put("SoundOn", "");
			} else {
				GameState.flurryParams.put("SoundOff", "");
			}
			// The third argument makes this a timed event in the Flurry API; its parameters carry
			// games played, the first-level distance record and the three option choices added
			// above.
			FlurryAgent.logEvent("RET_AGameStarted", GameState.flurryParams, true);
			if (GameState.bluetoothConnected == true) {
				FlurryAgent.logEvent("Options_BlueToothConnected");
			}
		}
		// one-time Play Games session marker
		if (GameState.gpgsSessionLogged == false && GameView.gamesHelper.isSignedIn() == true) {
			// Nothing in this class clears the flag, so the session event is logged once, and only
			// after sign-in is reported.
			FlurryAgent.logEvent("GPGS_SessionsLoggedIn");
			GameState.gpgsSessionLogged = true;
		}
	}

	// gameplay state machine
	void updateRun(Context context) {
		// Only the results screen sets this, when its seven-second countdown ends, so the level
		// advance after it runs once per results screen.
		boolean endLevel = false;
			// Phases: 0 intro setup, 1 intro wait, 2 stage setup, 3 play, 4 death effect, 5
			// respawn delay, 6 level-complete pause, 7 results, 8 short pre-play pause. One call
			// performs one step, so the caller must call it every frame.
			switch (GameState.phase) {
				case 0:		// level intro
					GameState.screenReady = true;
					GameState.loadingDone = false;
					GameState.lifeIndex = 0;
					GameState.extraCounter = 0;
					// continueRun false means a fresh game: lives, level, milestones and flags are
					// reset. A resumed game keeps them and only copies score into savedScore.
					if (GameState.continueRun == false) {
						// fresh games clear score
						if (GameState.paused == false) {
							GameState.score = 0;
						}
						// Three reserve lives in the brutal game instead of five; one is spent
						// when the intro ends, so a fresh normal game starts play with 4 in
						// reserve.
						GameState.extraLives = 5;
						if (GameView.textResources.isBrutalGame()) {
							GameState.extraLives = 3;
						}
						GameState.subLevel = 0;
						GameState.levelIndex = 0;
						// Restarts the extra-life sequence that checkMilestone walks: 4000, 10000,
						// 50000, then each further 50000.
						GameState.scoreMilestone = 4000;
						// rewardGiven false re-enables the stage and level unlocks; the first
						// death sets it true again for the rest of the game.
						GameState.rewardGiven = false;
						GameState.shieldUsed = false;
						GameState.maxLives = 3;
						GameState.introShown = false;
						GameState.deathCount = 0;
						GameState.doubleFlag = false;
						if (GameState.paused == false) {
							// Bits are ORed in, so sound requests already pending stay set.
							GameState.soundFlags |= 0x4;
						}
					}
					else {
						// resume keeps the current score
						GameState.savedScore = GameState.score;
					}
					GameState.tallyE = 0;
					GameState.tallyD = 0;
					GameState.tallyC = 0;
					GameState.tallyB = 0;
					GameState.tallyA = 0;
					GameState.levelDone = false;
					// Scroll and stage go back to 0 before the paused check, so both paths reach
					// phase 2 on stage 0 unless phase 2 restores savedStage for a resumed game.
					resetRun();
					GameState.redrawNeeded = true;
					if (GameState.paused == false) {
						GameView.textResources.detectGamepad();
					} else {
						GameState.hintShown = false;
					}
					// When paused, the intro is skipped entirely: no board rebuild, no text, no
					// timer, straight to stage setup.
					if (GameState.paused == true) {
						GameState.phase = 2;
						break;
					}
					resetRun();
					resetLevel();
					GameView.boardRenderer.clearBaseLayer();
					GameView.adScheduler.reset();
					// draw the startup prompt
					int startupColumnBase = (GameState.screenCols - 28) / 2;
					if (GameState.difficultyMode == 0) {
						GameView.boardRenderer.writeCharsToLayer(startText, startupColumnBase + 6, 14, 0);
						GameView.boardRenderer.writeCharsToLayer(easyText, startupColumnBase + 18, 14, 3);
					}
					else {
						GameView.boardRenderer.writeCharsToLayer(startText, startupColumnBase + 6, 14, 0);
						GameView.boardRenderer.writeCharsToLayer(hardText, startupColumnBase + 18, 14, 3);
						if (GameState.bluetoothConnected == false) {
							// Half the width less 16, clamped at 0: 40 columns give 4, while 28
							// columns give -2, which becomes 0.
							int joystickColumn = GameState.screenCols / 2 - 16;
							if (joystickColumn < 0) {
								joystickColumn = 0;
							}
							GameView.boardRenderer.writeCharsToLayer(joystickTextA, joystickColumn, 18, 1);
							GameView.boardRenderer.writeCharsToLayer(joystickTextB, joystickColumn + 1, 20, 1);
						}
					}
					if (GameState.showLeaderRow == true) {
						GameView.boardRenderer.writeCharsToLayer(soundText, startupColumnBase + 18, 14, 3);
					}
					// Fresh games show the lives label; resumed games pick round texts by
					// menuChoice and add the two lower banner rows.
					if (GameState.continueRun == false) {
						GameView.boardRenderer.writeCharsToLayer(livesLabel, startupColumnBase + 9, 10, 3);
					}
					else {
						if (GameState.menuChoice == 1) {
							GameView.boardRenderer.writeCharsToLayer(roundTextB, startupColumnBase + 1, 9, 3);
						}
						else {
							GameView.boardRenderer.writeCharsToLayer(roundTextA, startupColumnBase + 5, 8, 3);
							GameView.boardRenderer.writeCharsToLayer(roundTextC, startupColumnBase + 2, 10, 3);
						}
						GameView.boardRenderer.writeCharsToLayer(bannerText, startupColumnBase + 3, 21, 0);
						GameView.boardRenderer.writeCharsToLayer(footerText, startupColumnBase + 5, 22, 0);
					}
					// Starts the three-second intro timer that phase 1 reads.
					GameState.startTime = System.currentTimeMillis();
					GameState.phase = 1;
					break;

				case 1:
					drawFrame();
					// wait for the banner timer
					if (System.currentTimeMillis() > GameState.startTime + 3000) {
						// On the continue path with menuChoice 2, the ad flow gets the pending
						// result and play starts at phase 3 directly. This skips phase 2's stage
						// setup and the life decrement below, and continueRun is cleared so later
						// phases treat the run as normal.
						GameState.introPending = false;
						if (GameState.continueRun == true && GameState.menuChoice == 2) {
							GameView.boardRenderer.clearBaseLayer();
							GameView.adRewardFlow.onEndOfLevel(GameState.pendingResult);
							GameState.phase = 3;
							GameState.startTime = System.currentTimeMillis();
							GameState.introPending = true;
							GameState.continueRun = false;
							break;
						}
						// A reserve life is spent as the first bout starts; phase 6 adds one back
						// before the results screen spends one on its way to phase 2.
						GameState.extraLives--;
						GameState.phase = 2;
					}
					break;

				case 2:
					if (GameState.continueRun == true) {
						// savedStage is restored before resetLevel, so the board, scroll position
						// and track are rebuilt for that stage and not stage 0.
						GameState.stageIndex = GameState.savedStage;
					}
					// prepareTrack inside resetLevel sets this again for stages 1 to 5, so after
					// the call below it shows whether a stage window was rewritten.
					GameState.tileDirty = false;
					resetLevel();
					GameView.soundPlayer.updateLoops();
					GameState.redrawNeeded = false;
					// fresh rounds clear level stats
					if (GameState.continueRun == false) {
						GameState.scoreDirty = false;
						GameState.enemiesDestroyed = 0;
						GameState.levelScore = 0;
						GameState.livesLost = 0;
					}
					// Base denominator for hitPercent. Easy mode adds the renderer's tier bonus,
					// and each respawn in phase 5 adds more: 350 plus two stage-2 deaths gives
					// 550.
					GameState.enemyTotal = 350;
					if (GameState.difficultyMode == 0) {
						GameState.enemyTotal += GameView.boardRenderer.getTierBonus();
					}
					// From the third level on, the hint flag is cleared and progress saved; on the
					// second level it is cleared during a player's first games. Phase 3 can set it
					// again after a first-stage death there.
					if (GameState.levelIndex >= 2) {
						if (GameState.hintShown == true) {
							GameState.hintShown = false;
							GameView.textResources.saveProgress();
						}
					}
					else if (GameState.levelIndex == 1) {
						if (GameState.gamesPlayed <= 2) {
							GameState.hintShown = false;
						}
					}
					// Nothing in this class sets halfRound back to false, so once a second level
					// is reached it stays true in later bout and level events.
					if (GameState.levelIndex >= 1) {
						GameState.halfRound = true;
					}
					// record the furthest level reached
					if (GameState.levelIndex > GameState.bestLevel) {
						// bestLevel only grows; phase 3 reads it when deciding whether to turn the
						// hint on.
						GameState.bestLevel = GameState.levelIndex;
					}
					// Cleared here so a later pass through phase 0 or 2 sets up a fresh round and
					// not a resumed one.
					GameState.continueRun = false;
					logBout();
					// start gameplay
					GameState.phase = 3;
					break;

				case 3:
					// gameplay
					tick();
					// While paused, any button or axis input redraws the ad-flow highlight and
					// stops the bomb sound; a touch instead leaves for the title and clears the
					// round's input flags.
					if (GameState.paused == true) {
						if (GameState.axisXMoved == true || GameState.axisYMoved == true || GameState.confirmPressed == true || GameState.keyCenter == true || GameState.keyEnter == true || GameState.buttonXPressed == true || GameState.buttonYPressed == true) {
							GameView.adRewardFlow.drawHighlight();
							SoundManager.stopBombDrop();
						}
						else if (GameState.touchPressed == true) {
							GameState.touchPressed = false;
							GameView.adRewardFlow.showTitle(context);
							TextResources.resetRoundFlags();
						}
					}
					// the player died
					if (GameState.runState != 0) {
						// Death analytics are skipped while paused; progress is recorded first so
						// maxStage includes the stage of the death.
						if (GameState.paused == false) {
							recordLevelProgress();
							// Level and stage are copied once, so every event below reports the
							// same pair.
							int stageSnapshot = GameState.stageIndex;
							int logLevel = GameState.levelIndex;
							// Levels 0 to 3 make a separate call per stage 0 to 5, and a stage
							// outside that range logs nothing; later levels make one call that
							// carries Level and Stage as parameters.
							if (GameState.levelIndex == 0) {
								switch (GameState.stageIndex) {
									case 0:
										FlurryAgent.logEvent("");
										break;
									case 1:
										FlurryAgent.logEvent("");
										break;
									case 2:
										FlurryAgent.logEvent("");
										break;
									case 3:
										FlurryAgent.logEvent("");
										break;
									case 4:
										FlurryAgent.logEvent("");
										break;
									case 5:
										FlurryAgent.logEvent("");
										break;
								}
							}
							else if (GameState.levelIndex == 1) {
								switch (GameState.stageIndex) {
									case 0:
										FlurryAgent.logEvent("");
										break;
									case 1:
										FlurryAgent.logEvent("");
										break;
									case 2:
										FlurryAgent.logEvent("");
										break;
									case 3:
										FlurryAgent.logEvent("");
										break;
									case 4:
										FlurryAgent.logEvent("");
										break;
									case 5:
										FlurryAgent.logEvent("");
										break;
								}
							}
							else if (GameState.levelIndex == 2) {
								switch (GameState.stageIndex) {
									case 0:
										FlurryAgent.logEvent("");
										break;
									case 1:
										FlurryAgent.logEvent("");
										break;
									case 2:
										FlurryAgent.logEvent("");
										break;
									case 3:
										FlurryAgent.logEvent("");
										break;
									case 4:
										FlurryAgent.logEvent("");
										break;
									case 5:
										FlurryAgent.logEvent("");
										break;
								}
							}
							else if (GameState.levelIndex == 3) {
								switch (GameState.stageIndex) {
									case 0:
										FlurryAgent.logEvent("");
										break;
									case 1:
										FlurryAgent.logEvent("");
										break;
									case 2:
										FlurryAgent.logEvent("");
										break;
									case 3:
										FlurryAgent.logEvent("");
										break;
									case 4:
										FlurryAgent.logEvent("");
										break;
									case 5:
										FlurryAgent.logEvent("");
										break;
								}
							}
							else {
								GameState.flurryParams.clear();
								GameState.flurryParams.put("Level", "" + logLevel);
								GameState.flurryParams.put("Stage", "" + stageSnapshot);
								FlurryAgent.logEvent("", GameState.flurryParams);
							}
							GameState.flurryParams.clear();
							GameState.flurryParams.put("", "" + GameState.hintShown);
							GameState.flurryParams.put("", "" + GameView.gamesHelper.getBonusLevel());
							GameState.flurryParams.put("Level", "" + logLevel);
							GameState.flurryParams.put("Stage", "" + stageSnapshot);
							// Distance in 64-pixel columns: scrollX 6400.0 gives 100.
							GameState.flurryParams.put("Dist", "" + ((int)GameState.scrollX / 64));
							// Incremented before the switch, so the first death takes case 1;
							// deaths past the tenth log no per-count event, but the fuel event
							// below still fires.
							GameState.deathCount++;
							switch (GameState.deathCount) {
								case 1:
									FlurryAgent.logEvent("", GameState.flurryParams);
									break;
								case 2:
									FlurryAgent.logEvent("", GameState.flurryParams);
									break;
								case 3:
									FlurryAgent.logEvent("", GameState.flurryParams);
									break;
								case 4:
									FlurryAgent.logEvent("", GameState.flurryParams);
									break;
								case 5:
									FlurryAgent.logEvent("", GameState.flurryParams);
									break;
								case 6:
									FlurryAgent.logEvent("", GameState.flurryParams);
									break;
								case 7:
									FlurryAgent.logEvent("", GameState.flurryParams);
									break;
								case 8:
									FlurryAgent.logEvent("", GameState.flurryParams);
									break;
								case 9:
									FlurryAgent.logEvent("", GameState.flurryParams);
									break;
								case 10:
									FlurryAgent.logEvent("", GameState.flurryParams);
									break;
							}
							// Reuses the same parameter map, so the fuel event also carries level,
							// stage and distance.
							if (GameState.fuel == 0) {
								FlurryAgent.logEvent("Misc_RanOutOfFuel", GameState.flurryParams);
							}
						}
						// Outside the paused check. A first-stage death on the second level,
						// during a player's first games and before a third level was ever reached,
						// turns the hint on. On easy this makes tickTimer drain fuel only every 15
						// passes.
						if (GameState.levelIndex == 1 && GameState.gamesPlayed <= 2) {
							if (GameState.stageIndex == 0 && GameState.bestLevel < 2) {
								GameState.hintShown = true;
							}
						}
						// Starts the death effect. rewardGiven true stops stage and level unlocks
						// for the rest of this game, and livesLost feeds the results screen.
						GameState.startTime = System.currentTimeMillis();
						GameState.phase = 4;
						GameState.rewardGiven = true;
						GameState.livesLost++;
					}
					// level finished
					if (GameState.finishPending == true) {
						// Checked after the death test, so if both happen in one call the phase
						// ends as 6; savedScore and the timer are taken for the three-second
						// completion pause.
						GameState.savedScore = GameState.score;
						GameState.startTime = System.currentTimeMillis();
						GameState.phase = 6;
					}
					// Back while paused goes to the title. Otherwise the sound loops are updated,
					// the scene is redrawn 20 times if a reset was requested, and scheduleState is
					// called with 7 and 3.
					if (GameState.backPressed == true) {
						if (GameState.paused == true) {
							GameState.backPressed = false;
							GameView.adRewardFlow.showTitle(context);
						}
						else {
							GameState.backPressed = false;
							GameView.soundPlayer.updateLoops();
							if (GameState.resetRequested == true) {
								// Each drawScene locks and posts its own canvas and also
								// re-decides halfFrame from the measured delay.
								for (int redrawIndex = 0; redrawIndex < 20; redrawIndex++) {
									drawScene();
								}
								GameState.resetRequested = false;
							}
							GameView.adRewardFlow.scheduleState(7, 3);
						}
					}
					if (GameState.paused == true) {
						// Left, up or down while paused also leave for the title; backPressed is
						// cleared so the next screen does not read it.
						if (GameState.keyLeft == true || GameState.keyUp == true || GameState.keyDown == true) {
							GameState.backPressed = false;
							GameView.adRewardFlow.showTitle(context);
							TextResources.resetRoundFlags();
						}
					}
					// furthest distance reached on the first level
					if (GameState.paused == false) {
						if (GameState.levelIndex == 0) {
							// The cast truncates: scrollX 12800.7 gives 200 columns. Only a new
							// maximum is stored.
							int depthUnits = (int)GameState.scrollX / 64;
							if (depthUnits > GameState.maxDist) {
								GameState.maxDist = depthUnits;
							}
						}
						else {
							// Reaching any later level counts as the full distance for the
							// analytics value.
							GameState.maxDist = 10000;
						}
					}
					GameState.lastDistance = GameState.scrollX;
					break;

				case 4:
					// death effect
					tick();
					// Same paused handling as in play, except the bomb sound is not stopped.
					if (GameState.paused == true) {
						if (GameState.axisXMoved == true || GameState.axisYMoved == true || GameState.confirmPressed == true || GameState.keyCenter == true || GameState.keyEnter == true || GameState.buttonXPressed == true || GameState.buttonYPressed == true) {
							GameView.adRewardFlow.drawHighlight();
						}
						else if (GameState.touchPressed == true) {
							GameState.touchPressed = false;
							GameView.adRewardFlow.showTitle(context);
							TextResources.resetRoundFlags();
						}
					}
					// The phase waits here, still ticking, until runState becomes 2.
					if (GameState.runState == 2) {
						// no lives left
						if (GameState.extraLives == 0 && (GameState.stageIndex != 5 || GameState.difficultyMode != 0)) {
							// Easy mode's last stage is exempt from this game-over check, which
							// matches phase 5 spending no life for a death there; on this path
							// this method leaves phase at 4.
							GameView.adRewardFlow.reset();
							break;
						}
						GameState.startTime = System.currentTimeMillis();
						GameState.phase = 5;
					}
					break;

				case 5:
					tick();
					// Half a second after the death effect ends the stage is rebuilt; while paused
					// the title is shown instead.
					if (System.currentTimeMillis() > GameState.startTime + 500) {
						if (GameState.paused == true) {
							GameView.adRewardFlow.showTitle(context);
							break;
						}
						resetLevel();
						// A life is spent on each respawn except for a death on stage 5 in easy
						// mode.
						if (GameState.stageIndex != 5) {
							GameState.extraLives--;
						}
						else if (GameState.difficultyMode == 1) {
							GameState.extraLives--;
						}
						// Each respawn raises the hitPercent denominator by a per-stage amount, so
						// retries lower the percentage: two deaths on stage 2 add 200.
						if (GameState.stageIndex == 0) {
							GameState.enemyTotal += 64;
						}
						else if (GameState.stageIndex == 1) {
							GameState.enemyTotal += 60;
						}
						else if (GameState.stageIndex == 2) {
							GameState.enemyTotal += 100;
						}
						else if (GameState.stageIndex == 3) {
							GameState.enemyTotal += 102;
						}
						else if (GameState.stageIndex == 4) {
							GameState.enemyTotal += 17;
						}
						else if (GameState.stageIndex == 5 && GameState.difficultyMode != 0) {
							GameState.enemyTotal += 1;
						}
						// On easy, stage 4 also adds the renderer's tier bonus on top of its 17.
						if (GameState.stageIndex == 4 && GameState.difficultyMode == 0) {
							GameState.enemyTotal += GameView.boardRenderer.getTierBonus();
						}
						GameState.startTime = System.currentTimeMillis();
						GameState.phase = 8;
					}
					break;

				case 6:
					// level completed
					tick();
					// Play keeps ticking for three seconds after the finish, then the board goes
					// back to stage 0 for the next level.
					if (System.currentTimeMillis() > GameState.startTime + 3000) {
						resetRun();
						resetLevel();
						GameView.boardRenderer.clearBaseLayer();
						GameState.redrawNeeded = true;
						// Offsets the decrement made when the results screen goes straight to
						// phase 2, so finishing a level leaves the reserve unchanged: 3 becomes 4
						// here and 3 again later.
						GameState.extraLives++;
						GameView.soundPlayer.updateLoops();
						// Assigned, not ORed: any pending sound requests are replaced by this one
						// bit.
						GameState.soundFlags = 0x200;
						GameView.soundPlayer.playIntroJingle();
						GameState.startTime = System.currentTimeMillis();
						GameState.phase = 7;
						GameState.subPhase = 0;
						// Level unlocks fire only if no death happened in this game; the second
						// level saves progress whether or not it unlocks.
						if (GameState.levelIndex == 0) {
							if (GameState.rewardGiven == false) {
								GameView.gamesHelper.unlockLegend1(MainActivity.getContext());
							}
							GameState.halfRound = true;
						}
						else if (GameState.levelIndex == 1) {
							if (GameState.rewardGiven == false) {
								GameView.gamesHelper.unlockLegend2(MainActivity.getContext());
							}
							GameView.textResources.saveProgress();
						}
						else if (GameState.levelIndex == 2 && GameState.rewardGiven == false) {
							GameView.gamesHelper.unlockLegend3(MainActivity.getContext());
						}
						// levelIndex is zero-based, so the event reports the level just finished,
						// counted from 1.
						int completedPass = GameState.levelIndex + 1;
						GameState.flurryParams.clear();
						GameState.flurryParams.put("", "" + GameState.hintShown);
						GameState.flurryParams.put("NMHalf", "" + GameState.halfRound);
						GameState.flurryParams.put("Level", "" + completedPass);
						GameState.flurryParams.put("LivesLost", "" + GameState.livesLost);
						GameState.flurryParams.put("Score", "" + GameState.levelScore);
						GameState.flurryParams.put("EnemiesDest", "" + GameState.enemiesDestroyed);
						GameState.flurryParams.put("% EnemiesHit", "" + hitPercent());
						FlurryAgent.logEvent("RET_LevelCompleted", GameState.flurryParams);
						// After a completed level the stage record sits at 5, so
						// recordLevelProgress cannot raise it further.
						GameState.maxStage = 5;
						GameState.doubleFlag = true;
						// a completed level is a win for the rate prompt (checkRatePrompt)
						GameState.winCount++;
					}
					break;

				case 7:
					// level results screen
					drawFrame();
					// Same centring as the intro: 40 columns give a base of 6.
					int completionColumnBase = (GameState.screenCols - 28) / 2;
					// blink the title
					if ((GameState.frameCounter & 4) == 0) {
						// Bit 2 of frameCounter flips every four frames, so the title alternates
						// between colour arguments 0 and 3 in four-frame spans.
						GameView.boardRenderer.writeCharsToLayer(stageTextA, completionColumnBase + 5, 2, 0);
					}
					else {
						GameView.boardRenderer.writeCharsToLayer(stageTextA, completionColumnBase + 5, 2, 3);
					}
					// The screen builds up in steps: the title at once, stageTextB after one
					// second, the table after three. These early breaks also hold off the subPhase
					// clock until the table is shown.
					if (System.currentTimeMillis() < GameState.startTime + 1000) {
						break;
					}
					GameView.boardRenderer.writeCharsToLayer(stageTextB, completionColumnBase, 6, 0);
					if (System.currentTimeMillis() < GameState.startTime + 3000) {
						break;
					}
					// The rows are rewritten every frame; as this runs after drawFrame, they
					// appear from the next frame.
					GameView.boardRenderer.writeCharsToLayer(resultTextA, completionColumnBase + 8, 9, 3);
					GameView.boardRenderer.writeCharsToLayer(dividerText, completionColumnBase + 8, 10, 1);
					GameView.boardRenderer.writeCharsToLayer(scoreText, completionColumnBase + 7, 12, 3);
					GameView.boardRenderer.writeCharsToLayer(timeText, completionColumnBase + 8, 14, 3);
					GameView.boardRenderer.writeCharsToLayer(levelText, completionColumnBase + 3, 16, 3);
					GameView.boardRenderer.writeCharsToLayer(bonusText, completionColumnBase + 5, 18, 3);
					switch (GameState.subPhase) {
						case 0:
							GameState.subPhaseStart = System.currentTimeMillis();
							GameState.subPhase = 1;
							break;
						case 1:
							// spin the numbers from the frame counter
							GameView.boardRenderer.writeNumberToLayer(GameState.frameCounter & 7, completionColumnBase + 7 + 12, 12, 0);
							// Changing figures taken from frameCounter. At frame 10 the time row
							// shows 10 + 26 * 100 = 2610, since 410 & 63 is 26; the two lower rows
							// stay within 10 to 73.
							GameView.boardRenderer.writeNumberToLayer(((GameState.frameCounter & 63) + ((GameState.frameCounter + 400) & 63) * 100), completionColumnBase + 8 + 7 + 3, 14, 0);
							GameView.boardRenderer.writeNumberToLayer((GameState.frameCounter & 63) + 10, completionColumnBase + 3 + 19 + 1, 16, 0);
							GameView.boardRenderer.writeNumberToLayer((GameState.frameCounter & 63) + 10, completionColumnBase + 5 + 14 + 2, 18, 0);
							if (System.currentTimeMillis() > GameState.subPhaseStart + 2000) {
								GameState.subPhaseStart = System.currentTimeMillis();
								GameState.subPhase = 2;
							}
							break;
						case 2:
							// The real figures are those sent with the level-complete event: lives
							// lost, level score, enemies destroyed and hit percentage.
							GameView.boardRenderer.writeNumberToLayer(GameState.livesLost, completionColumnBase + 7 + 12, 12, 0);
							GameView.boardRenderer.writeNumberToLayer(GameState.levelScore, completionColumnBase + 8 + 7 + 3, 14, 0);
							GameView.boardRenderer.writeNumberToLayer(GameState.enemiesDestroyed, completionColumnBase + 3 + 19 + 1, 16, 0);
							GameView.boardRenderer.writeNumberToLayer(hitPercent(), completionColumnBase + 5 + 14 + 2, 18, 0);
							GameView.boardRenderer.writeCharsToLayer(emptyCharArray, completionColumnBase, 22, 1);
							// countdown digit; '0' is shown as a space
							int countdownChar = 55 - (int)((System.currentTimeMillis() - GameState.subPhaseStart) / 1000);
							// 55 is the char '7', so the digit counts down one per second; after
							// 3.4 s it is 52, '4'. At seven seconds it would be '0', which becomes
							// a space.
							if (countdownChar == 48) {
								countdownChar = 32;
							}
							GameView.boardRenderer.writeCharToLayer(countdownChar, completionColumnBase + 14, 20, 3);
							if (System.currentTimeMillis() > GameState.subPhaseStart + 7000) {
								endLevel = true;
							}
							break;
					}
					if (endLevel == false) {
						break;
					}
					// The next level is counted before the ad choice, so both paths continue on
					// the new level.
					GameState.levelIndex++;
					int nextAdType = GameView.adScheduler.pickAdType();
					// A non-zero ad type hands control to the ad flow and leaves phase unchanged
					// here; zero goes straight to stage setup.
					if (nextAdType != 0) {
						GameView.adRewardFlow.onEndOfLevel(nextAdType);
						break;
					}
					GameState.phase = 2;
					GameState.extraLives--;
					break;

				case 8:
					drawFrame();
					// Requested on every call of this phase. It draws with drawFrame and not tick,
					// so nothing scrolls or moves during the half second.
					GameState.soundFlags |= 0x800;
					if (System.currentTimeMillis() > GameState.startTime + 500) {
						GameView.soundPlayer.updateLoops();
						GameState.phase = 3;
						// A new bout event is logged each time play resumes after a respawn.
						logBout();
					}
					break;

				default:
					break;
		}
	}

	// percentage of enemies destroyed
	private int hitPercent() {
		// Float division keeps the fraction until the scaling: 120 of 400 gives 30, and 1 of 3
		// gives 33 once the cast drops the rest.
		return (int)(((float)GameState.enemiesDestroyed / GameState.enemyTotal) * 100.0F);
	}

	/**
	 * Logs a Bout event each time play starts or resumes; Life is deathCount, the deaths so far in
	 * this game, which phase 0 resets for a fresh game.
	 */
	void logBout() {
		if (GameState.paused == false) {
			GameState.flurryParams.clear();
			GameState.flurryParams.put("Life", "" + GameState.deathCount);
			GameState.flurryParams.put("Stage", "" + GameState.stageIndex);
			GameState.flurryParams.put("", "" + GameState.hintShown);
			GameState.flurryParams.put("NMHalf", "" + GameState.halfRound);
			GameState.flurryParams.put("", "" + GameView.gamesHelper.getBonusLevel());
			GameState.flurryParams.put("MaxStage", "" + GameState.maxStage);
			FlurryAgent.logEvent("Bout", GameState.flurryParams);
		}
	}

	// reset stage progress before the next level
	void resetRun() {
		// The board is left as it is; callers run resetLevel afterwards to rebuild it for stage 0.
		GameState.scrollX = 0.0F;
		GameState.stageIndex = 0;
		GameView.adRewardFlow.clearBuffer();
	}

	// rebuild the board for the current stage
	void resetLevel() {
		// Builds the board in a fixed order: the renderer's copies and decoding, the easy-only
		// passes, coins and labels. Then prepareTrack edits boardCells, objectData and terrainData
		// for the stage window, so its edits come after the renderer's.
		GameView.boardRenderer.copyAttributes();
		GameView.boardRenderer.copyBaseLayer();
		GameView.boardRenderer.decodeFlagRuns();
		// The same flag is checked three times: the layout rows, unlock blocks and tile patches
		// are all applied only on easy.
		if (GameState.difficultyMode == 0) {
			GameView.boardRenderer.loadLayoutRows();
		}
		if (GameState.difficultyMode == 0) {
			GameView.boardRenderer.markUnlockBlocks();
		}
		if (GameState.difficultyMode == 0) {
			GameView.boardRenderer.patchTiles();
		}
		GameView.boardRenderer.markCoinBlocks();
		GameView.boardRenderer.writeLabels();
		prepareTrack();
		// Each rebuild clears the death and finish flags and fills fuel to 255, so each life
		// starts with a full tank.
		GameState.runState = 0;
		GameState.finishPending = false;
		GameState.bombSoundActive = 0;
		GameState.fuel = 255;
		GameState.flashTimer = 0;
		// A stage outside 0 to 5 leaves scrollX unchanged.
		switch (GameState.stageIndex) {
		case 0:
			GameState.scrollX = GameState.stageStart0;
			break;
		case 1:
			GameState.scrollX = GameState.stageStart1;
			break;
		case 2:
			GameState.scrollX = GameState.stageStart2;
			break;
		case 3:
			GameState.scrollX = GameState.stageStart3;
			break;
		case 4:
			GameState.scrollX = GameState.stageStart4;
			break;
		case 5:
			GameState.scrollX = GameState.stageStart5;
			break;
		default:
			break;
		}
		GameView.objectLayer.reset();
		GameView.objectLayer.randomizePickupTimer();
	}

	// called when a new stage begins while scrolling
	private void clearColumns() {
		// Runs on each stage boundary during play; clearing runState and finishPending here drops
		// a flag raised on the boundary frame.
		GameState.runState = 0;
		GameState.finishPending = false;
		GameView.objectLayer.releaseChildren();
		// Only stage index 3 has its starting window rewritten at the boundary.
		if (GameState.stageIndex == 3) {
			int tileIndex = GameState.stageStart3 / 64;
			// Equals screenCols when the screen is wider than 28 columns, else 28: 40 columns give
			// 40, and 24 give 28.
			int width = 28;
			if (GameState.screenCols > 28) {
				width = 28 + (GameState.screenCols - 28);
			}
			// keep only the low byte of each visible tile
			for (int row = 0; row < 25; row++) {
				for (int col = 0; col < width; col++) {
					// Masking keeps the low 8 bits and clears the high byte of each cell.
					GameState.boardCells[tileIndex] = (short)(GameState.boardCells[tileIndex] & 0xFF);
					tileIndex++;
				}
				// The inner loop has moved on width cells, so adding 1484 - width lands on the
				// same column of the next row: from 500 with width 28, the row ends at 528, and
				// 528 + 1456 = 1984, which is 500 + 1484.
				tileIndex = 1484 - width + tileIndex;
			}
		}
	}

	// copy the start of the map into the stage's starting window
	private void prepareTrack() {
		int columnIndex;
		int byteIndex;
		int tileIndex;
		// Stage 0 and unknown stages return at once. For the rest, the window starts at the
		// stage's pixel start divided by 64, the pixel width of a column, and terrainData holds
		// two entries per column, hence the doubled index: stageStart1 6400 gives column 100 and
		// byte index 200.
		switch (GameState.stageIndex) {
			case 0:
				return;
			case 1:
				tileIndex = GameState.stageStart1 / 64;
				columnIndex = GameState.stageStart1 / 64;
				byteIndex = GameState.stageStart1 / 64 * 2;
				break;
			case 2:
				tileIndex = GameState.stageStart2 / 64;
				columnIndex = GameState.stageStart2 / 64;
				byteIndex = GameState.stageStart2 / 64 * 2;
				break;
			case 3:
				tileIndex = GameState.stageStart3 / 64;
				columnIndex = GameState.stageStart3 / 64;
				byteIndex = GameState.stageStart3 / 64 * 2;
				break;
			case 4:
				tileIndex = GameState.stageStart4 / 64;
				columnIndex = GameState.stageStart4 / 64;
				byteIndex = GameState.stageStart4 / 64 * 2;
				break;
			case 5:
				tileIndex = GameState.stageStart5 / 64;
				columnIndex = GameState.stageStart5 / 64;
				byteIndex = GameState.stageStart5 / 64 * 2;
				break;
			default:
				return;
		}
		int width = 28;
		if (GameState.screenCols > 28) {
			width = 28 + (GameState.screenCols - 28);
		}
		int sourceIndex = 0;
		for (int row = 0; row < 25; row++) {
			int col = 0;
			while (col < width) {
				// Only the low byte of the source cell is written, as in clearColumns.
				GameState.boardCells[tileIndex] = (short)(GameState.boardCells[sourceIndex] & 0xFF);
				col++;
				tileIndex++;
			}
			// The source moves one full row of 1484 cells per window row, and the target goes back
			// to the window's first column as in clearColumns.
			sourceIndex += 1484;
			tileIndex = 1484 - width + tileIndex;
		}
		for (int col = 0; col < width; col++) {
			GameState.objectData[columnIndex + col] = 0;
		}
		// Each column's terrain pair is set from the pair at indexes 0 and 1; width 28 writes 56
		// entries from byteIndex.
		for (int offset = 0; offset < width * 2; offset += 2) {
			GameState.terrainData[byteIndex + offset] = GameState.terrainData[0];
			GameState.terrainData[byteIndex + offset + 1] = GameState.terrainData[1];
		}
		// Set only for stages 1 to 5; phase 2 clears the flag before calling resetLevel.
		GameState.tileDirty = true;
	}

	// draws one frame with all overlays
	void drawFrame() {
		// Unlike drawScene, this polls touch input and plays sounds itself, because the phases
		// that draw with it do not run updateLogic.
		GameView.textResources.updateTouchInput();
		GameView.soundPlayer.playSounds();
		// If the surface is invalid or no canvas is returned, nothing is drawn and the one-shot
		// banners below stay set for a later frame, since each is cleared only after drawing.
		if (GameView.holder.getSurface().isValid()) {
			GameState.canvas = GameView.holder.lockCanvas();
			if (GameState.canvas != null) {
				GameState.canvas.drawColor(Color.argb(255, 0, 0, 0));
				GameView.boardRenderer.drawReels(GameState.canvas);
				GameView.adRewardFlow.drawHighlight();
				GameView.boardRenderer.drawTileMap(GameState.canvas);
				GameView.textResources.draw(GameState.canvas, GameState.paint);
				if (GameState.showGpgsIcon == true) {
					// touchMode 1 shifts the icons 10 columns right, as other screens here shift
					// their panels for that mode.
					if (GameState.touchMode == 1) {
						GameView.boardRenderer.drawGpgsIcon(GameState.gpgsIconX - 4 + 10, 17, GameState.canvas);
					}
					else {
						GameView.boardRenderer.drawGpgsIcon(GameState.gpgsIconX - 4, 17, GameState.canvas);
					}
				}
				if (GameState.showSocialIcons == true) {
					if (GameState.touchMode == 1) {
						GameView.boardRenderer.drawLeaderboardIcon(GameState.socialIconX - 3 + 10, 13, GameState.canvas);
						GameView.boardRenderer.drawAchievementIcon(GameState.socialIconX - 3 + 10, 17, GameState.canvas);
						GameView.boardRenderer.drawGpgsIcon(GameState.gpgsIconX - 4 + 10, 8, GameState.canvas);
					}
					else {
						GameView.boardRenderer.drawLeaderboardIcon(GameState.socialIconX - 3, 13, GameState.canvas);
						GameView.boardRenderer.drawAchievementIcon(GameState.socialIconX - 3, 17, GameState.canvas);
						GameView.boardRenderer.drawGpgsIcon(GameState.gpgsIconX - 4, 8, GameState.canvas);
					}
				}
				// blinking selection arrow for Bluetooth controllers
				if (GameState.bluetoothConnected == true && GameState.showOptionArrow == true && (GameState.frameCounter & 4) == 0) {
					if (GameState.touchMode == 1) {
						GameView.boardRenderer.drawOptionArrow(GameState.cursorX + 10, GameState.cursorY, GameState.canvas);
					}
					else {
						GameView.boardRenderer.drawOptionArrow(GameState.cursorX, GameState.cursorY, GameState.canvas);
					}
				}
				// The play buttons blink for players with at most four games: hidden while bit 4
				// of frameCounter is set, so 16 frames on and 16 off. The second button also needs
				// brutalLocked false.
				if (GameState.showGpgsIcon == true && GameState.gamesPlayed <= 4) {
					int columnOffset = GameState.touchMode == 1 ? 10 : 0;
					if ((GameState.frameCounter & 0x10) != 0x10) {
						GameView.boardRenderer.drawPlayButton(columnOffset + 16, 1, 5.0F, GameState.canvas);
						if (GameState.brutalLocked == false) {
							GameView.boardRenderer.drawPlayButton(columnOffset + 16, 4, 5.0F, GameState.canvas);
						}
					}
				}
				// One-shot: drawn on one posted frame and then reset to 0, so a caller that wants
				// it kept on screen must set it again before each frame.
				if (GameState.resultBanner != 0) {
					GameState.paint.setTextAlign(Paint.Align.CENTER);
					GameState.paint.setFakeBoldText(true);
					int columnBase = (GameState.screenCols - 28) / 2;
					// The base, plus 10 columns when touchMode is not 0, plus 14 for the middle of
					// the 28-column area: 48 columns in touch mode give 10 + 10 + 14 = 34, and
					// xPos is 34 cells.
					int centerColumn = (GameState.touchMode != 0 ? columnBase + 10 : columnBase) + 14;
					int xPos = GameState.cellSize * centerColumn;
					float fontScale;
					// Language indexes 13 and 16 get text 10% larger.
					if (AdRewardFlow.langIndex != 13 && AdRewardFlow.langIndex != 16) {
						fontScale = 1.0F;
					} else {
						fontScale = 1.1F;
					}
					if (GameState.resultBanner == 1) {
						// Text id 71 for banner 1 and 72 for any other non-zero value, centred
						// half a cell above row 14 and fitted to 26 cells.
						TextResources.drawFittedText(71, xPos, GameState.cellSize * 14 - GameState.cellSize / 2, fontScale * 108.0F, GameState.cellSize * 26, -1);
					}
					else {
						TextResources.drawFittedText(72, xPos, GameState.cellSize * 14 - GameState.cellSize / 2, fontScale * 108.0F, GameState.cellSize * 26, -1);
					}
					float optionSize = fontScale * 106.0F;
					// The two option labels sit 10 cells either side of the centre on row 17, each
					// fitted to 5 cells.
					TextResources.drawFittedText(39, xPos - GameState.cellSize * 10, GameState.cellSize * 17, optionSize, GameState.cellSize * 5, -256);
					TextResources.drawFittedText(45, xPos + GameState.cellSize * 10, GameState.cellSize * 17, optionSize, GameState.cellSize * 5, -16711936);
					GameView.boardRenderer.drawVideoIcon(centerColumn, 16.0F, 4.2F, GameState.canvas, false);
					GameState.paint.setTextAlign(Paint.Align.LEFT);
					GameState.paint.setFakeBoldText(false);
					GameState.resultBanner = 0;
				}
				if (GameState.roundBanner != 0) {
					GameState.paint.setTextAlign(Paint.Align.CENTER);
					GameState.paint.setFakeBoldText(true);
					int columnBase = (GameState.screenCols - 28) / 2;
					int centerColumn = (GameState.touchMode != 0 ? columnBase + 10 : columnBase) + 14;
					int xPos = GameState.cellSize * centerColumn;
					float fontScale;
					if (AdRewardFlow.langIndex != 13 && AdRewardFlow.langIndex != 16) {
						fontScale = 1.0F;
					} else {
						fontScale = 1.1F;
					}
					// Values 1 to 4 pick text ids 73 to 76; any other non-zero value shows 77.
					if (GameState.roundBanner == 1) {
						TextResources.drawFittedText(73, xPos, GameState.cellSize * 14 - GameState.cellSize / 2, fontScale * 108.0F, GameState.cellSize * 26, -1);
					}
					else if (GameState.roundBanner == 2) {
						TextResources.drawFittedText(74, xPos, GameState.cellSize * 14 - GameState.cellSize / 2, fontScale * 108.0F, GameState.cellSize * 26, -1);
					}
					else if (GameState.roundBanner == 3) {
						TextResources.drawFittedText(75, xPos, GameState.cellSize * 14 - GameState.cellSize / 2, fontScale * 108.0F, GameState.cellSize * 26, -1);
					}
					else if (GameState.roundBanner == 4) {
						TextResources.drawFittedText(76, xPos, GameState.cellSize * 14 - GameState.cellSize / 2, fontScale * 108.0F, GameState.cellSize * 26, -1);
					}
					else {
						TextResources.drawFittedText(77, xPos, GameState.cellSize * 14 - GameState.cellSize / 2, fontScale * 108.0F, GameState.cellSize * 26, -1);
					}
					float optionSize = fontScale * 106.0F;
					TextResources.drawFittedText(39, xPos - GameState.cellSize * 10, GameState.cellSize * 17, optionSize, GameState.cellSize * 5, -256);
					TextResources.drawFittedText(45, xPos + GameState.cellSize * 10, GameState.cellSize * 17, optionSize, GameState.cellSize * 5, -16711936);
					GameView.boardRenderer.drawVideoIcon(centerColumn, 16.0F, 4.2F, GameState.canvas, false);
					GameState.paint.setTextAlign(Paint.Align.LEFT);
					GameState.paint.setFakeBoldText(false);
					GameState.roundBanner = 0;
				}
				// Also one-shot; its text sits higher, half a cell above row 9, with the video
				// icon placed left of centre.
				if (GameState.finalBanner == true) {
					GameState.paint.setTextAlign(Paint.Align.CENTER);
					GameState.paint.setFakeBoldText(true);
					int columnBase = (GameState.screenCols - 28) / 2;
					if (GameState.touchMode != 0) {
						columnBase += 10;
					}
					int xPos = (columnBase + 14) * GameState.cellSize;
					float fontScale = AdRewardFlow.langIndex != 13 && AdRewardFlow.langIndex != 16 ? 1.0F : 1.1F;
					TextResources.drawFittedText(78, xPos, GameState.cellSize * 9 - GameState.cellSize / 2, fontScale * 108.0F, GameState.cellSize * 26, -256);
					GameView.boardRenderer.drawVideoIcon(columnBase + 8 - 4, 10.5F, 4.2F, GameState.canvas, true);
					GameState.paint.setTextAlign(Paint.Align.LEFT);
					GameState.paint.setFakeBoldText(false);
					GameState.finalBanner = false;
				}
				if (GameState.showFreeCredit == true) {
					if (GameView.adScheduler.isBonusReady() == true) {
						// Hidden when bits 1 to 3 of frameCounter are all set, so the ready button
						// blinks off for 2 frames in every 16.
						if ((GameState.frameCounter & 14) != 14) {
							GameView.boardRenderer.drawFreeCreditButton(GameState.freeCreditX, 19, GameState.canvas);
							GameState.paint.setColor(Color.BLACK);
							GameState.paint.setTextAlign(Paint.Align.LEFT);
							GameState.paint.setTextSize(GameState.uiScale * 90.0F);
							GameState.canvas.drawText("FREE CREDITS!", (GameState.freeCreditX + 3) * GameState.cellSize, GameState.cellSize * 20.5F, GameState.paint);
							GameView.boardRenderer.drawPileOfCoins(GameState.freeCreditX + 18, 20, GameState.canvas);
						}
					}
					else {
						GameView.boardRenderer.drawFreeCreditButtonBw(GameState.freeCreditX - 2, 19, GameState.canvas);
						GameState.paint.setColor(Color.BLACK);
						GameState.paint.setTextAlign(Paint.Align.LEFT);
						GameState.paint.setTextSize(GameState.uiScale * 90.0F);
						GameState.canvas.drawText("NEXT FREE CREDITS IN:", (GameState.freeCreditX - 2 + 1) * GameState.cellSize, GameState.cellSize * 20.5F, GameState.paint);
						GameView.boardRenderer.drawPileOfCoinsBw(GameState.freeCreditX - 2 + 22, 19, GameState.canvas);
						// minutes in bits 16-23, seconds in the low byte
						int remainingTime = GameView.adScheduler.getBonusRemainingTime();
						// Any bit above bit 15 selects minutes, shown rounded up: 0x00020015 shows
						// "3 min". Otherwise the low byte is the seconds: 45 shows "45 sec".
						if ((~0xffff & remainingTime) != 0) {
							String remaining = String.format("%d min", (remainingTime >> 16 & 0xff) + 1);
							GameState.canvas.drawText(remaining, (GameState.freeCreditX - 2 + 1 + 16) * GameState.cellSize - 4, GameState.cellSize * 20.5F, GameState.paint);
						} else {
							String remaining = String.format("%d sec", remainingTime & 0xFF);
							GameState.canvas.drawText(remaining, (GameState.freeCreditX - 2 + 1 + 16) * GameState.cellSize - 4, GameState.cellSize * 20.5F, GameState.paint);
						}
					}
				}
				if (GameState.showPrivacy == true) {
					GameView.boardRenderer.drawPrivacyPolicy(0, 23, GameState.canvas);
				}
				// Drawn only while the gamesHelper flag is not set, and hidden when bits 2 to 7 of
				// frameCounter are all set, which is 4 frames in every 256.
				if (GameState.showNoAds == true && !GameView.gamesHelper.isFlagSet() && (GameState.frameCounter & 252) != 252) {
					GameView.boardRenderer.drawFreeCreditWide(18, 0, GameState.canvas);
					GameState.paint.setColor(Color.BLACK);
					GameState.paint.setTextAlign(Paint.Align.LEFT);
					GameState.paint.setTextSize(GameState.uiScale * 90.0F);
					GameState.canvas.drawText("999 Credits & No Ads", GameState.cellSize * 19, GameState.cellSize * 1.5F, GameState.paint);
				}
				if (GameState.showBonusBadge == true && GameState.bonusBadgeReady == true) {
					float fontScale;
					// The badge text has its own per-language scale, with larger sizes for indexes
					// 13, 16 and 9.
					if (AdRewardFlow.langIndex == 13) {
						fontScale = 1.15F;
					}
					else if (AdRewardFlow.langIndex == 16) {
						fontScale = 1.25F;
					}
					else if (AdRewardFlow.langIndex == 9) {
						fontScale = 1.3F;
					}
					else {
						fontScale = 1.0F;
					}
					TextResources.drawTextOffset(46, 27.0F * GameState.uiScale, 4.0F * GameState.uiScale, fontScale * 108.0F, GameState.badgeHeight, -256);
				}
				GameView.holder.unlockCanvasAndPost(GameState.canvas);
			}
		}
	}

	// one game tick: logic (twice after a slow frame), then drawing
	void tick() {
		// The timer covers logic and drawing, so frameTime and fps measure the whole tick.
		long startTime = System.currentTimeMillis();
		updateLogic();
		if (halfFrame == true) {
			// frameCounter moves on before the second pass, so blink and timing code sees a new
			// frame; extraTick marks that pass for other code.
			GameState.frameCounter++;
			GameState.extraTick = true;
			updateLogic();
			GameState.extraTick = false;
		}
		drawScene();
		frameTime = System.currentTimeMillis() - startTime;
		if (frameTime >= 1) {
			fps = 1000 / frameTime;
		}
	}

	/**
	 * One logic pass in a fixed order: input, sounds, scroll (which may switch stage), corner
	 * animation and objects, then the score tick, milestone and fuel checks. The checks therefore
	 * run after the scroll and object updates of the same pass.
	 */
	private void updateLogic() {
		GameView.textResources.updateTouchInput();
		if (GameState.paused == true) {
			GameView.objectLayer.updateFrame();
		}
		GameView.soundPlayer.playSounds();
		updateScroll();
		GameView.boardRenderer.animateCorner();
		GameView.objectLayer.updateObjects();
		tickSpawn();
		checkMilestone();
		tickTimer();
		GameView.gamesHelper.checkSpecialAchievement();
		// The stage-1 and stage-2 sound bits are requested on each pass while in those stages.
		if (GameState.stageIndex == 1) {
			GameState.soundFlags |= 0x2000;
		}
		else if (GameState.stageIndex == 2) {
			GameState.soundFlags |= 0x4000;
		}
	}

	/**
	 * Draws a play frame and decides whether the next tick runs the logic twice; if the surface is
	 * invalid or lockCanvas returns null, nothing is drawn and halfFrame is not updated.
	 */
	private void drawScene() {
		if (GameView.holder.getSurface().isValid()) {
			GameState.canvas = GameView.holder.lockCanvas();
			if (GameState.canvas == null) {
				return;
			}
			// a frame slower than 22 ms makes the next tick run the logic twice
			frameDelta = System.currentTimeMillis() - frameStart;
			// The flag toggles rather than staying on, so a run of slow frames doubles the logic
			// on every other tick: deltas of 30 ms give true, false, true. A delta of 22 ms or
			// less clears it.
			if (frameDelta > 22) {
				if (halfFrame == false) {
					halfFrame = true;
				}
				else {
					halfFrame = false;
				}
			}
			else {
				halfFrame = false;
			}
			// Taken after the decision, so the next delta covers the logic and drawing in between.
			frameStart = System.currentTimeMillis();
			GameState.canvas.drawColor(Color.argb(255, 0, 0, 0));
			GameView.boardRenderer.drawReels(GameState.canvas);
			GameView.boardRenderer.drawTileMap(GameState.canvas);
			GameView.objectLayer.draw(GameState.canvas);
			GameView.textResources.draw(GameState.canvas, GameState.paint);
			GameView.holder.unlockCanvasAndPost(GameState.canvas);
		}
	}

	// scroll forward and switch stages at their start positions
	private void updateScroll() {
		// Scrolling stops while runState is non-zero, so a death or a finish freezes the view.
		if (GameState.runState == 0) {
			// 8.25 pixels per logic pass; a 64-pixel column takes about 7.8 passes.
			GameState.scrollX += 8.25F;
			int position = (int)GameState.scrollX;
			switch (GameState.stageIndex) {
				case 0:
					// The window is 11 pixels wide, and truncated positions step by 8 or 9, so one
					// of them falls inside; the new stageIndex stops it firing twice.
					if (position >= GameState.stageStart1 && position <= GameState.stageStart1 + 10) {
						GameState.stageIndex = 1;
						clearColumns();
						// Stage unlocks are skipped once the player has died in this game.
						if (GameState.rewardGiven == false) {
							GameView.gamesHelper.unlockStage1(MainActivity.getContext());
						}
						GameState.savedScore = GameState.score;
						recordLevelProgress();
					}
					break;
				case 1:
					if (position >= GameState.stageStart2 && position <= GameState.stageStart2 + 10) {
						GameState.stageIndex = 2;
						clearColumns();
						if (GameState.rewardGiven == false) {
							GameView.gamesHelper.unlockStage2(MainActivity.getContext());
						}
						GameState.savedScore = GameState.score;
						recordLevelProgress();
					}
					break;
				case 2:
					if (position >= GameState.stageStart3 && position <= GameState.stageStart3 + 10) {
						GameState.stageIndex = 3;
						clearColumns();
						if (GameState.rewardGiven == false) {
							GameView.gamesHelper.unlockStage3(MainActivity.getContext());
						}
						GameState.savedScore = GameState.score;
						recordLevelProgress();
					}
					break;
				case 3:
					if (position >= GameState.stageStart4 && position <= GameState.stageStart4 + 10) {
						GameState.stageIndex = 4;
						clearColumns();
						if (GameState.rewardGiven == false) {
							GameView.gamesHelper.unlockStage4(MainActivity.getContext());
						}
						GameState.savedScore = GameState.score;
						recordLevelProgress();
					}
					break;
				case 4:
					if (position >= GameState.stageStart5 && position <= GameState.stageStart5 + 10) {
						GameState.stageIndex = 5;
						clearColumns();
						if (GameState.rewardGiven == false) {
							GameView.gamesHelper.unlockStage5(MainActivity.getContext());
						}
						GameState.savedScore = GameState.score;
						recordLevelProgress();
					}
					break;
				case 5:
					// the last stage stops at the end of the map
					if (position >= 94976 - GameState.screenCols * 1 * 64 - 640) {
						// Near the map end the view jumps back to 3584 pixels (56 columns) below
						// the trigger: with 28 columns the trigger is 92544 and the target 88960.
						// The player and the object layer move back by the same difference, so
						// they keep their place on screen.
						GameState.scrollX = 91392 - GameState.screenCols * 64 - 640;
						GameView.objectLayer.setPlayerX(GameView.objectLayer.getPlayerX() - (position - GameState.scrollX));
						GameView.objectLayer.scrollBy((int)(position - GameState.scrollX));
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Awards 10 points every 74 passes while runState is 0; the && keeps the countdown frozen
	 * while dead or finished.
	 */
	private void tickSpawn() {
		if (GameState.runState == 0 && --spawnCountdown == 0) {
			spawnCountdown = 74;
			TextResources.addScore(10);
		}
	}

	// fuel drain; the interval shortens on later levels
	private void tickTimer() {
		// The reload order matters. The hint on easy gives 15, otherwise levels 0, 1 and later
		// give 10, 9 and 8, but levelIndex 6 and up gives 7 and 12 and up gives 6, overriding even
		// the hint. At 10 passes per unit, a full 255 lasts 2550 passes on level 0.
		if (GameState.runState == 0 && --tickCountdown == 0) {
			if (GameState.hintShown && GameState.difficultyMode == 0) {
				tickCountdown = 15;
			}
			else if (GameState.levelIndex == 0) {
				tickCountdown = 10;
			}
			else if (GameState.levelIndex == 1) {
				tickCountdown = 9;
			}
			else {
				tickCountdown = 8;
			}
			if (GameState.levelIndex >= 6) {
				tickCountdown = 7;
			}
			if (GameState.levelIndex >= 12) {
				tickCountdown = 6;
			}
			if (GameState.fuel != 0) {
				GameState.fuel--;
			}
		}
		// Each pass with fuel left requests one of two sound bits, the low-fuel one below 80; an
		// empty tank requests neither.
		if (GameState.runState == 0 && GameState.fuel != 0) {
			if (GameState.fuel < 80) {
				GameState.soundFlags |= 0x400;
			}
			else {
				GameState.soundFlags |= 0x800;
			}
		}
	}

	// extra life at each score milestone
	private void checkMilestone() {
		// At most one milestone per call: a jump from 3000 to 12000 gives one life now and the
		// next on the following pass.
		if (!GameState.paused && GameState.score >= GameState.scoreMilestone) {
			// Achievements are tied to four milestone values; 500000 and 1000000 are reached as
			// multiples of 50000 in the sequence below.
			if (GameState.scoreMilestone == 4000) {
				GameView.gamesHelper.unlockFirstFreeLife(MainActivity.getContext());
			}
			if (GameState.scoreMilestone == 10000) {
				GameView.gamesHelper.unlockSecondFreeLife(MainActivity.getContext());
			}
			if (GameState.scoreMilestone == 500000) {
				GameView.gamesHelper.unlockHalfMillion(MainActivity.getContext());
			}
			if (GameState.scoreMilestone == 1000000) {
				GameView.gamesHelper.unlockMillion(MainActivity.getContext());
			}
			GameState.extraLives++;
			GameState.soundFlags |= 0x8;
			GameState.flashTimer = 128;
			if (GameState.scoreMilestone == 4000) {
				GameState.scoreMilestone = 10000;
			}
			else if (GameState.scoreMilestone == 10000) {
				GameState.scoreMilestone = 50000;
			}
			else {
				// After 10000 the sequence is 50000, then 100000, 150000 and so on.
				GameState.scoreMilestone = GameState.scoreMilestone + 50000;
			}
			GameState.scoreDirty = true;
		}
	}

	// furthest stage reached on the first level
	void recordLevelProgress() {
		// Only first-level stages count, and the record only rises; doubleFlag is set each time it
		// does.
		if (GameState.levelIndex == 0 && GameState.stageIndex > GameState.maxStage) {
			GameState.maxStage = GameState.stageIndex;
			GameState.doubleFlag = true;
		}
	}

	// quit from the pause menu: progress counts before the quit is logged
	void abandon() {
		recordLevelProgress();
	}

	// a video ad is about to play
	void suspend() {
		GameView.soundPlayer.stopAllSounds();
	}

	// a continue restarts the saved stage; gameplay goes on at phase 3
	void prepareContinue() {
		// resetLevel also refills fuel and moves scrollX to that stage's start.
		GameState.stageIndex = GameState.savedStage;
		resetLevel();
	}

	// back in play after the offer: the time away is not a slow frame
	void resume() {
		frameStart = System.currentTimeMillis();
	}

	// before a screen is drawn anew: no objects left from the last run, the view back on the
	// board's first columns where the screens write their text, and no banner up
	void resetSprites() {
		// The banner flags are not touched here; resetOverlays clears them.
		GameState.scrollX = 0.0F;
		GameView.objectLayer.reset();
	}

	/**
	 * Clears all three one-shot banners, so the next drawFrame shows none of them.
	 */
	void resetOverlays() {
		GameState.resultBanner = 0;
		GameState.roundBanner = 0;
		GameState.finalBanner = false;
	}

	/**
	 * Screen 14 with overlayState 0 makes updateMenu clear stale input before its first panel
	 * frame.
	 */
	void startMenu() {
		GameState.screenState = 14;
		overlayState = 0;
	}

	/**
	 * Advances the menu panel one step per call: step 0 clears input, and step 1 draws the panel
	 * and leaves for the title on a touch, a confirm key or back.
	 */
	void updateMenu(Context context) {
		switch (overlayState) {
			case 0:
				{
					// Clearing input before the first frame keeps the tap that opened the menu
					// from closing it at once.
					GameState.touchPressed = false;
					TextResources.resetRoundFlags();
					overlayState = 1;
					break;
				}
			case 1:
				{
					// The panel is 36 by 17 cells from row 4, starting at the centred 28-column
					// base; text is fitted to 95% of its width.
					int panelLeft = ((GameState.screenCols - 28) / 2 + 0) * GameState.cellSize;
					int panelTop = GameState.cellSize * 4;
					int panelWidth = GameState.cellSize * 36;
					int panelHeight = GameState.cellSize * 17;
					int panelCenterX = panelWidth / 2 + panelLeft;
					float maxTextWidth = panelWidth * 0.95F;
					if (GameView.holder.getSurface().isValid()) {
						GameState.canvas = GameView.holder.lockCanvas();
						if (GameState.canvas != null) {
							GameState.canvas.drawColor(Color.argb(255, 0, 0, 0));
							GameView.boardRenderer.drawReels(GameState.canvas);
							GameView.boardRenderer.drawTileMap(GameState.canvas);
							GameView.textResources.draw(GameState.canvas, GameState.paint);
							GameState.paint.setColor(Color.WHITE);
							int panelRight = panelLeft + panelWidth;
							int panelBottom = panelHeight + panelTop;
							// White first, then grey 5 pixels inside it, which leaves a 5-pixel
							// white border.
							GameState.canvas.drawRect(panelLeft - 5, panelTop - 5, panelRight + 5, panelBottom + 5, GameState.paint);
							GameState.paint.setColor(Color.GRAY);
							GameState.canvas.drawRect(panelLeft, panelTop, panelRight, panelBottom, GameState.paint);
							GameState.paint.setTextAlign(Paint.Align.CENTER);
							float titleY = 7 * GameState.cellSize + GameState.cellSize / 2;
							TextResources.drawFittedText(27, panelCenterX, titleY, 89.0F, maxTextWidth, -256);
							TextResources.drawFittedText(28, panelCenterX, 10 * GameState.cellSize, 86.0F, maxTextWidth, Color.WHITE);
							TextResources.drawFittedText(29, panelCenterX, 12 * GameState.cellSize, 86.0F, maxTextWidth, Color.WHITE);
							TextResources.drawFittedText(30, panelCenterX, 14 * GameState.cellSize + GameState.cellSize / 2, 86.0F, maxTextWidth, Color.WHITE);
							TextResources.drawFittedText(31, panelCenterX, 16 * GameState.cellSize + GameState.cellSize / 2, 86.0F, maxTextWidth, Color.WHITE);
							int optionCenterX = panelCenterX + panelWidth / 4;
							TextResources.drawFittedText(23, optionCenterX, 20 * GameState.cellSize, 92.0F, maxTextWidth / 2.0F, -16711936);
							if (GameState.bluetoothConnected == true && (GameState.frameCounter & 4) == 0) {
								GameView.boardRenderer.drawOptionArrow(optionCenterX / GameState.cellSize + 6, 19, GameState.canvas);
							}
							GameView.holder.unlockCanvasAndPost(GameState.canvas);
						}
					}
					// Read before resetRoundFlags clears the round's flags, so each press is seen
					// on one call only.
					boolean confirmed = GameState.confirmPressed | GameState.keyCenter | GameState.keyEnter;
					TextResources.resetRoundFlags();
					// With no input the menu stays in step 1 for the next call.
					if (!GameState.touchPressed && !confirmed && !GameState.backPressed) {
						break;
					}
					GameState.soundFlags |= 0x2;
					GameState.backPressed = false;
					GameState.touchPressed = false;
					GameView.adRewardFlow.showTitle(context);
					break;
				}
			default:
				break;
		}
		// Drawing left the shared paint centred, so it is set back to left on every call.
		GameState.paint.setTextAlign(Paint.Align.LEFT);
	}

	// blocking prompt, shown once
	void updateOverlay() {
		// Shown once: menuOpened is set to 1 at the end, and any non-zero value skips the prompt.
		if (GameState.menuOpened != 0) {
			return;
		}
		GameState.touchPressed = false;
		TextResources.resetRoundFlags();
		int panelLeft = ((GameState.screenCols - 28) / 2 + 0) * GameState.cellSize;
		int panelTop = GameState.cellSize * 5;
		int panelWidth = GameState.cellSize * 36;
		int panelHeight = GameState.cellSize * 15;
		int panelCenterX = panelWidth / 2 + panelLeft;
		float maxTextWidth = panelWidth * 0.95F;
		// Blocks the calling thread frame by frame until input arrives, or until
		// MainActivity.instance or its frameTimer is gone.
		while (MainActivity.instance != null && MainActivity.instance.frameTimer != null) {
			MainActivity.instance.frameTimer.waitForFrame();
			if (GameView.holder.getSurface().isValid()) {
				GameState.canvas = GameView.holder.lockCanvas();
				if (GameState.canvas != null) {
					GameState.canvas.drawColor(Color.argb(255, 0, 0, 0));
					GameView.boardRenderer.drawReels(GameState.canvas);
					GameView.boardRenderer.drawTileMap(GameState.canvas);
					GameView.textResources.draw(GameState.canvas, GameState.paint);
					GameState.paint.setColor(Color.WHITE);
					int panelRight = panelLeft + panelWidth;
					int panelBottom = panelTop + panelHeight;
					GameState.canvas.drawRect(panelLeft - 5, panelTop - 5, panelRight + 5, panelBottom + 5, GameState.paint);
					GameState.paint.setColor(Color.GRAY);
					GameState.canvas.drawRect(panelLeft, panelTop, panelRight, panelBottom, GameState.paint);
					GameState.paint.setTextAlign(Paint.Align.CENTER);
					float fontScale = 1.0F;
					if (AdRewardFlow.langIndex == 13 || AdRewardFlow.langIndex == 16) {
						fontScale = 1.1F;
					}
					TextResources.drawFittedText(27, panelCenterX, 8 * GameState.cellSize + GameState.cellSize / 2, fontScale * 89.0F, maxTextWidth, -256);
					float lineSize = fontScale * 86.0F;
					TextResources.drawFittedText(32, panelCenterX, 11 * GameState.cellSize, lineSize, maxTextWidth, Color.WHITE);
					TextResources.drawFittedText(33, panelCenterX, 13 * GameState.cellSize, lineSize, maxTextWidth, Color.WHITE);
					TextResources.drawFittedText(34, panelCenterX, GameState.cellSize * 15 + GameState.cellSize / 2, lineSize, maxTextWidth, Color.WHITE);
					int optionCenterX = panelWidth / 4 + panelCenterX;
					TextResources.drawFittedText(23, optionCenterX, 19 * GameState.cellSize, fontScale * 92.0F, maxTextWidth / 2.0F, -16711936);
					if (GameState.bluetoothConnected == true && (GameState.frameCounter & 4) == 0) {
						GameView.boardRenderer.drawOptionArrow(optionCenterX / GameState.cellSize + 6, 18, GameState.canvas);
					}
					GameView.holder.unlockCanvasAndPost(GameState.canvas);
				}
			}
			// Input is read after each drawn frame and the round flags are reset each loop, so
			// only presses made during the prompt count.
			boolean confirmed = GameState.confirmPressed | GameState.keyCenter | GameState.keyEnter;
			TextResources.resetRoundFlags();
			if (GameState.touchPressed || confirmed || GameState.backPressed) {
				GameState.soundFlags |= 0x2;
				GameState.backPressed = false;
				GameState.touchPressed = false;
				break;
			}
			// The normal loop is not running, so the counter is advanced here to keep the arrow
			// blinking.
			GameState.frameCounter++;
		}
		GameState.paint.setTextAlign(Paint.Align.LEFT);
		GameState.menuOpened = 1;
	}

	// asks whether to share the high score
	void showShareDialog() {
		GameState.touchPressed = false;
		TextResources.resetRoundFlags();
		int columnBase = (GameState.screenCols - 28) / 2;
		// 8 columns further right in touch mode; the panel is 26 by 15 cells from row 5.
		int panelColumn = (GameState.touchMode != 0 ? columnBase + 8 : columnBase) + 0;
		int panelLeft = GameState.cellSize * panelColumn;
		int panelTop = GameState.cellSize * 5;
		int panelWidth = 26 * GameState.cellSize;
		int panelHeight = 15 * GameState.cellSize;
		int panelCenterX = panelWidth / 2 + panelLeft;
		float maxTextWidth = panelWidth * 0.95F;
		float noLeft = 0.0F;
		float noTop = 0.0F;
		float noRight = 0.0F;
		float noBottom = 0.0F;
		float yesLeft = 0.0F;
		float yesTop = 0.0F;
		// Starts on the second answer, the one drawn on the right.
		int selection = 1;
		float yesRight = 0.0F;
		float yesBottom = 0.0F;
		boolean shared;
		while (true) {
			MainActivity.instance.frameTimer.waitForFrame();
			if (GameView.holder.getSurface().isValid()) {
				GameState.canvas = GameView.holder.lockCanvas();
				if (GameState.canvas != null) {
					GameState.canvas.drawColor(Color.argb(255, 0, 0, 0));
					GameView.boardRenderer.drawReels(GameState.canvas);
					GameView.boardRenderer.drawTileMap(GameState.canvas);
					GameView.textResources.draw(GameState.canvas, GameState.paint);
					GameState.paint.setColor(Color.WHITE);
					int panelRight = panelLeft + panelWidth;
					int panelBottom = panelTop + panelHeight;
					GameState.canvas.drawRect(panelLeft - 5, panelTop - 5, panelRight + 5, panelBottom + 5, GameState.paint);
					GameState.paint.setColor(Color.GRAY);
					GameState.canvas.drawRect(panelLeft, panelTop, panelRight, panelBottom, GameState.paint);
					GameState.paint.setTextAlign(Paint.Align.CENTER);
					float fontScale = 1.0F;
					if (AdRewardFlow.langIndex == 13 || AdRewardFlow.langIndex == 16) {
						fontScale = 1.1F;
					}
					TextResources.drawFittedText(35, panelCenterX, 8 * GameState.cellSize + GameState.cellSize / 2, fontScale * 89.0F, maxTextWidth, -256);
					float lineSize = fontScale * 86.0F;
					TextResources.drawFittedText(36, panelCenterX, 12 * GameState.cellSize, lineSize, maxTextWidth, Color.WHITE);
					TextResources.drawFittedText(37, panelCenterX, GameState.cellSize * 14 + GameState.cellSize / 2, lineSize, maxTextWidth, Color.WHITE);
					int optionOffset = panelWidth / 4;
					float optionY = GameState.cellSize * 18 + GameState.cellSize / 2;
					float optionSize = fontScale * 92.0F;
					float optionWidth = maxTextWidth / 2.0F;
					// remember the bounds of both answers for the touch test
					TextResources.drawFittedText(39, panelCenterX - optionOffset, optionY, optionSize, optionWidth, -65536);
					// drawFittedText leaves the last text's bounds in these statics; they are
					// copied at once because the next call overwrites them.
					noLeft = TextResources.lastTextLeft;
					noTop = TextResources.lastTextTop;
					noRight = TextResources.lastTextRight;
					noBottom = TextResources.lastTextBottom;
					TextResources.drawFittedText(38, optionOffset + panelCenterX, GameState.cellSize * 18 + GameState.cellSize / 2, optionSize, optionWidth, -16711936);
					yesLeft = TextResources.lastTextLeft;
					yesTop = TextResources.lastTextTop;
					yesRight = TextResources.lastTextRight;
					yesBottom = TextResources.lastTextBottom;
					if (GameState.bluetoothConnected == true && (GameState.frameCounter & 4) == 0) {
						if (selection == 0) {
							GameView.boardRenderer.drawOptionArrow(panelColumn + 2 + 2 + 4, 18, GameState.canvas);
						} else {
							GameView.boardRenderer.drawOptionArrow(panelColumn + 2 + 14 + 5 + 1, 18, GameState.canvas);
						}
					}
					GameView.holder.unlockCanvasAndPost(GameState.canvas);
				}
			}
			boolean confirmed = GameState.confirmPressed | GameState.keyCenter | GameState.keyEnter;
			// With two answers, left and right both toggle: left takes 1 to 0, and 0 to -1, which
			// wraps to 1; right takes 1 to 2, which wraps to 0.
			if (GameState.keyLeft && --selection < 0) {
				selection = 1;
			}
			if (GameState.keyRight) {
				selection++;
				if (selection == 2) {
					selection = 0;
				}
			}
			TextResources.resetRoundFlags();
			boolean confirmedNo;
			boolean confirmedYes;
			// A confirm key picks the selected answer; touches are tested separately against the
			// saved bounds.
			if (confirmed) {
				if (selection == 0) {
					confirmedNo = true;
					confirmedYes = false;
				} else {
					confirmedNo = false;
					confirmedYes = true;
				}
			} else {
				confirmedNo = false;
				confirmedYes = false;
			}
			// The no answer and back are checked first, so they win over a yes touch in the same
			// frame.
			if (TextResources.isTouchInside(noLeft, noTop, noRight, noBottom) || confirmedNo || GameState.backPressed) {
				GameView.soundPlayer.stopAllSounds();
				GameState.backPressed = false;
				GameState.touchPressed = false;
				shared = false;
				break;
			}
			// No choice yet: advance the blink counter and draw the next frame.
			if (!TextResources.isTouchInside(yesLeft, yesTop, yesRight, yesBottom) && !confirmedYes) {
				GameState.frameCounter++;
				continue;
			}
			shared = true;
			GameView.soundPlayer.stopAllSounds();
			GameState.backPressed = false;
			GameState.touchPressed = false;
			break;
		}
		GameState.flurryParams.clear();
		GameState.flurryParams.put("choice", "" + shared);
		FlurryAgent.logEvent("SharedHiScore", GameState.flurryParams);
		if (shared) {
			// Settings, achievements and scores are saved before the screenshot is taken and
			// shared.
			GameView.textResources.saveSettings(MainActivity.getContext());
			GameView.gamesHelper.syncAchievements(MainActivity.getContext());
			GameView.textResources.saveScores(MainActivity.getContext());
			File file = GameView.boardRenderer.captureScreenshot();
			// A null file passes a null Uri to shareScore; the authority must match a FileProvider
			// declared in the app manifest.
			Uri uri = file != null
					? FileProvider.getUriForFile(MainActivity.getContext(), "com.melnedor.scrambler.provider", file) : null;
			GameState.paint.setTextAlign(Paint.Align.LEFT);
			GameView.adRewardFlow.shareScore(GameState.score, uri);
		}
		GameState.paint.setTextAlign(Paint.Align.LEFT);
	}

	// offers to double the free credits with a video ad
	void showDoubleCreditsDialog(Context context) {
		GameState.touchPressed = false;
		TextResources.resetRoundFlags();
		// The centred base, plus 10 in touch mode, plus 3; the panel is 22 by 15 cells from row 5.
		int panelColumn = (GameState.screenCols - 28) / 2;
		if (GameState.touchMode != 0) {
			panelColumn += 10;
		}
		panelColumn += 3;
		int panelLeft = GameState.cellSize * panelColumn;
		int panelTop = GameState.cellSize * 5;
		int panelWidth = 22 * GameState.cellSize;
		int panelHeight = 15 * GameState.cellSize;
		boolean watchVideo;
		while (true) {
			MainActivity.instance.frameTimer.waitForFrame();
			boolean valid = GameView.holder.getSurface().isValid();
			// Reset to true on each loop; only the no or back branch sets it false, so leaving by
			// the other branch means yes.
			watchVideo = true;
			if (valid) {
				GameState.canvas = GameView.holder.lockCanvas();
				if (GameState.canvas != null) {
					GameState.canvas.drawColor(Color.argb(255, 0, 0, 0));
					GameView.boardRenderer.drawReels(GameState.canvas);
					GameView.boardRenderer.drawTileMap(GameState.canvas);
					GameView.textResources.draw(GameState.canvas, GameState.paint);
					GameState.paint.setColor(Color.WHITE);
					int panelRight = panelLeft + panelWidth;
					int panelBottom = panelTop + panelHeight;
					GameState.canvas.drawRect(panelLeft - 5, panelTop - 5, panelRight + 5, panelBottom + 5, GameState.paint);
					GameState.paint.setColor(Color.GRAY);
					GameState.canvas.drawRect(panelLeft, panelTop, panelRight, panelBottom, GameState.paint);
					GameState.paint.setTextAlign(Paint.Align.LEFT);
					GameState.paint.setUnderlineText(false);
					GameState.paint.setTextSize(GameState.uiScale * 80.0F);
					GameState.paint.setColor(-256);
					GameState.canvas.drawText("  FREE CREDITS THIS TIME:", (panelColumn + 3) * GameState.cellSize, 8 * GameState.cellSize, GameState.paint);
					GameState.paint.setTextSize(GameState.uiScale * 128.0F);
					GameState.paint.setColor(Color.WHITE);
					String amount = String.format("", Integer.valueOf(GameState.freeCreditsAmount));
					GameState.canvas.drawText(amount, (panelColumn + 10) * GameState.cellSize, 12 * GameState.cellSize, GameState.paint);
					GameState.paint.setTextSize(GameState.uiScale * 80.0F);
					GameState.canvas.drawText("      Watch a video ad to double it?", (panelColumn + 1) * GameState.cellSize, GameState.cellSize * 16, GameState.paint);
					GameView.boardRenderer.drawVideoIcon(panelColumn + 11, 18, 4.5F, GameState.canvas, false);
					GameState.paint.setColor(-256);
					GameState.paint.setTextSize(GameState.uiScale * 96.0F);
					GameState.canvas.drawText("", (panelColumn + 2) * GameState.cellSize, GameState.cellSize * 19, GameState.paint);
					GameState.paint.setColor(-16711936);
					GameState.canvas.drawText("YES", (panelColumn + 18) * GameState.cellSize, 19 * GameState.cellSize, GameState.paint);
					GameView.holder.unlockCanvasAndPost(GameState.canvas);
				}
			}
			// The left box starts one column left of the left label, 5 by 5 cells from row 16;
			// back counts as no.
			if (TextResources.isTouchInCell(panelColumn + 2 - 1, 16, 5, 5) || GameState.backPressed) {
				GameState.touchPressed = false;
				GameState.backPressed = false;
				watchVideo = false;
				break;
			}
			// The yes box starts one column left of the YES label, 6 by 5 cells from row 16.
			if (TextResources.isTouchInCell(panelColumn + 18 - 1, 16, 6, 5)) {
				GameState.touchPressed = false;
				GameState.backPressed = false;
				break;
			}
			GameState.frameCounter++;
		}
		// Yes marks the bonus doubled, saves, and hands ad type 11 to the ad flow.
		if (watchVideo) {
			GameView.adScheduler.markBonusDoubled();
			GameView.textResources.saveSettings(MainActivity.getContext());
			GameView.gamesHelper.syncAchievements(MainActivity.getContext());
			GameView.textResources.saveScores(MainActivity.getContext());
			GameView.adRewardFlow.onEndOfLevel(11);
		} else if (GameState.gamesPlayed >= 2) {
			if (GameView.adScheduler.showInterstitial()) {
				SystemClock.sleep(640L);
			}
			GameState.backPressed = false;
			GameView.adRewardFlow.showTitle(context);
		}
	}

	/**
	 * Enters the shop. GameState.phase is reused for the shop's own steps, so the game phase is
	 * overwritten.
	 */
	void openShop() {
		GameView.boardRenderer.clearBaseLayer();
		MainActivity.instance.prepareShop();
		FlurryAgent.logEvent("Shop");
		GameState.screenState = 15;
		GameState.phase = 0;
	}

	/**
	 * Phase 0 draws the offer and tests the buy and refuse boxes, and phase 1 waits after a
	 * purchase starts; a finished purchase seen in phase 0 plays a sound and returns to the title.
	 */
	void updateShop(Context context) {
		int columnBase = (GameState.screenCols - 28) / 2;
		switch (GameState.phase) {
			case 0:
				{
					// Selected only while drawFrame runs, so that frame's highlight is drawn in
					// its selected form.
					GameView.adRewardFlow.setSelected(true);
					drawFrame();
					GameView.adRewardFlow.setSelected(false);
					int leftColumn = columnBase + 0;
					GameView.adRewardFlow.drawTallPanel(leftColumn, 4);
					// Written after drawFrame, so they show from the next frame.
					GameView.boardRenderer.writeCharsToLayer(menuTextA, columnBase + 2, 6, 3);
					GameView.boardRenderer.writeCharsToLayer(menuTextB, columnBase + 3, 8, 3);
					GameView.boardRenderer.writeCharsToLayer(menuTextC, columnBase + 2, 10, 3);
					GameView.boardRenderer.writeCharsToLayer(menuTextD, columnBase + 3, 13, 2);
					GameView.boardRenderer.writeCharsToLayer(menuTextE, columnBase + 5, 14, 2);
					GameView.boardRenderer.writeCharsToLayer(menuTextF, columnBase + 7, 15, 2);
					if (MainActivity.instance.isPurchaseFinished()) {
						GameState.soundFlags |= 0x8000;
						// Played at once because showTitle follows in the same call.
						GameView.soundPlayer.playSounds();
						GameView.adRewardFlow.showTitle(context);
						break;
					}
					menuStartTime = System.currentTimeMillis();
					int buyColumn = columnBase + 22;
					if (TextResources.isTouchInCell(buyColumn, 17, 6, 5)) {
						GameState.touchPressed = false;
						// If billing setup is not done, the failure is logged and the shop still
						// moves to phase 1.
						if (MainActivity.billing.isSetupDone()) {
							GameView.soundPlayer.stopAllSounds();
							FlurryAgent.logEvent("");
							MainActivity.billing.startPurchase();
						} else {
							GameState.flurryParams.clear();
							GameState.flurryParams.put("Setup not done", "");
							FlurryAgent.logEvent("", GameState.flurryParams);
						}
						GameView.boardRenderer.clearBaseLayer();
						GameState.phase = 1;
						break;
					}
					// The bitwise | runs the touch test even when back is pressed.
					if (TextResources.isTouchInCell(leftColumn, 17, 6, 5) | GameState.backPressed) {
						GameState.touchPressed = false;
						GameView.soundPlayer.stopAllSounds();
						FlurryAgent.logEvent("Mon_Cred_ToppedUpRefused2");
						GameView.adRewardFlow.showTitle(context);
					}
					break;
				}
			case 1:
				// waiting for the purchase flow
				drawFrame();
				// Three events return to phase 0: two seconds since menuStartTime, a finished
				// purchase, or back, which is also cleared.
				if (System.currentTimeMillis() > menuStartTime + 2000) {
					GameState.phase = 0;
				}
				if (MainActivity.instance.isPurchaseFinished()) {
					GameState.phase = 0;
				}
				if (GameState.backPressed) {
					GameState.backPressed = false;
					GameState.phase = 0;
				}
				break;
			default:
				break;
		}
	}
}
