package com.dradalin.example

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.Text
import androidx.lifecycle.lifecycleScope
import com.dradalin.api.Clerk
import com.dradalin.api.magiclink.NativeMagicLinkCompletionRunner
import com.dradalin.api.magiclink.PendingNativeMagicLinkFlow
import com.dradalin.api.magiclink.PendingNativeMagicLinkState
import com.dradalin.ui.organizationprofile.OrganizationProfileView
import com.dradalin.ui.organizationprofile.custom.OrganizationProfileCustomRow
import kotlinx.coroutines.launch
import stubs.InMemoryBackend
import java.util.UUID

/**
 * The library's start: a host that hands in the backend stand-in, signs its admin in through the
 * native magic link and shows the organization profile.
 */
class ExampleActivity : ComponentActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    val backend = seededBackend()
    lifecycleScope.launch {
      signIn(backend, "ada@acme.test")
      setContent {
        OrganizationProfileView(
          customRows = listOf(OrganizationProfileCustomRow("billing", "Billing")),
          customRouteContent = { route -> Text("Host content for $route") },
          onDismiss = ::finish,
        )
      }
    }
  }
}

/** A backend with Acme: its admin ada@acme.test, a member, and the domain acme.test. */
internal fun seededBackend() =
  InMemoryBackend().apply {
    install()
    val acme = addOrganization("Acme", addUser("ada@acme.test"))
    addMember(acme, addUser("grace@acme.test"))
    addDomain(acme, "acme.test")
  }

/** Signs [email] in (or up) through the native magic link, bound to [Clerk]'s own functions. */
internal suspend fun signIn(
  backend: InMemoryBackend,
  email: String,
  state: PendingNativeMagicLinkState = PendingNativeMagicLinkState.SIGN_IN,
  onClear: () -> Unit = {},
) = UUID.randomUUID().toString().let { nonce ->
  val (flowId, approvalToken) = backend.startMagicLink(email, nonce)
  NativeMagicLinkCompletionRunner(null, onClear, Clerk::activateSession, Clerk::refreshClient)
    .complete(flowId, approvalToken, PendingNativeMagicLinkFlow(nonce, state))
}
