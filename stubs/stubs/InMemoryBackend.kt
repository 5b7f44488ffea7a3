/*
 * Stand-in for the hosted sign-in service behind ClerkApi, which is not rebuilt here: an in-memory
 * backend with users, native magic-link flows, tickets, sessions and organizations (members,
 * invitations, domains). The tests and the example hand it in with install().
 */
package stubs

import com.dradalin.api.Client
import com.dradalin.api.Session
import com.dradalin.api.User
import com.dradalin.api.magiclink.NativeMagicLinkError
import com.dradalin.api.network.ClerkApi
import com.dradalin.api.network.ClientApi
import com.dradalin.api.network.MagicLinkApi
import com.dradalin.api.network.OrganizationApi
import com.dradalin.api.network.SignInApi
import com.dradalin.api.network.SignUpApi
import com.dradalin.api.network.model.magiclink.NativeMagicLinkCompleteResponse
import com.dradalin.api.network.serialization.ClerkResult
import com.dradalin.api.organizations.Organization
import com.dradalin.api.organizations.OrganizationDomain
import com.dradalin.api.organizations.OrganizationMembership
import com.dradalin.api.signin.SignIn
import com.dradalin.api.signup.SignUp
import java.util.UUID

internal class InMemoryBackend(private val developmentInstance: Boolean = true) :
  MagicLinkApi, SignInApi, SignUpApi, ClientApi, OrganizationApi {
  private class Flow(val email: String, val nonce: String, val approvalToken: String, val expiresAt: Long) {
    var used = false
  }

  private val users = mutableMapOf<String, User>() // by email address
  private val flows = mutableMapOf<String, Flow>()
  private val tickets = mutableMapOf<String, String>() // ticket -> email address
  private val sessions = mutableMapOf<String, User>()
  private var activeSessionId: String? = null
  private val organizations = mutableMapOf<String, Organization>()
  private val roles = mutableMapOf<String, MutableMap<User, String>>() // by organization id
  private val domains = mutableMapOf<String, MutableList<OrganizationDomain>>()
  val invitations = mutableMapOf<String, MutableList<String>>()

  fun install() {
    ClerkApi.magicLink = this
    ClerkApi.signIn = this
    ClerkApi.signUp = this
    ClerkApi.client = this
    ClerkApi.organizations = this
  }

  fun addUser(email: String) = User(id("user"), email).also { users[email] = it }

  fun addOrganization(name: String, admin: User) =
    Organization(id("org"), name).also { organizations[it.id] = it; roles[it.id] = mutableMapOf(admin to ADMIN) }

  fun addMember(organization: Organization, user: User) = roles.getValue(organization.id).put(user, MEMBER)

  fun addDomain(organization: Organization, name: String) =
    domains.getOrPut(organization.id) { mutableListOf() }.add(OrganizationDomain(id("dom"), name, false, "manual_invitation"))

  /** Starts a flow for [email]; gives the flow id and approval token that the emailed link carries. */
  fun startMagicLink(email: String, nonce: String): Pair<String, String> {
    val flowId = id("flow")
    flows[flowId] = Flow(email, nonce, id("approval"), System.currentTimeMillis() + 600_000)
    return flowId to flows.getValue(flowId).approvalToken
  }

  override suspend fun complete(
    fields: Map<String, String?>
  ): ClerkResult<NativeMagicLinkCompleteResponse, NativeMagicLinkError> {
    val flow = flows[fields["flow_id"]]
    val code =
      when {
        flow == null -> "native_magic_link_flow_not_found"
        flow.expiresAt < System.currentTimeMillis() -> "native_magic_link_flow_expired"
        flow.used -> "native_magic_link_flow_used"
        flow.nonce != fields["nonce"] -> "native_magic_link_nonce_mismatch"
        flow.approvalToken != fields["approval_token"] -> "native_magic_link_invalid_approval_token"
        else -> null
      }
    if (code != null) return ClerkResult.apiFailure(NativeMagicLinkError(code))
    flow!!.used = true
    val ticket = id("ticket")
    tickets[ticket] = flow.email
    return ClerkResult.success(NativeMagicLinkCompleteResponse(ticket))
  }

  override suspend fun signInWithTicket(ticket: String): ClerkResult<SignIn, String> {
    val email = tickets.remove(ticket) ?: return ClerkResult.apiFailure("Invalid or used ticket")
    val user = users[email] ?: return ClerkResult.apiFailure("No account for $email")
    return ClerkResult.success(SignIn(newSession(user)))
  }

  override suspend fun signUpWithTicket(ticket: String): ClerkResult<SignUp, String> {
    val email = tickets.remove(ticket) ?: return ClerkResult.apiFailure("Invalid or used ticket")
    if (email in users) return ClerkResult.apiFailure("$email already has an account")
    return ClerkResult.success(SignUp(newSession(addUser(email))))
  }

  private fun newSession(user: User) = id("sess").also { sessions[it] = user }

  override suspend fun activateSession(sessionId: String): ClerkResult<Unit, String> {
    if (sessionId !in sessions) return ClerkResult.apiFailure("No session $sessionId")
    activeSessionId = sessionId
    return ClerkResult.success(Unit)
  }

  override suspend fun get(): ClerkResult<Client, String> {
    val user = sessions[activeSessionId]
    val membership = roles.entries.firstOrNull { user in it.value }?.let { membership(it.key, user!!) }
    return ClerkResult.success(Client(activeSessionId?.let(::Session), user, membership, developmentInstance))
  }

  private fun membership(organizationId: String, user: User) =
    OrganizationMembership(organizations.getValue(organizationId), user.identifier, roles.getValue(organizationId).getValue(user))

  /** Runs [change] when the signed-in user may: an admin of the organization, or any member. */
  private fun <T> asMember(organizationId: String, adminOnly: Boolean = true, change: () -> T): ClerkResult<T, String> {
    val role = roles[organizationId]?.get(sessions[activeSessionId])
    return when {
      role == null -> ClerkResult.apiFailure("Not a member of this organization")
      adminOnly && role != ADMIN -> ClerkResult.apiFailure("Only admins may do this")
      else -> ClerkResult.success(change())
    }
  }

  override suspend fun memberships(organizationId: String) =
    asMember(organizationId, adminOnly = false) { roles.getValue(organizationId).keys.map { membership(organizationId, it) } }

  override suspend fun invite(organizationId: String, emailAddresses: List<String>) =
    asMember(organizationId) { invitations.getOrPut(organizationId) { mutableListOf() }.addAll(emailAddresses); Unit }

  override suspend fun domains(organizationId: String) =
    asMember(organizationId) { domains[organizationId].orEmpty().toList() }

  private fun editDomain(organizationId: String, domainId: String, edit: (OrganizationDomain) -> OrganizationDomain?) =
    asMember(organizationId) {
      domains[organizationId] =
        domains[organizationId].orEmpty().mapNotNull { if (it.id == domainId) edit(it) else it }.toMutableList()
    }

  /** A domain is verified when the admin's own email address is on it. */
  override suspend fun verifyDomain(organizationId: String, domainId: String): ClerkResult<Unit, String> {
    val domain = domains[organizationId]?.firstOrNull { it.id == domainId }
    if (domain != null && sessions[activeSessionId]?.identifier?.endsWith("@${domain.name}") != true) {
      return ClerkResult.apiFailure("Verify ${domain.name} with an email address on it")
    }
    return editDomain(organizationId, domainId) { it.copy(verified = true) }
  }

  override suspend fun switchEnrollmentMode(organizationId: String, domainId: String) =
    editDomain(organizationId, domainId) {
      it.copy(enrollmentMode = if (it.enrollmentMode == "manual_invitation") "automatic_invitation" else "manual_invitation")
    }

  override suspend fun removeDomain(organizationId: String, domainId: String) = editDomain(organizationId, domainId) { null }

  override suspend fun rename(organizationId: String, name: String) =
    asMember(organizationId) { organizations[organizationId] = Organization(organizationId, name) }

  override suspend fun leave(organizationId: String): ClerkResult<Unit, String> {
    val members = roles[organizationId]
    if (members?.get(sessions[activeSessionId]) == ADMIN && members.values.count { it == ADMIN } == 1) {
      return ClerkResult.apiFailure("The last admin can't leave")
    }
    return asMember(organizationId, adminOnly = false) { members!!.remove(sessions[activeSessionId]); Unit }
  }

  override suspend fun delete(organizationId: String) =
    asMember(organizationId) { organizations.remove(organizationId); roles.remove(organizationId); Unit }

  private fun id(prefix: String) = "${prefix}_${UUID.randomUUID().toString().take(12)}"

  private companion object {
    const val ADMIN = "org:admin"
    const val MEMBER = "org:member"
  }
}
