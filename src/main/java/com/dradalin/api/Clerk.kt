package com.dradalin.api

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.dradalin.api.network.ClerkApi
import com.dradalin.api.network.serialization.ClerkResult
import com.dradalin.api.organizations.Organization
import com.dradalin.api.organizations.OrganizationMembership
import com.dradalin.telemetry.TelemetryCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** The client state that the screens read, loaded from the backend through [ClerkApi]. */
object Clerk {
  private val sessionState = MutableStateFlow<Session?>(null)
  private val userState = MutableStateFlow<User?>(null)
  val sessionFlow: StateFlow<Session?> = sessionState.asStateFlow()
  val userFlow: StateFlow<User?> = userState.asStateFlow()
  val session: Session?
    get() = sessionState.value

  val user: User?
    get() = userState.value

  /** Snapshot state, so that a composable which reads it directly recomposes when it changes. */
  var organizationMembership: OrganizationMembership? by mutableStateOf(null)
    private set

  val organization: Organization?
    get() = organizationMembership?.organization

  var isDevelopmentInstance: Boolean by mutableStateOf(false)
    private set

  val auth = Auth()

  val telemetry = TelemetryCollector()

  class Auth internal constructor() {
    suspend fun signInWithTicket(ticket: String) = ClerkApi.signIn.signInWithTicket(ticket)

    suspend fun signUpWithTicket(ticket: String) = ClerkApi.signUp.signUpWithTicket(ticket)
  }

  /** Makes [sessionId] the client's active session. A refused activation carries no error. */
  suspend fun activateSession(sessionId: String): ClerkResult<Unit, Nothing> =
    when (ClerkApi.client.activateSession(sessionId)) {
      is ClerkResult.Success -> ClerkResult.success(Unit)
      is ClerkResult.Failure -> ClerkResult.apiFailure(null)
    }

  /** Loads the client from the backend; on a failure the state stays as it was. */
  suspend fun refreshClient() {
    val client = (ClerkApi.client.get() as? ClerkResult.Success)?.value ?: return
    sessionState.value = client.session
    userState.value = client.user
    organizationMembership = client.organizationMembership
    isDevelopmentInstance = client.isDevelopmentInstance
  }
}
