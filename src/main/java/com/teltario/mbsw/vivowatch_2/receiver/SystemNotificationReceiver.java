/*
 * Forwards phone call state changes and incoming SMS messages to the paired watch through
 * Watch02BleAPI. A ringing call sends the caller's contact name, or the number when no contact
 * matches. Idle and off-hook states send a removal message, but only when hasEndCallFeature allows
 * it. An SMS is forwarded only when SMS notification is enabled in UserConfigs and the API's
 * flag_EnableNotify is set. Only the first PDU is read, and its timestamp is formatted as a
 * compact date-time string.
 */
package com.teltario.mbsw.vivowatch_2.receiver;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.teltario.mbsw.vivowatch_2.MainApplication;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.DeviceInfo02;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.Watch02BleAPI;
import com.teltario.mbsw.vivowatch_2.libs.room.daily.DailyDataRepository;
import com.teltario.mbsw.vivowatch_2.libs.work.watch.SetNotifyMsgTaskWork;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

import java.util.Calendar;
import java.util.Locale;

public class SystemNotificationReceiver extends BroadcastReceiver {
	private static final String TAG = Tag.Companion.getHEADER()+ SystemNotificationReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// Broadcasts with no intent or no action are ignored.
			if (intent == null) {
				return;
			}

			if (intent.getAction() == null) {
				return;
			}

			String strReceiverAction = intent.getAction();
			if (strReceiverAction.equals("android.intent.action.PHONE_STATE")) {
				String strPhoneState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
				// A missing state extra makes this throw, and the outer catch logs it.
				if (strPhoneState.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
					Log.d(TAG, "Phone is ringing");
					// The number can be null when the app lacks call-log access. The name then
					// stays "Call".
					String strRringingNumber0 = intent.getExtras().getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
					String strRringingNumber1 = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
					Log.d(TAG, String.format("[onReceive.Ringing] %s, %s.", String.valueOf(strRringingNumber0), String.valueOf(strRringingNumber1)));
					String strIncomingName = "Call";
					if (strRringingNumber1 != null) {
						strIncomingName = getContactName(context, strRringingNumber1);
						Log.v(TAG, String.format("[onReceive.Ringing] IncomingName = %s.", String.valueOf(strIncomingName)));
						// Fall back to the number when no contact matches
						if (strIncomingName == null) {
							strIncomingName = strRringingNumber1;
						} else if (strIncomingName.length() > 16) {
							strIncomingName = strIncomingName.substring(0,15);
						}
					}
					else {
						Log.w(TAG, "[onReceive.Ringing] Null incomingNumber.");
					}
					sendPhoneCallNotification(1, strIncomingName);
				}
				else if (strPhoneState.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
					Log.d(TAG, "Phone is idle");
					// Idle and off-hook carry no name. Whether anything is sent depends on
					// hasEndCallFeature.
					sendPhoneCallNotification(0, "");
				}
				else if (strPhoneState.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
					Log.d(TAG, "Phone is off hook");
					sendPhoneCallNotification(2, "");
				}
			}
			else if (strReceiverAction.equals("android.provider.Telephony.SMS_RECEIVED")) {
				Log.d(TAG, "sms received");
				try {
					UserConfigs configs = UserConfigs.getInstance();
					// The check comes before parsing, so disabled SMS forwarding costs no PDU
					// decoding or contact lookup.
					if (false == configs.getSMSEnabled()) {
						Log.d(TAG, "[onReceive] Received SMS, but Notification is disabled.");
						return;
					}

					Bundle bundle = intent.getExtras();
					String SmsReceiveTime;
					String SmsSender = "UNKNOWN NUMBER";
					String SmsSenderName = "";
					String SmsContent;

					if (bundle != null) {
						Log.d(TAG, "[onReceive.SMS] Received.");
						final Object[] pdusObj = (Object[]) bundle.get("pdus");
						// The array is sized for every PDU, but only index 0 is decoded. For a
						// multi-part message, only the first part's body and sender are sent. A
						// bundle without "pdus" throws here, and the inner catch logs it.
						SmsMessage[] message = new SmsMessage[pdusObj.length];

						if (pdusObj.length > 0) {
							message[0] = SmsMessage.createFromPdu((byte[]) pdusObj[0]);

							Calendar localCalendar = Calendar.getInstance();
							localCalendar.clear();
							localCalendar.setTimeInMillis(message[0].getTimestampMillis());
							// Builds the time as four year digits, then two-digit month, day,
							// hour, minute and second, with "T" between the date and the time. A
							// message at 9:05:07 ends in T090507. Calendar months start at 0,
							// hence the +1.
							SmsReceiveTime =
								localCalendar.get(Calendar.YEAR) +
								String.format(Locale.getDefault(), "%02d", localCalendar.get(Calendar.MONTH) + 1) +
								String.format(Locale.getDefault(), "%02d", localCalendar.get(Calendar.DAY_OF_MONTH)) +
								"T" +
								String.format(Locale.getDefault(), "%02d", localCalendar.get(Calendar.HOUR_OF_DAY)) +
								String.format(Locale.getDefault(), "%02d", localCalendar.get(Calendar.MINUTE)) +
								String.format(Locale.getDefault(), "%02d", localCalendar.get(Calendar.SECOND));
							SmsSender = message[0].getDisplayOriginatingAddress();
							// The contact name replaces the number only when the lookup finds one.
							// Otherwise the raw address is sent.
							if (SmsSender == null) { SmsSender = "UNKNOWN NUMBER"; } else {
								SmsSenderName = getContactName(context, SmsSender);
								if (SmsSenderName != null) { SmsSender = SmsSenderName; }
							}
							SmsContent = message[0].getDisplayMessageBody();
						} else {
							// abnormal, no SMS
							return;
						}
					} else {
						// abnormal, no SMS
						return;
					}

					// This flag is checked only after parsing, so a message can be fully decoded
					// and then dropped.
					if (Watch02BleAPI.getInstance().flag_EnableNotify == false) {
						return;
					}

					// The SMS is sent in the OTHER category with "SMS" as its title and the sender
					// as its subtitle.
					Watch02BleAPI.getInstance().sendNotificationMsg(SetNotifyMsgTaskWork.CategoryId.OTHER, "SMS", SmsSender, "", SmsReceiveTime, SmsContent);
				}
				catch (Exception ex) {
					Log.e(TAG, "[onReceiver.SMS] ex: " + ex.toString());
				}
			}

		} catch (Exception ex) {
			Log.e(TAG, "[onReceiver] ex: "+ex.toString());
		}
	}



	//============================================================================
	// internal Functions
	//============================================================================
	public static String getContactName(Context context, String phoneNumber) {
		String contactName = null;
		try {
			ContentResolver contentResolver = context.getContentResolver();

			String [] projection={ContactsContract.PhoneLookup.DISPLAY_NAME,ContactsContract.Contacts._ID};
			Uri uri= Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
			Cursor cursor =context.getContentResolver().query(uri,projection,null,null,null);

			if(cursor!=null){
				if(cursor.moveToFirst()){
					contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
				}
				cursor.close();
			}
		} catch (Exception ex) {
			contactName = null;
			Log.e(TAG, "[getContactName] ex: " + ex.toString());
		}

		return contactName;
	}

	/**
	 * Ringing (1) sends the name as both title and subtitle. Any other action sends the fixed
	 * removal strings, and only when hasEndCallFeature is true.
	 */
	private void sendPhoneCallNotification(int iAction, String strIncomingName) {
		// iAction; 0:IDLE, 1:RINGING, 2: OFFHOOK.
		try {
			// A null name is replaced with "--" so the watch message always has a title.
			if (strIncomingName == null) {
				strIncomingName = "--";
			}
			if (1 == iAction) {
				Watch02BleAPI.getInstance().sendNotificationMsg(SetNotifyMsgTaskWork.CategoryId.INCOMING_CALL, strIncomingName, strIncomingName,
						"", "", "");
			}
			else if (hasEndCallFeature()) {
				Watch02BleAPI.getInstance().sendNotificationMsg(SetNotifyMsgTaskWork.CategoryId.INCOMING_CALL,
						"mobilephone", "remove incoming call",
						"", "", "");
			}
		} catch (Exception ex) {
			Log.e(TAG, "[sendPhoneCallNotification] ex: "+ex.toString());
		}
	}

	/**
	 * Returns false when the paired watch has no stored device info. For model HC-A04, the MCU
	 * firmware version must parse to a float strictly above 2.41: "2.42" passes, "2.41" fails, and
	 * "--" means unknown and fails. Because the comparison is numeric, "2.5" passes but "2.100"
	 * (2.1) fails. A version that is not a number throws, and the catch in
	 * sendPhoneCallNotification means nothing is sent. All other models return true.
	 */
	private boolean hasEndCallFeature(){
		final String strBSL_Version = "2.41";
		boolean bHasFeature = false;
		DailyDataRepository repo = new DailyDataRepository(MainApplication.Companion.applicationContext());
		// query device info from db
		DeviceInfo02 table_device_info = repo.queryDeviceInfoEntityByDeviceId(UserConfigs.getInstance().getPairedWatchSerialNumber());
		if(table_device_info != null){
			if(UserConfigs.getInstance().getPairedWatchModelId().equals("HC-A04")){
				// check bsl version
				String strBslVersion = table_device_info.getMcuFwVersion();
				if(!strBslVersion.equals("--") && Float.parseFloat(strBslVersion) > Float.parseFloat(strBSL_Version)){
					bHasFeature = true;
				}
			}else{
				bHasFeature = true;
			}
		}
		return bHasFeature;
	}
}
