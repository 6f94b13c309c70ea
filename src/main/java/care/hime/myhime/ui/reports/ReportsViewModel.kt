package care.hime.myhime.ui.reports

import android.app.Application
import android.os.SystemClock
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import care.hime.myhime.data.AnalyzeResult
import care.hime.myhime.data.BipapDrive
import care.hime.myhime.data.BipapFolderName
import care.hime.myhime.data.BipapUsbSource
import care.hime.myhime.data.ReportsRepository
import care.hime.myhime.data.UploadStatus
import care.hime.myhime.data.UploadedFile
import care.hime.myhime.network.NetworkModule
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * 3_000 ms gives three seconds between analysis polls.
 */
private const val AnalysisPollInterval = 3_000L

/**
 * 60_000 ms gives one minute between refreshes.
 */
private const val RefreshInterval = 60_000L

/**
 * Reports ViewModel (upload flow):
 *  1. search for the BIPAP MBD drive over USB,
 *  2. zip the contents of the MBD_BIPAP folder,
 *  3. upload the zip,
 *  4. approve the upload to start processing.
 * The file list is loaded from the server and each file's analysis state is tracked separately.
 */
class ReportsViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Null until the first refresh. Uses elapsedRealtime, so changes to the wall clock don't
     * affect the staleness check.
     */
    private var lastCallAt: Long? = null

    /**
     * Kept so a second startUpload call is ignored while one is active, which also keeps two jobs
     * from writing the same zip file.
     */
    private var uploadJob: Job? = null

    private val repository = ReportsRepository(NetworkModule.reportsApi, NetworkModule.uploadApi)
    private val usbSource = BipapUsbSource(application)

    private val _uiState = MutableStateFlow(ReportsUiState())
    val uiState: StateFlow<ReportsUiState> = _uiState.asStateFlow()

    fun refreshIfStale() {
        val last = lastCallAt
        // Results younger than one minute are reused.
        if (last == null || SystemClock.elapsedRealtime() - last >= RefreshInterval) refresh()
    }

    fun refresh() {
        // Overlapping loads are dropped rather than queued.
        if (_uiState.value.isLoading) return
        // Staleness is measured from when the request starts, not when it finishes.
        lastCallAt = SystemClock.elapsedRealtime()
        _uiState.update { it.copy(isLoading = true, errorMessage = null) }
        viewModelScope.launch {
            val result = runCatching { repository.uploadedFiles() }
            // On failure the previously loaded files stay on screen next to the error.
            val files = result.getOrNull()
            _uiState.update { state ->
                state.copy(
                    isLoading = false,
                    files = files ?: state.files,
                    errorMessage = result.exceptionOrNull()?.message
                )
            }
            files?.let { checkAnalysis(it) }
        }
    }

    /**
     * Queries the analysis state of every file that isn't failed and isn't already known to be
     * analyzed or analyzing. Files without an entry yet are marked [FileAnalysis.Checking] while
     * the query runs; a state the user has already moved to [FileAnalysis.Analyzing] is not
     * overwritten.
     */
    private fun checkAnalysis(files: List<UploadedFile>) {
        val current = _uiState.value.analysis
        val toCheck = files.filter {
            it.status != UploadStatus.Failed &&
                current[it.id] != FileAnalysis.Analyzed &&
                current[it.id] != FileAnalysis.Analyzing
        }
        // Only files with no entry get Checking. A NotAnalyzed file keeps its state until the new
        // answer arrives.
        _uiState.update { state ->
            state.copy(analysis = state.analysis + toCheck.filter { it.id !in state.analysis }
                .associate { it.id to FileAnalysis.Checking })
        }
        toCheck.forEach { file ->
            viewModelScope.launch {
                val analyzed = runCatching { repository.isFileAnalyzed(file.id) }.getOrNull()
                _uiState.update { state ->
                    val existing = state.analysis[file.id]
                    // If the user's already clicked to analyze it (Analyzing), don't overwrite.
                    if (existing == FileAnalysis.Analyzing) state
                    else when {
                        analyzed != null -> state.copy(
                            analysis = state.analysis +
                                (file.id to if (analyzed) FileAnalysis.Analyzed else FileAnalysis.NotAnalyzed)
                        )
                        // A failed query removes the Checking placeholder, so the next refresh
                        // queries that file again. Any other existing state is left as it was.
                        existing == FileAnalysis.Checking -> state.copy(
                            analysis = state.analysis - file.id
                        )
                        else -> state
                    }
                }
            }
        }
    }

    /**
     * Runs the analysis of a file manually. Asks the server to analyze the file, then polls every
     * 3 seconds until it's done, and finally switches the file's state to [FileAnalysis.Analyzed]
     * so the report can be opened.
     */
    fun analyzeFile(fileId: Int) {
        // Analyzing is set synchronously before the launch, so a repeated tap on the same file
        // returns here.
        if (_uiState.value.analysis[fileId] != FileAnalysis.NotAnalyzed) return
        setAnalysis(fileId, FileAnalysis.Analyzing)
        viewModelScope.launch {
            val start = runCatching { repository.analyzeFile(fileId) }
            when (start.getOrNull() ?: run {
                // A failed start request puts the file back to NotAnalyzed so it can be retried,
                // and shows the error.
                _uiState.update {
                    it.copy(
                        analysis = it.analysis + (fileId to FileAnalysis.NotAnalyzed),
                        errorMessage = start.exceptionOrNull()?.message
                    )
                }
                return@launch
            }) {
                AnalyzeResult.AlreadyAnalyzed -> {
                    setAnalysis(fileId, FileAnalysis.Analyzed)
                    return@launch
                }
                AnalyzeResult.Started, AnalyzeResult.AlreadyRunning -> {
                    // Poll IsFileAnalyzed until done.
                    while (true) {
                        delay(AnalysisPollInterval)
                        // A failed query (null) or false keeps the loop polling.
                        val analyzed = runCatching { repository.isFileAnalyzed(fileId) }.getOrNull()
                        if (analyzed == true) {
                            setAnalysis(fileId, FileAnalysis.Analyzed)
                            return@launch
                        }
                    }
                }
            }
        }
    }

    private fun setAnalysis(fileId: Int, value: FileAnalysis) {
        _uiState.update { it.copy(analysis = it.analysis + (fileId to value)) }
    }

    fun startUpload() {
        if (uploadJob?.isActive == true) return // an upload is already running
        uploadJob = viewModelScope.launch {
            val zipFile = File(getApplication<Application>().cacheDir, "$BipapFolderName.zip")
            // This is a var so that finally can still close the drive if an error happens before
            // zipping completes.
            var drive: BipapDrive? = null
            try {
                setStep(UploadStep.FindDrive, "در حال جستجوی حافظه USB…")
                drive = usbSource.findBipapDrive()

                setStep(UploadStep.Zip, "در حال فشرده\u200cسازی پوشه MBD_BIPAP…", 0f)
                val serial = usbSource.zip(drive, zipFile, ::setFraction)
                // Once zipping is done the drive is no longer needed, so it's closed before
                // the upload starts.
                drive.close()
                // Cleared so that finally doesn't close the drive a second time.
                drive = null

                setStep(UploadStep.Upload, "در حال بارگذاری فایل…", 0f)
                val fileId = repository.upload(zipFile, ::setFraction)

                setStep(UploadStep.Upload, "در حال تأیید فایل…")
                repository.approve(fileId, serial)

                // Completion is shown on the same progress bar and stays until the user
                // dismisses it.
                _uiState.update {
                    it.copy(
                        upload = UploadProgress(
                            step = UploadStep.Upload,
                            message = "فایل با موفقیت بارگذاری شد و در حال پردازش است.",
                            done = true
                        )
                    )
                }
                refresh()
            } catch (e: CancellationException) {
                // Cancellation is passed on without showing an error.
                throw e
            } catch (e: Exception) {
                _uiState.update {
                    val current = it.upload
                    // Only fraction/error are updated; step and message are kept.
                    it.copy(
                        upload = current?.copy(
                            fraction = null,
                            error = e.message ?: "خطای ناشناخته رخ داد."
                        )
                    )
                }
            } finally {
                // A failure while closing is ignored so that it can't hide the original error or
                // skip deleting the zip.
                runCatching { drive?.close() }
                // The zip is removed whether the upload succeeds, fails or is cancelled.
                zipFile.delete()
            }
        }
    }

    /** Clears the upload progress unless an upload is still running. */
    fun dismissUpload() {
        if (_uiState.value.upload?.isRunning == true) return
        _uiState.update { it.copy(upload = null) }
    }


    /**
     * The whole progress is replaced, which drops any earlier error or finished flag.
     */
    private fun setStep(step: UploadStep, message: String, fraction: Float? = null) {
        _uiState.update { it.copy(upload = UploadProgress(step, message, fraction)) }
    }

    private fun setFraction(value: Float) {
        _uiState.update { state ->
            val current = state.upload ?: return@update state
            // Updates are only emitted when the whole percent changes. For example, going from
            // 0.412 to 0.418 is skipped because both are 41, while 0.42 (42) is emitted.
            if (current.fraction != null && (current.fraction * 100).toInt() == (value * 100).toInt()) return@update state
            state.copy(upload = current.copy(fraction = value))
        }
    }
}
