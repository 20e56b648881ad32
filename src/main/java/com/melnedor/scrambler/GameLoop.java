package com.melnedor.scrambler;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;

import com.flurry.android.FlurryAgent;

import java.io.File;

class GameLoop {
	// written over the row below the countdown on the results screen
	static char[] emptyCharArray = new char[0];

	// frames between periodic score ticks
	private static int spawnCountdown = 74;

	// frames between fuel decrements
	private static int tickCountdown = 10;

	static int[] indexTable = new int[0];

	// step of the panel shown by updateMenu
	private int overlayState;

	int[] unusedIndexTable = new int[0];

	private char[] livesLabel = new char[0];

	private char[] roundTextA = new char[0];

	private char[] roundTextB = new char[0];

	private char[] roundTextC = new char[0];

	private char[] spareText = new char[0];

	private char[] bannerText = new char[0];

	private char[] footerText = new char[0];

	private char[] stageTextA = new char[0];

	private char[] stageTextB = new char[0];

	private char[] resultTextA = new char[0];

	private char[] dividerText = {'-','-','-','-','-','-','-','-','-','-','-','-',0};

	private char[] scoreText = new char[0];

	private char[] timeText = new char[0];

	private char[] levelText = new char[0];

	private char[] bonusText = new char[0];

	private char[] startText = new char[0];

	private char[] easyText = new char[0];

	private char[] hardText = new char[0];

	private char[] soundText = new char[0];

	private char[] joystickTextA = new char[0];

	private char[] joystickTextB = new char[0];

	// set after a slow frame so the logic runs twice on the next tick
	private boolean halfFrame = false;

	private char[] menuTextA = new char[0];

	private char[] menuTextB = new char[0];

	private char[] menuTextC = new char[0];

	private char[] menuTextD = new char[0];

	private char[] menuTextE = new char[0];

	private char[] menuTextF = new char[0];

	private long frameStart;
	private long frameDelta;
	private long menuStartTime;
	private long fps;
	private long frameTime;

	GameLoop(Context context) {}

	// switch to the game screen and log the run start
	void logGameStart() {
		GameState.nextScreen = 7;
		GameState.phase = 0;
		GameState.subPhase = 0;
		if (!GameState.paused) {
			GameState.pendingFlag = false;
		}
		if (!GameState.paused) {
			GameHost.levelManager.updateKeyEvent();
			GameState.flurryParams.clear();
			GameState.flurryParams.put("Games", "" + GameState.gamesPlayed);
			GameState.flurryParams.put("maxDist", "" + GameState.maxDist);
			if (GameState.soundMode == 0) {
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
			FlurryAgent.logEvent("RET_AGameStarted", GameState.flurryParams, true);
			if (GameState.bluetoothConnected == true) {
				FlurryAgent.logEvent("Options_BlueToothConnected");
			}
		}
		// one-time Play Games session marker
		if (GameState.gpgsSessionLogged == false && GameHost.achievements.isSignedIn() == true) {
			FlurryAgent.logEvent("GPGS_SessionsLoggedIn");
			GameState.gpgsSessionLogged = true;
		}
	}

	// gameplay state machine
	void updateRun(Context context) {
		boolean endLevel = false;
			switch (GameState.phase) {
				case 0:		// level intro
					GameState.screenReady = true;
					GameState.loadingDone = false;
					GameState.lifeIndex = 0;
					GameState.extraCounter = 0;
					if (GameState.continueRun == false) {
						// fresh games clear score
						if (GameState.paused == false) {
							GameState.score = 0;
						}
						GameState.mode = 5;
						if (GameHost.levelManager.checkTimeLimit()) {
							GameState.mode = 3;
						}
						GameState.subLevel = 0;
						GameState.level = 0;
						GameState.scoreMilestone = 4000;
						GameState.rewardGiven = false;
						GameState.shieldUsed = false;
						GameState.maxLives = 3;
						GameState.introShown = false;
						GameState.lifeCount = 0;
						GameState.doubleFlag = false;
						if (GameState.paused == false) {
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
					resetRun();
					GameState.redrawNeeded = true;
					if (GameState.paused == false) {
						GameHost.levelManager.updateKeyEvent();
					} else {
						GameState.hintShown = false;
					}
					if (GameState.paused == true) {
						GameState.phase = 2;
						break;
					}
					resetRun();
					resetLevel();
					GameHost.boardRenderer.clearBaseLayer();
					GameHost.particles.reset();
					// draw the startup prompt
					int startupColumnBase = (GameState.screenCols - 28) / 2;
					if (GameState.soundMode == 0) {
						GameHost.boardRenderer.writeCharsToLayer(startText, startupColumnBase + 6, 14, 0);
						GameHost.boardRenderer.writeCharsToLayer(easyText, startupColumnBase + 18, 14, 3);
					}
					else {
						GameHost.boardRenderer.writeCharsToLayer(startText, startupColumnBase + 6, 14, 0);
						GameHost.boardRenderer.writeCharsToLayer(hardText, startupColumnBase + 18, 14, 3);
						if (GameState.bluetoothConnected == false) {
							int joystickColumn = GameState.screenCols / 2 - 16;
							if (joystickColumn < 0) {
								joystickColumn = 0;
							}
							GameHost.boardRenderer.writeCharsToLayer(joystickTextA, joystickColumn, 18, 1);
							GameHost.boardRenderer.writeCharsToLayer(joystickTextB, joystickColumn + 1, 20, 1);
						}
					}
					if (GameState.showLeaderRow == true) {
						GameHost.boardRenderer.writeCharsToLayer(soundText, startupColumnBase + 18, 14, 3);
					}
					if (GameState.continueRun == false) {
						GameHost.boardRenderer.writeCharsToLayer(livesLabel, startupColumnBase + 9, 10, 3);
					}
					else {
						if (GameState.menuChoice == 1) {
							GameHost.boardRenderer.writeCharsToLayer(roundTextB, startupColumnBase + 1, 9, 3);
						}
						else {
							GameHost.boardRenderer.writeCharsToLayer(roundTextA, startupColumnBase + 5, 8, 3);
							GameHost.boardRenderer.writeCharsToLayer(roundTextC, startupColumnBase + 2, 10, 3);
						}
						GameHost.boardRenderer.writeCharsToLayer(bannerText, startupColumnBase + 3, 21, 0);
						GameHost.boardRenderer.writeCharsToLayer(footerText, startupColumnBase + 5, 22, 0);
					}
					GameState.phaseStart = System.currentTimeMillis();
					GameState.phase = 1;
					break;

				case 1:
					drawFrame();
					// wait for the banner timer
					if (System.currentTimeMillis() > GameState.phaseStart + 3000) {
						GameState.introPending = false;
						if (GameState.continueRun == true && GameState.menuChoice == 2) {
							GameHost.boardRenderer.clearBaseLayer();
							GameHost.saveManager.onEndOfLevel(GameState.pendingResult);
							GameState.phase = 3;
							GameState.phaseStart = System.currentTimeMillis();
							GameState.introPending = true;
							GameState.continueRun = false;
							break;
						}
						GameState.mode--;
						GameState.phase = 2;
					}
					break;

				case 2:
					if (GameState.continueRun == true) {
						GameState.stage = GameState.savedStage;
					}
					GameState.tileDirty = false;
					resetLevel();
					GameHost.soundPlayer.updateLoops();
					GameState.redrawNeeded = false;
					// fresh rounds clear level stats
					if (GameState.continueRun == false) {
						GameState.scoreDirty = false;
						GameState.enemiesDestroyed = 0;
						GameState.levelScore = 0;
						GameState.livesLost = 0;
					}
					GameState.enemyTotal = 350;
					if (GameState.soundMode == 0) {
						GameState.enemyTotal += GameHost.boardRenderer.getTierBonus();
					}
					if (GameState.level >= 2) {
						if (GameState.hintShown == true) {
							GameState.hintShown = false;
							GameHost.levelManager.markKeyPressed();
						}
					}
					else if (GameState.level == 1) {
						if (GameState.gamesPlayed <= 2) {
							GameState.hintShown = false;
						}
					}
					if (GameState.level >= 1) {
						GameState.halfRound = true;
					}
					// record the furthest level reached
					if (GameState.level > GameState.bestLevel) {
						GameState.bestLevel = GameState.level;
					}
					GameState.continueRun = false;
					logBout();
					// start gameplay
					GameState.phase = 3;
					break;

				case 3:
					// gameplay
					tick();
					if (GameState.paused == true) {
						if (GameState.axisXMoved == true || GameState.axisYMoved == true || GameState.confirmPressed == true || GameState.centerPressed == true || GameState.enterPressed == true || GameState.buttonXPressed == true || GameState.buttonYPressed == true) {
							GameHost.saveManager.drawHighlight();
							SoundManager.stopBombDrop();
						}
						else if (GameState.touchPressed == true) {
							GameState.touchPressed = false;
							GameHost.saveManager.enterGameplay(context);
							TextResources.resetRoundFlags();
						}
					}
					// the player died
					if (GameState.runState != 0) {
						if (GameState.paused == false) {
							recordLevelProgress();
							int stageSnapshot = GameState.stage;
							int logLevel = GameState.level;
							if (GameState.level == 0) {
								switch (GameState.stage) {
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
							else if (GameState.level == 1) {
								switch (GameState.stage) {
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
							else if (GameState.level == 2) {
								switch (GameState.stage) {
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
							else if (GameState.level == 3) {
								switch (GameState.stage) {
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
							GameState.flurryParams.put("", "" + GameHost.achievements.getBonusLevel());
							GameState.flurryParams.put("Level", "" + logLevel);
							GameState.flurryParams.put("Stage", "" + stageSnapshot);
							GameState.flurryParams.put("Dist", "" + ((int)GameState.distance / 64));
							GameState.lifeCount++;
							switch (GameState.lifeCount) {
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
							if (GameState.fuel == 0) {
								FlurryAgent.logEvent("Misc_RanOutOfFuel", GameState.flurryParams);
							}
						}
						if (GameState.level == 1 && GameState.gamesPlayed <= 2) {
							if (GameState.stage == 0 && GameState.bestLevel < 2) {
								GameState.hintShown = true;
							}
						}
						GameState.phaseStart = System.currentTimeMillis();
						GameState.phase = 4;
						GameState.rewardGiven = true;
						GameState.livesLost++;
					}
					// level finished
					if (GameState.finishPending == true) {
						GameState.savedScore = GameState.score;
						GameState.phaseStart = System.currentTimeMillis();
						GameState.phase = 6;
					}
					if (GameState.backPressed == true) {
						if (GameState.paused == true) {
							GameState.backPressed = false;
							GameHost.saveManager.enterGameplay(context);
						}
						else {
							GameHost.soundPlayer.pauseLoops();
							if (GameState.resetRequested == true) {
								for (int redrawIndex = 0; redrawIndex < 20; redrawIndex++) {
									drawScene();
								}
								GameState.resetRequested = false;
							}
							GameHost.saveManager.scheduleState(7, 3);
						}
					}
					if (GameState.paused == true) {
						if (GameState.leftPressed == true || GameState.upPressed == true || GameState.downPressed == true) {
							GameState.backPressed = false;
							GameHost.saveManager.enterGameplay(context);
							TextResources.resetRoundFlags();
						}
					}
					// furthest distance reached on the first level
					if (GameState.paused == false) {
						if (GameState.level == 0) {
							int depthUnits = (int)GameState.distance / 64;
							if (depthUnits > GameState.maxDist) {
								GameState.maxDist = depthUnits;
							}
						}
						else {
							GameState.maxDist = 10000;
						}
					}
					GameState.lastDistance = GameState.distance;
					break;

				case 4:
					// death effect
					tick();
					if (GameState.paused == true) {
						if (GameState.axisXMoved == true || GameState.axisYMoved == true || GameState.confirmPressed == true || GameState.centerPressed == true || GameState.enterPressed == true || GameState.buttonXPressed == true || GameState.buttonYPressed == true) {
							GameHost.saveManager.drawHighlight();
						}
						else if (GameState.touchPressed == true) {
							GameState.touchPressed = false;
							GameHost.saveManager.enterGameplay(context);
							TextResources.resetRoundFlags();
						}
					}
					if (GameState.runState == 2) {
						// no lives left
						if (GameState.mode == 0 && (GameState.stage != 5 || GameState.soundMode != 0)) {
							GameHost.saveManager.reset();
							break;
						}
						GameState.phaseStart = System.currentTimeMillis();
						GameState.phase = 5;
					}
					break;

				case 5:
					tick();
					if (System.currentTimeMillis() > GameState.phaseStart + 500) {
						if (GameState.paused == true) {
							GameHost.saveManager.enterGameplay(context);
							break;
						}
						resetLevel();
						if (GameState.stage != 5) {
							GameState.mode--;
						}
						else if (GameState.soundMode == 1) {
							GameState.mode--;
						}
						if (GameState.stage == 0) {
							GameState.enemyTotal += 64;
						}
						else if (GameState.stage == 1) {
							GameState.enemyTotal += 60;
						}
						else if (GameState.stage == 2) {
							GameState.enemyTotal += 100;
						}
						else if (GameState.stage == 3) {
							GameState.enemyTotal += 102;
						}
						else if (GameState.stage == 4) {
							GameState.enemyTotal += 17;
						}
						else if (GameState.stage == 5 && GameState.soundMode != 0) {
							GameState.enemyTotal += 1;
						}
						if (GameState.stage == 4 && GameState.soundMode == 0) {
							GameState.enemyTotal += GameHost.boardRenderer.getTierBonus();
						}
						GameState.phaseStart = System.currentTimeMillis();
						GameState.phase = 8;
					}
					break;

				case 6:
					// level completed
					tick();
					if (System.currentTimeMillis() > GameState.phaseStart + 3000) {
						resetRun();
						resetLevel();
						GameHost.boardRenderer.clearBaseLayer();
						GameState.redrawNeeded = true;
						GameState.mode++;
						GameHost.soundPlayer.updateLoops();
						GameState.soundFlags = 0x200;
						GameHost.soundPlayer.startFanfare();
						GameState.phaseStart = System.currentTimeMillis();
						GameState.phase = 7;
						GameState.subPhase = 0;
						if (GameState.level == 0) {
							if (GameState.rewardGiven == false) {
								GameHost.achievements.unlockLegend1(MainActivity.getContext());
							}
							GameState.halfRound = true;
						}
						else if (GameState.level == 1) {
							if (GameState.rewardGiven == false) {
								GameHost.achievements.unlockLegend2(MainActivity.getContext());
							}
							GameHost.levelManager.markKeyPressed();
						}
						else if (GameState.level == 2 && GameState.rewardGiven == false) {
							GameHost.achievements.unlockLegend3(MainActivity.getContext());
						}
						int completedPass = GameState.level + 1;
						GameState.flurryParams.clear();
						GameState.flurryParams.put("", "" + GameState.hintShown);
						GameState.flurryParams.put("NMHalf", "" + GameState.halfRound);
						GameState.flurryParams.put("Level", "" + completedPass);
						GameState.flurryParams.put("LivesLost", "" + GameState.livesLost);
						GameState.flurryParams.put("Score", "" + GameState.levelScore);
						GameState.flurryParams.put("EnemiesDest", "" + GameState.enemiesDestroyed);
						GameState.flurryParams.put("% EnemiesHit", "" + hitPercent());
						FlurryAgent.logEvent("RET_LevelCompleted", GameState.flurryParams);
						GameState.maxStageReached = 5;
						GameState.doubleFlag = true;
					}
					break;

				case 7:
					// level results screen
					drawFrame();
					int completionColumnBase = (GameState.screenCols - 28) / 2;
					// blink the title
					if ((GameState.frameCounter & 4) == 0) {
						GameHost.boardRenderer.writeCharsToLayer(stageTextA, completionColumnBase + 5, 2, 0);
					}
					else {
						GameHost.boardRenderer.writeCharsToLayer(stageTextA, completionColumnBase + 5, 2, 3);
					}
					if (System.currentTimeMillis() < GameState.phaseStart + 1000) {
						break;
					}
					GameHost.boardRenderer.writeCharsToLayer(stageTextB, completionColumnBase, 6, 0);
					if (System.currentTimeMillis() < GameState.phaseStart + 3000) {
						break;
					}
					GameHost.boardRenderer.writeCharsToLayer(resultTextA, completionColumnBase + 8, 9, 3);
					GameHost.boardRenderer.writeCharsToLayer(dividerText, completionColumnBase + 8, 10, 1);
					GameHost.boardRenderer.writeCharsToLayer(scoreText, completionColumnBase + 7, 12, 3);
					GameHost.boardRenderer.writeCharsToLayer(timeText, completionColumnBase + 8, 14, 3);
					GameHost.boardRenderer.writeCharsToLayer(levelText, completionColumnBase + 3, 16, 3);
					GameHost.boardRenderer.writeCharsToLayer(bonusText, completionColumnBase + 5, 18, 3);
					switch (GameState.subPhase) {
						case 0:
							GameState.subPhaseStart = System.currentTimeMillis();
							GameState.subPhase = 1;
							break;
						case 1:
							// spin the numbers from the frame counter
							GameHost.boardRenderer.writeNumberToLayer(GameState.frameCounter & 7, completionColumnBase + 7 + 12, 12, 0);
							GameHost.boardRenderer.writeNumberToLayer(((GameState.frameCounter & 63) + ((GameState.frameCounter + 400) & 63) * 100), completionColumnBase + 8 + 7 + 3, 14, 0);
							GameHost.boardRenderer.writeNumberToLayer((GameState.frameCounter & 63) + 10, completionColumnBase + 3 + 19 + 1, 16, 0);
							GameHost.boardRenderer.writeNumberToLayer((GameState.frameCounter & 63) + 10, completionColumnBase + 5 + 14 + 2, 18, 0);
							if (System.currentTimeMillis() > GameState.subPhaseStart + 2000) {
								GameState.subPhaseStart = System.currentTimeMillis();
								GameState.subPhase = 2;
							}
							break;
						case 2:
							GameHost.boardRenderer.writeNumberToLayer(GameState.livesLost, completionColumnBase + 7 + 12, 12, 0);
							GameHost.boardRenderer.writeNumberToLayer(GameState.levelScore, completionColumnBase + 8 + 7 + 3, 14, 0);
							GameHost.boardRenderer.writeNumberToLayer(GameState.enemiesDestroyed, completionColumnBase + 3 + 19 + 1, 16, 0);
							GameHost.boardRenderer.writeNumberToLayer(hitPercent(), completionColumnBase + 5 + 14 + 2, 18, 0);
							GameHost.boardRenderer.writeCharsToLayer(emptyCharArray, completionColumnBase, 22, 1);
							// countdown digit; '0' is shown as a space
							int countdownChar = 55 - (int)((System.currentTimeMillis() - GameState.subPhaseStart) / 1000);
							if (countdownChar == 48) {
								countdownChar = 32;
							}
							GameHost.boardRenderer.writeCharToLayer(countdownChar, completionColumnBase + 14, 20, 3);
							if (System.currentTimeMillis() > GameState.subPhaseStart + 7000) {
								endLevel = true;
							}
							break;
					}
					if (endLevel == false) {
						break;
					}
					GameState.level++;
					int nextAdType = GameHost.particles.pickAdType();
					if (nextAdType != 0) {
						GameHost.saveManager.onEndOfLevel(nextAdType);
						break;
					}
					GameState.phase = 2;
					GameState.mode--;
					break;

				case 8:
					drawFrame();
					GameState.soundFlags |= 0x800;
					if (System.currentTimeMillis() > GameState.phaseStart + 500) {
						GameHost.soundPlayer.updateLoops();
						GameState.phase = 3;
						logBout();
					}
					break;

				default:
					break;
		}
	}

	// percentage of enemies destroyed
	private int hitPercent() {
		return (int)(((float)GameState.enemiesDestroyed / GameState.enemyTotal) * 100.0F);
	}

	void logBout() {
		if (GameState.paused == false) {
			GameState.flurryParams.clear();
			GameState.flurryParams.put("Life", "" + GameState.lifeCount);
			GameState.flurryParams.put("Stage", "" + GameState.stage);
			GameState.flurryParams.put("", "" + GameState.hintShown);
			GameState.flurryParams.put("NMHalf", "" + GameState.halfRound);
			GameState.flurryParams.put("", "" + GameHost.achievements.getBonusLevel());
			GameState.flurryParams.put("MaxStage", "" + GameState.maxStageReached);
			FlurryAgent.logEvent("Bout", GameState.flurryParams);
		}
	}

	// reset stage progress before the next level
	void resetRun() {
		GameState.distance = 0.0F;
		GameState.stage = 0;
		GameHost.levelManager.clearBuffer();
	}

	// rebuild the board for the current stage
	void resetLevel() {
		GameHost.boardRenderer.copyAttributes();
		GameHost.boardRenderer.copyBaseLayer();
		GameHost.boardRenderer.decodeFlagRuns();
		if (GameState.soundMode == 0) {
			GameHost.boardRenderer.loadLayoutRows();
		}
		if (GameState.soundMode == 0) {
			GameHost.boardRenderer.markUnlockBlocks();
		}
		if (GameState.soundMode == 0) {
			GameHost.boardRenderer.markBonusBlocks();
		}
		GameHost.boardRenderer.markCoinBlocks();
		GameHost.boardRenderer.writeLabels();
		prepareTrack();
		GameState.runState = 0;
		GameState.finishPending = false;
		GameState.bombSoundActive = 0;
		GameState.fuel = 255;
		GameState.flashTimer = 0;
		switch (GameState.stage) {
		case 0:
			GameState.distance = GameState.stageStart0;
			break;
		case 1:
			GameState.distance = GameState.stageStart1;
			break;
		case 2:
			GameState.distance = GameState.stageStart2;
			break;
		case 3:
			GameState.distance = GameState.stageStart3;
			break;
		case 4:
			GameState.distance = GameState.stageStart4;
			break;
		case 5:
			GameState.distance = GameState.stageStart5;
			break;
		default:
			break;
		}
		GameHost.scoreTracker.reset();
		GameHost.scoreTracker.randomizePickupTimer();
	}

	// called when a new stage begins while scrolling
	private void clearColumns() {
		GameState.runState = 0;
		GameState.finishPending = false;
		GameHost.scoreTracker.releaseChildren();
		if (GameState.stage == 3) {
			int tileIndex = GameState.stageStart3 / 64;
			int width = 28;
			if (GameState.screenCols > 28) {
				width = 28 + (GameState.screenCols - 28);
			}
			// keep only the low byte of each visible tile
			for (int row = 0; row < 25; row++) {
				for (int col = 0; col < width; col++) {
					GameState.tileMap[tileIndex] = (short)(GameState.tileMap[tileIndex] & 0xFF);
					tileIndex++;
				}
				tileIndex = 1484 - width + tileIndex;
			}
		}
	}

	// copy the start of the map into the stage's starting window
	private void prepareTrack() {
		int columnIndex;
		int byteIndex;
		int tileIndex;
		switch (GameState.stage) {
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
				GameState.tileMap[tileIndex] = (short)(GameState.tileMap[sourceIndex] & 0xFF);
				col++;
				tileIndex++;
			}
			sourceIndex += 1484;
			tileIndex = 1484 - width + tileIndex;
		}
		for (int col = 0; col < width; col++) {
			GameState.rowAttributes[columnIndex + col] = 0;
		}
		for (int offset = 0; offset < width * 2; offset += 2) {
			GameState.tileBytes[byteIndex + offset] = GameState.tileBytes[0];
			GameState.tileBytes[byteIndex + offset + 1] = GameState.tileBytes[1];
		}
		GameState.tileDirty = true;
	}

	// draws one frame with all overlays
	void drawFrame() {
		GameHost.levelManager.updateTouchInput();
		GameHost.soundPlayer.playSounds();
		if (GameHost.holder.getSurface().isValid()) {
			GameState.screenCanvas = GameHost.holder.lockCanvas();
			if (GameState.screenCanvas != null) {
				GameState.screenCanvas.drawColor(Color.argb(255, 0, 0, 0));
				GameHost.boardRenderer.drawReels(GameState.screenCanvas);
				GameHost.saveManager.drawOverlay();
				GameHost.boardRenderer.drawTileMap(GameState.screenCanvas);
				GameHost.levelManager.draw(GameState.screenCanvas, GameState.paint);
				if (GameState.showGpgsIcon == true) {
					if (GameState.touchMode == 1) {
						GameHost.boardRenderer.drawGpgsIcon(GameState.gpgsIconX - 4 + 10, 17, GameState.screenCanvas);
					}
					else {
						GameHost.boardRenderer.drawGpgsIcon(GameState.gpgsIconX - 4, 17, GameState.screenCanvas);
					}
				}
				if (GameState.showSocialIcons == true) {
					if (GameState.touchMode == 1) {
						GameHost.boardRenderer.drawLeaderboardIcon(GameState.socialIconX - 3 + 10, 13, GameState.screenCanvas);
						GameHost.boardRenderer.drawAchievementIcon(GameState.socialIconX - 3 + 10, 17, GameState.screenCanvas);
						GameHost.boardRenderer.drawGpgsIcon(GameState.gpgsIconX - 4 + 10, 8, GameState.screenCanvas);
					}
					else {
						GameHost.boardRenderer.drawLeaderboardIcon(GameState.socialIconX - 3, 13, GameState.screenCanvas);
						GameHost.boardRenderer.drawAchievementIcon(GameState.socialIconX - 3, 17, GameState.screenCanvas);
						GameHost.boardRenderer.drawGpgsIcon(GameState.gpgsIconX - 4, 8, GameState.screenCanvas);
					}
				}
				// blinking selection arrow for Bluetooth controllers
				if (GameState.bluetoothConnected == true && GameState.showOptionArrow == true && (GameState.frameCounter & 4) == 0) {
					if (GameState.touchMode == 1) {
						GameHost.boardRenderer.drawOptionArrow(GameState.optionArrowX + 10, GameState.optionArrowY, GameState.screenCanvas);
					}
					else {
						GameHost.boardRenderer.drawOptionArrow(GameState.optionArrowX, GameState.optionArrowY, GameState.screenCanvas);
					}
				}
				if (GameState.showGpgsIcon == true && GameState.gamesPlayed <= 4) {
					int columnOffset = GameState.touchMode == 1 ? 10 : 0;
					if ((GameState.frameCounter & 0x10) != 0x10) {
						GameHost.boardRenderer.drawPlayButton(columnOffset + 16, 1, 5.0F, GameState.screenCanvas);
						if (GameState.hideHint == false) {
							GameHost.boardRenderer.drawPlayButton(columnOffset + 16, 4, 5.0F, GameState.screenCanvas);
						}
					}
				}
				if (GameState.resultBanner != 0) {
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
					if (GameState.resultBanner == 1) {
						TextResources.drawFittedText(71, xPos, GameState.cellSize * 14 - GameState.cellSize / 2, fontScale * 108.0F, GameState.cellSize * 26, -1);
					}
					else {
						TextResources.drawFittedText(72, xPos, GameState.cellSize * 14 - GameState.cellSize / 2, fontScale * 108.0F, GameState.cellSize * 26, -1);
					}
					float optionSize = fontScale * 106.0F;
					TextResources.drawFittedText(39, xPos - GameState.cellSize * 10, GameState.cellSize * 17, optionSize, GameState.cellSize * 5, -256);
					TextResources.drawFittedText(45, xPos + GameState.cellSize * 10, GameState.cellSize * 17, optionSize, GameState.cellSize * 5, -16711936);
					GameHost.boardRenderer.drawVideoIcon(centerColumn, 16.0F, 4.2F, GameState.screenCanvas, false);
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
					GameHost.boardRenderer.drawVideoIcon(centerColumn, 16.0F, 4.2F, GameState.screenCanvas, false);
					GameState.paint.setTextAlign(Paint.Align.LEFT);
					GameState.paint.setFakeBoldText(false);
					GameState.roundBanner = 0;
				}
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
					GameHost.boardRenderer.drawVideoIcon(columnBase + 8 - 4, 10.5F, 4.2F, GameState.screenCanvas, true);
					GameState.paint.setTextAlign(Paint.Align.LEFT);
					GameState.paint.setFakeBoldText(false);
					GameState.finalBanner = false;
				}
				if (GameState.showFreeCredit == true) {
					if (GameHost.particles.isBonusReady() == true) {
						if ((GameState.frameCounter & 14) != 14) {
							GameHost.boardRenderer.drawFreeCreditButton(GameState.freeCreditX, 19, GameState.screenCanvas);
							GameState.paint.setColor(Color.BLACK);
							GameState.paint.setTextAlign(Paint.Align.LEFT);
							GameState.paint.setTextSize(GameState.textScale * 90.0F);
							GameState.screenCanvas.drawText("FREE CREDITS!", (GameState.freeCreditX + 3) * GameState.cellSize, GameState.cellSize * 20.5F, GameState.paint);
							GameHost.boardRenderer.drawPileOfCoins(GameState.freeCreditX + 18, 20, GameState.screenCanvas);
						}
					}
					else {
						GameHost.boardRenderer.drawFreeCreditButtonBw(GameState.freeCreditX - 2, 19, GameState.screenCanvas);
						GameState.paint.setColor(Color.BLACK);
						GameState.paint.setTextAlign(Paint.Align.LEFT);
						GameState.paint.setTextSize(GameState.textScale * 90.0F);
						GameState.screenCanvas.drawText("NEXT FREE CREDITS IN:", (GameState.freeCreditX - 2 + 1) * GameState.cellSize, GameState.cellSize * 20.5F, GameState.paint);
						GameHost.boardRenderer.drawPileOfCoinsBw(GameState.freeCreditX - 2 + 22, 19, GameState.screenCanvas);
						// minutes in bits 16-23, seconds in the low byte
						int remainingTime = GameHost.particles.getBonusRemainingTime();
						if ((~0xffff & remainingTime) != 0) {
							String remaining = String.format("%d min", (remainingTime >> 16 & 0xff) + 1);
							GameState.screenCanvas.drawText(remaining, (GameState.freeCreditX - 2 + 1 + 16) * GameState.cellSize - 4, GameState.cellSize * 20.5F, GameState.paint);
						} else {
							String remaining = String.format("%d sec", remainingTime & 0xFF);
							GameState.screenCanvas.drawText(remaining, (GameState.freeCreditX - 2 + 1 + 16) * GameState.cellSize - 4, GameState.cellSize * 20.5F, GameState.paint);
						}
					}
				}
				if (GameState.showPrivacy == true) {
					GameHost.boardRenderer.drawPrivacyPolicy(0, 23, GameState.screenCanvas);
				}
				if (GameState.showNoAds == true && !GameHost.achievements.isFlagSet() && (GameState.frameCounter & 252) != 252) {
					GameHost.boardRenderer.drawFreeCreditWide(18, 0, GameState.screenCanvas);
					GameState.paint.setColor(Color.BLACK);
					GameState.paint.setTextAlign(Paint.Align.LEFT);
					GameState.paint.setTextSize(GameState.textScale * 90.0F);
					GameState.screenCanvas.drawText("999 Credits & No Ads", GameState.cellSize * 19, GameState.cellSize * 1.5F, GameState.paint);
				}
				if (GameState.showBonusBadge == true && GameState.bonusBadgeReady == true) {
					float fontScale;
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
					TextResources.drawTextOffset(46, 27.0F * GameState.textScale, 4.0F * GameState.textScale, fontScale * 108.0F, GameState.badgeHeight, -256);
				}
				GameHost.holder.unlockCanvasAndPost(GameState.screenCanvas);
			}
		}
	}

	// one game tick: logic (twice after a slow frame), then drawing
	void tick() {
		long startTime = System.currentTimeMillis();
		updateLogic();
		if (halfFrame == true) {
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

	private void updateLogic() {
		GameHost.levelManager.updateTouchInput();
		if (GameState.paused == true) {
			GameHost.scoreTracker.updateFrame();
		}
		GameHost.soundPlayer.playSounds();
		updateScroll();
		GameHost.boardRenderer.animateCorner();
		GameHost.scoreTracker.updateObjects();
		tickSpawn();
		checkMilestone();
		tickTimer();
		GameHost.achievements.reset();
		if (GameState.stage == 1) {
			GameState.soundFlags |= 0x2000;
		}
		else if (GameState.stage == 2) {
			GameState.soundFlags |= 0x4000;
		}
	}

	private void drawScene() {
		if (GameHost.holder.getSurface().isValid()) {
			GameState.screenCanvas = GameHost.holder.lockCanvas();
			if (GameState.screenCanvas == null) {
				return;
			}
			// a frame slower than 22 ms makes the next tick run the logic twice
			frameDelta = System.currentTimeMillis() - frameStart;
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
			frameStart = System.currentTimeMillis();
			GameState.screenCanvas.drawColor(Color.argb(255, 0, 0, 0));
			GameHost.boardRenderer.drawReels(GameState.screenCanvas);
			GameHost.boardRenderer.drawTileMap(GameState.screenCanvas);
			GameHost.scoreTracker.draw(GameState.screenCanvas);
			GameHost.levelManager.draw(GameState.screenCanvas, GameState.paint);
			GameHost.holder.unlockCanvasAndPost(GameState.screenCanvas);
		}
	}

	// scroll forward and switch stages at their start positions
	private void updateScroll() {
		if (GameState.runState == 0) {
			GameState.distance += 8.25F;
			int position = (int)GameState.distance;
			switch (GameState.stage) {
				case 0:
					if (position >= GameState.stageStart1 && position <= GameState.stageStart1 + 10) {
						GameState.stage = 1;
						clearColumns();
						if (GameState.rewardGiven == false) {
							GameHost.achievements.unlockStage1(MainActivity.getContext());
						}
						GameState.savedScore = GameState.score;
						recordLevelProgress();
					}
					break;
				case 1:
					if (position >= GameState.stageStart2 && position <= GameState.stageStart2 + 10) {
						GameState.stage = 2;
						clearColumns();
						if (GameState.rewardGiven == false) {
							GameHost.achievements.unlockStage2(MainActivity.getContext());
						}
						GameState.savedScore = GameState.score;
						recordLevelProgress();
					}
					break;
				case 2:
					if (position >= GameState.stageStart3 && position <= GameState.stageStart3 + 10) {
						GameState.stage = 3;
						clearColumns();
						if (GameState.rewardGiven == false) {
							GameHost.achievements.unlockStage3(MainActivity.getContext());
						}
						GameState.savedScore = GameState.score;
						recordLevelProgress();
					}
					break;
				case 3:
					if (position >= GameState.stageStart4 && position <= GameState.stageStart4 + 10) {
						GameState.stage = 4;
						clearColumns();
						if (GameState.rewardGiven == false) {
							GameHost.achievements.unlockStage4(MainActivity.getContext());
						}
						GameState.savedScore = GameState.score;
						recordLevelProgress();
					}
					break;
				case 4:
					if (position >= GameState.stageStart5 && position <= GameState.stageStart5 + 10) {
						GameState.stage = 5;
						clearColumns();
						if (GameState.rewardGiven == false) {
							GameHost.achievements.unlockStage5(MainActivity.getContext());
						}
						GameState.savedScore = GameState.score;
						recordLevelProgress();
					}
					break;
				case 5:
					// the last stage stops at the end of the map
					if (position >= 94976 - GameState.screenCols * 1 * 64 - 640) {
						GameState.distance = 91392 - GameState.screenCols * 64 - 640;
						GameHost.scoreTracker.setPlayerX(GameHost.scoreTracker.getPlayerX() - (position - GameState.distance));
						GameHost.scoreTracker.scrollBy((int)(position - GameState.distance));
					}
					break;
				default:
					break;
			}
		}
	}

	private void tickSpawn() {
		if (GameState.runState == 0 && --spawnCountdown == 0) {
			spawnCountdown = 74;
			TextResources.addScore(10);
		}
	}

	// fuel drain; the interval shortens on later levels
	private void tickTimer() {
		if (GameState.runState == 0 && --tickCountdown == 0) {
			if (GameState.hintShown && GameState.soundMode == 0) {
				tickCountdown = 15;
			}
			else if (GameState.level == 0) {
				tickCountdown = 10;
			}
			else if (GameState.level == 1) {
				tickCountdown = 9;
			}
			else {
				tickCountdown = 8;
			}
			if (GameState.level >= 6) {
				tickCountdown = 7;
			}
			if (GameState.level >= 12) {
				tickCountdown = 6;
			}
			if (GameState.fuel != 0) {
				GameState.fuel--;
			}
		}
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
		if (!GameState.paused && GameState.score >= GameState.scoreMilestone) {
			if (GameState.scoreMilestone == 4000) {
				GameHost.achievements.unlockFirstFreeLife(MainActivity.getContext());
			}
			if (GameState.scoreMilestone == 10000) {
				GameHost.achievements.unlockSecondFreeLife(MainActivity.getContext());
			}
			if (GameState.scoreMilestone == 500000) {
				GameHost.achievements.unlockHalfMillion(MainActivity.getContext());
			}
			if (GameState.scoreMilestone == 1000000) {
				GameHost.achievements.unlockMillion(MainActivity.getContext());
			}
			GameState.mode++;
			GameState.soundFlags |= 0x8;
			GameState.flashTimer = 128;
			if (GameState.scoreMilestone == 4000) {
				GameState.scoreMilestone = 10000;
			}
			else if (GameState.scoreMilestone == 10000) {
				GameState.scoreMilestone = 50000;
			}
			else {
				GameState.scoreMilestone = GameState.scoreMilestone + 50000;
			}
			GameState.scoreDirty = true;
		}
	}

	// furthest stage reached on the first level
	void recordLevelProgress() {
		if (GameState.level == 0 && GameState.stage > GameState.maxStageReached) {
			GameState.maxStageReached = GameState.stage;
			GameState.doubleFlag = true;
		}
	}

	void startMenu() {
		GameState.nextScreen = 14;
		overlayState = 0;
	}

	void updateMenu(Context context) {
		switch (overlayState) {
			case 0:
				{
					GameState.touchPressed = false;
					TextResources.resetRoundFlags();
					overlayState = 1;
					break;
				}
			case 1:
				{
					int panelLeft = ((GameState.screenCols - 28) / 2 + 0) * GameState.cellSize;
					int panelTop = GameState.cellSize * 4;
					int panelWidth = GameState.cellSize * 36;
					int panelHeight = GameState.cellSize * 17;
					int panelCenterX = panelWidth / 2 + panelLeft;
					float maxTextWidth = panelWidth * 0.95F;
					if (GameHost.holder.getSurface().isValid()) {
						GameState.screenCanvas = GameHost.holder.lockCanvas();
						if (GameState.screenCanvas != null) {
							GameState.screenCanvas.drawColor(Color.argb(255, 0, 0, 0));
							GameHost.boardRenderer.drawReels(GameState.screenCanvas);
							GameHost.boardRenderer.drawTileMap(GameState.screenCanvas);
							GameHost.levelManager.draw(GameState.screenCanvas, GameState.paint);
							GameState.paint.setColor(Color.WHITE);
							int panelRight = panelLeft + panelWidth;
							int panelBottom = panelHeight + panelTop;
							GameState.screenCanvas.drawRect(panelLeft - 5, panelTop - 5, panelRight + 5, panelBottom + 5, GameState.paint);
							GameState.paint.setColor(Color.GRAY);
							GameState.screenCanvas.drawRect(panelLeft, panelTop, panelRight, panelBottom, GameState.paint);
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
								GameHost.boardRenderer.drawOptionArrow(optionCenterX / GameState.cellSize + 6, 19, GameState.screenCanvas);
							}
							GameHost.holder.unlockCanvasAndPost(GameState.screenCanvas);
						}
					}
					boolean confirmed = GameState.confirmPressed | GameState.centerPressed | GameState.enterPressed;
					TextResources.resetRoundFlags();
					if (!GameState.touchPressed && !confirmed && !GameState.backPressed) {
						break;
					}
					GameState.soundFlags |= 0x2;
					GameState.backPressed = false;
					GameState.touchPressed = false;
					GameHost.menuScreen.open();
					break;
				}
			default:
				break;
		}
		GameState.paint.setTextAlign(Paint.Align.LEFT);
	}

	// blocking prompt, shown once
	void updateOverlay() {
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
		while (MainActivity.instance != null && MainActivity.instance.frameTimer != null) {
			MainActivity.instance.frameTimer.waitForFrame();
			if (GameHost.holder.getSurface().isValid()) {
				GameState.screenCanvas = GameHost.holder.lockCanvas();
				if (GameState.screenCanvas != null) {
					GameState.screenCanvas.drawColor(Color.argb(255, 0, 0, 0));
					GameHost.boardRenderer.drawReels(GameState.screenCanvas);
					GameHost.boardRenderer.drawTileMap(GameState.screenCanvas);
					GameHost.levelManager.draw(GameState.screenCanvas, GameState.paint);
					GameState.paint.setColor(Color.WHITE);
					int panelRight = panelLeft + panelWidth;
					int panelBottom = panelTop + panelHeight;
					GameState.screenCanvas.drawRect(panelLeft - 5, panelTop - 5, panelRight + 5, panelBottom + 5, GameState.paint);
					GameState.paint.setColor(Color.GRAY);
					GameState.screenCanvas.drawRect(panelLeft, panelTop, panelRight, panelBottom, GameState.paint);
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
						GameHost.boardRenderer.drawOptionArrow(optionCenterX / GameState.cellSize + 6, 18, GameState.screenCanvas);
					}
					GameHost.holder.unlockCanvasAndPost(GameState.screenCanvas);
				}
			}
			boolean confirmed = GameState.confirmPressed | GameState.centerPressed | GameState.enterPressed;
			TextResources.resetRoundFlags();
			if (GameState.touchPressed || confirmed || GameState.backPressed) {
				GameState.soundFlags |= 0x2;
				GameState.backPressed = false;
				GameState.touchPressed = false;
				break;
			}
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
		int selection = 1;
		float yesRight = 0.0F;
		float yesBottom = 0.0F;
		boolean shared;
		while (true) {
			MainActivity.instance.frameTimer.waitForFrame();
			if (GameHost.holder.getSurface().isValid()) {
				GameState.screenCanvas = GameHost.holder.lockCanvas();
				if (GameState.screenCanvas != null) {
					GameState.screenCanvas.drawColor(Color.argb(255, 0, 0, 0));
					GameHost.boardRenderer.drawReels(GameState.screenCanvas);
					GameHost.boardRenderer.drawTileMap(GameState.screenCanvas);
					GameHost.levelManager.draw(GameState.screenCanvas, GameState.paint);
					GameState.paint.setColor(Color.WHITE);
					int panelRight = panelLeft + panelWidth;
					int panelBottom = panelTop + panelHeight;
					GameState.screenCanvas.drawRect(panelLeft - 5, panelTop - 5, panelRight + 5, panelBottom + 5, GameState.paint);
					GameState.paint.setColor(Color.GRAY);
					GameState.screenCanvas.drawRect(panelLeft, panelTop, panelRight, panelBottom, GameState.paint);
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
							GameHost.boardRenderer.drawOptionArrow(panelColumn + 2 + 2 + 4, 18, GameState.screenCanvas);
						} else {
							GameHost.boardRenderer.drawOptionArrow(panelColumn + 2 + 14 + 5 + 1, 18, GameState.screenCanvas);
						}
					}
					GameHost.holder.unlockCanvasAndPost(GameState.screenCanvas);
				}
			}
			boolean confirmed = GameState.confirmPressed | GameState.centerPressed | GameState.enterPressed;
			if (GameState.leftPressed && --selection < 0) {
				selection = 1;
			}
			if (GameState.rightPressed) {
				selection++;
				if (selection == 2) {
					selection = 0;
				}
			}
			TextResources.resetRoundFlags();
			boolean confirmedNo;
			boolean confirmedYes;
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
			if (TextResources.isTouchInside(noLeft, noTop, noRight, noBottom) || confirmedNo || GameState.backPressed) {
				GameHost.soundPlayer.stopLoops();
				GameState.backPressed = false;
				GameState.touchPressed = false;
				shared = false;
				break;
			}
			if (!TextResources.isTouchInside(yesLeft, yesTop, yesRight, yesBottom) && !confirmedYes) {
				GameState.frameCounter++;
				continue;
			}
			shared = true;
			GameHost.soundPlayer.stopLoops();
			GameState.backPressed = false;
			GameState.touchPressed = false;
			break;
		}
		GameState.flurryParams.clear();
		GameState.flurryParams.put("choice", "" + shared);
		FlurryAgent.logEvent("SharedHiScore", GameState.flurryParams);
		if (shared) {
			GameHost.levelManager.storeSettings(MainActivity.getContext());
			GameHost.achievements.storeAchievements(MainActivity.getContext());
			GameHost.levelManager.storeHighScores(MainActivity.getContext());
			File file = GameHost.boardRenderer.saveScreenshot();
			Uri uri = file != null
					? FileProvider.getUriForFile(MainActivity.getContext(), "com.melnedor.scrambler.provider", file) : null;
			GameState.paint.setTextAlign(Paint.Align.LEFT);
			GameHost.saveManager.shareScore(GameState.score, uri);
		}
		GameState.paint.setTextAlign(Paint.Align.LEFT);
	}

	// offers to double the free credits with a video ad
	void showDoubleCreditsDialog(Context context) {
		GameState.touchPressed = false;
		TextResources.resetRoundFlags();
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
			boolean valid = GameHost.holder.getSurface().isValid();
			watchVideo = true;
			if (valid) {
				GameState.screenCanvas = GameHost.holder.lockCanvas();
				if (GameState.screenCanvas != null) {
					GameState.screenCanvas.drawColor(Color.argb(255, 0, 0, 0));
					GameHost.boardRenderer.drawReels(GameState.screenCanvas);
					GameHost.boardRenderer.drawTileMap(GameState.screenCanvas);
					GameHost.levelManager.draw(GameState.screenCanvas, GameState.paint);
					GameState.paint.setColor(Color.WHITE);
					int panelRight = panelLeft + panelWidth;
					int panelBottom = panelTop + panelHeight;
					GameState.screenCanvas.drawRect(panelLeft - 5, panelTop - 5, panelRight + 5, panelBottom + 5, GameState.paint);
					GameState.paint.setColor(Color.GRAY);
					GameState.screenCanvas.drawRect(panelLeft, panelTop, panelRight, panelBottom, GameState.paint);
					GameState.paint.setTextAlign(Paint.Align.LEFT);
					GameState.paint.setUnderlineText(false);
					GameState.paint.setTextSize(GameState.textScale * 80.0F);
					GameState.paint.setColor(-256);
					GameState.screenCanvas.drawText("  FREE CREDITS THIS TIME:", (panelColumn + 3) * GameState.cellSize, 8 * GameState.cellSize, GameState.paint);
					GameState.paint.setTextSize(GameState.textScale * 128.0F);
					GameState.paint.setColor(Color.WHITE);
					String amount = String.format("", Integer.valueOf(GameState.freeCreditsAmount));
					GameState.screenCanvas.drawText(amount, (panelColumn + 10) * GameState.cellSize, 12 * GameState.cellSize, GameState.paint);
					GameState.paint.setTextSize(GameState.textScale * 80.0F);
					GameState.screenCanvas.drawText("      Watch a video ad to double it?", (panelColumn + 1) * GameState.cellSize, GameState.cellSize * 16, GameState.paint);
					GameHost.boardRenderer.drawVideoIcon(panelColumn + 11, 18, 4.5F, GameState.screenCanvas, false);
					GameState.paint.setColor(-256);
					GameState.paint.setTextSize(GameState.textScale * 96.0F);
					GameState.screenCanvas.drawText("", (panelColumn + 2) * GameState.cellSize, GameState.cellSize * 19, GameState.paint);
					GameState.paint.setColor(-16711936);
					GameState.screenCanvas.drawText("YES", (panelColumn + 18) * GameState.cellSize, 19 * GameState.cellSize, GameState.paint);
					GameHost.holder.unlockCanvasAndPost(GameState.screenCanvas);
				}
			}
			if (TextResources.isCellTouched(panelColumn + 2 - 1, 16, 5, 5) || GameState.backPressed) {
				GameState.touchPressed = false;
				GameState.backPressed = false;
				watchVideo = false;
				break;
			}
			if (TextResources.isCellTouched(panelColumn + 18 - 1, 16, 6, 5)) {
				GameState.touchPressed = false;
				GameState.backPressed = false;
				break;
			}
			GameState.frameCounter++;
		}
		if (watchVideo) {
			GameHost.particles.startRewardedVideo();
			GameHost.levelManager.storeSettings(MainActivity.getContext());
			GameHost.achievements.storeAchievements(MainActivity.getContext());
			GameHost.levelManager.storeHighScores(MainActivity.getContext());
			GameHost.saveManager.onEndOfLevel(11);
		} else if (GameState.gamesPlayed >= 2) {
			if (GameHost.particles.tryShowInterstitial()) {
				SystemClock.sleep(640L);
			}
			GameState.backPressed = false;
			GameHost.saveManager.enterGameplay(context);
		}
	}

	void openShop() {
		GameHost.boardRenderer.clearTextLayer();
		MainActivity.instance.prepareShop();
		FlurryAgent.logEvent("Shop");
		GameState.nextScreen = 15;
		GameState.phase = 0;
	}

	void updateShop(Context context) {
		int columnBase = (GameState.screenCols - 28) / 2;
		switch (GameState.phase) {
			case 0:
				{
					GameHost.saveManager.setPanelMode(true);
					drawFrame();
					GameHost.saveManager.setPanelMode(false);
					int leftColumn = columnBase + 0;
					GameHost.saveManager.drawShopPanel(leftColumn, 4);
					GameHost.boardRenderer.writeCharsToLayer(menuTextA, columnBase + 2, 6, 3);
					GameHost.boardRenderer.writeCharsToLayer(menuTextB, columnBase + 3, 8, 3);
					GameHost.boardRenderer.writeCharsToLayer(menuTextC, columnBase + 2, 10, 3);
					GameHost.boardRenderer.writeCharsToLayer(menuTextD, columnBase + 3, 13, 2);
					GameHost.boardRenderer.writeCharsToLayer(menuTextE, columnBase + 5, 14, 2);
					GameHost.boardRenderer.writeCharsToLayer(menuTextF, columnBase + 7, 15, 2);
					if (MainActivity.instance.isPurchaseFinished()) {
						GameState.soundFlags |= 0x8000;
						GameHost.soundPlayer.playSounds();
						GameHost.saveManager.enterGameplay(context);
						break;
					}
					menuStartTime = System.currentTimeMillis();
					int buyColumn = columnBase + 22;
					if (TextResources.isCellTouched(buyColumn, 17, 6, 5)) {
						GameState.touchPressed = false;
						if (MainActivity.instance.isBillingSetUp()) {
							GameHost.soundPlayer.stopLoops();
							FlurryAgent.logEvent("");
							MainActivity.instance.startPurchase();
						} else {
							GameState.flurryParams.clear();
							GameState.flurryParams.put("Setup not done", "");
							FlurryAgent.logEvent("", GameState.flurryParams);
						}
						GameHost.boardRenderer.clearBaseLayer();
						GameState.phase = 1;
						break;
					}
					if (TextResources.isCellTouched(leftColumn, 17, 6, 5) | GameState.backPressed) {
						GameState.touchPressed = false;
						GameHost.soundPlayer.stopLoops();
						FlurryAgent.logEvent("Mon_Cred_ToppedUpRefused2");
						GameHost.saveManager.enterGameplay(context);
					}
					break;
				}
			case 1:
				// waiting for the purchase flow
				GameHost.menuScreen.drawWaiting();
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
