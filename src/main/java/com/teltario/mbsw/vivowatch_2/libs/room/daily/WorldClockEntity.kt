/*
 * Room entity for one world-clock city per device serial number. Its values live in private fields
 * that Room and callers reach through the get/set pairs.
 */
package com.teltario.mbsw.vivowatch_2.libs.room.daily

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * The composite key of serial number plus city is what the DAO's REPLACE insert, its per-city
 * is_select update and its delete all match on.
 */
@Entity(
    tableName = Constant.DATABASE_TABLE_NAME_WORLD_CLOCK,
    primaryKeys = [Constant.WORLD_CLOCK_TABLE_COLUMN_SERIAL_NUMBER, Constant.WORLD_CLOCK_TABLE_COLUMN_CITY]
)
class WorldClockEntity {
    @ColumnInfo(name = Constant.WORLD_CLOCK_TABLE_COLUMN_SERIAL_NUMBER)
    private var serialNumber = ""

    @ColumnInfo(name = Constant.WORLD_CLOCK_TABLE_COLUMN_MODEL_ID)
    private var modelId = ""

    @ColumnInfo(name = Constant.WORLD_CLOCK_TABLE_COLUMN_WHOLE_CITY_NAME)
    private var wholeCityName = ""

    @ColumnInfo(name = Constant.WORLD_CLOCK_TABLE_COLUMN_CITY)
    private var city = ""

    @ColumnInfo(name = Constant.WORLD_CLOCK_TABLE_COLUMN_TIMEZONE_OFFSET)
    private var timezoneOffset: Long = 0

    @ColumnInfo(name = Constant.WORLD_CLOCK_TABLE_COLUMN_IS_SELECT)
    private var isSelect = 0 // 0: false, 1: true

    /**
     * This is an ordinary method, not a constructor. Called on an existing instance, for example
     * one made with the no-argument constructor, it overwrites all six fields with the inputs.
     */
    fun WorldClockEntity(
        serialNumberInput: String,
        modelIdInput: String,
        wholeCityNameInput: String,
        cityInput: String,
        timezoneOffsetInput: Long,
        isSelectInput: Int
    ) {
        this.serialNumber = serialNumberInput
        this.modelId = modelIdInput
        this.wholeCityName = wholeCityNameInput
        this.city = cityInput
        this.timezoneOffset = timezoneOffsetInput
        this.isSelect = isSelectInput
    }

    /**
     * Copies each field of entity into this instance one by one. The fields are Strings and
     * primitives, so the two objects share nothing mutable afterwards.
     */
    fun WorldClockEntity(entity: WorldClockEntity) {
        this.serialNumber = entity.serialNumber
        this.modelId = entity.modelId
        this.wholeCityName = entity.wholeCityName
        this.city = entity.city
        this.timezoneOffset = entity.timezoneOffset
        this.isSelect = entity.isSelect
    }

    fun getSerialNumber(): String {
        return serialNumber
    }

    fun setSerialNumber(serialNumberInput: String) {
        serialNumber = serialNumberInput
    }

    fun getModelId(): String {
        return modelId
    }

    fun setModelId(modelIdInput: String) {
        modelId = modelIdInput
    }

    fun getWholeCityName(): String {
        return wholeCityName
    }

    fun setWholeCityName(wholeCityNameInput: String) {
        wholeCityName = wholeCityNameInput
    }

    fun getCity(): String {
        return city
    }

    fun setCity(cityInput: String) {
        city = cityInput
    }

    /**
     * Returns the stored offset as a nullable Long. The backing field is a non-null Long that
     * starts at 0, so a fresh entity reports 0.
     */
    fun getTimezoneOffset(): Long? {
        return timezoneOffset
    }

    fun setTimezoneOffset(timezoneOffsetInput: Long) {
        timezoneOffset = timezoneOffsetInput
    }

    /**
     * Returns whatever Int was last set or loaded from is_select. updateAllIsSelectColumnToFalse
     * writes 0 to the column, and updateIsSelectColumn writes its state argument unchanged.
     */
    fun getIsSelect(): Int? {
        return isSelect
    }

    fun setIsSelect(isSelectInput: Int) {
        isSelect = isSelectInput
    }
}
