/*
 * Declares the backend's services and the holder that the library reads them from. Each holder
 * property is lateinit, so reading one before it is assigned throws
 * UninitializedPropertyAccessException. Each call suspends and returns a ClerkResult: a Success
 * with the value, or a Failure with a String message. The magic-link complete call is the
 * exception, since its failure carries a NativeMagicLinkError.
 */
package com.dradalin.api.network

import com.dradalin.api.Client
import com.dradalin.api.magiclink.NativeMagicLinkError
import com.dradalin.api.network.model.magiclink.NativeMagicLinkCompleteResponse
import com.dradalin.api.network.serialization.ClerkResult
import com.dradalin.api.organizations.Organization
import com.dradalin.api.organizations.OrganizationDomain
import com.dradalin.api.organizations.OrganizationMembership
import com.dradalin.api.signin.SignIn
import com.dradalin.api.signup.SignUp

/**
 * The backend's services, one per area, set before the library is used. A failure's error is the
 * backend's message, or for magic links its error code.
 */
internal object ClerkApi {
  lateinit var magicLink: MagicLinkApi
  lateinit var signIn: SignInApi
  lateinit var signUp: SignUpApi
  lateinit var client: ClientApi
  lateinit var organizations: OrganizationApi
}

internal fun interface MagicLinkApi {
  /**
   * Any value in fields may be null, as an absent attestation is.
   */
  suspend fun complete(
    fields: Map<String, String?>
  ): ClerkResult<NativeMagicLinkCompleteResponse, NativeMagicLinkError>
}

fun interface SignInApi {
  suspend fun signInWithTicket(ticket: String): ClerkResult<SignIn, String>
}

fun interface SignUpApi {
  suspend fun signUpWithTicket(ticket: String): ClerkResult<SignUp, String>
}

/**
 * Clerk.refreshClient copies the client from get into its state. Clerk.activateSession keeps only
 * whether activateSession succeeded and drops the message.
 */
interface ClientApi {
  /** The client: its active session, that session's user and the user's organization. */
  suspend fun get(): ClerkResult<Client, String>

  suspend fun activateSession(sessionId: String): ClerkResult<Unit, String>
}

interface OrganizationApi {
  /**
   * The screens pass Organization.id as organizationId and OrganizationDomain.id as domainId. Unit
   * results carry no data, so those screens reload or refresh after a success.
   */
  suspend fun memberships(organizationId: String): ClerkResult<List<OrganizationMembership>, String>

  suspend fun invite(organizationId: String, emailAddresses: List<String>): ClerkResult<Unit, String>

  suspend fun domains(organizationId: String): ClerkResult<List<OrganizationDomain>, String>

  suspend fun verifyDomain(organizationId: String, domainId: String): ClerkResult<Unit, String>

  suspend fun switchEnrollmentMode(organizationId: String, domainId: String): ClerkResult<Unit, String>

  suspend fun removeDomain(organizationId: String, domainId: String): ClerkResult<Unit, String>

  suspend fun rename(organizationId: String, name: String): ClerkResult<Unit, String>

  suspend fun leave(organizationId: String): ClerkResult<Unit, String>

  suspend fun delete(organizationId: String): ClerkResult<Unit, String>
}
