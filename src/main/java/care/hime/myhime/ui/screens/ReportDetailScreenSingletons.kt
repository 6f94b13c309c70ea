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
 * retry label lambdas are separate instances with identical content.
 */
internal object ReportDetailScreenSingletons {
  /**
   * Pressure icon in the primary color: (Modifier) -> Unit
   */
  internal val pressureIcon: @Composable (Modifier) -> Unit = {
    PressureIcon(color = loginPrimary, modifier = it)
  }

  /**
   * ReportDetailScreen with only the title set: () -> Unit
   */
  internal val reportDetailPreview: @Composable () -> Unit = {
    // Sample ReportDetailScreen (title only, other arguments default).
    ReportDetailScreen(title = "گزارش جلسه")
  }

  /**
   * Retry button label: RowScope.() -> Unit
   */
  internal val errorRetryLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = "تلاش دوباره",
        color = loginPrimary,
        fontWeight = FontWeight.Bold
    )
  }

  /**
   * Lungs icon in the primary color: (Modifier) -> Unit
   */
  internal val lungsIcon: @Composable (Modifier) -> Unit = {
    LungsIcon(color = loginPrimary, modifier = it)
  }

  /**
   * Clock icon in the primary color: (Modifier) -> Unit
   */
  internal val clockIcon: @Composable (Modifier) -> Unit = {
    ClockIcon(tint = loginPrimary, modifier = it)
  }

  /**
   * ReportDetailScreen with title and subtitle: () -> Unit
   */
  internal val reportDetailDatesPreview: @Composable () -> Unit = {
    // Sample ReportDetailScreen (with sample data).
    ReportDetailScreen(
        title = "گزارش جلسه",
        subtitle = "1405/06/14 · 1405/06/14",
    )
  }

  /**
   * Indicator cards for a summary: (ReportSummary) -> Unit
   */
  internal val indicatorsContent: @Composable (ReportSummary) -> Unit = { summary ->
    IndicatorsCards(summary)
  }

  /**
   * Back arrow icon: () -> Unit
   */
  internal val backIcon: @Composable () -> Unit = {
    BackArrowIcon(
        color = loginTextMain,
        modifier = androidx.compose.ui.Modifier.size(20.dp)
    )
  }

  /**
   * Breath rate icon in the primary color: (Modifier) -> Unit
   */
  internal val breathRateIcon: @Composable (Modifier) -> Unit = {
    BreathRateIcon(tint = loginPrimary, modifier = it)
  }

  /**
   * Retry button label: RowScope.() -> Unit
   */
  internal val emptyRetryLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = "تلاش دوباره",
        color = loginPrimary,
        fontWeight = FontWeight.Bold
    )
  }

  /**
   * Summary overview cards: (ReportSummary) -> Unit
   */
  internal val summaryContent: @Composable (ReportSummary) -> Unit = { summary ->
    SummaryOverviewCards(summary)
  }

  /**
   * Share icon: () -> Unit
   */
  internal val shareIcon: @Composable () -> Unit = {
    ShareIcon(
        tint = loginTextMain,
        modifier = androidx.compose.ui.Modifier.size(20.dp)
    )
  }

  /**
   * Ventilation icon in the primary color: (Modifier) -> Unit
   */
  internal val ventilationIcon: @Composable (Modifier) -> Unit = {
    VentilationIcon(tint = loginPrimary, modifier = it)
  }
}
