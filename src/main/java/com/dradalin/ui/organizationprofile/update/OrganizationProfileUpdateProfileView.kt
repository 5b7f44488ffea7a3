/*
 * Shows one text field, seeded with the organization's current name, and a Save button inside
 * OrganizationProfileScreen, which also receives the error state. Save checks the text here, then
 * passes a rename of the trimmed text to call along with that error state; the success block
 * reloads the client and only then runs onBack.
 */
package com.dradalin.ui.organizationprofile.update

import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import com.dradalin.api.Clerk
import com.dradalin.api.network.ClerkApi
import com.dradalin.api.organizations.Organization
import com.dradalin.ui.organizationprofile.OrganizationProfileScreen
import com.dradalin.ui.organizationprofile.call

/** Edits the organization's name; a saved name is loaded into the client state, then [onBack]. */
@Composable
fun OrganizationProfileUpdateProfileView(organization: Organization?, onBack: () -> Unit) {
  var name by remember { mutableStateOf(organization?.name.orEmpty()) }
  val error = remember { mutableStateOf<String?>(null) }
  val scope = rememberCoroutineScope()
  OrganizationProfileScreen("Update profile", onBack, error.value) {
    OutlinedTextField(name, { name = it }, label = { Text("Name") })
    Button(
      onClick = {
        if (name.isBlank()) {
          // A blank entry such as " " stops here without a request; otherwise the text is trimmed
          // before sending, so "  Acme " is saved as "Acme".
          error.value = "The name can't be empty"
        } else if (organization != null) {
          scope.call(error, { ClerkApi.organizations.rename(organization.id, name.trim()) }) {
            Clerk.refreshClient()
            onBack()
          }
        }
      }
    ) {
      Text("Save")
    }
  }
}
