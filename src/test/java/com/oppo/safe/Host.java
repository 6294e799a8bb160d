/*
 * Gets the Robolectric environment ready before any of the app's activities is built. Every query
 * on the SDK-sandbox feature flags answers false, and each content provider the app reads or
 * writes is registered under its authority. Tests call prepare() before building an activity,
 * because an activity built earlier would read the real flags and find no providers.
 */
package com.oppo.safe;

import com.android.sdksandbox.flags.FeatureFlags;
import com.android.sdksandbox.flags.Flags;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;

import standin.provider.BlacklistProvider;
import standin.provider.CallLogProvider;
import standin.provider.ContactsProvider;
import standin.provider.PermissionsProvider;
import standin.provider.PhoneLocationProvider;
import standin.provider.PrivacyContactsProvider;
import standin.provider.SecureDataProvider;
import standin.provider.SettingsProvider;
import standin.provider.SmsProvider;

/**
 * The host's part before the app runs, as the phone would have it: the SDK-sandbox activity flag
 * off (so that an ActivityGroup can start its child activities under Robolectric) and the other
 * apps' content providers, the stand-ins of stubs/, registered.
 */
public final class Host {

    /**
     * Only the static prepare() is used, so no instance is ever made.
     */
    private Host() {
    }

    public static void prepare() {
        // The handler ignores the method and its arguments and returns false, so each flag method
        // reports its feature as off.
        FeatureFlags off = (FeatureFlags) Proxy.newProxyInstance(FeatureFlags.class.getClassLoader(),
                new Class<?>[] { FeatureFlags.class }, (proxy, method, args) -> false);
        // Flags reads this static field, so its static flag checks now reach the proxy.
        ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", off);

        // Each call builds the provider and registers it under its AUTHORITY, so resolver calls on
        // that authority, from the app or from a test, reach it.
        Robolectric.setupContentProvider(PhoneLocationProvider.class, PhoneLocationProvider.AUTHORITY);
        Robolectric.setupContentProvider(BlacklistProvider.class, BlacklistProvider.AUTHORITY);
        Robolectric.setupContentProvider(PermissionsProvider.class, PermissionsProvider.AUTHORITY);
        Robolectric.setupContentProvider(SecureDataProvider.class, SecureDataProvider.AUTHORITY);
        Robolectric.setupContentProvider(PrivacyContactsProvider.class, PrivacyContactsProvider.AUTHORITY);
        Robolectric.setupContentProvider(SettingsProvider.class, SettingsProvider.AUTHORITY);
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsProvider.AUTHORITY);
        Robolectric.setupContentProvider(CallLogProvider.class, CallLogProvider.AUTHORITY);
        Robolectric.setupContentProvider(SmsProvider.class, SmsProvider.AUTHORITY);
    }
}
