/*
 * Appends four multipart parts in a fixed order: the JWT, the owner's token, the JSON text, and
 * the owner's image bytes as a JPEG file part. Because the class is a Function1 over FormBuilder,
 * an instance can be passed where a form-building lambda is expected.
 */
package com.teltario.healthConnect.dataParser

import io.ktor.client.request.forms.FormBuilder
import io.ktor.client.request.forms.append
import io.ktor.http.ContentType
import io.ktor.utils.io.core.writeFully

internal class UserProfileImageForm(
    private val jwt: String,
    private val jsonData: String,
    private val owner: PostUserProfileDataWithImage
) : Function1<FormBuilder,
        Unit> {
    override fun invoke(builder: FormBuilder) {
        builder.append(
            /* key = */ "DEV_ASUS_AUTH",
            /* value = */ jwt
        )

        builder.append(
            /* key = */ "ticket",
            /* value = */ owner.token
        )
        builder.append(
            /* key = */ "data",
            /* value = */ jsonData,
        )
        // The declared size equals the whole array that is written below, and the owner's bytes
        // are read only when invoke runs.
        builder.append(
            /* key = */ "Fn",
            /* filename = */ "avatar.jpg",
            /* contentType = */ ContentType.Image.JPEG,
            /* size = */ owner.imageByteArray.size.toLong()
        ) {
            writeFully(owner.imageByteArray, 0, owner.imageByteArray.size)
        }
    }
}
