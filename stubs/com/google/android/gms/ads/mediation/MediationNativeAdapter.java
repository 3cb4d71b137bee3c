// Stand-in for the Google Mobile Ads SDK's MediationNativeAdapter: a marker type for network extras.
package com.google.android.gms.ads.mediation;

public interface MediationNativeAdapter {
}
