/*
 * Insets listener that sets the view's padding to the system-bar insets on each dispatch,
 * replacing any padding from the layout. It returns the insets unconsumed, so child views still
 * receive them.
 */
package listener;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * Pads the view by the system bars, so an edge-to-edge screen keeps its content out from under them.
 */
public final class WindowInsetsListener implements OnApplyWindowInsetsListener {

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        return insets;
    }
}
