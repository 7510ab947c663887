package com.evsavel.everdialer.by.svhp.view.screen.settings

import android.app.AlarmManager
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.CheckBox
import androidx.compose.material.icons.filled.CheckBoxOutlineBlank
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SmallFloatingActionButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.evsavel.everdialer.by.svhp.controller.FakeCallConnectionService
import com.evsavel.everdialer.by.svhp.controller.util.FakeCallManager
import com.evsavel.everdialer.by.svhp.controller.util.PreferenceManager
import com.evsavel.everdialer.by.svhp.modal.data.FakeCallEntry
import com.evsavel.everdialer.by.svhp.view.components.RivoDropdownMenuItem
import com.ramcosta.composedestinations.annotation.Destination
import com.ramcosta.composedestinations.annotation.RootGraph
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import org.koin.compose.koinInject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** The scheduled fake calls: each can be switched off or removed; the add button opens the sheet. */
@OptIn(ExperimentalMaterial3Api::class)
@Destination<RootGraph>
@Composable
fun FakeCallScreen(navigator: DestinationsNavigator) {
    val prefs: PreferenceManager = koinInject()
    val context = LocalContext.current
    val entries = remember { mutableStateOf(FakeCallManager.loadEntries(prefs)) }
    val fabExpanded = remember { mutableStateOf(false) }
    val addMode = remember { mutableStateOf<AddMode?>(null) }
    val showAddSheet = remember { mutableStateOf(false) }
    val showOverflowMenu = remember { mutableStateOf(false) }
    val settingsChanged by prefs.settingsChanged.collectAsState()
    val fakeCallInContextMenu = remember(settingsChanged) { prefs.getBoolean("fake_call_in_context_menu", false) }
    val pillNav = remember(settingsChanged) { prefs.getBoolean("pill_style_nav", true) } &&
        LocalConfiguration.current.orientation != Configuration.ORIENTATION_LANDSCAPE
    val alarmManager = context.getSystemService(AlarmManager::class.java)
    val exactAlarmsDenied = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && alarmManager?.canScheduleExactAlarms() == false

    LaunchedEffect(Unit) { FakeCallConnectionService.ensureRegistered(context) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Fake call") },
                navigationIcon = {
                    IconButton(onClick = { navigator.navigateUp() }) { Icon(Icons.Default.ArrowBack, "Back") }
                },
                actions = { FakeCallOverflowMenu(showOverflowMenu, fakeCallInContextMenu, prefs)(this) },
            )
        },
        // Lifted above the floating pill bar, as the contacts button is.
        floatingActionButton = { Box(Modifier.padding(bottom = if (pillNav) 92.dp else 0.dp)) { FakeCallAddFab(fabExpanded, addMode, showAddSheet)() } },
    ) { padding ->
        LazyColumn(
            Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp, 16.dp, 16.dp, 176.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            if (exactAlarmsDenied) item {
                Card(Modifier.fillMaxWidth()) {
                    Text("Allow exact alarms so fake calls ring on time.", Modifier.padding(16.dp, 16.dp, 16.dp, 0.dp))
                    TextButton(
                        onClick = {
                            context.startActivity(
                                Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, Uri.parse("package:${context.packageName}"))
                            )
                        },
                        modifier = Modifier.padding(start = 8.dp),
                    ) { Text("Allow") }
                }
            }
            if (entries.value.isEmpty()) item {
                Text(
                    "No fake calls scheduled",
                    Modifier.fillMaxWidth().padding(top = 48.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            items(entries.value.size) { i -> FakeCallEntryItem(entries.value, context, prefs, entries)(this, i) }
        }
    }

    if (showAddSheet.value) addMode.value?.let {
        FakeCallAddSheet(
            mode = it,
            onDismiss = { showAddSheet.value = false },
            onConfirm = { e, s ->
                FakeCallManager.addEntry(context, prefs, e, s)
                entries.value = FakeCallManager.loadEntries(prefs)
                showAddSheet.value = false
            },
        )
    }
}

/** One scheduled fake call: who, when, an on/off switch and a remove button. */
@Composable
internal fun LazyItemScope.FakeCallCard(entry: FakeCallEntry, onToggle: (Boolean) -> Unit, onRemove: () -> Unit) {
    val time = if (entry.days.isEmpty() && entry.triggerAtMillis > 0)
        SimpleDateFormat("EEE HH:mm", Locale.getDefault()).format(Date(entry.triggerAtMillis))
    else "%02d:%02d".format(entry.hour, entry.minute)
    val cal = Calendar.getInstance()
    val schedule = if (entry.days.isEmpty()) "Once · $time" else "$time · " +
        listOf(Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY)
            .filter { it in entry.days }.joinToString(", ") {
                cal.set(Calendar.DAY_OF_WEEK, it); SimpleDateFormat("EEE", Locale.getDefault()).format(cal.time)
            }
    Card(Modifier.fillMaxWidth().animateItem()) {
        Row(Modifier.padding(16.dp, 12.dp, 8.dp, 12.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(entry.displayName, style = MaterialTheme.typography.titleMedium)
                if (entry.phoneNumber != entry.displayName) Text(entry.phoneNumber, style = MaterialTheme.typography.bodyMedium)
                Text(schedule, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            Switch(checked = entry.enabled, onCheckedChange = onToggle)
            IconButton(onClick = onRemove) { Icon(Icons.Outlined.Delete, "Remove") }
        }
    }
}

/** A mini action of the add button: a label chip and a small button, both clickable. */
@Composable
internal fun FabMiniItem(label: String, icon: ImageVector, onClick: () -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
        Surface(
            modifier = Modifier.clickable(onClick = onClick),
            shape = MaterialTheme.shapes.small,
            tonalElevation = 3.dp,
            shadowElevation = 2.dp,
        ) { Text(label, Modifier.padding(horizontal = 12.dp, vertical = 6.dp), style = MaterialTheme.typography.labelLarge) }
        SmallFloatingActionButton(onClick = onClick) { Icon(icon, null) }
    }
}

@Composable
internal fun FakeCallAddFabIcon(rotation: Float) = Icon(Icons.Default.Add, "Add fake call", Modifier.rotate(rotation))

/** The overflow's one item: whether contact, favourite and dial-pad menus offer "Fake call". */
internal class FakeCallOverflowItems(private val fakeCallInContextMenu: Boolean, private val prefs: PreferenceManager) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        RivoDropdownMenuItem(
            text = "Show \"Fake call\" in menus",
            onClick = { prefs.setBoolean("fake_call_in_context_menu", !fakeCallInContextMenu) },
            leadingIcon = if (fakeCallInContextMenu) Icons.Default.CheckBox else Icons.Default.CheckBoxOutlineBlank,
        )
    }
}
