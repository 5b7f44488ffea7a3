/*
 * Reads the background color and converts it to a raw long with ClerkColors.unbox.
 */
package theme.background;

import com.dradalin.api.ui.ClerkColors;

public abstract class BackgroundColors {
    public static long getBackground(ClerkColors colors) {
        return ClerkColors.unbox(colors.getBackground());
    }
}
