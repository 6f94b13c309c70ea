package care.hime.myhime.navigation

import androidx.navigation.NavHostController
import kotlinx.coroutines.flow.FlowCollector

/** Collector that navigates back to phone_entry on each event. `popUpTo(0) { inclusive = true }`
 * clears the whole back stack. */
internal class PhoneEntryCollector(private val navController: NavHostController) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        navController.navigate(Screen.PhoneEntry) {
            // Every emission navigates again, even when phone_entry is already the current screen.
            popUpTo(0) { inclusive = true }
        }
    }
}
