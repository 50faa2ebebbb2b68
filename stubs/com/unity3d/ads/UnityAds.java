// Stand-in for Unity Ads, which is not to be had here: no placement is ever ready, so none is shown.
package com.unity3d.ads;

import android.app.Activity;

public class UnityAds {
    /**
     * No constants here; the real enum has COMPLETED, SKIPPED and ERROR.
     */
    public enum FinishState {
    }

    public enum UnityAdsError {
    }

    public static void initialize(Activity activity, String gameId, boolean testMode) {
    }

    public static void addListener(IUnityAdsListener listener) {
    }

    public static void removeListener(IUnityAdsListener listener) {
    }

    public static boolean isReady(String placementId) {
        return false;
    }

    public static void show(Activity activity, String placementId) {
    }
}
