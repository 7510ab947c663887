package com.evsavel.everdialer.by.svhp.view.screen.settings

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** Shows the clear button only while the search query is not empty. */
@Composable
internal fun SearchClearVisibility(
    scope: ColumnScope,
    searchQuery: MutableState<String>,
) {
    // Reading searchQuery.value here makes this recompose on each query change; the button
    // animates out once the query becomes empty.
    scope.AnimatedVisibility(
        visible = searchQuery.value.isNotEmpty(),
        content = { SearchClearButton(searchQuery) },
    )
}
