/*
 * Persists one deal as an ORMLite table row and decides, from its stored flags, whether the deal
 * can be checked or reimbursed. Rows are built from a web-service DealWs by the static factory,
 * which copies the web fields across and folds the list of valid barcodes into a single
 * comma-joined string, because the column holds only a string. The reimbursable check also reads
 * shared state from FlashCodeApp: the map of checked deal ids and the app's verdict on a status
 * label. Its result can therefore change while the stored row stays the same.
 */
package com.garvofen.flashcode.entity.db;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.garvofen.flashcode.FlashCodeApp;
import com.garvofen.flashcode.entity.ws.DealWs;
import com.garvofen.flashcode.exception.TechnicalException;

import java.io.Serializable;
import java.text.ParseException;

@DatabaseTable
public class DealItem implements Serializable {

    /**
     * Local primary key that ORMLite fills in on insert; the factory never sets it, so it stays 0
     * on a fresh object, unlike idDeal, which is copied from DealWs.
     */
    @DatabaseField(generatedId = true)
    protected int id;
    /**
     * idDeal is the key that isReimbursable looks up in FlashCodeApp's checked-deal map.
     */
    @DatabaseField
    protected int idDeal;
    @DatabaseField
    protected int externalId;
    @DatabaseField
    protected String provider;
    @DatabaseField
    protected int idDealBrand;
    @DatabaseField
    protected String brand;
    @DatabaseField
    protected String type;
    @DatabaseField
    protected String barcode;
    @DatabaseField
    protected int idCodeFormat;
    @DatabaseField
    protected String format;
    /**
     * Start and end dates are kept as the raw strings from DealWs; nothing here parses or compares
     * them.
     */
    @DatabaseField
    protected String startDate;
    @DatabaseField
    protected String endDate;
    @DatabaseField
    protected String repaymentValue;
    @DatabaseField
    protected String deal;
    @DatabaseField
    protected String description;
    @DatabaseField
    protected String shortDescription;
    @DatabaseField
    protected String smallPicture;
    @DatabaseField
    protected String urlSmallPicture;
    @DatabaseField
    protected String picture;
    @DatabaseField
    protected String urlPicture;
    @DatabaseField
    protected String cgv;
    @DatabaseField
    protected String passbookUrl;

    /**
     * These flag columns hold strings rather than booleans. The checks below treat alreadyUsed and
     * dealExpired as set only when they equal "yes" exactly, so null, "no" and "YES" all count as
     * not set.
     */
    @DatabaseField
    protected String barcodeValidationRequired;
    /**
     * Holds the joined form the factory builds, which starts with a comma, for example ",A,B". It
     * stays null when DealWs had no valid barcodes.
     */
    @DatabaseField
    protected String validBarecodes;
    @DatabaseField
    protected String alreadyUsed;
    @DatabaseField
    protected String dealExpired;
    @DatabaseField
    protected String status;

    public DealItem() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public int getIdDealBrand() {
        return idDealBrand;
    }

    public void setIdDealBrand(int idDealBrand) {
        this.idDealBrand = idDealBrand;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public int getIdCodeFormat() {
        return idCodeFormat;
    }

    public void setIdCodeFormat(int idCodeFormat) {
        this.idCodeFormat = idCodeFormat;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getRepaymentValue() {
        return repaymentValue;
    }

    public void setRepaymentValue(String repaymentValue) {
        this.repaymentValue = repaymentValue;
    }

    public String getDeal() {
        return deal;
    }

    public void setDeal(String deal) {
        this.deal = deal;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public String getSmallPicture() {
        return smallPicture;
    }

    public void setSmallPicture(String smallPicture) {
        this.smallPicture = smallPicture;
    }

    public String getUrlSmallPicture() {
        return urlSmallPicture;
    }

    public void setUrlSmallPicture(String urlSmallPicture) {
        this.urlSmallPicture = urlSmallPicture;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getUrlPicture() {
        return urlPicture;
    }

    public void setUrlPicture(String urlPicture) {
        this.urlPicture = urlPicture;
    }

    public String getCgv() {
        return cgv;
    }

    public void setCgv(String cgv) {
        this.cgv = cgv;
    }

    public String getPassbookUrl() {
        return passbookUrl;
    }

    public void setPassbookUrl(String passbookUrl) {
        this.passbookUrl = passbookUrl;
    }

    public String getBarcodeValidationRequired() {
        return barcodeValidationRequired;
    }

    public void setBarcodeValidationRequired(String barcodeValidationRequired) {
        this.barcodeValidationRequired = barcodeValidationRequired;
    }

    public String getValidBarecodes() {
        return validBarecodes;
    }

    public void setValidBarecodes(String validBarecodes) {
        this.validBarecodes = validBarecodes;
    }

    public String getAlreadyUsed() {
        return alreadyUsed;
    }

    public void setAlreadyUsed(String alreadyUsed) {
        this.alreadyUsed = alreadyUsed;
    }

    public String getDealExpired() {
        return dealExpired;
    }

    public void setDealExpired(String dealExpired) {
        this.dealExpired = dealExpired;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * All four conditions must hold, and they are evaluated left to right with short-circuiting,
     * so FlashCodeApp is consulted only for a deal that is neither used nor expired. For example,
     * alreadyUsed "no", dealExpired null, idDeal 42 present in the checked map and a usable status
     * give true. Removing 42 from the map gives false. statutLabel is passed through unchanged to
     * isDealStatusUsable.
     */
    public boolean isReimbursable(String statutLabel) {
        return !TextUtils.equals(getAlreadyUsed(), "yes") && !TextUtils.equals(getDealExpired(), "yes") && FlashCodeApp.getInstance().getCheckedIdDeal().containsKey(getIdDeal()) && FlashCodeApp.getInstance().isDealStatusUsable(statutLabel);
    }

    /**
     * Applies the same used/expired test as the first half of isReimbursable and reads no app
     * state. A deal can therefore be checkable but not yet reimbursable, until its id is in the
     * checked map and its status is usable.
     */
    public boolean isCheckable(String statutLabel) {
        return !TextUtils.equals(getAlreadyUsed(), "yes") && !TextUtils.equals(getDealExpired(), "yes");
    }

    /**
     * Builds an unsaved row by copying each DealWs field one-for-one, with no conversion, except
     * the barcode list, which is joined into a string.
     */
    public static DealItem getDealItemFromDealWs(DealWs dealWs) throws ParseException, TechnicalException {

        DealItem dealItem = new DealItem();
        dealItem.setIdDeal(dealWs.getIdDeal());
        dealItem.setExternalId(dealWs.getExternalId());
        dealItem.setProvider(dealWs.getProvider());
        dealItem.setIdDealBrand(dealWs.getIdDealBrand());
        dealItem.setBrand(dealWs.getBrand());
        dealItem.setType(dealWs.getType());
        dealItem.setBarcode(dealWs.getBarcode());
        dealItem.setIdCodeFormat(dealWs.getIdCodeFormat());
        dealItem.setFormat(dealWs.getFormat());
        dealItem.setStartDate(dealWs.getStartDate());
        dealItem.setEndDate(dealWs.getEndDate());
        dealItem.setRepaymentValue(dealWs.getRepaymentValue());
        dealItem.setDeal(dealWs.getDeal());
        dealItem.setDescription(dealWs.getDescription());
        dealItem.setShortDescription(dealWs.getShortDescription());
        dealItem.setSmallPicture(dealWs.getSmallPicture());
        dealItem.setUrlSmallPicture(dealWs.getUrlSmallPicture());
        dealItem.setPicture(dealWs.getPicture());
        dealItem.setUrlPicture(dealWs.getUrlPicture());
        dealItem.setCgv(dealWs.getCgv());
        dealItem.setPassbookUrl(dealWs.getPassbookUrl());
        dealItem.setBarcodeValidationRequired(dealWs.getBarcodeValidationRequired());
        dealItem.setAlreadyUsed(dealWs.getAlreadyUsed());
        dealItem.setDealExpired(dealWs.getDealExpired());
        dealItem.setStatus(dealWs.getStatus());
        // A null or empty list skips the join and leaves validBarecodes null rather than an empty
        // string, so readers must handle null.
        if (dealWs.getValidBarecodes() != null && !dealWs.getValidBarecodes().isEmpty()) {
            // Starting from an empty string and prefixing each item with a comma leaves a leading
            // comma. For example, ["111","222"] goes "" to ",111" to ",111,222", and splitting
            // that result on commas yields an empty first element.
            dealItem.setValidBarecodes(new String());
            for (String validBarcode : dealWs.getValidBarecodes()) {
                dealItem.setValidBarecodes(dealItem.getValidBarecodes() + "," + validBarcode);
            }
        }

        return dealItem;
    }
}
