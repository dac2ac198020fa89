/*
 * One stored watch surface per device ID and time stamp, carrying its slot, template ID, surface
 * and thumbnail BLOBs, template state and type.
 */
package com.teltario.mbsw.vivowatch_2.libs.room.surface

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * The key leaves out slot_id, so one slot can hold several rows told apart by time stamp.
 * Data-class equality compares the ByteArray fields by reference.
 */
@Entity(tableName = SurfaceDatabase.TABLE_NAME, primaryKeys = [SurfaceDatabase.COLUMN_DEVICE_ID, SurfaceDatabase.COLUMN_TIME_STAMP])
data class SurfaceEntity(
    @ColumnInfo(name = SurfaceDatabase.COLUMN_DEVICE_ID) val deviceId: String,
    @ColumnInfo(name = SurfaceDatabase.COLUMN_TIME_STAMP) val timeStamp: Int,
    @ColumnInfo(name = SurfaceDatabase.COLUMN_SLOT_ID) val slotId: Int,
    @ColumnInfo(name = SurfaceDatabase.COLUMN_TEMPLATE_ID) val templateId: String,
    @ColumnInfo(name = SurfaceDatabase.COLUMN_SURFACE_DATA, typeAffinity = ColumnInfo.BLOB) val surfaceData: ByteArray,
    @ColumnInfo(name = SurfaceDatabase.COLUMN_THUMBNAIL_DATA, typeAffinity = ColumnInfo.BLOB) val thumbnailData: ByteArray,
    @ColumnInfo(name = SurfaceDatabase.COLUMN_STATE) val templateState: String,
    @ColumnInfo(name = SurfaceDatabase.COLUMN_TYPE) val type: String
)
