package com.evsavel.everdialer.by.svhp.view.screen.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Call
import androidx.compose.material.icons.outlined.PersonAdd
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.evsavel.everdialer.by.svhp.controller.util.PreferenceManager
import com.evsavel.everdialer.by.svhp.view.components.RivoExpressiveCard
import com.ramcosta.composedestinations.annotation.Destination
import com.ramcosta.composedestinations.annotation.RootGraph
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import org.koin.compose.koinInject

@Destination<RootGraph>
@Composable
fun LiquidGlassElementsScreen(navigator: DestinationsNavigator) =
    EffectElementsScreen(navigator, "Liquid glass elements", "liquid_glass_ui", "lg_contacts_fab", "lg_dialpad_call_button")

@Destination<RootGraph>
@Composable
fun BlurEffectsElementsScreen(navigator: DestinationsNavigator) =
    EffectElementsScreen(navigator, "Blur elements", "blur_effects_ui", "blur_contacts_fab", "blur_dialpad_call_button")

/** Per-element switches; an element uses the effect only while the effect's own switch is on too. */
@Composable
private fun EffectElementsScreen(navigator: DestinationsNavigator, title: String, effectKey: String, fabKey: String, callButtonKey: String) {
    val prefs: PreferenceManager = koinInject()
    Scaffold(topBar = { SettingsTopBar(title, navigator) }) { p ->
        Column(Modifier.padding(p).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            if (!prefs.getBoolean(effectKey, false)) Text(
                "The effect is off; turn it on in Interface for these to apply.",
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            RivoExpressiveCard {
                PrefSwitch(prefs, fabKey, false, Icons.Outlined.PersonAdd, "Contacts button", "The add button on the Contacts tab")
                PrefSwitch(prefs, callButtonKey, false, Icons.Outlined.Call, "Dial pad call button", "The call button under the dial pad")
            }
        }
    }
}
