package care.hime.myhime.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import care.hime.myhime.data.ReportSummary
import care.hime.myhime.ui.theme.loginPrimary
import care.hime.myhime.ui.theme.loginTextMain

/**
 * Holds composable lambdas that capture no state, each stored once in a val, so every use gets the
 * same instance and an equality check on it holds across recompositions. The icon lambdas that
 * take a Modifier fix only the tint to loginPrimary and leave size and layout to the caller. The
 * back and share icons take no Modifier and fix their own 20 dp size with loginTextMain. The two
 * retry label lambdas are separate instances with identical content. The Suppress list only
 * silences naming and property inspections for these backtick-named members and changes no
 * behavior.
 */
@Suppress("KotlinLocalExtensionPropertyWithBackingField", "ConstPropertyName", "PropertyName")
internal object ComposableSingletonsReportDetailScreenKt {
  /**
   * Pressure icon in the primary color: (Modifier) -> Unit
   */
  internal val `lambda$_1097087036`: @Composable (Modifier) -> Unit = {
    PressureIcon(color = loginPrimary, modifier = it)
  }

  /**
   * ReportDetailScreen with only the title set: () -> Unit
   */
  internal val `lambda$_146043648`: @Composable () -> Unit = {
    // Sample ReportDetailScreen (title only, other arguments default).
    ReportDetailScreen(title = "گزارش جلسه")
  }

  /**
   * Retry button label: RowScope.() -> Unit
   */
  internal val `lambda$_1575686620`: @Composable RowScope.() -> Unit = {
    Text(
        text = "تلاش دوباره",
        color = loginPrimary,
        fontWeight = FontWeight.Bold
    )
  }

  /**
   * Lungs icon in the primary color: (Modifier) -> Unit
   */
  internal val `lambda$_252076862`: @Composable (Modifier) -> Unit = {
    LungsIcon(color = loginPrimary, modifier = it)
  }

  /**
   * Clock icon in the primary color: (Modifier) -> Unit
   */
  internal val `lambda$_313812519`: @Composable (Modifier) -> Unit = {
    ClockIcon(tint = loginPrimary, modifier = it)
  }

  /**
   * ReportDetailScreen with title and subtitle: () -> Unit
   */
  internal val `lambda$_646056751`: @Composable () -> Unit = {
    // Sample ReportDetailScreen (with sample data).
    ReportDetailScreen(
        title = "گزارش جلسه",
        subtitle = "1405/06/14 · 1405/06/14",
    )
  }

  /**
   * Indicator cards for a summary: (ReportSummary) -> Unit
   */
  internal val `lambda$_770962324`: @Composable (ReportSummary) -> Unit = { summary ->
    IndicatorsCards(summary)
  }

  /**
   * Back arrow icon: () -> Unit
   */
  internal val `lambda$1083276429`: @Composable () -> Unit = {
    BackArrowIcon(
        color = loginTextMain,
        modifier = androidx.compose.ui.Modifier.size(20.dp)
    )
  }

  /**
   * Breath rate icon in the primary color: (Modifier) -> Unit
   */
  internal val `lambda$1716271804`: @Composable (Modifier) -> Unit = {
    BreathRateIcon(tint = loginPrimary, modifier = it)
  }

  /**
   * Retry button label: RowScope.() -> Unit
   */
  internal val `lambda$1901320470`: @Composable RowScope.() -> Unit = {
    Text(
        text = "تلاش دوباره",
        color = loginPrimary,
        fontWeight = FontWeight.Bold
    )
  }

  /**
   * Summary overview cards: (ReportSummary) -> Unit
   */
  internal val `lambda$926404894`: @Composable (ReportSummary) -> Unit = { summary ->
    SummaryOverviewCards(summary)
  }

  /**
   * Share icon: () -> Unit
   */
  internal val `lambda$953487926`: @Composable () -> Unit = {
    ShareIcon(
        tint = loginTextMain,
        modifier = androidx.compose.ui.Modifier.size(20.dp)
    )
  }

  /**
   * Ventilation icon in the primary color: (Modifier) -> Unit
   */
  internal val `lambda$992981371`: @Composable (Modifier) -> Unit = {
    VentilationIcon(tint = loginPrimary, modifier = it)
  }
}
