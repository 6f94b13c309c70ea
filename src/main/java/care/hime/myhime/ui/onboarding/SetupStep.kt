package care.hime.myhime.ui.onboarding

/** A step of the profile setup onboarding. */
enum class SetupStep { Name, Gender, BirthDate, Body, Doctor, Review }
