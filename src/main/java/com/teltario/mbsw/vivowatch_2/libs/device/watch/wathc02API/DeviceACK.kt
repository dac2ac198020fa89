package com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API

/**
 * Each entry pairs a status with its one-byte code; only 0x00 means success, and 0x01 to 0x0A are
 * errors.
 */
enum class DeviceACK(val code: Byte) {
    SUCCESS(0x00),
    // Checksum error
    ERROR_CHECK_SUM(0x01),
    // Invalid command
    ERROR_COMMAND_INVALID(0x02),
    // CRC32 error
    ERROR_CRC32(0x03),
    // Invalid data length
    ERROR_DATA_LENGTH(0x04),
    // Invalid firmware address
    ERROR_FIRMWARE_ADDRESS_INVALID(0x05),
    // Invalid file size
    ERROR_FIRMWARE_SIZE_INVALID(0x06),
    // Update not allowed
    ERROR_FIRMWARE_UPDATE_NOT_ALLOW(0x07),
    // Bootloader setting error
    ERROR_BOOTLOADER_SETTING(0x08),
    // Firmware trigger fail
    ERROR_FIRMWARE_TRIGGER(0x09),
    // Non-supported speed mode
    ERROR_SPEED_MODE(0x0A)
}
