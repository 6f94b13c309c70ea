/*
 * Keeps the access and refresh tokens and a profile-setup flag in one Preferences DataStore named
 * "auth", reached through a Context extension. The flows emit the stored values as they change,
 * and the suspend readers take just the first emission for a one-off value. saveTokens writes both
 * tokens in a single edit, and clear wipes every key, including the setup flag.
 */
package care.hime.myhime.data

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * Store for the access and refresh tokens, kept in DataStore (Preferences).
 */
class TokenStore(private val context: Context) {

  val accessToken: Flow<String?> =
    context.authDataStore.data.map { it[ACCESS_TOKEN_KEY] }

  val refreshToken: Flow<String?> =
    context.authDataStore.data.map { it[REFRESH_TOKEN_KEY] }

  /**
   * Suspends until DataStore emits its current state, then returns it once; null if no token was
   * saved or after clear.
   */
  suspend fun currentAccessToken(): String? = accessToken.first()

  suspend fun currentRefreshToken(): String? = refreshToken.first()

  /**
   * Whether profile setup is still unfinished; false when nothing is stored.
   */
  suspend fun isProfileSetupPending(): Boolean =
    context.authDataStore.data.map { it[PROFILE_SETUP_PENDING_KEY] ?: false }.first()

  suspend fun setProfileSetupPending(pending: Boolean) {
    context.authDataStore.edit { it[PROFILE_SETUP_PENDING_KEY] = pending }
  }

  /** Saves the access and refresh tokens together. */
  suspend fun saveTokens(access: String, refresh: String) {
    context.authDataStore.edit {
      it[ACCESS_TOKEN_KEY] = access
      it[REFRESH_TOKEN_KEY] = refresh
    }
  }

  /** Clears all stored sign-in data. */
  suspend fun clear() {
    context.authDataStore.edit { it.clear() }
  }
}

/**
 * The delegate yields one shared DataStore for the name "auth", and every key below is stored in
 * it.
 */
internal val Context.authDataStore by preferencesDataStore(name = "auth")

internal val ACCESS_TOKEN_KEY = stringPreferencesKey("access_token")

internal val REFRESH_TOKEN_KEY = stringPreferencesKey("refresh_token")

internal val PROFILE_SETUP_PENDING_KEY = booleanPreferencesKey("profile_setup_pending")
