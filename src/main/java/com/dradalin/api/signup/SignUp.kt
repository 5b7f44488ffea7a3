package com.dradalin.api.signup

/** A sign-up; [createdSessionId] is set once it has created a session. */
data class SignUp(val createdSessionId: String?)
