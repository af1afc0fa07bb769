// Stand-in for the Crashlytics kit, which no registry serves: a kit that sends no reports.
package com.crashlytics.android;

/**
 * Empty here, unlike the real kit's class, which has static methods such as log and logException.
 */
public class Crashlytics {
}
