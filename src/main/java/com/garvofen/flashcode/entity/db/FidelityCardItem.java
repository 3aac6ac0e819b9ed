/*
 * Keeps one loyalty card as an ORMLite row, extending GeneralRow, and converts a web-service
 * FidelityCardWs into that row. Each card carries two ids: a local key generated on insert, and
 * the server's loyalty-card id, which the accessors translate between 0 and null. The factory
 * passes the company and label through StringUtils.fromHtml, and it turns the text date into epoch
 * milliseconds using StringUtils.dbDateFormat.
 */
package com.garvofen.flashcode.entity.db;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.garvofen.flashcode.entity.ws.FidelityCardWs;
import com.garvofen.flashcode.exception.TechnicalException;
import com.garvofen.flashcode.modele.GeneralRow;
import com.garvofen.flashcode.utils.StringUtils;

import java.io.Serializable;
import java.text.ParseException;

@DatabaseTable
public class FidelityCardItem extends GeneralRow implements Serializable {

    /**
     * Local key that ORMLite generates on insert; the factory overwrites it with the codeId from
     * the web object.
     */
    @DatabaseField(generatedId = true)
    protected int _codeId;
    /**
     * Null until the server gave the card its id, so cards not synced yet do not clash on the
     * unique column.
     */
    @DatabaseField(unique = true)
    protected Integer _idLoyaltyCard;
    @DatabaseField
    protected String _label;
    @DatabaseField
    protected String _format;
    @DatabaseField
    protected String _data;
    /**
     * The factory leaves this false, so a card built from FidelityCardWs counts as unsynced until
     * setSynced(true) is called.
     */
    @DatabaseField
    private boolean synced;
    @DatabaseField
    protected String _companyId;
    @DatabaseField(unique = false)
    protected String _company;
    @DatabaseField(unique = false)
    protected String _status;
    /**
     * Milliseconds since the epoch from the parsed card date, or 0 when no date was given.
     */
    @DatabaseField(unique = false)
    protected long _date;
    @DatabaseField
    private String _pictureUrl;
    @DatabaseField
    private String _base64Picture;
    @DatabaseField
    private String _base64CompanyPicture;

    public FidelityCardItem() {
    }

    public int getCodeId() {
        return _codeId;
    }

    public void setCodeId(int codeId) {
        this._codeId = codeId;
    }

    public long getDate() {
        return _date;
    }

    public void setDate(long date) {
        this._date = date;
    }

    /**
     * Maps a null id back to 0, so callers see 0 for a card the server has not numbered yet.
     */
    public int getIdLoyaltyCard() {
        return _idLoyaltyCard == null ? 0 : _idLoyaltyCard;
    }

    /**
     * Any value of 0 or below is stored as null. For example, setIdLoyaltyCard(0) stores null and
     * the getter then returns 0, while setIdLoyaltyCard(17) stores 17.
     */
    public void setIdLoyaltyCard(int idLoyaltyCard) {
        this._idLoyaltyCard = idLoyaltyCard > 0 ? idLoyaltyCard : null;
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

    public String getData() {
        return _data;
    }

    public void setData(String data) {
        this._data = data;
    }

    public String getBase64CompanyPicture() {
        return _base64CompanyPicture;
    }

    public void setBase64CompanyPicture(String base64CompanyPicture) {
        this._base64CompanyPicture = base64CompanyPicture;
    }

    public String getStatus() {
        return _status;
    }

    public void setStatus(String status) {
        this._status = status;
    }

    public boolean isSynced() {
        return synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    /**
     * Returns an unsaved row. The date parse throws ParseException when a non-empty date does not
     * match dbDateFormat. _base64CompanyPicture is not copied and stays null, and synced stays
     * false.
     */
    public static FidelityCardItem getFidelityCardItemFromFidelityCardItemWs(FidelityCardWs loyaltyCardWs) throws ParseException, TechnicalException {

        FidelityCardItem fidelityCardItem = new FidelityCardItem();

        if (loyaltyCardWs.getCodeId() > 0) {
            fidelityCardItem.setCodeId(loyaltyCardWs.getCodeId());
        }
        fidelityCardItem.setIdLoyaltyCard(loyaltyCardWs.getIdLoyaltyCard());
        fidelityCardItem.setBase64Picture(loyaltyCardWs.getBase64Picture());
        fidelityCardItem.setCodeId(loyaltyCardWs.getCodeId());
        fidelityCardItem.setFormat(loyaltyCardWs.getFormat());
        fidelityCardItem.setCompany(StringUtils.fromHtml(loyaltyCardWs.getCompany()));
        fidelityCardItem.setCompanyId(loyaltyCardWs.getCompanyId());
        fidelityCardItem.setData(loyaltyCardWs.getData());
        // TextUtils.isEmpty is true for both null and "", so a missing date skips parsing and
        // leaves _date at 0.
        if (!TextUtils.isEmpty(loyaltyCardWs.getDate()))
            fidelityCardItem.setDate(StringUtils.dbDateFormat.parse(loyaltyCardWs.getDate()).getTime());
        fidelityCardItem.setIdLoyaltyCard(loyaltyCardWs.getIdLoyaltyCard());
        fidelityCardItem.setLabel(StringUtils.fromHtml(loyaltyCardWs.getLabel()));
        fidelityCardItem.setPictureUrl(loyaltyCardWs.getPictureUrl());
        fidelityCardItem.setStatus(loyaltyCardWs.getStatus());

        return fidelityCardItem;
    }
}
