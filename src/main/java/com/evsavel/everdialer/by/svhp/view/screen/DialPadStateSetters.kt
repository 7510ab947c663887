package com.evsavel.everdialer.by.svhp.view.screen

import androidx.compose.runtime.MutableState

// Read/write helpers for the dial pad's shared state holders.
internal fun dialPadNumber(s: MutableState<String>): String = s.value
/**
 * Writing value makes every composable that reads this state recompose; the setters do nothing
 * more.
 */
internal fun setDialPadNumber(s: MutableState<String>, v: String) { s.value = v }
internal fun setOverflowMenuVisible(s: MutableState<Boolean>, v: Boolean) { s.value = v }
internal fun setFakeCallSheetVisible(s: MutableState<Boolean>, v: Boolean) { s.value = v }
