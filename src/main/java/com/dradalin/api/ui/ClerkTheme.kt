package com.dradalin.api.ui

/** A host's theme for the library's screens. */
data class ClerkTheme(val colors: ClerkColors? = null)
