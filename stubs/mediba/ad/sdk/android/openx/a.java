/*
 * Stand-in for the ad SDK's listener base class (not the SDK itself): the SDK is an ad service
 * that can't be had here. a() is called when an ad is shown, b() when none is.
 */
package mediba.ad.sdk.android.openx;

public abstract class a {
    public abstract void a();

    public abstract void b();
}
