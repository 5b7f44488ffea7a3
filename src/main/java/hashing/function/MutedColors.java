package hashing.function;

import androidx.compose.ui.graphics.Color;

import com.dradalin.api.ui.ClerkColors;

public abstract class MutedColors {
    public static long getMuted(ClerkColors colors) {
        // Unboxes the muted Color into its packed long value.
        Color c = colors.getMuted_QN2ZGVo();
        return ClerkColors.unbox_impl(c);
    }
}
