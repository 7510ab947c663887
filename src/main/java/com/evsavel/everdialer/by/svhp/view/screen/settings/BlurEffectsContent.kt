/*
 * Renders two blur settings rows: a switch that turns blur on or off, and a row that opens the
 * screen for choosing which elements get blur. The switch reads its checked value from the shared
 * blurEffects state. A toggle goes through onBlurEffectsChanged, which updates that state and then
 * the stored preference. The preference store, navigator and state come from the caller, so every
 * invoke draws from the same state.
 */
package com.evsavel.everdialer.by.svhp.view.screen.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.outlined.BlurOn
import androidx.compose.material.icons.outlined.Layers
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
import com.ramcosta.composedestinations.generated.destinations.BlurEffectsElementsScreenDestination
import com.ramcosta.composedestinations.navigation.DestinationsNavigator

internal class BlurEffectsContent(
    private val prefs: PreferenceManager,
    private val navigator: DestinationsNavigator,
    private val blurEffects: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        RivoSwitchListItem(
            icon = Icons.Outlined.BlurOn,
            iconTint = Color(0xFF5C6BC0),
            title = "Material Blur Effects",
            description = "Apply a background blur effect to navigation and menus",
            checked = blurEffects.value,
            onCheckedChange = remember(prefs) { { v: Boolean -> onBlurEffectsChanged(prefs, blurEffects, v) } },
        )
        HorizontalDivider(
            modifier = Modifier.padding(horizontal = 16.dp),
            color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f),
        )
        RivoListItem(
            icon = Icons.Outlined.Layers,
            iconTint = Color(0xFF3949AB),
            title = "Elements to have blur effect",
            description = "Choose which UI elements use the blur effect",
            trailingIcon = Icons.Default.ChevronRight,
            onClick = remember(navigator) { { navigator.navigate(BlurEffectsElementsScreenDestination) } },
        )
    }

    private fun onBlurEffectsChanged(
        prefs: PreferenceManager,
        blurEffects: MutableState<Boolean>,
        v: Boolean,
    ) {
        // The in-memory state is set first so the switch, which reads blurEffects.value,
        // recomposes with the new value right away; the preference under "blur_effects_ui" then
        // keeps the choice for later reads.
        blurEffects.value = v
        prefs.setBoolean("blur_effects_ui", v)
    }
}
