package com.dradalin.api.organizations

data class Organization(val id: String, val name: String)

/** A user's membership of an organization: who ([identifier]) and with which [role]. */
data class OrganizationMembership(
  val organization: Organization,
  val identifier: String,
  val role: String,
) {
  /** Admins manage the organization; any member may leave it. */
  val isAdmin: Boolean
    get() = role == "org:admin"
}

data class OrganizationDomain(
  val id: String,
  val name: String,
  val verified: Boolean,
  val enrollmentMode: String,
)
