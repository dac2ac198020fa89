package com.teltario.mbsw.vivowatch_2.libs.device.watch.watch02;

import android.util.Log;

import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.model.DeviceModel;

public class FeatureLanguage {
	/**
	 * All three arrays share the same entries at indexes 0 to 8, so those indexes mean the same
	 * language in each; only this array has no index 9.
	 */
	private static final String[] mLanguageArrayOld = { 
										"English",
										"\u7e41\u9ad4\u4e2d\u6587",
										"\u7b80\u4f53\u4e2d\u6587",
										"\u65e5\u672c\u8a9e",
										"Deutsch",
										"Espa\u00f1ol",
										"Fran\u00e7ais",
										"Italiano",
										"\u0420\u0443\u0441\u0441\u043a\u0438\u0439 \u044f\u0437\u044b\u043a" };

	public static float BP_FW_SUPPORT_VIET_VERSION = 1.8f;
	public static float SP_FW_SUPPORT_CZ_VERSION = 1.95f;
	/**
	 * Index 9 differs between the SP and BP arrays, so a stored index 9 names a different language
	 * depending on the paired model.
	 */
	private static final String[] mSPLanguageArray={
			"English",
			"\u7e41\u9ad4\u4e2d\u6587",
			"\u7b80\u4f53\u4e2d\u6587",
			"\u65e5\u672c\u8a9e",
			"Deutsch",
			"Espa\u00f1ol",
			"Fran\u00e7ais",
			"Italiano",
			"\u0420\u0443\u0441\u0441\u043a\u0438\u0439 \u044f\u0437\u044b\u043a",
			"Ti\u1ebfng Vi\u1ec7t"};
	private static final String[] mBPLanguageArray={
			"English",
			"\u7e41\u9ad4\u4e2d\u6587",
			"\u7b80\u4f53\u4e2d\u6587",
			"\u65e5\u672c\u8a9e",
			"Deutsch",
			"Espa\u00f1ol",
			"Fran\u00e7ais",
			"Italiano",
			"\u0420\u0443\u0441\u0441\u043a\u0438\u0439 \u044f\u0437\u044b\u043a",
			"\u010ce\u0161tina"};

	/**
	 * Get languages name array.
	 * 0: English
	 * 1: 繁體中文
	 * 2: 简体中文
	 * 3: 日本語
	 * 4: Deutsch
	 * 5: Español
	 * 6: Français
	 * 7: Italiano
	 * 8: Русский язык
	 * 9: Čeština(for BP)
	 * 9: Tiếng Việt(for SP)
	 * @param byPairedModel If true, return the array for the paired BP or SP model; otherwise the old array.
	 */
	public static final String[] getLanguageArray(boolean byPairedModel){

		// With byPairedModel false, or a paired model that is neither BP nor SP, the nine-entry old array
		// is returned. The shared static array itself is returned, so a write into it changes it
		// for every caller.
		String[] result;
		if(UserConfigs.getInstance().getPairedWatchModelId().equals(DeviceModel.VIVOWATCH_BP.getModel()) && byPairedModel) {
			result = mBPLanguageArray;
		}
		else if(UserConfigs.getInstance().getPairedWatchModelId().equals(DeviceModel.VIVOWATCH_SP.getModel()) && byPairedModel) {
			result = mSPLanguageArray;
		}
		else  {
            result = mLanguageArrayOld;
        }
		return result;
	}

	/**
	 * Get language name from index.
	 * 0: English
	 * 1: 繁體中文
	 * 2: 简体中文
	 * 3: 日本語
	 * 4: Deutsch
	 * 5: Español
	 * 6: Français
	 * 7: Italiano
	 * 8: Русский язык
	 * 9: Čeština(for BP)
	 * 9: Tiếng Việt(others)
	 *
	 * @return Empty String if invalid args.
	 */
	public static final String getLanguageName(int index) {
		String[] langArray;
		// Any paired model other than BP uses the SP array here, while getLanguageArray uses the
		// old array for such models.
		if(UserConfigs.getInstance().getPairedWatchModelId().equals(DeviceModel.VIVOWATCH_BP.getModel())){
            langArray = mBPLanguageArray;
        }
        else {
            langArray = mSPLanguageArray;
        }

		// Out-of-range indexes, including 9 on a nine-entry list, give "".
		if(index < 0 || langArray.length <= index) {
            return "";
        }
		return new String(langArray[index]);
	}
	
	/**
	 * Get language index from name.
	 * 
	 * 0: English
	 * 1: 繁體中文
	 * 2: 简体中文
	 * 3: 日本語
	 * 4: Deutsch
	 * 5: Español
	 * 6: Français
	 * 7: Italiano
	 * 8: Русский язык
	 * 9: Čeština(for BP)
	 * 9: Tiếng Việt(others)
	 * 
	 * @return 0 if invalid args and name.
	 */
	public static final int getLanguageIndex(String name) {
		String[] langArray;
		if(UserConfigs.getInstance().getPairedWatchModelId().equals(DeviceModel.VIVOWATCH_BP.getModel())){
			langArray = mBPLanguageArray;
		}
		else {
			langArray = mSPLanguageArray;
		}

		
		// Null and unmatched names both return 0, which is also the index of the first entry, so a
		// 0 result cannot tell a failure from a real match.
		if(name == null) {
			Log.w("02/FeatureLang", "[getLangIndex] Null arg.");
			return 0;
		}
		
		for(int i = 0; i < langArray.length; i++) {
			// Names must match exactly, case included.
			if(langArray[i].equals(name)) {
				return i;
			}
		}
		
		Log.w("02/FeatureLang", "[getLangIndex] Not matched name.");
		return 0;
	}
}
