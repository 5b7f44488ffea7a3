/*
 * Reads the muted color and converts it to a raw long with ClerkColors.unbox.
 */
package hashing.function;

import com.dradalin.api.ui.ClerkColors;

public abstract class MutedColors {
    public static long getMuted(ClerkColors colors) {
        return ClerkColors.unbox(colors.getMuted());
    }
}
