package com.lorveria.geodata.model;

import org.json.JSONObject;

/**
 * Geodata item sent to the ingest API (location sample, visit or trace), with the consents it was
 * gathered under.
 */
public interface Exportable {

    /**
     * @param salt user salt, hashed into the event ids
     * @return the item as sent to the ingest API
     */
    JSONObject toJson(String salt);

    boolean isConsentMedia();

    boolean isConsentData();
}
