/*
 * Switches the launcher icon by toggling two activity-alias components through PackageManager, so
 * the package manager's enabled state is the only stored record of the choice. The selection is
 * read back once when the screen is first composed. After that it is kept in local state, which
 * each tap updates along with the component settings.
 */
package com.evsavel.everdialer.by.svhp.view.screen.settings

import android.content.ComponentName
import android.content.pm.PackageManager
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.evsavel.everdialer.by.svhp.R
import com.ramcosta.composedestinations.annotation.Destination
import com.ramcosta.composedestinations.annotation.RootGraph
import com.ramcosta.composedestinations.navigation.DestinationsNavigator

/**
 * Launcher icon choice: the MainActivityDefault or the MainActivityAlt activity-alias of MainActivity. The chosen
 * launcher component is enabled and the other disabled.
 */
@Destination<RootGraph>
@Composable
fun AppIconScreen(navigator: DestinationsNavigator) {
    val context = LocalContext.current
    val pm = context.packageManager
    // Each entry pairs a launcher component, named as the package name plus an alias suffix, with
    // its preview mipmap and label; index 1 is the alternate.
    val icons = listOf(
        Triple(ComponentName(context.packageName, "${context.packageName}.MainActivityDefault"), R.mipmap.ic_launcher, "Default"),
        Triple(ComponentName(context.packageName, "${context.packageName}.MainActivityAlt"), R.mipmap.ic_launcher_alt, "Alternate"),
    )
    // The alias is disabled in the manifest, so it is the current icon only once enabled here.
    var current by remember {
        // Any state of the alias other than ENABLED, including DEFAULT, maps to index 0.
        mutableStateOf(if (pm.getComponentEnabledSetting(icons[1].first) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) 1 else 0)
    }
    Scaffold(topBar = { SettingsTopBar("App icon", navigator) }) { p ->
        Column(Modifier.padding(p).padding(16.dp)) {
            icons.forEachIndexed { i, (component, icon, label) ->
                Row(
                    Modifier.fillMaxWidth().clickable {
                        // Enables the tapped entry and disables every other, in list order;
                        // DONT_KILL_APP keeps the app's process running through the change so this
                        // screen stays open.
                        icons.forEachIndexed { j, other ->
                            pm.setComponentEnabledSetting(
                                other.first,
                                if (j == i) PackageManager.COMPONENT_ENABLED_STATE_ENABLED else PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                                PackageManager.DONT_KILL_APP
                            )
                        }
                        current = i
                    }.padding(vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The label doubles as the image's content description.
                    Image(painterResource(icon), label, Modifier.size(48.dp))
                    Text(label, Modifier.weight(1f).padding(horizontal = 16.dp))
                    // With onClick null the radio takes no taps of its own, so the clickable Row
                    // is the single tap target for the whole line.
                    RadioButton(selected = current == i, onClick = null)
                }
            }
        }
    }
}
