/*
 * Maps an alert to an ORMLite table row and builds such a row from the web-service AlertWs form.
 * The row is keyed locally by a database-generated integer. The device alert id and the code
 * content are each declared as unique columns, so once the table carries those constraints no two
 * alerts may share either value. The synced flag is persisted, but the conversion never sets it,
 * so converted alerts start out false.
 */
package com.garvofen.flashcode.entity.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.garvofen.flashcode.entity.ws.AlertWs;

import java.io.Serializable;

@DatabaseTable
public class AlertItem implements Serializable {

    /**
     * Local key that ORMLite fills from the database-generated id; it is 0 until ORMLite assigns
     * it or setAlertId is called.
     */
    @DatabaseField(generatedId = true)
    protected int _alertId;
    @DatabaseField(unique = true)
    protected String _idDeviceAlert;
    @DatabaseField
    protected String _updateDate;
    @DatabaseField(unique = true)
    protected String _codeContent;
    @DatabaseField
    protected double _priceAlert;
    @DatabaseField
    protected String _status;
    @DatabaseField
    private boolean synced;

    public String getIdDeviceAlert() {
        return _idDeviceAlert;
    }

    public void setIdDeviceAlert(String idDeviceAlert) {
        this._idDeviceAlert = idDeviceAlert;
    }

    public String getUpdateDate() {
        return _updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this._updateDate = updateDate;
    }

    public String getCodeContent() {
        return _codeContent;
    }

    public void setCodeContent(String codeContent) {
        this._codeContent = codeContent;
    }

    public double getPriceAlert() {
        return _priceAlert;
    }

    public void setPriceAlert(double priceAlert) {
        this._priceAlert = priceAlert;
    }

    public String getStatus() {
        return _status;
    }

    public void setStatus(String status) {
        this._status = status;
    }

    public int getAlertId() {
        return _alertId;
    }

    public void setAlertId(int alertId) {
        this._alertId = alertId;
    }

    public boolean isSynced() {
        return synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }


    public static AlertItem getAlertItemFromAlertWs(AlertWs alertWs) {

        AlertItem alertItem = new AlertItem();

        // Only a positive remote id is copied, so an AlertWs carrying 0 leaves the field at 0 and
        // the key is generated when the row is created.
        if (alertWs.getAlertId()>0) {
            alertItem.setAlertId(alertWs.getAlertId());
        }
        alertItem.setIdDeviceAlert(alertWs.getIdDeviceAlert());
        alertItem.setUpdateDate(alertWs.getUpdateDate());
        alertItem.setCodeContent(alertWs.getCodeContent());
        alertItem.setPriceAlert(alertWs.getPriceAlert());
        alertItem.setStatus(alertWs.getStatus());

        return alertItem;
    }
}
