// Stand-in for the releases server of the update check, used by tests and the README start: a tiny HTTP
// server on 127.0.0.1 serving a release JSON (tag_name + one .apk asset) and the APK file. start() points
// the app's releases address (system property "everdialer.releases.url") at it; stop() clears it.
package stubs

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress

object ReleaseServer {
    const val PROPERTY = "everdialer.releases.url"
    private var server: HttpServer? = null

    /** Serves release [tag] with [apk] as its asset; returns the APK's address. */
    fun start(tag: String = "v99.0.0", apk: ByteArray = ByteArray(1024) { it.toByte() }): String {
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        val base = "http://127.0.0.1:${http.address.port}"
        val apkUrl = "$base/download/app-release.apk"
        val json = """{"tag_name":"$tag","assets":[{"name":"notes.txt","browser_download_url":"$base/notes.txt"},""" +
            """{"name":"app-release.apk","browser_download_url":"$apkUrl"}]}"""
        http.createContext("/releases/latest") { ex ->
            val body = json.toByteArray()
            ex.responseHeaders.add("Content-Type", "application/json")
            ex.sendResponseHeaders(200, body.size.toLong()); ex.responseBody.use { it.write(body) }
        }
        http.createContext("/download/app-release.apk") { ex ->
            ex.responseHeaders.add("Content-Type", "application/vnd.android.package-archive")
            ex.sendResponseHeaders(200, apk.size.toLong()); ex.responseBody.use { it.write(apk) }
        }
        http.start()
        server = http
        System.setProperty(PROPERTY, "$base/releases/latest")
        return apkUrl
    }

    fun stop() {
        server?.stop(0)
        server = null
        System.clearProperty(PROPERTY)
    }
}
