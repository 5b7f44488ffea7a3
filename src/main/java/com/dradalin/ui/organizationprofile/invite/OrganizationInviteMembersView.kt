/*
 * Collects email addresses in one text field and checks each against a loose pattern. It sends
 * them all in one invite call, and a success dismisses the screen.
 */
package com.dradalin.ui.organizationprofile.invite

import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import com.dradalin.api.network.ClerkApi
import com.dradalin.api.organizations.Organization
import com.dradalin.ui.organizationprofile.OrganizationProfileScreen
import com.dradalin.ui.organizationprofile.call

private val emailAddress = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")

/** Invites the email addresses entered (separated by commas or spaces), then [onDismiss]. */
@Composable
fun OrganizationInviteMembersView(organization: Organization?, onDismiss: () -> Unit) {
  var input by remember { mutableStateOf("") }
  val error = remember { mutableStateOf<String?>(null) }
  val scope = rememberCoroutineScope()
  OrganizationProfileScreen("Invite members", onDismiss, error.value) {
    OutlinedTextField(input, { input = it }, label = { Text("Email addresses") })
    Button(
      onClick = {
        val addresses = input.split(',', ' ', '\n').filter { it.isNotBlank() }
        val malformed = addresses.firstOrNull { !emailAddress.matches(it) }
        error.value =
          when {
            addresses.isEmpty() -> "Enter at least one email address"
            // Only the first bad address is named. A valid list sets error to null, clearing any
            // earlier message before the call.
            malformed != null -> "Not an email address: $malformed"
            else -> null
          }
        if (error.value == null && organization != null) {
          scope.call(error, { ClerkApi.organizations.invite(organization.id, addresses) }) {
            onDismiss()
          }
        }
      }
    ) {
      Text("Send invitations")
    }
  }
}
