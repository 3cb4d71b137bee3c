// Stand-in for the ads SDK's ad listener: every callback does nothing unless overridden.
package ads;

public abstract class AdCallback {
    public void onAdFailedToLoad(AdLoadError adError) {
    }

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
