/*
 * Chooses the Material colour scheme for the app and wraps content in MaterialTheme. Device
 * dynamic colour is checked first, then the fixed dark or light scheme built from the palette in
 * Color.kt, which both default to light.
 */
package care.hime.myhime.ui.theme

import android.os.Build
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext

/**
 * Maps the palette onto Material roles; any role not named here keeps lightColorScheme's default
 * value.
 */
private val LightColors = lightColorScheme(
    primary = loginPrimary,
    primaryContainer = loginPrimaryLight,
    background = loginBackground,
    surface = loginSurface,
    onBackground = loginTextMain,
    onSurface = loginTextMain,
    onSurfaceVariant = loginTextSecondary,
    outline = loginBorder,
    error = loginError,
)

/**
 * Only primary and error are set; every other dark role keeps darkColorScheme's defaults.
 */
private val DarkColors = darkColorScheme(primary = loginPrimaryLight, error = loginError)

/**
 * The app's Material theme. The screens paint their own light surfaces, so the light scheme is the
 * default; dynamic colour (Android 12+) is used only when asked for.
 */
@Composable
fun MyHimeTheme(
    darkTheme: Boolean = false,
    dynamicColor: Boolean = false,
    content: @Composable () -> Unit,
) {
    // Order matters: dynamic colour is tried first, and when it is off or unavailable the choice
    // falls through to darkTheme.
    val colorScheme = when {
        // Dynamic schemes need Android 12 (API S); on older devices this branch is skipped even
        // when dynamicColor is true.
        dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
            val context = LocalContext.current
            if (darkTheme) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        }
        darkTheme -> DarkColors
        else -> LightColors
    }
    // All content under the theme reads these colours through MaterialTheme; screens using palette
    // values directly are unaffected.
    MaterialTheme(colorScheme = colorScheme, content = content)
}
