package com.ralvenia.sdk.activity;

public interface StreamInterface {
    /**
     * Only ENABLED and DISABLED reach listeners. LOCKED blocks enable and disable requests until
     * UNLOCKED.
     */
    public static enum Decoding_Status {
        ENABLED,            // Decodage d'un code
        DISABLED,           // Decodage en attente d'un code
        LOCKED,             // Décodage verrouillé
        UNLOCKED            // Décodage déverrouillé
    }

    void setSDKAudioEnabled(boolean audioEnabled);

    void setSDKAddViewFromXml(int resource, Object... attributes);

    void setSDKVibrator(boolean vibrate);

    void setSDKSecurity(String hash, String securityKey);

    boolean getSDKVibrator();

    boolean getSDKNoSensor();
}
