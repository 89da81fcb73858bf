/*
 * Stand-in for the ad SDK's ad view (not the SDK itself): it serves no ad, and each start tells
 * the listener that none came.
 */
package mediba.ad.sdk.android.openx;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MasAdView extends View {
    private MasAdListener listener;

    public MasAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSid(String sid) {
    }

    public void setAdListener(MasAdListener listener) {
        this.listener = listener;
    }

    public void start() {
        if (listener != null) {
            listener.onFailedToReceiveAd();
        }
    }

    public void stop() {
    }

    public void destroy() {
        listener = null;
    }
}
