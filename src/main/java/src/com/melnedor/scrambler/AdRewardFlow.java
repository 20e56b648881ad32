package com.melnedor.scrambler;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;

import com.flurry.android.FlurryAgent;

/**
 * Steps the results screen and the pause menu through GameState.step, and opens end-of-level
 * offers in state 10.
 */
class AdRewardFlow {

	/**
	 * Indexes languageCodes, which has 20 entries; "EN" appears at 3, 18 and 19.
	 */
	static int langIndex = 0;
	static String[] languageCodes = { "ZH_S", "CS", "DE", "EN", "ES", "FR",
			"EL", "IT", "JA", "KO", "PL", "PT", "RU", "TH", "IN", "VI", "AR",
			"ZH_T", "EN", "EN" };
	char[] blankLine;

	private int adType = 0;
	private int pauseSelection = 0;
	private int offerTicks = 0;
	private boolean offerHandled = false, offerClosed = false;
	private char[] headerChars, footerChars, titleChars, labelChars,
			captionChars, messageChars, promptChars;
	private char[] resultLineTop, resultLineBottom, bannerGlyphs, bannerGlyphs2,
			backgroundSprite;

	private boolean isUnlocked() {
		return TextResources.isTouchInCell(4, 7, 6, 2);
	}

	void reset() {
		GameState.state = 8;
		GameState.step = 0;
		GameState.nextState = 0;
	}

	void updateResults(Context context) {
		int i;

		switch (GameState.step) {

		case 0:
			GameState.lastStage = GameState.stage;
			GameView.achievements.stopTracking();
			GameView.achievements.clearPending();
			GameView.boardRenderer.resetLayers();
			GameState.screenReset = true;
			if (GameState.usedBluetooth) {
				FlurryAgent.logEvent("Options_UsedBluetooth");
			}
			GameState.stepStartTime = System.currentTimeMillis();
			GameState.step = 1;
			break;

		case 1:
			GameView.achievements.update();
			// With 40 columns the result lines start at column (40 - 28) / 2 + 9 = 15.
			i = ((GameState.screenColumns - 28) / 2) + 9;

			GameView.boardRenderer.drawChars(resultLineTop, i, 11, 3);
			GameView.boardRenderer.drawChars(resultLineBottom, i, 14, 3);

			// Holds the result lines for at least 1000 ms before offers are checked.
			if (System.currentTimeMillis() > (GameState.stepStartTime + 1000)) {
				GameState.step = 2;
			}
			break;

		case 2:
			GameView.achievements.update();
			// A nonzero offer code moves to state 10 through onEndOfLevel, so step 3 and the score
			// submission are not reached on this pass.
			i = GameView.particles.pendingOffer();
			if (i != 0) {
				onEndOfLevel(i);
				break;
			}
			GameState.step = 3;
			break;

		case 3:
			GameView.achievements.stopTracking();
			GameView.achievements.clearPending();
			GameView.boardRenderer.resetLayers();
			GameState.nextStep = GameView.levelManager.submitScore(GameState.score);
			GameView.buttonPanel.setScore(GameState.score);
			GameView.buttonPanel.save(context);
			GameState.gamesPlayed++;

			GameState.flurryParams.clear();
			// The cast binds to distance before the division, so the result is integer division: a
			// distance of 200.7 becomes 200 / 64 = 3.
			GameState.flurryParams.put("Dist", "" + (int) GameState.distance / 64);

			GameState.flurryParams.put("Games", "" + GameState.gamesPlayed);
			GameState.flurryParams.put("NM", "" + GameState.normalMode);
			GameState.flurryParams.put("NMHalf", "" + GameState.nmHalf);
			GameState.flurryParams.put("maxDist", "" + GameState.maxDistance);
			GameState.flurryParams.put("MaxStage", "" + GameState.maxStage);

			FlurryAgent.logEvent("Misc_Game", GameState.flurryParams);

			if (GameState.gameMode == 0) {
				GameState.primaryModeGames++;
			} else {
				GameState.otherModeGames++;
			}

			// Any level past the first pins maxStage at 5; on level 0 it only ever rises to the
			// stage just reached.
			if (GameState.level != 0) {
				GameState.maxStage = 5;
			} else if (GameState.lastStage > GameState.maxStage) {
				GameState.maxStage = GameState.lastStage;
			}

			// From the second game on, or on the first game once sessionCount is at least 2, a
			// maxStage of 2 or 3 drops by one (3 becomes 2), unless doubleFlag is set.
			if (GameState.gameMode == 0 && GameState.normalMode) {
				if ((GameState.gamesPlayed == 1 && GameState.sessionCount >= 2)
						|| (GameState.gamesPlayed >= 2)) {
					if (GameState.maxStage > 1 && GameState.maxStage <= 3
							&& !GameState.doubleFlag) {
						GameState.maxStage--;
					}
				}
			}

			// Levels 0 to 3 with stages 0 to 5 get one fixed event each, named 1-based. A
			// lastStage outside 0 to 5 on those levels logs nothing, and level 4 and up share one
			// event with Level and Stage as parameters.
			if (!GameState.wonGame) {

				GameState.flurryParams.clear();
				GameState.flurryParams.put("NM", "" + GameState.normalMode);
				int mLev = GameState.level + 1;
				int mStage = GameState.lastStage + 1;
				if (GameState.level == 0) {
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

				} else if (GameState.level == 1) {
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

				} else if (GameState.level == 2) {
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

				} else if (GameState.level == 3) {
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

				// flurryParams is shared, so it is cleared before each new event's parameters.
				GameState.flurryParams.clear();
				GameState.flurryParams.put("ScoreAllowed", "" + GameState.scoreAllowed);
				GameState.flurryParams.put("Score", "" + GameState.score);
				FlurryAgent.logEvent("RET_Score", GameState.flurryParams);

				FlurryAgent.endTimedEvent("RET_AGameStarted");
				GameView.levelManager.finishGame();

			}

			GameState.stepStartTime = System.currentTimeMillis();
			GameState.step = 4;
			break;

		case 4:
			GameView.achievements.update();
			i = ((GameState.screenColumns - 28) / 2) + 9;

			GameView.boardRenderer.drawChars(resultLineTop, i, 11, 3);
			GameView.boardRenderer.drawChars(resultLineBottom, i, 14, 3);

			// The wait is 2500 - 1000 = 1500 ms after step 3 ends, and the fade starts only once
			// checkRatePrompt returns false, so a shown prompt holds this step.
			if (System.currentTimeMillis() > (GameState.stepStartTime + 2500 - 1000)
					&& !checkRatePrompt()) {

				startTransitionFade();

			}

			break;

		default:
			break;
		}
	}

	/**
	 * The pause menu returns to nextState and nextStep on resume or close.
	 */
	void scheduleState(int newState, int newStage) {
		GameState.state = 9;
		GameState.step = 0;
		GameState.nextState = newState;
		GameState.nextStep = newStage;
	}

	void updatePauseMenu(Context context) {

		int i;

		switch (GameState.step) {
		case 0:
			GameState.touchActive = false;
			GameState.soundFlags |= 2;
			pauseSelection = 1;
			TextResources.resetRoundFlags();
			GameState.step = 1;
			break;

		case 1:
			GameView.soundPlayer.update();

			int squareX, squareY, squareW, squareH;
			// Centers a 28-column area; with 40 columns this gives 6 + 3 = 9, and with a cell size
			// of 16 the box starts at x = 144 and is 352 wide.
			i = ((GameState.screenColumns - 28) / 2) + 3;
			if (GameState.layoutMode != 0) {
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
					GameView.boardRenderer.drawBackground(GameState.canvas);
					GameView.boardRenderer.drawBoard(GameState.canvas);
					GameView.scoreTracker.draw(GameState.canvas);
					GameView.levelManager.draw(GameState.canvas, GameState.paint);

					GameState.paint.setColor(Color.WHITE);
					GameState.canvas.drawRect(squareX - 5, squareY - 5, squareX
							+ squareW + 5, squareY + squareH + 5, GameState.paint);

					GameState.paint.setColor(Color.GRAY);
					GameState.canvas.drawRect(squareX, squareY, squareX + squareW,
							squareY + squareH, GameState.paint);
					GameState.paint.setTextAlign(Paint.Align.CENTER);

					titleHeight = 1.0f;
					// Indices 13 and 16 of languageCodes ("TH", "AR") get titles drawn 10% taller.
					if (langIndex == 13 || langIndex == 16) {
						titleHeight = 1.1f;
					}

					TextResources.drawFittedText(40, centerX, 8 * GameState.cellSize,
							titleHeight * 96f, textWidth, 0xffffff00);

					TextResources.drawFittedText(45, centerX - (squareW / 4),
							(10 * GameState.cellSize) + (GameState.cellSize / 2),
							titleHeight * 96f, textWidth / 2, 0xff00ff00);

					// Remember the hit area of the option just drawn
					hitCrystalX = TextResources.scale;
					hitCrystalY = TextResources.offsetX;
					hitCrystalW = TextResources.offsetY;
					hitCrystalH = TextResources.spacing;

					TextResources.drawFittedText(39, centerX + (squareW / 4),
							(10 * GameState.cellSize) + (GameState.cellSize / 2),
							titleHeight * 96f, textWidth / 2, 0xffff0000);

					closeX = TextResources.scale;
					closeY = TextResources.offsetX;
					closeW = TextResources.offsetY;
					closeH = TextResources.spacing;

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
					muteY = TextResources.offsetX;
					muteW = squareW;
					muteH = TextResources.spacing * 1.3f;

					if (!GameState.muted) {
					TextResources.drawFittedText(43, kp,
							(17 * GameState.cellSize) + (GameState.cellSize / 2),
							titleHeight * 96f, textWidth / 2, 0xffffffff);
					} else {
						TextResources.drawFittedText(44, kp,
								(17 * GameState.cellSize) + (GameState.cellSize / 2),
								titleHeight * 96f, textWidth / 2, 0xffffffff);
					}

					// Bit 2 of the frame counter makes the arrow blink, shown for 4 frames and
					// hidden for 4.
					if (GameState.showArrow
							&& (GameState.frameCounter & 0x04) == 0) {
						GameView.boardRenderer.drawOptionArrow(GameState.arrowX, GameState.arrowY,
								GameState.canvas);
					}

					// Posts only a canvas that was actually locked; when none was, nothing is
					// drawn and the hit areas stay empty.
					GameView.holder.unlockCanvasAndPost(GameState.canvas);
				}
			}

			if (GameState.navLeft || GameState.navRight) {
				// Left and right both flip the selection between 0 and 1, so each press toggles
				// it.
				pauseSelection ^= 1;
			}
			GameState.arrowY = 9;
			if (pauseSelection == 0) {
				// The arrow sits on cell row 9, next to whichever of the two options is selected.
				GameState.arrowX = i + 2 + 6;
			} else {
				GameState.arrowX = i + 17 + 2;
			}
			// Any of the three confirm keys picks the option under the arrow, the same as touching
			// it.
			boolean ig = GameState.selectPressed | GameState.enterPressed | GameState.centerPressed;
			TextResources.resetRoundFlags();

			// If the game is no longer paused, control goes straight back to the saved state and
			// step without handling any touch.
			if (!GameState.paused) {
				GameState.soundFlags |= 2;
				GameState.state = GameState.nextState;
				GameState.step = GameState.nextStep;
				GameState.paint.setTextAlign(Paint.Align.LEFT);

			} else {
				// Resuming leaves at once, so no mute, quit or close touch is checked on that
				// frame.
				if (GameState.resumeRequested) {
					GameState.state = GameState.nextState;
					GameState.step = GameState.nextStep;
					GameState.resumeRequested = false;
					GameState.paint.setTextAlign(Paint.Align.LEFT);
					break;
				}
				// The mute hit area spans the full box width and is 1.3 times the text spacing
				// tall, taking its top from the row just drawn.
				if (TextResources.isTouchInRect(muteX, muteY, muteW, muteH)) {
					GameState.muted = !GameState.muted;
					GameState.soundFlags |= 2;
					GameState.touchActive = false;
				}
				if (TextResources.isTouchInRect(hitCrystalX, hitCrystalY,
						hitCrystalW, hitCrystalH)
						|| (ig && pauseSelection == 0)) {

					GameState.soundFlags |= 2;
					GameView.achievements.abandon();

					FlurryAgent.endTimedEvent("RET_AGameStarted");
					GameState.flurryParams.clear();
					GameState.flurryParams.put("Stage", "" + GameState.stage);
					GameState.flurryParams.put("Dist", ""
							+ (int) GameState.distance / 64);
					GameState.flurryParams.put("Games", "" + GameState.gamesPlayed);
					GameState.flurryParams.put("NM", "" + GameState.normalMode);
					GameState.flurryParams.put("NMHalf", "" + GameState.nmHalf);
					GameState.flurryParams.put("maxDist", "" + GameState.maxDistance);
					GameState.flurryParams.put("MaxStage", "" + GameState.maxStage);
					FlurryAgent.logEvent("RET_QuitGame", GameState.flurryParams);

					GameView.levelManager.restart(context, 1, 0, 0);

					GameView.achievements.stopTracking();
					GameView.achievements.clearPending();
					GameView.boardRenderer.resetLayers();
					GameState.screenReset = true;
					GameView.achievements.update();
					GameState.paint.setTextAlign(Paint.Align.LEFT);
					// Blocks this thread for 640 ms while particles are still busy, before
					// gameplay is entered.
					if (GameView.particles.isBusy()) {
						SystemClock.sleep(640);
					}
					GameState.paused = false;
					enterGameplay(context);

				}

				else if (TextResources.isTouchInRect(closeX,
						closeY, closeW, closeH)
						|| (ig && pauseSelection == 1)) {
					GameState.soundFlags |= 2;
					GameState.paused = false;
					GameState.state = GameState.nextState;
					GameState.step = GameState.nextStep;
					GameState.paint.setTextAlign(Paint.Align.LEFT);
				}

			}

			break;
		}
	}

	/**
	 * Each offer starts with its handled, closed and tick flags cleared and the shared shown and
	 * chosen flags reset.
	 */
	void onEndOfLevel(int code) {

		GameView.boardRenderer.prepareOverlay();
		GameState.state = 10;
		GameState.step = 0;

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

		// Both counters rise once per offer, unknown codes included, before anything is logged.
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

		// Code 10 logs two events, the zero-credit event and then the offer itself.
		case 10:
			FlurryAgent.logEvent("Mon_Cred_Reached0");
			FlurryAgent.logEvent("Mon18_Off_Cred_TopUp2");
			break;

		// Any code outside 1 to 10 is logged as an error offer.
		default:

			FlurryAgent.logEvent("Mon20_Off_error");
			break;
		}
	}

}
