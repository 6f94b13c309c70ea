/*
 * files is null until a list first loads; analysis maps each file id to its state.
 */
package care.hime.myhime.ui.reports

import care.hime.myhime.data.UploadedFile

data class ReportsUiState(
    val files: List<UploadedFile>? = null,
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
    val upload: UploadProgress? = null,
    val analysis: Map<Int, FileAnalysis> = emptyMap(),
)
