package com.evsavel.everdialer.by.svhp

import org.junit.rules.ExternalResource
import org.koin.core.context.stopKoin

// Koin's global context outlives a Robolectric test while the Application starts it once per test:
// stop it after each test (an @After is skipped when the compose rule fails first).
class KoinStopRule : ExternalResource() {
    override fun after() { stopKoin() }
}
