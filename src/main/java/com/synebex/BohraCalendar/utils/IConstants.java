/*
 * Shared constants: a debug flag that gates logging, screen codes passed to
 * AppScreenManager.showScreen, and string tags.
 */
package com.synebex.BohraCalendar.utils;

public class IConstants {
    /**
     * A mutable Boolean, unboxed wherever it is tested, so it can be switched at runtime.
     */
    public static Boolean _DEBUG = false;
    public static final int SCREEN_NOT_SET = -1;
    public static final int MAIN_MENU = 1;
    public static final int GREGORIAN_CAL = 2;
    public static final int HIJRI_CAL = 3;
    public static final int EVENTS = 4;
    public static final int SETTINGS = 5;
    public static String TAG_GREGORIAN = "greogorian";
    public static String TAG_HIJRI = "hijri";
    public static String TAG_EVENTS = "event";
    public static String TAG_ADD_EVENTS = "addevent";
    public static String TAG_EDIT_EVENTS = "editevent";
    public static String TAG_SETTINGS = "setting";
    public static String TAG_GREG_DATEPICKER = "gdatepicker";
    public static String TAG_HIJRI_DATEPICKER = "hdatepicker";

}
