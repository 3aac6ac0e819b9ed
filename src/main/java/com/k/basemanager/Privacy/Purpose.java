/*
 * Numbers the five IAB purposes 1 to 5 to match their one-based character positions in a parsed
 * purpose string. valueOf maps a number back and returns UNDEFINED (-1) for anything outside 1 to
 * 5.
 */
package com.k.basemanager.Privacy;

public enum Purpose {
    STORAGE_AND_ACCESS(1),
    PERSONALIZATION(2),
    AD_SELECTION(3),
    CONTENT_DELIVERY(4),
    MEASUREMENT(5),
    UNDEFINED(-1)
    ;

    private final int id;
    Purpose(int id) { this.id = id; }

    public final int getId() { return id; }
    static public Purpose valueOf(int param)
    {
        switch (param)
        {
            case 1: return Purpose.STORAGE_AND_ACCESS;
            case 2: return Purpose.PERSONALIZATION;
            case 3: return Purpose.AD_SELECTION;
            case 4: return Purpose.CONTENT_DELIVERY;
            case 5: return Purpose.MEASUREMENT;
            default: return UNDEFINED;
        }
    }

}
