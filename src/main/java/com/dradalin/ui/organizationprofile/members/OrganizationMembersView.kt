/*
 * Shows an organization's members with their roles, plus an invite button for admins. The list is
 * fetched inside a LaunchedEffect keyed on the organization id and refreshTrigger, so changing the
 * trigger fetches again.
 */
package com.dradalin.ui.organizationprofile.members

import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import com.dradalin.api.network.ClerkApi
import com.dradalin.api.organizations.Organization
import com.dradalin.api.organizations.OrganizationMembership
import com.dradalin.ui.organizationprofile.OrganizationProfileScreen
import com.dradalin.ui.organizationprofile.call

/** The organization's members, loaded again whenever [refreshTrigger] changes. */
@Composable
fun OrganizationMembersView(
  organization: Organization?,
  activeOrganizationMembership: OrganizationMembership?,
  onBack: () -> Unit,
  refreshTrigger: Int,
  onShowInviteMembers: () -> Unit,
) {
  val members = remember { mutableStateOf(emptyList<OrganizationMembership>()) }
  val error = remember { mutableStateOf<String?>(null) }
  LaunchedEffect(organization?.id, refreshTrigger) {
    if (organization != null) {
      // call launches in the effect's scope, so a fetch still running when the keys change or the
      // screen leaves composition is cancelled with it.
      call(error, { ClerkApi.organizations.memberships(organization.id) }) { members.value = it }
    }
  }
  OrganizationProfileScreen("Members", onBack, error.value) {
    if (activeOrganizationMembership?.isAdmin == true) {
      Button(onClick = onShowInviteMembers) { Text("Invite") }
    }
    for (member in members.value) Text("${member.identifier} · ${member.role.removePrefix("org:")}")
  }
}
