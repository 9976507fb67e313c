package app

import org.junit.rules.ExternalResource
import stub.server.StubServer

/** The stand-in server for one test, on a free port, with the app pointed at it (System property app.server.url). */
class StandInServer : ExternalResource() {
    private lateinit var server: StubServer
    private var stopped = false

    fun baseUrl(): String = server.baseUrl()

    /** Stops the server before the test ends, as a server that can't be reached. */
    fun stop() {
        if (!stopped) server.stop()
        stopped = true
    }

    override fun before() {
        server = StubServer.start(0)
        System.setProperty("app.server.url", server.baseUrl())
    }

    override fun after() {
        System.clearProperty("app.server.url")
        stop()
    }
}
