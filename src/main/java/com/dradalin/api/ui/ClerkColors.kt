package com.dradalin.api.ui

import androidx.compose.ui.graphics.Color

/**
 * A theme's colours. Each is optional: one left null keeps the default. Java reads them through
 * the getters named below, as boxed [Color]s.
 */
data class ClerkColors(
  @get:JvmName("getBackground") val background: Color? = null,
  @get:JvmName("getMuted") val muted: Color? = null,
  val danger: Color? = null,
) {
  companion object {
    /** The packed value of a boxed [Color], under a name that Java can call. */
    @JvmStatic @JvmName("unbox") fun unbox(color: Color?): Long = color!!.value.toLong()
  }
}
