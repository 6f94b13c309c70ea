package care.hime.myhime.navigation

import androidx.navigation.NavHostController
import kotlinx.coroutines.flow.FlowCollector

/** Collector điều hướng về phone_entry mỗi khi nhận sự kiện. `popUpTo(0) { inclusive = true }`
 * xoá toàn bộ backstack. */
internal class PhoneEntryCollector(private val navController: NavHostController) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        navController.navigate("phone_entry") {
            // Every emission navigates again, even when phone_entry is already the current screen.
            popUpTo(0) { inclusive = true }
        }
    }
}
