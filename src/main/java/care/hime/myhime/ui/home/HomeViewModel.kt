package care.hime.myhime.ui.home

/** How often Home refreshes while on screen, in milliseconds. */
private const val RefreshInterval = 60_000L
