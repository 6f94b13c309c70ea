package care.hime.myhime.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import care.hime.myhime.ui.profile.ProfileUiState
import care.hime.myhime.ui.theme.loginError
import care.hime.myhime.ui.theme.loginPrimary
import care.hime.myhime.ui.theme.loginTextMain
import care.hime.myhime.ui.theme.loginTextSecondary

// Shared composable content for the profile screen's dialogs, retry buttons and preview.
object ProfileScreenSingletons {
    /**
     * Plain () -> Unit, unlike the RowScope values below, so this cannot be passed where row
     * content is expected.
     */
    internal val logoutDialogTitle: @Composable () -> Unit = {
        Text(text = "خروج از حساب", color = loginTextMain, fontWeight = FontWeight.Bold)
    }

    internal val logoutDialogText: @Composable () -> Unit = {
        Text(
            text = "برای ورود دوباره، کد تأیید به شماره‌ی موبایل شما پیامک می‌شود.",
            color = loginTextSecondary
        )
    }

    /**
     * The RowScope receiver fits a Material3 button's content slot. loginError sets this label
     * apart from the loginTextSecondary one in logoutCancelLabel.
     */
    internal val logoutConfirmLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "خروج",
            color = loginError,
            fontWeight = FontWeight.Bold
        )
    }

    internal val logoutCancelLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "انصراف",
            color = loginTextSecondary
        )
    }

    internal val retryLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "تلاش دوباره",
            color = loginPrimary,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * Same label as retryLabel and doctorsRetryLabel but at 12.sp. The three are separate values, so editing
     * one leaves the other two unchanged.
     */
    internal val errorBannerRetryLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "تلاش دوباره",
            color = loginPrimary,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold
        )
    }

    internal val doctorsRetryLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "تلاش دوباره",
            color = loginPrimary,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * Renders ProfileScreen from SampleProfile with an empty callback, so any action it forwards
     * does nothing.
     */
    internal val profilePreview: @Composable () -> Unit = {
        ProfileScreen(
            ProfileUiState(SampleProfile),
            {}
        )
    }
}
