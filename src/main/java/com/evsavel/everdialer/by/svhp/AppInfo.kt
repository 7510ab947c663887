package com.evsavel.everdialer.by.svhp

/**
 * A compile-time constant, so every use inlines this string.
 */
const val APP_VERSION = "1.0.0"

// Placeholder releases address; the JVM system property "everdialer.releases.url" points it elsewhere
// (runs and tests use a local server).
val GITHUB_API_RELEASES: String
    get() = System.getProperty("everdialer.releases.url", "https://api.github.com/repos/example/example/releases/latest")
