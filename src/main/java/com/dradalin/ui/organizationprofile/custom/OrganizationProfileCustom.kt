package com.dradalin.ui.organizationprofile.custom

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.navigation3.runtime.NavKey
import kotlinx.serialization.Serializable

/** A host's row on the profile's root: its [title], and the route that selecting it opens. */
data class OrganizationProfileCustomRow(val routeKey: String, val title: String)

@Serializable data class OrganizationProfileCustomRouteNavKey(val routeKey: String) : NavKey

/** Lets a host's route content move through the profile's back stack. */
class OrganizationProfileCustomNavigator(
  private val onPush: (String) -> Unit,
  private val onPopToRoot: () -> Unit,
  private val onPop: () -> Unit,
) {
  fun push(routeKey: String) = onPush(routeKey)

  fun pop() = onPop()

  fun popToRoot() = onPopToRoot()
}

val OrganizationProfileCustomNavigatorProvider =
  staticCompositionLocalOf<OrganizationProfileCustomNavigator> {
    error("No navigator outside a custom route")
  }
