package com.melnedor.scrambler;

import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.HashMap;
import java.util.Random;

/**
 * Handles the core game scene, touch input, and lifecycle.
 */

public class GameView extends SurfaceView implements Runnable {
  
  Thread gameThread = null;

  static SurfaceHolder holder;

  /**
   * These fields are static, so constructing a new GameView replaces the state and components seen
   * by every instance and by the static helpers below.
   */
  static GameState state;
  private boolean paused = false;
  private boolean stopped;

  private int rightPointerId = -1;
  private int leftPointerId = -1;

  volatile boolean running;

  // Core component classes
  static SceneRenderer boardRenderer;
  static ObjectLayer objectLayer;
  static AdScheduler adScheduler;
  static SoundManager soundPlayer;
  static GameLoop gameLoop;
  static TextResources textResources;
  static AdRewardFlow adRewardFlow;
  static GamesHelper gamesHelper;

  static int gameControllerId;
  private static int jsOffset;
  private static int jsMinDist;
  private static boolean joystickActive;
  String countryCode;
  private static int joystickDx;
  private static int joystickDy;
  private static float joystickDist;
  private static float joystickAngle;
  private Object pauseLock = new Object();

  public GameView(Context context, int screenWidth, int screenHeight) {
    super(context);

    paused = false;
    stopped = false;

    state = new GameState();
 
    //  This next section sets important helper variables
    state.initialized = true;
    state.screenWidth = screenWidth;
    state.screenHeight = screenHeight;

    // Flag the game to swap the screen resolution if the device is in portrait mode.
    state.swapped = false;
 
    // Forces landscape dimensions: afterwards screenWidth is never smaller than screenHeight, and
    // swapped records whether they were exchanged.
    if (state.screenWidth < state.screenHeight) {
      int temp = state.screenWidth;
      state.screenWidth = state.screenHeight;
      state.screenHeight = temp;
      state.swapped = true;
    }

    // cellSize is a 64-pixel unit scaled to the height and capped at 62. uiScale is then
    // snapped to cellSize / 64, since 25/1600 = 1/64. Example: height 1080 gives 0.675, then
    // cellSize 43, then uiScale 0.671875.
    if (state.screenHeight >= 1600) {
      state.uiScale = 0.98f;
      state.cellSize = (int) (state.uiScale * 64);
      state.uiScale = (float) (state.cellSize * 25) / 1600;
    } else {
      state.uiScale = (float) state.screenHeight / 1600;
      state.cellSize = (int) (state.uiScale * 64);
      state.uiScale = (float) (state.cellSize * 25) / 1600;
    }

    // Determine the screen ratio so that the game can adapt it's art for various screen sizes
    float scrAspect = (float) state.screenWidth / (float) state.screenHeight;

    // Buckets the width/height ratio. For example, 1920x1080 (1.78) is class 4 and 2340x1080
    // (2.17) is class 5.
    if (scrAspect >= 1.95F) {
      state.sizeClass = 5;
    } else if (scrAspect >= 1.74F) {
      state.sizeClass = 4;
    } else if (scrAspect >= 1.63F) {
      state.sizeClass = 3;
    } else if (scrAspect >= 1.56F) {
      state.sizeClass = 2;
    } else if (scrAspect >= 1.46F) {
      state.sizeClass = 1;
    } else {
      state.sizeClass = 0;
    }

    state.videoLoaded = false;

    //  Initialize the classes being used
    boardRenderer = new SceneRenderer(context);
    objectLayer = new ObjectLayer(context);
    soundPlayer = new SoundManager(context);
    textResources = new TextResources(context);
    gamesHelper = new GamesHelper(context, getRootView());
    adScheduler = new AdScheduler(context);
    gameLoop = new GameLoop(context);
    adRewardFlow = new AdRewardFlow(context);

    holder = getHolder();

    //  Create the single instance of Paint that we'll use throughout the game
    state.paint = new Paint();

    //  Create the single instance of our random number generator
    state.random = new Random();

    //  Past stage 28 every further stage lowers the thresholds below by 64
    int difficultyOffset;
    // Example: stage 30 subtracts 128, so stageStart1 becomes 21376. All thresholds drop by the
    // same amount, which keeps their order and gaps; stageStart1 reaches 0 at stage 364.
    if (state.stageIndex > 28) {
      difficultyOffset = (state.stageIndex - 28) * 64;
    } else {
      difficultyOffset = 0;
    }

    state.stageStart0 = 0;

    state.stageStart1 = 21504 - difficultyOffset;
    state.stageStart2 = 35840 - difficultyOffset;
    state.stageStart3 = 50176 - difficultyOffset;
    state.stageStart4 = 71680 - difficultyOffset;
    state.stageStart5 = 86016 - difficultyOffset;

    adRewardFlow.startSplash();
    
    state.muted = false;

    textResources.initialize(context);

    textResources.prepare(context);
 
    state.introShown = false;
    state.creditsPending = false;
 
    state.bonusEnabled = false;

    state.rateShown = false;
    state.keyHeld = false;
    state.touchDown = false;
    state.dragging = false;
    state.firing = false;

    state.menuOpen = false;

    state.flurryParams = new HashMap<String, String>();
    state.flurryParams.put("0123456789012345678901234567", "012345678901");
    state.flurryParams.put("012345678901234567890123456a", "01234567890a");
    state.flurryParams.put("012345678901234567890123456b", "01234567890b");
    state.flurryParams.put("012345678901234567890123456c", "01234567890c");
    state.flurryParams.put("012345678901234567890123456d", "01234567890d");
    state.flurryParams.put("012345678901234567890123456e", "01234567890e");
    state.flurryParams.put("012345678901234567890123456f", "01234567890f");
    state.flurryParams.put("012345678901234567890123456g", "01234567890g");
    state.flurryParams.put("012345678901234567890123456h", "01234567890h");
    state.flurryParams.put("012345678901234567890123456i", "01234567890i");
    state.flurryParams.clear();
  }

  @Override
  public void run() {
    // Each pass runs one step for the current screenState, then counts a frame and blocks if paused.
    // A screenState with no case still counts a frame.
    while (running) {
  
      /* Handle the next task based on the game state */
      switch (state.screenState) {
        // Steps 7, 14 and 15 go to gameLoop; every other listed step goes to adRewardFlow.
        case 9:
          adRewardFlow.updatePauseMenu(getContext());
          break;
        case 10:
          adRewardFlow.updateOffers(getContext());
          break;
        case 8:
          adRewardFlow.updateResults(getContext());
          break;
        case 1:
          adRewardFlow.updateIntro(getContext());
          break;
        case 5:
          adRewardFlow.updateDemoIntro(getContext());
          break;
        case 3:
          adRewardFlow.updateAdScreen(getContext());
          break;
        case 2:
          adRewardFlow.openAdScreen(getContext());
          break;
        case 16:
          adRewardFlow.updateIdleScreen(getContext());
          break;
        case 13:
          adRewardFlow.updateRateDialog(getContext());
          break;
        case 4:
          adRewardFlow.updateHighScores(getContext());
          break;
        case 12:
          adRewardFlow.updateGameInfo(getContext());
          break;
        case 11:
          adRewardFlow.updateExitScreen(getContext());
          break;
        case 6:
          adRewardFlow.updateMainMenu(getContext());
          break;
        case 0:
          adRewardFlow.updateSplash(getContext());
          break;
        case 15:
          gameLoop.updateShop(getContext());
          break;
        case 14:
          gameLoop.updateMenu(getContext());
          break;
        case 7:
          gameLoop.updateRun(getContext());
          break;
      }

      /* Add to the global game frame counter total */
      state.frameCounter++;

      /* Block here while the game is paused */
      synchronized (pauseLock) {
        // Pausing takes effect only here, after the current step has finished.
        while (paused) {
          try {
            pauseLock.wait();
          } catch (InterruptedException e) {
            // Ignore interruptions while paused
          }
        }
      }
    }
 
    /* Cleanup when the game ends */
    textResources.shutdown(getContext());
    // This runs on the game thread after the loop ends, following TextResources.shutdown.
    soundPlayer.release();
  }

  /**
    * Wait for the game to not be paused before continuing on.
    *
    */ 
  void waitIfPaused(){
    synchronized (pauseLock) {
      while (paused) {
        try {
          pauseLock.wait();
        } catch (InterruptedException e) {
          // Ignore interruptions while paused
        }
      }
    }
  }

  /**
   * Resume the game thread.
   *
   */
  public void resume() {
    // Wakes a game thread blocked while paused; it does not start a new one after stop().
    synchronized (pauseLock) {
      paused = false;
      pauseLock.notifyAll();
    }
  }

  /**
   * Start the game thread.
   *
   */
  void start() {
    // running must be set before the thread starts, or the loop could exit at once.
    running = true;
    gameThread = new Thread(this);
    gameThread.start();
  }

  /**
   * Stop the game thread.
   *
   */
  public void stop() {
    // paused is cleared and waiters notified so that a thread blocked in the pause wait wakes,
    // sees running false and goes on to cleanup.
    synchronized (pauseLock) {
      paused = false;
      this.stopped = true;
      running = false;
      pauseLock.notifyAll();
    }
  }

  /**
   * Pause the game thread.
   *
   */
  public void pause() {
    synchronized (pauseLock) {
      // Sound pauses right away, but the game thread runs on until the pause check after its
      // current step.
      paused = true;
      soundPlayer.stopAllSounds();
    }
  }

  /**
   * Track up to two pointers: the left half of the screen drives the joystick, the right half the second input.
   *
   */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    switch (event.getActionMasked()) {

        case MotionEvent.ACTION_DOWN:
            //  touch screen pressed; touchDown is raised last, when the game thread can read the point

            // The first finger's side comes from its x against half of screenWidth: the left half
            // takes the joystick, the right half the second input.
            if (event.getX() < state.screenWidth / 2) {
                state.leftDown = true;
                leftPointerId = event.getPointerId(0);
                state.leftX = (int) event.getX();
                state.leftY = (int) event.getY();
                state.touchStartX = (int)event.getX();
                state.touchStartY = (int)event.getY();
                state.deltaX = state.leftX - state.originX;
                state.deltaY = state.leftY - state.originY;

                // The knob is grabbed only if the touch lands within the inner radius,
                // joystickSize / 2 - jsOffset. A touch outside it leaves the joystick inactive.
                if (state.touchMode == 1) {
                    joystickDx = ((int) state.leftX - state.joystickCenterX);
                    joystickDy = ((int) state.leftY - state.joystickCenterY);
                    joystickDist = (float) Math.sqrt((Math.pow(joystickDx, 2) + Math.pow(joystickDy, 2)));
                    joystickAngle = (float) angleOf(joystickDx, joystickDy);

                    if (joystickDist <= (state.joystickSize / 2) - jsOffset) {
                        state.knobX = state.leftX;
                        state.knobY = state.leftY;
                        joystickActive = true;
                    }
                }
            } else {
                state.rightDown = true;
                rightPointerId = event.getPointerId(0);
                state.rightX = (int) event.getX();
                state.rightY = (int) event.getY();
                state.touchStartX = (int)event.getX();
                state.touchStartY = (int)event.getY();
            }
            state.touchDown = true;

            return true;

        case MotionEvent.ACTION_MOVE:
            // Respond to screen movement

            // May lose pointer, so check for -1
            if (leftPointerId != -1) {
                int pointerIndex = event.findPointerIndex(leftPointerId);

                if (pointerIndex != -1) {
                    state.leftX = (int) event.getX(pointerIndex);
                    state.leftY = (int) event.getY(pointerIndex);

                    if (state.touchMode == 1) {
                        //Do joystick stuff
                        if (joystickActive) {
                            joystickDx = ((int) state.leftX - state.joystickCenterX);
                            joystickDy = ((int) state.leftY - state.joystickCenterY);
                            joystickDist = (float) Math.sqrt((Math.pow(joystickDx, 2) + Math.pow(joystickDy, 2)));
                            joystickAngle = (float) angleOf(joystickDx, joystickDy);

                            //if within inner circle, make knob follow finger
                            if (joystickDist <= (state.joystickSize / 2) - jsOffset) {
                                state.knobX = state.leftX;
                                state.knobY = state.leftY;
                            }

                            // If outside of inner circle, allow finger to move outside of base,
                            // but keep the knob inside of the inner circle
                            if (joystickDist > (state.joystickSize / 2) - jsOffset) {
                                // Clamps the knob to the inner circle along the finger's angle.
                                // Example: center (200, 600), joystickSize 300 and jsOffset 30
                                // give radius 120, so a finger at (400, 600) puts the knob at
                                // (320, 600).
                                state.knobX = (int) (state.joystickCenterX + (float) ((Math.cos(Math.toRadians(angleOf(joystickDx, joystickDy))) * ((state.joystickSize / 2) - jsOffset))));
                                state.knobY = (int) (state.joystickCenterY + (float) ((Math.sin(Math.toRadians(angleOf(joystickDx, joystickDy))) * ((state.joystickSize / 2) - jsOffset))));
                            }
                        }
                    }
                }
            }

            if (rightPointerId != -1) {
                int rightPointerIndex = event.findPointerIndex(rightPointerId);
                
                if (rightPointerIndex != -1) {
                    state.rightX = (int) event.getX(rightPointerIndex);
                    state.rightY = (int) event.getY(rightPointerIndex);
                }
            }

            try {
                // Sleeps 8 ms on each move event, which spaces handled move updates at least that
                // far apart.
                Thread.sleep(8);
            } catch (InterruptedException e) {
                // Ignore interruptions while throttling move events
            }

            return true;

        case MotionEvent.ACTION_UP:
            //  touch screen none
            state.rightDown = false;
            state.leftDown = false;

            rightPointerId = -1;
            leftPointerId = -1;
            state.touchDown = false;

            if (state.touchMode == 1) {
                state.knobX = state.joystickCenterX;
                state.knobY = state.joystickCenterY;
                joystickActive = false;
            }

            return true;

        case MotionEvent.ACTION_POINTER_DOWN:

            // User put second finger on screen
            final int pointerIndex = event.getActionIndex();

            // The new finger takes whichever slot is free, whatever side of the screen it touches;
            // touchStartX and touchStartY are left unchanged.
            if (state.leftDown) {
                state.rightDown = true;
                rightPointerId = event.getPointerId(pointerIndex);
                state.rightX = (int) event.getX(pointerIndex);
                state.rightY = (int) event.getY(pointerIndex);
            } else {
                state.leftDown = true;
                leftPointerId = event.getPointerId(pointerIndex);
                state.leftX = (int) event.getX(pointerIndex);
                state.leftY = (int) event.getY(pointerIndex);

                state.deltaX = state.leftX - state.originX;
                state.deltaY = state.leftY - state.originY;

                if (state.touchMode == 1) {
                    joystickDx = ((int) state.leftX - state.joystickCenterX);
                    joystickDy = ((int) state.leftY - state.joystickCenterY);
                    joystickDist = (float) Math.sqrt(Math.pow(joystickDx, 2) + Math.pow(joystickDy, 2));
                    joystickAngle = (float) angleOf(joystickDx, joystickDy);

                    if (joystickDist <= (state.joystickSize / 2) - jsOffset) {
                        state.knobX = state.leftX;
                        state.knobY = state.leftY;
                        joystickActive = true;
                    }
                }
            }

            return true;

        case MotionEvent.ACTION_POINTER_UP:
            // one finger up

            if (event.getPointerId(event.getActionIndex()) == leftPointerId) {
                state.leftDown = false;
                leftPointerId = -1;

                if (state.touchMode == 1) {
                    state.knobX = state.joystickCenterX;
                    state.knobY = state.joystickCenterY;
                    joystickActive = false;
                }
            } else {
                state.rightDown = false;
                rightPointerId = -1;
            }

            return true;
    }

    return false;
  }

  /**
   * Returns degrees clockwise on screen, since y grows downward: 0 is right, 90 down and 270 up.
   * Example: (3, -3) gives -45 + 360 = 315. With x = 0 the division gives an infinity, so (0, -5)
   * yields 270.
   */
  private double angleOf(float x, float y) {
    if (x >= 0 && y >= 0) {
      return Math.toDegrees(Math.atan((y / x)));
    }

    if (x < 0 && y >= 0) {
      return Math.toDegrees(Math.atan((y / x))) + 180;
    }

    if (x < 0 && y < 0) {
      return Math.toDegrees(Math.atan((y / x))) + 180;
    }

    if (x >= 0 && y < 0) {
      return Math.toDegrees(Math.atan((y / x))) + 360;
    }

    return 0;
  }

  /**
   * Inner-radius margin: the knob travels at most joystickSize / 2 minus this value from the
   * center.
   */
  public static void setJsOffset(int offset) {
    jsOffset = offset;
  }

  /**
   * Dead zone: get8Direction returns 0 until the finger is farther than this from the center.
   */
  public static void setJsMinDist(int dist) {
    jsMinDist = dist;
  }

  /**
   * Returns 0 when the joystick is inactive or within jsMinDist. Otherwise it returns 1 to 8,
   * going clockwise from up in 45-degree sectors centered on each direction. Example: angle 315
   * falls in 292.5 to 337.5 and gives 2.
   */
  public static int get8Direction (){

    if (joystickDist > jsMinDist && joystickActive) {

      // UP/NORTH
      if (joystickAngle >= 247.5 && joystickAngle < 292.5) {
        return 1;
      }

      // NORTH EAST
      if (joystickAngle >= 292.5 && joystickAngle < 337.5) {
        return 2;
      }

      // RIGHT/EAST
      if (joystickAngle >= 337.5 || joystickAngle < 22.5) {
        return 3;
      }

      // DOWN EAST
      if (joystickAngle >= 22.5 && joystickAngle < 67.5) {
        return 4;
      }
      // DOWN/SOUTH
      if (joystickAngle >= 67.5 && joystickAngle < 112.5) {
        return 5;
      }
      // DOWN WEST
      if (joystickAngle >= 112.5 && joystickAngle < 157.5) {
        return 6;
      }
      // LEFT/WEST
      if (joystickAngle >= 157.5 && joystickAngle < 202.5) {
        return 7;
      }
      // NORTH WEST
      if (joystickAngle >= 202.5 && joystickAngle < 247.5) {
        return 8;
      }
    } else if (joystickDist <= jsMinDist && joystickActive) {
      // CENTER
      return 0;
    }
    return 0;

  }

  /**
   * Stores the first device that reports gamepad or joystick sources and returns true. If none is
   * found, the id stays 0 and the method returns false.
   */
  public static boolean getGameControllerId() {

    final int[] ids = InputDevice.getDeviceIds();
    gameControllerId = 0;

    for (int id : ids) {

      final InputDevice device = InputDevice.getDevice(id);

      if (device != null) {

        final int sources = device.getSources();
 
        // Verify that the device has gamepad buttons, control sticks, or both.
        if (((sources & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD)
                || ((sources & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK)) {
          gameControllerId = id;
          return true;
        }
      }
    }
    return false;
  }
 
  /**
   * Checks the locale's region, not the device's location, so the answer follows the user's
   * language and region settings.
   */
  boolean isEuCountry(Context context) {

    // On API 24 and up, this reads the first entry of the preferred-locale list.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      countryCode = context.getResources().getConfiguration().getLocales().get(0).getCountry();
    } else {
      countryCode = context.getResources().getConfiguration().locale.getCountry();
    }

    // Besides EU members, this matches GB, CH, NO, IS and LI, and both EL and GR for Greece. A
    // locale with no region, or any other code, gives false.
    switch (countryCode) {
      case "BE":
        return true;
      case "EL":
      case "GR":
        return true;
      case "LT":
        return true;
      case "PT":
        return true;
      case "BG":
        return true;
      case "ES":
        return true;
      case "LU":
        return true;
      case "RO":
        return true;
      case "CZ":
        return true;
      case "FR":
        return true;
      case "HU":
        return true;
      case "SI":
        return true;
      case "DK":
        return true;
      case "HR":
        return true;
      case "MT":
        return true;
      case "SK":
        return true;
      case "DE":
        return true;
      case "IT":
        return true;
      case "NL":
        return true;
      case "FI":
        return true;
      case "EE":
        return true;
      case "CY":
        return true;
      case "AT":
        return true;
      case "SE":
        return true;
      case "IE":
        return true;
      case "LV":
        return true;
      case "PL":
        return true;
      case "GB":
        return true;
      case "CH": // SWITZERLAND
        return true;
      case "NO":
        return  true;
      case "IS": // ICELAND
        return true;
      case "LI": // LIECHTENSTEIN
        return true;
      default:
              return false;
    }
  }
}
