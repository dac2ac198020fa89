package com.teltario.mbsw.vivowatch_2.model

import com.teltario.healthConnect.dataParser.CloudDataUtils
import com.teltario.mbsw.vivowatch_2.libs.room.surface.ExtendFaceEntity
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import java.util.concurrent.TimeUnit

/**
 * The watch-face download server: the list of face ids (a JSON array in face_list.json), each
 * face's watch file (<id>.vfw) and picture (<id>.png). Blocking calls; callers run them off the
 * main thread.
 */
class AsusFaceServerModel {
    companion object {
        private const val FACE_URL = "https://downloads.vendor.example/face"
        val imgPrefix: String get() = CloudDataUtils.serverURL("$FACE_URL/img")
        val filePrefix: String get() = CloudDataUtils.serverURL("$FACE_URL/file")
    }

    private val client = OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).build()

    /** The faces the server offers; empty when it can't be read. */
    fun getServerFaceList(): ArrayList<AsusFace> {
        val list = ArrayList<AsusFace>()
        val text = download(CloudDataUtils.serverURL("$FACE_URL/face_list.json"))?.toString(Charsets.UTF_8) ?: return list
        val ids = try { JSONArray(text) } catch (e: Exception) { return list }
        for (i in 0 until ids.length()) {
            list.add(AsusFace(ids.getString(i)))
        }
        return list
    }

    fun downloadFaceVfw(face: ExtendFaceEntity): ExtendFaceEntity {
        download(AsusFace(face.faceID).vfwUrl)?.let { face.faceFile = it }
        return face
    }

    fun downloadFaceImg(face: ExtendFaceEntity): ExtendFaceEntity {
        download(AsusFace(face.faceID).imgUrl)?.let { face.thumbnail = it }
        return face
    }

    private fun download(url: String): ByteArray? = try {
        client.newCall(Request.Builder().url(url).build()).execute().use { if (it.isSuccessful) it.body?.bytes() else null }
    } catch (e: Exception) {
        null
    }
}
