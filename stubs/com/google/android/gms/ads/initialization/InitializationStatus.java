// Stand-in for the Google Mobile Ads SDK's initialization status: carries no adapter details.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
