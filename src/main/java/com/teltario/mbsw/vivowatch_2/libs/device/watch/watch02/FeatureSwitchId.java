package com.teltario.mbsw.vivowatch_2.libs.device.watch.watch02;

/**
 * Values are not contiguous (0x80 follows 0x06), so use getValue rather than ordinal().
 */
public enum FeatureSwitchId {
	GLOBAL_VIBRATION(0x01), // Global vibration.
	TIME_TO_WALK_REMINDER(0x02), // Time to Walk reminder.
	INCOMING_CALL_NOTIFICATION(0x03), // Incoming call notification.
	MESSAGE_NOTIFICATION(0x04), // Message notification.
	TARGET_STEP_REACHED_NOTIFICATION(0x05), // Target step count reached.
	TARGET_CALORIE_REACHED_NOTIFICATION(0x06), // Target calorie reached.

	ENABLE_BP_MEASUREMENT_IN_CHS(0x80);

	private final int value;

	private FeatureSwitchId(int value) {
		this.value = value;
	}

	public int getValue() {
		return this.value;
	}
}
