/*
 * Single-method callback contract that hands one string value to its implementer.
 */
package com.dorneRa.Helper;

public interface PassData {
    void passDataToActivity(String someValue);

}
