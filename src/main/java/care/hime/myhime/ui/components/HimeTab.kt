/*
 * Names three tabs, each carrying a Persian label string for display.
 */
package care.hime.myhime.ui.components

enum class HimeTab(val label: String) {
    Home("خانه"),
    Reports("گزارش‌ها"),
    Profile("پروفایل"),
}
