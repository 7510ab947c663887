package com.evsavel.everdialer.by.svhp

import androidx.core.content.FileProvider
import org.junit.rules.ExternalResource
import org.koin.core.context.stopKoin

// Koin's global context outlives a Robolectric test while the Application starts it once per test:
// stop it after each test (an @After is skipped when the compose rule fails first). FileProvider's static
// path cache outlives it too, and would hold the previous test's temporary folders: clear it as well.
class KoinStopRule : ExternalResource() {
    override fun after() {
        stopKoin()
        // sCache is private to androidx FileProvider. If a library update renames it, this throws
        // NoSuchFieldException after every test.
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
    }
}
