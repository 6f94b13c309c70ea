/*
 * Builds a bottom navigation bar with one item per HimeTab entry, plus a Scaffold wrapper that
 * mounts it under tab screens. HimeTabScaffold passes the selected tab and callback to
 * HimeBottomBar, which lays the items out right to left and gives each one a click lambda.
 * BottomBarItem picks the colour and weight from the selection and draws that tab's icon on a
 * Canvas from fractions of its size. The caller owns the selection state: the bar only reports
 * taps through onTabSelected and changes its highlight once a new selectedTab is passed in.
 */
package care.hime.myhime.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import care.hime.myhime.ui.theme.MyHimeTheme
import care.hime.myhime.ui.theme.loginBackground
import care.hime.myhime.ui.theme.loginPrimary
import care.hime.myhime.ui.theme.loginTextSecondary

@Composable
fun HimeTabScaffold(
    selectedTab: HimeTab,
    onTabSelected: (HimeTab) -> Unit,
    containerColor: Color = loginBackground,
    // Host the snackbar is shown in; empty by default.
    snackbarHost: @Composable () -> Unit = {},
    content: @Composable (PaddingValues) -> Unit,
) {
    // Scaffold hands content PaddingValues that include the bottom bar's height, so screens must
    // apply them or their lower part is drawn under the bar.
    Scaffold(
        bottomBar = { HimeBottomBar(selectedTab, onTabSelected) },
        snackbarHost = snackbarHost,
        containerColor = containerColor,
        content = content
    )
}

@Composable
fun HimeBottomBar(
    selectedTab: HimeTab,
    onTabSelected: (HimeTab) -> Unit,
    modifier: Modifier = Modifier
) {
    Surface(modifier = modifier.fillMaxWidth(), color = BarBackground, shadowElevation = 12.dp) {
        // With RTL forced, Arrangement.Start begins at the right edge, so the first HimeTab entry
        // sits rightmost and later entries run leftward; labels inside also lay out as RTL.
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
            // navigationBarsPadding comes before height, so the 68dp row sits above the system
            // navigation inset rather than shrinking into it.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .navigationBarsPadding()
                    .height(68.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                HimeTab.entries.forEach { t ->
                    val selected = t == selectedTab
                    // weight(1f) gives every item an equal share; tapping the tab that is already
                    // selected doesn't call onTabSelected again.
                    val onClick = remember(t, selectedTab, onTabSelected) {
                        {
                            // The remember keys rebuild this lambda whenever t, selectedTab or
                            // onTabSelected changes, so the check never uses a stale selection;
                            // once Reports is selected, its lambda compares Reports with Reports
                            // and does nothing.
                            if (t != selectedTab) {
                                onTabSelected(t)
                            }
                        }
                    }
                    BottomBarItem(tab = t, selected = selected, onClick = onClick, modifier = Modifier.weight(1f))
                }
            }
        }
    }
}

@Composable
private fun BottomBarItem(
    tab: HimeTab,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // One colour serves both the icon and the label, so they always highlight together.
    val color = if (selected) loginPrimary else loginTextSecondary
    Column(
        modifier = modifier
            .fillMaxHeight()
            .clickable(onClick = onClick),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Each tab needs its own branch here, and only Home has a separate selected shape; the
        // others change colour only.
        when (tab) {
            HimeTab.Home -> HomeIcon(color = color, filled = selected, modifier = Modifier.size(24.dp))
            HimeTab.Reports -> ReportsIcon(color = color, modifier = Modifier.size(24.dp))
            HimeTab.Profile -> ProfileIcon(color = color, modifier = Modifier.size(24.dp))
        }
        Spacer(Modifier.height(4.dp))
        Text(
            text = tab.label,
            color = color,
            fontSize = 12.sp,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium
        )
    }
}

// Home: filled roof + door when selected, a hollow outline when not.
@Composable
private fun HomeIcon(color: Color, filled: Boolean, modifier: Modifier = Modifier) {
    // The draw lambda is rebuilt only when filled or color changes; size is read at draw time, so
    // a resize needs no new lambda.
    val drawIcon: DrawScope.() -> Unit = remember(filled, color) {
        {
            val w = size.width
            val h = size.height
            // On a 24 px square the apex is at (12, 2.4), the eaves at y 10.56 span x 2.4 to 21.6,
            // and the walls at x 4.8 and 19.2 drop to y 21.12.
            val roofHouse = Path().apply {
                moveTo(w * 0.5f, h * 0.1f)
                lineTo(w * 0.9f, h * 0.44f)
                lineTo(w * 0.8f, h * 0.44f)
                lineTo(w * 0.8f, h * 0.88f)
                lineTo(w * 0.2f, h * 0.88f)
                lineTo(w * 0.2f, h * 0.44f)
                lineTo(w * 0.1f, h * 0.44f)
                close()
            }
            if (filled) {
                drawPath(roofHouse, color)
                // A stroke reaches half its width beyond the path, so stroking the filled shape
                // too keeps it the same size as the outlined icon, with rounded corners.
                drawPath(roofHouse, color, style = Stroke(width = 1.8.dp.toPx(), join = StrokeJoin.Round))
                // The door is painted in BarBackground rather than cut out, so it only reads as a
                // gap while the surface behind is that colour; its bottom at 0.6 + 0.28 = 0.88
                // meets the floor line.
                drawRoundRect(
                    color = BarBackground,
                    topLeft = Offset(w * 0.41f, h * 0.6f),
                    size = Size(w * 0.18f, h * 0.28f),
                    cornerRadius = CornerRadius(1.5.dp.toPx())
                )
            } else {
                drawPath(roofHouse, color, style = Stroke(width = 1.8.dp.toPx(), join = StrokeJoin.Round))
            }
        }
    }
    Canvas(modifier = modifier, onDraw = drawIcon)
}

@Composable
private fun ReportsIcon(color: Color, modifier: Modifier = Modifier) {
    val drawIcon: DrawScope.() -> Unit = remember(color) {
        {
            val w = size.width
            val h = size.height
            // The stroke width is converted from dp to pixels for the current density, so line
            // thickness matches the other icons.
            val stroke = 1.8.dp.toPx()
            drawRoundRect(
                color = color,
                topLeft = Offset(w * 0.2f, h * 0.08f),
                size = Size(w * 0.6f, h * 0.84f),
                cornerRadius = CornerRadius(3.dp.toPx()),
                style = Stroke(width = stroke)
            )
            // The three rules sit at 36%, 52% and 68% of the height and span 34% to 66% of the
            // width, inside the page outline's 8% to 92% and 20% to 80%.
            listOf(0.36f, 0.52f, 0.68f).forEach { depthRatio ->
                val y = h * depthRatio
                drawLine(
                    color = color,
                    start = Offset(w * 0.34f, y),
                    end = Offset(w * 0.66f, y),
                    strokeWidth = stroke,
                    cap = StrokeCap.Round
                )
            }
        }
    }
    Canvas(modifier = modifier, onDraw = drawIcon)
}

// Profile: head + shoulder arc.
@Composable
private fun ProfileIcon(color: Color, modifier: Modifier = Modifier) {
    val drawIcon: DrawScope.() -> Unit = remember(color) {
        {
            val w = size.width
            val h = size.height
            val stroke = Stroke(width = 1.8.dp.toPx(), cap = StrokeCap.Round)
            // The head's radius is 0.18 of the width, centred at 30% height, so on a square canvas
            // it spans 12% to 48% of the height.
            drawCircle(
                color = color,
                radius = w * 0.18f,
                center = Offset(w * 0.5f, h * 0.3f),
                style = stroke
            )
            // The bounds run from 60% to 116% of the height, but a 180 degree sweep from 180
            // degrees draws only the upper half, which goes from 88% up to 60% and stays on the
            // canvas.
            drawArc(
                color = color,
                startAngle = 180f,
                sweepAngle = 180f,
                useCenter = false,
                topLeft = Offset(w * 0.16f, h * 0.6f),
                size = Size(w * 0.68f, h * 0.56f),
                style = stroke
            )
        }
    }
    Canvas(modifier = modifier, onDraw = drawIcon)
}

/**
 * The bar surface and the Home icon's door both use this colour, so changing one alone leaves the
 * door visible as a block.
 */
private val BarBackground = Color.White

@Preview(showBackground = true)
@Composable
private fun HimeBottomBarPreview() {
    MyHimeTheme {
        // The preview keeps its own selection state so taps in interactive mode move the
        // highlight.
        var selected by remember { mutableStateOf(HimeTab.Profile) }
        HimeBottomBar(
            selectedTab = selected,
            onTabSelected = { selected = it },
        )
    }
}
