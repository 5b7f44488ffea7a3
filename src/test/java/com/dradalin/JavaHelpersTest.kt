/*
 * Calls Java helpers from Kotlin: a flow collector that writes into AuthState, static getters that
 * return ClerkColors entries as Long, and combiners that fold one field's hash into a running
 * hash.
 */
package com.dradalin

import androidx.compose.ui.graphics.Color
import auth.state.AuthStateCollector
import booleans.BooleanHashCombiner
import com.dradalin.api.ui.ClerkColors
import com.dradalin.ui.auth.AuthIdentifierConfig
import com.dradalin.ui.auth.AuthState
import hashing.color.ColorHashCombiner
import hashing.color.LongHashCombiner
import hashing.function.FunctionHashCombiner
import hashing.function.MutedColors
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import theme.background.BackgroundColors

class JavaHelpersTest {
  @Test
  fun collectorWritesEachIdentifierIntoTheState() = runBlocking {
    val state = AuthState(AuthIdentifierConfig(initialIdentifier = "first@acme.test"))
    assertEquals("first@acme.test", state.identifier.value)
    flowOf("a@acme.test", "b@acme.test").collect(AuthStateCollector(state))
    assertEquals("b@acme.test", state.identifier.value)
  }

  @Test
  fun javaGettersGiveThePackedColours() {
    val colors = ClerkColors(background = Color(0xFF101820), muted = Color(0x80808080))
    // Color.value is a packed ULong; toLong keeps the same 64 bits, which is the form the getters
    // return.
    assertEquals(Color(0x80808080).value.toLong(), MutedColors.getMuted(colors))
    assertEquals(Color(0xFF101820).value.toLong(), BackgroundColors.getBackground(colors))
  }

  @Test
  fun combinersFoldAFieldHashIntoTheRunningHash() {
    val function = { value: Any? -> value }
    // Each expected value is (hash + fieldHash) * multiplier; true hashes to 1231, so the result
    // is (7 + 1231) * 31 = 38378.
    assertEquals((7 + 1231) * 31, BooleanHashCombiner.combineBooleanHash(true, 7, 31))
    // 1L shl 40 folds to the Int hash 256, which gives (7 + 256) * 31 = 8153.
    assertEquals((7 + (1L shl 40).hashCode()) * 31, LongHashCombiner.combineLongHash(1L shl 40, 7, 31))
    assertEquals((7 + Color.Red.hashCode()) * 31, ColorHashCombiner.combineColorHash(Color.Red.value.toLong(), 7, 31))
    assertEquals((7 + function.hashCode()) * 31, FunctionHashCombiner.combineFunctionHash(function, 7, 31))
  }
}
