package com.dradalin.ui.auth

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/** State of the auth identifier field; Java writes the identifier into [k] as a field. */
class AuthState(config: AuthIdentifierConfig = AuthIdentifierConfig()) {
  @JvmField val k: MutableState<String> = mutableStateOf(config.initialIdentifier.orEmpty())
}
