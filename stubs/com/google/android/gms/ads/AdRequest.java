// Stand-in for the Google Mobile Ads SDK's AdRequest: only carries the network extras it is given.
package com.google.android.gms.ads;

import android.os.Bundle;
import com.google.android.gms.ads.mediation.MediationNativeAdapter;
import java.util.HashMap;
import java.util.Map;

/**
 * Unlike the Mobile Ads AdRequest, which also takes keywords and a content URL, this stub keeps
 * only network extras.
 */
public class AdRequest {
    final Map<Class<? extends MediationNativeAdapter>, Bundle> networkExtras;

    private AdRequest(Map<Class<? extends MediationNativeAdapter>, Bundle> networkExtras) {
        this.networkExtras = networkExtras;
    }

    public static class Builder {
        private final Map<Class<? extends MediationNativeAdapter>, Bundle> extras = new HashMap<>();

        public Builder addNetworkExtrasBundle(Class<? extends MediationNativeAdapter> adapter, Bundle extras) {
            this.extras.put(adapter, extras);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(new HashMap<>(extras));
        }
    }
}
