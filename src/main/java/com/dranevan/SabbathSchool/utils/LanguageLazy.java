/*
 * Builds a value lazily with the given Callable and rebuilds it whenever the application's active
 * language differs from the one it was built for.
 */
package com.dranevan.SabbathSchool.utils;

import android.content.Context;

import com.dranevan.SabbathSchool.MyApplication;

import java.util.concurrent.Callable;

public class LanguageLazy<T>
{
    private final Callable<T> init;
    private final Context context;
    private volatile T item;
    private volatile String language = "INVALID";


    public LanguageLazy(Context context, Callable<T> init)
    {
        this.context = context;
        this.init = init;
    }

    public T get()
    {
        // Checked again inside the lock so only one thread rebuilds. If init throws, the old value
        // and language are kept and the error is rethrown wrapped.
        if (item == null || !language.equals(MyApplication.getActiveLanguage(context))) {
            synchronized (this) {
                String activeLanguage = MyApplication.getActiveLanguage(context);
                if (item == null || !language.equals(activeLanguage)) {
                    try {
                        item = init.call();
                        language = activeLanguage;
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }

        return item;
    }
}
