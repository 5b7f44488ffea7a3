/*
 * Adds the function's own hashCode to result, then multiplies by prime; a null function throws.
 */
package hashing.function;

import kotlin.jvm.functions.Function1;

public abstract class FunctionHashCombiner {
    public static int combineFunctionHash(Function1 function, int result, int prime) {
        return (result + function.hashCode()) * prime;
    }
}
