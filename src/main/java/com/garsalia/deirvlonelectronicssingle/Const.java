/*
 * Holds shared keys: the preferences file name and an intent extra name.
 */
package com.garsalia.deirvlonelectronicssingle;

public class Const
{
    public static final String PREFS_NAME = "GarsaliaElectronics";
    public final static String
            EXTRA_DATA = "extraData";
}
