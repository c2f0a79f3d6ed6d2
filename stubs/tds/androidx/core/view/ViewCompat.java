// Stand-in for the repackaged androidx.core ViewCompat, built on the platform's listener.
package tds.androidx.core.view;

import android.view.View;
import android.view.WindowInsets;

public class ViewCompat {

    public static void setOnApplyWindowInsetsListener(View view, final OnApplyWindowInsetsListener listener) {
        // Unlike androidx, which clears the listener when given null, this stub always installs a
        // wrapper, so a null listener throws once insets are dispatched.
        view.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                return listener.onApplyWindowInsets(v, new WindowInsetsCompat(insets)).insets;
            }
        });
    }
}
