package com.evsavel.everdialer.by.svhp.view.screen

import android.content.Context
import android.telephony.TelephonyManager

/**
 * The whole input must be the code. For example, "*#*#1234#*#*" yields "1234"; any extra
 * characters before or after mean no match.
 */
private val secretCode = Regex("""^\*#\*#(\d+)#\*#\*$""")

// A typed *#*#NNNN#*#* is handed to the system (never dialed); true tells the pad to clear its display.
internal fun processSecretCodeIfNeeded(context: Context, input: String): Boolean {
    val code = secretCode.find(input)?.groupValues?.get(1) ?: return false
    try {
        // A SecurityException is swallowed, and the input still counts as handled.
        context.getSystemService(TelephonyManager::class.java)?.sendDialerSpecialCode(code)
    } catch (_: SecurityException) { }
    return true
}
