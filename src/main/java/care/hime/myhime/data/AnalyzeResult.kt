package care.hime.myhime.data

/** Outcome of starting an analysis. */
enum class AnalyzeResult { Started, AlreadyRunning, AlreadyAnalyzed }
