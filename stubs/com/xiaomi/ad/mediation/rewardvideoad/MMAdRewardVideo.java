// Stand-in for the Xiaomi ad mediation SDK (an ad service, not served): each load hands a new ad
// to the listener on the main thread, as the SDK does.
package com.xiaomi.ad.mediation.rewardvideoad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;

public class MMAdRewardVideo {
    /** Set only by a test's own call: the next load reports a null ad ("null") or a load error ("error"). */
    public static String nextLoad;

    private final String tagId;

    public MMAdRewardVideo(Context context, String tagId) {
        this.tagId = tagId;
    }

    public void onCreate() {
    }

    public void load(MMAdConfig config, RewardVideoAdListener listener) {
        String next = nextLoad;
        nextLoad = null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if ("error".equals(next)) {
                listener.onRewardVideoAdLoadError(new MMAdError(-100, "no ad for " + tagId));
            } else {
                listener.onRewardVideoAdLoaded("null".equals(next) ? null : new MMRewardVideoAd());
            }
        });
    }

    public interface RewardVideoAdListener {
        void onRewardVideoAdLoaded(MMRewardVideoAd ad);

        void onRewardVideoAdLoadError(MMAdError error);
    }
}
