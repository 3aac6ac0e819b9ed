package com.garvofen.flashcode.utils;

import android.content.Context;

import com.garvofen.flashcode.db.DatabaseManager;
import com.garvofen.flashcode.entity.db.CodeItem;

/**
 * Scan helpers for the SDK's scan screens: the format category of a barcode type and the saving
 * of a scanned code.
 */
public class Utils {

    public static String parseFormat(String format) {
        return StringUtils.parseFormat(format);
    }

    public static CodeItem saveCode(Context context, String format, String data) {
        return DatabaseManager.saveCode(context, format, data);
    }
}
