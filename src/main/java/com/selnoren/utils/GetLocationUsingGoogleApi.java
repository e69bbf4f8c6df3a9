package com.selnoren.utils;

public class GetLocationUsingGoogleApi {
    public static int MIN_LOCATION_RADIUS;
    public static int MIN_LOCATION_CHECK_COUNT;
}
