/*
 * Supplies platform pieces: a main-thread coroutine context, and a Ktor client on the OkHttp
 * engine that decodes JSON with kotlinx serialization and pins one certificate for one host.
 */
package com.teltario.healthConnect.dataParser

import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.features.json.JsonFeature
import io.ktor.client.features.json.serializer.KotlinxSerializer
import kotlinx.coroutines.Dispatchers
import okhttp3.CertificatePinner
import okhttp3.OkHttpClient
import kotlin.coroutines.CoroutineContext

/**
 * A getter, so Dispatchers.Main is looked up on each access rather than stored once.
 */
val mainContext: CoroutineContext get() = Dispatchers.Main

@Suppress("KDocMissingDocumentation")
fun getHttpClient(host: String, pinCertificate: String): HttpClient {
    return HttpClient(OkHttp) {
        install(JsonFeature) {
            serializer = KotlinxSerializer()
        }
        engine {
            this.preconfigured = OkHttpClient.Builder()
                .apply {
                    // pinCertificate becomes the only pin for host, and other hosts get no
                    // pinning.
                    CertificatePinner.Builder().add(host, pinCertificate).build()
                            .apply { certificatePinner(this) }
                }.build()
        }
    }
}
