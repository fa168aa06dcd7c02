// Stand-in for the maker's events server behind https://payments.example and https://api.example
// (see hosts, which points both at this machine). It takes HttpsClient's multipart POST, reads
// the four lines of the uploaded file part (iv, encryptedSessionKey, encryptedData, clientId)
// and answers 200 when all four are there and not empty, 400 otherwise. It holds no private key
// and can't decrypt; it keeps what it received for its caller to read.
package stubs.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.FileInputStream
import java.net.InetSocketAddress
import java.security.KeyStore
import java.util.concurrent.CopyOnWriteArrayList
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

object EventsServer {
    /** The PKCS12 key store with the server's self-signed certificate, which the client trusts. */
    const val KEY_STORE_PROPERTY = "events.server.keystore"
    private const val KEY_STORE_PASSWORD = "changeit"

    class Upload(val path: String, val fileName: String?, val lines: List<String>)

    val received: MutableList<Upload> = CopyOnWriteArrayList()

    @Volatile
    private var nextCode: Int? = null
    private var server: HttpsServer? = null

    /** Makes the server answer [code] to the next request, whatever it holds. */
    fun answerNext(code: Int) {
        nextCode = code
    }

    @Synchronized
    fun start() {
        if (server != null) return
        val keyStore = KeyStore.getInstance("PKCS12")
        FileInputStream(System.getProperty(KEY_STORE_PROPERTY)).use {
            keyStore.load(it, KEY_STORE_PASSWORD.toCharArray())
        }
        val keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
            .apply { init(keyStore, KEY_STORE_PASSWORD.toCharArray()) }.keyManagers
        val sslContext = SSLContext.getInstance("TLS").apply { init(keyManagers, null, null) }
        server = HttpsServer.create(InetSocketAddress("127.0.0.1", 443), 0).apply {
            httpsConfigurator = HttpsConfigurator(sslContext)
            createContext("/") { exchange -> handle(exchange) }
            start()
        }
    }

    private fun handle(exchange: HttpExchange) {
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val boundary = exchange.requestHeaders.getFirst("Content-Type")
            ?.substringAfter("boundary=", "")
        val filePart = if (boundary.isNullOrEmpty()) null else body.split("--$boundary")
            .firstOrNull { it.contains("name=\"file\"") }
        val fileName = filePart?.let { Regex("filename=\"([^\"]*)\"").find(it)?.groupValues?.get(1) }
        val lines = filePart?.substringAfter("\r\n\r\n")?.removeSuffix("\r\n")
            ?.removeSuffix("\n")?.split("\n").orEmpty()
        received.add(Upload(exchange.requestURI.path, fileName, lines))
        val code = nextCode?.also { nextCode = null }
            ?: if (!fileName.isNullOrEmpty() && lines.size == 4 && lines.none { it.isEmpty() }) 200 else 400
        exchange.sendResponseHeaders(code, -1)
        exchange.close()
    }
}
