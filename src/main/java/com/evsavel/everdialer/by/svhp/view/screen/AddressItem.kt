/*
 * Shows an "Address" section header and then a card whose body is AddressCardContent, given this
 * same addresses list so edits made inside the card reach the caller's state.
 */
package com.evsavel.everdialer.by.svhp.view.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.evsavel.everdialer.by.svhp.view.components.RivoExpressiveCard
import com.evsavel.everdialer.by.svhp.view.components.RivoSectionHeader

internal class AddressItem(
    private val addresses: SnapshotStateList<String>,
) : @Composable (LazyItemScope) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope) {
        RivoSectionHeader(title = "Address")
        RivoExpressiveCard {
            // The card's content scope is passed as the ColumnScope argument.
            AddressCardContent(addresses = addresses)(this)
        }
    }
}
