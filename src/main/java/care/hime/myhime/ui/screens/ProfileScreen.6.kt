package care.hime.myhime.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import care.hime.myhime.ui.theme.loginPrimary
import care.hime.myhime.ui.theme.loginTextMain
import care.hime.myhime.ui.theme.loginTextSecondary

// A clickable card that shows a label with an edit icon, then either a value with its unit
// or an add prompt when no value is set.
@Composable
private fun MetricTile(
    label: String,
    value: String?,
    unit: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Clip comes before clickable so the press ripple stays inside the rounded corners. Padding
    // comes after, so the padded area still responds to taps.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
            .clickable(
                onClickLabel = "ویرایش $label",
                onClick = onClick,
            )
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Weight 1f lets the label take the width the icon leaves, which keeps the pencil at
            // the row's end.
            Text(
                text = label,
                color = loginTextSecondary,
                fontSize = 13.sp,
                modifier = Modifier.weight(1f),
            )
            PencilIcon(color = loginPrimary, modifier = Modifier.size(16.dp))
        }
        Spacer(Modifier.height(6.dp))
        // Only null shows the add prompt. An empty string still takes this branch and shows the
        // unit alone.
        if (value != null) {
            // The alignByBaseline modifiers on both texts override Top, so the 26sp value and 12sp
            // unit share one baseline.
            Row(verticalAlignment = Alignment.Top) {
                Text(
                    text = value,
                    color = loginTextMain,
                    fontSize = 26.sp,
                    fontWeight = FontWeight.ExtraBold,
                    modifier = Modifier.alignByBaseline(),
                )
                Spacer(Modifier.width(4.dp))
                Text(
                    text = unit,
                    color = loginTextSecondary,
                    fontSize = 12.sp,
                    modifier = Modifier.alignByBaseline(),
                )
            }
        } else {
            Text(
                text = "افزودن",
                color = loginPrimary,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(vertical = 5.dp),
            )
        }
    }
}
