/*
 * Shows one lock mode inside a card. lockModeContentData maps the mode string to an icon, title
 * and description, and LockModeCardBody renders them with the selected contact count.
 */
package com.evsavel.everdialer.by.svhp.view.screen.settings

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable

import com.evsavel.everdialer.by.svhp.view.components.RivoExpressiveCard

@Composable
internal fun AnimatedContentScope.LockModeContent(mode: String, selectedContactCount: Int) {
    RivoExpressiveCard {
        val (icon, title, desc) = lockModeContentData(mode)
        LockModeCardBody(
            icon = icon,
            mode = mode,
            title = title,
            desc = desc,
            selectedContactCount = selectedContactCount
        )
    }
}
