/*
 * Sends health records, family-sharing requests, user-profile updates and login or sign-up
 * requests to remote HTTP services, and reports each outcome only through a complete(status, body)
 * callback. Each public method builds a payload or query and hands it to one of a few private
 * senders. Each sender launches a coroutine on the shared scope, opens a fresh client from
 * getHttpClient, makes one request, closes the client and then calls complete. Most senders put
 * exception text in the status argument. The image-profile sender and postDataToIotApi put it in
 * the body argument instead.
 */
package com.teltario.healthConnect.dataParser

import com.soywiz.klock.DateFormat
import com.soywiz.klock.DateTime
import com.soywiz.klock.DateTimeTz
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.forms.MultiPartFormDataContent
import io.ktor.client.request.forms.formData
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.headers
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.request
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.readText
import io.ktor.http.ContentType
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.encodeURLParameter
import kotlinx.coroutines.launch

/**
 * Holds no per-request state; every call builds its own client and local status/body variables, so
 * overlapping calls do not share response data.
 */
class CloudApiConnector {
    /**
     * Host name given to getHttpClient by every sender except sendLogInAndSignIn.
     */
    internal val iotApiHostName = "iotapi.vendor.example"
    /**
     * Passed as the second argument to getHttpClient for every client this class creates, on both
     * hosts.
     */
    internal val asusCertificate = "sha256/ucY3PL5fC6fsgYvQHbgQ2DmuPn1EkjrUhC9ZUdJpzVA="
    /**
     * Sent in the Authorization header as "Ticket= " plus this value on every login and sign-up
     * request, in place of a caller-supplied token.
     */
    private val rbapiCommonTicket = "RBAPI_COMMON_TICKET_PLACEHOLDER"
    /**
     * Base URL for the login and sign-up calls; each one appends its own path to it.
     */
    private val rbapiURL = CloudDataUtils.serverURL("https://rbapi.vendor.example")
    /**
     * Host name for the login client; getHttpClient receives this name while the request goes to
     * rbapiURL, so the two must name the same server.
     */
    private val rbapiHostName = "rbapi.vendor.example"
    /**
     * Builds the query URLs, the endpoint URLs and the JWT value sent in the custom auth header.
     */
    internal val cloudDataUtils = CloudDataUtils()
    /**
     * Every request in this class is launched in this scope, so each public method returns before
     * its request has been sent.
     */
    private var mainCoroutineScope = MainCoroutineScope()
    /**
     * Serializes the query map in getUserProfile; the image sender creates its own
     * DataConvertUtils instances instead.
     */
    private val dataConvertUtils = DataConvertUtils()

    /**
     * Issues one GET to the URL that createQueryURLString builds from the arguments, with the
     * ticket as a bearer token. Complete receives the status text and, only on 200, the body;
     * otherwise the body is "". If anything throws, the status becomes the exception text and the
     * body stays "".
     */
    private fun getHealthRawData(
        cusid: String,
        ticket: String,
        startTime: String,
        endTime: String,
        deviceId: String,
        isDateOnly: Boolean,
        dataType: CloudDataType,
        complete: (String, String) -> Unit
    ) {
        mainCoroutineScope.launch {
            var responseBodyString = ""
            var responseStatus = ""
            // A new client per request; the finally block below closes it on both the success and
            // failure paths.
            val client = getHttpClient(iotApiHostName, asusCertificate)
            try {
                val response = client.get<HttpResponse> {
                    url(
                        cloudDataUtils.createQueryURLString(
                            cusid,
                            dataType,
                            startTime,
                            endTime,
                            deviceId,
                            isDateOnly
                        )
                    )
                    header("Authorization", "Bearer $ticket")
                }
                // Recorded before the body is read, so a non-200 reply still reaches complete with
                // its status text, for example "404 Not Found", and an empty body.
                responseStatus = response.status.toString()
                println("CloudApiConnector getHealthData dataType:$dataType responseStatus:${responseStatus}")
                if (response.status == HttpStatusCode.OK) {
                    // The body is read only for 200; other codes leave responseBodyString as "".
                    responseBodyString = response.readText()
                }
            } catch (e: Throwable) {
                // the error text is reported in place of the status
                responseStatus = e.toString()
            } finally {
                // The client is closed before complete runs, so a callback that starts a new
                // request never reuses this client.
                client.close()
                complete(responseStatus, responseBodyString)
            }
        }
    }

    /**
     * Fetches HISTORIC records for one device; the overload below omits the device.
     */
    fun downloadHistoricData(
        cusid: String,
        ticket: String,
        startTime: String,
        endTime: String,
        deviceId: String,
        isDateOnly: Boolean,
        complete: (String, String) -> Unit
    ) {
        getHealthRawData(cusid, ticket, startTime, endTime, deviceId, isDateOnly, CloudDataType.HISTORIC, complete)
    }

    /**
     * Passes "" as deviceId, so the URL comes from the same query builder as the device-specific
     * overload.
     */
    fun downloadHistoricData(
        cusid: String,
        ticket: String,
        startTime: String,
        endTime: String,
        isDateOnly: Boolean,
        complete: (String, String) -> Unit
    ) {
        getHealthRawData(cusid, ticket, startTime, endTime, "", isDateOnly, CloudDataType.HISTORIC, complete)
    }

    /**
     * Same request as downloadHistoricData, but for the EXERCISE data type.
     */
    fun downloadExerciseData(
        cusid: String,
        ticket: String,
        startTime: String,
        endTime: String,
        deviceId: String,
        isDateOnly: Boolean,
        complete: (String, String) -> Unit
    ) {
        getHealthRawData(cusid, ticket, startTime, endTime, deviceId, isDateOnly, CloudDataType.EXERCISE, complete)
    }

    /**
     * Device-less form; sends "" as deviceId.
     */
    fun downloadExerciseData(
        cusid: String,
        ticket: String,
        startTime: String,
        endTime: String,
        isDateOnly: Boolean,
        complete: (String, String) -> Unit
    ) {
        getHealthRawData(cusid, ticket, startTime, endTime, "", isDateOnly, CloudDataType.EXERCISE, complete)
    }

    /**
     * Lets the caller choose the data type, so this pair can request any CloudDataType through the
     * same query builder.
     */
    fun downloadKeyInData(
        cusid: String,
        ticket: String,
        dataType: CloudDataType,
        startTime: String,
        endTime: String,
        deviceId: String,
        isDateOnly: Boolean,
        complete: (String, String) -> Unit
    ) {
        getHealthRawData(cusid, ticket, startTime, endTime, deviceId, isDateOnly, dataType, complete)
    }

    /**
     * Device-less form of the caller-typed download.
     */
    fun downloadKeyInData(
        cusid: String,
        ticket: String,
        dataType: CloudDataType,
        startTime: String,
        endTime: String,
        isDateOnly: Boolean,
        complete: (String, String) -> Unit
    ) {
        getHealthRawData(cusid, ticket, startTime, endTime, "", isDateOnly, dataType, complete)
    }

    /**
     * Requests the ECG_PPG type; the result arrives as raw text in complete's second argument.
     */
    fun downloadEcgPpgData(
        cusid: String,
        ticket: String,
        startTime: String,
        endTime: String,
        deviceId: String,
        isDateOnly: Boolean,
        complete: (String, String) -> Unit
    ) {
        getHealthRawData(cusid, ticket, startTime, endTime, deviceId, isDateOnly, CloudDataType.ECG_PPG, complete)
    }

    /**
     * Device-less ECG_PPG request with "" for deviceId.
     */
    fun downloadEcgPpgData(
        cusid: String,
        ticket: String,
        startTime: String,
        endTime: String,
        isDateOnly: Boolean,
        complete: (String, String) -> Unit
    ) {
        getHealthRawData(cusid, ticket, startTime, endTime, "", isDateOnly, CloudDataType.ECG_PPG, complete)
    }

    /**
     * Requests the SLEEP_SUMMARY type for the given device.
     */
    fun downloadSleepSummaryData(
        cusid: String,
        ticket: String,
        startTime: String,
        endTime: String,
        deviceId: String,
        isDateOnly: Boolean,
        complete: (String, String) -> Unit
    ) {
        getHealthRawData(cusid, ticket, startTime, endTime, deviceId, isDateOnly, CloudDataType.SLEEP_SUMMARY, complete)
    }

    /**
     * Device-less SLEEP_SUMMARY request.
     */
    fun downloadSleepSummaryData(
        cusid: String,
        ticket: String,
        startTime: String,
        endTime: String,
        isDateOnly: Boolean,
        complete: (String, String) -> Unit
    ) {
        getHealthRawData(cusid, ticket, startTime, endTime, "", isDateOnly, CloudDataType.SLEEP_SUMMARY, complete)
    }

    /**
     * POSTs healthRawData as the request body with a JSON content type and a bearer ticket to the
     * caller-given url. Turning the object into JSON is left to the client from getHttpClient. The
     * status, body and exception handling match getHealthRawData. Every upload, family-share and
     * woman-health method goes through here.
     */
    private fun postHealthData(
        ticket: String,
        healthRawData: Any,
        url: String,
        complete: (String, String) -> Unit
    ) {
        mainCoroutineScope.launch {
            var responseBodyString = ""
            var responseStatus = ""
            val client = getHttpClient(iotApiHostName, asusCertificate)
            try {

                val response = client.post<HttpResponse>(url) {
                    header("Authorization", "Bearer $ticket")
                    contentType(ContentType.Application.Json)
                    // Any object may be passed in; the caller's type decides the JSON the server
                    // receives.
                    body = healthRawData
                }
                responseStatus = response.status.toString()

                println("CloudApiConnector postHealthRawData URL:${url} responseStatus:${responseStatus}")
                if (response.status == HttpStatusCode.OK) {
                    responseBodyString = response.readText()
                }
            } catch (e: Throwable) {
                responseStatus = e.toString()
            } finally {
                client.close()
                complete(responseStatus, responseBodyString)
            }
        }
    }

    /**
     * Uploads to the HISTORIC raw-data endpoint chosen by getRawDataApiURL.
     */
    fun uploadHistoricData(
        ticket: String,
        historicData: HistoricData,
        complete: (String, String) -> Unit
    ) {
        postHealthData(ticket, historicData, cloudDataUtils.getRawDataApiURL(CloudDataType.HISTORIC), complete)
    }

    /**
     * Uploads to the EXERCISE endpoint.
     */
    fun uploadExerciseData(
        ticket: String,
        exerciseData: ExerciseData,
        complete: (String, String) -> Unit
    ) {
        postHealthData(ticket, exerciseData, cloudDataUtils.getRawDataApiURL(CloudDataType.EXERCISE), complete)
    }

    /**
     * The endpoint comes from the caller's dataType, while the payload is always a HistoricData
     * object.
     */
    fun uploadKeyInData(
        ticket: String,
        dataType: CloudDataType,
        historicData: HistoricData,
        complete: (String, String) -> Unit
    ) {
        postHealthData(ticket, historicData, cloudDataUtils.getRawDataApiURL(dataType), complete)
    }

    /**
     * Sends a HistoricData payload to the ECG_PPG endpoint.
     */
    fun uploadEcgPpgData(
        ticket: String,
        historicData: HistoricData,
        complete: (String, String) -> Unit
    ) {
        postHealthData(ticket, historicData, cloudDataUtils.getRawDataApiURL(CloudDataType.ECG_PPG), complete)
    }

    /**
     * Uploads to the SLEEP_SUMMARY endpoint.
     */
    fun uploadSleepSummaryData(
        ticket: String,
        sleepSummaryRawData: SleepSummaryRawData,
        complete: (String, String) -> Unit
    ) {
        postHealthData(ticket, sleepSummaryRawData, cloudDataUtils.getRawDataApiURL(CloudDataType.SLEEP_SUMMARY), complete)
    }

    /**
     * The token is used twice: as the bearer header and inside the FamilyShareInputData body.
     */
    fun hcGetSphereContacts(
        cusid: String,
        token: String,
        complete: (String, String) -> Unit
    ) {
        postHealthData(
            token,
            FamilyShareInputData(
                cusid = cusid,
                token = token
            ),
            cloudDataUtils.getFamilyShareApiURL(FamilyShareApiType.GetSphereContacts),
            complete
        )
    }

    /**
     * Adds a contact by account and nickname; the other input fields keep their defaults.
     */
    fun hcAddSphereContacts(
        cusid: String,
        token: String,
        account: String,
        nickname: String,
        complete: (String, String) -> Unit
    ) {
        postHealthData(
            token,
            FamilyShareInputData(
                cusid = cusid,
                token = token,
                account = account,
                nickname = nickname
            ),
            cloudDataUtils.getFamilyShareApiURL(FamilyShareApiType.AddSphereContacts),
            complete
        )
    }

    /**
     * Carries only cusid and token, like hcGetSphereContacts, but targets the
     * GetInvitationContacts endpoint.
     */
    fun hcGetInvitationContacts(
        cusid: String,
        token: String,
        complete: (String, String) -> Unit
    ) {
        postHealthData(
            token,
            FamilyShareInputData(
                cusid = cusid,
                token = token
            ),
            cloudDataUtils.getFamilyShareApiURL(FamilyShareApiType.GetInvitationContacts),
            complete
        )
    }

    /**
     * The status integer is passed through unchanged; this code does not check its range.
     */
    fun hcAcceptInvitation(
        cusid: String,
        token: String,
        user_account: String,
        status: Int,
        complete: (String, String) -> Unit
    ) {
        postHealthData(
            token,
            FamilyShareInputData(
                cusid = cusid,
                token = token,
                user_account = user_account,
                status = status
            ),
            cloudDataUtils.getFamilyShareApiURL(FamilyShareApiType.AcceptInvitation),
            complete
        )
    }

    /**
     * Pages through another user's data using sequence_id and record_counts, and also sends the
     * device's current UTC offset.
     */
    fun hcGetHealthData(
        cusid: String,
        token: String,
        user_cusid: String,
        sequence_id: Int,
        record_counts: Int,
        complete: (String, String) -> Unit
    ) {
        // The time_zone value is the offset in minutes divided by 60 with Int division, which
        // truncates toward zero. For example, +480 gives 8, +330 gives 5 and -210 gives -3.
        postHealthData(
            token,
            FamilyShareInputData(
                cusid = cusid,
                token = token,
                user_cusid = user_cusid,
                sequence_id = sequence_id,
                record_counts = record_counts,
                time_zone = DateTimeTz.nowLocal().offset.totalMinutesInt / 60
            ),
            cloudDataUtils.getFamilyShareApiURL(FamilyShareApiType.GetHealthData),
            complete
        )
    }

    /**
     * Identifies the contact to remove by user_cusid.
     */
    fun hcDeleteSphereContact(
        cusid: String,
        token: String,
        user_cusid: String,
        complete: (String, String) -> Unit
    ) {
        postHealthData(
            token,
            FamilyShareInputData(
                cusid = cusid,
                token = token,
                user_cusid = user_cusid
            ),
            cloudDataUtils.getFamilyShareApiURL(FamilyShareApiType.DeleteSphereContact),
            complete
        )
    }

    /**
     * Carries only cusid and token.
     */
    fun hcGetAuthorizationList(
        cusid: String,
        token: String,
        complete: (String, String) -> Unit
    ) {
        postHealthData(
            token,
            FamilyShareInputData(
                cusid = cusid,
                token = token
            ),
            cloudDataUtils.getFamilyShareApiURL(FamilyShareApiType.GetAuthorizationList),
            complete
        )
    }

    /**
     * Same input shape as hcDeleteSphereContact, but for the DeleteAuthorizationContact endpoint.
     */
    fun hcDeleteAuthorizationContact(
        cusid: String,
        token: String,
        user_cusid: String,
        complete: (String, String) -> Unit
    ) {
        postHealthData(
            token,
            FamilyShareInputData(
                cusid = cusid,
                token = token,
                user_cusid = user_cusid
            ),
            cloudDataUtils.getFamilyShareApiURL(FamilyShareApiType.DeleteAuthorizationContact),
            complete
        )
    }

    /**
     * A null image selects a JSON POST; a non-null image, even an empty array, selects the
     * multipart PUT.
     */
    fun postUserProfileDataToCloud(
        userProfileData: UserProfileData,
        imageByteArray: ByteArray?,
        token: String,
        complete: (String, String) -> Unit
    ) {
        if (imageByteArray != null) {
            postUserProfileDataToCloudWithImage(userProfileData, imageByteArray, token, complete)
        } else {
            postUserProfileDataToCloudWithoutImage(userProfileData, token, complete)
        }
    }

    /**
     * Sends a multipart PUT to the IoT API URL with a bearer header and a JWT header. The image
     * travels as the form part, and the profile fields travel as a JSON string in the "param"
     * query parameter.
     */
    private fun postUserProfileDataToCloudWithImage(
        userProfileData: UserProfileData,
        imageByteArray: ByteArray,
        token: String,
        complete: (String, String) -> Unit
    ) {
        mainCoroutineScope.launch {
            var responseBodyString = ""
            var responseStatus = ""
            val client = getHttpClient(iotApiHostName, asusCertificate)
            try {
                // The request is built first and then sent with client.request, so the method,
                // headers, body and parameters are all set in one builder.
                val request = HttpRequestBuilder().apply {
                    url(cloudDataUtils.getIotApiURL())
                    method = HttpMethod.Put
                    headers {
                        set(HttpHeaders.Authorization, "Bearer $token")
                        set("DEV_ASUS_AUTH", cloudDataUtils.jwtEncode())
                    }
                    // A single form part named "resource" carries the raw bytes, with a fixed
                    // filename.
                    body = MultiPartFormDataContent(
                        formData {
                            append(
                                "resource",
                                imageByteArray,
                                Headers.build {
                                    append(HttpHeaders.ContentDisposition, "form-data; name=\"resource\"; filename=\"file.jpg\"")
                                }
                            )
                        }
                    )
                    parameter("datasource", "com.teltario.user.profile")
                    // Runs before the fields are read into the map; moving it below the map would
                    // send the field values as they were before the call.
                    userProfileData.initBmiInfo()
                    // Each value is converted by anyToJsonType, and the whole map is then turned
                    // into one JSON string for the "param" query parameter.
                    val jsonMap = mapOf(
                        "CusID" to userProfileData.CusID,
                        "DateOfBirth" to userProfileData.DateOfBirth,
                        "HeightCM" to userProfileData.HeightCM,
                        "WeightKG" to userProfileData.WeightKG,
                        "Gender" to userProfileData.Gender,
                        "WaistSizeCM" to userProfileData.WaistSizeCM,
                        "BMI" to userProfileData.BMI
                    ).mapValues { DataConvertUtils().anyToJsonType(it.value) }
                    parameter("param", DataConvertUtils().convertMapToJsonString(jsonMap))
                }
                // Both the status and the body are read with no status check, so error bodies also
                // reach complete.
                client.request<HttpResponse>(request).apply {
                    responseStatus = status.toString()
                    responseBodyString = readText()
                }

                println("CloudApiConnector putUserProfileDataToCloudWithImage URL:${cloudDataUtils.getIotApiURL()} responseStatus:$responseStatus")
            } catch (e: Throwable) {
                // Unlike the GET and JSON-POST senders, this one puts the exception text in the
                // body. The status stays "" if the failure came before a response.
                responseBodyString = e.toString()
                client.close()
                complete(responseStatus, responseBodyString)
                // Returning here stops the trailing close and complete from running a second time.
                return@launch
            }
            client.close()
            complete(responseStatus, responseBodyString)
        }
    }

    /**
     * POSTs data as JSON to the IoT API URL, with the JWT value in the custom auth header.
     * Complete receives the status text, plus the body only when the numeric code is 200.
     */
    private fun postDataToIotApi(
        token: String,
        data: Any,
        complete: (String, String) -> Unit
    ) {
        mainCoroutineScope.launch {
            var responseBodyString = ""
            var responseStatus = ""
            val client = getHttpClient(iotApiHostName, asusCertificate)
            try {
                val response = client.post<HttpResponse>(cloudDataUtils.getIotApiURL()) {
                    header("DEV_ASUS_AUTH", cloudDataUtils.jwtEncode())
                    contentType(ContentType.Application.Json)
                    body = data
                }
                responseStatus = response.status.toString()

                DataSharingManager.debugOutput("CloudApiConnector postData responseStatus:${responseStatus}")
                // The check compares the numeric status code with 200, whatever the reason
                // phrase is.
                if (response.status.value == HttpStatusCode.OK.value) {
                    responseBodyString = response.readText()
                }
            } catch (e: Throwable) {
                // The exception text goes to the body, and the status keeps any value set before
                // the throw.
                responseBodyString = e.toString()
                client.close()
                complete(responseStatus, responseBodyString)
                // Returning here prevents a second close and complete below.
                return@launch
            }
            client.close()
            complete(responseStatus, responseBodyString)
        }
    }

    /**
     * The profile object is posted as a JSON body, not split into query fields like the image
     * variant.
     */
    private fun postUserProfileDataToCloudWithoutImage(
        userProfileData: UserProfileData,
        token: String,
        complete: (String, String) -> Unit
    ) {
        postDataToIotApi(token, userProfileData, complete)
    }

    /**
     * Fetches the profile with a GET whose "param" query is a JSON string built from the map
     * below.
     */
    fun getUserProfile(
        cusid: String,
        token: String,
        complete: (String, String) -> Unit
    ) {
        // Each value is wrapped in literal quote characters before conversion. The empty time and
        // device fields are sent as a pair of quotes rather than as nothing.
        val params = mapOf(
            "datasource" to "\"com.teltario.user.profile\"",
            "CusID" to "\"$cusid\"",
            "start_time" to "\"\"",
            "end_time" to "\"\"",
            "deviceuuid" to "\"\""
        )
        // Encoded once here because the string is concatenated straight into the URL rather than
        // added through parameter().
        val jsonStr = dataConvertUtils.convertMapToJsonString(params).encodeURLParameter()

        mainCoroutineScope.launch {
            var responseBodyString = ""
            var responseStatus = ""
            val client = getHttpClient(iotApiHostName, asusCertificate)
            try {
                // The bearer header and the JWT header are both sent; the 200-only body rule and
                // exception handling match getHealthRawData.
                val response = client.get<HttpResponse>(cloudDataUtils.getIotApiURL() + "?param=" + jsonStr) {
                    header("Authorization", "Bearer $token")
                    headers.append("DEV_ASUS_AUTH", cloudDataUtils.jwtEncode())
                }
                responseStatus = response.status.toString()
                println("CloudApiConnector getUserProfile responseStatus:${responseStatus}")
                if (response.status == HttpStatusCode.OK) {
                    responseBodyString = response.readText()
                }
            } catch (e: Throwable) {
                responseStatus = e.toString()
            } finally {
                client.close()
                complete(responseStatus, responseBodyString)
            }
        }
    }

    /**
     * Posts the consent record through postDataToIotApi. isAgree becomes the string "true" or
     * "false", and the fourth field is always "1".
     */
    fun setUserPrivacyAgree(
        cusid: String,
        token: String,
        modelName: String,
        isAgree: Boolean,
        complete: (String, String) -> Unit
    ) {
        // The timestamp is local wall-clock time with no offset, formatted like "yyyy-MM-dd
        // HH:mm:ss".
        val dateTimeFormat = DateFormat("yyyy-MM-dd HH:mm:ss")
        val currentTime = DateTime.nowLocal().toString(dateTimeFormat)

        postDataToIotApi(
            token,
            UserPrivacyAgreeData(
                "com.teltario.user.agree",
                cusid,
                modelName,
                isAgree.toString(),
                "1",
                currentTime
            ),
            complete
        )
    }

    /**
     * The bearer token is read from the data object itself rather than passed separately.
     */
    fun hcUploadWomanHealth(
        womanHealthData: WomanHealthData,
        complete: (String, String) -> Unit
    ) {
        postHealthData(
            womanHealthData.token,
            womanHealthData,
            CloudDataUtils.serverURL("https://iotapi.vendor.example/bpapi/hcUploadWomanHealth"),
            complete
        )
    }

    /**
     * Posts a WomanHealthData in which only cusid and token vary; the three numbers are 0 and the
     * date list is empty.
     */
    fun hcDownloadWomanHealth(
        cusid: String,
        token: String,
        complete: (String, String) -> Unit
    ) {
        val dateList: List<Int> = mutableListOf()

        postHealthData(
            token,
            WomanHealthData(
                cusid,
                token,
                0,
                0,
                0,
                dateList
            ),
            CloudDataUtils.serverURL("https://iotapi.vendor.example/bpapi/hcDownloadWomanHealth"),
            complete
        )
    }

    /**
     * Uploads to the Calibration endpoint through the same JSON POST path as the other uploads.
     */
    fun uploadCalibrationData(
        ticket: String,
        calibrationData: CalibrationData,
        complete: (String, String) -> Unit
    ) {
        postHealthData(ticket, calibrationData, cloudDataUtils.getRawDataApiURL(CloudDataType.Calibration), complete)
    }

    /**
     * A public POST sender for the login host. The client is built for rbapiHostName, and the
     * authorization uses the shared ticket, not a user token. Status, body and exception handling
     * match postHealthData.
     */
    fun sendLogInAndSignIn(
        url: String,
        inputData: Any,
        complete: (String, String) -> Unit
    ) {
        mainCoroutineScope.launch {
            var responseBodyString = ""
            var responseStatus = ""
            val client = getHttpClient(rbapiHostName, asusCertificate)
            try {

                val response = client.post<HttpResponse>(url) {
                    header("Authorization", "Ticket= $rbapiCommonTicket")
                    contentType(ContentType.Application.Json)
                    body = inputData
                }
                responseStatus = response.status.toString()

                println("CloudApiConnector postHealthRawData URL:${url} responseStatus:${responseStatus}")
                if (response.status == HttpStatusCode.OK) {
                    responseBodyString = response.readText()
                }
            } catch (e: Throwable) {
                responseStatus = e.toString()
            } finally {
                client.close()
                complete(responseStatus, responseBodyString)
            }
        }
    }

    /**
     * The third AsusLoginData field is always "N".
     */
    fun asusLogin(
        email: String,
        password: String,
        complete: (String, String) -> Unit
    ) {
        val inputData = AsusLoginData(
            email,
            password,
            "N"
        )
        sendLogInAndSignIn(rbapiURL + "/api/aisp/login", inputData, complete)
    }

    /**
     * The fourth OpenIdLoginData field is always "N".
     */
    fun openIdLogin(
        openIdType: String,
        openIdUID: String,
        openIdEmail: String,
        complete: (String, String) -> Unit
    ) {
        val inputData = OpenIdLoginData(
            openIdType,
            openIdUID,
            openIdEmail,
            "N"
        )
        sendLogInAndSignIn(rbapiURL + "/api/aisp/openidlogin", inputData, complete)
    }

    /**
     * The fifth SignInData field is always sent as an empty string.
     */
    fun signUp(
        openIdType: String,
        openIdUID: String,
        login: String,
        country: String,
        birthDate: String,
        complete: (String, String) -> Unit
    ) {
        val inputData = SignInData(
            openIdType,
            openIdUID,
            login,
            country,
            "",
            birthDate
        )
        sendLogInAndSignIn(rbapiURL + "/api/aisp/createasusaccount", inputData, complete)
    }

}
