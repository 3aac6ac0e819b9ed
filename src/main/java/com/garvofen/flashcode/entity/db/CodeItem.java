/*
 * Persists a scanned or app-created code as an ORMLite row and converts its kind between three
 * vocabularies: the integers in TYPE that are stored in _type, the strings in TEXT_TYPE, and the
 * strings in WS_TYPE exchanged with the web service. Incoming CodeWs objects pass through
 * getCodeItemFromCodeItemWs, which parses the date, runs the content and title through
 * StringUtils.fromHtml and maps the service type string with getDbTypeCodeFromWsType. The outgoing
 * direction uses getWsType and getWsFormat. The two directions treat unknown kinds differently: an
 * unrecognised service string throws TechnicalException, while an unrecognised stored integer
 * falls back to text.
 */
package com.garvofen.flashcode.entity.db;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.garvofen.flashcode.entity.ws.CodeWs;
import com.garvofen.flashcode.exception.TechnicalException;
import com.garvofen.flashcode.utils.StringUtils;

import java.io.Serializable;
import java.text.ParseException;

@DatabaseTable
public class CodeItem implements Serializable {
	
	/**
	 * Integer kinds stored in _type. WIFI has no case in getTextType or getWsType, so a stored 9
	 * is reported as text by both.
	 */
	public class TYPE{
	    public static final int PRODUCT = 0;
		public static final int LINK = 1;
        public static final int PHONE_NUMBER = 2;
        public static final int MESSAGE = 3;
        public static final int TEXT = 4;
        public static final int LOCATION = 5;
        public static final int EMAIL = 6;
        public static final int EVENT = 7;
        public static final int CONTACT = 8;
		public static final int WIFI = 9;
    }

	/**
	 * Only PRODUCTS through CONTACT are returned by getTextType; ALL, FAVOURITES and MY_CODES are
	 * never produced by the methods of this class.
	 */
	public class TEXT_TYPE{
		public static final String ALL = "all";
		public static final String FAVOURITES = "favourites";
		public static final String MY_CODES = "my codes";
		public static final String PRODUCTS = "product";
		public static final String LINK = "website";
		public static final String PHONE_NUMBER = "phone";
		public static final String MESSAGE = "sms";
		public static final String TEXT = "text";
		public static final String LOCATION = "location";
		public static final String EMAIL = "email";
		public static final String EVENT = "event";
		public static final String CONTACT = "contact";
	}

	/**
	 * Strings used by the web service. URL and GEO are extra spellings accepted on input for links
	 * and locations, and GEO is also what getWsType sends for a location; WIFI is matched by
	 * neither conversion from service strings, so "wifi" makes both of them throw.
	 */
	public class WS_TYPE{
		public static final String PRODUCTS = "product";
		public static final String LINK = "website";
		public static final String URL = "URL";//FOR LINKS
		public static final String PHONE_NUMBER = "phone";
		public static final String MESSAGE = "sms";
		public static final String TEXT = "text";
		public static final String LOCATION = "location";
		public static final String EMAIL = "email";
		public static final String EVENT = "event";
		public static final String CONTACT = "contact";
		public static final String GEO = "geo";
		public static final String WIFI = "wifi";
	}

	/**
	 * Trimmed content lengths that getWsFormat treats as UPC and EAN product codes.
	 */
	public static final int UPC_LENGTH = 12;
	public static final int EAN_LENGTH = 13;

	@DatabaseField(generatedId = true)
	protected int _codeId;
	/**
	 * Declared unique, so under that constraint two codes with the same scan id cannot both be
	 * stored.
	 */
	@DatabaseField(unique = true)
	protected String _idScan;
	@DatabaseField
	protected String _idCodeformat;
	@DatabaseField
	protected String _format;
	@DatabaseField
	protected int _idScanType;
	@DatabaseField
	protected int _type;
	/**
	 * Milliseconds from getTime() of the parsed service date; it stays 0 when the service sends no
	 * date.
	 */
	@DatabaseField
	protected long _date;
	@DatabaseField
	protected int _latitudeScan;
	@DatabaseField
	protected int _longitudeScan;
	@DatabaseField
	protected String _status;
	
    @DatabaseField
    protected String _content;
    @DatabaseField
    protected String _title;
    @DatabaseField
    protected boolean _isFavourite;
    @DatabaseField
    protected boolean _isCreatedByApp;
    @DatabaseField
    protected boolean _hasPriority;
    @DatabaseField
    private boolean synced;

    public boolean selected = false;

    public long getDate() {
		return _date;
	}

	public void setDate(long date) {
		_date = date;
	}

	public boolean hasPriority() {
		return _hasPriority;
	}

	/**
	 * Setter overload that shares the getter's name; isFavourite(boolean) and
	 * isCreatedByApp(boolean) follow the same pattern.
	 */
	public void hasPriority(boolean priority) {
		_hasPriority = priority;
	}

	public int getCodeId() {
		return _codeId;
	}

	public void setCodeId(int codeId) {
		_codeId = codeId;
	}

    public int getType() {
        return _type;
    }

	/**
	 * Falls back to the text label for any value outside the cases; for example WIFI (9) or a
	 * negative number gives "text".
	 */
	public String getTextType() {
		switch(_type) {
			case TYPE.PRODUCT:
				return TEXT_TYPE.PRODUCTS;

			case TYPE.LINK:
				return TEXT_TYPE.LINK;

			case TYPE.PHONE_NUMBER:
				return TEXT_TYPE.PHONE_NUMBER;

			case TYPE.MESSAGE:
				return TEXT_TYPE.MESSAGE;

			case TYPE.TEXT:
				return TEXT_TYPE.TEXT;

			case TYPE.LOCATION:
				return TEXT_TYPE.LOCATION;

			case TYPE.EMAIL:
				return TEXT_TYPE.EMAIL;

			case TYPE.EVENT:
				return TEXT_TYPE.EVENT;

			case TYPE.CONTACT:
				return TEXT_TYPE.CONTACT;

			default:
				break;
		}

		return TEXT_TYPE.TEXT;
	}

	/**
	 * Same fallback as getTextType, but LOCATION is sent as "geo" rather than "location": _type 5
	 * yields "geo" here and "location" from getTextType.
	 */
	public String getWsType() {
		switch (_type) {
			case TYPE.PRODUCT:
				return WS_TYPE.PRODUCTS;

			case TYPE.LINK:
				return WS_TYPE.LINK;

			case TYPE.PHONE_NUMBER:
				return WS_TYPE.PHONE_NUMBER;

			case TYPE.MESSAGE:
				return WS_TYPE.MESSAGE;

			case TYPE.TEXT:
				return WS_TYPE.TEXT;

			case TYPE.LOCATION:
				return WS_TYPE.GEO;

			case TYPE.EMAIL:
				return WS_TYPE.EMAIL;

			case TYPE.EVENT:
				return WS_TYPE.EVENT;

			case TYPE.CONTACT:
				return WS_TYPE.CONTACT;

			default:
				break;
		}
		return WS_TYPE.TEXT;
	}


	/**
	 * Matches with TextUtils.equals, which tolerates null and is case-sensitive. "URL" and
	 * "website" both give "website", while "url" or null reach the final branch and throw.
	 */
	public static String getDbTextTypeFromWsType(String wsType) throws TechnicalException {

		if (TextUtils.equals(WS_TYPE.PRODUCTS, wsType)) {
			return TEXT_TYPE.PRODUCTS;

		} else if (	TextUtils.equals(WS_TYPE.LINK, wsType) ||
					TextUtils.equals(WS_TYPE.URL, wsType)) {
			return TEXT_TYPE.LINK;

		} else if (TextUtils.equals(WS_TYPE.PHONE_NUMBER, wsType)) {
			return TEXT_TYPE.PHONE_NUMBER;

		} else if (TextUtils.equals(WS_TYPE.MESSAGE, wsType)) {
			return TEXT_TYPE.MESSAGE;

		} else if (TextUtils.equals(WS_TYPE.TEXT, wsType)) {
			return TEXT_TYPE.TEXT;

		} else if (TextUtils.equals(WS_TYPE.GEO, wsType) ||
					TextUtils.equals(WS_TYPE.LOCATION, wsType)) {
			return TEXT_TYPE.LOCATION;

		} else if (TextUtils.equals(WS_TYPE.EMAIL, wsType)) {
			return TEXT_TYPE.EMAIL;

		} else if (TextUtils.equals(WS_TYPE.EVENT, wsType)) {
			return TEXT_TYPE.EVENT;

		} else if (TextUtils.equals(WS_TYPE.CONTACT, wsType)) {
			return TEXT_TYPE.CONTACT;

		} else {
			throw new TechnicalException ("Unhandle scan type");
		}
	}

	/**
	 * Same branches as getDbTextTypeFromWsType, but it returns the TYPE integer, so "geo" gives 5.
	 * The exception message includes the rejected string.
	 */
	public static int getDbTypeCodeFromWsType(String wsType) throws TechnicalException {

		if (TextUtils.equals(WS_TYPE.PRODUCTS, wsType)) {
			return TYPE.PRODUCT;

		} else if (TextUtils.equals(WS_TYPE.LINK, wsType) ||
				TextUtils.equals(WS_TYPE.URL, wsType)) {
			return TYPE.LINK;

		} else if (TextUtils.equals(WS_TYPE.PHONE_NUMBER, wsType)) {
			return TYPE.PHONE_NUMBER;

		} else if (TextUtils.equals(WS_TYPE.MESSAGE, wsType)) {
			return TYPE.MESSAGE;

		} else if (TextUtils.equals(WS_TYPE.TEXT, wsType)) {
			return TYPE.TEXT;

		} else if (TextUtils.equals(WS_TYPE.GEO, wsType)
				|| TextUtils.equals(WS_TYPE.LOCATION, wsType)) {
			return TYPE.LOCATION;

		} else if (TextUtils.equals(WS_TYPE.EMAIL, wsType)) {
			return TYPE.EMAIL;

		} else if (TextUtils.equals(WS_TYPE.EVENT, wsType)) {
			return TYPE.EVENT;

		} else if (TextUtils.equals(WS_TYPE.CONTACT, wsType)) {
			return TYPE.CONTACT;

		} else {
			throw new TechnicalException("Unhandle scan type [" + wsType + "]");
		}
	}

	public void setType(int type) {
		_type = type;
	}

	/**
	 * Only products (type 0) with a non-empty stored format get a derived format, chosen by
	 * trimmed content length. "012345678905" (12 characters) gives "UPC" and a 13-character code
	 * gives "EAN"; any other length or type returns _format unchanged.
	 */
	public String getWsFormat() {
		if (!TextUtils.isEmpty(_format) && _type == 0) {
			final int length = TextUtils.getTrimmedLength(_content);

			if (length == UPC_LENGTH) {
				return "UPC";
			} else if (length == EAN_LENGTH) {
				return "EAN";
			}
		}

		return _format;
	}

	public String getFormat() {
		return _format;
	}

	public void setFormat(String format) {
		_format = format;
	}


    public String getContent() {
        return _content;
    }

    public void setContent(String content) {
        this._content = content;
    }

    public String getTitle() {
        return _title;
    }

    public void setTitle(String title) {
        this._title = title;
    }

    public boolean isFavourite() {
        return _isFavourite;
    }

    public void isFavourite(boolean favourite) {
        this._isFavourite = favourite;
    }

    public boolean isCreatedByApp() {
        return _isCreatedByApp;
    }

    public void isCreatedByApp(boolean createdByApp) {
        this._isCreatedByApp = createdByApp;
    }

    public String getIdScan() {
		return _idScan;
	}

	public void setIdScan(String idScan) {
		_idScan = idScan;
	}

	public int getLatitudeScan() {
		return _latitudeScan;
	}

	public void setLatitudeScan(int latitudeScan) {
		_latitudeScan = latitudeScan;
	}

	public int getLongitudeScan() {
		return _longitudeScan;
	}

	public void setLongitudeScan(int longitudeScan) {
		_longitudeScan = longitudeScan;
	}

	public String getIdCodeformat() {
		return _idCodeformat;
	}

	public void setIdCodeformat(String idCodeformat) {
		_idCodeformat = idCodeformat;
	}

	public int getIdScanType() {
		return _idScanType;
	}

	public void setIdScanType(int idScanType) {
		_idScanType = idScanType;
	}

	public String getStatus() {
		return _status;
	}

	public void setStatus(String status) {
		_status = status;
	}

	public boolean isSynced() {
		return synced;
	}

	public void setSynced(boolean synced) {
		this.synced = synced;
	}

	/**
	 * Second accessor pair over _isFavourite, so isFavourite(boolean) and setIsFavourite change
	 * the same column.
	 */
	public boolean isIsFavourite() {
		return _isFavourite;
	}

	public void setIsFavourite(boolean isFavourite) {
		_isFavourite = isFavourite;
	}

    /**
     * Builds a new, unsaved CodeItem from the service form. A malformed date raises ParseException
     * and an unknown type string raises TechnicalException, and in either case no item is
     * returned. The fields synced, _isCreatedByApp and _hasPriority are not set and stay false.
     */
    public static CodeItem getCodeItemFromCodeItemWs(CodeWs codeWs) throws ParseException, TechnicalException {

		CodeItem codeItem = new CodeItem();

		if (codeWs.getCodeId()>0) {
			codeItem.setCodeId(codeWs.getCodeId());
		}
		codeItem.setIdScan(codeWs.getIdScan());

		if (!TextUtils.isEmpty(codeWs.getDate())) {
			codeItem.setDate(StringUtils.dbDateTimeFormat.parse(codeWs.getDate()).getTime());
		}

		// Empty or null content is skipped, so _content stays null instead of going through
		// fromHtml.
		if (!TextUtils.isEmpty(codeWs.getContent())) {
			codeItem.setContent(StringUtils.fromHtml(codeWs.getContent()));
		}

		codeItem.setLatitudeScan(codeWs.getLatitudeScan());
		codeItem.setLongitudeScan(codeWs.getLongitudeScan());

		// A non-empty title from the nested code service wins; otherwise the code's own title is
		// used, even if it is empty.
		if (codeWs.getCodeService() != null && !TextUtils.isEmpty(codeWs.getCodeService().getTitle())) {
			codeItem.setTitle(StringUtils.fromHtml(codeWs.getCodeService().getTitle()));
		} else {
			codeItem.setTitle(StringUtils.fromHtml(codeWs.getTitle()));
		}


		codeItem.setIdCodeformat(codeWs.getIdCodeformat());
		codeItem.setFormat(codeWs.getFormat());
		codeItem.setIdScanType(codeWs.getIdScanType());

		// Any string outside the handled set, including "wifi", throws here and aborts the whole
		// conversion.
		codeItem.setType(getDbTypeCodeFromWsType(codeWs.getTypeStr()));
		codeItem.setIsFavourite(codeWs.isFavourite());
		codeItem.setStatus(codeWs.getStatus());
		codeItem.setCodeId(codeWs.getCodeId());

		return codeItem;

	}
}
