package care.hime.myhime.ui.screens
