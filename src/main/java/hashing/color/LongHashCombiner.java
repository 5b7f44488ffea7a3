/*
 * Folds a long's hash into a running total: (result + hash) * prime.
 */
package hashing.color;

public abstract class LongHashCombiner {
    public static int combineLongHash(long value, int result, int prime) {
        return (result + Long.hashCode(value)) * prime;
    }
}
