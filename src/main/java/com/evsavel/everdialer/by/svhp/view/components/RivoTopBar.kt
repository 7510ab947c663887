package com.evsavel.everdialer.by.svhp.view.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.navigation.NavController
import androidx.navigation.compose.currentBackStackEntryAsState
import com.ramcosta.composedestinations.generated.destinations.ContactScreenDestination
import com.ramcosta.composedestinations.generated.destinations.FavoritesScreenDestination
import com.ramcosta.composedestinations.generated.destinations.NotesScreenDestination
import com.ramcosta.composedestinations.generated.destinations.RecentScreenDestination
import com.ramcosta.composedestinations.generated.destinations.SearchScreenDestination
import com.ramcosta.composedestinations.generated.destinations.SettingsScreenDestination
import com.ramcosta.composedestinations.navigation.DestinationsNavigator

/** Tab top bar: the title follows the current route; Search and Settings go through [navigator]. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RivoTopBar(navController: NavController, navigator: DestinationsNavigator) {
    val route = navController.currentBackStackEntryAsState().value?.destination?.route
    val title = when (route) {
        FavoritesScreenDestination.route -> "Favourites"
        RecentScreenDestination.route -> "Calls"
        ContactScreenDestination.route -> "Contacts"
        NotesScreenDestination.route -> "Notes"
        else -> ""
    }
    TopAppBar(
        title = { Text(title, fontWeight = FontWeight.Bold) },
        actions = {
            IconButton(onClick = { navigator.navigate(SearchScreenDestination) }) { Icon(Icons.Default.Search, "Search") }
            IconButton(onClick = { navigator.navigate(SettingsScreenDestination) }) { Icon(Icons.Default.Settings, "Settings") }
        },
        colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.surface),
    )
}
