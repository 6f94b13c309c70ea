/*
 * Keeps one composable lambda as a shared object property, rendering a not-found message inside
 * lazy lists.
 */
package care.hime.myhime.ui.components

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import care.hime.myhime.ui.theme.loginTextSecondary

@Suppress("TestFunctionName", "ktlint:standard:function-naming")
internal object ProfileInputsSingletons {
    /**
     * Declared as a LazyItemScope extension so it can be passed as a lazy list item's content; the
     * message text is fixed and styled with the secondary login color.
     */
    @Suppress("ktlint:standard:backing-property-naming")
    val noDoctorFoundItem: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "پزشکی با این نام پیدا نشد.",
            modifier = Modifier.padding(vertical = 12.dp),
            color = loginTextSecondary,
            fontSize = 13.sp,
        )
    }
}
