/*
 * Declares suspend Retrofit endpoints for patient data and the doctor list, resolved against the
 * base URL, and NetworkModule creates them on the authed client. Reading and updating personal
 * info use the same path, one with GET and one with PUT.
 */
package care.hime.myhime.network

import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PUT

interface PatientApi {

    @GET("patient/get_personal_info/")
    suspend fun getPersonalInfo(): PersonalInfoResponse

    @PUT("patient/get_personal_info/")
    suspend fun updatePersonalInfo(@Body body: RequestBody): PersonalInfoResponse

    @GET("patient/get_personal_data/")
    suspend fun getPersonalData(): PersonalDataResponse

    @GET("patient/get_device_data/")
    suspend fun getDeviceData(): DeviceDataResponse

    @GET("patient/get_patient_summary/")
    suspend fun getPatientSummary(): PatientSummaryResponse

    @GET("doctors/")
    suspend fun getDoctors(): DoctorsResponse
}
