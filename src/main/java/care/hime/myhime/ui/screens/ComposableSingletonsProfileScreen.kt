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
object ComposableSingletonsProfileScreen {
    /**
     * Plain () -> Unit, unlike the RowScope values below, so this cannot be passed where row
     * content is expected.
     */
    internal val `lambda-1`: @Composable () -> Unit = {
        Text(text = "خروج از حساب", color = loginTextMain, fontWeight = FontWeight.Bold)
    }

    internal val `lambda-2`: @Composable () -> Unit = {
        Text(
            text = "برای ورود دوباره، کد تأیید به شماره‌ی موبایل شما پیامک می‌شود.",
            color = loginTextSecondary
        )
    }

    /**
     * The RowScope receiver fits a Material3 button's content slot. loginError sets this label
     * apart from the loginTextSecondary one in lambda-4.
     */
    internal val `lambda-3`: @Composable RowScope.() -> Unit = {
        Text(
            text = "خروج",
            color = loginError,
            fontWeight = FontWeight.Bold
        )
    }

    internal val `lambda-4`: @Composable RowScope.() -> Unit = {
        Text(
            text = "انصراف",
            color = loginTextSecondary
        )
    }

    internal val `lambda-5`: @Composable RowScope.() -> Unit = {
        Text(
            text = "تلاش دوباره",
            color = loginPrimary,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * Same label as lambda-5 and lambda-7 but at 12.sp. The three are separate values, so editing
     * one leaves the other two unchanged.
     */
    internal val lambda_6: @Composable RowScope.() -> Unit = {
        Text(
            text = "تلاش دوباره",
            color = loginPrimary,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold
        )
    }

    internal val `lambda-7`: @Composable RowScope.() -> Unit = {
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
    internal val lambda_8: @Composable () -> Unit = {
        ProfileScreen(
            ProfileUiState(SampleProfile),
            {}
        )
    }
}
