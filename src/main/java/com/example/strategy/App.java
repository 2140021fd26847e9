/*
 * Measures how long the app spent with no started activity and holds the shared FlutterEngine
 * reference. onCreate registers the instance as its own activity lifecycle listener. A count of
 * started activities marks each move to the background (count reaches 0, stopTime recorded) and
 * each return (count back to 1, backgroundDuration computed from stopTime). markStopTime sets
 * stopTime directly, and creating any activity resets backgroundDuration to 0.
 */
package com.example.strategy;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

public class App extends Application implements Application.ActivityLifecycleCallbacks {

    /**
     * Assigned in onCreate, so callers get null before Application.onCreate has run.
     */
    private static volatile App instance;

    public static App getInstance() {
        return instance;
    }

    private FlutterEngine flutterEngine;

    /**
     * Milliseconds from the last stopTime to the next moment the first activity started; 0 until
     * such a return happens.
     */
    public long getBackgroundDuration() {
        return backgroundDuration;
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    public void markStopTime() {
        this.stopTime = System.currentTimeMillis();
    }

    public void setFlutterEngine(FlutterEngine flutterEngine) {
        this.flutterEngine = flutterEngine;
    }

    private long stopTime;
    private long backgroundDuration;
    /**
     * Started-but-not-stopped activities; only the 1 and 0 transitions matter.
     */
    private int activityCount = 0;

    public Context getContext() {
        return getApplicationContext();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        backgroundDuration = 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        activityCount++;
        // Only the activity that brings the count from 0 to 1 marks a return: stop at 10000 ms and
        // start at 13500 ms gives 3500.
        if (activityCount == 1) {
            // stopTime 0 means no background period yet, so a cold start leaves the duration at 0.
            if (stopTime > 0) {
                backgroundDuration = System.currentTimeMillis() - stopTime;
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        activityCount--;
        if (activityCount == 0) {
            stopTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        unregisterActivityLifecycleCallbacks(this);
        stopTime = 0;
        backgroundDuration = 0;
    }
}
