/*
 * Runs the app once against a local backend under Robolectric as a JUnit test. The rule chain
 * starts the backend and sets its base URL as a system property before the compose rule launches
 * MainActivity, then closes the backend after the activity rule ends. The test waits for on-screen
 * text, captures the window as a PNG and prints every non-blank text found in the semantics tree.
 */
package care.hime.myhime

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import care.hime.myhime.stub.ClinicBackend
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (`mvn -B test -Pstart`): starts the backend stand-in on 127.0.0.1, boots
 * [MainActivity] under Robolectric pointed at it, saves the screen shown to target/start-screen.png
 * and prints the texts on it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    /**
     * Created with the test instance, but started only in the outer rule's before().
     */
    private val backend = ClinicBackend()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            backend.start()
            System.setProperty("care.hime.myhime.baseUrl", backend.baseUrl)
        }

        override fun after() = backend.close()
    }).around(compose)

    /**
     * waitUntil throws if no text appears within 20 seconds, failing the run.
     */
    @Test
    fun start() {
        // The splash stays until the session check has chosen the first screen.
        compose.waitUntil(20_000) { texts(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode()).isNotEmpty() }
        compose.waitForIdle()
        // Draws the activity's whole decor view at its laid-out size into an ARGB bitmap, using
        // native graphics mode.
        val root = compose.activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File("target/start-screen.png")
        // PNG is lossless, so the quality argument of 100 has no effect; use closes the stream.
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Backend stand-in: ${backend.baseUrl}")
        println("Screen saved to ${png.absolutePath}; its texts:")
        texts(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode()).forEach { println("  $it") }
    }

    /**
     * Depth-first walk of the unmerged tree: a node's Text values come first, then its editable
     * text, blank strings are dropped, and its children's texts follow in order.
     */
    private fun texts(node: SemanticsNode): List<String> =
        (node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text)).filter { it.isNotBlank() } +
            node.children.flatMap { texts(it) }
}
