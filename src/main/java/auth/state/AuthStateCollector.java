/*
 * Flow collector that copies each emitted value into the identifier holder of the AuthState it was
 * built with.
 */
package auth.state;

import com.dradalin.ui.auth.AuthState;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.FlowCollector;

public final class AuthStateCollector implements FlowCollector {
    public final AuthState state;

    public AuthStateCollector(AuthState state) {
        this.state = state;
    }

    @Override
    public final Object emit(Object value, Continuation continuation) {
        // Emitted values must be Strings, else ClassCastException; each one overwrites state.identifier.
        state.identifier.setValue((String) value);
        // Returning Unit rather than a suspension marker tells the coroutine machinery that emit
        // completed without suspending.
        return Unit.INSTANCE;
    }
}
