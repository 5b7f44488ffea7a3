/*
 * Adds a boolean's hash to the running result, then multiplies by prime.
 */
package booleans;

public abstract class BooleanHashCombiner {
    public static int combineBooleanHash(boolean value, int result, int prime) {
        return (result + Boolean.hashCode(value)) * prime;
    }
}
