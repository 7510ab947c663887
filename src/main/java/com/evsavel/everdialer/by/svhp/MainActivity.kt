package com.evsavel.everdialer.by.svhp

import android.app.role.RoleManager
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.telecom.TelecomManager
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavHostController
import com.evsavel.everdialer.by.svhp.view.theme.Rivo4Theme
import com.ramcosta.composedestinations.generated.destinations.DialPadScreenDestination

class MainActivity : FragmentActivity() {

    /**
     * The result is ignored; the role is checked again on the next request.
     */
    private val roleRequest = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {}

    // Snapshot state, so a new intent re-runs MainActivityContent's LaunchedEffect(activity.intent).
    private var newIntent by mutableStateOf<Intent?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent { Rivo4Theme { MainActivityContent(this).Content() } }
    }

    /**
     * Reads through snapshot state, so composables reading the intent recompose when a new one
     * arrives.
     */
    override fun getIntent(): Intent = newIntent ?: super.getIntent()

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        newIntent = intent
    }

    /** Asks to become the default phone app (RoleManager on Android 10+), unless it already is. */
    fun requestDefaultDialer() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // RoleManager exists from Android 10, which the branch above guarantees.
            val roleManager = getSystemService(RoleManager::class.java)!!
            if (!roleManager.isRoleHeld(RoleManager.ROLE_DIALER)) {
                roleRequest.launch(roleManager.createRequestRoleIntent(RoleManager.ROLE_DIALER))
            }
        } else {
            // Below Android 10, the older Telecom dialog names this package as the proposed
            // default.
            @Suppress("DEPRECATION")
            startActivity(
                Intent(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER)
                    .putExtra(TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME, packageName)
            )
        }
    }

    /**
     * A DIAL intent or a tel: link opens the dial pad with the number. The intent's action is then
     * cleared, so a recomposition or rotation does not open it again.
     */
    fun handleIntent(intent: Intent?, navController: NavHostController) {
        if (intent == null) return
        // For tel:+123 this gives +123; any other scheme gives null.
        val tel = intent.data?.takeIf { it.scheme == "tel" }?.schemeSpecificPart
        // DIAL opens the pad even without a number; VIEW needs a tel: link.
        if (intent.action == Intent.ACTION_DIAL || (intent.action == Intent.ACTION_VIEW && tel != null)) {
            intent.action = null
            // launchSingleTop reuses a dial pad already on top instead of stacking another.
            navController.navigate(DialPadScreenDestination(phoneNumber = tel).route) { launchSingleTop = true }
        }
    }
}
