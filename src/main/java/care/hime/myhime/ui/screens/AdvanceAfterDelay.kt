package care.hime.myhime.ui.screens

import kotlinx.coroutines.delay

private suspend fun advanceAfterDelay(actions: ProfileSetupActions) {
    // Waits 250 ms; if the coroutine is cancelled meanwhile, onNext never runs.
    delay(250L)
    actions.onNext()
}
