/*
 * A shared back-arrow icon whose auto-mirrored vector flips in right-to-left layouts; "Back" is
 * its accessibility label.
 */
package com.evsavel.everdialer.by.svhp.view.screen

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal val ContactEditBackIcon: @Composable () -> Unit = {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
}
