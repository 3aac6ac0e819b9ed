/*
 * Holds the two geo consent purposes, each with the integer id that valueOf maps back; any id
 * other than 1 or 2 yields UNDEFINED rather than an exception.
 */
package com.k.basemanager.Privacy;

public class GEOConsent {
    public static enum Purpose {
        GEOMEDIA(1), GEODATA(2), UNDEFINED(-1);

        private final int id;

        Purpose(int id) {
            this.id = id;
        }

        public final int getId() {
            return id;
        }

        static public Purpose valueOf(int param) {
            switch (param) {
                case 1:
                    return Purpose.GEOMEDIA;
                case 2:
                    return Purpose.GEODATA;
                default:
                    return UNDEFINED;
            }
        }
    }

}
