package care.hime.myhime.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import care.hime.myhime.ui.profile.ProfileViewModel
import care.hime.myhime.ui.theme.loginPrimary

/** Profile screen: shows the profile, a load error or a spinner, plus the editor sheet and the confirm dialog. */
@Composable
fun ProfileScreen(onLogout: () -> Unit, vm: ProfileViewModel = viewModel()) {
    val state = vm.uiState.collectAsState().value
    // This survives recomposition but not activity recreation, so the dialog closes after a
    // configuration change.
    val showDialog = remember { mutableStateOf(false) }
    Scaffold { innerPadding ->
        Column(Modifier.fillMaxSize().padding(innerPadding)) {
            ProfileTopBar()
            val profile = state.profile
            // Branch order matters: a loaded profile wins over a load error, so a failed refresh
            // keeps the profile on screen and leaves the error for ProfileContent to show.
            when {
                profile != null -> ProfileContent(
                    profile,
                    state,
                    vm::retry,
                    vm::startEdit,
                    { showDialog.value = true },
                )
                // The error page shows only when loading has stopped, so pressing retry swaps it
                // for the spinner until the new result arrives.
                state.loadError != null && !state.isLoading -> LoadFailed(
                    message = state.loadError,
                    onRetry = vm::retry,
                )
                else -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = loginPrimary)
                }
            }
        }
        // Editor sheet for the field currently being edited.
        state.profile?.let { profile ->
            state.editing?.let { field ->
                EditorSheet(field, profile, state, vm::onEditorDismiss, vm::saveEdit, vm::closeEditor)
            }
        }
        if (showDialog.value) {
            AlertDialog(
                onDismissRequest = { showDialog.value = false },
                confirmButton = { TextButton(onClick = { showDialog.value = false; onLogout() }) { Text("خروج") } },
                dismissButton = { TextButton(onClick = { showDialog.value = false }) { Text("انصراف") } },
                title = { Text("خروج از حساب") },
                text = { Text("آیا مطمئن هستید؟") },
                containerColor = Color.White,
            )
        }
    }
}

@Composable
private fun ProfileTopBar() {
    Box(
        modifier = Modifier.fillMaxWidth().height(56.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(text = "پروفایل", color = loginPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
    }
}

@Composable
private fun LoadFailed(message: String, onRetry: () -> Unit) {
    // Full-size column, so the message sits at the top instead of centred like the spinner.
    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text(text = message, fontSize = 14.sp, color = Color(0xFFC62828),
            modifier = Modifier.clip(RoundedCornerShape(12.dp)).background(Color(0xFFFCE0E0)).padding(12.dp))
        Button(onClick = onRetry, colors = ButtonDefaults.buttonColors(containerColor = loginPrimary)) { Text("تلاش مجدد") }
    }
}
