package care.hime.myhime.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import care.hime.myhime.data.Profile
import care.hime.myhime.ui.components.BmiSummary
import care.hime.myhime.ui.components.formatKg
import care.hime.myhime.ui.profile.ProfileField

/**
 * Shared by the vertical separator and the horizontal divider so both lines match.
 */
private val CardBorder = Color(0xFFE8EDF3)

@Composable
private fun BodyCard(
    profile: Profile,
    onEdit: (ProfileField) -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .profileCard()
            .padding(8.dp),
        verticalArrangement = Arrangement.Top,
    ) {
        // IntrinsicSize.Min sizes the row to its tallest tile, so the separator's fillMaxHeight
        // matches the tiles instead of taking the row's maximum height constraint.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(IntrinsicSize.Min),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // Both tiles take weight 1f, so they split the width left after the 1.dp separator
            // equally.
            MetricTile(
                label = "قد",
                value = profile.heightCm?.toString(),
                unit = "سانتی‌متر",
                onClick = remember(onEdit) { { onEdit(ProfileField.Height) } },
                modifier = Modifier.weight(1f),
            )

            // Vertical separator between the two tiles
            Box(
                modifier = Modifier
                    .padding(vertical = 12.dp)
                    .width(1.dp)
                    .fillMaxHeight()
                    .background(CardBorder),
            )

            MetricTile(
                label = "وزن",
                value = profile.weightKg?.let(::formatKg),
                unit = "کیلوگرم",
                onClick = remember(onEdit) { { onEdit(ProfileField.Weight) } },
                modifier = Modifier.weight(1f),
            )
        }

        HorizontalDivider(
            modifier = Modifier.padding(horizontal = 8.dp),
            color = CardBorder,
        )

        Box(
            modifier = Modifier.padding(
                start = 8.dp,
                top = 14.dp,
                end = 8.dp,
                bottom = 8.dp,
            ),
            contentAlignment = Alignment.TopStart,
        ) {
            BmiSummary(bmi = profile.bmi)
        }
    }
}
