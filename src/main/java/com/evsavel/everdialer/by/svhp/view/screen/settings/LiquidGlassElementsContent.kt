/*
 * Renders two liquid glass settings rows: a switch that turns the refraction effect on or off, and
 * a row that opens the screen for choosing which elements use it. The switch shows the shared
 * liquidGlass state. A toggle passes through onLiquidGlassChanged, which sets that state before
 * writing the stored preference. The preference store, navigator and state are supplied by the
 * caller, so every invoke renders from the same shared values.
 */
package com.evsavel.everdialer.by.svhp.view.screen.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.outlined.Layers
import androidx.compose.material.icons.outlined.Lens
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.evsavel.everdialer.by.svhp.controller.util.PreferenceManager
import com.evsavel.everdialer.by.svhp.view.components.RivoListItem
import com.evsavel.everdialer.by.svhp.view.components.RivoSwitchListItem
import com.ramcosta.composedestinations.generated.destinations.LiquidGlassElementsScreenDestination
import com.ramcosta.composedestinations.navigation.DestinationsNavigator

internal class LiquidGlassElementsContent(
    private val prefs: PreferenceManager,
    private val navigator: DestinationsNavigator,
    private val liquidGlass: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        RivoSwitchListItem(
            icon = Icons.Outlined.Lens,
            iconTint = Color(0xFF00BCD4),
            title = "Material Liquid You Glass",
            description = "Apply a liquid glass refraction effect to navigation and menus",
            checked = liquidGlass.value,
            onCheckedChange = remember(prefs) { { v: Boolean -> onLiquidGlassChanged(prefs, liquidGlass, v) } },
        )
        HorizontalDivider(
            modifier = Modifier.padding(horizontal = 16.dp),
            color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f),
        )
        RivoListItem(
            icon = Icons.Outlined.Layers,
            iconTint = Color(0xFF0097A7),
            title = "Elements to have liquid glass effect",
            description = "Choose which UI elements use the liquid glass effect",
            trailingIcon = Icons.Default.ChevronRight,
            onClick = remember(navigator) { { navigator.navigate(LiquidGlassElementsScreenDestination) } },
        )
    }

    private fun onLiquidGlassChanged(
        prefs: PreferenceManager,
        liquidGlass: MutableState<Boolean>,
        v: Boolean,
    ) {
        // Setting the state first makes the switch, which reads liquidGlass.value, show the new
        // position on the next recomposition; the preference under "liquid_glass_ui" then keeps
        // the choice for later reads.
        liquidGlass.value = v
        prefs.setBoolean("liquid_glass_ui", v)
    }
}
