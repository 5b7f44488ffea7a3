/*
 * Names the built-in screens of the organization profile as navigation keys. Host routes use
 * OrganizationProfileCustomRouteNavKey instead.
 */
package com.dradalin.ui.organizationprofile

import androidx.navigation3.runtime.NavKey
import kotlinx.serialization.Serializable

/** The organization profile's screens, as keys of its back stack. */
@Serializable
sealed interface OrganizationProfileDestination : NavKey {
  /**
   * Each key is a serializable singleton, so a back stack of them can be written out and restored.
   * Two entries for the same screen are equal.
   */
  @Serializable data object Root : OrganizationProfileDestination

  @Serializable data object Members : OrganizationProfileDestination

  @Serializable data object InviteMembers : OrganizationProfileDestination

  @Serializable data object VerifiedDomains : OrganizationProfileDestination

  @Serializable data object UpdateProfile : OrganizationProfileDestination

  @Serializable data object LeaveOrganization : OrganizationProfileDestination

  @Serializable data object DeleteOrganization : OrganizationProfileDestination
}
