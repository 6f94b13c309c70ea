@file:JvmName("TokenStoreKt")

package care.hime.myhime.data

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore

/**
 * Declared once at top level so each process has a single DataStore for the "auth" file.
 */
internal val Context.authDataStore by preferencesDataStore(name = "auth")

internal val ACCESS_TOKEN_KEY = stringPreferencesKey("access_token")

internal val REFRESH_TOKEN_KEY = stringPreferencesKey("refresh_token")

internal val PROFILE_SETUP_PENDING_KEY = booleanPreferencesKey("profile_setup_pending")
