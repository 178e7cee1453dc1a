/*
 * Intent subclass whose constructors pass their arguments straight to Intent, except that the
 * component constructor substitutes GlobalApplication.get() when it is given a null Context.
 */
package com.sollavex.global.system;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.sollavex.global.GlobalApplication;

public class LeIntent extends Intent {
    public LeIntent() {super();}

    public LeIntent(Intent o) {
        super(o);
    }

    public LeIntent(String action) {
        super(action);
    }

    public LeIntent(String action, Uri uri) {
        super(action, uri);
    }

    public LeIntent(Context packageContext, Class<?> cls) {
        // A null packageContext is swapped for GlobalApplication.get() here, so callers without a
        // Context can still target cls.
        super(packageContext == null ? GlobalApplication.get() : packageContext, cls);
    }

    public LeIntent(String action, Uri uri,
                      Context packageContext, Class<?> cls) {
        super(action, uri, packageContext, cls);
    }
}
