/*
 * Draws the Contacts screen's add-contact floating button as a composable object whose invoke
 * reads UI preferences and picks one of two renderings. The four preference flags are reread only
 * when settingsChanged emits a new value. Glass rendering needs both glass flags, Android 12 or
 * later and a backdrop from the composition local: the button then sits inside a Box that draws
 * the backdrop, with its own container fully transparent. Otherwise a plain button is drawn,
 * translucent when both blur flags are set. Both paths share one shape, modifier, click handler
 * and icon.
 */
package com.evsavel.everdialer.by.svhp.view.screen

import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.ContactsContract
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.PersonAdd
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.FloatingActionButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.unit.dp
import com.evsavel.everdialer.by.svhp.controller.util.PreferenceManager
import com.kyant.backdrop.drawBackdrop
import com.evsavel.everdialer.by.svhp.liquidglass.LocalLiquidGlassBackdrop
import com.kyant.backdrop.effects.colorControls
import com.kyant.backdrop.effects.lens
import com.kyant.backdrop.highlight.Highlight

/**
 * Keeps its inputs as fields, and fabScale stays a State read inside invoke, so each change to its
 * value recomposes this content.
 */
internal class ContactFabContent(
    private val prefsUi: PreferenceManager,
    private val pillNav: Boolean,
    private val isLandscape: Boolean,
    private val context: Context,
    private val fabScale: State<Float>,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        val backdrop = LocalLiquidGlassBackdrop.current
        val settingsChanged by prefsUi.settingsChanged.collectAsState()
        // Keying remember on settingsChanged reads each flag once and again only when that value
        // changes, with false passed as the default.
        val liquidOn = remember(settingsChanged) { prefsUi.getBoolean("liquid_glass_ui", false) }
        val glassFabOn = remember(settingsChanged) { prefsUi.getBoolean("lg_contacts_fab", false) }
        val blurOn = remember(settingsChanged) { prefsUi.getBoolean("blur_effects_ui", false) }
        val blurFab = remember(settingsChanged) { prefsUi.getBoolean("blur_contacts_fab", false) }
        // API level S is 31, so both glass flags on under API 30 still fall back to the plain
        // button.
        val lgOn = liquidOn && glassFabOn && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
        val shape = RoundedCornerShape(17.dp)
        // Scale is applied first; pill navigation adds the navigation bar inset plus 92dp below
        // and landscape adds the inset plus 8dp, and when both are true both chains are applied in
        // order.
        val fabMod = Modifier
            .scale(fabScale.value)
            .then(if (pillNav) Modifier.navigationBarsPadding().padding(bottom = 92.dp) else Modifier)
            .then(if (isLandscape) Modifier.navigationBarsPadding().padding(bottom = 8.dp) else Modifier)

        // Remembered per context so either branch gets the same lambda, which opens the system
        // insert-contact screen through ACTION_INSERT on the contacts URI.
        val onAddContact = remember(context) {
            {
                context.startActivity(
                    Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI),
                )
            }
        }

        val fabIcon: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.Rounded.PersonAdd,
                contentDescription = "Add contact",
                modifier = Modifier.size(28.dp),
            )
        }

        // A null backdrop forces the plain button even when lgOn is true.
        if (lgOn && backdrop != null) {
            Box(
                modifier = fabMod
                    .drawBackdrop(
                        backdrop = backdrop,
                        shape = { shape },
                        effects = {
                            colorControls(-0.15f)
                            lens(46.dp.toPx(), 64.dp.toPx())
                        },
                        highlight = { Highlight.Default },
                    ),
                contentAlignment = Alignment.TopStart,
            ) {
                // Zero alpha and zero elevation let the backdrop drawn by the Box show through
                // with no shadow.
                FloatingActionButton(
                    onClick = onAddContact,
                    shape = shape,
                    containerColor = MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0f),
                    contentColor = MaterialTheme.colorScheme.onPrimaryContainer,
                    elevation = FloatingActionButtonDefaults.elevation(
                        defaultElevation = 0.dp,
                    ),
                    content = fabIcon,
                )
            }
        } else {
            FloatingActionButton(
                onClick = onAddContact,
                modifier = fabMod,
                shape = shape,
                containerColor = if (blurOn && blurFab)
                    MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.75f)
                else
                    MaterialTheme.colorScheme.primaryContainer,
                contentColor = MaterialTheme.colorScheme.onPrimaryContainer,
                elevation = FloatingActionButtonDefaults.elevation(
                    defaultElevation = 0.dp,
                ),
                content = fabIcon,
            )
        }
    }
}
