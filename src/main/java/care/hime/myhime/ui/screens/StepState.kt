package care.hime.myhime.ui.screens

/**
 * File-private; declaration order sets each value's ordinal and comparison order.
 */
private enum class StepState { Upcoming, Active, Done, Failed }
