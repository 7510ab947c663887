/*
 * Builds one row of a letter-grouped contact list. It reads the contact at the row index and picks
 * corner rounding from the row's position in its letter group. It then wraps the selection-aware
 * row in a staggered entry animation, and a bottom gap closes each group.
 */
package com.evsavel.everdialer.by.svhp.view.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.evsavel.everdialer.by.svhp.modal.data.Contact
import com.ramcosta.composedestinations.navigation.DestinationsNavigator

/**
 * Content lambda for the contacts Lazy column.
 */
internal class AZListItemContent(
	private val items: List<Contact>, private val contactsForChar: List<Contact>, private val navigator: DestinationsNavigator, private val selectionMode: Boolean, private val selectedContacts: Set<Contact>, private val onSelectMode: (Boolean) -> Unit, private val onSelectToggle: (Contact) -> Unit
) {
	@Composable
	operator fun invoke(lazyItemScope: LazyItemScope, index: Int) {
		val item = items[index]

		val isOnlyItem = contactsForChar.size == 1
		val isFirst = index == 0
		val isLast = index == contactsForChar.lastIndex

		// Only the outer corners of a letter group get the full card radius
		val shape = when {
			// Checked first because a one-item group is both first and last and needs all four
			// outer corners.
			isOnlyItem -> RoundedCornerShape(CARD_RADIUS)

			isFirst -> RoundedCornerShape(
				topStart = CARD_RADIUS,
				topEnd = CARD_RADIUS,
				bottomStart = INNER_RADIUS,
				bottomEnd = INNER_RADIUS
			)

			// The index is compared against the group's lastIndex, so it is read as a position
			// inside contactsForChar.
			isLast -> RoundedCornerShape(
				topStart = INNER_RADIUS,
				topEnd = INNER_RADIUS,
				bottomStart = CARD_RADIUS,
				bottomEnd = CARD_RADIUS
			)

			else -> RoundedCornerShape(INNER_RADIUS)
		}

		Box(
			modifier = Modifier.padding(horizontal = 16.dp),
			contentAlignment = Alignment.TopStart
		) {
			// The delay grows 25 ms per row and is capped at 250 ms: index 4 waits 100 ms, and
			// index 12 would be 300 but gets 250.
			RivoScrollAnimatedItem(
				delayMillis = (index * 25L).coerceAtMost(250L),
				content = {
					AZListItemSelectionContent(
						shape = shape,
						item = item,
						navigator = navigator,
						selectionMode = selectionMode,
						selectedContacts = selectedContacts,
						onSelectMode = onSelectMode,
						onSelectToggle = onSelectToggle,
						isLast = isLast
					)
				}
			)
		}

		// The extra space after a group's final row separates its card from the next group.
		if (isLast) {
			Spacer(Modifier.height(12.dp))
		}
	}
}
