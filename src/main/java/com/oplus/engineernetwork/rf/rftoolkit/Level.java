/*
 * Maps integer codes 0 to 3, and level names in any case, to levels; input that matches nothing
 * gives UNKNOWN.
 */
package com.oplus.engineernetwork.rf.rftoolkit;

public enum Level {
    LOW(0x0),
    MID(0x1),
    HIGH(0x2),
    UNKNOWN(0x3);

    public int code;

    private Level(int code) {
        this.code = code;
    }

    static public Level fromCode(int level) {
        Level[] levels = Level.values();
        for (int i = 0; i < levels.length; i++) {
            if (levels[i].code == level) {
                return levels[i];
            }
        }
        return Level.UNKNOWN;
    }

    /**
     * Surrounding spaces and letter case are ignored, so " mid " gives MID; a null name throws
     * NullPointerException instead of returning UNKNOWN.
     */
    static public Level fromName(String name) {
        try {
            return Enum.valueOf(Level.class, name.trim().toUpperCase());
        } catch (IllegalArgumentException e) {
            return Level.UNKNOWN;
        }
    }
}
