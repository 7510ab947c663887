package com.evsavel.everdialer.by.svhp.controller.util

import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/** App settings in one SharedPreferences file; every set* bumps [settingsChanged] so open screens re-read. */
class PreferenceManager(context: Context) {
    private val sp = context.getSharedPreferences("everdialer_settings", Context.MODE_PRIVATE)
    private val changes = MutableStateFlow(0)
    val settingsChanged: StateFlow<Int> = changes.asStateFlow()

    fun getBoolean(key: String, default: Boolean): Boolean = sp.getBoolean(key, default)
    fun getString(key: String, default: String?): String? = sp.getString(key, default)
    fun getInt(key: String, default: Int): Int = sp.getInt(key, default)
    fun getFloat(key: String, default: Float): Float = sp.getFloat(key, default)

    fun setBoolean(key: String, value: Boolean) { sp.edit().putBoolean(key, value).apply(); changes.update { it + 1 } }
    fun setString(key: String, value: String) { sp.edit().putString(key, value).apply(); changes.update { it + 1 } }
    fun setInt(key: String, value: Int) { sp.edit().putInt(key, value).apply(); changes.update { it + 1 } }
    fun setFloat(key: String, value: Float) { sp.edit().putFloat(key, value).apply(); changes.update { it + 1 } }
}
