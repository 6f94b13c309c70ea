package care.hime.myhime.ui.screens

import androidx.compose.material3.SnackbarHostState

private suspend fun showSaveSnackbar(snackbarHostState: SnackbarHostState) {
    // Dismiss any visible snackbar first so this message isn't queued behind it.
    snackbarHostState.currentSnackbarData?.dismiss()
    snackbarHostState.showSnackbar("ذخیره شد")
}
