package com.lorribex.helpers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ValidationHelperTest {
    @Test
    public void emailNeedsNameAtAndDomain() {
        assertTrue(ValidationHelper.isValidEmailAddress("driver@example.com"));
        assertFalse(ValidationHelper.isValidEmailAddress("driver@"));
        assertFalse(ValidationHelper.isValidEmailAddress(""));
        assertFalse(ValidationHelper.isValidEmailAddress(null));
    }
}
