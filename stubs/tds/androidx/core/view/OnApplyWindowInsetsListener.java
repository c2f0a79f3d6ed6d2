// Stand-in for the repackaged androidx.core OnApplyWindowInsetsListener.
package tds.androidx.core.view;

import android.view.View;

public interface OnApplyWindowInsetsListener {
    WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets);
}
