package com.evsavel.everdialer.by.svhp.view.screen

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Shows a filled red heart for favorites and an outlined heart in the current content colour
 * otherwise.
 */
internal class FavoriteIconContent(private val isFavorite: Boolean) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, `$changed`: Int) {
        sourceInformation(composer, "C171@8051L155:ContactDetails.kt#p5006q")
        if ((`$changed` and 3) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(1553921939, `$changed`, -1, "com.evsavel.everdialer.by.svhp.view.screen.ContactDetailsScreen.<anonymous>.<anonymous>.<anonymous> (ContactDetails.kt:171)")
        }
        val icon: ImageVector = if (isFavorite) Icons.Default.Favorite else Icons.Default.FavoriteBorder
        // Reading LocalContentColor happens only in one branch, so the branch sits inside its own
        // replace group to keep slot positions consistent when isFavorite flips.
        composer.startReplaceGroup(1655949283)
        sourceInformation(composer, "171@8198L7")
        val tint: Color
        if (isFavorite) {
            tint = Color.Red
        } else {
            sourceInformationMarkerStart(composer, 2023513938, "CC(<get-current>):CompositionLocal.kt#9igjgp")
            val contentColor = composer.consume(LocalContentColor)
            sourceInformationMarkerEnd(composer)
            tint = contentColor
        }
        composer.endReplaceGroup()
        // The content description stays "Favorite" in both states; only the icon shape and tint
        // change.
        Icon(icon, "Favorite", null, tint, composer, 48, 4)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
