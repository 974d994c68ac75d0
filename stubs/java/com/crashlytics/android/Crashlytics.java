// Stand-in for Crashlytics: a kit that does nothing.
package com.crashlytics.android;

public class Crashlytics {
}
