package care.hime.myhime.ui.profile

/** Which profile field is being edited. */
enum class ProfileField { Name, Gender, BirthDate, Height, Weight, Doctor }
