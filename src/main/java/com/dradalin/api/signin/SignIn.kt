package com.dradalin.api.signin

/** A sign-in; [createdSessionId] is set once it has created a session. */
data class SignIn(val createdSessionId: String?)
