package theme.background;

import androidx.compose.ui.graphics.Color;

import com.dradalin.api.ui.ClerkColors;

public abstract class BackgroundColors {
    public static long getBackground(ClerkColors colors) {
        // Unboxes the background Color into its packed long value.
        Color c = colors.getBackground_QN2ZGVo();
        return ClerkColors.unbox_impl(c);
    }
}
