/*
 * Finishes a pending native magic-link flow. It sends the flow id, approval token, pending nonce
 * and an optional attestation to the complete endpoint, then exchanges the returned ticket for a
 * sign-in or sign-up according to the pending state, and finally activates any created session.
 * Clearing the pending flow, activating a session and refreshing client state are injected
 * callbacks. Ticket-exchange failures, activation failures and all success paths clear the pending
 * flow, while completion-API failures clear it only for listed codes. Each stage's failure is
 * mapped to a NativeMagicLinkError and returned as an API failure.
 */
package com.dradalin.api.magiclink

import com.dradalin.api.Clerk
import com.dradalin.api.network.ClerkApi
import com.dradalin.api.network.model.magiclink.NativeMagicLinkCompleteRequest
import com.dradalin.api.network.serialization.ClerkResult
import com.dradalin.api.signin.SignIn
import com.dradalin.api.signup.SignUp

internal class NativeMagicLinkCompletionRunner(
  private val attestationProvider: NativeMagicLinkAttestationProvider?,
  private val clearPendingFlow: suspend () -> Unit,
  private val activateCreatedSession: suspend (String) -> ClerkResult<Unit, NativeMagicLinkError>,
  private val refreshClientState: suspend () -> Unit,
) {
  suspend fun complete(
    flowId: String,
    approvalToken: String,
    pending: PendingNativeMagicLinkFlow,
  ): ClerkResult<NativeMagicLinkAuthResult, NativeMagicLinkError> {
    // Attestation is optional. A null provider, or a null attestation from it, sends the request
    // without one, and the start log records whether one was present.
    val attestation = attestationProvider?.attestation()
    val request =
      NativeMagicLinkCompleteRequest(
        flowId = flowId,
        approvalToken = approvalToken,
        nonce = pending.nonce,
        attestation = attestation,
      )

    NativeMagicLinkLogger.completeApiStarted(pending.state, hasAttestation = attestation != null)
    // The request is flattened with toFields before the call. A failure is routed to
    // handleCompleteApiFailure, and a success carries the ticket used for the state-specific
    // exchange.
    return when (val result = ClerkApi.magicLink.complete(request.toFields())) {
      is ClerkResult.Failure -> handleCompleteApiFailure(result)
      is ClerkResult.Success -> {
        NativeMagicLinkLogger.ticketReceived(pending.state)
        completeFromTicket(result.value.ticket, pending.state)
      }
    }
  }

  private suspend fun handleCompleteApiFailure(
    failure: ClerkResult.Failure<*, NativeMagicLinkError>,
  ): ClerkResult<NativeMagicLinkAuthResult, NativeMagicLinkError> {
    // COMPLETE_FAILED is passed as the reason, so this error stays distinct from the ticket and
    // activation stages.
    val error = toNativeMagicLinkError(failure, NativeMagicLinkReason.COMPLETE_FAILED)
    // Only some failure codes end the pending flow; others keep it for another attempt.
    if (error.code in pendingFlowClearingCodes) {
      clearPendingFlow()
    }
    NativeMagicLinkLogger.completeFailure(error.code)
    return ClerkResult.apiFailure(error)
  }

  private suspend fun completeFromTicket(
    ticket: String,
    state: PendingNativeMagicLinkState,
  ): ClerkResult<NativeMagicLinkAuthResult, NativeMagicLinkError> =
    when (state) {
      // Unlike a failure of the completion API, a failed ticket exchange here always clears the
      // pending flow before the error is returned.
      PendingNativeMagicLinkState.SIGN_IN -> {
        when (val result = Clerk.auth.signInWithTicket(ticket)) {
          is ClerkResult.Failure -> {
            clearPendingFlow()
            val error = toNativeMagicLinkError(result, NativeMagicLinkReason.TICKET_SIGN_IN_FAILED)
            NativeMagicLinkLogger.completeFailure(error.code)
            ClerkResult.apiFailure(error)
          }
          is ClerkResult.Success -> {
            val signIn = result.value
            NativeMagicLinkLogger.ticketExchangeSuccess(state, signIn.createdSessionId)
            completeAfterTicketSignIn(signIn)
          }
        }
      }
      PendingNativeMagicLinkState.SIGN_UP -> {
        // This mirrors the sign-in branch, but calls signUpWithTicket and uses the
        // TICKET_SIGN_UP_FAILED reason.
        when (val result = Clerk.auth.signUpWithTicket(ticket)) {
          is ClerkResult.Failure -> {
            clearPendingFlow()
            val error = toNativeMagicLinkError(result, NativeMagicLinkReason.TICKET_SIGN_UP_FAILED)
            NativeMagicLinkLogger.completeFailure(error.code)
            ClerkResult.apiFailure(error)
          }
          is ClerkResult.Success -> {
            val signUp = result.value
            NativeMagicLinkLogger.ticketExchangeSuccess(state, signUp.createdSessionId)
            completeAfterTicketSignUp(signUp)
          }
        }
      }
    }

  private suspend fun completeAfterTicketSignIn(
    signIn: SignIn,
  ): ClerkResult<NativeMagicLinkAuthResult, NativeMagicLinkError> {
    val sessionId = signIn.createdSessionId
    // A sign-in with no created session id still ends in success. The pending flow is cleared, no
    // activation or refresh runs, and the SignIn is returned as it is.
    if (sessionId == null) {
      clearPendingFlow()
    } else {
      NativeMagicLinkLogger.sessionActivationStarted(PendingNativeMagicLinkState.SIGN_IN, sessionId)
      when (val activation = activateCreatedSession(sessionId)) {
        is ClerkResult.Failure -> {
          clearPendingFlow()
          val activationError = activation.error
          // If the failure carries no error, the SESSION_ACTIVATION_FAILED code is used for both
          // the log and a new error. Otherwise the original error is returned unchanged and only
          // its code is logged.
          val reasonCode =
            activationError?.code ?: NativeMagicLinkReason.SESSION_ACTIVATION_FAILED.code
          val error = activationError ?: NativeMagicLinkError(reasonCode)
          nativeMagicLinkWarn(
            "native_magic_link_complete_failure",
            "reason_code" to reasonCode,
          )
          return ClerkResult.apiFailure(error)
        }
        is ClerkResult.Success -> {
          // The pending flow is cleared before client state is refreshed, and the refresh runs
          // only after a successful activation.
          clearPendingFlow()
          refreshClientState()
        }
      }
    }
    nativeMagicLinkInfo("native_magic_link_complete_success")
    return ClerkResult.success(NativeMagicLinkAuthResult.SignIn(signIn))
  }

  /**
   * This follows the same null-session, activation and refresh rules as completeAfterTicketSignIn,
   * but wraps the result in NativeMagicLinkAuthResult.SignUp.
   */
  private suspend fun completeAfterTicketSignUp(
    signUp: SignUp,
  ): ClerkResult<NativeMagicLinkAuthResult, NativeMagicLinkError> {
    val sessionId = signUp.createdSessionId
    if (sessionId == null) {
      clearPendingFlow()
    } else {
      NativeMagicLinkLogger.sessionActivationStarted(PendingNativeMagicLinkState.SIGN_UP, sessionId)
      when (val activation = activateCreatedSession(sessionId)) {
        is ClerkResult.Failure -> {
          clearPendingFlow()
          val activationError = activation.error
          val reasonCode =
            activationError?.code ?: NativeMagicLinkReason.SESSION_ACTIVATION_FAILED.code
          val error = activationError ?: NativeMagicLinkError(reasonCode)
          nativeMagicLinkWarn(
            "native_magic_link_complete_failure",
            "reason_code" to reasonCode,
          )
          return ClerkResult.apiFailure(error)
        }
        is ClerkResult.Success -> {
          clearPendingFlow()
          refreshClientState()
        }
      }
    }
    nativeMagicLinkInfo("native_magic_link_complete_success")
    return ClerkResult.success(NativeMagicLinkAuthResult.SignUp(signUp))
  }
}
