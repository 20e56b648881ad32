package com.appodeal.ads;

import android.app.Activity;

/**
 * Stand-in for the Appodeal ad SDK, which no registry serves. It shows no ad: an ad type becomes
 * loaded once cached (interstitials are cached on their own), and showing a rewarded video reports
 * it watched, or not, to the listener that the app registers.
 */
public class Appodeal {

    public static final int INTERSTITIAL = 3;
    public static final int REWARDED_VIDEO = 8;

    /** Whether the ad network has an ad to give when asked; false makes every cache find none. */
    public static boolean adsAvailable = true;
    /** Whether the player watches a shown video to its end. */
    public static boolean watchToEnd = true;

    private static boolean videoLoaded;
    private static VideoListener videoListener;

    /** What the app hears of a shown rewarded video. */
    public interface VideoListener {
        void onVideoClosed(boolean finished);
    }

    public static void setVideoListener(VideoListener listener) {
        videoListener = listener;
    }

    public static void cache(Activity activity, int adType) {
        if (adType == REWARDED_VIDEO) {
            videoLoaded = adsAvailable;
        }
    }

    public static boolean isLoaded(int adType) {
        return adType == REWARDED_VIDEO ? videoLoaded : adsAvailable;
    }

    public static void show(Activity activity, int adType) {
        if (!isLoaded(adType)) {
            return;
        }
        if (adType == REWARDED_VIDEO) {
            videoLoaded = false;
            if (videoListener != null) {
                // Called before show returns, unlike the SDK, which reports a rewarded video only
                // once the player has closed it.
                videoListener.onVideoClosed(watchToEnd);
            }
        }
    }
}
