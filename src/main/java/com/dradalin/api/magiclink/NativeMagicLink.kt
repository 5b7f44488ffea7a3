package com.dradalin.api.magiclink

import android.util.Log
import com.dradalin.api.network.serialization.ClerkResult

/** Gives the device attestation that the complete call sends; the caller hands one in, or null. */
fun interface NativeMagicLinkAttestationProvider {
  suspend fun attestation(): String?
}

/** The app's record of a started flow: the nonce it sent and whether the flow signs in or up. */
data class PendingNativeMagicLinkFlow(val nonce: String, val state: PendingNativeMagicLinkState)

enum class PendingNativeMagicLinkState {
  SIGN_IN,
  SIGN_UP,
}

sealed interface NativeMagicLinkAuthResult {
  data class SignIn(val signIn: com.dradalin.api.signin.SignIn) : NativeMagicLinkAuthResult

  data class SignUp(val signUp: com.dradalin.api.signup.SignUp) : NativeMagicLinkAuthResult
}

data class NativeMagicLinkError(val code: String)

enum class NativeMagicLinkReason(val code: String) {
  COMPLETE_FAILED("native_magic_link_complete_failed"),
  TICKET_SIGN_IN_FAILED("native_magic_link_ticket_sign_in_failed"),
  TICKET_SIGN_UP_FAILED("native_magic_link_ticket_sign_up_failed"),
  SESSION_ACTIVATION_FAILED("native_magic_link_session_activation_failed"),
}

/** The backend's codes after which a flow can't be tried again. */
internal val pendingFlowClearingCodes =
  setOf(
    "native_magic_link_flow_not_found",
    "native_magic_link_flow_expired",
    "native_magic_link_flow_used",
    "native_magic_link_nonce_mismatch",
  )

/** The backend's magic-link error where the failure carries one, else one with [reason]'s code. */
internal fun toNativeMagicLinkError(
  failure: ClerkResult.Failure<*, *>,
  reason: NativeMagicLinkReason,
): NativeMagicLinkError = failure.error as? NativeMagicLinkError ?: NativeMagicLinkError(reason.code)

internal object NativeMagicLinkLogger {
  fun completeApiStarted(state: PendingNativeMagicLinkState, hasAttestation: Boolean) =
    nativeMagicLinkInfo("native_magic_link_complete_started", "state" to state, "has_attestation" to hasAttestation)

  fun ticketReceived(state: PendingNativeMagicLinkState) =
    nativeMagicLinkInfo("native_magic_link_ticket_received", "state" to state)

  fun ticketExchangeSuccess(state: PendingNativeMagicLinkState, createdSessionId: String?) =
    nativeMagicLinkInfo("native_magic_link_ticket_exchanged", "state" to state, "session_id" to createdSessionId)

  fun sessionActivationStarted(state: PendingNativeMagicLinkState, sessionId: String) =
    nativeMagicLinkInfo("native_magic_link_session_activation", "state" to state, "session_id" to sessionId)

  fun completeFailure(code: String) =
    nativeMagicLinkWarn("native_magic_link_complete_failure", "reason_code" to code)
}

internal fun nativeMagicLinkInfo(event: String, vararg fields: Pair<String, Any?>) {
  Log.i("NativeMagicLink", logLine(event, fields))
}

internal fun nativeMagicLinkWarn(event: String, vararg fields: Pair<String, Any?>) {
  Log.w("NativeMagicLink", logLine(event, fields))
}

private fun logLine(event: String, fields: Array<out Pair<String, Any?>>) =
  fields.joinToString("", prefix = event) { (key, value) -> " $key=$value" }
