/*
 * Tests NativeMagicLinkCompletionRunner against a seeded in-memory backend, both through the
 * signIn example helper and through runners built with their own activation and reload lambdas.
 * Each test checks the returned ClerkResult, the Clerk state left behind, and how many times the
 * clear callback ran, counted in cleared.
 */
package com.dradalin

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.dradalin.api.Clerk
import com.dradalin.api.magiclink.NativeMagicLinkAuthResult
import com.dradalin.api.magiclink.NativeMagicLinkCompletionRunner
import com.dradalin.api.magiclink.NativeMagicLinkError
import com.dradalin.api.magiclink.NativeMagicLinkReason
import com.dradalin.api.magiclink.PendingNativeMagicLinkFlow
import com.dradalin.api.magiclink.PendingNativeMagicLinkState.SIGN_IN
import com.dradalin.api.magiclink.PendingNativeMagicLinkState.SIGN_UP
import com.dradalin.api.network.ClerkApi
import com.dradalin.api.network.SignInApi
import com.dradalin.api.network.serialization.ClerkResult
import com.dradalin.api.signin.SignIn
import com.dradalin.example.seededBackend
import com.dradalin.example.signIn
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class NativeMagicLinkTest {
  /**
   * JUnit makes a new instance for each test, so every test gets its own seeded backend and
   * cleared starts at 0.
   */
  private val backend = seededBackend()
  private var cleared = 0

  private fun failure(code: String) = ClerkResult.apiFailure(NativeMagicLinkError(code))

  @Test
  fun signInActivatesTheSessionAndLoadsTheClient() = runBlocking {
    val result = signIn(backend, "ada@acme.test") { cleared++ }
    // The casts fail the test with ClassCastException if the result is a failure or a sign-up.
    val signIn = ((result as ClerkResult.Success).value as NativeMagicLinkAuthResult.SignIn).signIn
    assertEquals(signIn.createdSessionId, Clerk.sessionFlow.value?.id)
    assertEquals("ada@acme.test", Clerk.userFlow.value?.identifier)
    assertEquals("Acme", Clerk.organization?.name)
    assertEquals(1, cleared)
  }

  @Test
  fun signUpCreatesTheUser() = runBlocking {
    val result = signIn(backend, "new@acme.test", SIGN_UP) { cleared++ }
    assertTrue((result as ClerkResult.Success).value is NativeMagicLinkAuthResult.SignUp)
    assertEquals("new@acme.test", Clerk.user?.identifier)
    assertEquals(null, Clerk.organization)
    assertEquals(1, cleared)
  }

  @Test
  fun failedCompleteCallsClearTheFlowOnlyForClearingCodes() = runBlocking {
    val (flowId, approvalToken) = backend.startMagicLink("ada@acme.test", "nonce")
    val runner = NativeMagicLinkCompletionRunner(null, { cleared++ }, Clerk::activateSession, Clerk::refreshClient)
    val pending = PendingNativeMagicLinkFlow("nonce", SIGN_IN)
    // The right nonce with a wrong token gives invalid_approval_token and leaves cleared at 0, so
    // this code does not clear the pending flow.
    assertEquals(failure("native_magic_link_invalid_approval_token"), runner.complete(flowId, "wrong", pending))
    assertEquals(0, cleared)
    assertEquals(failure("native_magic_link_nonce_mismatch"), runner.complete(flowId, approvalToken, pending.copy(nonce = "other")))
    assertEquals(1, cleared)
    // Success also clears, which makes 2, and marks the flow used, so the repeat below fails with
    // flow_used and clears again, which makes 3.
    runner.complete(flowId, approvalToken, pending) as ClerkResult.Success
    assertEquals(failure("native_magic_link_flow_used"), runner.complete(flowId, approvalToken, pending))
    assertEquals(3, cleared)
  }

  @Test
  fun failedTicketExchangeAndActivationClearTheFlow() = runBlocking {
    val refused = signIn(backend, "nobody@acme.test") { cleared++ }
    assertEquals(failure(NativeMagicLinkReason.TICKET_SIGN_IN_FAILED.code), refused)
    val (flowId, approvalToken) = backend.startMagicLink("ada@acme.test", "nonce")
    // The activation lambda fails, and the runner reports this as SESSION_ACTIVATION_FAILED;
    // fail() in the reload lambda would end the test if the client were reloaded after that.
    val runner = NativeMagicLinkCompletionRunner(null, { cleared++ }, { ClerkResult.apiFailure(null) }, { fail() })
    val result = runner.complete(flowId, approvalToken, PendingNativeMagicLinkFlow("nonce", SIGN_IN))
    assertEquals(failure(NativeMagicLinkReason.SESSION_ACTIVATION_FAILED.code), result)
    assertEquals(2, cleared)
  }

  @Test
  fun noCreatedSessionSucceedsWithoutActivation() = runBlocking {
    // Every ticket sign-in now returns a SignIn without createdSessionId; activation and reload
    // both call fail(), so this success shows that both steps are skipped.
    ClerkApi.signIn = SignInApi { ClerkResult.success(SignIn(createdSessionId = null)) }
    val (flowId, approvalToken) = backend.startMagicLink("ada@acme.test", "nonce")
    val runner = NativeMagicLinkCompletionRunner({ "attested" }, { cleared++ }, { fail(); ClerkResult.success(Unit) }, { fail() })
    val result = runner.complete(flowId, approvalToken, PendingNativeMagicLinkFlow("nonce", SIGN_IN))
    assertEquals(ClerkResult.success(NativeMagicLinkAuthResult.SignIn(SignIn(null))), result)
    assertEquals(1, cleared)
  }
}
