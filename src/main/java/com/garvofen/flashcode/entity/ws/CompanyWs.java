/*
 * Holds one company record read from a JSON web-service payload by Jackson, with every field bound
 * to a snake_case key and unknown keys skipped. Each field is read and written only through its
 * own getter and setter, with no checks or conversion. Every field is a String, including keys
 * whose names point to numbers, identifiers or yes/no values, so callers must parse those
 * themselves and expect null when a key is absent. The only behaviour beyond storage is toString,
 * which returns the company name.
 */
package com.garvofen.flashcode.entity.ws;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Ignoring unknown keys lets the payload carry more fields than this class declares without
 * breaking deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CompanyWs implements Serializable {

    /**
     * The identifier is kept as a String, so comparisons against it must use equals rather than
     * numeric or reference equality.
     */
    @JsonProperty("idcompany")
    protected String _idCompany;

    @JsonProperty("update_date")
    protected String _updateDate;

    /**
     * Display name of the company, and also the value returned by toString.
     */
    @JsonProperty("company")
    protected String _company;

    /**
     * Bound to a different key from "idcompany"; the two values are stored independently.
     */
    @JsonProperty("identify_company")
    protected String _companyIdentifier;

    /**
     * Two logo keys are kept apart, "logo_company" here and "url_logo_company" below, and nothing
     * derives one from the other.
     */
    @JsonProperty("logo_company")
    protected String _companyLogo;

    @JsonProperty("status")
    protected String _status;

    @JsonProperty("url_logo_company")
    protected String _url_logo_company;

    @JsonProperty("external_id")
    protected String _external_id;

    @JsonProperty("external_remote_id")
    protected String _external_remote_id;

    @JsonProperty("idcategories")
    protected String _idcategories;

    /**
     * Plain "format" and "external_idbarcode_format" are distinct keys stored independently, and
     * nothing here reconciles them.
     */
    @JsonProperty("format")
    protected String _format;

    @JsonProperty("external_idbarcode_format")
    protected String _external_idbarcode_format;

    /**
     * Stays text even though the key reads as a digit number, so a caller needing a number must
     * parse it and handle null or non-numeric values.
     */
    @JsonProperty("external_digit_number")
    protected String _external_digit_number;

    /**
     * This and the credit availability value below are raw strings rather than booleans, so no
     * value is validated or converted here.
     */
    @JsonProperty("external_subscription_available")
    protected String _external_subscription_available;

    @JsonProperty("external_credit_available")
    protected String _external_credit_available;

    @JsonProperty("external_gmaps_keywords")
    protected String _external_gmaps_keywords;

    @JsonProperty("cc2")
    protected String _cc2;

    /**
     * Prefix and suffix are stored as received, and nothing here joins them to any barcode value.
     */
    @JsonProperty("external_barcode_prefix")
    protected String _external_barcode_prefix;

    @JsonProperty("external_barcode_suffix")
    protected String _external_barcode_suffix;

    @JsonProperty("external_credit_need_auth_fields")
    protected String _external_credit_need_auth_fields;

    /**
     * The JSON key is singular ("external_proxy_class_identifier") while the field and its
     * accessors use the plural name. Renaming the field does not change the key, but changing the
     * annotation does.
     */
    @JsonProperty("external_proxy_class_identifier")
    protected String _external_proxy_class_identifiers;

    @JsonProperty("external_cgu")
    protected String _external_cgu;

    @JsonProperty("external_sniffer_mode")
    protected String _external_sniffer_mode;

    @JsonProperty("source")
    protected String _source;


    public String getIdCompany() {
        return _idCompany;
    }

    public void setIdCompany(String idCompany) {
        this._idCompany = idCompany;
    }

    public String getUpdateDate() {
        return _updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this._updateDate = updateDate;
    }

    public String getCompany() {
        return _company;
    }

    public void setCompany(String company) {
        this._company = company;
    }

    public String getCompanyIdentifier() {
        return _companyIdentifier;
    }

    public void setCompanyIdentifier(String companyIdentifier) {
        this._companyIdentifier = companyIdentifier;
    }

    public String getCompanyLogo() {
        return _companyLogo;
    }

    public void setCompanyLogo(String companyLogo) {
        this._companyLogo = companyLogo;
    }

    public String getStatus() {
        return _status;
    }

    /**
     * Assigning without "this." works here because the parameter name status does not shadow the
     * field _status.
     */
    public void setStatus(String status) {
        _status = status;
    }

    public String getUrlLogoCompany() {
        return _url_logo_company;
    }

    public void setUrlLogoCompany(String urlLogoCompany) {
        _url_logo_company = urlLogoCompany;
    }

    public String getExternalId() {
        return _external_id;
    }

    public void setExternalId(String externalId) {
        _external_id = externalId;
    }

    public String getExternalRemoteId() {
        return _external_remote_id;
    }

    public void setExternalRemoteId(String externalRemoteId) {
        _external_remote_id = externalRemoteId;
    }

    public String getIdcategories() {
        return _idcategories;
    }

    public void setIdcategories(String idcategories) {
        _idcategories = idcategories;
    }

    public String getCc2() {
        return _cc2;
    }

    public void setCc2(String cc2) {
        _cc2 = cc2;
    }

    public String getExternalIdbarcodeFormat() {
        return _external_idbarcode_format;
    }

    public void setExternalIdbarcodeFormat(String externalIdbarcodeFormat) {
        _external_idbarcode_format = externalIdbarcodeFormat;
    }

    public String getFormat() {
        return _format;
    }

    public void setFormat(String format) {
        _format = format;
    }

    public String getExternalDigitNumber() {
        return _external_digit_number;
    }

    public void setExternalDigitNumber(String externalDigitNumber) {
        _external_digit_number = externalDigitNumber;
    }

    public String getExternalSubscriptionAvailable() {
        return _external_subscription_available;
    }

    public void setExternalSubscriptionAvailable(String externalSubscriptionAvailable) {
        _external_subscription_available = externalSubscriptionAvailable;
    }

    public String getExternalCreditAvailable() {
        return _external_credit_available;
    }

    public void setExternalCreditAvailable(String externalCreditAvailable) {
        _external_credit_available = externalCreditAvailable;
    }

    public String getExternalGmapsKeywords() {
        return _external_gmaps_keywords;
    }

    public void setExternalGmapsKeywords(String externalGmapsKeywords) {
        _external_gmaps_keywords = externalGmapsKeywords;
    }

    public String getExternalBarcodePrefix() {
        return _external_barcode_prefix;
    }

    public void setExternalBarcodePrefix(String externalBarcodePrefix) {
        _external_barcode_prefix = externalBarcodePrefix;
    }

    public String getExternalBarcodeSuffix() {
        return _external_barcode_suffix;
    }

    public void setExternalBarcodeSuffix(String externalBarcodeSuffix) {
        _external_barcode_suffix = externalBarcodeSuffix;
    }

    public String getExternalCreditNeedAuthFields() {
        return _external_credit_need_auth_fields;
    }

    public void setExternalCreditNeedAuthFields(String externalCreditNeedAuthFields) {
        _external_credit_need_auth_fields = externalCreditNeedAuthFields;
    }

    public String getExternalProxyClassIdentifiers() {
        return _external_proxy_class_identifiers;
    }

    public void setExternalProxyClassIdentifiers(String externalProxyClassIdentifiers) {
        _external_proxy_class_identifiers = externalProxyClassIdentifiers;
    }

    public String getExternalCgu() {
        return _external_cgu;
    }

    public void setExternalCgu(String externalCgu) {
        _external_cgu = externalCgu;
    }

    public String getExternalSnifferMode() {
        return _external_sniffer_mode;
    }

    public void setExternalSnifferMode(String externalSnifferMode) {
        _external_sniffer_mode = externalSnifferMode;
    }

    public String getSource() {
        return _source;
    }

    public void setSource(String source) {
        _source = source;
    }

    @Override
    public String toString() {
        return _company;
    }
}
