/*
 * Holds one shared set of composable lambdas for the reports screen: small icon and label pieces,
 * and whole ReportsScreen previews. Each preview builds a ReportsUiState for one case: listed
 * files with mixed analysis, no files, an upload in progress, an upload stopped at the drive
 * search, and a server error. Because each lambda is a val in an object, every caller gets the
 * same function instance. Every preview passes an onNavigate that does nothing.
 */
package care.hime.myhime.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import care.hime.myhime.ui.reports.FileAnalysis
import care.hime.myhime.ui.reports.ReportsUiState
import care.hime.myhime.ui.reports.UploadProgress
import care.hime.myhime.ui.reports.UploadStep
import care.hime.myhime.ui.theme.loginPrimary
import care.hime.myhime.ui.theme.loginTextMain

object ReportsScreenSingletons {
  /**
   * The caller's modifier is passed straight through, and the tint is fixed to loginPrimary.
   */
  internal val documentIcon: @Composable (Modifier) -> Unit = {
    DocumentIcon(loginPrimary, it)
  }

  /**
   * The RowScope receiver means this label can only be invoked where a RowScope is in scope, such
   * as a Material3 button's content slot.
   */
  internal val closeLabel: @Composable RowScope.() -> Unit = {
    Text(text = "بستن", color = loginPrimary, fontSize = 12.sp, fontWeight = FontWeight.Bold)
  }

  internal val moreMenuIcon: @Composable () -> Unit = {
    MoreVertIcon(tint = loginTextMain, modifier = Modifier.size(20.dp))
  }

  internal val viewReportLabel: @Composable () -> Unit = {
    Text(text = "مشاهده گزارش")
  }

  internal val analyzeSessionsLabel: @Composable () -> Unit = {
    Text(text = "تحلیل جلسات")
  }

  /**
   * Uses the same 12 sp, bold, loginPrimary style as closeLabel.
   */
  internal val retryLabel: @Composable RowScope.() -> Unit = {
    Text(text = "تلاش دوباره", color = loginPrimary, fontSize = 12.sp, fontWeight = FontWeight.Bold)
  }

  /**
   * Only files 3 and 2 get an entry in analysis; any other file falls back to whatever
   * ReportsScreen shows for a missing key.
   */
  internal val reportsPreview: @Composable () -> Unit = {
    ReportsScreen(state = ReportsUiState(files = SampleFiles, analysis = mapOf(3 to FileAnalysis.NotAnalyzed, 2 to
            FileAnalysis.Analyzing)), onNavigate = { })
  }

  /**
   * Sets files to an empty list explicitly, unlike errorPreview, which keeps the default.
   */
  internal val emptyPreview: @Composable () -> Unit = {
    ReportsScreen(state = ReportsUiState(files = emptyList()), onNavigate = { })
  }

  /**
   * Sets step, message and fraction (0.45f) with no error; other UploadProgress fields keep their
   * defaults.
   */
  internal val uploadingPreview: @Composable () -> Unit = {
    ReportsScreen(state = ReportsUiState(files = SampleFiles, upload = UploadProgress(step = UploadStep.Zip, message =
            "در حال فشرده\u200cسازی پوشه MBD_BIPAP\u2026", fraction = 0.45f)), onNavigate = { })
  }

  /**
   * Sets error with no fraction, the reverse of uploadingPreview.
   */
  internal val noDrivePreview: @Composable () -> Unit = {
    ReportsScreen(state = ReportsUiState(files = SampleFiles, upload = UploadProgress(step = UploadStep.FindDrive, message =
            "در حال جستجوی حافظه USB\u2026", error =
            "هیچ حافظه\u200cای به گوشی وصل نیست. کارت SD را با رابط OTG وصل کنید.")), onNavigate = { })
  }

  /**
   * Only errorMessage is set; files keeps the ReportsUiState default.
   */
  internal val errorPreview: @Composable () -> Unit = {
    ReportsScreen(state = ReportsUiState(errorMessage = "اتصال به سرور برقرار نشد. اینترنت خود را بررسی کنید."), onNavigate =
        { })
  }
}
