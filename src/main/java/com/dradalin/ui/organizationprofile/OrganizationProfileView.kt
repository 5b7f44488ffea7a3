/*
 * Builds the organization profile screen: it layers theme and telemetry providers, then shows a
 * Navigation 3 `NavDisplay` over a back stack that always starts at
 * `OrganizationProfileDestination.Root`. The organization comes from the active membership, or
 * else from `Clerk.organization`. Two launched effects close the screen through `onDismiss` when
 * the organization, session or user is missing. Root-screen actions and custom rows push
 * destinations onto the shared back stack, and child screens pop them. A shared integer counter
 * lets the invite screen force the members screen to reload.
 */
package com.dradalin.ui.organizationprofile

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.core.tween
import androidx.compose.animation.togetherWith
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.IntOffset
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation3.runtime.EntryProviderScope
import androidx.navigation3.runtime.NavBackStack
import androidx.navigation3.runtime.NavKey
import androidx.navigation3.runtime.entryProvider
import androidx.navigation3.runtime.rememberNavBackStack
import androidx.navigation3.ui.NavDisplay

import com.dradalin.api.Clerk
import com.dradalin.api.organizations.Organization
import com.dradalin.api.organizations.OrganizationMembership
import com.dradalin.api.ui.ClerkTheme
import com.dradalin.telemetry.ClerkLogEvent
import com.dradalin.ui.core.composition.LocalTelemetryCollector
import com.dradalin.ui.core.composition.TelemetryProvider
import com.dradalin.ui.core.footer.DevelopmentModeWarningBox
import com.dradalin.ui.organizationprofile.actions.OrganizationProfileActionConfirmationView
import com.dradalin.ui.organizationprofile.actions.OrganizationProfileConfirmationAction
import com.dradalin.ui.organizationprofile.custom.OrganizationProfileCustomNavigator
import com.dradalin.ui.organizationprofile.custom.OrganizationProfileCustomNavigatorProvider
import com.dradalin.ui.organizationprofile.custom.OrganizationProfileCustomRouteNavKey
import com.dradalin.ui.organizationprofile.custom.OrganizationProfileCustomRow
import com.dradalin.ui.organizationprofile.domains.OrganizationVerifiedDomainsView
import com.dradalin.ui.organizationprofile.invite.OrganizationInviteMembersView
import com.dradalin.ui.organizationprofile.members.OrganizationMembersView
import com.dradalin.ui.organizationprofile.root.OrganizationProfileAction
import com.dradalin.ui.organizationprofile.root.OrganizationProfileRootView
import com.dradalin.ui.organizationprofile.update.OrganizationProfileUpdateProfileView
import com.dradalin.ui.theme.ClerkThemeOverrideProvider

import kotlinx.collections.immutable.toImmutableList

/**
 * A composable that provides an Organization Profile UI.
 *
 * The Organization Profile allows members to view their organization membership and perform
 * various actions.
 *
 * @param modifier The modifier to be applied to the component's container
 * @param onDismiss Callback invoked when the organization profile is dismissed
 * @param showInviteButton Whether to show the invite button
 * @param customRows List of custom rows to display (only shown when [customRouteContent] is set)
 * @param customRouteContent Composable content for custom routes
 */
@Composable
public fun OrganizationProfileView(
  modifier: Modifier = Modifier,
  theme: ClerkTheme? = null,
  showInviteButton: Boolean = true,
  customRows: List<OrganizationProfileCustomRow> = emptyList(),
  customRouteContent: (@Composable (routeKey: String) -> Unit)? = null,
  onDismiss: () -> Unit = {},
) {
  // The theme provider is the outermost layer, so everything inside it, including the telemetry
  // provider and the whole navigation tree, is drawn with the override theme when one is given.
  ClerkThemeOverrideProvider(theme) {
    // The content is placed inside `TelemetryProvider` because `OrganizationProfileEffects`
    // further down reads `LocalTelemetryCollector.current` when it records the mount event.
    TelemetryProvider {
      organizationProfileContent(
        modifier = modifier,
        onDismiss = onDismiss,
        showInviteButton = showInviteButton,
        customRows = customRows,
        customRouteContent = customRouteContent,
      )
    }
  }
}

/**
 * Resolves the organization, starts the dismiss and telemetry effects, and draws the navigation
 * area inside the development-mode warning container.
 */
@Composable
private fun organizationProfileContent(
  modifier: Modifier,
  onDismiss: () -> Unit,
  showInviteButton: Boolean,
  customRows: List<OrganizationProfileCustomRow>,
  customRouteContent: (@Composable (routeKey: String) -> Unit)?,
) {
  // The back stack is created with `Root` as its only entry, so a size of 1 means the root screen
  // is showing. The back handler and the custom-route pops below depend on that.
  val backStack = rememberNavBackStack(OrganizationProfileDestination.Root)
  val session by Clerk.sessionFlow.collectAsStateWithLifecycle()
  val user by Clerk.userFlow.collectAsStateWithLifecycle()

  val activeOrganizationMembership = Clerk.organizationMembership
  // The membership's organization takes priority. For example, if a membership exists, its
  // organization is used even when `Clerk.organization` holds a different value.
  val organization = activeOrganizationMembership?.organization ?: Clerk.organization

  OrganizationProfileEffects(
    organizationId = organization?.id,
    hasOrganization = organization != null,
    onDismiss = onDismiss,
  )

  // Re-run the session check whenever the session or user changes
  val sessionId = session?.id
  // These ids come from collected flows, so a sign-out or account switch changes an effect key and
  // restarts the check below.
  val userId = user?.id
  // The caller's modifier and `fillMaxSize` go on this outer container, and a plain `Modifier` is
  // passed inward, so padding or other caller modifiers are not applied twice.
  DevelopmentModeWarningBox(modifier = modifier.fillMaxSize()) {
    organizationProfileBox(
      organization = organization,
      backStack = backStack,
      activeOrganizationMembership = activeOrganizationMembership,
      showInviteButton = showInviteButton,
      customRows = customRows,
      customRouteContent = customRouteContent,
      onDismiss = onDismiss,
      modifier = Modifier,
    )
  }

  // The effect checks the current `Clerk.session` and `Clerk.user` at launch time, not the
  // collected values. If either one is null, the profile is closed.
  LaunchedEffect(sessionId, userId) {
    if (Clerk.session == null || Clerk.user == null) {
      onDismiss()
    }
  }
}

/**
 * Keyed on the organization id: the effect runs once per id. When the id becomes null, it
 * dismisses and records nothing. When there is an organization, it records one mount event
 * instead.
 */
@Composable
private fun OrganizationProfileEffects(
  organizationId: String?,
  hasOrganization: Boolean,
  onDismiss: () -> Unit,
) {
  val telemetryCollector = LocalTelemetryCollector.current
  LaunchedEffect(organizationId) {
    if (!hasOrganization) {
      onDismiss()
      return@LaunchedEffect
    }
    // This line is reached only when an organization exists, so the payload's `hasOrganization`
    // value is always "true".
    telemetryCollector.record(
      ClerkLogEvent(
        eventName = "MOUNT_ORGANIZATION_PROFILE",
        payload = mapOf("hasOrganization" to hasOrganization.toString()),
      )
    )
  }
}

/**
 * With an organization, this draws the navigation display. Without one, it draws an empty
 * full-size box, while `OrganizationProfileEffects` calls `onDismiss` in the same composition.
 */
@Composable
private fun BoxScope.organizationProfileBox(
  organization: Organization?,
  backStack: NavBackStack<NavKey>,
  activeOrganizationMembership: OrganizationMembership?,
  showInviteButton: Boolean,
  customRows: List<OrganizationProfileCustomRow>,
  customRouteContent: (@Composable (routeKey: String) -> Unit)?,
  onDismiss: () -> Unit,
  modifier: Modifier,
) {
  if (organization != null) {
    OrganizationProfileNavDisplay(
      backStack = backStack,
      organization = organization,
      activeOrganizationMembership = activeOrganizationMembership,
      showInviteButton = showInviteButton,
      customRows = customRows,
      customRouteContent = customRouteContent,
      modifier = modifier.fillMaxSize(),
      onDismiss = onDismiss,
    )
  } else {
    Box(modifier = modifier.fillMaxSize())
  }
}

/**
 * Navigation animation transitions for Organization Profile. Uses horizontal slide animation for
 * navigation transitions.
 */
private fun horizontalSlideTransition(
  scope: AnimatedContentTransitionScope<*>
): ContentTransform {
  // Forward navigation: the new screen enters from a positive offset of its full width (the right
  // edge) and the old screen leaves to the negative offset. For a width of 1080, the incoming
  // screen starts at x=1080 and the outgoing one ends at x=-1080, both over 300 ms.
  val spec = tween<IntOffset>(durationMillis = 300)
  return slideInHorizontally(initialOffsetX = ::keepOffset, animationSpec = spec) togetherWith
    slideOutHorizontally(targetOffsetX = ::negateOffset, animationSpec = spec)
}

private fun horizontalSlideBackTransition(
  scope: AnimatedContentTransitionScope<*>
): ContentTransform {
  // Back navigation mirrors the forward slide: the revealed screen enters from minus its full
  // width and the leaving screen exits to plus its full width.
  val spec = tween<IntOffset>(durationMillis = 300)
  return slideInHorizontally(initialOffsetX = ::negateEnterOffset, animationSpec = spec) togetherWith
    slideOutHorizontally(targetOffsetX = ::identityOffset, animationSpec = spec)
}

private fun identityOffset(offset: Int): Int = offset

private fun slideTransitionForOffset(
  @Suppress("UNUSED_PARAMETER") scope: AnimatedContentTransitionScope<*>,
  swipeEdge: Int,
): ContentTransform =
  slideInHorizontally { negateFirst(it, swipeEdge) } togetherWith
    /**
     * Used for predictive back. `selectFirst` and `negateFirst` ignore `swipeEdge`, so the
     * direction matches `horizontalSlideBackTransition` whichever edge is swiped. No animation
     * spec is passed, so the library default applies.
     */
    slideOutHorizontally { selectFirst(it, swipeEdge) }

private fun selectFirst(first: Int, @Suppress("UNUSED_PARAMETER") second: Int): Int = first

private fun keepOffset(offset: Int): Int = offset

private fun negateFirst(first: Int, @Suppress("UNUSED_PARAMETER") second: Int): Int = -first

private fun negateEnterOffset(offset: Int): Int = -offset

private fun negateOffset(offset: Int): Int = -offset

// OrganizationProfile controller functions
private fun pushInviteMembers(backStack: NavBackStack<NavKey>) {
  // Called from the members screen, so `InviteMembers` always sits above `Members`. When it is
  // popped, the members list is uncovered with a bumped refresh counter.
  backStack.add(OrganizationProfileDestination.InviteMembers)
}

private fun pushUpdateProfile(backStack: NavBackStack<NavKey>) {
  backStack.add(OrganizationProfileDestination.UpdateProfile)
}

private fun popUpdateProfile(backStack: NavBackStack<NavKey>) {
  // Each pop helper uses `removeLastOrNull`, which returns null on an empty stack instead of
  // throwing.
  backStack.removeLastOrNull()
}

private fun popLeaveOrganization(backStack: NavBackStack<NavKey>) {
  backStack.removeLastOrNull()
}

private fun popDeleteOrganization(backStack: NavBackStack<NavKey>) {
  backStack.removeLastOrNull()
}

private fun popVerifiedDomains(backStack: NavBackStack<NavKey>) {
  backStack.removeLastOrNull()
}

private fun popToRoot(backStack: NavBackStack<NavKey>) {
  // Keep removing last items until we're at root (backStack with only 1 item)
  while (backStack.size > 1) {
    // With a stack of [Root, Custom("a"), Custom("b")], two removals leave [Root]. With a stack of
    // size 1 or 0, the loop does nothing.
    backStack.removeLastOrNull()
  }
}

private fun popIfNotRoot(backStack: NavBackStack<NavKey>) {
  // Pop last item only if we're not at root
  if (backStack.size > 1) {
    // This keeps `Root` on the stack, so a custom screen's pop can never empty the navigation.
    backStack.removeLastOrNull()
  }
}

@Composable
private fun OrganizationProfileNavDisplay(
  backStack: NavBackStack<NavKey>,
  organization: Organization,
  activeOrganizationMembership: OrganizationMembership?,
  showInviteButton: Boolean,
  customRows: List<OrganizationProfileCustomRow>,
  customRouteContent: (@Composable (routeKey: String) -> Unit)?,
  modifier: Modifier = Modifier,
  onDismiss: () -> Unit,
) {
  // Trigger to force re-render when actions complete
  val refreshTrigger = remember { mutableIntStateOf(0) }

  // The provider is rebuilt on every recomposition. When `refreshTrigger.intValue` changes, the
  // members entry is built again with the new count, which is how the invite screen's `onRefresh`
  // reaches `OrganizationMembersView`.
  val entryProvider = entryProvider<NavKey> {
    organizationProfileRootEntry(
      backStack = backStack,
      organization = organization,
      activeOrganizationMembership = activeOrganizationMembership,
      showInviteButton = showInviteButton,
      onDismiss = onDismiss,
      customRows = customRows,
      customRouteContent = customRouteContent,
    )

    organizationProfileMembersEntry(
      backStack = backStack,
      organization = organization,
      activeOrganizationMembership = activeOrganizationMembership,
      refreshTrigger = refreshTrigger.intValue,
    )

    organizationProfileInviteMembersEntry(
      backStack = backStack,
      organization = organization,
      onRefresh = { refreshTrigger.intValue++ },
    )

    organizationProfileVerifiedDomainsEntry(
      backStack = backStack,
      organization = organization,
      activeOrganizationMembership = activeOrganizationMembership,
    )

    organizationProfileUpdateProfileEntry(backStack = backStack, organization = organization)

    organizationProfileLeaveOrganizationEntry(
      backStack = backStack,
      organization = organization,
      activeOrganizationMembership = activeOrganizationMembership,
      onDismiss = onDismiss,
    )

    organizationProfileDeleteOrganizationEntry(
      backStack = backStack,
      organization = organization,
      activeOrganizationMembership = activeOrganizationMembership,
      onDismiss = onDismiss,
    )

    organizationProfileCustomRouteEntry(
      backStack = backStack,
      customRouteContent = customRouteContent,
    )
  }

  // `onBack` is where the root rule applies. At stack size 1, back closes the whole profile
  // through `onDismiss`. At any larger size, back pops one screen, using the slide chosen by
  // `popTransitionSpec` or, during a gesture, by `predictivePopTransitionSpec`.
  NavDisplay(
    backStack = backStack,
    modifier = modifier,
    onBack = {
      if (backStack.size == 1) {
        // At root, back dismisses the profile.
        onDismiss()
      } else {
        backStack.removeLastOrNull()
      }
    },
    transitionSpec = { horizontalSlideTransition(this) },
    popTransitionSpec = { horizontalSlideBackTransition(this) },
    predictivePopTransitionSpec = { slideTransitionForOffset(this, it) },
    entryProvider = entryProvider,
  )
}

private fun EntryProviderScope<NavKey>.organizationProfileRootEntry(
  backStack: NavBackStack<NavKey>,
  organization: Organization,
  activeOrganizationMembership: OrganizationMembership?,
  showInviteButton: Boolean,
  onDismiss: () -> Unit,
  customRows: List<OrganizationProfileCustomRow>,
  customRouteContent: (@Composable (routeKey: String) -> Unit)?,
) {
  // Custom rows are passed to the root only when `customRouteContent` exists. Otherwise the root
  // gets an empty list and a route callback that does nothing, so no custom route can be pushed
  // without content to show.
  entry<OrganizationProfileDestination.Root> { _ ->
    val immutableCustomRows =
      if (customRouteContent != null) {
        customRows.toImmutableList()
      } else {
        emptyList<OrganizationProfileCustomRow>().toImmutableList()
      }

    OrganizationProfileRootView(
      organization = organization,
      activeOrganizationMembership = activeOrganizationMembership,
      onDismiss = onDismiss,
      onUpdateProfile = { pushUpdateProfile(backStack) },
      onNavigate = { action -> navigateToAction(backStack, action) },
      showInviteButton = showInviteButton,
      customRows = immutableCustomRows,
      onCustomRouteSelected =
        if (customRouteContent != null) {
          { routeKey: String -> pushCustomRoute(backStack, routeKey) }
        } else {
          { _: String -> }
        },
    )
  }
}

private fun EntryProviderScope<NavKey>.organizationProfileMembersEntry(
  backStack: NavBackStack<NavKey>,
  organization: Organization?,
  activeOrganizationMembership: OrganizationMembership?,
  refreshTrigger: Int,
) {
  // `refreshTrigger` is captured as a plain `Int` value here. A new count therefore reaches the
  // members view only through the provider being rebuilt in `OrganizationProfileNavDisplay`.
  entry<OrganizationProfileDestination.Members> { _ ->
    OrganizationMembersView(
      organization = organization,
      activeOrganizationMembership = activeOrganizationMembership,
      onBack = { backStack.removeLastOrNull() },
      refreshTrigger = refreshTrigger,
      onShowInviteMembers = { pushInviteMembers(backStack) },
    )
  }
}

private fun EntryProviderScope<NavKey>.organizationProfileInviteMembersEntry(
  backStack: NavBackStack<NavKey>,
  organization: Organization?,
  onRefresh: () -> Unit,
) {
  // On dismiss, the counter is bumped before the pop, so the uncovered members screen already
  // receives the new trigger value.
  entry<OrganizationProfileDestination.InviteMembers> { _ ->
    OrganizationInviteMembersView(
      organization = organization,
      onDismiss = {
        onRefresh()
        backStack.removeLastOrNull()
      },
    )
  }
}

private fun EntryProviderScope<NavKey>.organizationProfileVerifiedDomainsEntry(
  backStack: NavBackStack<NavKey>,
  organization: Organization?,
  activeOrganizationMembership: OrganizationMembership?,
) {
  // Back here removes the top entry. That is the verified-domains screen, pushed by
  // `navigateToAction`.
  entry<OrganizationProfileDestination.VerifiedDomains> { _ ->
    OrganizationVerifiedDomainsView(
      organization = organization,
      activeOrganizationMembership = activeOrganizationMembership,
      onBack = { popVerifiedDomains(backStack) },
    )
  }
}

private fun EntryProviderScope<NavKey>.organizationProfileUpdateProfileEntry(
  backStack: NavBackStack<NavKey>,
  organization: Organization?,
) {
  // This entry can be reached both from the root's `onUpdateProfile` callback and from the
  // `UpdateProfile` action. Both push the same destination.
  entry<OrganizationProfileDestination.UpdateProfile> { _ ->
    OrganizationProfileUpdateProfileView(
      organization = organization,
      onBack = { popUpdateProfile(backStack) },
    )
  }
}

private fun EntryProviderScope<NavKey>.organizationProfileLeaveOrganizationEntry(
  backStack: NavBackStack<NavKey>,
  organization: Organization?,
  activeOrganizationMembership: OrganizationMembership?,
  onDismiss: () -> Unit,
) {
  // The leave and delete entries share `OrganizationProfileActionConfirmationView` and differ only
  // in the action value. `onBack` pops one screen, while `onDismiss` closes the whole profile.
  entry<OrganizationProfileDestination.LeaveOrganization> { _ ->
    OrganizationProfileActionConfirmationView(
      action = OrganizationProfileConfirmationAction.LeaveOrganization,
      organization = organization,
      activeOrganizationMembership = activeOrganizationMembership,
      onBack = { popLeaveOrganization(backStack) },
      onDismiss = onDismiss,
    )
  }
}

private fun EntryProviderScope<NavKey>.organizationProfileDeleteOrganizationEntry(
  backStack: NavBackStack<NavKey>,
  organization: Organization?,
  activeOrganizationMembership: OrganizationMembership?,
  onDismiss: () -> Unit,
) {
  // The delete confirmation also receives the outer `onDismiss`, so this screen can close the
  // profile directly instead of returning to the root.
  entry<OrganizationProfileDestination.DeleteOrganization> { _ ->
    OrganizationProfileActionConfirmationView(
      action = OrganizationProfileConfirmationAction.DeleteOrganization,
      organization = organization,
      activeOrganizationMembership = activeOrganizationMembership,
      onBack = { popDeleteOrganization(backStack) },
      onDismiss = onDismiss,
    )
  }
}

/**
 * Entry point for custom routes defined by the host application.
 *
 * Renders [customRouteContent] for the provided route key. When no custom route content is
 * supplied, the route is removed from the back stack.
 */
private fun EntryProviderScope<NavKey>.organizationProfileCustomRouteEntry(
  backStack: NavBackStack<NavKey>,
  customRouteContent: (@Composable (routeKey: String) -> Unit)?,
) {
  // The key carries the route string given to `pushCustomRoute`. Several custom keys with
  // different strings can be stacked, each as its own entry.
  entry<OrganizationProfileCustomRouteNavKey> { customRouteKey ->
    if (customRouteContent != null) {
      // Create navigator and provide it to extension content
      val navigator =
        remember(backStack) {
          // The navigator is remembered per back stack, so its push, pop and pop-to-root callbacks
          // all act on this display's stack. Pop never removes `Root`, and pop-to-root leaves only
          // `Root`.
          OrganizationProfileCustomNavigator(
            onPush = { route -> pushCustomRoute(backStack, route) },
            onPopToRoot = { popToRoot(backStack) },
            onPop = { popIfNotRoot(backStack) },
          )
        }

      // Host content finds the navigator through `OrganizationProfileCustomNavigatorProvider`, so
      // it can move within this stack without holding the stack itself.
      CompositionLocalProvider(
        OrganizationProfileCustomNavigatorProvider provides navigator
      ) {
        // The same composable renders every custom route. It chooses what to draw from the string
        // key alone.
        customRouteContent(customRouteKey.routeKey)
      }
    } else {
      // No custom route content provided - leave the custom route
      LaunchedEffect(Unit) { backStack.removeLastOrNull() }
    }
  }
}

private fun pushCustomRoute(backStack: NavBackStack<NavKey>, routeKey: String) {
  // Each call adds a new entry even when the same route key is already on the stack, so pushing
  // "a" twice gives two screens.
  backStack.add(OrganizationProfileCustomRouteNavKey(routeKey))
}

// Navigation funnel - maps OrganizationProfileAction to NavKey
private fun navigateToAction(backStack: NavBackStack<NavKey>, action: OrganizationProfileAction) {
  // The `when` covers all five actions and maps each to one destination. Adding an action value
  // will not compile until it is mapped here.
  val navKey =
    when (action) {
      OrganizationProfileAction.Members -> OrganizationProfileDestination.Members
      OrganizationProfileAction.VerifiedDomains -> OrganizationProfileDestination.VerifiedDomains
      OrganizationProfileAction.UpdateProfile -> OrganizationProfileDestination.UpdateProfile
      OrganizationProfileAction.LeaveOrganization ->
        OrganizationProfileDestination.LeaveOrganization
      OrganizationProfileAction.DeleteOrganization ->
        OrganizationProfileDestination.DeleteOrganization
    }
  // Every action pushes onto the current stack without clearing it, so backing out returns to the
  // screen that raised the action.
  backStack.add(navKey)
}
