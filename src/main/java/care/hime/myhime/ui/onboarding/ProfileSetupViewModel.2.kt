package care.hime.myhime.ui.onboarding

/** Шаги-вопросы онбординга — все шаги, кроме итогового Review. */
val QuestionSteps = SetupStep.entries.filter { it != SetupStep.Review }
