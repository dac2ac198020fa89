/*
 * Turns a watch face into a compressed upload file. Construction goes through Builder, and init
 * immediately renders a 320x300 RGB_565 foreground, draws the face's background asset over it and
 * then Mask.png on top. It stores the plain and composited pixels as byte arrays. genFile then
 * appends the watch face's bin asset to the composited pixels, stamps a key at the start and lets
 * watchFace write coordinate values into that buffer. It prefixes a 16-byte "VFWWFSA" header,
 * LZ4-compresses the result through two files in the external cache, and prefixes a 16-byte
 * "VFWBYLZ4" header. release clears this state, so it belongs after genFile.
 */
package com.teltario.mbsw.vivowatch_2.libs.face

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.util.Log
import com.teltario.mbsw.vivowatch_2.libs.LZ4Compress
import com.teltario.mbsw.vivowatch_2.libs.extensions.toByteArray
import com.teltario.mbsw.vivowatch_2.libs.extensions.toHexString
import com.teltario.mbsw.vivowatch_2.libs.room.surface.SurfaceEntity
import com.teltario.mbsw.vivowatch_2.utils.Tag
import java.io.File
import java.nio.ByteBuffer
import java.util.zip.CRC32

/**
 * 產生face file
 * 使用LZ4，壓縮檔的法
 */
class FaceFileHandler private constructor(val builder: Builder) {

    private val TAG = Tag.HEADER + FaceFileHandler::class.java.simpleName

    /**
     * Assigned only on the SurfaceEntity path and stays null when built from a WatchFace.
     */
    var surfaceEntity: SurfaceEntity? = null

    /**
     * These lateinit fields are all filled during construction. If init takes neither path,
     * reading them throws UninitializedPropertyAccessException.
     */
    lateinit var byteFaceOrigin: ByteArray
    lateinit var byteFaceWithBackground: ByteArray
    lateinit var watchFace: WatchFace

    private val maskORingFile = "Mask.png"

    private val context = builder.context
    /**
     * Construction throws a NullPointerException when externalCacheDir is null.
     */
    private val cacheFolder: String = context.externalCacheDir!!.absolutePath

    /**
     * Each build overload stores one source and constructs immediately. If both fields are set on
     * one Builder, init prefers watchFace.
     */
    class Builder constructor(val context: Context) {

        var surfaceEntity: SurfaceEntity? = null
        var watchFace: WatchFace? = null

        fun build(surfaceEntity: SurfaceEntity) : FaceFileHandler {
            this.surfaceEntity = surfaceEntity
            return FaceFileHandler(this)
        }

        fun build(watchFace: WatchFace) : FaceFileHandler {
            this.watchFace = watchFace
            return FaceFileHandler(this)
        }
    }

    init {
        Log.d(TAG, "init")
        init()
    }

    /**
     * 初始化相關參數，產生byteFaceOrigin 及byteFaceWithBackground
     */
    private fun init(): FaceFileHandler {
        // initByWatchFace returns Unit, which is non-null, so the elvis chain stops there. The
        // error is logged only when both sources are null.
        builder.watchFace?.let {
            initByWatchFace(it)
        } ?: builder.surfaceEntity?.let {
            initBySurfaceEntity(it)
        } ?: Log.e(TAG, "Initialize error !")

        return this
    }

    /**
     * 依照WatchFace.binFile取得對應的bin檔
     */
    private fun getBinFile() : ByteArray {
        val realAssetManager = context.assets
        // Sizes the buffer from available() and fills it with one read call.
        val binFileInputStream = realAssetManager.open(watchFace.binFile)
        val binFileRead = ByteArray(binFileInputStream.available())
        binFileInputStream.read(binFileRead)
        binFileInputStream.close()
        return binFileRead
    }

    /**
     * 初始化功能，依照surfaceEnity的資料來產生bitmap及surface的byte array
     * @param surfaceEntity
     */
    private fun initBySurfaceEntity(surfaceEntity: SurfaceEntity) {
        this.surfaceEntity = surfaceEntity
        val type = surfaceEntity.type
        when (type) {
            TYPE.T_0.value -> {
                watchFace = WatchFaceV0.Builder().buildByEntity(surfaceEntity)
            }
            TYPE.T_1_1.value,
                TYPE.T_1_2.value,
                TYPE.T_1_3.value
            -> {
                watchFace = WatchFaceV1.Builder().buildByEntity(surfaceEntity)
            }
            else -> {
                Log.e(TAG, "!! Unknown face entity type.")
            }
        }

        //1. 產生前景圖
        var bitmapForeground = Bitmap.createBitmap(320, 300, Bitmap.Config.RGB_565)
        bitmapForeground.copyPixelsFromBuffer(ByteBuffer.wrap(surfaceEntity.surfaceData))
        byteFaceOrigin = bitmapForeground.toByteArray()
        //2. 產生下一層圖
        var bitmapWallpaper = mask(bitmapForeground, watchFace.backgroundFile)  //下一層圖
        //3. 產生下一層圖
        byteFaceWithBackground = mask(bitmapWallpaper, maskORingFile).toByteArray()
    }

    /**
     * 初始化功能，依照WatchFace的資料來產生bitmap及surface的byte array
     * @param watchFace
     */
    private fun initByWatchFace(watchFace: WatchFace) {
        this.watchFace = watchFace
        //1. region
        val bitmapOrigin = watchFace.face!! //完整的圖
        // Scales to 320x320 without filtering, then keeps the top 300 rows to match the entity
        // path's 320x300 size.
        val resizedBitmap = Bitmap.createScaledBitmap(bitmapOrigin,320,320,false)
        var bitmapForeground = Bitmap.createBitmap(resizedBitmap, 0, 0, 320, 300)
        //2. 轉為RGB_565
        bitmapForeground = convert(bitmapForeground, Bitmap.Config.RGB_565)
        byteFaceOrigin = bitmapForeground.toByteArray()
        val bitmapWallpaper = mask(bitmapForeground, watchFace.backgroundFile)
        //3. 產生下一層圖
        byteFaceWithBackground = mask(bitmapWallpaper, maskORingFile).toByteArray()
    }

    private fun convert(
        bitmap: Bitmap,
        config: Bitmap.Config
    ): Bitmap {
        // Re-encodes by drawing the source onto a fresh bitmap of the requested config.
        val convertedBitmap = Bitmap.createBitmap(bitmap.width, bitmap.height, config)
        val canvas = Canvas(convertedBitmap)
        canvas.drawBitmap(bitmap, 0f, 0f, null)
        return convertedBitmap
    }


    /**
     * mask 遮罩處理
     * @param maskFile
     * @param src
     * @return Bitmap
     */
    private fun mask(src: Bitmap, maskFile: String): Bitmap {
        // The result keeps src's size and config. The overlay is drawn unscaled at the origin,
        // with its alpha blending over src.
        val resultBitmap = Bitmap.createBitmap(src.width, src.height, src.config)
        val canvas = Canvas(resultBitmap)
        //maskFile
        val realAssetManager = context.assets
        val realInputStream = realAssetManager.open(maskFile)
        val faceOverlay = realInputStream.use { BitmapFactory.decodeStream(it) }
        canvas.drawBitmap(src, 0f, 0f, null) //base

        canvas.drawBitmap(faceOverlay, 0f, 0f, null)

        return resultBitmap
    }

    fun genFile() : ByteArray {
        Log.d(TAG, "WatchFace binFile: ${watchFace.binFile} " +
                "byteFaceWithBackground.size: ${byteFaceWithBackground.size}")

        // Order matters: the header's size and CRC describe the finished surface payload, and the
        // compressed header describes the LZ4 output.
        val binFileRead = genSurface()

        val bSurfaceHeader = genHeader(binFileRead)
        return compressByLZ4(bSurfaceHeader + binFileRead)
    }

    private fun genHeader(bSurfaceData: ByteArray): ByteArray {
        // 產生 header
        val bDataSize =
            ByteBuffer.allocate(4).putInt(bSurfaceData.size).array().reversedArray()

        val crc = CRC32()
        crc.update(bSurfaceData)

        // CRC32.value is a Long. toInt keeps its low 32 bits, which are then reversed to
        // little-endian like the size.
        val bCrc = ByteBuffer.allocate(4).putInt(crc.value.toInt()).array().reversedArray()
        val bTargetSlot = ByteBuffer.allocate(1).put(watchFace.slotId.value.toByte()).array()
        Log.d(TAG, "data size:${bSurfaceData.size} hex:${bDataSize.toHexString()} " +
                "\nCRC32 value: ${crc.value} hex:${bCrc.toHexString()} " +
                "\n Target slot: ${String.format("%02X", bTargetSlot[0])}")

        // The 7 tag bytes plus the slot byte, then 4 size bytes and 4 CRC bytes, give a 16-byte
        // header.
        var bSurfaceHeader = byteArrayOf(
            'V'.toByte(),
            'F'.toByte(),
            'W'.toByte(),
            'W'.toByte(),
            'F'.toByte(),
            'S'.toByte(),
            'A'.toByte(),
            bTargetSlot[0]
        )
        bSurfaceHeader += bDataSize
        bSurfaceHeader += bCrc
        Log.d(TAG, "Surface Header: ${bSurfaceHeader.toHexString()}")
        return bSurfaceHeader
    }


    private fun compressByLZ4(bSurfaceFile: ByteArray): ByteArray {
        // Fixed file names are overwritten on every call, so concurrent genFile calls would share
        // them.
        val surfaceFilePath = "$cacheFolder/surface"
        val cmpSurfaceFilePath = "$cacheFolder/cmpSurface"

        File(surfaceFilePath).writeBytes(bSurfaceFile)
        val lz4compress = LZ4Compress()
        lz4compress.compressByFile(surfaceFilePath,cmpSurfaceFilePath) //surface檔,壓縮後的檔名
        // The compressed bytes are read back from the output path passed to compressByFile.
        val bCompressFile = File(cmpSurfaceFilePath).readBytes()
        val bCompressHeader = genCompressHeader(bCompressFile)
        val bResultFile = bCompressHeader + bCompressFile
        Log.d(TAG, "LZ4 file size: ${bResultFile.size}")
        return bResultFile

    }

    private fun genCompressHeader(bCompressData: ByteArray): ByteArray {
        // The 8-byte tag plus little-endian size and CRC of the compressed data make another
        // 16-byte header.
        val bHeaderTag = byteArrayOf(
            'V'.toByte(),
            'F'.toByte(),
            'W'.toByte(),
            'B'.toByte(),
            'Y'.toByte(),
            'L'.toByte(),
            'Z'.toByte(),
            '4'.toByte()
            )
        val bDataSize =
            ByteBuffer.allocate(4).putInt(bCompressData.size).array().reversedArray()

        val crc = CRC32()
        crc.update(bCompressData)
        val bCrc = ByteBuffer.allocate(4).putInt(crc.value.toInt()).array().reversedArray()

        var bCompressHeader = bHeaderTag + bDataSize + bCrc

        Log.d(TAG, "Compress Header: ${bCompressHeader.toHexString()}")
        return bCompressHeader
    }

    fun release() {
        // Clears the rendered arrays and recycles watchFace. genFile reads both, so call it first.
        byteFaceWithBackground = ByteArray(0)
        byteFaceOrigin = ByteArray(0)
        watchFace.recycle()
        System.gc()
    }

    private fun genSurface(): ByteArray {
        //產生資料
        val surfaceKey = byteArrayOf(
            'A'.toByte(),
            'S'.toByte(),
            'U'.toByte(),
            'S'.toByte(),
            '_'.toByte(),
            'C'.toByte(),
            'u'.toByte(),
            's'.toByte(),
            't'.toByte(),
            'o'.toByte(),
            'm'.toByte(),
            '_'.toByte(),
            '_'.toByte(),
            'W'.toByte(),
            'a'.toByte(),
            't'.toByte(),
            'c'.toByte(),
            'h'.toByte(),
            'F'.toByte(),
            'a'.toByte(),
            'c'.toByte(),
            'e'.toByte()
        )
        // The payload is the composited pixels followed by the bin asset. The key below overwrites
        // the first 22 bytes of pixel data rather than being prepended.
        var dataFile = byteFaceWithBackground + getBinFile()
        val bSurfaceFileBuffer = ByteBuffer.wrap(dataFile)
        bSurfaceFileBuffer.position(0)
        // After the put, the buffer's position is 22, and setCoordinateValue receives the buffer
        // at that position.
        bSurfaceFileBuffer.put(surfaceKey)

        watchFace.setCoordinateValue(bSurfaceFileBuffer)

        // Returns dataFile's backing array, including anything setCoordinateValue wrote through
        // the buffer.
        return bSurfaceFileBuffer.array()
    }
}
