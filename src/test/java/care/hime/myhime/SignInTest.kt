/*
 * Drives sign-in through the launched app against the backend rule's server. It covers routing at
 * start by stored session, the phone and code screens with their errors, resending and changing
 * the number, refreshing short-lived tokens, a refused refresh on return, and logout. Tests type
 * into the one editable field, either through requestCode or directly for the code. storedAccess
 * then reads the token store to check the session. Codes come from the server's lastCode, so each
 * sign-in uses the code the server actually issued.
 */
package care.hime.myhime

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.onNodeWithText
import androidx.test.espresso.Espresso.pressBack
import androidx.test.espresso.Espresso.pressBackUnconditionally
import androidx.lifecycle.Lifecycle
import care.hime.myhime.network.NetworkModule
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Jobs 1–4 and 12: start routing, requesting and verifying a code, keeping the session, logout. */
@RunWith(RobolectricTestRunner::class)
class SignInTest {
    private val backend = CleanBackend()
    private val compose = createEmptyComposeRule()

    /**
     * The backend rule wraps the compose rule, so it is set up first and torn down last.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(backend).around(compose)

    private val phoneScreen = "دریافت کد تأیید"
    private val codeScreen = "تأیید شماره موبایل"
    private val home = "امروز روز خوبی برای تنفس بهتر است."
    private val setup = "نام شما چیست؟"

    /**
     * Replaces whatever the one editable field holds, then taps the first node carrying the phone
     * screen's text.
     */
    private fun requestCode(phone: String) {
        compose.onNode(hasSetTextAction()).performTextReplacement(phone)
        compose.nodesWithText(phoneScreen)[0].performClick()
    }

    /**
     * Reads the stored access token, which is null once signed out.
     */
    private fun storedAccess() = runBlocking { NetworkModule.tokenStore.currentAccessToken() }

    @Test
    fun startRoutesBySession() {
        // Each launch is closed before the next, so each start screen reflects only the session
        // set just before it.
        launchApp().use { compose.waitForText(phoneScreen) }
        backend.signIn()
        launchApp().use { compose.waitForText(home) }
        // A signed-in number whose setup is still pending opens the profile setup.
        backend.signIn("09120000009", setupPending = true)
        launchApp().use { compose.waitForText(setup) }
    }

    @Test
    fun newNumberSignsInToProfileSetupAndLeavesSignIn() {
        val scenario = launchApp()
        compose.waitForText(phoneScreen)
        requestCode("0912 345")
        // The app refuses the short number itself, so no code reaches the server for it.
        compose.waitForText("شماره موبایل واردشده معتبر نیست.")
        assertNull(backend.server.lastCode("09123456789"))

        // Ten digits pass the screen's check; the server refuses the number and says why.
        requestCode("1234567890")
        compose.waitForText("شماره موبایل معتبر نیست.")

        requestCode("0912 345 6789")
        compose.waitForText(codeScreen)
        // Types a code that is sure to differ from the one sent: 000000, or 111111 if 000000
        // happens to be the real code.
        compose.onNode(hasSetTextAction()).performTextInput("000000".takeIf { it != backend.server.lastCode("09123456789") } ?: "111111")
        compose.waitForText("کد تأیید نادرست است.")

        // Replacing the field's text with the real code signs in.
        compose.onNode(hasSetTextAction()).performTextReplacement(backend.server.lastCode("09123456789")!!)
        compose.waitForText(setup)
        assertTrue(runBlocking { NetworkModule.tokenStore.isProfileSetupPending() })
        assertNotEquals(null, storedAccess())
        // Back from the wizard's first step leaves the app instead of returning to sign-in.
        pressBackUnconditionally()
        // Read inside onActivity, where the activity can be reached.
        var finishing = false
        scenario.onActivity { finishing = it.isFinishing }
        assertTrue(finishing)
        scenario.close()
    }

    @Test
    fun knownNumberGoesHomeAndResendOrChangeNumberWork() {
        // The server now knows the number, and clearing the tokens makes the app start signed out.
        backend.signIn(KnownPhone)
        runBlocking { NetworkModule.tokenStore.clear() }
        launchApp().use {
            compose.waitForText(phoneScreen)
            requestCode(KnownPhone)
            compose.waitForText(codeScreen)
            // Back (as the change-number arrow) returns to phone entry; a new request opens the code
            // screen again.
            pressBack()
            compose.waitForText(phoneScreen)
            requestCode(KnownPhone)
            compose.waitForText(codeScreen)
            // Remembers the first code, so the resend shows up as a different code on the server.
            val first = backend.server.lastCode(KnownPhone)
            // Moves the compose clock on by 61 s, so the resend can be tapped without a real wait.
            compose.mainClock.advanceTimeBy(61_000)
            compose.nodesWithText("ارسال مجدد کد")[0].performClick()
            compose.waitUntil(5_000) { backend.server.lastCode(KnownPhone) != first }
            compose.onNode(hasSetTextAction()).performTextInput(backend.server.lastCode(KnownPhone)!!)
            compose.waitForText(home)
            // A known number needs no profile setup.
            assertEquals(false, runBlocking { NetworkModule.tokenStore.isProfileSetupPending() })
        }
    }

    @Test
    fun expiredAccessTokenIsRefreshed() {
        // Tokens lapsing within the app's 30 s leeway count as expired on every call.
        backend.server.accessTokenLifetimeSeconds = 10
        backend.signIn()
        val before = storedAccess()
        launchApp().use {
            compose.waitForText(home)
            // Waits for data loaded from the server; by then the stored access token has changed.
            compose.waitForText("CP20240001")
            // The token stored at sign-in has been replaced.
            assertNotEquals(before, storedAccess())
        }
    }

    @Test
    fun refusedRefreshOnReturnSendsToPhoneEntry() {
        // Short-lived again, so any check on return needs a refresh.
        backend.server.accessTokenLifetimeSeconds = 10
        backend.signIn()
        launchApp().use { scenario ->
            compose.waitForText("CP20240001")
            // The server forgets every session; coming back to the app rechecks it and the refresh
            // is refused.
            backend.server.reset()
            // Leaving RESUMED and entering it again stands for coming back to the app.
            scenario.moveToState(Lifecycle.State.CREATED)
            scenario.moveToState(Lifecycle.State.RESUMED)
            compose.waitForText(phoneScreen)
            // The refused refresh left no token behind.
            assertNull(storedAccess())
        }
    }

    @Test
    fun logoutAfterConfirmationReturnsToPhoneEntry() {
        backend.signIn()
        launchApp().use {
            compose.waitForText(home)
            compose.nodesWithText("پروفایل")[0].performClick()
            // Clicked only once the profile has loaded, so the button no longer moves under the tap.
            compose.waitUntil(15_000) { compose.onAllNodesWithContentDescription("پروفایل").fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText("خروج از حساب").performScrollTo().performClick()
            compose.waitForText("آیا مطمئن هستید؟")
            // Confirming the dialog signs out.
            compose.onNodeWithText("خروج").performClick()
            compose.waitForText(phoneScreen)
            // Logout cleared the stored token.
            assertNull(storedAccess())
        }
    }
}
