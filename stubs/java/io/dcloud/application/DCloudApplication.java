package io.dcloud.application;

import android.app.Application;

/**
 * Stand-in for the DCloud uni-app runtime's Application, the host engine that is not served here:
 * a plain Application, nothing more.
 */
public class DCloudApplication extends Application {
}
