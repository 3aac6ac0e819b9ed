package com.garvofen.flashcode.utils;

import android.content.res.Resources;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;

import com.google.zxing.BarcodeFormat;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Manage Strings and such
 */
public class StringUtils {

    private static final String TAG = "StringUtils";

    /**
     * SimpleDateFormat is not thread-safe, so these shared instances must not be used from several
     * threads at once.
     */
    public static DateFormat dbDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    public static DateFormat dbDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    // default display date format
    public static DateFormat displayDateFormat = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
    /**
     * This instance is built once, with the locale current at class load. getDisplayDateFormat and
     * getDisplayDateTimeFormat create a new instance per call for the given locale.
     */
    public static DateFormat displayDateTimeFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
    // on this case french style for birth date
    public static DateFormat displayBirthDateFormat =new SimpleDateFormat("dd/MM/yyyy");

    /**
     * Accessor to the Display date format
     */
    public static DateFormat getDisplayDateFormat(Locale locale) {
        return DateFormat.getDateInstance(DateFormat.SHORT, locale);
    }

    /**
     * Accessor to the  Display date & time format
     */
    public static DateFormat getDisplayDateTimeFormat(Locale locale) {
        return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, locale);
    }


    /**
     * Function to handle Html to String Format
     *
     * @param htmlSource
     * @return
     */
    public static final CharSequence getHTMLFormat(String htmlSource) {
        // String.format with no arguments still parses the text. "%%" becomes "%", and a specifier
        // such as "%s" throws for lack of an argument.
        return fromHtml(String.format(htmlSource));
    }

    /**
     * Function to handle Html to String Format
     *
     * @param htmlSource
     * @return
     */
    public static final CharSequence getHTMLFormat(Resources resources, int htmlSource) {
        return fromHtml(String.format(resources.getString(htmlSource)));
    }

    /**
     * Will transform a format into a single category
     *
     * @param format
     * @return
     */
    public static String parseFormat(String format) {
        // Matches by prefix and returns a category: "EAN_13" gives "EAN", "CODE_128" gives "UPC",
        // and "AZTEC" gives "QR". Any other name, such as "PDF_417", comes back unchanged. A null
        // name throws.
        if (format.matches("^EAN.*")) {
            return "EAN";
        }
        if (format.matches("^UPC.*|^ITF.*|^CODABAR.*|^CODE.*")) {
            return "UPC";
        }
        if (format.matches("^QR_CODE.*|^AZTEC.*")) {
            return "QR";
        } if (format.matches("^DATA_MATRIX.*")) {
            return "DATAMAT";
        }else {
            return format;
        }
    }

    /**
     * Return back the google Format for Generataion/Scan
     *
     * @param barcodeFormatName
     * @return
     */
    public static BarcodeFormat getZxingFormats(String barcodeFormatName) {
        // Full ZXing names are matched by prefix first, then short aliases are matched exactly and
        // case-sensitively. An unknown name gives null, and a null name throws at the first match.
        if (barcodeFormatName.matches("^DATA_MATRIX.*")) {
            return BarcodeFormat.DATA_MATRIX;
        }
        if (barcodeFormatName.matches("^QR_CODE.*")) {
            return BarcodeFormat.QR_CODE;
        }

        if (barcodeFormatName.matches("^AZTEC.*")) {
            return BarcodeFormat.AZTEC;
        }

        if (barcodeFormatName.matches("^UPC_A.*")) {
            return BarcodeFormat.UPC_A;
        }
        // checked before UPC_E, whose prefix it shares
        if (barcodeFormatName.matches("^UPC_EAN_EXTENSION.*")) {
            return BarcodeFormat.UPC_EAN_EXTENSION;
        }
        if (barcodeFormatName.matches("^UPC_E.*")) {
            return BarcodeFormat.UPC_E;
        }

        if (barcodeFormatName.matches("^ITF.*")) {
            return BarcodeFormat.ITF;
        }

        if (barcodeFormatName.matches("^CODABAR.*")) {
            return BarcodeFormat.CODABAR;
        }

        if (barcodeFormatName.matches("^CODE_39.*")) {
            return BarcodeFormat.CODE_39;
        }

        if (barcodeFormatName.matches("^CODE_93.*")) {
            return BarcodeFormat.CODE_93;
        }
        if (barcodeFormatName.matches("^CODE_128.*")) {
            return BarcodeFormat.CODE_128;
        }

        if (barcodeFormatName.matches("^EAN_8.*")) {
            return BarcodeFormat.EAN_8;
        }

        if (barcodeFormatName.matches("^EAN_13.*")) {
            return BarcodeFormat.EAN_13;
        }

        if (TextUtils.equals(barcodeFormatName, "code128")) return BarcodeFormat.CODE_128;
        if (TextUtils.equals(barcodeFormatName, "code39")) return BarcodeFormat.CODE_39;
        if (TextUtils.equals(barcodeFormatName, "ean13")) return BarcodeFormat.EAN_13;
        if (TextUtils.equals(barcodeFormatName, "ean8")) return BarcodeFormat.EAN_8;
        if (TextUtils.equals(barcodeFormatName, "it25")) return BarcodeFormat.ITF;
        // "QR" alone does not match the "^QR_CODE.*" prefix, so it needs this exact alias.
        if (TextUtils.equals(barcodeFormatName, "QR")) return BarcodeFormat.QR_CODE;
        if (TextUtils.equals(barcodeFormatName, "UPC_E")) return BarcodeFormat.UPC_E;
        if (TextUtils.equals(barcodeFormatName, "PDF417")) return BarcodeFormat.PDF_417;
        if (TextUtils.equals(barcodeFormatName, "aztec")) return BarcodeFormat.AZTEC;
        if (TextUtils.equals(barcodeFormatName, "UPCA")) return BarcodeFormat.UPC_A;
        return null;
    }


    public static String fromHtml(String msg) {
        // Entities are unescaped first so that encoded markup becomes real tags, which
        // Html.fromHtml then strips. The result is plain text with no spans;
        // "&lt;b&gt;Hi&lt;/b&gt;" gives "Hi".
        String html = StringEscapeUtils.unescapeHtml4(msg);
        // HTML ignores bare line breaks; as <br> they come back as line breaks.
        html = html.replace("\n", "<br>");
        Spanned spanned;
        // The one-argument fromHtml is deprecated from API 24. FROM_HTML_MODE_LEGACY keeps the
        // same parsing.
        if (Build.VERSION.SDK_INT >= 24) {
            spanned = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            spanned = Html.fromHtml(html);
        }
        if (spanned != null) {
            return spanned.toString();
        }
        // Falls back to the unescaped text when no Spanned is returned.
        return html;
    }

    /**
     * Utility function to decode a String that might be HTML-encoded twice
     *
     * @param data
     * @return
     */
    public static Spanned doubleDecodeFromHtml(String data) {
        // Null or empty input gives null rather than an empty Spanned. In the double decoding,
        // "&amp;amp;" becomes "&amp;" after the first pass and "&" after the second.
        if (!TextUtils.isEmpty(data)) {
            Spanned text = Html.fromHtml(Html.fromHtml(data).toString());
            return text;
        }
        return null;
    }


/**
 * Does the string look like an email address?
 *
 * @param email
 * @return
 */

    public static boolean isEmailValid(String email) {
        Log.d("DEBUG_PATTERN", "email : " + email.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+\\.+[a-z]+"));
        if (TextUtils.isEmpty(email) || !email.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+\\.+[a-z]+")) {
            return false;
        }
        return true;
    }

    /**
     * Does the string look like a valid Password ?
     * default rules for now
     *
     * @param password
     * @return
     */
    public static boolean isPasswordValid(String password) {
        // default rule for now
        if (TextUtils.isEmpty(password) || password.length() <= 4) {
            // At least 5 characters are needed: "abcd" fails and "abcde" passes. The content
            // itself is not checked.
            return false;
        }

        return true;
    }


    /**
     * Does the string look like a valid RIB_BANK - TODO - Maybe check the key as well
     * @param ribBank
     * @return
     */
    public static boolean isRibBankValid(String ribBank) {
        // must be 5 charc
        if (TextUtils.isEmpty(ribBank) || ribBank.length() != 5) {
            // Only the length is checked; any characters are accepted.
            return false;
        }

        return true;
    }


    /**
     * Does the string look like a valid RIB_BRANCH - TODO - Maybe check the key as well
     * @param ribBranch
     * @return
     */
    public static boolean isRibBranchValid(String ribBranch) {
        // must be 5 charc
        if (TextUtils.isEmpty(ribBranch) || ribBranch.length() != 5) {
            return false;
        }
        return true;
    }


    /**
     * Does the string look like a valid RIB_ACCOUNT
     * @param ribAccount
     * @return
     */
    public static boolean isRibAccountValid(String ribAccount) {
        // must be 11 charc
        if (TextUtils.isEmpty(ribAccount) || ribAccount.length() != 11) {
            return false;
        }
        return true;

    }


    /**
     * Does the string look like a valid RIB_KEY
     * @param ribKey
     * @return
     */
    public static boolean isRibKeyValid(String ribKey) {
        // must be 2 charc
        if (TextUtils.isEmpty(ribKey) || ribKey.length() != 2) {
            return false;
        }
        return true;

    }

    /**
     * Does the string look like a valid BIC
     * @param bicNumber
     * @return
     */
    public static boolean isBicValid(String bicNumber) {
        // 8 to 11 charc, uppercase letters and digits only
        if (TextUtils.isEmpty(bicNumber) || bicNumber.length() < 8 || bicNumber.length() > 11 || !bicNumber.matches("\\b[0-9A-Z]+\\b")) {
            // matches() covers the whole string, so a lowercase letter or a space anywhere fails.
            return false;
        }
        return true;

    }


    /**
     * Does the string look like a valid IBAN
     * @return
     */
    public static boolean isIbanValid(String ibanNumber) {
        // 15 to 34 charc
        if (TextUtils.isEmpty(ibanNumber) || ibanNumber.length() <= 14 || ibanNumber.length() > 34 || !ibanNumber.matches("\\b[A-Z]{2}[0-9]{2}(?:[ ]?[0-9]{4}){5}(?:[ ]?[0-9]{3})\\b")) {
            // The pattern fixes the shape beyond the length bounds: two letters, two digits, five
            // groups of 4 digits and one group of 3, each group optionally preceded by one space.
            // That is 27 characters unspaced or 33 with every space, e.g. "FR76 1234 5678 9012
            // 3456 7890 123". Letters after the first two are rejected.
            return false;
        }
        return true;

    }


    /**
     * Does the string look like a valid Paypal Email
     * @return
     */
    public static boolean isPaypalValid(String ppEmail) {
        // Null or empty input fails here before isEmailValid is reached. Otherwise the rule is the
        // same as in isEmailValid.
        if (TextUtils.isEmpty(ppEmail) || !isEmailValid(ppEmail) ) {
            return false;
        }
        return true;

    }



}
