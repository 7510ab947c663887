/*
 * Builds the two navigation layouts around the Compose Destinations nav host. Portrait puts a
 * floating pill or a bottom NavigationBar with it, and landscape puts a rail beside it. Display
 * choices come from PreferenceManager and are read again whenever its settingsChanged flow emits,
 * because every remember is keyed on that value. Tab clicks go through navTo, and each tab's
 * selected test is checked against the current back-stack destination. With liquid glass on, the
 * nav host is recorded as a layer backdrop, which the pill then draws through vibrancy, blur and
 * lens effects.
 */
package com.evsavel.everdialer.by.svhp

import android.os.Build
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.navigation.NavDestination
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.NavHostController
import androidx.navigation.compose.currentBackStackEntryAsState
import com.evsavel.everdialer.by.svhp.controller.util.PreferenceManager
import com.evsavel.everdialer.by.svhp.liquidglass.LocalLiquidGlassBackdrop
import com.kyant.backdrop.backdrops.LayerBackdrop
import com.kyant.backdrop.backdrops.layerBackdrop
import com.kyant.backdrop.drawBackdrop
import com.kyant.backdrop.effects.blur
import com.kyant.backdrop.effects.lens
import com.kyant.backdrop.effects.vibrancy
import com.kyant.backdrop.highlight.Highlight
import com.ramcosta.composedestinations.DestinationsNavHost
import com.ramcosta.composedestinations.generated.NavGraphs
import com.ramcosta.composedestinations.generated.destinations.ContactScreenDestination
import com.ramcosta.composedestinations.generated.destinations.FavoritesScreenDestination
import com.ramcosta.composedestinations.generated.destinations.NotesScreenDestination
import com.ramcosta.composedestinations.generated.destinations.RecentScreenDestination
import com.ramcosta.composedestinations.generated.destinations.SearchScreenDestination
import com.ramcosta.composedestinations.generated.destinations.SettingsScreenDestination
import com.ramcosta.composedestinations.spec.Direction
import org.koin.compose.koinInject

/**
 * A bar entry: the route it opens, its label, an icon that is drawn differently when selected, and
 * a test of whether a destination belongs to this tab.
 */
private class Tab(val route: String, val label: String, val icon: @Composable (Boolean) -> Unit, val selected: (NavDestination?) -> Boolean)

/**
 * Matches when the destination or any graph above it has exactly this route. A null destination
 * never matches.
 */
private fun exact(route: String): (NavDestination?) -> Boolean = { d -> d?.hierarchy?.any { it.route == route } == true }
/**
 * A case-insensitive substring match over the hierarchy, so any route containing the word keeps
 * the tab selected, not only the route the tab opens.
 */
private fun containing(word: String): (NavDestination?) -> Boolean = { d -> d?.hierarchy?.any { it.route?.contains(word, true) == true } == true }

/**
 * Portrait shell: the nav host with a floating pill (`pill_style_nav`) or a classic bottom bar
 * holding the tabs whose `tab_show_*` is on, plus Search and Settings. The bar stays on every
 * screen, so the user can switch tabs from inside a tab's history.
 */
@Composable
internal fun portraitContent(navController: NavHostController, backdrop: LayerBackdrop, showCallBanner: Boolean, startDestination: Direction) {
    val prefs = koinInject<PreferenceManager>()
    val settings by prefs.settingsChanged.collectAsState()
    val pill = remember(settings) { prefs.getBoolean("pill_style_nav", true) }
    // Liquid glass needs Android 12 (API 31) or newer. On older devices the preference is ignored.
    val glass = remember(settings) { prefs.getBoolean("liquid_glass_ui", false) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S }
    val blur = remember(settings) { prefs.getBoolean("blur_effects_ui", false) }
    // Favourites, Calls, Contacts and Notes can each be hidden: takeIf yields null when the
    // setting is off, and listOfNotNull drops it. Search and Settings are always added, so with
    // all four off the bar holds just those two.
    val tabs = remember(settings) {
        listOfNotNull(
            Tab(FavoritesScreenDestination.route, "Favourites", { MainActivityFavouritesIcon(it) }, exact(FavoritesScreenDestination.route))
                .takeIf { prefs.getBoolean("tab_show_favorites", true) },
            Tab(RecentScreenDestination.route, "Calls", { MainActivityCallsIcon(it) }, exact(RecentScreenDestination.route))
                .takeIf { prefs.getBoolean("tab_show_calls", true) },
            Tab(ContactScreenDestination.route, "Contacts", { MainActivityContactsIcon(it) }, exact(ContactScreenDestination.route))
                .takeIf { prefs.getBoolean("tab_show_contacts", true) },
            Tab(NotesScreenDestination.route, "Notes", { MainActivityNotesIcon(it) }, exact(NotesScreenDestination.route))
                .takeIf { prefs.getBoolean("tab_show_notes", true) },
            Tab(SearchScreenDestination.route, "Search", { MainActivitySearchIcon(it) }, containing("search")),
            Tab(SettingsScreenDestination.route, "Settings", { SettingsIconComposable(it) }, containing("settings")),
        )
    }
    // Reading the back-stack state recomposes the shell on every navigation, so the selected
    // highlight follows the screen on view.
    val currentDest = navController.currentBackStackEntryAsState().value?.destination

    Column(Modifier.fillMaxSize()) {
        // The box takes whatever height the classic bar leaves. With the pill it fills the whole
        // column, and the pill is drawn over its content.
        Box(
            Modifier.weight(1f).fillMaxWidth()
                // While the call banner shows, it already holds the status-bar inset.
                .then(if (showCallBanner) Modifier.consumeWindowInsets(WindowInsets.statusBars) else Modifier)
        ) {
            // With glass on, layerBackdrop records what the host draws so the pill can sample it.
            // With glass off, nothing is recorded.
            DestinationsNavHost(
                navGraph = NavGraphs.root,
                modifier = Modifier.fillMaxSize().then(if (glass) Modifier.layerBackdrop(backdrop) else Modifier),
                start = startDestination,
                navController = navController,
            )
            if (pill) {
                val shape = RoundedCornerShape(50)
                // Sits 16 dp above the navigation-bar inset and is 64 dp tall.
                // RoundedCornerShape(50) is a 50% corner radius, which gives fully round ends.
                Surface(
                    modifier = Modifier.align(Alignment.BottomCenter).navigationBarsPadding().padding(bottom = 16.dp).height(64.dp)
                        .then(if (glass) Modifier.drawBackdrop(
                            backdrop = backdrop,
                            shape = { shape },
                            effects = { vibrancy(); blur(4.dp.toPx()); lens(16.dp.toPx(), 32.dp.toPx()) },
                            highlight = { Highlight.Default },
                        ) else Modifier),
                    shape = shape,
                    color = when {
                        // Fully transparent under glass, so only the backdrop effects show. With
                        // the blur setting it is 75% opaque, otherwise solid. The shadow is also
                        // dropped under glass.
                        glass -> MaterialTheme.colorScheme.surfaceContainer.copy(alpha = 0f)
                        blur -> MaterialTheme.colorScheme.surfaceContainer.copy(alpha = 0.75f)
                        else -> MaterialTheme.colorScheme.surfaceContainer
                    },
                    shadowElevation = if (glass) 0.dp else 6.dp,
                ) {
                    Row(Modifier.padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                        tabs.forEach { tab ->
                            val selected = tab.selected(currentDest)
                            // The semantics selected flag lets accessibility services report the
                            // active tab, since IconButton has no selected parameter.
                            IconButton(onClick = { navController.navTo(tab.route) }, Modifier.semantics { this.selected = selected }) {
                                // Tints the icon primary when selected and onSurfaceVariant
                                // otherwise, because IconButton has no selected colouring of its
                                // own.
                                CompositionLocalProvider(
                                    LocalContentColor provides
                                        if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant
                                ) { tab.icon(selected) }
                            }
                        }
                    }
                }
            }
        }
        // The classic bar comes after the nav host box in the column, so it never covers screen
        // content.
        if (!pill) {
            NavigationBar {
                tabs.forEach { tab ->
                    val selected = tab.selected(currentDest)
                    NavigationBarItem(
                        selected = selected,
                        onClick = { navController.navTo(tab.route) },
                        icon = { tab.icon(selected) },
                        label = { Text(tab.label) },
                    )
                }
            }
        }
    }
}

/** Landscape shell: the nav rail beside the nav host. */
@Composable
internal fun landscapeContent(
    currentDest: NavDestination?,
    railPaddingStart: Dp,
    railPaddingEnd: Dp,
    navController: NavHostController,
    showNotes: Boolean,
    startDestination: Direction,
) {
    val prefs = koinInject<PreferenceManager>()
    val settings by prefs.settingsChanged.collectAsState()
    // The same settings-keyed check as in portrait. Here the backdrop comes from
    // LocalLiquidGlassBackdrop and may be null, in which case nothing is recorded.
    val glass = remember(settings) { prefs.getBoolean("liquid_glass_ui", false) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S }
    val backdrop = LocalLiquidGlassBackdrop.current
    Row(Modifier.fillMaxSize()) {
        // NavRailContent returns a composable lambda, which is invoked here so the rail is emitted
        // before the host in the row.
        NavRailContent(currentDest, railPaddingStart, railPaddingEnd, navController, showNotes)()
        DestinationsNavHost(
            navGraph = NavGraphs.root,
            modifier = Modifier.weight(1f).fillMaxHeight().then(if (glass && backdrop != null) Modifier.layerBackdrop(backdrop) else Modifier),
            start = startDestination,
            navController = navController,
        )
    }
}
