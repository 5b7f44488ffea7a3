/*
 * Builds the organization profile's first screen. Its rows come from OrganizationProfileAction in
 * declaration order, filtered by the member's admin rights, followed by the host's custom rows.
 * Each row hands its choice back through a callback, so the caller owns navigation. Nothing here
 * loads data; it reads only the organization and membership it is given.
 */
package com.dradalin.ui.organizationprofile.root

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.dradalin.api.organizations.Organization
import com.dradalin.api.organizations.OrganizationMembership
import com.dradalin.ui.organizationprofile.OrganizationProfileScreen
import com.dradalin.ui.organizationprofile.custom.OrganizationProfileCustomRow
import com.dradalin.ui.theme.ClerkMaterialTheme

/** What a row of the root opens; [adminOnly] rows are offered to admins alone. */
enum class OrganizationProfileAction(val title: String, val adminOnly: Boolean, val danger: Boolean = false) {
  /**
   * Entry order is the row order. A non-admin sees Members and Leave organization, and an admin
   * sees all five.
   */
  Members("Members", adminOnly = false),
  VerifiedDomains("Verified domains", adminOnly = true),
  UpdateProfile("Update profile", adminOnly = true),
  LeaveOrganization("Leave organization", adminOnly = false, danger = true),
  DeleteOrganization("Delete organization", adminOnly = true, danger = true),
}

/** The organization's name, a row for each action the member may take, and the host's rows. */
@Composable
fun OrganizationProfileRootView(
  organization: Organization,
  activeOrganizationMembership: OrganizationMembership?,
  onDismiss: () -> Unit,
  onUpdateProfile: () -> Unit,
  onNavigate: (OrganizationProfileAction) -> Unit,
  showInviteButton: Boolean,
  customRows: List<OrganizationProfileCustomRow>,
  onCustomRouteSelected: (String) -> Unit,
) {
  // A null membership counts as not admin.
  val isAdmin = activeOrganizationMembership?.isAdmin == true
  val danger = ClerkMaterialTheme.colors.clerkColors.danger
  // NavDisplay leaves a back press at its root to the root's entry, which does what NavDisplay's
  // onBack would: dismiss.
  BackHandler(onBack = onDismiss)
  OrganizationProfileScreen(organization.name, onBack = onDismiss, showWordmark = true) {
    for (action in OrganizationProfileAction.entries) {
      if (action.adminOnly && !isAdmin) continue
      val color = if (action.danger) danger else Color.Unspecified
      // Update profile goes to its own callback, and every other action goes through onNavigate.
      if (action == OrganizationProfileAction.UpdateProfile) ProfileRow(action.title, color, onUpdateProfile)
      else ProfileRow(action.title, color) { onNavigate(action) }
    }
    // Host rows come after the built-in ones, in list order and without the danger colour. Each
    // one passes its routeKey.
    for (row in customRows) ProfileRow(row.title) { onCustomRouteSelected(row.routeKey) }
    if (showInviteButton && isAdmin) {
      // This button opens Members, not an invite screen.
      Button(onClick = { onNavigate(OrganizationProfileAction.Members) }) { Text("Invite members") }
    }
  }
}

@Composable
private fun ProfileRow(title: String, color: Color = Color.Unspecified, onClick: () -> Unit) {
  // clickable comes before padding, so the padded area is part of the touch target across the full
  // width.
  Text(title, Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 12.dp), color)
}
