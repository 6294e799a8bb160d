/*
 * Stand-in: the virus engine SDK's entry point. Not part of the app. init() keeps the class of the
 * app's service, which TMSBootReceiver starts on boot; this stand-in needs none of the engine
 * options that the app leaves null.
 */
package com.tencent.tmsecure.common;

import android.app.Service;
import android.content.Context;

public final class TMSApplication {

    private static Class<? extends Service> sServiceClass;

    private TMSApplication() {
    }

    public static void init(Context context, Class<? extends Service> serviceClass, Object option,
            Object extra) {
        sServiceClass = serviceClass;
    }

    static Class<? extends Service> getServiceClass() {
        return sServiceClass;
    }
}
