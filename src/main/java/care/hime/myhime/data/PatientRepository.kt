/*
 * Wraps the PatientApi suspend calls and maps their responses into the app's own models.
 * Connection failures and HTTP errors become exceptions with user-facing messages. personalData
 * and patientSummary turn a 404 into NotFoundException, while deviceData treats a 404 as having no
 * device. The summary mapping parses the therapy mode first, because the mode decides which
 * pressure fields are read.
 */
package care.hime.myhime.data

import care.hime.myhime.network.PatientApi
import care.hime.myhime.network.PatientSummaryResponse
import care.hime.myhime.network.PressuresResponse
import retrofit2.HttpException
import java.io.IOException

class PatientRepository(private val api: PatientApi) {

    suspend fun personalData(): PersonalData {
        // IOException covers connection failures and HttpException carries the status code. Both
        // are rethrown as exceptions with messages for the user, and any other exception passes
        // through unchanged.
        val response = try {
            api.getPersonalData()
        } catch (e: IOException) {
            throw Exception("اتصال به سرور برقرار نشد. اینترنت خود را بررسی کنید.")
        } catch (e: HttpException) {
            when (e.code()) {
                404 -> throw NotFoundException()
                else -> throw Exception("دریافت اطلاعات با خطا مواجه شد (${e.code()}).")
            }
        }

        // The match ignores case, so "MALE" gives Male, while null or any other string gives
        // Unknown.
        val gender = when (response.gender?.lowercase()) {
            "male" -> Gender.Male
            "female" -> Gender.Female
            else -> Gender.Unknown
        }
        return PersonalData(name = response.name, gender = gender)
    }

    suspend fun deviceData(): DeviceData {
        val response = try {
            api.getDeviceData()
        } catch (e: IOException) {
            throw Exception("اتصال به سرور برقرار نشد. اینترنت خود را بررسی کنید.")
        } catch (e: HttpException) {
            // Here a 404 means no device data, so both fields come back null instead of an error.
            if (e.code() == 404) return DeviceData(null, null)
            throw Exception("دریافت اطلاعات با خطا مواجه شد (${e.code()}).")
        }

        return DeviceData(
            response.serial_number,
            response.usage_hour.toInt(),
        )
    }

    suspend fun patientSummary(): PatientSummary {
        val response = try {
            api.getPatientSummary()
        } catch (e: IOException) {
            throw Exception("اتصال به سرور برقرار نشد. اینترنت خود را بررسی کنید.")
        } catch (e: HttpException) {
            when (e.code()) {
                404 -> throw NotFoundException()
                else -> throw Exception("دریافت اطلاعات با خطا مواجه شد (${e.code()}).")
            }
        }

        return response.toModel()
    }

    private fun PatientSummaryResponse.toModel(): PatientSummary {
        // When the mode can't be parsed, therapy is null and the pressures are dropped, since
        // their meaning depends on the mode.
        val parsedMode = TherapyMode.fromServer(mode)

        return PatientSummary(
            ahi = ahi?.let { Ahi(it.min, it.max, it.value) },
            respiratoryRate = rr,
            apneaCount = apnea_count,
            therapy = parsedMode?.let { Therapy(it, pressures?.toModel(it)) },
            notice = notif?.let {
                // Levels 0 and 1, and any unlisted value, all become Low, 2 becomes Moderate and 3
                // becomes High.
                val severity = when (it.severity) {
                    0 -> NoticeSeverity.Low
                    1 -> NoticeSeverity.Low
                    2 -> NoticeSeverity.Moderate
                    3 -> NoticeSeverity.High
                    else -> NoticeSeverity.Low
                }
                Notice(it.text, severity)
            },
        )
    }

    /**
     * Returns null when a field the mode needs is missing, so Apap with min set and max null gives
     * null rather than half a range. Cpap reads only value.
     */
    private fun PressuresResponse.toModel(mode: TherapyMode): Pressures? = when (mode) {
        TherapyMode.Cpap -> value?.let { Pressures.Fixed(it) }
        TherapyMode.Apap,
        TherapyMode.BipapS,
        TherapyMode.BipapT,
        TherapyMode.BipapSt -> {
            if (min != null && max != null) Pressures.Range(min, max) else null
        }
        TherapyMode.Tvaps -> {
            // Tvaps needs all three of epap, ipap_min and ipap_max.
            if (epap != null && ipap_min != null && ipap_max != null) {
                Pressures.Tvaps(epap, ipap_min, ipap_max)
            } else {
                null
            }
        }
    }
}
