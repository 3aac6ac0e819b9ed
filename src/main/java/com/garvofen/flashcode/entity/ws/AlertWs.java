/*
 * Maps one alert record from a JSON web-service payload onto fields through Jackson, each field
 * bound to a snake_case key and exposed by a plain getter and setter pair. Keys the class does not
 * declare are skipped. A key absent from the payload leaves its field at the Java default: 0 for
 * ints, 0.0 for the price, null for strings.
 */
package com.garvofen.flashcode.entity.ws;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AlertWs implements Serializable {

    /**
     * Bound to the key "local_id", not to a key named after the getter.
     */
    @JsonProperty("local_id")
    protected int _alertId;

    /**
     * Held as text, unlike the int "iddevice" value below.
     */
    @JsonProperty("iddevice_alert")
    protected String _idDeviceAlert;

    @JsonProperty("iddevice")
    protected int _idDevice;

    @JsonProperty("price_alert")
    protected double _priceAlert;

    @JsonProperty("code_content")
    protected String _codeContent;

    @JsonProperty("update_date")
    protected String _updateDate;

    @JsonProperty("status")
    protected String status;

    public int getAlertId() {
        return _alertId;
    }

    public void setAlertId(int alertId) {
        this._alertId = alertId;
    }

    public String getIdDeviceAlert() {
        return _idDeviceAlert;
    }

    public void setIdDeviceAlert(String idDeviceAlert) {
        this._idDeviceAlert = idDeviceAlert;
    }

    public int getIdDevice() {
        return _idDevice;
    }

    public void setIdDevice(int idDevice) {
        this._idDevice = idDevice;
    }

    public double getPriceAlert() {
        return _priceAlert;
    }

    public void setPriceAlert(double priceAlert) {
        this._priceAlert = priceAlert;
    }

    public String getCodeContent() {
        return _codeContent;
    }

    public void setCodeContent(String codeContent) {
        this._codeContent = codeContent;
    }

    public String getUpdateDate() {
        return _updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this._updateDate = updateDate;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
