/*
 * Re-processes the activity's current intent through its handler with the given navigation
 * controller.
 */
package com.evsavel.everdialer.by.svhp

import androidx.navigation.NavHostController

internal fun handleLaunchIntent(
    activity: MainActivity,
    navController: NavHostController,
) {
    activity.handleIntent(activity.intent, navController)
}
