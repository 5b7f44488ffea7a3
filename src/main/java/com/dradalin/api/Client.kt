package com.dradalin.api

import com.dradalin.api.organizations.OrganizationMembership

/** What the backend knows of this client: who is signed in, and where. */
data class Client(
  val session: Session?,
  val user: User?,
  val organizationMembership: OrganizationMembership?,
  val isDevelopmentInstance: Boolean,
)

data class Session(val id: String)

data class User(val id: String, val identifier: String)
