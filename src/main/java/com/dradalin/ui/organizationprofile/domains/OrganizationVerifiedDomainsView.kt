/*
 * Lists an organization's domains and offers admins verify, switch-mode and remove on each one.
 * The list lives in local state and is filled by load when the organization id first appears or
 * changes. Each domain action goes through call and runs load again on success, so the list shows
 * the backend's new state. Loading and acting share one error message, which shows in the frame.
 */
package com.dradalin.ui.organizationprofile.domains

import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import com.dradalin.api.network.ClerkApi
import com.dradalin.api.network.serialization.ClerkResult
import com.dradalin.api.organizations.Organization
import com.dradalin.api.organizations.OrganizationDomain
import com.dradalin.api.organizations.OrganizationMembership
import com.dradalin.ui.organizationprofile.OrganizationProfileScreen
import com.dradalin.ui.organizationprofile.call
import organization.domains.RemoveDomainAction
import organization.domains.SwitchDomainEnrollmentModeAction
import organization.domains.VerifyDomainAction

/** A domain row's actions on one domain. */
class OrganizationVerifiedDomainsActions(
  @JvmField val verify: (OrganizationDomain) -> Unit,
  @JvmField val switchEnrollmentMode: (OrganizationDomain) -> Unit,
  @JvmField val remove: (OrganizationDomain) -> Unit,
)

/** The organization's domains; an admin can act on each, after which the list is loaded again. */
@Composable
fun OrganizationVerifiedDomainsView(
  organization: Organization?,
  activeOrganizationMembership: OrganizationMembership?,
  onBack: () -> Unit,
) {
  val domains = remember { mutableStateOf(emptyList<OrganizationDomain>()) }
  val error = remember { mutableStateOf<String?>(null) }
  val scope = rememberCoroutineScope()
  val api = ClerkApi.organizations
  /**
   * With a null organization, load does nothing and the list stays empty.
   */
  val load = {
    if (organization != null) scope.call(error, { api.domains(organization.id) }) { domains.value = it }
  }
  /**
   * act turns an api function that takes an organization id and then a domain id into a per-domain
   * handler. For example, act(api::removeDomain)(domain) calls removeDomain(organization.id,
   * domain.id) and reloads on success.
   */
  fun act(request: suspend (String, String) -> ClerkResult<Unit, String>) = { domain: OrganizationDomain ->
    if (organization != null) scope.call(error, { request(organization.id, domain.id) }) { load() }
  }
  val actions = OrganizationVerifiedDomainsActions(act(api::verifyDomain), act(api::switchEnrollmentMode), act(api::removeDomain))
  /**
   * The effect is keyed on the id, so a different organization loads its own domains. The list
   * starts empty each time the screen enters composition.
   */
  LaunchedEffect(organization?.id) { load() }
  OrganizationProfileScreen("Verified domains", onBack, error.value) {
    for (domain in domains.value) {
      val status = if (domain.verified) "verified" else "unverified"
      // For example, an unverified domain acme.test in mode automatic_invitation reads "acme.test
      // · unverified · automatic invitation".
      Text("${domain.name} · $status · ${domain.enrollmentMode.replace('_', ' ')}")
      if (activeOrganizationMembership?.isAdmin == true) {
        Row {
          // Each button builds an action object from actions and this domain, then invokes it.
          TextButton(onClick = { VerifyDomainAction(actions, domain).invoke() }) { Text("Verify") }
          TextButton(onClick = { SwitchDomainEnrollmentModeAction(actions, domain).invoke() }) { Text("Switch mode") }
          TextButton(onClick = { RemoveDomainAction(actions, domain).invoke() }) { Text("Remove") }
        }
      }
    }
  }
}
