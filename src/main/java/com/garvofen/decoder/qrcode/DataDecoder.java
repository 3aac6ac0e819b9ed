/*
 * Joins LowLevelDataDecoder with TextEncoding constants; adds no members.
 */
package com.garvofen.decoder.qrcode;

import com.garvofen.decoder.specifications.qrcode.TextEncoding;

abstract class DataDecoder extends LowLevelDataDecoder implements TextEncoding {
}
