/*
 * Stores the signed-in user's email and the paired watch's MAC address, name and battery value in
 * one private SharedPreferences file, so the values survive restarts and every UserConfigs
 * instance reads the same data. Each setter commits its single key at once, and each getter
 * returns a fixed default when its key was never written.
 */
package com.teltario.mbsw.vivowatch_2.service.lib.UserConfigs;

import android.content.Context;
import android.content.SharedPreferences;

public class UserConfigs {
	private static final String VIVO_USER_USERCONFIGS = "vivo_user_userconfigs";
	private SharedPreferences m_spfs;
	private static final String LOGIN_USER_EMAIL = "LoginUserEmail";
	private static final String PAIRED_DEVICE_MAC_ADDRESS = "PairedDeviceMacAddress";
	private static final String PAIRED_DEVICE_NAME = "PairedDeviceName";
	private static final String PAIRED_DEVICE_BATTERY = "PairedDeviceBattery";
	
	public UserConfigs(Context context) {
		m_spfs = context.getSharedPreferences(VIVO_USER_USERCONFIGS, Context.MODE_MULTI_PROCESS | Context.MODE_PRIVATE);
	}
	
	public void setLoginUserEmail(String userEmail) {
		m_spfs.edit().putString(LOGIN_USER_EMAIL, userEmail).commit();
	}
	
	public String getLoginUserEmail() {
		return m_spfs.getString(LOGIN_USER_EMAIL, "demo.user@mail.example");
	}
	
	public void setPairedDeviceMacAddress(String address) {
		m_spfs.edit().putString(PAIRED_DEVICE_MAC_ADDRESS, address).commit();
	}
	
	public String getPairedDeviceMacAddress() {
		// An empty string means no device has been paired; BluetoothLeManager checks for exactly
		// this value before it uses the address.
		return m_spfs.getString(PAIRED_DEVICE_MAC_ADDRESS, "");
	}
	
	public void setPairedDeviceName(String name) {
		m_spfs.edit().putString(PAIRED_DEVICE_NAME, name).commit();
	}
	
	public String getPairedDeviceName() {
		return m_spfs.getString(PAIRED_DEVICE_NAME, "");
	}
	
	public void setPairedDeviceBattery(int voltage) {
		m_spfs.edit().putInt(PAIRED_DEVICE_BATTERY, voltage).commit();
	}
	
	public int getPairedDeviceBattery() {
		return m_spfs.getInt(PAIRED_DEVICE_BATTERY, 0);
	}	
}
