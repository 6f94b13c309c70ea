/*
 * Progress of one upload step; isRunning holds until an error is set or done.
 */
package care.hime.myhime.ui.reports

data class UploadProgress(
    val step: UploadStep,
    val message: String,
    val fraction: Float? = null,
    val error: String? = null,
    val done: Boolean = false,
) {
    val isRunning: Boolean get() = error == null && !done
}
