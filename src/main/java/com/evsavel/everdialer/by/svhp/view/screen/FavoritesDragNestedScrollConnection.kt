/*
 * Stops nested scrolling while a favorite is being dragged, with the shared dragged-contact id as
 * the only switch.
 */
package com.evsavel.everdialer.by.svhp.view.screen

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource

class FavoritesDragNestedScrollConnection(
    private val draggedContactId: MutableState<String?>
) : NestedScrollConnection {
    /**
     * Consumes all pre-scroll delta while a contact is being dragged.
     */
    override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
        // Returning the full offset leaves nothing for child scrollers. Once the id is cleared,
        // Offset.Zero passes every delta through untouched.
        return if (draggedContactId.value != null) available else Offset.Zero
    }
}
