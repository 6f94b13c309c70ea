/*
 * Lists the report screen's tabs in declaration order, each with its display label.
 */
package care.hime.myhime.ui.screens

enum class ReportTab(val label: String) {
    Summary("خلاصه"),

    Trends("روندها"),

    Indicators("شاخص\u200cها"),
}
