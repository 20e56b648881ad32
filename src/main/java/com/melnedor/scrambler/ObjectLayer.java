/*
 * Simulates and draws up to 32 game objects: the player in the first record, plus forward-moving
 * children, bombs, tracked enemies, explosions and bonus markers. Each object is an 8-short record
 * in objectData, and its x and y sit at the same index in positions. Each frame, updateObjects
 * first lets a stage-specific timer or the level map spawn enemies, then dispatches every occupied
 * record by its type code. Movement comes partly from per-type code and partly from frame tables
 * that animateSprite steps through. Collisions read level data in GameState: terrain top and
 * bottom per 64-unit column, map items as type and row pairs per 128-unit column, and a cell grid
 * that is cleared when an item is used. loadSpriteSheet must run before draw, and reset places the
 * player before updates begin.
 */
package com.melnedor.scrambler;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import com.flurry.android.FlurryAgent;

class ObjectLayer {

   static int [] emptyInts = {};
   private Bitmap spriteSheet;

   /**
    * Allocated once and overwritten for every sprite that draw blits.
    */
   private Rect srcRect = new Rect (0, 0, 0, 0);
   private RectF dstRect = new RectF (0f, 0f, 0f, 0f);

   /**
    * Table 0 loops the player's two-sprite cycle, each sprite held four frames, by jumping back to
    * entry 0.
    */
   private int [] animFrames0 = {
       15, 0, 0, 15, 0, 0, 15, 0, 0, 15, 0, 0,
       16, 0, 0, 16, 0, 0, 16, 0, 0, 16, 0, 0, 254, 0};
   /**
    * Table 1 is the death sequence: sprites 17 to 21 for four frames each, then 255 stops
    * animating, which updatePlayer takes as the cue to set runState 2.
    */
   private int [] animFrames1 = {
       17, 0, 0, 17, 0, 0, 17, 0, 0, 17, 0, 0, 18, 0, 0, 18, 0, 0, 18, 0, 0, 18, 0, 0,
       19, 0, 0, 19, 0, 0, 19, 0, 0, 19, 0, 0, 20, 0, 0, 20, 0, 0, 20, 0, 0, 20, 0, 0,
       21, 0, 0, 21, 0, 0, 21, 0, 0, 21, 0, 0, 255};
   /**
    * Table 2 drives a bomb: four frames moving 16 forward, four moving 8 forward and 8 down, then
    * a jump to entry 24, the single sprite-7 frame falling 8, which repeats; animateSprite turns
    * that fall into 8.25.
    */
   private int [] animFrames2 = {
       23, 0, 2, 23, 0, 2, 23, 0, 2, 23, 0, 2, 23, 1, 1, 23, 1, 1, 23, 1, 1, 23, 1, 1,
       7, 1, 0, 254, 24};
   /**
    * Table 3 lifts a type 4 object 16 units up the screen every update, showing sprite 1 for two
    * frames and then sprite 2 for two.
    */
   private int [] animFrames3 = {
       1, -2, 0, 1, -2, 0, 2, -2, 0, 2, -2, 0, 254, 0};
   /**
    * Table 4 moves a type 5 object 16 left per update, 8 down for twelve updates then 8 up for
    * twelve; animateSprite adds 8.25 to dx, so the net drift is -7.75.
    */
   private int [] animFrames4 = {
       3, 1, -2, 3, 1, -2, 3, 1, -2, 3, 1, -2, 3, 1, -2, 3, 1, -2,
       5, 1, -2, 5, 1, -2, 5, 1, -2, 5, 1, -2, 5, 1, -2, 5, 1, -2,
       3, -1, -2, 3, -1, -2, 3, -1, -2, 3, -1, -2, 3, -1, -2, 3, -1, -2,
       5, -1, -2, 5, -1, -2, 5, -1, -2, 5, -1, -2, 5, -1, -2, 5, -1, -2, 254, 0};
   /**
    * Table 5 moves a type 6 object 32 left per update, 23.75 after the added 8.25, with no
    * vertical motion.
    */
   private int [] animFrames5 = {
       4, 0, -4, 4, 0, -4, 4, 0, -4, 4, 0, -4,
       6, 0, -4, 6, 0, -4, 6, 0, -4, 6, 0, -4, 254, 0};
   /**
    * Table 6 is the explosion: sprites 8 to 11 for three updates each, then 255, after which
    * updateType7 frees the record.
    */
   private int [] animFrames6 = {
       8, 0, 0, 8, 0, 0, 8, 0, 0, 9, 0, 0, 9, 0, 0, 9, 0, 0,
       10, 0, 0, 10, 0, 0, 10, 0, 0, 11, 0, 0, 11, 0, 0, 11, 0, 0, 255};
   /**
    * Four ints per sprite index: x, y, width and height on the unscaled sheet, found by
    * multiplying the index by 4. Sprite 0 is all zeros, so drawing it blits nothing, which draw
    * uses to hide objects.
    */
   private int [] spriteCoords = {
       0, 0, 0, 0, 0, 0, 128, 128, 136, 0, 128, 128, 272, 0, 128, 64,
       408, 0, 128, 64, 544, 0, 128, 64, 680, 0, 128, 64, 816, 0, 64, 64,
       888, 0, 128, 128, 1024, 0, 128, 128, 1160, 0, 128, 128, 1296, 0, 128, 128,
       1432, 0, 128, 64, 1568, 0, 128, 64, 1704, 0, 128, 64, 1840, 0, 256, 128,
       2104, 0, 256, 128, 2368, 0, 256, 128, 2632, 0, 256, 128, 2896, 0, 256, 128,
       3160, 0, 256, 128, 3424, 0, 256, 128, 3688, 0, 64, 64, 3760, 0, 64, 64};
   /**
    * Indexed by the table number kept at record offset 7.
    */
   private int [][]
      frameTables = {animFrames0, animFrames1, animFrames2, animFrames3,
                     animFrames4, animFrames5, animFrames6};
   int [] reservedInts = {};
   
   /**
    * 32 records of 8 shorts: offset 0 type (0 means free), 1 flags (16 animating, 64 player
    * dying), 2 sprite index, 3 age in updates, 6 position in the frame table, 7 frame table
    * number. A record's start index is its handle everywhere in this class.
    */
   private short [] objectData = new short [256];
   /**
    * Same indexing as objectData: positions[handle] is x and positions[handle + 1] is y in world
    * units, 64 per cell, with y growing down the screen; the other six floats of each record are
    * not read.
    */
   private float [] positions = new float [256];
   /**
    * Handles of live type 4, 5 and 6 objects, used for collisions and releaseChildren. 0 marks an
    * empty entry, which works because the player holds handle 0.
    */
   private int [] childSlots = new int [20];
   /**
    * Occupied records including the player; findFreeSlot raises it, freeSlot lowers it, and at 32
    * allocation stops.
    */
   private int activeCount;
   /**
    * Live type 2 objects, capped at 6 by spawnChild and decremented wherever one is freed.
    */
   private int childCount;
   /**
    * Live type 3 objects, capped at 2 by spawnBullet; reaching 0 stops the bomb-drop sound.
    */
   private int bombCount;
   /**
    * Countdowns for the three spawn schedules; each reloads when it reaches zero, and the reloaded
    * value is the number of updates until the next spawn.
    */
   private int groundTimer, flyerTimer, walkerTimer;
   /**
    * moveDirection and verticalDirection hold updateFrame's current steering; shotCooldown counts
    * updates between bombs while fire is held.
    */
   private int moveDirection, verticalDirection, shotCooldown;


   ObjectLayer (Context context) {
   }


   /**
    * Decodes the sheet and scales it to 4520 by 144 times uiScale with filtering off, then
    * recycles the unscaled copy; draw scales spriteCoords by the same factor.
    */
   void loadSpriteSheet (Context context) {

      Bitmap sheet = BitmapFactory.decodeResource
                     (context.getResources (), R.drawable.sprite_sheet);
      spriteSheet = Bitmap.createScaledBitmap
                    (sheet, (int) (4520 * GameState.uiScale),
                     (int) (144 * GameState.uiScale), false);
      sheet.recycle ();
   }


   /**
    * Empties all records and enemy tracking, then rebuilds the player in the first record. Timers
    * start at 1 so each schedule's first countdown ends on its first tick.
    */
   void reset () {

      int i;
      for (i = 0; i < 256; i ++) {
         objectData [i] = 0;
      }
      for (i = 0; i < 20; i ++) {
         childSlots [i] = 0;
      }
      resetPosition ();
      activeCount = 1;
      groundTimer = flyerTimer = walkerTimer = shotCooldown = 1;
   }


   /**
    * Draws 1 to 16 from the low four bits and folds 13 to 16 back to 1, so the next map spawn
    * comes within 1 to 12 updates, and a delay of 1 is five times as likely as any other.
    */
   void randomizePickupTimer () {

      groundTimer = (GameState.random.nextInt () & 15) + 1;
      if (groundTimer > 12) {
         groundTimer = 1;
      }
   }


   void updateObjects () {

      int i, structSize = 8, structIndex;

      // Published before this frame's spawns, so it counts records as they stood at the start of
      // the update.
      GameState.usedSlotCount = activeCount;

      scheduleSpawns ();
      // Records filled later in the array during this pass are updated in the same pass.
      for (i = 0, structIndex = 0; i < 32; i ++, structIndex += structSize) {
         if (objectData [structIndex] != 0) {

            switch (objectData [structIndex]) {
            case 1:
               updatePlayer (structIndex);
               break;
            case 2:
               updateType2 (structIndex);
               break;
            case 3:
               updateType3 (structIndex);
               break;
            case 4:
               updateType4 (structIndex);
               break;
            case 5:
               updateType5 (structIndex);
               break;
            case 6:
               updateType6 (structIndex);
               break;
            case 7:
               updateType7 (structIndex);
               break;
            case 8:
               updateType8 (structIndex);
               break;
            default:
               break;
            }
            // The age is bumped after each update, including for a record that its update just
            // freed.
            objectData [structIndex + 3] ++;
         }
      }
   }


   /**
    * Rebuilds the player record 64 units right of the scroll position at y 320 on the looping
    * table 0, and zeroes both shot counts.
    */
   void resetPosition () {

      initSlot (0, 1);
      positions [0] = GameState.scrollX + 64;
      positions [1] = 320;
      setAnimation (0, 0);
      bombCount = 0;
      childCount = 0;
   }


   float getPlayerX () {
      return positions [0];
   }


   void setPlayerX (float x) {
      positions [0] = x;
   }


   // The player always occupies slot 0.

   private void updatePlayer (int structIndex) {

      // Flag 64 means the death animation is running; once table 1 reaches 255 and clears flag 16,
      // runState 2 is set, and until then only the animation advances.
      if ((objectData [1] & 64) != 0) {
         if ((objectData [1] & 16) == 0) {
            GameState.runState = 2;
         }
         else {
            animateSprite (0);
         }
         return;
      }
      else if (checkItemAt () != 0) {
         // A map item ahead at the player's height is fatal. Each of the three collision branches
         // starts table 1, sets the dying flag, runState 1 and sound bit 16, and logs its own
         // Flurry event unless paused.
         setAnimation (0, 1);
         objectData [1] |= 64;
         GameState.runState = 1;
         GameState.soundFlags |= 16;
         if (! GameState.paused) {
            FlurryAgent.logEvent ("Died_BgObj");
         }
         return;
      }
      else if (isTerrainClear () != 0) {
         // A nonzero result from isTerrainClear means the player overlaps terrain in one of the
         // three columns ahead.
         setAnimation (0, 1);
         objectData [1] |= 64;
         GameState.runState = 1;
         GameState.soundFlags |= 16;
         if (! GameState.paused) {
            FlurryAgent.logEvent ("Died_Bg");
         }
         return;
      }
      else if (checkObjectAbove () != 0) {
         // Touching a tracked enemy is also fatal; checkObjectAbove has already turned that enemy
         // into an explosion.
         setAnimation (0, 1);
         objectData [1] |= 64;
         GameState.runState = 1;
         GameState.soundFlags |= 16;
         if (! GameState.paused) {
            FlurryAgent.logEvent ("Died_Obj");
         }
         return;
      }
      animateSprite (0);
      // The player drifts forward 8.25 per update, the same step the move methods use.
      positions [0] += 33f / 4;
      // With no fuel, the movement keys are ignored and the ship only sinks, at 8.25 per update
      // until y reaches 1536.
      if (GameState.fuel == 0) {
         moveUp ();
      }
      else {
         if (GameState.difficultyMode == 0) {
            // Difficulty mode 0 steers away from terrain before the held keys apply, so keys can
            // add to or undo its move.
            avoidObstacles ();
         }
         // y grows down the screen: moveUp raises y, so it moves the ship down
         if (GameState.downHeld) {
            moveUp ();
         }
         if (GameState.upHeld) {
            moveDown ();
         }
         if (GameState.leftHeld) {
            moveLeft ();
         }
         if (GameState.rightHeld) {
            moveRight ();
         }
      }
      // Fire inputs are outside the fuel check and still work with an empty tank.
      if (GameState.childHeld) {
         maybeSpawnChild ();
      }
      if (GameState.bombHeld) {
         tickShotCooldown ();
      }
   }


   /**
    * Lowers y, raising the ship on screen, and clamps at 0 so the ship stays below the top.
    */
   private void moveDown () {

      if (positions [1] > 0) {
         positions [1] -= 33f / 4;
         if (positions [1] < 0) {
            positions [1] = 0;
         }
      }
   }


   /**
    * Raises y by 8.25 while it is below 1536, with no clamp, so y can end just past 1536.
    */
   private void moveUp () {

      if (positions [1] < 1536) {
         positions [1] += 33f / 4;
      }
   }


   /**
    * Keeps the player right of the scroll position; one step can pass it by up to 8.25.
    */
   private void moveLeft () {

      if (positions [0] > GameState.scrollX + 0) {
         positions [0] -= 33f / 4;
      }
   }


   private void moveRight () {

      int right;

      // The right limit is 3 cells short of mid-screen but at least 960: viewCols 40 gives (20 -
      // 3) * 64 = 1088, and viewCols 20 gives 448, raised to 960.
      right = (GameState.viewCols / 2 - 3) * 64;
      if (right < 16 * 60) {
         right = 16 * 60;
      }
      if (positions [0] < GameState.scrollX + right) {
         positions [0] += 33f / 4;
      }
   }


   private void maybeSpawnChild () {

      // While held, this spawns on every 8th frame, or at once on a tap.
      if (((GameState.frameCounter & 7) == 0) || (GameState.childTapped)) {
         spawnChild ();
      }
   }


   /**
    * Counts down from 18, fires at 0, then reloads on the next call, so holding fire gives a bomb
    * every 19 calls; from the reset value 1 the first call fires. A tap fires at once and restarts
    * the count, and spawnBullet still refuses a third live bomb.
    */
   private void tickShotCooldown () {

      if (shotCooldown != 0) {
         shotCooldown --;
      }
      else {
         shotCooldown = 18;
      }
      if (GameState.bombTapped) {
         spawnBullet ();
         shotCooldown = 18;
      }
      else if (shotCooldown == 0) {
         spawnBullet ();
      }
   }


   /**
    * Caps live children at 6 and places a new one 180 ahead of and 28 below the player. The sound
    * bit is raised only every 16th frame or on a tap, so held auto-fire sounds on every other
    * spawn.
    */
   private void spawnChild () {

      int i;

      if (GameState.childrenBlocked) {
         return;
      }
      if (childCount < 6) {
         i = findFreeSlot ();
         if (i != - 1) {
            initSlot (i, 2);
            childCount ++;
            positions [i + 0] = positions [0] + 180f;
            positions [i + 1] = positions [1] + 28f;
            if (((GameState.frameCounter & 15) == 0) || (GameState.childTapped)) {
               GameState.soundFlags |= 0x100;
            }
         }
      }
   }


   // Moves a child forward and frees it when it hits an item, the terrain
   // or an enemy, or when it leaves the screen.

   private void updateType2 (int structIndex) {

      // Each test probes the centre of the child's 64-unit cell, 32 in from its x and y.
      if (collectItem ((int) positions [structIndex + 0] + 32,
                       (int) positions [structIndex + 1] + 32) != 0) {
         freeSlot (structIndex);
         childCount --;
         return;
      }
      if (checkCeilingHit ((int) positions [structIndex + 0] + 32,
                           (int) positions [structIndex + 1] + 32) != 0) {
         freeSlot (structIndex);
         childCount --;
         return;
      }
      else if (checkProximity (structIndex) != 0) {
         freeSlot (structIndex);
         childCount --;
         return;
      }
      // Past two cells short of the right edge, the record is freed; the move below still runs on
      // the freed record.
      if (positions [structIndex] >= GameState.scrollX + (GameState.viewCols - 2) * 64) {
         freeSlot (structIndex);
         childCount --;
      }
      // Children travel 32.25 per update, 24 faster than the player's 8.25.
      positions [structIndex + 0] += 129f / 4;
   }


   /**
    * Caps live bombs at 2 and drops one 64 ahead of and 64 below the player on table 2; the drop
    * sound starts here and stops in updateType3 when the last bomb ends.
    */
   private void spawnBullet () {

      int i;

      if (bombCount < 2) {
         i = findFreeSlot ();
         if (i != - 1) {
            initSlot (i, 3);
            bombCount ++;
            positions [i + 0] = positions [0] + 64f;
            positions [i + 1] = positions [1] + 64f;
            setAnimation (i, 2);
            if (! GameState.paused) {
               SoundManager.startBombDrop ();
            }
         }
      }
   }


   private void spawnFromMap () {

      int  i;
      int  retCode, pos, size, xx, yy;

      // The delay is reloaded only on expiry, by mode and level; the scan below then launches the
      // first type 2 map item it finds ahead as a live type 4 object.
      groundTimer --;
      if (groundTimer != 0) {
         return;
      }
      if (GameState.hintShown && (GameState.difficultyMode == 0)) {
         if (GameState.levelIndex == 0) {
            groundTimer = 140;
         }
         else if (GameState.levelIndex == 1) {
            groundTimer = 90;
         }
         else {
            groundTimer = 80;
         }
         if (GameState.halfRound) {
            if (GameState.levelIndex == 0) {
               groundTimer = 95;
            }
            else if (GameState.levelIndex == 1) {
               groundTimer = 85;
            }
            else {
               groundTimer = 75;
            }
         }
         // In hint mode with difficulty 0, nothing launches before scrollX 4000, though the timer
         // still reloads.
         if (GameState.scrollX < 4000) {
            return;
         }
      }
      else {
         if (GameState.levelIndex >= 6) {
            groundTimer = 58;
         }
         else if (GameState.levelIndex == 0) {
            groundTimer = 74;
         }
         else if (GameState.levelIndex == 1) {
            groundTimer = 68;
         }
         else {
            groundTimer = 64;
         }
      }
      // Map entries are type and row pairs per 128-unit column, so pos and xx both point three
      // columns ahead of the left edge. Example: scrollX 1000 is column 7, giving pos 7 * 2 + 6 =
      // 20 and xx 896 + 384 = 1280, which is column 10.
      pos = (int) GameState.scrollX;
      pos /= 128;
      pos *= 2;
      pos += 6;
      xx = (int) GameState.scrollX & ~0x7f;
      xx += 384;
      // Bonus levels start the scan further ahead and check fewer columns: level 1 starts 9
      // columns further on and checks 5.
      retCode = GameView.gamesHelper.getBonusLevel ();
      if (retCode == 1) {
         pos += 18;
         xx += 1152;
         size = 5;
      }
      else if (retCode == 2) {
         pos += 14;
         xx += 896;
         size = 7;
      }
      else if (retCode == 3) {
         pos += 10;
         xx += 640;
         size = 9;
      }
      else {
         size = 10;
      }
      for (i = 0; i < size; i ++) {
         if (GameState.objectData [pos] != 2) {
            pos += 2;
            xx += 128;
            continue;
         }
         // The row byte is in units of 8. The item is then removed from both the map and the board
         // cells, so later scans and hit tests no longer find it.
         yy = (int) (GameState.objectData [pos + 1] & 255);
         yy *= 8;
         spawnType4 (xx, yy);
         GameState.objectData [pos + 1] = GameState.objectData [pos] = 0;
         clearSpawnMarks (xx, yy);
         break;
      }
   }


   private void spawnFlyerTimer () {

      // Same countdown scheme as spawnFromMap; the hint-mode delays are longer, and bonus levels
      // use 150.
      if (-- flyerTimer != 0) {
         return;
      }
      if (GameState.hintShown && (GameState.difficultyMode == 0)) {

         if (GameState.levelIndex == 0) {
            flyerTimer = 130;
         }
         else if (GameState.levelIndex == 1) {
            flyerTimer = 100;
         }
         else {
            flyerTimer = 90;
         }
         if (GameState.halfRound) {
            if (GameState.levelIndex == 0) {
               flyerTimer = 115;
            }
            else if (GameState.levelIndex == 1) {
               flyerTimer = 100;
            }
            else {
               flyerTimer = 90;
            }
         }
         if (GameView.gamesHelper.getBonusLevel () != 0) {
            flyerTimer = 150;
         }
      }
      else {
         if (GameState.levelIndex >= 6) {
            flyerTimer = 85;
         }
         else if (GameState.levelIndex == 0) {
            flyerTimer = 90;
         }
         else if (GameState.levelIndex == 1) {
            flyerTimer = 90;
         }
         else {
            flyerTimer = 88;
         }
      }
      // A type 5 appears at y 720, three cells short of the right edge plus a random 0 to 248 in
      // steps of 8.
      spawnType5 (((GameState.random.nextInt () & 31) * 8) +
                  (int) GameState.scrollX + (GameState.viewCols - 3) * 64, 720);
   }


   private void spawnWalkerTimer () {

      if (-- walkerTimer != 0) {
         return;
      }

      if (GameState.hintShown && (GameState.difficultyMode == 0)) {

         if (GameState.levelIndex == 0) {
            walkerTimer = 56;
         }
         else if (GameState.levelIndex == 1) {
            walkerTimer = 25;
         }
         else {
            walkerTimer = 20;
         }
         if (GameState.halfRound) {
            if (GameState.levelIndex == 0) {
               walkerTimer = 29;
            }
            else if (GameState.levelIndex == 1) {
               walkerTimer = 22;
            }
            else {
               walkerTimer = 18;
            }
         }
         if (GameView.gamesHelper.getBonusLevel () != 0) {
            walkerTimer = 85;
         }
      }
      else {
         if (GameState.levelIndex >= 6) {
            walkerTimer = 15;
         }
         else if (GameState.levelIndex == 0) {
            walkerTimer = 16;
         }
         else if (GameState.levelIndex == 1) {
            walkerTimer = 16;
         }
         else {
            walkerTimer = 15;
         }
      }
      // A type 6 appears two cells short of the right edge, at a y from 4 to 1024 in steps of 4,
      // mixing the game's generator with the clock.
      spawnType6 ((int) GameState.scrollX +
                  (GameState.viewCols - 2) * 64,
                  4 + ((((GameState.random.nextInt () + 
                        (int) System.currentTimeMillis () * 57) & 255)) * 4));
   }


   private void updateType3 (int structIndex) {

      // Bombs keep pace with the player only while runState is 0.
      if (GameState.runState == 0) {
         positions [structIndex] += 33f / 4;
      }
      if (collectItem ((int) positions [structIndex] + 32,
                       (int) positions [structIndex + 1] + 32) != 0) {
         // A hit turns the bomb into an explosion 64 higher, in the same record, and lowers the
         // bomb count; the drop sound stops with the last bomb. Only a terrain hit adds sound bit
         // 0x40.
         objectData [structIndex] = 7;
         setAnimation (structIndex, 6);
         positions [structIndex + 1] -= 64;
         bombCount --;
         if (bombCount == 0) {
            SoundManager.stopBombDrop ();
         }
         return;
      }
      else if (checkCeilingHit ((int) positions [structIndex] + 32,
                                (int) positions [structIndex + 1] + 32) != 0) {
         objectData [structIndex] = 7;
         setAnimation (structIndex, 6);
         positions [structIndex + 1] -= 64;
         bombCount --;
         GameState.soundFlags |= 0x40;
         if (bombCount == 0) {
            SoundManager.stopBombDrop ();
         }
         return;
      }
      else if (checkProximity (structIndex) != 0) {
         objectData [structIndex] = 7;
         setAnimation (structIndex, 6);
         positions [structIndex + 1] -= 64;
         bombCount --;
         if (bombCount == 0) {
            SoundManager.stopBombDrop ();
         }
         return;
      }
      animateSprite (structIndex);
      // Falling past y 1536 frees the bomb without an explosion.
      if (positions [structIndex + 1] >= 1536) {
         freeSlot (structIndex);
         bombCount --;
         if (bombCount == 0) {
            SoundManager.stopBombDrop ();
         }
      }
   }


   /**
    * Shared by the type 4 to 6 spawners: take a record or give up silently, place it, track it as
    * an enemy and start its frame table. If all 20 tracking entries are full, the object still
    * moves but is never tested for collisions.
    */
   private void spawnType4 (int x, int y) {

      int i;

      i = findFreeSlot ();
      if (i == -1) {
         return;
      }
      initSlot (i, 4);
      positions [i + 0] = x;
      positions [i + 1] = y;
      addChild (i);
      setAnimation (i, 3);
   }


   private void updateType4 (int structIndex) {

      animateSprite (structIndex);
      // The object is freed once it is 128 left of the scroll position or 128 above the top; only
      // stage 4 and up in difficulty 0 lets it explode on terrain.
      if ((positions [structIndex + 0] - GameState.scrollX <= -128) ||
          (positions [structIndex + 1] <= - 128)) {
         freeSlot (structIndex);
         removeChild (structIndex);
         return;
      }
      if (GameState.stageIndex < 4 || (GameState.difficultyMode != 0)) {
         return;
      }
      checkLanding (structIndex);
   }


   private void spawnType5 (int x, int y) {

      int i;

      i = findFreeSlot ();
      if (i == -1) {
         return;
      }
      initSlot (i, 5);
      positions [i + 0] = x;
      positions [i + 1] = y;
      addChild (i);
      setAnimation (i, 4);
   }


   private void updateType5 (int structIndex) {

      animateSprite (structIndex);
      // Types 5 and 6 are freed and untracked once they are 128 units left of the scroll position.
      if (positions [structIndex + 0] - GameState.scrollX <= -128) {
         freeSlot (structIndex);
         removeChild (structIndex);
      }
   }


   private void spawnType6 (int x, int y) {

      int i;

      i = findFreeSlot ();
      if (i == -1) {
         return;
      }
      initSlot (i, 6);
      positions [i + 0] = x;
      positions [i + 1] = y;
      addChild (i);
      setAnimation (i, 5);
   }


   private void updateType6 (int structIndex) {

      animateSprite (structIndex);
      if (positions [structIndex + 0] - GameState.scrollX <= -128) {
         freeSlot (structIndex);
         removeChild (structIndex);
      }
   }


   /**
    * Explosions are not tracked, so nothing collides with them.
    */
   private void spawnType7 (int x, int y) {

      int i;

      i = findFreeSlot ();
      if (i == -1) {
         return;
      }
      initSlot (i, 7);
      positions [i + 0] = x;
      positions [i + 1] = y;
      setAnimation (i, 6);
   }


   private void updateType7 (int structIndex) {

      animateSprite (structIndex);
      // The record is freed on the update where table 6 reaches 255, the 13th after spawning, or
      // earlier if it scrolls off.
      if ((objectData [structIndex + 1] & 16) == 0) {
         freeSlot (structIndex);
      }
      else if (positions [structIndex + 0] - GameState.scrollX <= - 128) {
         freeSlot (structIndex);
      }
   }


   /**
    * Bonus marker showing sprite 12 plus item, so items 0 to 2 show sprites 12 to 14; it has no
    * animation.
    */
   private void spawnType8 (int x, int y, int item) {

      int i;

      i = findFreeSlot ();
      if (i == -1) {
         return;
      }
      initSlot (i, 8);
      positions [i + 0] = x;
      positions [i + 1] = y;
      objectData [i + 2] = (short) (item + 12);
   }


   private void updateType8 (int structIndex) {

      // The age starts at 0 and is bumped after every update, so the marker is freed on its 57th
      // update, the first to see 56.
      if (objectData [structIndex + 3] >= 56) {
         freeSlot (structIndex);
      } 
      else if (positions [structIndex + 0] - GameState.scrollX <= - 128) {
         freeSlot (structIndex);
      }
   }


   void draw (Canvas canvas) {

      int i;
      int structIndex, item, x, y, w, h, offset;
      float scale;
      double wd;

      // World units become pixels at cellSize / 64 (25 / 1600), shifted 10 cells right in touch
      // mode 1.
      scale = GameState.cellSize * 25 / 1600f;
      offset = (GameState.touchMode == 1) ? (GameState.cellSize * 10) : 0;
      structIndex = 0;
      for (i = 0; i < 32; i ++, structIndex += 8) {

         if (objectData [structIndex] == 0) {
            continue;
         }
         x = (int) ((positions [structIndex + 0] - GameState.scrollX) * scale);
         y = (int) (positions [structIndex + 1] * scale);
         x += offset;
         if (i == 0) {
            GameState.playerScreenX = x;
            GameState.playerScreenY = y;
         }
         // The sprite index times 4 locates its spriteCoords entry. Setting it to 0 draws a
         // zero-size rectangle, which hides objects past the right margin (two cells for children,
         // three for the rest) or, in touch mode 1, more than a cell left of the scroll position.
         item = objectData [structIndex + 2] * 4;
         if (objectData [structIndex + 0] == 2) {
            if (positions [structIndex + 0] >
                GameState.scrollX + (GameState.viewCols - 2) * 64) {
               item = 0;
            }
         }
         else {
            if (positions [structIndex + 0] >
                GameState.scrollX + (GameState.viewCols - 3) * 64) {
               item = 0;
            }
         }
         if ((GameState.touchMode == 1) &&
             (positions [structIndex + 0] < GameState.scrollX - 64)) {
            item = 0;
         }
         // The source rectangle is scaled to the scaled sheet. Left and top are rounded, width is
         // truncated, and height is cut by half a unit, so with uiScale 1.5 a sprite 128 high
         // becomes 191. The destination keeps that pixel size, so sprites are sized by uiScale,
         // not by the world-to-pixel factor.
         wd = spriteCoords [item] * GameState.uiScale;
         srcRect.left = (int) (wd + 0.5);
         wd = spriteCoords [item + 1] * GameState.uiScale;
         srcRect.top = (int) (wd + 0.5);
         wd = spriteCoords [item + 2] * GameState.uiScale;
         w = (int) wd;
         wd = spriteCoords [item + 3] * GameState.uiScale;
         h = (int) (wd - 0.5);
         srcRect.right = srcRect.left + w;
         srcRect.bottom = srcRect.top + h;
         dstRect.left = x;
         dstRect.top = y;
         dstRect.right = dstRect.left + w;
         dstRect.bottom = dstRect.top + h;
         canvas.drawBitmap (spriteSheet, srcRect, dstRect, null);
      }
   }


   /**
    * Returns the handle (record number times 8) of the lowest free record and counts it as active,
    * or -1 when 32 are in use; the caller fills it with initSlot.
    */
   private int findFreeSlot () {

      int i, j;

      if (activeCount == 32) {
         return - 1;
      }
      for (i = 0, j = 0; j < 32; j ++, i += 8) {
         if (objectData [i] == 0) {
            activeCount ++;
            return i;
         }
      }
      return - 1;
   }


   /**
    * Clears only the type code; the rest stays until initSlot overwrites it. Tracking and shot
    * counts are left to the caller.
    */
   private void freeSlot (int structIndex) {

      objectData [structIndex] = 0;
      activeCount --;
   }


   /**
    * Zeroes all eight shorts, so flags, age and animation restart, then sets the starting sprite
    * for the type. Positions are not touched; callers set them.
    */
   private void initSlot (int structIndex, int type) {

      int i;

      for (i = 0; i < 8; i ++) {
         objectData [structIndex + i] = 0;
      }
      objectData [structIndex] = (short) type;
      switch (objectData [structIndex]) {
      case 1:
         objectData [structIndex + 2] = 15;
         break;
      case 2:
         objectData [structIndex + 2] = 22;
         break;
      case 3:
         objectData [structIndex + 2] = 23;
         break;
      case 4:
         objectData [structIndex + 2] = 1;
         break;
      case 5:
         objectData [structIndex + 2] = 3;
         break;
      case 6:
         objectData [structIndex + 2] = 4;
         break;
      case 7:
         objectData [structIndex + 2] = 8;
         break;
      case 8:
         objectData [structIndex + 2] = 12;
         break;
      default:
         break;
      }
   }


   /**
    * Stores the handle in the first empty entry; if all 20 are taken, nothing is stored.
    */
   private void addChild (int index) {

      int i;

      for (i = 0; i < 20; i ++) {
         if (childSlots [i] == 0) {
            childSlots [i] = index;
            break;
         }
      }
   }


   /**
    * Clears the first entry holding the handle; an absent handle changes nothing.
    */
   private void removeChild (int index) {

      int i;

      for (i = 0; i < 20; i ++) {
         if (childSlots [i] == index) {
            childSlots [i] = 0;
            break;
         }
      }
   }


   void releaseChildren () {

      int i;

      // Frees every tracked enemy at once, except in stage 5 with difficulty 0, where they are
      // kept.
      if ((GameState.stageIndex == 5) && (GameState.difficultyMode == 0)) {
         return;
      }
      for (i = 0; i < 20; i ++) {
         if (childSlots [i] != 0) {
            freeSlot (childSlots [i]);
            childSlots [i] = 0;
         }
      }
   }


   // Frame tables hold triples of sprite, dy and dx; 255 ends the animation
   // and 254 jumps to the table index stored right after it.

   private void animateSprite (int structIndex) {

      int [] frames;
      int frame, j;
      float dx, dy;

      // Objects whose flag 16 is clear, because their table finished or was never started, stay
      // still here.
      if ((objectData [structIndex + 1] & 16) == 0) {
         return;
      }
      frames = frameTables [objectData [structIndex + 7]];
      frame = objectData [structIndex + 6];
      j = frames [frame];
      // On 255 the flag is cleared and the frame stays on the marker, so later calls return at
      // once. On 254 the jump target is read once, and the triple there is used in this same call.
      if (j == 255) {
         objectData [structIndex + 1] &= ~16;
      }
      else if (j == 254) {
         frame = frames [frame + 1];
         j = frames [frame];
      }
      if (j != 255) {
         objectData [structIndex + 2] = (short) j;
         dx = frames [frame + 2] * 8f;
         dy = frames [frame + 1] * 8f;
         // Bombs fall at 8.25 instead of the table's 8, and types 5 and 6 get the player's 8.25
         // forward step added to dx.
         if ((objectData [structIndex] == 3) && (dy != 0)) {
            dy = 33f / 4;
         }
         if (objectData [structIndex] == 5 ||
             objectData [structIndex] == 6) {
            dx += 33f / 4;
         }
         positions [structIndex] += dx;
         positions [structIndex + 1] += dy;
         // Example, table 4 at frame 0: sprite 3, dy 8, dx -16 + 8.25 = -7.75, and the frame
         // becomes 3.
         frame += 3;
      }
      objectData [structIndex + 6] = (short) frame;
   }


   /**
    * Starts the table from its first triple and sets flag 16; the first step happens on the next
    * animateSprite call.
    */
   private void setAnimation (int structIndex, int index) {

      objectData [structIndex + 7] = (short) index;
      objectData [structIndex + 6] = 0;
      objectData [structIndex + 1] |= 16;
   }


   /**
    * Terrain holds a top and bottom byte per 64-unit column, in units of 8. The result is 0 only
    * when y is strictly between them: with bytes 20 and 150 the open band is 160 to 1200, so y 500
    * gives 0 and y 160 gives 1.
    */
   private int checkCeilingHit (int x, int y) {

      int i, wd, tableIndex;

      tableIndex = x / 64;
      tableIndex *= 2;
      i = (GameState.terrainData [tableIndex] & 255) * 8;
      wd = (GameState.terrainData [tableIndex + 1] & 255) * 8;
      if ((y > i) && (y < wd)) {
         wd = 0;
      }
      else {
         wd = 1;
      }
      return wd;
   }


   private int collectItem (int x, int y) {

      int i, j, wd, rtc, t;

      // The hit counts only when y lies in the 128 units below the item's row. Types 1, 2, 4 and 8
      // score and are removed; any other type returns 0 and stays.
      i = x / 128;
      i *= 2;
      rtc = GameState.objectData [i + 1] & 255;
      if (rtc == 0) {
         return 0;
      }
      rtc *= 8;
      if ((y < rtc) || (y >= rtc + 128)) {
         return 0;
      }
      t = GameState.objectData [i];
      if (t == 1) {
         TextResources.addScore (150);
         // Type 1 also refuels by 48, capped at 255.
         GameState.fuel += 48;
         if (GameState.fuel > 255) {
            GameState.fuel = 255;
         }
         GameState.soundFlags |= 16;
         GameState.enemiesDestroyed ++;
      }
      else if (t == 2) {
         TextResources.addScore (50);
         GameState.soundFlags |= 32;
         GameState.enemiesDestroyed ++;
      }
      else if (t == 4) {
         GameState.soundFlags |= 16;
         GameState.enemiesDestroyed ++;
      }
      else if (t == 8) {
         TextResources.addScore (800);
         GameState.finishPending = true;
         GameState.soundFlags |= 16;
         GameState.enemiesDestroyed ++;
      }
      else {
         return 0;
      }
      // The map pair and board cells are cleared, and the effect is placed at the item's column
      // start and row.
      GameState.objectData [i + 1] = GameState.objectData [i] = 0;
      wd = x & ~0x7f;
      clearSpawnMarks (wd, rtc);
      if (t == 4) {
         // A random 0 to 3, with nonzero values stepped down, gives item 0 half the time and items
         // 1 and 2 a quarter each; the bonus is 100, 200 or 300.
         j = GameState.random.nextInt () & 3;
         if (j != 0) {
            j --;
         }
         spawnType8 (wd, rtc, j);
         TextResources.addScore ((j + 1) * 100);
      }
      else {
         spawnType7 (wd, rtc);
      }
      return 1;
   }


   private int checkProximity (int structIndex) {

      int i, deltaX, deltaY, rtc, parent;
      int minX, maxX, minY, maxY;

      // Tests a child or a bomb against each tracked type 4 and type 5 object, stopping at the
      // first hit; tracked type 6 objects match neither branch. The result is always 0 in stage 2.
      if (GameState.stageIndex == 2) {
         return 0;
      }
      parent = childSlots [0];
      rtc = 0;
      if (objectData [structIndex + 0] == 2) {
         for (i = 0; i < 20; i ++) {
            if (childSlots [i] == 0) {
               continue;
            }
            parent = childSlots [i];
            if (objectData [parent] == 4) {
               minY = 40;
               maxY = minY + 40;
               // Each window needs deltaY in (0, maxY] and deltaX in (0, maxX]. For a child
               // against type 4, that puts the child's y from more than 8 above to 72 below the
               // object's y, and its x within (-24, 24] of the object's x.
               deltaY = (int) (positions [structIndex + 1] -
                               32 - positions [parent + 1] + minY);
               if (deltaY <= 0 || deltaY > maxY) {
                  continue;
               }
               minX = 24;
               maxX = minX + 24;
               deltaX = (int) (positions [structIndex + 0] -
                               positions [parent + 0] + minX);
               if (deltaX <= 0 || deltaX > maxX) {
                  continue;
               }
               TextResources.addScore (80);
               GameState.soundFlags |= 0x20;
               GameState.enemiesDestroyed ++;
               rtc = 1;
            }
            else if (objectData [parent] == 5) {
               // For type 5 both windows are symmetric: the y difference in (-minY, minY] and the
               // x difference in (-minX, minX]. The y size depends on hintShown with
               // difficultyMode not 1, the x size on hintShown with difficultyMode 0, and both
               // shrink in half rounds.
               if (GameState.hintShown && (GameState.difficultyMode != 1)) {
                  if (! GameState.halfRound) {
                     minY = 40;
                     maxY = minY + 40;
                  }
                  else {
                     minY = 32;
                     maxY = minY + 32;
                  }
               }
               else {
                  minY = 24;
                  maxY = minY + 24;
               }
               deltaY = (int) (positions [structIndex + 1] -
                               positions [parent + 1] + minY);
               if (deltaY <= 0 || deltaY > maxY) {
                  continue;
               }
               if (GameState.hintShown && (GameState.difficultyMode == 0)) {
                  if (! GameState.halfRound) {
                     minX = 80;
                     maxX = minX + 80;
                  }
                  else {
                     minX = 64;
                     maxX = minX + 64;
                  }
               }
               else {
                  if (GameState.levelIndex == 0) {
                     minX = 56;
                     maxX = minX + 56;
                  }
                  else {
                     minX = 40;
                     maxX = minX + 40;
                  }
               }
               deltaX = (int) (positions [structIndex + 0] -
                               positions [parent + 0] + minX);
               if (deltaX <= 0 || deltaX > maxX) {
                  continue;
               }
               TextResources.addScore (100);
               GameState.soundFlags |= 0x10;
               GameState.enemiesDestroyed ++;
               rtc = 1;
            }
            if (rtc != 0) {
               break;
            }
         }
      }
      else {
         for (i = 0; i < 20; i ++) {
            if (childSlots [i] == 0) {
               continue;
            }
            parent = childSlots [i];
            if (objectData [parent] == 4) {
               // For bombs against type 4: the bomb's y minus the object's is in (-16, 88] and its
               // x difference in (-32, 40]; against type 5 they are (-40, 48] and (-48, 56].
               minY = 48;
               maxY = 104;
               deltaY = (int) (positions [structIndex + 1] -
                               positions [parent + 1] - 32 + minY);
               if (deltaY <= 0 || deltaY > maxY) {
                  continue;
               }
               minX = 32;
               maxX = minX + 40;
               deltaX = (int) (positions [structIndex + 0] -
                               positions [parent + 0] + minX);
               if (deltaX <= 0 || deltaX > maxX) {
                  continue;
               }
               TextResources.addScore (80);
               GameState.soundFlags |= 0x20;
               GameState.enemiesDestroyed ++;
               rtc = 1;
            }
            else if (objectData [parent] == 5) {
               minY = 40;
               maxY = minY + 48;
               deltaY = (int) (positions [structIndex + 1] -
                               positions [parent + 1] + minY);
               if (deltaY <= 0 || deltaY > maxY) {
                  continue;
               }
               minX = 48;
               maxX = minX + 56;
               deltaX = (int) (positions [structIndex + 0] -
                               positions [parent + 0] + minX);
               if (deltaX <= 0 || deltaX > maxX) {
                  continue;
               }
               TextResources.addScore (100);
               GameState.soundFlags |= 0x10;
               GameState.enemiesDestroyed ++;
               rtc = 1;
            }
            if (rtc != 0) {
               break;
            }
         }
      }
      // A hit turns the object into an explosion in place, nudges a type 4 16 units right, and
      // stops tracking it so later checks skip it.
      if (rtc != 0) {
         if (objectData [parent] == 4) {
            positions [parent + 0] += 16;
         }
         objectData [parent + 0] = 7;
         setAnimation (parent, 6);
         removeChild (parent);
         return 1;
      }
      return 0;
   }


   private int isTerrainClear () {

      int wd, tableIndex, i, j, yTop, yBottom;

      // Returns 1 if the player's body span, y + 40 to y + 88, touches or passes the top or bottom
      // of any of three 64-unit columns starting at x + 96. Example: x 1000 gives column 1096 / 64
      // = 17, so columns 17, 18 and 19 are checked.
      yTop = (int) positions [1] + 40;
      yBottom = (int) positions [1] + 88;
      wd = (int) positions [0] + 32 + 64;
      tableIndex = wd / 64;
      tableIndex *= 2;
      i = (GameState.terrainData [tableIndex] & 255) * 8;
      j = (GameState.terrainData [tableIndex + 1] & 255) * 8;
      if ((yTop <= i) || (yBottom >= j)) {
         return 1;
      }
      tableIndex += 2;
      i = (GameState.terrainData [tableIndex] & 255) * 8;
      j = (GameState.terrainData [tableIndex + 1] & 255) * 8;
      if ((yTop <= i) || (yBottom >= j)) {
         return 1;
      }
      tableIndex += 2;
      i = (GameState.terrainData [tableIndex] & 255) * 8;
      j = (GameState.terrainData [tableIndex + 1] & 255) * 8;
      if ((yTop <= i) || (yBottom >= j)) {
         return 1;
      }
      return 0;
   }


   private int checkItemAt () {

      int i, x, wd, rtc;

      // Looks 256 ahead of the player at y + 64. A map item in that column's 128-unit band both
      // ends the player's run, through the return, and is collected, scoring if its type is known.
      x = (int) positions [0] + 256;
      i = x / 128;
      i *= 2;
      wd = GameState.objectData [i + 1] & 255;
      if (wd == 0) {
         return 0;
      }
      wd *= 8;
      rtc = (int) positions [1] + 64;
      if ((rtc >= wd) && (rtc < wd + 128)) {
         collectItem (x, rtc);
         return 1;
      }
      return 0;
   }


   // Checks the player against the tracked enemies; a hit destroys the enemy.

   private int checkObjectAbove () {

      int i, parent, deltaX, deltaY, minX, maxX;

      for (i = 0; i < 20; i ++) {
         if (childSlots [i] == 0) {
            continue;
         }
         parent = childSlots [i];
         // A hit needs the player's y minus the enemy's in (-64, 64].
         deltaY = (int) (positions [1] - positions [parent + 1] + 64);
         if (deltaY <= 0 || deltaY > 128) {
            continue;
         }
         // The enemy's x must lie from 64 up to 192 ahead of the player normally, from 40 up to
         // 216 in half rounds, and from 8 up to 248 without the hint settings.
         maxX = 128;
         if (GameState.hintShown && (GameState.difficultyMode != 1)) {
            if (! GameState.halfRound) {
               minX = 64;
            }
            else {
               minX = 88;
               maxX = 176;
            }
         }
         else {
            minX = 120;
            maxX = 240;
         }
         deltaX = (int) (positions [0] + 128 - positions [parent + 0] + minX);
         if (deltaX <= 0 || deltaX > maxX) {
            continue;
         }
         // Any tracked type counts here, scoring 80 for type 4 and 100 otherwise; no sound bit is
         // set here, because updatePlayer sets bit 16.
         if (objectData [parent] == 4) {
            TextResources.addScore (80);
         }
         else {
            TextResources.addScore (100);
         }
         GameState.enemiesDestroyed ++;
         if (objectData [parent] == 4) {
            positions [parent + 0] += 16;
         }
         objectData [parent + 0] = 7;
         setAnimation (parent, 6);
         removeChild (parent);
         return 1;
      }
      return 0;
   }


   private int checkLanding (int structIndex) {

      int wd, tableIndex, rtc;

      // Compares a type 4 object's y with the terrain top one column ahead (x + 64); at or above
      // it, the object explodes 16 further right with sound bit 0x40.
      rtc = (int) positions [structIndex + 1];
      tableIndex = (int) positions [structIndex + 0] + 64;
      tableIndex /= 64;
      tableIndex *= 2;
      wd = GameState.terrainData [tableIndex] & 255;
      wd *= 8;
      if (rtc <= wd) {
         positions [structIndex + 0] += 16;
         objectData [structIndex + 0] = 7;
         setAnimation (structIndex, 6);
         removeChild (structIndex);
         GameState.soundFlags |= 0x40;
         return 1;
      }
      return 0;
   }


   void scrollBy (int stride) {

      int i;
      int structIndex, move;

      // Shifts only children and bombs left by stride; every other type keeps its world x.
      structIndex = 0;
      for (i = 0; i < 32; i ++, structIndex += 8) {
         if (objectData [structIndex] == 0) {
            continue;
         }
         move = stride;
         if (objectData [structIndex] == 2) {
            positions [structIndex + 0] -= move / 1;
         }
         else if (objectData [structIndex] == 3) {
            positions [structIndex + 0] -= move / 1;
         }
      }
   }


   private void scheduleSpawns () {

      // Stages 0 and 3 launch from the map, stage 1 spawns type 5 and stage 2 spawns type 6.
      // Stages 4 and up also launch from the map, but only in difficulty 0 from level 2.
      if (GameState.stageIndex == 0 || GameState.stageIndex == 3) {
         spawnFromMap ();
      }
      else if (GameState.stageIndex == 1) {
         spawnFlyerTimer ();
      }
      else if (GameState.stageIndex == 2) {
         spawnWalkerTimer ();
      }
      if (GameState.stageIndex < 4 || (GameState.difficultyMode != 0)) {
         return;
      }
      if (GameState.levelIndex >= 2) {
         spawnFromMap ();
      }
   }


   private void clearSpawnMarks (int xx, int yy) {

      int mapSize;
      
      // Clears a 2 by 2 block in a grid of 64-unit cells 1484 wide, at the 128-aligned column of
      // xx and the row of yy. Example: xx 1280 and yy 320 give 20 + 5 * 1484 = 7440, clearing
      // 7440, 7441, 8924 and 8925.
      mapSize = ((xx & ~0x7f) / 64) + (yy / 64) * 1484;
      GameState.boardCells [mapSize] =
           GameState.boardCells [mapSize + 1] =
               GameState.boardCells [mapSize + 1484] =
                   GameState.boardCells [mapSize + 1485] = 0;
   }


   void updateFrame () {

      int y, spawnThreshold, tableIndex;

      // Steers the player without input while runState is 0: a random left or right pick every 64
      // frames, vertical steering after scrollX 1280, and occasional fire.
      if (GameState.runState != 0) {
         return;
      }
      if ((GameState.frameCounter & 63) == 0) {
         moveDirection = GameState.random.nextInt () & 1;
      }
      if (moveDirection != 0) {
         moveLeft ();
      }
      else {
         moveRight ();
      }
      y = (int) positions [1];
      // The target y is 384 above the terrain bottom eight columns ahead. Outside a band of 8
      // around it, a 1 in 16 chance per frame turns the ship toward it; moveUp raises y, so
      // direction 0 heads down the screen.
      tableIndex = ((int) positions [0] + 512) / 64;
      tableIndex *= 2;
      spawnThreshold = (GameState.terrainData [tableIndex + 1] & 255) * 8;
      spawnThreshold -= 16 * 24;
      if (GameState.scrollX > 1280) {
         if ((GameState.random.nextInt () & 15) == 0) {
            if (y < spawnThreshold - 8) {
               verticalDirection = 0;
            }
            else if (y > spawnThreshold + 8) {
               verticalDirection = 1;
            }
         }
         if (verticalDirection == 0) {
            moveUp ();
         }
         else {
            moveDown ();
         }
      }
      // Mask 51 keeps bits 0, 1, 4 and 5, so the test passes on frames 0, 4, 8 and 12 of every 64.
      // maybeSpawnChild also needs frameCounter & 7 == 0, so without a tap children come on frames
      // 0 and 8.
      if ((GameState.frameCounter & 51) == 0) {
         maybeSpawnChild ();
      }
      // Cooldown ticks come every 16th frame, so without a tap bombs come 19 ticks, or 304 frames,
      // apart.
      if ((GameState.frameCounter & 15) == 0) {
         tickShotCooldown ();
      }
   }


   private void avoidObstacles () {

      float x, y;
      int wd;

      // Probes by moving the player temporarily and calling isTerrainClear, restoring x and y
      // before any real move. Stage 1 skips this while y is under 800.
      x = positions [0];
      y = positions [1];
      if (GameState.stageIndex == 1) {
         if (y < 25 * 32) {
            return;
         }
      }
      // Except in stages 4 and 5, a probe 32 ahead and 8 lower comes first. A hit there climbs
      // 16.5 with two moveDown calls and, in hint mode with difficulty 0 up to column 205, also
      // backs off 16.5.
      if ((GameState.stageIndex != 4) && (GameState.stageIndex != 5)) {
         positions [0] += 32;
         positions [1] += 8;
         wd = isTerrainClear ();
         if (wd != 0) {
            positions [0] = x;
            positions [1] = y;
            moveDown ();
            moveDown ();
            wd = (int) GameState.scrollX;
            wd /= 64;
            if (GameState.hintShown && (GameState.difficultyMode == 0) && (wd <= 205)) {
               moveLeft ();
               moveLeft ();
            }
            return;
         }
         positions [0] = x;
         positions [1] = y;
      }
      // Then a probe 8 lower at the current x gets the same response.
      positions [1] += 8;
      wd = isTerrainClear ();
      if (wd != 0) {
         positions [1] = y;
         moveDown ();
         moveDown ();
         wd = (int) GameState.scrollX;
         wd /= 64;
         if (GameState.hintShown && (GameState.difficultyMode == 0) && (wd <= 205)) {
            moveLeft ();
            moveLeft ();
         }
         return;
      }
      positions [1] = y;
   }
}
