package care.hime.myhime.ui.onboarding

/** Шаг онбординга заполнения профиля. */
enum class SetupStep { Name, Gender, BirthDate, Body, Doctor, Review }
