/*
 * Builds the whole Compose tree for MainActivity. Preferences come from a PreferenceManager
 * fetched through Koin, and LaunchedEffects start the first-launch, update-check, biometric and
 * launch-intent work. That work runs in helper functions which receive the remembered MutableState
 * holders and write to them, so each change recomposes the dialogs declared here. While locked,
 * the shell is blurred under a PIN or password dialog, and the layout switches between a landscape
 * rail and a portrait layout by orientation. navTo navigates with single-top, state-saving options
 * popped to the start destination.
 */
package com.evsavel.everdialer.by.svhp

import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.provider.Settings
import android.telecom.Call
import android.view.WindowManager
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.BlurredEdgeTreatment
import androidx.compose.ui.draw.blur
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.evsavel.everdialer.by.svhp.controller.CallService
import com.evsavel.everdialer.by.svhp.controller.util.PreferenceManager
import com.evsavel.everdialer.by.svhp.controller.util.enqueueApkDownload
import com.evsavel.everdialer.by.svhp.liquidglass.LocalLiquidGlassBackdrop
import com.kyant.backdrop.backdrops.rememberLayerBackdrop
import com.evsavel.everdialer.by.svhp.view.components.Android14WelcomeDialog
import com.evsavel.everdialer.by.svhp.view.components.TelegramJoinDialog
import com.evsavel.everdialer.by.svhp.view.components.UpdateAvailableDialog
import com.evsavel.everdialer.by.svhp.view.components.UpdateDownloadingDialog
import com.evsavel.everdialer.by.svhp.view.screen.settings.PasswordSetupDialog
import com.evsavel.everdialer.by.svhp.view.screen.settings.PinSetupDialog
import com.evsavel.everdialer.by.svhp.view.theme.setLandscapeMode
import com.ramcosta.composedestinations.generated.destinations.ContactScreenDestination
import com.ramcosta.composedestinations.generated.destinations.FavoritesScreenDestination
import com.ramcosta.composedestinations.generated.destinations.NotesScreenDestination
import com.ramcosta.composedestinations.generated.destinations.RecentScreenDestination
import org.koin.core.context.GlobalContext

/**
 * Composable glue for [MainActivity].
 * Manages all Compose state, first-launch setup, update checks, biometric
 * gating, and orientation-aware shell wiring.
 */
@Suppress("SameParameterValue")
class MainActivityContent(private val activity: MainActivity) {
    /**
     * Root composable of [MainActivity].
     */
    @Composable
    fun Content() {
        // ── Core refs & prefs ─────────────────────────────────────
        val navController = rememberNavController()

        // Remembered without a key, so the Koin lookup runs only once while this composable stays
        // in composition.
        val prefs     = remember { GlobalContext.get().get<PreferenceManager>() }
        // Only the fact that settingsChanged emits matters here: its value is the remember key
        // below, so the biometric preferences are re-read after each emission.
        val settings by prefs.settingsChanged.collectAsState()
        val biometricsType = remember(settings) { prefs.getString("biometrics_type", "") ?: "" }
        val biometricsAppLock = remember(settings) { prefs.getBoolean("biometrics_app_lock", false) }

        // There is no key, so the lock state comes only from the values read on first composition.
        // Later setting changes neither relock nor unlock. Example: type "pin" with app lock on
        // gives false, so the shell is blurred and the PIN dialog is shown.
        val biometricUnlocked = remember {
            mutableStateOf(biometricsType.isEmpty() || !biometricsAppLock)
        }

        // Read once, so a changed default_tab shows only when this composable is composed from
        // scratch. The default "calls" and any unknown value fall to the Recent destination.
        val startDestination  = remember {
            when (prefs.getString("default_tab", "calls")) {
                "favorites" -> FavoritesScreenDestination
                "notes"     -> NotesScreenDestination
                "contacts"  -> ContactScreenDestination
                else        -> RecentScreenDestination
            }
        }

        // ── First-launch ──────────────────────────────────────────
        val isFirstLaunch       = remember { !prefs.getBoolean("first_launch_done", false) }
        // Both flags start false, and only runFirstLaunchSetup or the dialog callbacks below turn
        // them on.
        val showAndroid14Dialog  = remember { mutableStateOf(false) }
        val showTelegramDialog   = remember { mutableStateOf(false) }

        // A Unit key runs the setup once per entry into composition, not on each recomposition.
        LaunchedEffect(Unit) {
            runFirstLaunchSetup(isFirstLaunch, prefs, showAndroid14Dialog, showTelegramDialog)
        }

        // Open settings leaves this dialog up. Continue stores first_launch_done before asking to
        // become the default dialer, then opens the join dialog only if telegram_shown is still
        // false.
        if (showAndroid14Dialog.value) {
            Android14WelcomeDialog(
                onOpenSettings = {
                    val i = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        .apply { data = Uri.fromParts("package", activity.packageName, null) }
                    activity.startActivity(i)
                },
                onContinue = {
                    prefs.setBoolean("first_launch_done", true)
                    showAndroid14Dialog.value = false
                    activity.requestDefaultDialer()
                    if (!prefs.getBoolean("telegram_shown", false)) showTelegramDialog.value = true
                }
            )
        }

        // Join and dismiss both store telegram_shown, so the check in onContinue skips this dialog
        // afterwards.
        if (showTelegramDialog.value) {
            TelegramJoinDialog(
                onJoin = {
                    activity.startActivity(
                        Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/example_channel"))
                    )
                    prefs.setBoolean("telegram_shown", true)
                    showTelegramDialog.value = false
                },
                onDismiss = {
                    prefs.setBoolean("telegram_shown", true)
                    showTelegramDialog.value = false
                }
            )
        }

        // ── Update checker ────────────────────────────────────────
        val latestVersion      = remember { mutableStateOf<String?>(null) }
        // Stays null until checkForAutoUpdate supplies one, and onUpdate does nothing when it is
        // null.
        val apkDownloadUrl     = remember { mutableStateOf<String?>(null) }
        val showUpdateDialog   = remember { mutableStateOf(false) }
        // Set together with isDownloading in onUpdate. trackAutoDownload receives both holders so
        // it can clear them when the download ends.
        val activeDownloadId   = remember { mutableStateOf<Long?>(null) }
        val downloadProgress   = remember { mutableFloatStateOf(0f) }
        val isDownloading      = remember { mutableStateOf(false) }

        // Receives the version, URL and dialog holders, so any result it writes shows up as
        // UpdateAvailableDialog.
        LaunchedEffect(Unit) {
            checkForAutoUpdate(prefs, latestVersion, apkDownloadUrl, showUpdateDialog)
        }

        // Keyed on the download id, so a new id restarts tracking. When isDownloading turns false
        // this effect leaves composition and its coroutine is cancelled.
        if (isDownloading.value) {
            val id = activeDownloadId.value
            if (id != null) {
                LaunchedEffect(id) {
                    trackAutoDownload(activity, id, isDownloading, activeDownloadId, downloadProgress)
                }
            }
        }

        // Both buttons hide the dialog first, so it never reappears on top of the progress dialog.
        if (showUpdateDialog.value) {
            UpdateAvailableDialog(
                currentVersion = APP_VERSION,
                newVersion     = latestVersion.value ?: "",
                isChecking     = false,
                onUpdate       = {
                    showUpdateDialog.value = false
                    val url = apkDownloadUrl.value
                    if (url != null) {
                        // A null id leaves isDownloading false, so no progress dialog appears and
                        // the update is simply not started.
                        val dlId = enqueueApkDownload(activity, url)
                        // Progress is reset before the flag is raised, so the progress dialog
                        // never opens with a value left from an earlier download.
                        if (dlId != null) { activeDownloadId.value = dlId; downloadProgress.floatValue = 0f; isDownloading.value = true }
                    }
                },
                onDismiss = { showUpdateDialog.value = false }
            )
        }

        // Shown for as long as isDownloading holds. progress is the float written by
        // trackAutoDownload.
        if (isDownloading.value) {
            UpdateDownloadingDialog(
                newVersion = latestVersion.value ?: "",
                progress   = downloadProgress.floatValue
            )
        }

        // ── Biometric lock ────────────────────────────────────────
        val blurRadius by animateDpAsState(
            targetValue = if (!biometricUnlocked.value) 22.dp else 0.dp,
            animationSpec = tween(durationMillis = 400, easing = FastOutSlowInEasing),
            label = "biometricBlur"
        )

        // ── Call session ──────────────────────────────────────────
        val session    by CallService.currentCallSession.collectAsState()
        // A ringing session hides the banner even though a session still exists; any other
        // state, including the initial one, shows it.
        val showCallBanner = session != null && session?.state != Call.STATE_RINGING

        // ── Main UI shell ─────────────────────────────────────────
        Box(modifier = Modifier.fillMaxSize()) {

            // The blur modifier is added only while the radius is above zero. During the 400 ms
            // tween the radius moves between 0 and 22 dp.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .then(if (blurRadius > 0.dp) Modifier.blur(blurRadius, BlurredEdgeTreatment.Unbounded) else Modifier)
            ) {
                // The offset -it is the banner's full height upward, so the banner slides in from
                // the top and leaves the same way.
                AnimatedVisibility(
                    visible = showCallBanner,
                    enter   = slideInVertically { -it } + fadeIn(),
                    exit    = slideOutVertically { -it } + fadeOut()
                ) { CallBanner(activity) }

                // setLandscapeMode is called during composition and runs again on each
                // recomposition of this column.
                val isLandscape = LocalConfiguration.current.orientation == Configuration.ORIENTATION_LANDSCAPE
                setLandscapeMode(isLandscape)

                val navBackStackEntry = navController.currentBackStackEntryAsState().value
                val currentDest       = navBackStackEntry?.destination
                // This lookup is separate from the one above. showNotes is read on every
                // recomposition, not through the settings key.
                val prefs           = remember { GlobalContext.get().get<PreferenceManager>() }
                val showNotes = prefs.getBoolean("tab_show_notes", true)

                if (isLandscape) {
                    // Padding goes on the side given by the display rotation. ROTATION_270 gives
                    // 10 dp at the start, ROTATION_90 gives 10 dp at the end, and 0 or 180 gives
                    // neither.
                    val windowManager = LocalContext.current.getSystemService(android.content.Context.WINDOW_SERVICE) as WindowManager
                    val rotation = windowManager.defaultDisplay.rotation
                    val railPaddingStart = if (rotation == android.view.Surface.ROTATION_270) 10.dp else 0.dp
                    val railPaddingEnd = if (rotation == android.view.Surface.ROTATION_90) 10.dp else 0.dp

                    // Each orientation branch remembers its own backdrop, so rotating drops one
                    // and creates a fresh one.
                    val backdrop = rememberLayerBackdrop()

                    CompositionLocalProvider(
                        LocalLiquidGlassBackdrop provides backdrop
                    ) {
                        landscapeContent(currentDest, railPaddingStart, railPaddingEnd, navController, showNotes, startDestination)
                    }
                } else {
                    // The portrait content gets the backdrop both through LocalLiquidGlassBackdrop
                    // and as a parameter.
                    val backdrop = rememberLayerBackdrop()
                    CompositionLocalProvider(
                        LocalLiquidGlassBackdrop provides backdrop
                    ) { portraitContent(navController, backdrop, showCallBanner, startDestination) }
                }
            }

            // ── Biometric overlay ─────────────────────────────────
            if (!biometricUnlocked.value) {
                // Keyed on the type, so the unlock attempt restarts if the type changes while
                // still locked.
                LaunchedEffect(biometricsType) {
                    unlockWithBiometric(biometricsType, biometricsAppLock, activity, biometricUnlocked, activity)
                }
                // Only "pin" and "password" draw a dialog. Any other type shows just the blurred
                // shell and depends on unlockWithBiometric to set biometricUnlocked. Dismissing
                // either dialog finishes the activity.
                when (biometricsType) {
                    "pin" -> {
                        // The stored PIN is passed as verifyAgainst. With isVerifyMode true,
                        // onPinSet is the callback that unlocks.
                        val pin = prefs.getString("biometrics_pin", "") ?: ""
                        PinSetupDialog(
                            onPinSet       = { biometricUnlocked.value = true },
                            onDismiss      = { activity.finish() },
                            title          = "Enter PIN",
                            isVerifyMode   = true,
                            verifyAgainst  = pin
                        )
                    }
                    "password" -> {
                        // Same pattern as the PIN branch: a success callback unlocks, and
                        // dismissing closes the app.
                        val password = prefs.getString("biometrics_password", "") ?: ""
                        PasswordSetupDialog(
                            onPasswordSet  = { biometricUnlocked.value = true },
                            onDismiss      = { activity.finish() },
                            title          = "Enter Password",
                            isVerifyMode   = true,
                            verifyAgainst  = password
                        )
                    }
                }
            }
        }

        // Runs again whenever activity.intent points to a different Intent object, so each
        // intent's navigation is handled once it is set.
        LaunchedEffect(activity.intent) { handleLaunchIntent(activity, navController) }
    }

    /** Shared single-top nav helper. */
    fun navTo(nav: NavHostController, route: String) = nav.navigate(route) {
        // Popping to the start destination with saveState, paired with restoreState, keeps one
        // back stack per destination and brings back its saved state on return.
        popUpTo(nav.graph.findStartDestination().id) { saveState = true }
        // Stops a second copy of the same destination being pushed when it is already on top.
        launchSingleTop  = true
        restoreState     = true
    }
}
