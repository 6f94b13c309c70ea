package care.hime.myhime.data

import care.hime.myhime.network.DoctorResponse
import care.hime.myhime.network.PatientApi
import care.hime.myhime.network.PersonalInfoResponse
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import retrofit2.HttpException
import java.io.IOException

class ProfileRepository(private val api: PatientApi) {

    /**
     * IOException covers transport failures, and HttpException covers non-2xx replies.
     */
    suspend fun profile(): Profile = try {
        api.getPersonalInfo().toModel()
    } catch (e: IOException) {
        throw Exception("اتصال به سرور برقرار نشد. اینترنت خود را بررسی کنید.")
    } catch (e: HttpException) {
        // A 404 gets its own exception type so callers can tell a missing record from other HTTP
        // failures.
        if (e.code() == 404) throw NotFoundException()
        throw Exception("دریافت اطلاعات با خطا مواجه شد (${e.code()}).")
    }

    /**
     * Sends one edit to the backend under its own field key and maps the reply to [Profile].
     *
     * HTTP 400 means the backend rejected the input. Its error body is keyed by field, so it's
     * parsed into [ValidationException.fields].
     */
    suspend fun update(edit: ProfileEdit): Profile {
        // The body holds only this edit's keys, so other fields are left out of the request.
        val body = JSONObject().writeTo(edit).toString().toRequestBody(JsonMediaType)
        return try {
            api.updatePersonalInfo(body).toModel()
        } catch (e: HttpException) {
            when (e.code()) {
                // The message depends on the edit's kind, while the field names come from the
                // error body.
                400 -> throw ValidationException(edit.rejectedMessage(), e.rejectedFields())
                404 -> throw NotFoundException()
                else -> throw Exception("دریافت اطلاعات با خطا مواجه شد (${e.code()}).")
            }
        } catch (e: IOException) {
            throw Exception("اتصال به سرور برقرار نشد. اینترنت خود را بررسی کنید.")
        }
    }

    /** Maps the reply to [Profile], [NotFoundException] on 404. */
    suspend fun update(edits: List<ProfileEdit>): Profile {
        // Every edit goes into one JSON object, so a single request carries them all. Two edits
        // writing the same key keep the later value, and an empty list sends an empty object.
        val body = edits.fold(JSONObject()) { json, edit -> json.writeTo(edit) }.toString()
            .toRequestBody(JsonMediaType)
        return try {
            api.updatePersonalInfo(body).toModel()
        } catch (e: HttpException) {
            when (e.code()) {
                400 -> throw ValidationException(edits.rejectedMessage(), e.rejectedFields())
                404 -> throw NotFoundException()
                else -> throw Exception("دریافت اطلاعات با خطا مواجه شد (${e.code()}).")
            }
        } catch (e: IOException) {
            throw Exception("اتصال به سرور برقرار نشد. اینترنت خود را بررسی کنید.")
        }
    }

    suspend fun doctors(): List<Doctor> = try {
        api.getDoctors().doctors.map { it.toModel() }
    } catch (e: IOException) {
        throw Exception("اتصال به سرور برقرار نشد. اینترنت خود را بررسی کنید.")
    } catch (e: HttpException) {
        if (e.code() == 404) throw NotFoundException()
        throw Exception("دریافت اطلاعات با خطا مواجه شد (${e.code()}).")
    }

    /** Writes each edit under the key the backend reads it from. */
    private fun JSONObject.writeTo(edit: ProfileEdit): JSONObject = when (edit) {
        is ProfileEdit.Name -> {
            put("fa_first_name", edit.firstName)
            put("fa_last_name", edit.lastName)
            this
        }
        is ProfileEdit.Sex -> put("gender", if (edit.gender == Gender.Female) "F" else "M")
        is ProfileEdit.BirthDate -> put("date_of_birth", toIsoString(edit.date))
        is ProfileEdit.Height -> put("height", edit.cm)
        is ProfileEdit.Weight -> put("weight", edit.kg)
        // A null id sends `"doctor_id": null`.
        is ProfileEdit.AssignedDoctor -> put("doctor_id", edit.doctorId ?: JSONObject.NULL)
    }

    /**
     * The field names a 400 rejected, read from the error body the backend attaches to it.
     *
     * Returns empty when the body is unreadable or declared no fields — in which case the message
     * alone stands.
     */
    private fun HttpException.rejectedFields(): Set<String> {
        return try {
            // A missing or non-object error body makes JSONObject throw, so it ends in the catch
            // and yields no fields.
            val body = response()?.errorBody()?.string().orEmpty()
            JSONObject(body).keys().asSequence().toSet()
        } catch (e: Exception) {
            emptySet()
        }
    }

    /**
     * Only a lone edit gets its field-specific message. An empty or multi-edit list falls back to
     * the generic one.
     */
    private fun List<ProfileEdit>.rejectedMessage(): String =
        singleOrNull()?.rejectedMessage() ?: "مقدار وارد شده پذیرفته نشد. آن را بررسی کنید."

    private fun ProfileEdit.rejectedMessage(): String = when (this) {
        is ProfileEdit.AssignedDoctor -> "این پزشک در سامانه پیدا نشد. فهرست را دوباره باز کنید."
        is ProfileEdit.BirthDate -> "تاریخ تولد پذیرفته نشد. تاریخ دیگری انتخاب کنید."
        else -> "مقدار وارد شده پذیرفته نشد. آن را بررسی کنید."
    }

    private fun PersonalInfoResponse.toModel() = Profile(
        firstName = fa_first_name.orEmpty(),
        lastName = fa_last_name.orEmpty(),
        // An absent or unrecognized value maps to Unknown.
        gender = when (gender?.lowercase()) {
            "f", "female" -> Gender.Female
            "m", "male" -> Gender.Male
            else -> Gender.Unknown
        },
        birthDate = parseIsoDate(date_of_birth),
        weightKg = weight,
        heightCm = height,
        doctor = doctor?.toModel(),
    )

    private fun DoctorResponse.toModel() = Doctor(
        id = id,
        name = name,
        profession = profession?.takeIf(String::isNotBlank),
    )
}

/**
 * toRequestBody encodes bodies with this charset, so names go as UTF-8.
 */
internal val JsonMediaType: MediaType = "application/json; charset=utf-8".toMediaType()
