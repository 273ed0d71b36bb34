/*
 * Reports the first locale of the device's default locale list and loads the bundled area.json
 * asset into a CountryInfo with Gson. The parsed result is kept in a static field, so
 * getCountryList returns the last successful parse when a later read fails, or null if none has
 * succeeded.
 */
package com.teltario.ultradrivecloud.cn.util;

import android.content.Context;
import android.os.LocaleList;

import com.google.gson.Gson;
import com.teltario.ultradrivecloud.cn.model.CountryInfo;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

public class CountryUtil {

    private static CountryInfo countryInfo ;

    /**
     * 得到国家code
     */
    public static String getCountryCode(){
        // Index 0 is the user's top-priority locale; getCountry returns an empty string when that
        // locale has no region.
        Locale locale = LocaleList.getDefault().get(0);
        return  locale.getCountry();
    }

    /**
     * 得到当前Locale
     */
    public static Locale getLocaleInfo(){
        Locale locale = LocaleList.getDefault().get(0);
        return  locale;
    }

    public static CountryInfo getCountryList(Context context) {
        String resultString = "";
        try {
            InputStream inputStream = context.getAssets().open("area.json");
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            StringBuffer stringBuffer = new StringBuffer();
            String stringLine = null;
            while ((stringLine = bufferedReader.readLine()) != null) {
                stringBuffer.append(stringLine);
            }
            bufferedReader.close();
            resultString = stringBuffer.toString();
            // Lines were joined without separators, which JSON parsing accepts because newlines
            // are only whitespace between tokens.
            countryInfo =  new Gson().fromJson(resultString,CountryInfo.class) ;
        } catch (Exception e) {
        }
        return countryInfo;
    }

}
