package com.evsavel.everdialer.by.svhp

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// The boolean argument is ignored; the icon is always the same.
internal val SettingsIconComposable: @Composable (Boolean) -> Unit = { _ ->
    Icon(Icons.Default.Tune, contentDescription = "Settings", modifier = Modifier.size(24.dp))
}
