/*
 * Draws the call screen's note card inside an animated visibility block: a full-width column, 20
 * dp from the top, holding a rounded surface at 95% opacity. Its body is built by
 * ContactNoteContent from the same values and the same two MutableState objects the caller holds,
 * so both sides share one note text and note-window flag.
 */
package com.evsavel.everdialer.by.svhp.view.screen

import android.content.Context
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class AnimatedCallSurface(
	private val contactName: String,
	private val phoneNumber: String,
	private val context: Context,
	private val noteText: MutableState<String>,
	private val showNoteWindow: MutableState<Boolean>,
) {
	@Composable
	operator fun AnimatedVisibilityScope.invoke() {
		Column(
			modifier = Modifier.fillMaxWidth().padding(top = 20.dp),
			verticalArrangement = Arrangement.Top,
			horizontalAlignment = Alignment.Start,
		) {
			Surface(
				modifier = Modifier.fillMaxWidth(),
				shape = RoundedCornerShape(20.dp),
				color = MaterialTheme.colorScheme.surface.copy(alpha = 0.95f),
				content = ContactNoteContent(
					contactName = contactName,
					phoneNumber = phoneNumber,
					context = context,
					noteText = noteText,
					showNoteWindow = showNoteWindow,
				),
			)
		}
	}
}
