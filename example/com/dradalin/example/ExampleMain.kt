/*
 * Launches ExampleActivity under Robolectric and prints the text of every node that has any. It
 * then draws the window into a bitmap and writes it out as a PNG.
 */
package com.dradalin.example

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** Runs the example under Robolectric: prints the texts on screen and writes target/example.png. */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ExampleMain {
  @get:Rule val rule = createAndroidComposeRule<ExampleActivity>()

  @Test
  fun run() {
    // keyIsDefined picks any node that carries text. The Text property is a list, so several
    // pieces on one node print comma-joined.
    rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text)).fetchSemanticsNodes()
      .forEach { node -> println("on screen: " + node.config[SemanticsProperties.Text].joinToString()) }
    val bitmap = rule.runOnIdle {
      val view = rule.activity.window.decorView
      // The view must already be laid out, because createBitmap rejects a zero width or height.
      Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
    }
    // PNG is lossless, so the quality argument of 100 has no effect. The parent directory must
    // exist for the stream to open.
    File("target/example.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    println("picture: target/example.png")
  }
}
