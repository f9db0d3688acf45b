package com.garsalia.deirvlonelectronicssingle;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Applies a language code ("en", "az", "ru") to the default locale and to the context's
 * resources, as TimeTable.setApplicationLocale does for its own screen.
 */
public class LocaleHelper
{
    public static void setLocale(Context context, String lng)
    {
        Locale locale = new Locale(lng.toLowerCase());
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
