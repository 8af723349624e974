/*
 * Callback by which NMainMenu asks its host to switch between IConstants screen codes.
 */
package com.synebex.BohraCalendar.utils;

public interface AppScreenManager {
    public void showScreen(int currentscreen, int nextscreen);
}
