package com.evsavel.everdialer.by.svhp.view.screen

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.columnMeasurePolicy
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Applier
import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater
import androidx.compose.runtime.invalidApplier
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.materializeModifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.evsavel.everdialer.by.svhp.modal.data.CallLogEntry
import com.evsavel.everdialer.by.svhp.view.components.CallLogTileSimple

// Shows at most three recent calls, with a button to the full call log when there are more.
internal class RecentCallsContent(
    private val contactLogs: List<CallLogEntry>,
    private val navController: NavController,
    private val contactId: String?,
    private val phoneNumber: String?,
) : Function3<ColumnScope, Composer, Int, Unit> {

    /**
     * Compose calls this with the column scope, the composer and change bits for the scope; it
     * must open and close its groups in the same order on every pass.
     */
    override fun invoke(columnScope: ColumnScope, composer: Composer, `$changed`: Int) {
        sourceInformation(composer, "C312@17897L961:ContactDetails.kt#p5006q")
        // Skips the whole body only when the scope is unchanged (bits 0x11 equal 0x10) and the
        // composer allows skipping.
        if ((`$changed` and 0x11) == 0x10 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(-1131930039, `$changed`, -1, "com.evsavel.everdialer.by.svhp.view.screen.ContactDetailsScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (ContactDetails.kt:312)")
        }
        val modifier = Modifier.animateContentSize()
        sourceInformationMarkerStart(composer, 1341605231, "CC(Column)N(modifier,verticalArrangement,horizontalAlignment,content)87@4443L61,88@4509L134:Column.kt#2w3rfo")
        val measurePolicy = columnMeasurePolicy(Arrangement.Top, Alignment.Start, composer, 0)
        sourceInformationMarkerStart(composer, -1159599143, "CC(Layout)P(!1,2)81@3355L27,84@3521L416:Layout.kt#80mrfh")
        val compositeKeyHash = composer.compositeKeyHashCode.hashCode()
        val localMap = composer.currentCompositionLocalMap
        val materializedModifier = composer.materializeModifier(modifier)
        val factory = ComposeUiNode.Constructor
        sourceInformationMarkerStart(composer, -553112988, "CC(ReusableComposeNode)N(factory,update,content)399@15590L9:Composables.kt#9igjgp")
        // A column node can only be built under a UI applier; anything else is rejected before any
        // node is touched.
        if (composer.applier !is Applier<*>) {
            invalidApplier()
        }
        composer.startReusableNode()
        // On first insertion the layout node is created; on recomposition the existing node is
        // reused and only updated.
        if (composer.inserting) {
            composer.createNode(factory)
        } else {
            composer.useNode()
        }
        val updater = Updater<ComposeUiNode>(composer)
        updater.set(measurePolicy, ComposeUiNode.SetMeasurePolicy)
        updater.set(localMap, ComposeUiNode.SetResolvedCompositionLocals)
        // init applies the key hash only when the node is new, unlike set, which applies on every
        // change.
        updater.init(compositeKeyHash, ComposeUiNode.SetCompositeKeyHash)
        updater.reconcile(ComposeUiNode.ApplyOnDeactivatedNodeAssertion)
        updater.set(materializedModifier, ComposeUiNode.SetModifier)
        sourceInformationMarkerStart(composer, 2093002350, "C89@4557L9:Column.kt#2w3rfo")
        sourceInformationMarkerStart(composer, -1523137524, "C:ContactDetails.kt#p5006q")
        composer.startReplaceGroup(-464775262)
        sourceInformation(composer, "*314@18067L22")
        // At most three entries are shown: with five logs, indices 0..2 are drawn and the button
        // appears.
        val shortLogs = contactLogs.take(3)
        for (index in shortLogs.indices) {
            val entry = shortLogs.get(index)
            CallLogTileSimple(entry, composer, 0)
            composer.startReplaceGroup(-464771390)
            sourceInformation(composer, "316@18293L11,316@18215L124")
            // A divider goes only between tiles, so three tiles get two dividers and a single tile
            // gets none.
            if (index < shortLogs.size - 1) {
                HorizontalDivider(Modifier.padding(horizontal = 16.dp), 0.dp, MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f), composer, 6, 2)
            }
            composer.endReplaceGroup()
        }
        composer.endReplaceGroup()
        composer.startReplaceGroup(-464761081)
        sourceInformation(composer, "320@18529L122,320@18508L286")
        // The button shows only when logs were cut off; exactly three logs show no button.
        if (contactLogs.size > 3) {
            composer.startReplaceGroup(-464758623)
            sourceInformation(composer, "CC(remember):ContactDetails.kt#9igjgp")
            // The click lambda is rebuilt only when the controller or either route argument
            // changes, otherwise the remembered one is reused.
            val invalid = composer.changedInstance(navController) or composer.changed(contactId) or composer.changed(phoneNumber)
            var navigateToDetails = composer.rememberedValue()
            if (invalid || navigateToDetails === Composer.Empty) {
                navigateToDetails = {
                    navController.navigate("call_log_detail_screen?contactId=${contactId ?: "null"}&phoneNumber=${phoneNumber ?: "null"}")
                }
                composer.updateRememberedValue(navigateToDetails)
            }
            composer.endReplaceGroup()
            TextButton(navigateToDetails as () -> Unit, Modifier.fillMaxWidth(), false, null, null, null, null, null, null, ComposableSingletons.lambda_6, composer, 0x30000030, 508)
        }
        // Group ends must mirror the starts above exactly, or the slot table goes out of step.
        composer.endReplaceGroup()
        sourceInformationMarkerEnd(composer)
        sourceInformationMarkerEnd(composer)
        composer.endNode()
        sourceInformationMarkerEnd(composer)
        sourceInformationMarkerEnd(composer)
        sourceInformationMarkerEnd(composer)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
