/*
 * Shows a filter's enum name as text, with its colour read from a State so the label follows
 * colour changes.
 */
package com.evsavel.everdialer.by.svhp.view.screen

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color

import com.evsavel.everdialer.by.svhp.modal.data.CallLogFilter

import java.util.Locale

internal class CallLogFilterLabel(
    private val filter: CallLogFilter,
    private val labelColor: State<Color>,
) {
    @Composable
    fun Content() {
        Text(
            text = filter.name.replaceFirstChar {
                // Only a lowercase first character is titlecased with the default locale. "Missed"
                // stays unchanged, while a name such as "all" would become "All".
                if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString()
            },
            color = labelColor.value,
        )
    }
}
