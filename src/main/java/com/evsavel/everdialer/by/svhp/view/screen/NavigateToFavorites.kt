/*
 * Opens favorites as a switch between top-level tabs rather than by stacking it on top of the
 * notes screen.
 */
package com.evsavel.everdialer.by.svhp.view.screen

import androidx.navigation.NavController
import androidx.navigation.NavGraph.Companion.findStartDestination
import com.ramcosta.composedestinations.generated.destinations.FavoritesScreenDestination

internal suspend fun navigateToFavorites(navController: NavController) {
                                                                navController.navigate(FavoritesScreenDestination.route) {
                                                                    // Popped screens keep their saved state so
                                                                    // restoreState can bring them back later, and
                                                                    // launchSingleTop reuses a favorites entry already
                                                                    // on top.
                                                                    popUpTo(navController.graph.findStartDestination().id) { saveState = true }
                                                                    launchSingleTop = true
                                                                    restoreState = true
                                                                }
}
