package care.hime.myhime.ui.screens

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import care.hime.myhime.data.Profile
import care.hime.myhime.ui.profile.ProfileEdit
import care.hime.myhime.ui.profile.ProfileField
import care.hime.myhime.ui.profile.ProfileUiState
import care.hime.myhime.ui.theme.MyHimeTheme

@Composable
fun ProfileScreen(
    state: ProfileUiState,
    onField: (ProfileField) -> Unit,
    onEdit: () -> Unit,
    onName: (ProfileEdit) -> Unit,
    onBack: () -> Unit,
    onSave: (ProfileEdit) -> Unit,
    onRetry: () -> Unit,
    onLogout: () -> Unit,
    onRefresh: () -> Unit = {},
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MyHimeTheme.colors.panel)
            .windowInsetsPadding(WindowInsets.safeDrawing),
    ) {
        ProfileTopBar()
        // The branches cover every state: Loading is matched by equality, while Error and Ready
        // are matched by type so their fields can be read.
        when (state) {
            ProfileUiState.Loading -> ProfileLoadingContent()
            is ProfileUiState.Error -> ProfileErrorContent(
                message = state.message,
                onRetry = onRetry,
                onLogout = onLogout,
            )
            is ProfileUiState.Ready -> ProfileContent(
                profile = state.profile,
                state = state,
                onEdit = onEdit,
                onField = onField,
                onBack = onBack,
            )
        }
    }
}

@Preview(showBackground = true, widthDp = 412, heightDp = 917)
@Composable
private fun ProfileScreenPreview() {
    ProfileScreen(
        state = ProfileUiState.Ready(
            Profile(
                nickname = "示例用户",
                gender = "女",
                age = 28,
                birthday = "1998-06-12",
                heightCm = "170",
                weightKg = "64.2",
                phone = "13800**0000",
                bloodType = "AB型",
            ),
        ),
        onField = {},
        onEdit = {},
        onName = {},
        onBack = {},
        onSave = {},
        onRetry = {},
        onLogout = {},
        onRefresh = {},
    )
}

@Preview(showBackground = true, widthDp = 412, heightDp = 917)
@Composable
private fun ProfileScreenEmptyPreview() {
    ProfileScreen(
        state = ProfileUiState.Ready(Profile(nickname = "用户")),
        onField = {},
        onEdit = {},
        onName = {},
        onBack = {},
        onSave = {},
        onRetry = {},
        onLogout = {},
        onRefresh = {},
    )
}

@Composable
private fun ProfileContent(
    profile: Profile,
    state: ProfileUiState,
    onEdit: () -> Unit,
    onField: (ProfileField) -> Unit,
    onBack: () -> Unit,
) {
    // Only this column scrolls. The top bar sits outside it and stays fixed above the scrolling
    // content.
    Column(
        modifier = Modifier.verticalScroll(rememberScrollState()),
    ) {
        SectionTitle("检测相关")
        // Both tiles take weight 1f, so they split the row width equally after the 5dp gap.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(5.dp),
        ) {
            MetricTile(
                label = "身高",
                value = profile.heightCm,
                unit = "cm",
                onClick = { onField(ProfileField.Height) },
                modifier = Modifier.weight(1f),
            )
            MetricTile(
                label = "体重",
                value = profile.weightKg,
                unit = "kg",
                onClick = { onField(ProfileField.Weight) },
                modifier = Modifier.weight(1f),
            )
        }

        PersonalInfoCard(
            profile = profile,
            onField = onField,
        )

        Spacer(Modifier.height(70.dp))
    }
}

@Composable
private fun ProfileTopBar() {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(38.dp)
            .padding(start = 14.dp, end = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(30.dp),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = "返回",
                tint = MyHimeTheme.colors.title,
                modifier = Modifier.size(22.dp),
            )
        }
        Spacer(Modifier.weight(1f))
        Text(
            text = "编辑",
            color = MyHimeTheme.colors.primary,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
            lineHeight = 38.sp,
            modifier = Modifier
                .height(38.dp),
        )
    }
}

@Composable
private fun SectionTitle(title: String) {
    Text(
        text = title,
        color = MyHimeTheme.colors.title,
        fontSize = 16.sp,
        fontWeight = FontWeight.Bold,
        lineHeight = 22.sp,
        modifier = Modifier.padding(start = 18.dp, top = 18.dp, end = 18.dp, bottom = 12.dp),
    )
}

@Composable
private fun MetricTile(
    label: String,
    value: String,
    unit: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Padding comes after clickable, border and background, so the whole 124dp tile takes taps and
    // the border runs along its outer edge.
    Column(
        modifier = modifier
            .height(124.dp)
            .clickable(onClick = onClick)
            .background(MyHimeTheme.colors.panel)
            .border(1.dp, MyHimeTheme.colors.line)
            .padding(start = 18.dp, top = 20.dp, end = 8.dp, bottom = 14.dp),
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text(label, color = MyHimeTheme.colors.text, fontSize = 16.sp, lineHeight = 22.sp)
            Spacer(Modifier.weight(1f))
            PencilIcon(
                tint = MyHimeTheme.colors.primary,
                modifier = Modifier.size(18.dp),
            )
        }
        // This weighted spacer takes the leftover height, which pins the value row to the bottom
        // of the fixed-height tile.
        Spacer(Modifier.weight(1f))
        Row(verticalAlignment = Alignment.Bottom) {
            Text(
                text = value,
                color = MyHimeTheme.colors.title,
                fontSize = 24.sp,
                fontWeight = FontWeight.Black,
                lineHeight = 32.sp,
            )
            Spacer(Modifier.width(8.dp))
            Text(unit, color = MyHimeTheme.colors.secondary, fontSize = 16.sp, lineHeight = 20.sp)
        }
    }
}

@Composable
private fun PersonalInfoCard(
    profile: Profile,
    onField: (ProfileField) -> Unit,
) {
    // The first padding is a margin outside the border and the second insets the rows inside it.
    // Swapping them would move the border.
    Column(
        modifier = Modifier
            .padding(start = 16.dp, top = 6.dp, end = 16.dp)
            .border(1.dp, MyHimeTheme.colors.line)
            .padding(horizontal = 16.dp),
    ) {
        val rows = listOf(
            ProfileField.Nickname to profile.nickname,
            ProfileField.Gender to profile.gender,
            ProfileField.Age to profile.age.toString(),
            ProfileField.Birthday to profile.birthday,
        )
        rows.forEachIndexed { index, item ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(72.dp)
                    .clickable { onField(item.first) },
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(item.first.label, color = MyHimeTheme.colors.text, fontSize = 16.sp, lineHeight = 22.sp)
                Spacer(Modifier.width(32.dp))
                Box(
                    modifier = Modifier.weight(1f),
                    contentAlignment = Alignment.CenterEnd,
                ) {
                    Text(
                        text = item.second,
                        color = MyHimeTheme.colors.title,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                        lineHeight = 22.sp,
                    )
                }
            }
            // Dividers go only between rows, so four rows get three dividers and none after the
            // last.
            if (index != rows.lastIndex) RowDivider()
        }
    }
}

@Composable
private fun RowDivider() {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(1.dp)
            .background(MyHimeTheme.colors.line),
    )
}

@Composable
private fun SheetTitle(title: String) {
    Text(
        text = title,
        color = MyHimeTheme.colors.title,
        fontSize = 20.sp,
        fontWeight = FontWeight.Bold,
        lineHeight = 28.sp,
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 20.dp, bottom = 24.dp),
    )
}

@Composable
private fun SheetFooter(
    text: String,
    enabled: Boolean,
    loading: Boolean,
    onClick: () -> Unit,
) {
    CommonPrimaryButton(
        text = text,
        loading = loading,
        onClick = onClick,
        enabled = enabled,
        modifier = Modifier.padding(bottom = 22.dp, top = 10.dp),
    )
}

@Composable
private fun NameEditor(
    profile: Profile,
    onEdit: (ProfileEdit) -> Unit,
    content: @Composable (canSave: Boolean, onSave: () -> Unit) -> Unit,
) {
    // The draft is keyed on the stored nickname, so it resets whenever the profile's nickname
    // changes. Saving is disabled for empty or whitespace-only names.
    var name by remember(profile.nickname) { mutableStateOf(profile.nickname) }
    content(name.isNotBlank()) { onEdit(ProfileEdit.Nickname(name)) }
}

@Composable
private fun NumberEditor(
    title: String,
    initial: String,
    hint: String,
    canSave: Boolean,
    placeholder: String,
    onValueChange: (String) -> Unit,
    onSave: (String) -> Unit,
    validate: (String) -> String,
    content: @Composable (canSave: Boolean, onSave: () -> Unit) -> Unit,
) {
    // Both states are keyed on initial, so a new initial value replaces the draft and clears any
    // earlier error.
    var value by remember(initial) { mutableStateOf(initial) }
    var error by remember(initial) { mutableStateOf<String?>(null) }
    // Saving needs a parseable number; a non-empty validation message blocks it.
    content(value.trim().toDoubleOrNull() != null && canSave) {
        // An empty result from validate means the value is valid. Validate gets the raw input, but
        // the saved value is trimmed: " 64.2 " is saved as "64.2".
        val message = validate(value)
        if (message.isEmpty()) onSave(value.trim()) else error = message
    }
}

@Composable
private fun PencilIcon(tint: Color, modifier: Modifier = Modifier) {
    Canvas(modifier = modifier) {
        // Both axes are scaled by the width, so the drawing assumes a square box. With the 18dp
        // size used here, the 0.11 stroke is about 2dp.
        val w = size.width
        drawPath(Path().apply { moveTo(w * 0.645f, w * 0.075f); lineTo(w * 0.925f, w * 0.325f) }, tint, style = Stroke(w * 0.11f, cap = StrokeCap.Round))
        drawPath(Path().apply { moveTo(w * 0.305f, w * 0.675f); lineTo(w * 0.615f, w * 0.065f); lineTo(w * 0.925f, w * 0.325f); lineTo(w * 0.585f, w * 0.925f) }, tint, style = Stroke(w * 0.095f, cap = StrokeCap.Round, join = StrokeJoin.Round))
    }
}

@Composable
private fun StethoscopeIcon(tint: Color, modifier: Modifier = Modifier) {
    Canvas(modifier = modifier) {
        val w = size.width
        // This native Paint copies the tint and the 0.07 width ratio used by the Compose lines
        // below, so the arc matches them.
        val stroke = android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG).apply {
            this.color = tint.toArgb(); style = android.graphics.Paint.Style.STROKE; strokeWidth = w * 0.07f; strokeCap = android.graphics.Paint.Cap.ROUND; strokeJoin = android.graphics.Paint.Join.ROUND
        }
        // Android arc angles are in degrees, measured clockwise from the positive x-axis. A 180°
        // sweep starting at 94° draws the left half of the oval bounded by x 0.14–0.82.
        drawContext.canvas.nativeCanvas.drawArc(android.graphics.RectF(w * 0.14f, w * 0.08f, w * 0.82f, w * 0.5f), 94f, 180f, false, stroke)
        // The two vertical lines start at the arc rectangle's left and right edges, x 0.14 and
        // 0.82, so they join the arc ends.
        drawLine(tint, Offset(w * 0.14f, w * 0.29f), Offset(w * 0.14f, w * 0.54f), w * 0.07f, StrokeCap.Round)
        drawLine(tint, Offset(w * 0.82f, w * 0.29f), Offset(w * 0.82f, w * 0.54f), w * 0.07f, StrokeCap.Round)
        drawLine(tint, Offset(w * 0.47f, w * 0.48f), Offset(w * 0.47f, w * 0.72f), w * 0.07f, StrokeCap.Round)
        // Compose drawArc takes a top-left offset and a size rather than a centre. This arc starts
        // at the bottom of the stem at (0.47, 0.56).
        drawArc(tint, 0f, 108f, false, Offset(w * 0.47f, w * 0.56f), Size(w * 0.25f, w * 0.28f), style = Stroke(w * 0.07f, cap = StrokeCap.Round))
        // The ring and the filled dot share the same centre. The dot's radius of 0.05 sits inside
        // the ring's 0.12.
        drawCircle(tint, w * 0.12f, Offset(w * 0.73f, w * 0.84f), style = Stroke(w * 0.065f))
        drawCircle(tint, w * 0.05f, Offset(w * 0.73f, w * 0.84f))
    }
}
