// A working replacement of MultiLanguages (com.github.jokar.multilanguages.library.MultiLanguage), written for
// this project from its calls; not the vendor's code.
package com.github.jokar.multilanguages.library;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

public final class MultiLanguage {
    /** The language the app uses everywhere (its requests send "zh_CN"). */
    private static final Locale APP_LOCALE = Locale.SIMPLIFIED_CHINESE;

    private MultiLanguage() {
    }

    /** The context that activities and services attach, its resources in the app's language. */
    public static Context setLocal(Context context) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(APP_LOCALE);
        return context.createConfigurationContext(configuration);
    }
}
