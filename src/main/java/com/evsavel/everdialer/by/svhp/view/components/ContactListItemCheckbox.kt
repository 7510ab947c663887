/*
 * Draws a contact row's selection checkbox inside an animated-visibility scope, ignoring the new
 * checked value and only firing the toggle callback.
 */
package com.evsavel.everdialer.by.svhp.view.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Checkbox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun AnimatedVisibilityScope.ContactListItemCheckbox(isSelected: Boolean, onSelectToggle: () -> Unit) {
	// Keying remember on onSelectToggle keeps the same lambda until the callback itself changes.
	Checkbox(checked = isSelected, onCheckedChange = remember(onSelectToggle) { { _: Boolean -> onSelectToggle() } }, modifier = Modifier.padding(start = 0.dp, top = 0.dp, end = 8.dp, bottom = 0.dp))
}
