/*
 * Room data-access interface for stored extend faces, keyed by face ID plus model ID. It offers
 * insert variants that either overwrite or keep existing rows. Its lookups are scoped to one model
 * and return whole rows or just the face IDs.
 */
package com.teltario.mbsw.vivowatch_2.libs.room.surface

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import io.reactivex.Completable

@Dao
interface ExtendFaceDao {

    /**
     * REPLACE overwrites any row with the same face ID and model ID. insertAllIfNotExist below
     * uses IGNORE instead, leaving such rows untouched and adding only new pairs.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(vararg faces: ExtendFaceEntity)

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertAllIfNotExist(vararg faces: ExtendFaceEntity)

    /**
     * Returns the SQLite row id of the row just written.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(entity: ExtendFaceEntity) : Long

    /**
     * Room runs this insert only when the returned Completable is subscribed, not when the method
     * is called.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertAllCompletable(vararg faces: ExtendFaceEntity) : Completable

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(entity: ExtendFaceEntity)

    /**
     * Rows are matched by the entity's primary key pair; the BLOB contents play no part in the
     * match.
     */
    @Delete
    fun delete(entity: ExtendFaceEntity)

    @Query("SELECT * FROM ${ExtendFaceDatabase.TABLE_NAME} WHERE ${ExtendFaceDatabase.COLUMN_MODE_ID} = :modelId")
    fun queryAll(modelId: String): List<ExtendFaceEntity>

    @Suppress("AndroidUnresolvedRoomSqlReference")
    @Query("SELECT ${ExtendFaceDatabase.COLUMN_FACE_ID} FROM ${ExtendFaceDatabase.TABLE_NAME} WHERE ${ExtendFaceDatabase.COLUMN_MODE_ID} = :modelId")
    fun queryAllFaceID(modelId: String) : List<String>

    /**
     * Returns null when no row has both the given face ID and model ID.
     */
    @Query("SELECT * FROM ${ExtendFaceDatabase.TABLE_NAME} Where ${ExtendFaceDatabase.COLUMN_FACE_ID} = :faceId And ${ExtendFaceDatabase.COLUMN_MODE_ID} = :modelId")
    fun queryByFaceID(modelId: String, faceId: String): ExtendFaceEntity?

    @Suppress("AndroidUnresolvedRoomSqlReference")
    @Query("SELECT ${ExtendFaceDatabase.COLUMN_FACE_ID} FROM ${ExtendFaceDatabase.TABLE_NAME} WHERE ${ExtendFaceDatabase.COLUMN_MODE_ID} = :modelId AND length(${ExtendFaceDatabase.COLUMN_FACE_ID}) <= 1")
    fun queryDefaultFaceIDs(modelId: String) : List<String>
}
