/*
 * Wraps the blocked-numbers dialog body in a full-width surface with 24dp rounded corners. This
 * class owns no state. Each MutableState comes from the caller and is forwarded unchanged, so the
 * body reads and writes the same search query, tab index, loading flag, blocked list, typed input
 * and dialog-visibility flag as the screen that built it.
 */
package com.evsavel.everdialer.by.svhp.view.screen.settings

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.evsavel.everdialer.by.svhp.controller.util.PreferenceManager

/**
 * The two filtered lists are fixed vals of this instance. Showing new search results therefore
 * needs a new instance, while changes to the MutableStates reach the body without one.
 */
internal class BlockedNumbersDialogContent(
    private val searchQuery: MutableState<String>,
    private val blockedNumbersTab: MutableState<Int>,
    private val filteredRecents: List<Triple<String, String, String>>,
    private val prefs: PreferenceManager,
    private val filteredContacts: List<Triple<String, String, String>>,
    private val isLoading: MutableState<Boolean>,
    private val blockedContactsList: MutableState<List<String>>,
    private val blockedNumberInput: MutableState<String>,
    private val showBlockedNumbersDialog: MutableState<Boolean>
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(24.dp),
            color = MaterialTheme.colorScheme.surfaceContainerHigh
        ) {
            // The argument order must match BlockedNumbersDialogBody's parameters, because they are
            // passed by position.
            BlockedNumbersDialogBody(
                searchQuery,
                blockedNumbersTab,
                filteredRecents,
                prefs,
                filteredContacts,
                isLoading,
                blockedContactsList,
                blockedNumberInput,
                showBlockedNumbersDialog
            )
        }
    }
}
