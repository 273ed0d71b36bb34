/*
 * Keeps the app's chosen language in private preferences and builds a Context whose configuration
 * uses the matching Locale. A separate flag records whether the user has ever chosen; until then
 * "en" is used in place of the stored value. setLocale also passes its result through
 * AppearanceManager.apply, so language and night mode are applied together, while setNewLocale
 * saves and applies only the language.
 */
package com.teltario.ultradrivecloud.cn.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.Locale;

public class LocaleManager {

    private static final String KEY_LANGUAGE = "app_language";
    private static final String KEY_LANGUAGE_SET = "app_language_set";

    private static final String PREFS_NAME = "app_language_prefs";

    public static Context setLocale(Context c) {
        SharedPreferences shared = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        boolean isLanguageSet = shared.getBoolean(KEY_LANGUAGE_SET, false);
        String language = shared.getString(KEY_LANGUAGE, "");
        // Before any choice, the stored string is ignored, so a first launch shows English
        // whatever the system language is.
        if (!isLanguageSet)
            language = "en";  // 首次默认显示英文
        Context ctx = updateResources(c, language);
        return AppearanceManager.apply(ctx);
    }

    public static Context setNewLocale(Context c, String language) {
        saveLanguage(c, language);
        SharedPreferences shared = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // apply writes in the background but updates the in-memory values at once, so a
        // getLanguage call right after already sees the new choice.
        shared.edit().putBoolean(KEY_LANGUAGE_SET, true).apply();
        return updateResources(c, language);
    }

    public static String getLanguage(Context c) {
        SharedPreferences shared = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        boolean isLanguageSet = shared.getBoolean(KEY_LANGUAGE_SET, false);
        String language = shared.getString(KEY_LANGUAGE, "");
        if (!isLanguageSet)
            return "en";  // 首次默认显示英文
        return language;
    }

    private static void saveLanguage(Context c, String language) {
        SharedPreferences shared = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        shared.edit().putString(KEY_LANGUAGE, language).apply();
    }

    private static Context updateResources(Context context, String language) {
        Locale locale;
        // 无选择语言执行跟随系统语言
        if (TextUtils.isEmpty(language)) {
            locale = Resources.getSystem().getConfiguration().getLocales().get(0);
        } else {
            // 手动选择语言执行手动选择语言
            if (language.equals("zh")) {
                locale = Locale.SIMPLIFIED_CHINESE; // 因为 LocaleManager 中存取的是 language ，要转换为 Locale
            } else {
                locale = Locale.US;
            }
        }
        // This changes the process-wide default, which also affects Locale-dependent formatting
        // elsewhere in the app.
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    public static boolean isZh(Context c) {
        return getLanguage(c).equals("zh");
    }

}
