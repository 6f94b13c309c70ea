/*
 * Checks the profile tab in the launched app, its row editors and their save and error paths. It
 * then checks ProfileRepository's update rules against a PatientApi that records request bodies.
 * signInWithProfile stores a full profile on the server before launch. The UI tests open editors
 * by clicking row labels, dismiss them with Back and wait for the editor's save button to vanish.
 * The repository tests check the JSON each edit sends and how a 400 body, a 404 or a 500 becomes
 * an exception and a message.
 */
package care.hime.myhime

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.espresso.Espresso.pressBack
import care.hime.myhime.data.CalendarDate
import care.hime.myhime.data.Gender
import care.hime.myhime.data.NotFoundException
import care.hime.myhime.data.ProfileEdit
import care.hime.myhime.data.ProfileRepository
import care.hime.myhime.data.ValidationException
import care.hime.myhime.data.ageInYears
import care.hime.myhime.network.NetworkModule
import care.hime.myhime.network.PatientApi
import care.hime.myhime.network.PersonalInfoResponse
import kotlinx.coroutines.runBlocking
import okhttp3.RequestBody
import okhttp3.ResponseBody.Companion.toResponseBody
import okio.Buffer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException
import retrofit2.Response

/** Job 11: the profile tab, its editors and ProfileRepository's update rules. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    private val backend = CleanBackend()
    private val compose = createEmptyComposeRule()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(backend).around(compose)

    private val repo get() = ProfileRepository(NetworkModule.patientApi)
    private val birth = CalendarDate(1990, 6, 10) // 20 Khordad 1369
    /**
     * The expected age is computed against today, so it stays right as time passes.
     */
    private val age = "${ageInYears(birth)} ساله"
    private val offline = "اتصال به سرور برقرار نشد"

    private fun signInWithProfile() {
        backend.signIn()
        runBlocking {
            // All six edits go out in one update, so the profile is complete before launch.
            repo.update(listOf(ProfileEdit.Name("آرین", "رستگار"), ProfileEdit.Sex(Gender.Male),
                ProfileEdit.BirthDate(birth), ProfileEdit.Height(175), ProfileEdit.Weight(70.0),
                ProfileEdit.AssignedDoctor(3)))
        }
    }

    private fun openProfileTab() {
        // Waiting for the device serial ensures Home has loaded before switching tabs.
        compose.waitForText("CP20240001") // home has finished loading
        compose.nodesWithText("پروفایل")[0].performClick()
    }

    /**
     * Takes the first match in the unmerged tree and scrolls it into view before clicking, since
     * rows can lie below the visible area.
     */
    private fun click(text: String) = compose.onAllNodesWithText(text, useUnmergedTree = true)[0].performScrollTo().performClick()
    private fun saveButton() = compose.onNodeWithText("ذخیره")
    /**
     * The editor counts as closed once no save button remains anywhere on screen.
     */
    private fun waitSheetClosed() = compose.waitUntil(5_000) { compose.onAllNodesWithText("ذخیره").fetchSemanticsNodes().isEmpty() }

    /** Opens the editor of [row], waits for [shows] inside it and dismisses it. */
    private fun openAndClose(row: String, shows: () -> Boolean) {
        click(row)
        compose.waitUntil(5_000, shows)
        pressBack()
        waitSheetClosed()
    }

    private fun has(text: String, exact: Boolean = false) =
        compose.onAllNodesWithText(text, substring = !exact, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun profileTabShowsFieldsOpensEditorsAndSavesOneEdit() {
        signInWithProfile()
        launchApp().use {
            openProfileTab()
            // 70 kg at 175 cm gives a BMI of 70 / 3.0625 ≈ 22.86, shown as 22.9 along with its
            // category text.
            for (text in listOf("آرین رستگار", "مرد", "20 خرداد 1369", age, "175", "70", "22.9", "وزن طبیعی", "دکتر سارا کریمی"))
                compose.waitForText(text)

            openAndClose("نام و نام خانوادگی") { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().size == 2 }
            openAndClose("جنسیت") { has("زن", exact = true) }
            click("تاریخ تولد")
            compose.waitUntil(5_000) { has(age, exact = true) } // the wheels keep the stored date
            // The editor opened with the stored date, so saving stays disabled until something
            // changes.
            saveButton().assertIsNotEnabled()
            pressBack(); waitSheetClosed()
            // The weight editor states its allowed range of 20 to 300 kg.
            openAndClose("وزن") { has("بین 20 و 300 کیلوگرم") }
            openAndClose("دکتر سارا کریمی") { has("بدون پزشک معالج") && has("دکتر مریم احمدی") }

            click("قد")
            // 251 cm is refused in the editor itself, so save stays disabled.
            compose.onNode(hasSetTextAction()).performTextReplacement("251")
            saveButton().assertIsNotEnabled()
            compose.onNode(hasSetTextAction()).performTextReplacement("180")
            saveButton().performClick()
            compose.waitForText("ذخیره شد")
            // The saved message must appear once, not repeated.
            assertEquals(1, compose.nodesWithText("ذخیره شد").fetchSemanticsNodes().size)
            waitSheetClosed()
            compose.waitForText("180")
            val saved = runBlocking { repo.profile() }
            assertEquals(180, saved.heightCm)
            // Only height was edited, so the weight stored earlier is unchanged.
            assertEquals(70.0, saved.weightKg!!, 0.0)
        }
    }

    @Test
    fun loadErrorsRetryDoctorPickerClearsAndRejectionShowsInEditor() {
        signInWithProfile()
        launchApp().use {
            compose.waitForText("CP20240001")
            // Taking the server down after Home has loaded makes the profile tab's own load fail.
            backend.server.down = true
            openProfileTab()
            compose.waitForText(offline)
            backend.server.down = false
            click("تلاش مجدد")
            compose.waitForText("آرین رستگار")

            backend.server.down = true
            // The doctor picker loads its list separately and shows the same offline error and
            // retry.
            click("دکتر سارا کریمی")
            compose.waitForText(offline)
            backend.server.down = false
            click("تلاش مجدد")
            compose.waitForText("جستجوی نام یا تخصص") // eight doctors, so the list is searchable
            click("بدون پزشک معالج")
            compose.onNode(hasSetTextAction()).performTextReplacement("ریه")
            // The search hides non-matching doctors and the no-doctor row, yet the save below
            // still clears the doctor chosen before the search.
            compose.waitUntil(5_000) { !has("دکتر علی رضایی") && !has("بدون پزشک معالج") }
            compose.waitForText("دکتر رضا جعفری")
            saveButton().performClick()
            compose.waitForText("هنوز پزشک معالجی انتخاب نکرده‌اید.")
            assertNull(runBlocking { repo.profile() }.doctor)

            click("نام و نام خانوادگی")
            compose.waitUntil(5_000) { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().size == 2 }
            // A 101-letter name reaches the server, which rejects it. The editor stays open with
            // the generic message, and the stored name is unchanged.
            compose.onAllNodes(hasSetTextAction())[0].performTextReplacement("ا".repeat(101))
            saveButton().performClick()
            compose.waitForText("مقدار وارد شده پذیرفته نشد. آن را بررسی کنید.")
            saveButton().assertExists()
            assertEquals("آرین", runBlocking { repo.profile() }.firstName)
        }
    }

    /** A PatientApi whose PUT records its body and answers with [reply]. */
    private class FakeApi(val reply: () -> PersonalInfoResponse = { PersonalInfoResponse() }) : PatientApi {
        // Each PUT body as UTF-8 text, in call order.
        val bodies = mutableListOf<String>()
        override suspend fun updatePersonalInfo(body: RequestBody): PersonalInfoResponse {
            // writeTo copies the request body into an okio Buffer, so its JSON can be compared as
            // a string.
            bodies += Buffer().also(body::writeTo).readUtf8()
            return reply()
        }
        override suspend fun getPersonalInfo() = TODO()
        override suspend fun getPersonalData() = TODO()
        override suspend fun getDeviceData() = TODO()
        override suspend fun getPatientSummary() = TODO()
        override suspend fun getDoctors() = TODO()
    }

    /**
     * Builds an HttpException whose error body is the given text, as Retrofit raises for a non-2xx
     * reply.
     */
    private fun http(code: Int, body: String) = HttpException(Response.error<Any>(code, body.toResponseBody()))

    private fun failure(block: suspend () -> Unit): Exception =
        runCatching { runBlocking { block() } }.exceptionOrNull() as Exception

    @Test
    fun updateWritesEachEditUnderItsOwnKeys() {
        val api = FakeApi()
        runBlocking {
            // Each edit is a separate update, giving one body per edit, in order.
            listOf(ProfileEdit.Name("آرین", "رستگار"), ProfileEdit.Sex(Gender.Female), ProfileEdit.Sex(Gender.Male),
                ProfileEdit.BirthDate(CalendarDate(1990, 1, 5)), ProfileEdit.Height(180), ProfileEdit.Weight(72.5),
                ProfileEdit.AssignedDoctor(null)).forEach { ProfileRepository(api).update(it) }
        }
        // Each edit writes only its own keys: both name parts together, gender as F or M, the
        // birth date as an ISO date, height as an integer, weight with its decimal, and an
        // explicit null to clear the doctor.
        assertEquals(listOf("""{"fa_first_name":"آرین","fa_last_name":"رستگار"}""", """{"gender":"F"}""",
            """{"gender":"M"}""", """{"date_of_birth":"1990-01-05"}""", """{"height":180}""", """{"weight":72.5}""",
            """{"doctor_id":null}"""), api.bodies)
    }

    @Test
    fun rejectedEditNamesTheBodysFieldsWithItsKindsMessage() {
        fun rejecting(body: String) = ProfileRepository(FakeApi { throw http(400, body) })
        // The keys of a 400 JSON body become the exception's fields, and the message follows the
        // kind of edit.
        val doctor = failure { rejecting("""{"doctor_id":["x"]}""").update(ProfileEdit.AssignedDoctor(99)) } as ValidationException
        assertEquals(setOf("doctor_id"), doctor.fields)
        assertEquals("این پزشک در سامانه پیدا نشد. فهرست را دوباره باز کنید.", doctor.message)
        // A birth-date edit keeps its own message even when the body also names height.
        val date = failure { rejecting("""{"date_of_birth":["x"],"height":["y"]}""").update(ProfileEdit.BirthDate(birth)) } as ValidationException
        assertEquals(setOf("date_of_birth", "height"), date.fields)
        assertEquals("تاریخ تولد پذیرفته نشد. تاریخ دیگری انتخاب کنید.", date.message)
        // A body that is not JSON gives no fields and the generic message.
        val unreadable = failure { rejecting("<html>").update(ProfileEdit.Height(1)) } as ValidationException
        assertEquals(emptySet<String>(), unreadable.fields)
        assertEquals("مقدار وارد شده پذیرفته نشد. آن را بررسی کنید.", unreadable.message)
        // A 404 raises NotFoundException, and a 500 raises an error whose message carries the
        // code.
        assertTrue(failure { ProfileRepository(FakeApi { throw http(404, "") }).update(ProfileEdit.Height(1)) } is NotFoundException)
        val server = failure { ProfileRepository(FakeApi { throw http(500, "") }).update(ProfileEdit.Height(1)) }
        assertEquals("دریافت اطلاعات با خطا مواجه شد (500).", server.message)
    }

    @Test
    fun listUpdateSendsOneRequestAndOnlyALoneEditKeepsItsMessage() {
        val api = FakeApi()
        // A list of edits goes out as one request carrying every key.
        runBlocking { ProfileRepository(api).update(listOf(ProfileEdit.Height(180), ProfileEdit.AssignedDoctor(2))) }
        assertEquals(1, api.bodies.size)
        val sent = JSONObject(api.bodies[0])
        assertEquals(180, sent.getInt("height"))
        assertEquals(2, sent.getInt("doctor_id"))

        val rejecting = ProfileRepository(FakeApi { throw http(400, """{"doctor_id":["x"]}""") })
        // With two edits, a rejection keeps the named fields but uses the generic message.
        val two = failure { rejecting.update(listOf(ProfileEdit.AssignedDoctor(99), ProfileEdit.Height(180))) } as ValidationException
        assertEquals("مقدار وارد شده پذیرفته نشد. آن را بررسی کنید.", two.message)
        assertEquals(setOf("doctor_id"), two.fields)
        // A list holding a single edit keeps that edit's own message.
        val lone = failure { rejecting.update(listOf(ProfileEdit.AssignedDoctor(99))) }
        assertEquals("این پزشک در سامانه پیدا نشد. فهرست را دوباره باز کنید.", lone.message)
    }
}
