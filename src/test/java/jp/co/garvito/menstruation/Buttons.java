package jp.co.garvito.menstruation;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

/** Finds a button on a screen by the text a user reads on it. */
final class Buttons {
    private Buttons() {
    }

    static Button find(View root, String text) {
        if (root instanceof Button && ((Button) root).getText().toString().equals(text)) {
            return (Button) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                Button found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
