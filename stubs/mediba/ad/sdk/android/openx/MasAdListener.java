/*
 * Stand-in for the ad SDK's listener base class (not the SDK itself): the SDK is an ad service
 * that can't be had here. onReceiveAd() is called when an ad is shown, onFailedToReceiveAd() when
 * none is.
 */
package mediba.ad.sdk.android.openx;

public abstract class MasAdListener {
    public abstract void onReceiveAd();

    public abstract void onFailedToReceiveAd();
}
