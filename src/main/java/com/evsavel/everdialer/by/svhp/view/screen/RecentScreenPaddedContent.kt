/*
 * Shows the recents call log inside a box inset by the scaffold's inner padding. It passes the
 * call log the permission status, a callback that requests the permission, and the selection and
 * delete-confirm flags. Values are read from the shared MutableState fields and written back
 * through lambdas, so the caller owns that state.
 */
package com.evsavel.everdialer.by.svhp.view.screen

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.navigation.NavController
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.PermissionState
import com.google.accompanist.permissions.PermissionStatus
import com.ramcosta.composedestinations.navigation.DestinationsNavigator

/**
 * Body of the recents scaffold: the full call log, padded by the scaffold's inner padding.
 */
@OptIn(ExperimentalPermissionsApi::class)
class RecentScreenPaddedContent(
    private val navController: NavController,
    private val navigator: DestinationsNavigator,
    private val permState: PermissionState,
    private val listState: LazyListState,
    private val selectionMode: MutableState<Boolean>,
    private val selectedLogs: MutableState<Set<String>>,
    private val showSelectionDeleteConfirm: MutableState<Boolean>
) {

    /**
     * As an operator invoke, an instance can be called like a composable function with the
     * padding.
     */
    @Composable
    operator fun invoke(innerPadding: PaddingValues) {
        // Padding comes before fillMaxSize, so the box fills only the area left inside the
        // padding.
        Box(modifier = Modifier.padding(innerPadding).fillMaxSize()) {
            // Reading each .value here makes this composable recompose when that state changes.
            // The remembered lambdas keep the same instances across recompositions, and the
            // permission one is rebuilt only when permState changes.
            CallLogFullContent(
                navController,
                navigator,
                permState.status == PermissionStatus.Granted,
                remember(permState) { { permState.launchPermissionRequest() } },
                listState,
                selectionMode.value,
                selectedLogs.value,
                remember { { v: Boolean -> selectionMode.value = v } },
                remember { { v: Set<String> -> selectedLogs.value = v } },
                showSelectionDeleteConfirm.value,
                remember { { value: Boolean -> showSelectionDeleteConfirm.value = value } }
            )
        }
    }
}
