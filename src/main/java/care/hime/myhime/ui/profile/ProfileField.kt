package care.hime.myhime.ui.profile

/** Какое именно поле профиля сейчас редактируется. */
enum class ProfileField { Name, Gender, BirthDate, Height, Weight, Doctor }
