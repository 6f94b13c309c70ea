package care.hime.myhime.data

import java.io.IOException

import retrofit2.HttpException

/**
 * Runs a backend call, translating transport failures into Persian [Exception]s.
 * 404 is lifted to [NotFoundException].
 */
inline fun <T> apiCall(block: () -> T): T =
    try {
        // Exceptions other than IOException and HttpException pass through unchanged.
        block()
    } catch (e: IOException) {
        throw Exception("اتصال به سرور برقرار نشد. اینترنت خود را بررسی کنید.")
    } catch (e: HttpException) {
        when (e.code()) {
            // Only 404 gets its own type, so callers can tell a missing resource apart.
            404 -> throw NotFoundException()
            else -> throw Exception("دریافت اطلاعات با خطا مواجه شد (${e.code()}).")
        }
    }
