package com.norvario.core.stub;

import android.app.Application;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Method;

/**
 * The app's process under Robolectric (robolectric.properties): at each test's end it closes the
 * activity that Phone.start() made, so that work arriving late can't lay it out in the next test.
 */
public class PhoneApplication extends Application implements TestLifecycleApplication {
    @Override
    public void beforeTest(Method method) {}

    @Override
    public void prepareTest(Object test) {}

    @Override
    public void afterTest(Method method) {
        Phone.close();
    }
}
