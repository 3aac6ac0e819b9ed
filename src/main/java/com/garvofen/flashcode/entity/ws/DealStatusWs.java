/*
 * Holds a deal status answer from the web service, with Jackson binding each snake_case key to one
 * field and skipping any others. The three identifiers are ints, so a missing key reads back as 0
 * and cannot be told apart from a real 0.
 */
package com.garvofen.flashcode.entity.ws;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Web service response.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DealStatusWs implements Serializable {

    @JsonProperty("iddeal_use")
    protected int idDealUse;

    @JsonProperty("iddeal")
    protected int idDeal;

    @JsonProperty("external_id")
    protected int externalId;

    /**
     * The "status" key is stored under the name statusLabel, so the JSON name and the Java name
     * differ here.
     */
    @JsonProperty("status")
    protected String statusLabel;

    public int getIdDealUse() {
        return idDealUse;
    }

    public void setIdDealUse(int idDealUse) {
        this.idDealUse = idDealUse;
    }

    public int getIdDeal() {
        return idDeal;
    }

    public void setIdDeal(int idDeal) {
        this.idDeal = idDeal;
    }

    public int getExternalId() {
        return externalId;
    }

    public void setExternalId(int externalId) {
        this.externalId = externalId;
    }

    public String getStatusLabel() {
        return statusLabel;
    }

    public void setStatusLabel(String statusLabel) {
        this.statusLabel = statusLabel;
    }
}
