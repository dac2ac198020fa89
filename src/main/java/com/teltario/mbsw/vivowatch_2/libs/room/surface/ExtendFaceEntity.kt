/*
 * One stored watch face per model ID and face ID, with the face file and its thumbnail kept as
 * BLOB columns.
 */
package com.teltario.mbsw.vivowatch_2.libs.room.surface

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * The deviceId property maps to the model_id column. Data-class equality compares the two
 * ByteArray properties by reference, not by content.
 */
@Entity(tableName = ExtendFaceDatabase.TABLE_NAME, primaryKeys = [ExtendFaceDatabase.COLUMN_FACE_ID, ExtendFaceDatabase.COLUMN_MODE_ID])
data class ExtendFaceEntity(
    @ColumnInfo(name = ExtendFaceDatabase.COLUMN_MODE_ID) val deviceId: String,
    @ColumnInfo(name = ExtendFaceDatabase.COLUMN_FACE_ID) val faceID: String,
    @ColumnInfo(name = ExtendFaceDatabase.COLUMN_FACE_FILE, typeAffinity = ColumnInfo.BLOB) var faceFile: ByteArray,
    @ColumnInfo(name = ExtendFaceDatabase.COLUMN_THUMBNAIL, typeAffinity = ColumnInfo.BLOB) var thumbnail: ByteArray
)
