/*
 * Adds 100 dp of empty vertical space; its LazyItemScope receiver means it can only be invoked as
 * a lazy list's item content.
 */
package com.evsavel.everdialer.by.svhp.view.screen

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal val ContactEditBottomSpacer: @Composable LazyItemScope.() -> Unit = {
    Spacer(Modifier.height(100.dp))
}
