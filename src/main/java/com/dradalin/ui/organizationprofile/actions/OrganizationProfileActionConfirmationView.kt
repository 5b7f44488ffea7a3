/*
 * Asks the user to confirm leaving or deleting the organization, then runs the matching backend
 * call. On a Failure the message shows in the screen frame. On a Success, Clerk's client state is
 * reloaded before onDismiss, so whatever shows next reads the new membership.
 */
package com.dradalin.ui.organizationprofile.actions

import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import com.dradalin.api.Clerk
import com.dradalin.api.network.ClerkApi
import com.dradalin.api.organizations.Organization
import com.dradalin.api.organizations.OrganizationMembership
import com.dradalin.ui.organizationprofile.OrganizationProfileScreen
import com.dradalin.ui.organizationprofile.call
import com.dradalin.ui.theme.ClerkMaterialTheme

/**
 * The title serves both as the screen title and as the start of the question, e.g. "Leave
 * organization Acme? This can't be undone."
 */
enum class OrganizationProfileConfirmationAction(val title: String) {
  LeaveOrganization("Leave organization"),
  DeleteOrganization("Delete organization"),
}

/** Asks before [action]; confirming calls the backend, reloads the client state and dismisses. */
@Composable
fun OrganizationProfileActionConfirmationView(
  action: OrganizationProfileConfirmationAction,
  organization: Organization?,
  activeOrganizationMembership: OrganizationMembership?,
  onBack: () -> Unit,
  onDismiss: () -> Unit,
) {
  val error = remember { mutableStateOf<String?>(null) }
  val scope = rememberCoroutineScope()
  val leaving = action == OrganizationProfileConfirmationAction.LeaveOrganization
  OrganizationProfileScreen(action.title, onBack, error.value) {
    Text("${action.title} ${organization?.name.orEmpty()}? This can't be undone.")
    // The button is always enabled for leaving. For deleting it is enabled only when the
    // membership is admin, so a null membership disables it. A null organization makes a click do
    // nothing.
    Button(
      onClick = {
        val id = organization?.id ?: return@Button
        val api = ClerkApi.organizations
        scope.call(error, { if (leaving) api.leave(id) else api.delete(id) }) {
          Clerk.refreshClient()
          onDismiss()
        }
      },
      enabled = leaving || activeOrganizationMembership?.isAdmin == true,
      colors = ButtonDefaults.buttonColors(containerColor = ClerkMaterialTheme.colors.clerkColors.danger),
    ) {
      Text("Confirm")
    }
    TextButton(onClick = onBack) { Text("Cancel") }
  }
}
