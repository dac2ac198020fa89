/*
 * Uploads a user profile and an image together as one multipart POST and reports the outcome
 * through a callback. Calling the instance builds an HTTP client from the connector's host name
 * and certificate, serializes the profile to JSON, adds a value from the connector's jwtEncode and
 * sends everything with the bearer token. The callback receives the status text and the response
 * body, and the body is read only on a 200 response. When anything throws, the callback receives
 * the exception text instead, and the client is closed before the callback runs on both paths.
 */
package com.teltario.healthConnect.dataParser

import io.ktor.client.HttpClient
import io.ktor.client.request.forms.MultiPartFormDataContent
import io.ktor.client.request.forms.formData
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.readText
import io.ktor.http.HttpStatusCode
import kotlinx.serialization.json.Json

class PostUserProfileDataWithImage(
    private val connector: CloudApiConnector,
    internal val token: String,
    private val userProfileData: UserProfileData,
    internal val imageByteArray: ByteArray,
    val complete: (String, String) -> Unit
) {
    suspend operator fun invoke() {
        // Both strings stay empty unless set below, so a non-OK status reaches the callback with
        // empty content.
        var content = ""
        var httpStatus = ""
        val client: HttpClient = getHttpClient(
            connector.iotApiHostName,
            connector.asusCertificate
        )
        try {
            val httpResponse: HttpResponse = client.post {
                // The address is passed through serverURL first, so the host actually contacted is
                // decided by that helper.
                url(CloudDataUtils.serverURL("https://iotapi.vendor.example/api/fs/uploadfile"))
                header("Authorization", "Bearer " + token)
                val jsonData = Json.encodeToString(UserProfileData.serializer(), userProfileData)
                val jwetToken = connector.cloudDataUtils.jwtEncode()
                println("CloudApiConnector postDataToCloudWithImage jsonData:${jsonData}")
                // The multipart body has three parts: "DEV_ASUS_AUTH" holds the encoded token,
                // "data" the profile JSON and "file" the raw image bytes.
                body = MultiPartFormDataContent(formData {
                    append("DEV_ASUS_AUTH", jwetToken)
                    append("data", jsonData)
                    append("file", imageByteArray)
                })
            }
            val responseStatus: HttpStatusCode = httpResponse.status
            httpStatus = responseStatus.toString()
            println("CloudApiConnector postDataToCloudWithImage responseStatus:$responseStatus")
            // Only 200 reads the body: a 201 or 404 still reports its code in httpStatus but
            // leaves content empty.
            if (responseStatus == HttpStatusCode.OK) {
                content = httpResponse.readText()
            }
        } catch (e: Throwable) {
            // Catching Throwable also covers serialization and connection failures; content is
            // always still empty here because its assignment is the last step of the try.
            client.close()
            complete(e.toString(),content)
            return
        }
        client.close()
        complete(httpStatus,content)
    }
}
