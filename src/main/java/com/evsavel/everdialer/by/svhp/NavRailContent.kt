/*
 * Draws a vertical navigation rail, 96dp wide, for wide layouts. Its tab items for favourites,
 * calls, contacts and (optionally) notes come first, then a divider, then search and settings
 * items. The class is built once with the current destination, paddings, controller and notes
 * flag, then called like a composable through invoke. Every item works out its selected state from
 * the current destination's hierarchy, and a click goes through navTo on the controller.
 */
package com.evsavel.everdialer.by.svhp

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.displayCutout
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.union
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.navigation.NavDestination
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.NavHostController

import com.ramcosta.composedestinations.generated.destinations.ContactScreenDestination
import com.ramcosta.composedestinations.generated.destinations.FavoritesScreenDestination
import com.ramcosta.composedestinations.generated.destinations.NotesScreenDestination
import com.ramcosta.composedestinations.generated.destinations.RecentScreenDestination
import com.ramcosta.composedestinations.generated.destinations.SearchScreenDestination
import com.ramcosta.composedestinations.generated.destinations.SettingsScreenDestination

/**
 * A null currentDest marks no item as selected, because both hierarchy helpers below fall back to
 * false. The two padding values are passed unchanged to every RailItem.
 */
internal class NavRailContent(
    private val currentDest: NavDestination?,
    private val railPaddingStart: Dp,
    private val railPaddingEnd: Dp,
    private val navController: NavHostController,
    private val showNotesRail : Boolean
) {
    /**
     * True when the destination itself or any enclosing graph has exactly this route. A null
     * receiver, or entries whose route is null, give false.
     */
    private fun NavDestination?.inHierarchy(route: String): Boolean =
        this?.hierarchy?.any { it.route == route } ?: false

    /**
     * This is a case-insensitive substring test over every route in the hierarchy. A route such as
     * "SearchScreen" contains "search" and so matches, but so does any other route that merely
     * includes the word.
     */
    private fun NavDestination?.hierarchyContains(word: String): Boolean =
        this?.hierarchy?.any { it.route?.contains(word, true) == true } ?: false

    @Composable
    operator fun invoke() {
        // Both flags are worked out once per composition, before layout, and handed to the two
        // utility items further down.
        val searchSelected = currentDest?.hierarchyContains("search") == true
        val settingsSelected = currentDest?.hierarchyContains("settings") == true
        // The union of the cutout and system-bar insets takes the larger inset on each side. This
        // keeps the items clear of a notch or the status and navigation bars.
        Box(
            Modifier
                .fillMaxHeight()
                .width(96.dp)
                .windowInsetsPadding(WindowInsets.displayCutout.union(WindowInsets.systemBars)),
            Alignment.Center,
        ) {
            // With centred arrangement and alignment, the whole group of items sits in the middle
            // of the rail whatever its height.
            Column(
                Modifier.fillMaxSize(),
                Arrangement.Center,
                Alignment.CenterHorizontally
            ) {
                // The tab items match the destination route exactly through inHierarchy. The
                // search and settings items use the looser substring test instead.
                RailItem(
                    selected = currentDest?.inHierarchy(FavoritesScreenDestination.route) == true,
                    icon = { Icon(Icons.Filled.Favorite, contentDescription = null) },
                    label = "Favourites",
                    railPaddingStart = railPaddingStart,
                    railPaddingEnd = railPaddingEnd,
                    onClick = { navController.navTo(FavoritesScreenDestination.route) }
                )
                RailItem(
                    selected = currentDest?.inHierarchy(RecentScreenDestination.route) == true,
                    icon = { Icon(Icons.Filled.Call, contentDescription = null) },
                    label = "Calls",
                    railPaddingStart = railPaddingStart,
                    railPaddingEnd = railPaddingEnd,
                    onClick = { navController.navTo(RecentScreenDestination.route) }
                )
                RailItem(
                    selected = currentDest?.inHierarchy(ContactScreenDestination.route) == true,
                    icon = { Icon(Icons.Filled.Person, contentDescription = null) },
                    label = "Contacts",
                    railPaddingStart = railPaddingStart,
                    railPaddingEnd = railPaddingEnd,
                    onClick = { navController.navTo(ContactScreenDestination.route) }
                )

                // ─── Notes tab — only shown when showNotesRail is set ─────────
                if (showNotesRail) {
                    // When showNotesRail is false this item is left out, and the separator follows
                    // Contacts directly.
                    RailItem(
                        selected = currentDest?.inHierarchy(NotesScreenDestination.route) == true,
                        icon = { Icon(Icons.Filled.Edit, contentDescription = null) },
                        label = "Notes",
                        railPaddingStart = railPaddingStart,
                        railPaddingEnd = railPaddingEnd,
                        onClick = { navController.navTo(NotesScreenDestination.route) }
                    )
                }

                // ── Separator between tabs and utility actions ──────────────────
                Spacer(Modifier.height(16.dp))
                // The divider is inset 8dp on each side, so it is 16dp narrower than the column.
                // It is drawn in outlineVariant at 40% opacity.
                HorizontalDivider(
                    color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.4f),
                    modifier = Modifier.padding(horizontal = 8.dp)
                )
                // The spacing is deliberately uneven: 16dp above the divider and 4dp below it.
                Spacer(Modifier.height(4.dp))

                // Selected whenever any route in the hierarchy contains "search", not only the
                // search screen's own route.
                RailItem(
                    selected = searchSelected,
                    icon = { Icon(Icons.Filled.Search, contentDescription = null) },
                    label = "Search",
                    railPaddingStart = railPaddingStart,
                    railPaddingEnd = railPaddingEnd,
                    onClick = { navController.navTo(SearchScreenDestination.route) }
                )
                // Selected whenever any route in the hierarchy contains "settings". A nested
                // settings screen therefore keeps this item highlighted.
                RailItem(
                    selected = settingsSelected,
                    icon = { Icon(Icons.Filled.Settings, contentDescription = null) },
                    label = "Settings",
                    railPaddingStart = railPaddingStart,
                    railPaddingEnd = railPaddingEnd,
                    onClick = { navController.navTo(SettingsScreenDestination.route) }
                )
            }
        }
    }
}
