/*
 * Uploads one text payload as a single-part multipart/form-data HTTPS POST and returns the HTTP
 * status code. postRequestMultiformData builds the body first, then opens a connection sized to
 * that body. It adds the boundary Content-Type, writes the body and reads the response code. The
 * connection stays in httpsURLConnection so that closeConnection can disconnect it afterwards.
 */
package com.amazon.apay.instrumentationlib.clients

import android.util.Log
import java.io.DataOutputStream
import java.io.IOException
import java.net.MalformedURLException
import java.net.URL
import java.nio.charset.StandardCharsets
import javax.net.ssl.HttpsURLConnection

class HttpsClient {

    companion object {
        private const val ATTACHMENT_NAME = "file"
        private const val NEW_LINE_MULTIPART_FORM_DATA_PROTOCOL = "\r\n"
        private const val TWO_HYPHENS = "--"
        private const val BOUNDARY_STAR = "*****"
        private const val POST = "POST"
        private const val CONTENT_TYPE = "Content-Type"
        private const val CONNECTION = "Connection"
        private val TAG = HttpsClient::class.simpleName
        private const val KEEP_ALIVE = "Keep-Alive"
        private const val CACHE_CONTROL = "Cache-Control"
        private const val NO_CACHE = "no-cache"
        private const val MULTI_PART_FORM_DATA = "multipart/form-data"
        private const val BOUNDARY = "boundary"
        private const val CHARSET = "charset"
        private const val UTF8_CHARSET = "UTF-8"
        private const val CONTENT_LENGTH = "Content-length"
        /**
         * Bounds only the time to establish the connection; no read timeout is set, so waiting for
         * the response is not limited here.
         */
        private const val CONNECTION_TIMEOUT_IN_MILLIS = 10000 //10sec
        private const val CONTENT_DISPOSITION = "Content-Disposition"
        private const val FORM_DATA = "form-data"
        private const val NAME = "name"
        private const val FILE_NAME = "filename"
    }

    /**
     * Set by each post and read by closeConnection; only the latest connection is reachable
     * through it.
     */
    var httpsURLConnection: HttpsURLConnection? = null

    /**
     * This method post httpsRequest with multiPart form data.
     *
     * @param endpoint endpoint to send the post request
     * @param attachmentFileName fileName of the file to be sent in the post request
     * @param data data that needs to be uploaded for the provided file.
     */
    fun postRequestMultiformData(endpoint: String, attachmentFileName: String, data: String): Int? {
        try {
            // The body is built before connecting because buildPostConnection needs its byte size
            // for the Content-length header.
            val message = buildMessageForMultiPartForm(attachmentFileName, data)
            httpsURLConnection = buildPostConnection(endpoint, message)
            // Request properties must be set before the output stream is opened, since opening it
            // connects and later changes throw IllegalStateException.
            httpsURLConnection?.setRequestProperty(CONTENT_TYPE,
                "$MULTI_PART_FORM_DATA;$BOUNDARY=$BOUNDARY_STAR")
            // use closes the stream, which ends the request body before the response is read.
            DataOutputStream(httpsURLConnection?.outputStream).use { outputStream -> outputStream.write(message) }
            Log.i(TAG, "Received response code: ${httpsURLConnection?.responseCode} for http post request for fileName: $attachmentFileName")
            return httpsURLConnection?.responseCode
        } catch (e: MalformedURLException) {
            // Both failure kinds are rethrown as a plain Exception carrying the endpoint, so
            // callers cannot catch IOException by type.
            throw Exception("Unable to form endpoint: $endpoint while sending events form sdk to kds", e)
        } catch (e: IOException) {
            throw Exception("Unable to upload metric events file from SDK to KDS for endpoint: $endpoint and fileName: $attachmentFileName", e)
        }
    }

    fun closeConnection() {
        httpsURLConnection?.disconnect()
    }

    // Method to build multipart form data format message
    private fun buildMessageForMultiPartForm(attachmentFileName: String, data: String): ByteArray {
        val stringBuilder = StringBuilder()
        stringBuilder.append(TWO_HYPHENS + BOUNDARY_STAR + NEW_LINE_MULTIPART_FORM_DATA_PROTOCOL)
        // For fileName "events.txt" and data "x", the body is --*****, this disposition line with
        // name "file" and filename "events.txt", a blank line, x, then --*****--, each followed by
        // CRLF.
        stringBuilder.append(CONTENT_DISPOSITION + ": " + FORM_DATA + "; " + NAME + "=\"" + ATTACHMENT_NAME + "\";" + FILE_NAME + "=\"" + attachmentFileName + "\"" + NEW_LINE_MULTIPART_FORM_DATA_PROTOCOL)
        stringBuilder.append(NEW_LINE_MULTIPART_FORM_DATA_PROTOCOL)
        stringBuilder.append(data)
        stringBuilder.append(NEW_LINE_MULTIPART_FORM_DATA_PROTOCOL)
        stringBuilder.append(TWO_HYPHENS + BOUNDARY_STAR + TWO_HYPHENS + NEW_LINE_MULTIPART_FORM_DATA_PROTOCOL)
        // Encoding as UTF-8 keeps the byte count used for Content-length exact even when data
        // holds non-ASCII characters.
        return stringBuilder.toString().toByteArray(StandardCharsets.UTF_8)
    }

    private fun buildPostConnection(endpoint: String, message: ByteArray): HttpsURLConnection {
        // The endpoint must use https; any other scheme makes this cast throw ClassCastException,
        // which neither catch clause handles.
        val httpURLConnection = URL(endpoint).openConnection() as HttpsURLConnection
        // Disable caching and allow output
        httpURLConnection.useCaches = false
        httpURLConnection.doOutput = true

        // Enable POST method
        httpURLConnection.requestMethod = POST
        httpURLConnection.setRequestProperty(CONNECTION, KEEP_ALIVE)
        httpURLConnection.setRequestProperty(CACHE_CONTROL, NO_CACHE)
        httpURLConnection.setRequestProperty(CHARSET, UTF8_CHARSET)
        httpURLConnection.connectTimeout = CONNECTION_TIMEOUT_IN_MILLIS
        // The length counts bytes of the UTF-8 body, not characters.
        httpURLConnection.setRequestProperty(CONTENT_LENGTH, message.size.toString())
        return httpURLConnection
    }
}
