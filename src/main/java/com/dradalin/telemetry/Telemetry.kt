package com.dradalin.telemetry

import android.util.Log

data class ClerkLogEvent(val eventName: String, val payload: Map<String, String> = emptyMap())

/** Keeps each recorded event in [events], where the host can read it, and logs it. Sends nothing. */
class TelemetryCollector {
  val events: MutableList<ClerkLogEvent> = java.util.concurrent.CopyOnWriteArrayList()

  fun record(event: ClerkLogEvent) {
    events += event
    Log.i("ClerkTelemetry", "${event.eventName} ${event.payload}")
  }
}
