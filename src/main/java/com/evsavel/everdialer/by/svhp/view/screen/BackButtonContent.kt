package com.evsavel.everdialer.by.svhp.view.screen

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import kotlinx.coroutines.CoroutineScope

// Back button of the contact details top bar.
internal class BackButtonContent(
    private val scope: CoroutineScope,
    private val navigator: DestinationsNavigator,
    private val isClosing: MutableState<Boolean>,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // Only scope and navigator are compared; isClosing is captured but not a key, so its
        // state object is expected to stay the same for this call site.
        // The remembered lambda keeps the same identity between recompositions, so IconButton
        // is not recomposed just because of the click handler.
        val onBack = remember(scope, navigator) { { navigateBackFromDetails(scope, isClosing, navigator) } }
        IconButton(onClick = onBack, content = ContactDetailsLambdas.backIcon)
    }
}
