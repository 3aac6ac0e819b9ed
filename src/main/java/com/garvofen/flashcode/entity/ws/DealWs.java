/*
 * Holds one deal as Jackson reads it from the web-service JSON. Each @JsonProperty key fills the
 * protected field under it, and keys the class does not name are dropped. The class has getters
 * and no setters, so outside subclasses and this package nothing changes a parsed deal. Every
 * value keeps its wire form: dates, amounts and flags stay strings for the caller to interpret. A
 * key missing from the JSON leaves an int field at 0 and any other field null.
 */
package com.garvofen.flashcode.entity.ws;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * Server record for a deal (promotion or refund offer), bound by Jackson. Dates are in
 * dbDateTimeFormat; already_used and deal_expired are "yes" or "no", and a status of "off" hides
 * the deal.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DealWs implements Serializable {

    /**
     * Binding goes by the quoted key, not by the field name, so a field can be renamed freely
     * while the key must keep the server's spelling.
     */
    @JsonProperty("iddeal")
    protected int idDeal;

    @JsonProperty("external_id")
    protected int externalId;

    @JsonProperty("provider")
    protected String provider;

    @JsonProperty("iddeal_brand")
    protected int idDealBrand;

    @JsonProperty("brand")
    protected String brand;

    @JsonProperty("type")
    protected String type;

    @JsonProperty("barcode")
    protected String barcode;

    /**
     * Like the other int ids, a JSON null or a missing key reads as 0, which callers cannot tell
     * apart from a real 0.
     */
    @JsonProperty("idcode_format")
    protected int idCodeFormat;

    @JsonProperty("format")
    protected String format;

    /**
     * Dates are not parsed here; comparing them with the current time is left to whoever reads
     * them, using the format noted on the class.
     */
    @JsonProperty("start_date")
    protected String startDate;

    @JsonProperty("end_date")
    protected String endDate;

    /**
     * Kept as text, so any number parsing or currency formatting happens in the code that reads
     * it.
     */
    @JsonProperty("repayment_value")
    protected String repaymentValue;

    @JsonProperty("deal")
    protected String deal;

    @JsonProperty("description")
    protected String description;

    @JsonProperty("short_description")
    protected String shortDescription;

    @JsonProperty("small_picture")
    protected String smallPicture;

    @JsonProperty("url_small_picture")
    protected String urlSmallPicture;

    @JsonProperty("picture")
    protected String picture;

    @JsonProperty("url_picture")
    protected String urlPicture;

    @JsonProperty("cgv")
    protected String cgv;

    @JsonProperty("passbook_url")
    protected String passbookUrl;

    @JsonProperty("barcode_validation_required")
    protected String barcodeValidationRequired;

    /**
     * The key is spelled valid_barecodes to match the server. The list is null when the key is
     * absent and may be empty when it is present, so readers check both.
     */
    @JsonProperty("valid_barecodes")
    protected List<String> validBarecodes;

    @JsonProperty("already_used")
    protected String alreadyUsed;

    @JsonProperty("deal_expired")
    protected String dealExpired;

    @JsonProperty("status")
    protected String status;

    public int getIdDeal() {
        return idDeal;
    }

    public int getExternalId() {
        return externalId;
    }

    public String getProvider() {
        return provider;
    }

    public int getIdDealBrand() {
        return idDealBrand;
    }

    public String getBrand() {
        return brand;
    }

    public String getType() {
        return type;
    }

    public String getBarcode() {
        return barcode;
    }

    public int getIdCodeFormat() {
        return idCodeFormat;
    }

    public String getFormat() {
        return format;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getRepaymentValue() {
        return repaymentValue;
    }

    public String getDeal() {
        return deal;
    }

    public String getDescription() {
        return description;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public String getSmallPicture() {
        return smallPicture;
    }

    public String getUrlSmallPicture() {
        return urlSmallPicture;
    }

    public String getPicture() {
        return picture;
    }

    public String getUrlPicture() {
        return urlPicture;
    }

    public String getCgv() {
        return cgv;
    }

    public String getPassbookUrl() {
        return passbookUrl;
    }

    public String getBarcodeValidationRequired() {
        return barcodeValidationRequired;
    }

    public List<String> getValidBarecodes() {
        return validBarecodes;
    }

    public String getAlreadyUsed() {
        return alreadyUsed;
    }

    public String getDealExpired() {
        return dealExpired;
    }

    public String getStatus() {
        return status;
    }
}
