package com.k.basemanager.SdkParameter;

import java.util.ArrayList;

/**
 * SDK parameters as the server sends them, in order: each a key, a type (string, bool, int, long,
 * float or string_dictionary) and a value written as a string.
 */
public class SdkParameters extends ArrayList<SdkParameters.SdkParameterEntry> {

    public static class SdkParameterEntry {
        private String mKey;
        private String mType;
        private String mValue;

        public SdkParameterEntry(String key, String type, String value) {
            mKey = key;
            mType = type;
            mValue = value;
        }

        public String getKey() { return mKey; }

        public String getType() { return mType; }

        public String getValue() { return mValue; }
    }
}
