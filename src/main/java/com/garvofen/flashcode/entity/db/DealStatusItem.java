/*
 * Stores one deal-use status record as an ORMLite row, built from a web-service DealStatusWs by a
 * static factory that copies its four fields.
 */
package com.garvofen.flashcode.entity.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.garvofen.flashcode.entity.ws.DealStatusWs;
import com.garvofen.flashcode.exception.TechnicalException;

import java.io.Serializable;
import java.text.ParseException;

@DatabaseTable
public class DealStatusItem implements Serializable {

    /**
     * idDealUse is the primary key and comes from the server instead of being generated, so two
     * records with the same idDealUse cannot be stored as separate rows.
     */
    @DatabaseField(id = true, unique = true)
    protected int idDealUse;
    @DatabaseField
    protected int idDeal;
    @DatabaseField
    protected int externalId;
    @DatabaseField
    protected String statusLabel;

    public DealStatusItem() {
    }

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

    /**
     * Copies idDealUse, idDeal, externalId and statusLabel one-for-one with no checks. A zero
     * idDealUse from the server becomes a key of 0.
     */
    public static DealStatusItem getDealItemStatusFromDealStatusWs(DealStatusWs dealWs) throws ParseException, TechnicalException {

        DealStatusItem dealStatusItem = new DealStatusItem();
        dealStatusItem.setIdDealUse(dealWs.getIdDealUse());
        dealStatusItem.setIdDeal(dealWs.getIdDeal());
        dealStatusItem.setExternalId(dealWs.getExternalId());
        dealStatusItem.setStatusLabel(dealWs.getStatusLabel());

        return dealStatusItem;
    }
}
