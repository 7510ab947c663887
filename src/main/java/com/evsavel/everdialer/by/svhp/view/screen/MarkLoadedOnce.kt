/*
 * Sets the given flag to true; repeated calls leave it true.
 */
package com.evsavel.everdialer.by.svhp.view.screen

import androidx.compose.runtime.MutableState

internal suspend fun markLoadedOnce(hasLoadedOnce: MutableState<Boolean>) {
    hasLoadedOnce.value = true
}
