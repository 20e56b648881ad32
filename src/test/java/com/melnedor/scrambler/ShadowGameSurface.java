/*
 * Stands in for SurfaceView under Robolectric so the game's draw loop has somewhere to draw:
 * getHolder returns one holder whose Surface always reports valid, lockCanvas wraps a single
 * ARGB_8888 bitmap sized to the display, and unlockCanvasAndPost copies that bitmap into a static
 * frame the tests read through lastFrame(). A lock must come before a post, since the bitmap is
 * created on the first lock. The copy and lastFrame() both hold the class lock, so a reader never
 * gets a half-copied frame.
 */
package com.melnedor.scrambler;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.nio.ByteBuffer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host's part under Robolectric: a SurfaceView whose holder has a valid Surface and hands out
 * a Canvas over a Bitmap of the screen's size, keeping the last posted frame.
 */
@Implements(SurfaceView.class)
public class ShadowGameSurface extends ShadowSurfaceView {

    /**
     * Shared by every instance; written on the drawing thread and read on the test thread under
     * the class lock.
     */
    private static Bitmap lastFrame;
    /**
     * Transfer buffer of bitmap.getByteCount() bytes, reallocated together with lastFrame.
     */
    private static ByteBuffer framePixels;
    /** Frames at a display's pace; off, the tests run the game as fast as it draws. */
    static boolean paced;

    @RealObject
    private SurfaceView view;

    private final SurfaceHolder holder = new SurfaceHolder() {
        private final Surface surface = new Surface() {
            @Override
            public boolean isValid() {
                return true;
            }
        };
        private Bitmap bitmap;
        // Wall-clock time before which a paced lock waits; 0 at first, so the first lock never
        // waits.
        private long nextFrame;

        public Surface getSurface() {
            return surface;
        }

        public Canvas lockCanvas() {
            if (bitmap == null) {
                DisplayMetrics screen = view.getResources().getDisplayMetrics();
                // Made once at the display's size and reused for every frame, so each frame is
                // drawn over the previous one.
                bitmap = Bitmap.createBitmap(screen.widthPixels, screen.heightPixels, Bitmap.Config.ARGB_8888);
            }
            // Like a display's refresh, a frame is handed out at most every 16 ms.
            long wait = nextFrame - System.currentTimeMillis();
            if (paced && wait > 0) {
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            // Set even when unpaced, so switching paced on mid-run waits at most 16 ms.
            nextFrame = System.currentTimeMillis() + 16;
            return new Canvas(bitmap);
        }

        public Canvas lockCanvas(Rect dirty) {
            return lockCanvas();
        }

        public void unlockCanvasAndPost(Canvas canvas) {
            synchronized (ShadowGameSurface.class) {
                // One kept frame, overwritten each time: a new copy per frame fills native memory
                // faster than the collector frees it.
                if (lastFrame == null || lastFrame.getWidth() != bitmap.getWidth() || lastFrame.getHeight() != bitmap.getHeight()) {
                    lastFrame = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                    framePixels = ByteBuffer.allocate(bitmap.getByteCount());
                } else {
                    framePixels.rewind();
                    bitmap.copyPixelsToBuffer(framePixels);
                    framePixels.rewind();
                    lastFrame.copyPixelsFromBuffer(framePixels);
                }
            }
        }

        public Rect getSurfaceFrame() {
            // The view's laid-out size, which can differ from the bitmap's display size.
            return new Rect(0, 0, view.getWidth(), view.getHeight());
        }

        // Callbacks are discarded, so no caller is ever told of surface changes through this
        // holder.
        public void addCallback(Callback callback) {}

        public void removeCallback(Callback callback) {}

        public boolean isCreating() {
            return false;
        }

        public void setType(int type) {}

        public void setFixedSize(int width, int height) {}

        public void setSizeFromLayout() {}

        public void setFormat(int format) {}

        public void setKeepScreenOn(boolean screenOn) {}
    };

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    /** A copy of the last frame the game posted, or null. */
    static synchronized Bitmap lastFrame() {
        // A new immutable copy, so the caller can read its pixels while the game goes on posting.
        return lastFrame == null ? null : lastFrame.copy(Bitmap.Config.ARGB_8888, false);
    }
}
