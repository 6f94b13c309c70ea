/*
 * Runs the profile setup wizard end to end for a new user whose session is flagged as setup
 * pending, then checks the step rules directly on ProfileSetupUiState. The UI tests walk the Name,
 * Gender, Birth date, Body, Doctor and Review steps by typing into fields found by position,
 * scrolling wheel pickers and pressing Continue. They then read the saved result back through
 * ProfileRepository. Saving must clear the pending flag so that Home opens, and the backend rule
 * resets the server and session before each test.
 */
package care.hime.myhime

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import care.hime.myhime.data.CalendarDate
import care.hime.myhime.data.Gender
import care.hime.myhime.data.Jalali
import care.hime.myhime.data.ProfileEdit
import care.hime.myhime.data.ProfileRepository
import care.hime.myhime.data.ageInYears
import care.hime.myhime.data.todayGregorian
import care.hime.myhime.network.NetworkModule
import care.hime.myhime.ui.onboarding.ProfileSetupUiState
import care.hime.myhime.ui.onboarding.SetupStep
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 5: the profile setup wizard of a new user, and its step rules. */
@RunWith(RobolectricTestRunner::class)
class ProfileSetupTest {
    private val backend = CleanBackend()
    private val compose = createEmptyComposeRule()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(backend).around(compose)

    /**
     * This is a getter, so each use builds a fresh repository over the shared patient API.
     */
    private val repository get() = ProfileRepository(NetworkModule.patientApi)
    private val review = "اطلاعات شما درست است؟"

    private fun next() = compose.onNodeWithText("ادامه")
    /**
     * Text fields are found by their order on screen, so index 0 is the first field of the current
     * step.
     */
    private fun field(index: Int) = compose.onAllNodes(hasSetTextAction())[index]
    /**
     * A wheel is found as the index-scrollable node that has the given item among its descendants.
     */
    private fun wheel(item: String) = compose.onNode(hasScrollToIndexAction() and hasAnyDescendant(hasText(item)))
    private fun pickDoctor(name: String) {
        // Waiting for a doctor known to be listed shows the list has loaded before scrolling to
        // the wanted name.
        compose.waitForText("دکتر مریم احمدی")
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(name))
        compose.onNodeWithText(name).performClick()
    }

    private fun savedAndHome() {
        compose.onNodeWithText("ذخیره و ورود").performClick()
        compose.waitForText("امروز روز خوبی برای تنفس بهتر است.")
        // Saving must clear the setup-pending flag, which lets a later launch skip the wizard.
        assertFalse(runBlocking { NetworkModule.tokenStore.isProfileSetupPending() })
    }

    @Test
    fun wizardPrefillsValidatesReviewsAndSaves() {
        backend.signIn("09121111111", setupPending = true)
        // Name and height are stored on the server first, so the wizard opens with them prefilled.
        runBlocking { repository.update(listOf(ProfileEdit.Name("علی", "رضایی"), ProfileEdit.Height(180))) }
        launchApp().use {
            compose.waitForText("نام شما چیست؟")
            compose.waitForText("رضایی")
            // A first name of only a space disables Continue.
            field(0).performTextReplacement(" ")
            next().assertIsNotEnabled()
            field(0).performTextReplacement("حسن")
            next().assertIsEnabled().performClick()

            compose.waitForText("جنسیت شما چیست؟")
            next().assertIsNotEnabled()
            compose.onNodeWithText("مرد").performClick()

            // Birth date: a date in the current Jalali year's last month lies ahead; 35 years back does not.
            compose.waitForText("ساله")
            val year = Jalali.fromGregorian(todayGregorian()).year
            // Year index 110 is the current year and month index 11 is its last month, which the
            // wizard refuses as a future date.
            wheel("1370").performScrollToIndex(110)
            wheel("فروردین").performScrollToIndex(11)
            compose.waitForText("تاریخ تولد نمی")
            next().assertIsNotEnabled()
            // The year wheel is now found by the current year, the item it was scrolled to. Index
            // 75 lies 35 entries before 110, which is the year 35 back that the age and saved-year
            // checks expect.
            wheel("$year").performScrollToIndex(75)
            // The month wheel (found by one of its items) goes to its fifth month, Mordad.
            wheel("اسفند").performScrollToIndex(4)
            // The expected age is computed against today from day 1 of Mordad 35 years back, so
            // the check holds on any day the test runs.
            compose.waitForText("${ageInYears(Jalali.toGregorian(CalendarDate(year - 35, 5, 1)))} ساله")
            next().assertIsEnabled().performClick()

            compose.waitForText("قد و وزن شما")
            // A decimal height and a height of 40 both keep Continue disabled.
            for (height in listOf("170.5", "40")) {
                field(0).performTextReplacement(height)
                next().assertIsNotEnabled()
            }
            field(0).performTextReplacement("175")
            field(1).performTextReplacement("400")
            next().assertIsNotEnabled()
            field(1).performTextReplacement("72.5")
            // 72.5 kg at 175 cm gives a BMI of 72.5 / 1.75² = 72.5 / 3.0625 ≈ 23.67, shown as
            // 23.7.
            compose.waitForText("23.7")
            next().performClick()

            compose.waitForText("پزشک معالج شما کیست؟")
            pickDoctor("دکتر سارا کریمی")
            next().performClick()
            compose.waitForText(review)
            compose.onNodeWithText("حسن رضایی").assertExists()
            compose.onNodeWithText("175 سانتی\u200cمتر، 72.5 کیلوگرم").assertExists()

            // A row's edit comes back to Review after Next.
            compose.onNodeWithText("قد و وزن").performScrollTo().performClick()
            compose.waitForText("قد و وزن شما")
            field(0).performTextReplacement("176")
            next().performClick()
            compose.waitForText("176 سانتی\u200cمتر")

            // A 400 naming a field opens that step with the message.
            compose.onNodeWithText("حسن رضایی").performScrollTo().performClick()
            compose.waitForText("نام شما چیست؟")
            // A 101-letter name passes the wizard's own checks and reaches Review, but the server
            // rejects it with a 400 on save.
            field(0).performTextReplacement("ا".repeat(101))
            next().performClick()
            compose.waitForText(review)
            compose.onNodeWithText("ذخیره و ورود").performClick()
            compose.waitForText("مقدار وارد شده پذیرفته نشد")
            compose.onNodeWithText("نام شما چیست؟").assertExists()
            field(0).performTextReplacement("حسن")
            next().performClick()
            compose.waitForText(review)
            savedAndHome()
        }
        val profile = runBlocking { repository.profile() }
        assertEquals("حسن", profile.firstName)
        assertEquals(Gender.Male, profile.gender)
        assertEquals(176, profile.heightCm)
        assertEquals(72.5, profile.weightKg!!, 0.0)
        assertEquals("دکتر سارا کریمی", profile.doctor?.name)
        // The birth year was set 35 Jalali years before the current one on the year wheel.
        assertEquals(year(profile.birthDate!!), Jalali.fromGregorian(todayGregorian()).year - 35)
        // A relaunch opens home.
        launchApp().use { compose.waitForText("امروز روز خوبی برای تنفس بهتر است.") }
    }

    /**
     * Gives the Jalali year of a Gregorian date for the birth-year check.
     */
    private fun year(gregorian: CalendarDate) = Jalali.fromGregorian(gregorian).year

    @Test
    fun doctorsRetryAfterFailureAndSkipLeavesNoDoctor() {
        backend.signIn("09122222222", setupPending = true)
        // The server is down only while the app starts, yet the doctor step still shows a retry
        // button, so the failed doctor load is retried there.
        backend.server.down = true
        launchApp().use {
            compose.waitForText("نام شما چیست؟")
            backend.server.down = false
            field(0).performTextInput("مریم")
            field(1).performTextInput("کاظمی")
            next().performClick()
            compose.waitForText("جنسیت شما چیست؟")
            compose.onNodeWithText("زن").performClick()
            compose.waitForText("ساله")
            // Continuing without touching the wheels accepts the default birth date.
            next().performClick()
            compose.waitForText("قد و وزن شما")
            field(0).performTextInput("160")
            field(1).performTextInput("55")
            next().performClick()
            compose.waitForText("پزشک معالج شما کیست؟")
            compose.onNodeWithText("تلاش دوباره").performClick()
            pickDoctor("دکتر مریم احمدی")
            // Skipping after picking a doctor leaves no doctor, both on Review and in the saved
            // profile.
            compose.onNodeWithText("رد شدن").performClick()
            compose.waitForText(review)
            compose.onNodeWithText("انتخاب نشده").assertExists()
            savedAndHome()
        }
        assertNull(runBlocking { repository.profile() }.doctor)
    }

    @Test
    fun stepRules() {
        val today = todayGregorian()
        val born = ProfileSetupUiState(step = SetupStep.BirthDate, birthDate = Jalali.fromGregorian(today))
        // Born today is not in the future.
        assertTrue(born.canContinue)
        // Weight keeps decimals, rounded to one place; height must be whole.
        val body = ProfileSetupUiState(step = SetupStep.Body, heightText = "170", weightText = "70.25")
        // 70.25 becomes 70.3, so a half step rounds up.
        assertEquals(70.3, body.weightKg!!, 0.0)
        assertTrue(body.canContinue)
        // A first name with no last name cannot continue.
        assertFalse(ProfileSetupUiState(step = SetupStep.Name, firstName = "a").canContinue)
        // The doctor step can continue with no doctor chosen.
        assertTrue(ProfileSetupUiState(step = SetupStep.Doctor).canContinue)
        // Review cannot continue while a save is in progress.
        assertFalse(ProfileSetupUiState(step = SetupStep.Review, isSaving = true).canContinue)
    }
}
