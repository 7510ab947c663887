/*
 * Redials a number up to count times, each after a five-second countdown shown through
 * redialCountdown and followed by a 35-second wait; clearing redialJobActive stops it at the next
 * check.
 */
package com.evsavel.everdialer.by.svhp.view.screen

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.evsavel.everdialer.by.svhp.controller.util.makeCall
import kotlinx.coroutines.delay

internal suspend fun redialLoop(
	count: Int,
	context: Context?,
	phoneNumber: String,
	redialJobActive: MutableState<Boolean>,
	redialCountdown: MutableIntState,
	redialRemaining: MutableIntState,
) {
	try {
		// Count 0 or less makes no call.
		var remaining = count
		while (remaining > 0 && redialJobActive.value) {
			// Five-second countdown before each redial attempt
			for (sec in 5 downTo 1) {
				redialCountdown.intValue = sec
				delay(1_000)
				if (!redialJobActive.value) break
			}
			// The break above leaves only the countdown; this one ends the redial loop.
			if (!redialJobActive.value) break
			redialCountdown.intValue = 0
			makeCall(context!!, phoneNumber)
			remaining--
			redialRemaining.intValue = remaining
			delay(35_000)
		}
	} finally {
		// Also on cancellation, so a cancelled wait never leaves the flags set.
		redialJobActive.value = false
		CallActivity.keepAliveForRedial.value = false
	}
}
