/*
 * Gathers the screen destinations into one navigation graph for the nav host. The graph's own
 * route is root. Its start route and default start direction both point at
 * RecentScreenDestination, and transitions default to fading ones. The destinations list is what
 * the host registers, so a destination object missing from that list cannot be navigated to.
 */
package com.ramcosta.composedestinations.generated.navgraphs

import com.ramcosta.composedestinations.animations.NavHostAnimatedDestinationStyle
import com.ramcosta.composedestinations.animations.defaults.DefaultFadingTransitions
import com.ramcosta.composedestinations.generated.destinations.AboutAppScreenDestination
import com.ramcosta.composedestinations.generated.destinations.AppIconScreenDestination
import com.ramcosta.composedestinations.generated.destinations.BiometricScreenDestination
import com.ramcosta.composedestinations.generated.destinations.BlurEffectsElementsScreenDestination
import com.ramcosta.composedestinations.generated.destinations.CallLogDetailScreenDestination
import com.ramcosta.composedestinations.generated.destinations.CallerUIScreenDestination
import com.ramcosta.composedestinations.generated.destinations.ContactDetailsScreenDestination
import com.ramcosta.composedestinations.generated.destinations.ContactEditScreenDestination
import com.ramcosta.composedestinations.generated.destinations.ContactScreenDestination
import com.ramcosta.composedestinations.generated.destinations.DialPadScreenDestination
import com.ramcosta.composedestinations.generated.destinations.FakeCallScreenDestination
import com.ramcosta.composedestinations.generated.destinations.FavoritesScreenDestination
import com.ramcosta.composedestinations.generated.destinations.InterfaceScreenDestination
import com.ramcosta.composedestinations.generated.destinations.LiquidGlassElementsScreenDestination
import com.ramcosta.composedestinations.generated.destinations.NotesScreenDestination
import com.ramcosta.composedestinations.generated.destinations.RecentScreenDestination
import com.ramcosta.composedestinations.generated.destinations.SearchScreenDestination
import com.ramcosta.composedestinations.generated.destinations.SettingsScreenDestination
import com.ramcosta.composedestinations.spec.BaseRoute
import com.ramcosta.composedestinations.spec.Direction
import com.ramcosta.composedestinations.spec.DirectionNavHostGraphSpec
import com.ramcosta.composedestinations.spec.TypedDestinationSpec
import com.ramcosta.composedestinations.spec.TypedRoute

/**
 * The app's only graph. Its start is the Calls tab (the `default_tab` default); the shell passes
 * the chosen tab as the nav host's start at run time.
 */
object RootNavGraph : BaseRoute(), DirectionNavHostGraphSpec {
    /**
     * This route names the graph itself, so it must not collide with any screen route listed
     * below.
     */
    override val route: String = "root"
    /**
     * Both start properties name the same screen. Because RecentScreenDestination takes no
     * arguments, it can serve both as a typed route and as a ready-made Direction.
     */
    override val startRoute: TypedRoute<Unit> = RecentScreenDestination
    override val defaultStartDirection: Direction = RecentScreenDestination
    override val defaultTransitions: NavHostAnimatedDestinationStyle = DefaultFadingTransitions

    /**
     * This is a getter, so each read builds a new list. The list holds eighteen destinations, and
     * each route must be unique within the graph. ContactEditScreenDestination and
     * DialPadScreenDestination are the entries here whose routes carry arguments.
     */
    override val destinations: List<TypedDestinationSpec<*>> get() = listOf(
        AboutAppScreenDestination, AppIconScreenDestination, BiometricScreenDestination,
        BlurEffectsElementsScreenDestination, CallerUIScreenDestination, CallLogDetailScreenDestination,
        ContactDetailsScreenDestination, ContactEditScreenDestination, ContactScreenDestination,
        DialPadScreenDestination, FakeCallScreenDestination, FavoritesScreenDestination,
        InterfaceScreenDestination, LiquidGlassElementsScreenDestination, NotesScreenDestination,
        RecentScreenDestination, SearchScreenDestination, SettingsScreenDestination,
    )

    override fun toString(): String = "RootNavGraph"
}
