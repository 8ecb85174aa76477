/*
 * Parsing the literal yields true, so Logger starts at DEBUG and prints every level.
 */
package com.dalvoza.ble;

public final class DebugFlags {
    public static final boolean debug = Boolean.parseBoolean("true");
}
