package care.hime.myhime.data

/** Outcome of re-validating a saved token. */
enum class SessionStatus {
    Valid,
    Offline,
    LoggedOut,
}
