package com.teltario.healthConnect.dataParser

import io.ktor.client.HttpClient
import io.ktor.client.request.accept
import io.ktor.client.request.headers
import io.ktor.client.request.post
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.readText
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

/**
 * Posts [data] as JSON to the IoT API and passes the response status and,
 * on HTTP 200, the response text to [complete].
 * If the request fails, the status passed on is the error's text.
 * suspend is for not blocking thread when processing coroutine
 **/
suspend fun CloudApiConnector.postDataToIotApi(
    data: Any,
    complete: (status: String, result: String) -> Unit
) {
    // Each call builds its own client, which is closed in finally below.
    val client: HttpClient = getHttpClient(iotApiHostName, asusCertificate)
    var response: HttpResponse? = null
    var responseContent = ""
    var responseStatus = ""

    try {
        response = client.post<HttpResponse> {
            url("${cloudDataUtils.iotApiURL}")
            headers {
                append("Authorization",
                    "Bearer YOUR_AUTHORIZATION_TOKEN")
                append("DEV_ASUS_AUTH", cloudDataUtils.jwtEncode())
            }
            contentType(ContentType.Application.Json)
            accept(ContentType.Application.Json)
            this.body = data
        }
        responseStatus = response.status.toString()
        println("CloudApiConnector postDataToIotApi responseStatus:${response.status}")
        // Only a 200 response has its body read; any other status leaves the result empty.
        if (response.status == HttpStatusCode.OK) {
            responseContent = response.readText()
        }
    } catch (t: Throwable) {
        // Any failure, cancellation included, becomes the status text, and the result stays empty.
        responseStatus = t.toString()
    } finally {
        // Runs on success and failure, so the client is always closed and complete is called
        // exactly once, after closing.
        client.close()
        complete(responseStatus, responseContent)
    }
}
