/*
 * Holds one loyalty card as exchanged with the web service, bound by Jackson to snake_case keys
 * with unknown keys skipped. Most fields map to one key each. The company picture and the picture
 * URL carry no key annotation, so they are not bound to any of the snake_case keys and are set
 * through their setters. Fields are only stored and returned: nothing converts formats, decodes
 * the pictures or checks that the company name matches the company id.
 */
package com.garvofen.flashcode.entity.ws;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FidelityCardWs implements Serializable {

    /**
     * The payload's update date is held as raw text under the name _date, with no parsing or
     * format check.
     */
    @JsonProperty("update_date")
    protected String _date;

    /**
     * Bound to "local_id", separate from the "idloyalty_card" id below; both are ints and stay 0
     * when their key is absent.
     */
    @JsonProperty("local_id")
    protected int _codeId;

    @JsonProperty("idloyalty_card")
    protected int _idLoyaltyCard;

    @JsonProperty("format")
    protected String _format;

    @JsonProperty("label")
    protected String _label;

    @JsonProperty("data")
    protected String _data;

    @JsonProperty("company")
    protected String _company;

    @JsonProperty("idcompany")
    protected String _companyId;

    @JsonProperty("status")
    protected String status;

    /**
     * The field is private, but the annotation still lets Jackson bind the "picture" key to it; it
     * holds the Base64 text as received.
     */
    @JsonProperty("picture")
    private String _base64Picture;

    protected String _base64CompanyPicture;

    private String _pictureUrl;

    /**
     * Bound to a different key from "format" above, and the two are stored independently.
     */
    @JsonProperty("idcode_format")
    protected String _idCodeformat;

    public String getDate() {
        return _date;
    }

    public void setDate(String date) {
        this._date = date;
    }

    public int getCodeId() {
        return _codeId;
    }

    public void setCodeId(int codeId) {
        this._codeId = codeId;
    }

    public int getIdLoyaltyCard() {
        return _idLoyaltyCard;
    }

    public void setIdLoyaltyCard(int idLoyaltyCard) {
        this._idLoyaltyCard = idLoyaltyCard;
    }

    public String getFormat() {
        return _format;
    }

    public void setFormat(String format) {
        this._format = format;
    }

    public String getLabel() {
        return _label;
    }

    public void setLabel(String label) {
        this._label = label;
    }

    public String getBase64Picture() {
        return _base64Picture;
    }

    public void setBase64Picture(String base64Picture) {
        this._base64Picture = base64Picture;
    }

    public String getPictureUrl() {
        return _pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this._pictureUrl = pictureUrl;
    }

    public String getCompanyId() {
        return _companyId;
    }

    public void setCompanyId(String companyId) {
        this._companyId = companyId;
    }

    public String getCompany() {
        return _company;
    }

    public void setCompany(String company) {
        this._company = company;
    }

    public String getData(){
        return  _data;
    }

    public void setData(String data){
        this._data =data;
    }

    public String getIdCodeformat() {
        return _idCodeformat;
    }

    public void setIdCodeformat(String idCodeformat) {
        _idCodeformat = idCodeformat;
    }

    public String getBase64CompanyPicture() {
        return _base64CompanyPicture;
    }

    public void setBase64CompanyPicture(String base64CompanyPicture) {
        this._base64CompanyPicture = base64CompanyPicture;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
