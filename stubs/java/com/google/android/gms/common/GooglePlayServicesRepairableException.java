// Plain stand-in for com.google.android.gms.common.GooglePlayServicesRepairableException
// (play-services-basement): Google Play services are not on this host and their client libraries are not
// served here.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
