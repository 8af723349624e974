package com.synebex.BohraCalendar;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
