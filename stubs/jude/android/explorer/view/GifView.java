/*
 * Stand-in for the outside GIF view: an ImageView whose start() starts its drawable where that
 * is animatable.
 */
package jude.android.explorer.view;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifView extends ImageView {
    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        if (getDrawable() instanceof Animatable) {
            ((Animatable) getDrawable()).start();
        }
    }
}
