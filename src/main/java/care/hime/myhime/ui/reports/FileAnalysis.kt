/*
 * Analysis states the reports screen can show for one uploaded file.
 */
package care.hime.myhime.ui.reports

enum class FileAnalysis { Checking, Analyzed, NotAnalyzed, Analyzing }
