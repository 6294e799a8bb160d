/*
 * Relaxes Robolectric's service-intent check to the framework's target-SDK rule, so this app can
 * start a service with an implicit intent.
 */
package com.oppo.safe;

import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The host's part for service intents: Robolectric's ShadowContextImpl refuses every implicit
 * service intent, while the platform refuses them only for apps that target Lollipop or later
 * (this one targets 17, so RealTimeMonitorReceiver's intent with just an action is delivered by
 * its filter). This shadow, set for all tests in robolectric.properties, applies the platform's
 * rule; the started intent is recorded as before.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class PlatformServiceIntents extends ShadowContextImpl {

    @Override
    protected void validateServiceIntent(Intent service) {
        // For example, targetSdkVersion 17 is below LOLLIPOP (21), so the shadow's check is
        // skipped and the intent is accepted; at 21 or above it is rejected as before.
        if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion
                >= Build.VERSION_CODES.LOLLIPOP) {
            super.validateServiceIntent(service);
        }
    }
}
