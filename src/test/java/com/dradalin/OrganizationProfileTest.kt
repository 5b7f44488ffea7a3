/*
 * Drives OrganizationProfileView end to end against the seeded in-memory backend. show signs one
 * user in, then sets the view with one custom row, "Billing", and, when asked, route content that
 * uses the custom navigator. The helpers click by visible text, type into the single text field
 * and press back. Tests check what is displayed and the state left behind: stored invitations,
 * Clerk.organization and the dismiss count.
 */
package com.dradalin

import androidx.activity.BackEventCompat
import androidx.activity.BackEventCompat.Companion.EDGE_LEFT
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.dradalin.api.Clerk
import com.dradalin.api.magiclink.PendingNativeMagicLinkState.SIGN_UP
import com.dradalin.example.seededBackend
import com.dradalin.example.signIn
import com.dradalin.ui.organizationprofile.OrganizationProfileView
import com.dradalin.ui.organizationprofile.custom.OrganizationProfileCustomNavigatorProvider
import com.dradalin.ui.organizationprofile.custom.OrganizationProfileCustomRow
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import stubs.InMemoryBackend

@RunWith(AndroidJUnit4::class)
class OrganizationProfileTest {
  @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()
  private val backend = seededBackend()
  private var dismissed = 0
  private var showInviteButton = true

  /**
   * Sign-in runs to completion with runBlocking before setContent, so the view is first composed
   * for a signed-in user.
   */
  private fun show(email: String = "ada@acme.test", withCustomRoutes: Boolean = false) {
    runBlocking { signIn(backend, email) }
    rule.setContent {
      OrganizationProfileView(
        showInviteButton = showInviteButton,
        customRows = listOf(OrganizationProfileCustomRow("billing", "Billing")),
        customRouteContent = if (!withCustomRoutes) null else { route ->
          val navigator = OrganizationProfileCustomNavigatorProvider.current
          Column {
            Text("Route $route")
            TextButton(onClick = { navigator.push("more") }) { Text("Push") }
            TextButton(onClick = { navigator.pop() }) { Text("Pop") }
            TextButton(onClick = { navigator.popToRoot() }) { Text("To root") }
          }
        },
        onDismiss = { dismissed++ },
      )
    }
  }

  private fun click(text: String) = rule.onNodeWithText(text).performClick()

  /**
   * onNode fails unless exactly one node has a set-text action, and performTextReplacement
   * replaces the whole text rather than appending to it.
   */
  private fun type(text: String) = rule.onNode(hasSetTextAction()).performTextReplacement(text)

  private fun seen(text: String) = rule.onNodeWithText(text).assertIsDisplayed()

  /**
   * Waiting for idle lets pending navigation settle before back is pressed on the UI thread.
   */
  private fun back() {
    rule.waitForIdle()
    rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
  }

  @Test
  fun membersAreListed() {
    show()
    click("Members")
    seen("ada@acme.test · admin")
    seen("grace@acme.test · member")
    rule.onNodeWithText("Billing").assertDoesNotExist()
  }

  @Test
  fun invitationsAreSentForWellFormedAddressesOnly() {
    show()
    click("Invite members")
    click("Invite")
    click("Send invitations")
    seen("Enter at least one email address")
    // One malformed entry stops the whole send, and the message names that entry.
    type("new@acme.test, nope")
    click("Send invitations")
    seen("Not an email address: nope")
    type("new@acme.test, kay@acme.test")
    click("Send invitations")
    seen("grace@acme.test · member")
    // single() and the exact list together show that the refused attempts stored nothing and that
    // the addresses keep their typed order.
    assertEquals(listOf("new@acme.test", "kay@acme.test"), backend.invitations.values.single())
  }

  @Test
  fun eachDomainActionChangesTheDomain() {
    show()
    click("Verified domains")
    seen("acme.test · unverified · manual invitation")
    click("Verify")
    seen("acme.test · verified · manual invitation")
    click("Switch mode")
    seen("acme.test · verified · automatic invitation")
    click("Remove")
    rule.onNodeWithText("acme.test", substring = true).assertDoesNotExist()
  }

  @Test
  fun renameRefusesAnEmptyNameThenShowsTheNewOne() {
    show()
    click("Update profile")
    type(" ")
    click("Save")
    seen("The name can't be empty")
    type("Acme Labs")
    click("Save")
    seen("Acme Labs")
    seen("Members")
  }

  /**
   * Cancel is tried first, so the row must still open again afterwards; only after Confirm are
   * Clerk.organization null and onDismiss called.
   */
  private fun confirmDismisses(row: String) {
    click(row)
    click("Cancel")
    click(row)
    click("Confirm")
    rule.waitForIdle()
    assertEquals(null, Clerk.organization)
    assertEquals(true, dismissed > 0)
  }

  @Test
  fun aMemberLeaves() {
    show("grace@acme.test")
    rule.onNodeWithText("Delete organization").assertDoesNotExist()
    confirmDismisses("Leave organization")
  }

  @Test
  fun anAdminDeletes() {
    show()
    confirmDismisses("Delete organization")
  }

  @Test
  fun dismissedWithoutOrganizationAndWhenSignedOut() {
    // solo signs up inside the argument, so show signs in an account with no organization and the
    // view dismisses at once.
    show("solo@acme.test".also { runBlocking { signIn(backend, it, SIGN_UP) } })
    rule.waitForIdle()
    assertEquals(1, dismissed)
    // A fresh backend has no active session, so reloading the client signs the user out, which
    // gives the second dismiss.
    InMemoryBackend().install()
    runBlocking { Clerk.refreshClient() }
    rule.waitForIdle()
    assertEquals(2, dismissed)
  }

  @Test
  fun backSlidesAndPopsThenDismissesAtRootWithoutTheInviteButtonAndMountIsRecordedOnce() {
    Clerk.telemetry.events.clear()
    showInviteButton = false
    show()
    click("Members")
    rule.waitForIdle()
    rule.runOnUiThread {
      rule.activity.onBackPressedDispatcher.dispatchOnBackStarted(BackEventCompat(0f, 0f, 0f, EDGE_LEFT))
      rule.activity.onBackPressedDispatcher.dispatchOnBackProgressed(BackEventCompat(0f, 0f, 0.5f, EDGE_LEFT))
    }
    // Halfway through a predictive back, the member list has slid well to the right.
    val left = rule.onNodeWithText("ada@acme.test · admin").fetchSemanticsNode().boundsInRoot.left
    // Well to the right means the row's left edge is past a quarter of the root width, for example
    // beyond 100 on a root that is 400 wide.
    assertTrue(left > rule.onRoot().fetchSemanticsNode().boundsInRoot.width / 4)
    back()
    seen("Verified domains")
    // Events were cleared before show, and going back from Members must not record a second mount.
    assertEquals(listOf("MOUNT_ORGANIZATION_PROFILE"), Clerk.telemetry.events.map { it.eventName })
    back()
    rule.waitForIdle()
    assertEquals(1, dismissed)
  }

  @Test
  fun customRowsOpenTheHostContentWhoseNavigatorMovesBack() {
    show(withCustomRoutes = true)
    // Billing opens the host content with route "billing"; push shows "more", pop returns to
    // "billing", and popToRoot leaves the custom routes for the main page.
    click("Billing")
    seen("Route billing")
    click("Push")
    seen("Route more")
    click("Pop")
    seen("Route billing")
    click("Push")
    click("To root")
    seen("Members")
  }
}
