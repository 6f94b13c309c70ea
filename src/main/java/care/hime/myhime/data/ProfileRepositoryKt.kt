@file:JvmName("ProfileRepositoryKt")

package care.hime.myhime.data

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType

/**
 * toRequestBody encodes bodies with this charset, so names go as UTF-8.
 */
internal val JsonMediaType: MediaType = "application/json; charset=utf-8".toMediaType()
