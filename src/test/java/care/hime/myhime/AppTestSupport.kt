package care.hime.myhime

import androidx.compose.ui.test.SemanticsNodeInteractionCollection
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import care.hime.myhime.network.NetworkModule
import care.hime.myhime.stub.ClinicBackend
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource

/** A patient with a CPAP registered in stubs/backend/clinic.json. */
const val KnownPhone = "09120000001"

/**
 * One backend stand-in per Robolectric sandbox; the app reads its URL when it first builds a client,
 * so the property is set before any test launches the app.
 */
object TestBackend {
    val server: ClinicBackend by lazy {
        ClinicBackend().start().also { System.setProperty("care.hime.myhime.baseUrl", it.baseUrl) }
    }
}

/** Resets the backend and the stored session before each test. */
class CleanBackend : ExternalResource() {
    val server get() = TestBackend.server

    override fun before() {
        server.reset()
        runBlocking { NetworkModule.tokenStore.clear() }
    }

    /** Stores a session for [phone] as a sign-in would, creating the patient on the server. */
    fun signIn(phone: String = KnownPhone, setupPending: Boolean = false) {
        val (access, refresh) = server.issueTokens(phone)
        runBlocking {
            NetworkModule.tokenStore.saveTokens(access, refresh)
            NetworkModule.tokenStore.setProfileSetupPending(setupPending)
        }
    }
}

fun launchApp(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java)

fun ComposeTestRule.nodesWithText(text: String): SemanticsNodeInteractionCollection =
    onAllNodesWithText(text, substring = true, useUnmergedTree = true)

/** Waits until [text] shows somewhere on screen. */
fun ComposeTestRule.waitForText(text: String, timeoutMillis: Long = 15_000) =
    waitUntil(timeoutMillis) { nodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
