package com.dorneRa.Helper;

/** The app flavour that picks the social links in socialurl. */
public class Constants {
    public static final String APP_TYPE = "iradar";
}
