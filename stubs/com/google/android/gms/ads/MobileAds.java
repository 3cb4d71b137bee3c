// Stand-in for the Google Mobile Ads SDK's MobileAds: there is nothing to start, so it reports ready at once.
package com.google.android.gms.ads;

import adinit.InitListener;
import adinit.InitStatus;
import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, InitListener listener) {
        if (listener != null) {
            listener.onInitialized(new InitStatus());
        }
    }
}
