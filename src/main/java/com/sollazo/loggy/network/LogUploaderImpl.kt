/*
 * Sends log lines to the configured server as one JSON POST over HTTPS and turns the reply into a
 * Response. The body carries the user, the lines as a JSON array and the signature taken from the
 * config. A 204 reply returns without reading a body, while any other reply is read line by line
 * from the input stream or the error stream.
 */
package com.sollazo.loggy.network

import java.io.BufferedInputStream
import java.io.BufferedReader
import java.io.ByteArrayOutputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.URL
import java.util.zip.GZIPOutputStream
import javax.net.ssl.HttpsURLConnection
import org.json.JSONArray
import org.json.JSONObject

class LogUploaderImpl : LogUploader {
    override fun upload(logs: List<String>, config: LogUploaderConfig): Response {
        val url = URL(config.url)

        // The cast needs an https URL; any other scheme throws ClassCastException here.
        val conn = (url.openConnection() as HttpsURLConnection).apply {
            setRequestProperty("Content-Type", "application/json;charset=UTF-8")
            requestMethod = "POST"
            doOutput = true
            doInput = true
        }

        val jsonParams = JSONObject().apply {
            put("user", config.user)
            put("logs", JSONArray(logs))
            put("signature", config.signature)
        }

        // Requesting outputStream already opens the connection, so the later connect() call has no
        // further effect.
        val osw = OutputStreamWriter(conn.outputStream, "UTF-8")

        osw.write(jsonParams.toString())
        osw.flush()
        osw.close()

        conn.connect()

        // A 204 reply has no body, so the status message fills both the body and the message.
        if (conn.responseCode == HttpsURLConnection.HTTP_NO_CONTENT) {
            return Response(
                conn.responseMessage,
                conn.responseCode,
                conn.responseMessage,
            )
        }

        // Only 200 reads inputStream; every other code, 201 included, reads errorStream.
        val responseStream =
            if (conn.responseCode == HttpsURLConnection.HTTP_OK) conn.inputStream else conn.errorStream

        val inputStream = BufferedInputStream(responseStream)
        val bufferReader = BufferedReader(InputStreamReader(inputStream, "UTF-8"))

        try {
            val response = StringBuilder()
            var inputStr: String?
            while (bufferReader.readLine().also { inputStr = it } != null) {
                response.append(inputStr)
            }

            return Response(
                body = response.toString(),
                responseCode = conn.responseCode,
                responseMessage = conn.responseMessage,
            )

        } catch (e: Exception) {
            // Read failures are returned as a Response whose body is the exception message, not
            // thrown.
            e.printStackTrace()
            return Response(
                body = e.message ?: "Exception on network request",
                responseCode = conn.responseCode,
                responseMessage = conn.responseMessage,
            )

        } finally {
            // Runs on both the return and the exception path, closing the reader and stream before
            // dropping the connection.
            bufferReader.close()
            inputStream.close()
            conn.disconnect()
        }
    }

    private fun gzip(body: String): String {
        val dataStream = ByteArrayOutputStream()
        val zip = GZIPOutputStream(dataStream)
        try {
            zip.write(body.toByteArray())
            zip.flush()
            return dataStream.toString("UTF-8")
        } catch (e: Exception) {
            return body
        } finally {
            zip.close()
            dataStream.close()
        }
    }
}
