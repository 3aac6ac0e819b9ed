/*
 * Stores a company record from the web service as an ORMLite row, almost entirely as String
 * columns. getCompanyItemFromCompanyWs copies 24 values straight from CompanyWs with no parsing or
 * HTML decoding. Only the generated id and the synced flag are left at their defaults of 0 and
 * false. The local generated id is separate from _idCompany, the service identifier, which is
 * declared unique. A new column needs a field, its accessors and a line in the conversion; without
 * that line its value is dropped when converting.
 */
package com.garvofen.flashcode.entity.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.garvofen.flashcode.entity.ws.CompanyWs;

import java.io.Serializable;

@DatabaseTable
public class CompanyItem implements Serializable {

	/**
	 * Local key that ORMLite fills from the database-generated id; the conversion never sets it,
	 * so a converted item holds 0 until it is created in the database.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	/**
	 * Unique column, so storing a second row with the same company id violates the constraint
	 * instead of adding a duplicate.
	 */
	@DatabaseField(unique = true)
	protected String _idCompany;
	/**
	 * Kept as the raw service string, unlike CodeItem, which parses its date into milliseconds.
	 */
	@DatabaseField
	protected String _updateDate;
	@DatabaseField
	protected String _company;
	@DatabaseField
	protected String _companyIdentifier;
	@DatabaseField
	protected String _companyLogo;
	@DatabaseField
	protected String _external_id;
	@DatabaseField
	protected String _external_remote_id;
	@DatabaseField
	protected String _idcategories;
	@DatabaseField
	protected String _cc2;
	/**
	 * Returned unchanged by getFormat; nothing here derives a format from content the way
	 * CodeItem.getWsFormat does.
	 */
	@DatabaseField
	protected String _format;
	@DatabaseField
	protected String _external_idbarcode_format;
	/**
	 * Kept as text, like the availability columns below; nothing in this class converts these
	 * strings to numbers or booleans, so readers must parse them themselves.
	 */
	@DatabaseField
	protected String _external_digit_number;
	@DatabaseField
	protected String _external_subscription_available;
	@DatabaseField
	protected String _external_credit_available;
	@DatabaseField
	protected String _external_gmaps_keywords;
	@DatabaseField
	protected String _external_barcode_prefix;
	@DatabaseField
	protected String _external_barcode_suffix;
	@DatabaseField
	protected String _external_credit_need_auth_fields;
	@DatabaseField
	protected String _external_proxy_class_identifiers;
	@DatabaseField
	protected String _external_cgu;
	@DatabaseField
	protected String _external_sniffer_mode;
	@DatabaseField
	protected String _source;
	/**
	 * Stored alongside _companyLogo; both are copied independently from the service, and nothing
	 * here prefers one over the other.
	 */
	@DatabaseField
	protected String _url_logo_company;
	@DatabaseField
	protected String _status;
	/**
	 * Not part of the service data: the conversion never touches it, so converted companies start
	 * at false.
	 */
	@DatabaseField
	private boolean synced;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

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

	/**
	 * _external_id has a setter but no getter in this class, so here only ORMLite's field mapping
	 * reads it back.
	 */
	public void setExternalId(String externalId) {
		this._external_id = externalId;
	}

	public String getExternalRemoteId() {
		return _external_remote_id;
	}

	public void setExternalRemoteId(String externalRemoteId) {
		this._external_remote_id = externalRemoteId;
	}

	public String getIdcategories() {
		return _idcategories;
	}

	public void setIdcategories(String idcategories) {
		this._idcategories = idcategories;
	}

	public String getCc2() {
		return _cc2;
	}

	public void setCc2(String cc2) {
		this._cc2 = cc2;
	}

	public String getExternalIdbarcodeFormat() {
		return _external_idbarcode_format;
	}

	public void setExternalIdbarcodeFormat(String externalIdbarcodeFormat) {
		this._external_idbarcode_format = externalIdbarcodeFormat;
	}

	public String getFormat() {
		return _format;
	}

	public void setFormat(String format) {
		this._format = format;
	}

	public String getExternalDigitNumber() {
		return _external_digit_number;
	}

	public void setExternalDigitNumber(String externalDigitNumber) {
		this._external_digit_number = externalDigitNumber;
	}

	public String getExternalSubscriptionAvailable() {
		return _external_subscription_available;
	}

	public void setExternalSubscriptionAvailable(String externalSubscriptionAvailable) {
		this._external_subscription_available = externalSubscriptionAvailable;
	}

	public String getExternalCreditAvailable() {
		return _external_credit_available;
	}

	public void setExternalCreditAvailable(String externalCreditAvailable) {
		this._external_credit_available = externalCreditAvailable;
	}

	public String getExternalGmapsKeywords() {
		return _external_gmaps_keywords;
	}

	public void setExternalGmapsKeywords(String externalGmapsKeywords) {
		this._external_gmaps_keywords = externalGmapsKeywords;
	}

	public String getExternalBarcodePrefix() {
		return _external_barcode_prefix;
	}

	public void setExternalBarcodePrefix(String externalBarcodePrefix) {
		this._external_barcode_prefix = externalBarcodePrefix;
	}

	public String getExternalBarcodeSuffix() {
		return _external_barcode_suffix;
	}

	public void setExternalBarcodeSuffix(String externalBarcodeSuffix) {
		this._external_barcode_suffix = externalBarcodeSuffix;
	}

	public String getExternalCreditNeedAuthFields() {
		return _external_credit_need_auth_fields;
	}

	public void setExternalCreditNeedAuthFields(String externalCreditNeedAuthFields) {
		this._external_credit_need_auth_fields = externalCreditNeedAuthFields;
	}

	public String getExternalProxyClassIdentifiers() {
		return _external_proxy_class_identifiers;
	}

	public void setExternalProxyClassIdentifiers(String externalProxyClassIdentifiers) {
		this._external_proxy_class_identifiers = externalProxyClassIdentifiers;
	}

	public String getExternalCgu() {
		return _external_cgu;
	}

	public void setExternalCgu(String externalCgu) {
		this._external_cgu = externalCgu;
	}

	public String getExternalSnifferMode() {
		return _external_sniffer_mode;
	}

	public void setExternalSnifferMode(String externalSnifferMode) {
		this._external_sniffer_mode = externalSnifferMode;
	}

	public String getSource() {
		return _source;
	}

	public void setSource(String source) {
		this._source = source;
	}

	public String getUrlLogoCompany() {
		return _url_logo_company;
	}

	public void setUrlLogoCompany(String urlLogoCompany) {
		this._url_logo_company = urlLogoCompany;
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
	 * Copies each service field one to one into a new item. The setters are independent, so their
	 * order carries no meaning. A null companyWs throws NullPointerException at the first call.
	 */
	public static CompanyItem getCompanyItemFromCompanyWs(CompanyWs companyWs) {

		CompanyItem companyItem = new CompanyItem();

		companyItem.setIdCompany(companyWs.getIdCompany());
		companyItem.setUpdateDate(companyWs.getUpdateDate());
		companyItem.setCompany(companyWs.getCompany());
		companyItem.setCompanyIdentifier(companyWs.getCompanyIdentifier());
		companyItem.setCompanyLogo(companyWs.getCompanyLogo());
		companyItem.setCc2(companyWs.getCc2());
		companyItem.setExternalBarcodePrefix(companyWs.getExternalBarcodePrefix());
		companyItem.setExternalBarcodeSuffix(companyWs.getExternalBarcodeSuffix());
		companyItem.setExternalCgu(companyWs.getExternalCgu());
		companyItem.setIdcategories(companyWs.getIdcategories());
		companyItem.setExternalCreditAvailable(companyWs.getExternalCreditAvailable());
		companyItem.setExternalCreditNeedAuthFields(companyWs.getExternalCreditNeedAuthFields());
		companyItem.setExternalDigitNumber(companyWs.getExternalDigitNumber());
		companyItem.setExternalGmapsKeywords(companyWs.getExternalGmapsKeywords());
		companyItem.setExternalId(companyWs.getExternalId());
		companyItem.setExternalSubscriptionAvailable(companyWs.getExternalSubscriptionAvailable());
		companyItem.setExternalIdbarcodeFormat(companyWs.getExternalIdbarcodeFormat());
		companyItem.setSource(companyWs.getSource());
		companyItem.setExternalProxyClassIdentifiers(companyWs.getExternalProxyClassIdentifiers());
		companyItem.setExternalRemoteId(companyWs.getExternalRemoteId());
		companyItem.setExternalSnifferMode(companyWs.getExternalSnifferMode());
		companyItem.setUrlLogoCompany(companyWs.getUrlLogoCompany());
		companyItem.setStatus(companyWs.getStatus());
		companyItem.setFormat(companyWs.getFormat());

		return companyItem;
	}

}
