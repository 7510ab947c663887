/*
 * Shows a row for selection mode that reads and writes state holders owned by the caller and keeps
 * no state of its own. The close button leaves selection mode and clears the selected ids. The
 * overflow button opens a dropdown with four items, and each item closes the menu before it acts.
 * Delete only raises the caller's confirmation flag, so whatever watches showDeleteConfirm does
 * the actual removal. Share builds a plain-text intent and launches a chooser through the given
 * Context, while Select All and Deselect All replace the whole id set, which recomposes the count
 * label.
 */
package com.evsavel.everdialer.by.svhp.view.screen

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.RemoveCircle
import androidx.compose.material.icons.filled.SelectAll
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.evsavel.everdialer.by.svhp.modal.data.Contact

/** Selection bar at the top of [ContactScreen]: selected count and actions on the selected contacts. */
@Composable
internal fun ContactScreenSelectionBar(
    selectionMode: MutableState<Boolean>,
    selectedContacts: MutableState<Set<String>>,
    showSelectionMenu: MutableState<Boolean>,
    allContacts: State<List<Contact>>,
    context: Context,
    showDeleteConfirm: MutableState<Boolean>
) {
    // statusBarsPadding insets the row by the status bar height so its icons are not drawn under
    // the bar, and the 8dp and 4dp padding then applies inside that inset.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .statusBarsPadding()
            .padding(horizontal = 8.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Both values are reset together, so entering selection mode again starts with zero ids
        // instead of the previous selection.
        IconButton(onClick = { selectionMode.value = false; selectedContacts.value = emptySet() }) {
            Icon(
                imageVector = Icons.Default.Close,
                contentDescription = "Cancel",
                tint = MaterialTheme.colorScheme.onPrimaryContainer
            )
        }

        // weight(1f) gives the label all the width left between the close button and the menu box,
        // which pushes the overflow button to the right end even with Arrangement.Start; three ids
        // in the set show "3 selected".
        Text(
            text = "${selectedContacts.value.size} selected",
            color = MaterialTheme.colorScheme.onPrimaryContainer,
            style = MaterialTheme.typography.titleMedium,
            modifier = Modifier.weight(1f)
        )

        // The Box anchors the DropdownMenu to the overflow button, so the menu opens at that
        // button instead of at the start of the row.
        Box(contentAlignment = Alignment.TopStart) {
            IconButton(onClick = { showSelectionMenu.value = true }) {
                Icon(
                    imageVector = Icons.Default.MoreVert,
                    contentDescription = "More options",
                    tint = MaterialTheme.colorScheme.onPrimaryContainer
                )
            }

            // Only showSelectionMenu controls whether the menu is visible; tapping outside it or
            // pressing back calls onDismissRequest, which clears the flag.
            DropdownMenu(
                expanded = showSelectionMenu.value,
                onDismissRequest = { showSelectionMenu.value = false }
            ) {
                // With an empty selection, Delete only closes the menu and no confirmation dialog
                // is raised.
                DropdownMenuItem(
                    text = {
                        Text("Delete", style = MaterialTheme.typography.labelLarge)
                    },
                    onClick = {
                        showSelectionMenu.value = false
                        if (selectedContacts.value.isNotEmpty())
                            showDeleteConfirm.value = true
                    },
                    leadingIcon = {
                        Icon(
                            imageVector = Icons.Default.Delete,
                            contentDescription = null,
                            modifier = Modifier
                                .wrapContentSize()
                                .padding(start = 4.dp, end = 12.dp),
                            tint = MaterialTheme.colorScheme.error
                        )
                    }
                )
                // The share text has one line per selected contact, in the order of allContacts,
                // as name, colon and first phone number; a contact with no numbers ends after the
                // colon, so Ann with 555 and 777 plus Ben with none gives "Ann: 555\nBen: ".
                DropdownMenuItem(
                    text = {
                        Text("Share", style = MaterialTheme.typography.labelLarge)
                    },
                    onClick = {
                        showSelectionMenu.value = false
                        val text = allContacts.value
                            .filter { selectedContacts.value.contains(it.id) }
                            .joinToString("\n") { "${it.name}: ${it.phoneNumbers.firstOrNull() ?: ""}" }
                        val shareIntent = Intent(Intent.ACTION_SEND).apply {
                            // The text/plain MIME type limits the chooser to apps that accept
                            // plain text.
                            type = "text/plain"
                            // The joined lines are sent as the message body, under the standard
                            // text extra.
                            putExtra(Intent.EXTRA_TEXT, text)
                        }
                        context.startActivity(Intent.createChooser(shareIntent, "Share contacts"))
                    },
                    leadingIcon = {
                        Icon(
                            imageVector = Icons.Default.Share,
                            contentDescription = null,
                            modifier = Modifier
                                .wrapContentSize()
                                .padding(start = 4.dp, end = 12.dp),
                            tint = MaterialTheme.colorScheme.onSurface
                        )
                    }
                )
                // The selection becomes every id in allContacts at the moment of the tap;
                // duplicate ids collapse in the set, so the count can be lower than the list size.
                DropdownMenuItem(
                    text = {
                        Text("Select All", style = MaterialTheme.typography.labelLarge)
                    },
                    onClick = {
                        showSelectionMenu.value = false
                        selectedContacts.value = allContacts.value.map { it.id }.toSet()
                    },
                    leadingIcon = {
                        Icon(
                            imageVector = Icons.Default.SelectAll,
                            contentDescription = null,
                            modifier = Modifier
                                .wrapContentSize()
                                .padding(start = 4.dp, end = 12.dp),
                            tint = MaterialTheme.colorScheme.onSurface
                        )
                    }
                )
                // This clears the ids but leaves selectionMode true, so the bar stays and shows "0
                // selected", unlike the close button, which also exits selection mode.
                DropdownMenuItem(
                    text = {
                        Text("Deselect All", style = MaterialTheme.typography.labelLarge)
                    },
                    onClick = {
                        showSelectionMenu.value = false
                        selectedContacts.value = emptySet()
                    },
                    leadingIcon = {
                        Icon(
                            imageVector = Icons.Default.RemoveCircle,
                            contentDescription = null,
                            modifier = Modifier
                                .wrapContentSize()
                                .padding(start = 4.dp, end = 12.dp),
                            tint = MaterialTheme.colorScheme.onSurface
                        )
                    }
                )
            }
        }
    }
}
