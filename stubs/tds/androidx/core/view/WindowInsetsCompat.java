// Stand-in for the repackaged androidx.core WindowInsetsCompat: a wrapper of the platform's WindowInsets.
package tds.androidx.core.view;

import android.view.WindowInsets;

public class WindowInsetsCompat {

    public static final WindowInsetsCompat CONSUMED = new WindowInsetsCompat(WindowInsets.CONSUMED);

    final WindowInsets insets;

    WindowInsetsCompat(WindowInsets insets) {
        this.insets = insets;
    }
}
