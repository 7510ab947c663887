/*
 * Shows an "Emails" section header and then a card whose body is EmailsCardContent, built from
 * this same emails list so the card works on the caller's state.
 */
package com.evsavel.everdialer.by.svhp.view.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.evsavel.everdialer.by.svhp.view.components.RivoExpressiveCard
import com.evsavel.everdialer.by.svhp.view.components.RivoSectionHeader

internal class EmailsItem(
    private val emails: SnapshotStateList<String>,
) : @Composable (LazyItemScope) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope) {
        RivoSectionHeader(title = "Emails")
        RivoExpressiveCard {
            // The card's content scope is passed as the invoke argument.
            EmailsCardContent(emails = emails)(this)
        }
    }
}
