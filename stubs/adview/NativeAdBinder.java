// Stand-in for the ads SDK's native ad binding helper.
package adview;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

public final class NativeAdBinder {
    private NativeAdBinder() {
    }

    public static void bind(NativeAd nativeAd, NativeAdView view) {
        view.setNativeAd(nativeAd);
    }
}
