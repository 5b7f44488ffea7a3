/*
 * Puts Clerk's single TelemetryCollector into the composition, so composables below can read it
 * through LocalTelemetryCollector.
 */
package com.dradalin.ui.core.composition

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import com.dradalin.api.Clerk
import com.dradalin.telemetry.TelemetryCollector

/**
 * Reading this with no TelemetryProvider above throws IllegalStateException.
 */
val LocalTelemetryCollector =
  staticCompositionLocalOf<TelemetryCollector> { error("No TelemetryProvider above") }

/** Provides [Clerk.telemetry] to [content] through [LocalTelemetryCollector]. */
@Composable
fun TelemetryProvider(content: @Composable () -> Unit) {
  CompositionLocalProvider(LocalTelemetryCollector provides Clerk.telemetry, content = content)
}
