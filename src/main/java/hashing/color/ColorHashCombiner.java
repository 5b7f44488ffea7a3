/*
 * Folds a long's hash into a running total: (result + hash) * prime.
 */
package hashing.color;

public abstract class ColorHashCombiner {
    public static int combineColorHash(long value, int result, int prime) {
        return (result + Long.hashCode(value)) * prime;
    }
}
