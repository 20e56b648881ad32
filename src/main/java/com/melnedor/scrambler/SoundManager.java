/*
 * Loads the game's WAV assets into one SoundPool and turns the bits that game code ORs into
 * GameState.soundFlags into one-shot plays and looped streams. loadSounds must run after the
 * constructor, which creates the pool. playSounds is the per-frame step: it plays each one-shot
 * whose bit is set, starts or stops the four loops to match their bits, and then clears the flags.
 * A loop therefore keeps running only while its bit is set again before every call. The pool and
 * several sound and stream ids are static, so the bomb-drop methods work without an instance and
 * always use the pool made by the latest constructor.
 */
package com.melnedor.scrambler;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.IOException;

class SoundManager {

    /**
     * Shared by all instances and by the static methods; each constructor call replaces it.
     */
    private static SoundPool soundPool;

    // loop tracking
    private int engineSoundId;
    /**
     * Each looping flag records that its stream was started and not yet stopped, so a stop call
     * only stops a stream that exists and a start is skipped while the loop is already running.
     */
    private boolean engineLooping = false;

    // stream ids for special sounds
    private static int bombStreamId;
    private static int meteorStreamId;
    private static int lowFuelStreamId;
    private static int ufoStreamId;
    private static int engineStreamId;
    private static int startStreamId;

    // sound ids
    private int exBigSoundId;
    private int exHissSoundId;
    private int exSmallSoundId;
    private int freeLifeSoundId;
    private int lowFuelSoundId;
    private int machineGunSoundId;
    private int meteorSoundId;
    private int selectSoundId;
    private int selectNoSoundId;
    private int startSoundId;
    private int ufoSoundId;

    private static int bombDropSoundId;

    private boolean lowFuelLooping = false;
    private boolean ufoLooping = false;
    private boolean meteorLooping = false;
    /**
     * Calls left before the 0x100 sound may play again; playSounds sets it to 10 and counts it
     * down once per call.
     */
    private int selectCooldown = 0;

    private static int insertCoinSoundId;
    private static int rewardVideoSoundId;
    private static int congratsSoundId;
    /**
     * Stream ids kept so that the reward and level-end sounds can be stopped later; 0 means the
     * sound was never started.
     */
    private static int rewardStreamId;
    private static int congratsStreamId;

    private static int congratsIntroSoundId;

    SoundManager(Context context) {
        // Allows up to 10 simultaneous streams on the music stream type.
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        meteorLooping = false;
        ufoLooping = false;
        lowFuelLooping = false;
        engineLooping = false;
        // Clearing soundFlags drops any requests that were queued before this pool existed.
        GameState.soundFlags = 0;
        selectCooldown = 0;
    }

    /**
     * Each asset has its own try block, so a missing file only leaves its id at 0 while the rest
     * still load. SoundPool.load returns at once and decodes in the background, so a play right
     * after this may be silent.
     */
    void loadSounds(Context context) {
        AssetManager am = context.getAssets();

        AssetFileDescriptor afd;
        try {
            afd = am.openFd("ENGINES.wav");
            engineSoundId = soundPool.load(afd, 0);
            afd.close();
        } catch (IOException e) {
            doNothing();
        }

        try {
            afd = am.openFd("EXBIG.wav");
            exBigSoundId = soundPool.load(afd, 0);
            afd.close();
        } catch (IOException e) {
            doNothing();
        }

        try {
            afd = am.openFd("EXHISS.wav");
            exHissSoundId = soundPool.load(afd, 0);
            afd.close();
        } catch (IOException e) {
            doNothing();
        }

        try {
            afd = am.openFd("EXSMALL.wav");
            exSmallSoundId = soundPool.load(afd, 0);
            afd.close();
        } catch (IOException e) {
            doNothing();
        }

        try {
            afd = am.openFd("FREELIFE.wav");
            freeLifeSoundId = soundPool.load(afd, 0);
            afd.close();
        } catch (IOException e) {
            doNothing();
        }

        try {
            afd = am.openFd("LOWFUEL.wav");
            lowFuelSoundId = soundPool.load(afd, 0);
            afd.close();
        } catch (IOException e) {
            doNothing();
        }

        try {
            afd = am.openFd("MACHGUNS.wav");
            machineGunSoundId = soundPool.load(afd, 0);
            afd.close();
        } catch (IOException e) {
            doNothing();
        }

        try {
            afd = am.openFd("METEORS.wav");
            meteorSoundId = soundPool.load(afd, 0);
            afd.close();
        } catch (IOException e) {
            doNothing();
        }

        try {
            afd = am.openFd("SELECT.wav");
            selectSoundId = soundPool.load(afd, 0);
            afd.close();
        } catch (IOException e) {
            doNothing();
        }

        try {
            afd = am.openFd("SELECT_NO.wav");
            selectNoSoundId = soundPool.load(afd, 0);
            afd.close();
        } catch (IOException e) {
            doNothing();
        }

        try {
            afd = am.openFd("STARTTHM.wav");
            startSoundId = soundPool.load(afd, 0);
            afd.close();
        } catch (IOException e) {
            doNothing();
        }

        try {
            afd = am.openFd("UFOS.wav");
            ufoSoundId = soundPool.load(afd, 0);
            afd.close();
        } catch (IOException e) {
            doNothing();
        }

        try {
            afd = am.openFd("BOMBDROP.wav");
            bombDropSoundId = soundPool.load(afd, 0);
            afd.close();
        } catch (IOException e) {
            doNothing();
        }

        try {
            afd = am.openFd("INSERTCOIN.wav");
            insertCoinSoundId = soundPool.load(afd, 0);
            afd.close();
        } catch (IOException e) {
            doNothing();
        }

        try {
            afd = am.openFd("reward_video.wav");
            rewardVideoSoundId = soundPool.load(afd, 0);
            afd.close();
        } catch (IOException e) {
            doNothing();
        }

        try {
            afd = am.openFd("CONGRATS.wav");
            congratsSoundId = soundPool.load(afd, 0);
            afd.close();
        } catch (IOException e) {
            doNothing();
        }

        try {
            afd = am.openFd("CONGRATS_INTRO.wav");
            congratsIntroSoundId = soundPool.load(afd, 0);
            afd.close();
        } catch (IOException e) {
            doNothing();
        }
    }

    /**
     * Stops every loop, the bomb drop, and the level-end sound if it was ever started; unlike
     * stopAllSounds, it leaves the start and reward sounds playing.
     */
    void updateLoops() {
        stopEngineLoop();
        stopLowFuelLoop();
        stopUfoLoop();
        stopMeteorLoop();
        stopBombDrop();
        // the level-end fanfare loops until the next round starts
        if (congratsStreamId != 0) {
            soundPool.stop(congratsStreamId);
        }
    }

    private void doNothing() {
    }

    void playSounds() {
        // When paused or muted, every request is dropped for this call; this also stops every
        // running loop below, since their bits then read as clear.
        if (GameState.paused || GameState.muted) {
            GameState.soundFlags = 0;
        }

        // One-shot bits play their sound once at full volume; several can fire in the same call.
        if (GameState.soundFlags != 0) {
            if ((GameState.soundFlags & 2) != 0) {
                soundPool.play(selectSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
            }
            if ((GameState.soundFlags & 0x20000) != 0) {
                soundPool.play(selectNoSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
            }
            if ((GameState.soundFlags & 0x8000) != 0) {
                soundPool.play(insertCoinSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
            }
            if ((GameState.soundFlags & 0x10000) != 0) {
                rewardStreamId = soundPool.play(rewardVideoSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
            }
            if ((GameState.soundFlags & 0x200) != 0) {
                // Loop count -1 repeats the sound until soundPool.stop is called; updateLoops and
                // stopAllSounds stop it through congratsStreamId.
                congratsStreamId = soundPool.play(congratsSoundId, 1.0f, 1.0f, 0, -1, 1.0f);
            }
            if ((GameState.soundFlags & 4) != 0) {
                startStreamId = soundPool.play(startSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
            }
            if ((GameState.soundFlags & 8) != 0) {
                soundPool.play(freeLifeSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
            }
            if ((GameState.soundFlags & 0x10) != 0) {
                soundPool.play(exBigSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
            }
            if ((GameState.soundFlags & 0x20) != 0) {
                soundPool.play(exHissSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
            }
            if ((GameState.soundFlags & 0x40) != 0) {
                soundPool.play(exSmallSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
            }
            // The 0x100 sound plays at most once every 10 calls, and requests in between are
            // dropped, not queued. Example: it plays on call 0, the cooldown set to 10 reaches 0
            // by call 10, and it may play again then.
            if ((GameState.soundFlags & 0x100) != 0 && selectCooldown == 0) {
                soundPool.play(machineGunSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
                selectCooldown = 10;
            }
        }

        // Counts down on every call, including calls with no flags set, so the limit follows the
        // number of calls rather than the number of requests.
        if (selectCooldown != 0) {
            selectCooldown--;
        }

        // Each loop follows its bit on every call: a set bit starts the loop only if it isn't
        // running, and a clear bit stops it. The engine and low-fuel loops use priority 2 and the
        // UFO and meteor loops use 1, so SoundPool drops the lower-priority streams first when all
        // 10 are busy.
        if ((GameState.soundFlags & 0x800) != 0) {
            if (!engineLooping) startEngineLoop();
        } else {
            stopEngineLoop();
        }

        if ((GameState.soundFlags & 0x400) != 0) {
            if (!lowFuelLooping) startLowFuelLoop();
        } else {
            stopLowFuelLoop();
        }

        if ((GameState.soundFlags & 0x2000) != 0) {
            if (!ufoLooping) startUfoLoop();
        } else {
            stopUfoLoop();
        }

        if ((GameState.soundFlags & 0x4000) != 0) {
            if (!meteorLooping) startMeteorLoop();
        } else {
            stopMeteorLoop();
        }

        // Flags are cleared at the end, so callers must set the loop bits again before each call
        // to keep those loops going.
        GameState.soundFlags = 0;
    }

    /**
     * Plays directly rather than through soundFlags, so it ignores pause and checks only mute.
     */
    void playIntroJingle() {
        if (!GameState.muted) {
            soundPool.play(congratsIntroSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
        }
    }

    /**
     * Runs a full playSounds pass at once, so any other flags already queued are played and
     * cleared too, and every loop whose bit is clear is stopped.
     */
    void queueSelectSound() {
        GameState.soundFlags |= 2;
        playSounds();
    }

    void queueSelectNoSound() {
        GameState.soundFlags |= 0x20000;
        playSounds();
    }

    /**
     * Stops any earlier bomb stream first so that only one plays; bombSoundActive marks the stream
     * for stopBombDrop.
     */
    static void startBombDrop() {
        if (GameState.muted) return;
        stopBombDrop();
        bombStreamId = soundPool.play(bombDropSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
        GameState.bombSoundActive = 1;
    }

    static void stopBombDrop() {
        if (GameState.bombSoundActive != 0) {
            soundPool.stop(bombStreamId);
            GameState.bombSoundActive = 0;
        }
    }

    /**
     * Stopping first keeps at most one engine stream; loop -1 repeats it until it is stopped, and
     * the same pattern holds for the other loops.
     */
    private void startEngineLoop() {
        stopEngineLoop();
        engineStreamId = soundPool.play(engineSoundId, 1.0f, 1.0f, 2, -1, 1.0f);
        engineLooping = true;
    }

    private void stopEngineLoop() {
        if (engineLooping) {
            soundPool.stop(engineStreamId);
            engineLooping = false;
        }
    }

    private void startLowFuelLoop() {
        stopLowFuelLoop();
        lowFuelStreamId = soundPool.play(lowFuelSoundId, 1.0f, 1.0f, 2, -1, 1.0f);
        lowFuelLooping = true;
    }

    private void stopLowFuelLoop() {
        if (lowFuelLooping) {
            soundPool.stop(lowFuelStreamId);
            lowFuelLooping = false;
        }
    }

    private void startUfoLoop() {
        stopUfoLoop();
        ufoStreamId = soundPool.play(ufoSoundId, 1.0f, 1.0f, 1, -1, 1.0f);
        ufoLooping = true;
    }

    private void stopUfoLoop() {
        if (ufoLooping) {
            soundPool.stop(ufoStreamId);
            ufoLooping = false;
        }
    }

    private void startMeteorLoop() {
        stopMeteorLoop();
        meteorStreamId = soundPool.play(meteorSoundId, 1.0f, 1.0f, 1, -1, 1.0f);
        meteorLooping = true;
    }

    private void stopMeteorLoop() {
        if (meteorLooping) {
            soundPool.stop(meteorStreamId);
            meteorLooping = false;
        }
    }

    /**
     * Stops every tracked stream; the start, reward and level-end ids are checked against 0 so
     * that a sound never played is not passed to stop.
     */
    void stopAllSounds() {
        stopBombDrop();
        stopEngineLoop();
        stopLowFuelLoop();
        stopUfoLoop();
        stopMeteorLoop();
        if (startStreamId != 0) {
            soundPool.stop(startStreamId);
        }
        if (rewardStreamId != 0) {
            soundPool.stop(rewardStreamId);
        }
        if (congratsStreamId != 0) {
            soundPool.stop(congratsStreamId);
        }
    }

    /**
     * Streams are stopped before the pool is released; nothing can play through this pool
     * afterwards, and a new SoundManager creates a fresh one.
     */
    void release() {
        stopAllSounds();
        soundPool.release();
    }
}
