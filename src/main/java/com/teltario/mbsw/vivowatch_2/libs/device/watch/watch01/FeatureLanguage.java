/*
 * Maps a language index to its display name in a fixed table of 13 entries.
 */
package com.teltario.mbsw.vivowatch_2.libs.device.watch.watch01;

import androidx.annotation.NonNull;

public class FeatureLanguage
{
    private static final String[] mLanguageArray = { "English","繁體中文","Deutsch","Français","Italiano","Español","Português","Türkçe","繁體中文(中文日期)","简体中文","日本語","Русский язык", "한국어"};

    /**
     * Returns the internal array itself, so writes by a caller change the shared table.
     */
    public static final String[] getLanguageArray()
    {
        return mLanguageArray;
    }


    @NonNull
    public static final String getLanguageName(int keyId)
    {
        // Valid indexes are 0 to 12; for example, 13 or -1 both return an empty string.
        return (keyId >= 0 && mLanguageArray.length > keyId) ? new String(mLanguageArray[keyId]) : "";
    }

}
