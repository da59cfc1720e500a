/*
 * Logs each call in two blocks through LogUtils2: before proceeding, the request's URL, method,
 * headers and parameters, and afterwards the response's headers, status and full body text. The
 * request is sent unchanged and the response is returned as received. Its body is still unread for
 * later consumers because logging reads a clone of the buffered bytes. Headers print as multimaps,
 * so a repeated header name shows all its values in one list.
 */
package com.draretec.voice.network.interceptor

import android.util.Log
import com.draretec.voice.baselib.util.LogUtils2
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okio.Buffer
import java.io.IOException
import java.nio.charset.Charset

/**
 * 日志拦截器
 */
open class LogInterceptor : Interceptor {

    companion object {
        /**
         * Log tags that keep request blocks and response blocks apart.
         */
        private var REQUESTLOG = "okhttp_request"
        private var RESPONSELOG = "okhttp_response"
    }

    @Throws(IOException::class)
    @Override
    override fun intercept(chain: Interceptor.Chain): Response? {

        //-----------------Request---------------------
        val request = chain.request()

        val headerBuilder = StringBuilder()

        if (request.headers() != null) {
            headerBuilder.append("\n* {\n")
            try {
                val headerMap = request.headers().toMultimap()
                headerMap.entries.forEach {
                    headerBuilder.append("* \t" + it.key + "=" + it.value + "\n")
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e(REQUESTLOG, e.message)
            }
            headerBuilder.append("* }")
        }

        val paramBuilder = StringBuilder()
        // Only GET requests whose body is a FormBody are listed field by field; any other GET body
        // leaves Params empty.
        if (request.method() == "GET" && request.body() != null && request.body() is FormBody) {
            paramBuilder.append("\n* {\n")
            val body = request.body() as FormBody?
            try {
                for (i in 0 until body!!.size()) {
                    paramBuilder.append("* \t" + body.name(i) + "=" + body.value(i) + "\n")
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e(REQUESTLOG, e.message)
            }
            paramBuilder.append("* }")
        }
        // A POST body of any type is printed as UTF-8 text, so a multipart file upload shows up in
        // the log as its raw bytes decoded that way.
        if (request.method() == "POST") {
            paramBuilder.append("\n* {\n")
            paramBuilder.append(stringifyRequestBody(request))
            paramBuilder.append("* }")
        }

        // Epoch milliseconds printed after "-t:"; the response block takes its own time after the
        // body is buffered, so the gap covers the network call and the body read.
        val requestBeginTime = System.currentTimeMillis()
        LogUtils2.log(
            REQUESTLOG,
            "\n******************************************************************************\n* $ ↑↑ Request ↑↑ $\t-t:"
                    + requestBeginTime
                    + "\n* URL:" + request.url().toString()
                    + "\n* Method:" + request.method().toString()
                    + "\n* Headers:" + headerBuilder.toString()
                    + "\n* Params:" + paramBuilder.toString()
                    + "\n******************************************************************************"
        )

        //----------------------Response------------------------
        val response = chain.proceed(request)

        val headerBuilderResponse = StringBuilder()

        headerBuilderResponse.append("\n")
        if (request.headers() != null) {
            headerBuilderResponse.append("* {\n")
            try {
                val headerMap = response.headers().toMultimap()
                headerMap.entries.forEach {
                    headerBuilderResponse.append("* \t" + it.key + "=" + it.value + "\n")
                }
            } catch (e: Exception) {
                Log.e(RESPONSELOG, e.message)
            }
            headerBuilderResponse.append("* }")
        }

        val responseBody = response.body()
        val source = responseBody!!.source()

        // Pulls the whole body into the source's in-memory buffer, however large, so it can be
        // printed without consuming it.
        source.request(Long.MAX_VALUE)
        val buffer = source.buffer()
        var charset = Charset.defaultCharset()
        var contentType = responseBody.contentType()
        if (contentType != null)
            // Example: "application/json; charset=utf-8" decodes as UTF-8, while a type without a
            // charset parameter, or no Content-Type at all, falls back to the platform default.
            charset = contentType.charset(Charset.defaultCharset())

        // Reading a clone leaves the original buffer intact, so the caller still receives the full
        // body; reading the buffer itself would leave them an empty one.
        val responseString = buffer.clone().readString(charset!!)

        val responseBeginTime = System.currentTimeMillis()
        LogUtils2.log(
            RESPONSELOG,
            "\n******************************************************************************" +
                    "\n* $ ↓↓ Response ↓↓ $\t-t:" + responseBeginTime +
                    "\n* URL:" + response.request().url().toString() +
                    "\n* Method:" + response.request().method() +

                    "\n* Headers:" + headerBuilderResponse.toString() +
                    "\n*-----------------------------------------------------------------------------" +

                    "\n* isSuccessful:" + response.isSuccessful +

                    "\n* Code:" + response.code() +
                    "\n* Message:" + response.message() +
                    "\n* responseString:" + responseString +
                    "\n******************************************************************************"
        )
        return response


    }

    /**
     * Renders a request body as UTF-8 text by writing it into an in-memory Buffer. Any exception,
     * including a POST with no body failing the non-null assertion, yields the literal
     * "IOException!" in place of the body.
     */
    private fun stringifyRequestBody(request: Request): String {
        return try {
            val copy = request.newBuilder().build()
            val buffer = Buffer()
            copy.body()!!.writeTo(buffer)
            buffer.readUtf8()
        } catch (e: Exception) {
            "IOException!"
        }

    }

}
