/*
 * Wraps one call-log section header as a composable lambda object, drawing CallLogHeaderRow with
 * the header text inside RivoScrollAnimatedItem; the scope argument goes unused.
 */
package com.evsavel.everdialer.by.svhp.view.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.evsavel.everdialer.by.svhp.view.components.RivoScrollAnimatedItem

internal class CallLogHeaderItem(
    private val header: String,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        RivoScrollAnimatedItem {
            CallLogHeaderRow(header)
        }
    }
}
