package com.evsavel.everdialer.by.svhp

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.NavigationRailItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.navigation.NavController
import androidx.navigation.NavGraph.Companion.findStartDestination

/**
 * Tab navigation: pops back to the graph's start destination saving state, then launchSingleTop
 * avoids stacking duplicates and restoreState brings back the tab's saved state, so switching tabs
 * keeps each tab's history.
 */
internal fun NavController.navTo(route: String) = navigate(route) {
    // Without saveState, restoreState below would have nothing to bring back, and each tab would
    // reopen at its root.
    popUpTo(graph.findStartDestination().id) { saveState = true }
    launchSingleTop = true
    restoreState = true
}

/** One item of [NavRailContent]; the padding keeps it clear of the side the device is turned to. */
@Composable
internal fun RailItem(
    selected: Boolean,
    icon: @Composable () -> Unit,
    label: String,
    railPaddingStart: Dp,
    railPaddingEnd: Dp,
    onClick: () -> Unit,
) {
    NavigationRailItem(
        selected = selected,
        onClick = onClick,
        icon = icon,
        modifier = Modifier.padding(start = railPaddingStart, end = railPaddingEnd),
        label = { Text(label) },
    )
}
