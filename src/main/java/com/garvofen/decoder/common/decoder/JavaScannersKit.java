/*
 * Maps the three code-type constants of QRDM1DScannersKit to scanner classes and creates common
 * scanners; getInstance lazily creates one shared kit on its first call.
 */
package com.garvofen.decoder.common.decoder;

import com.garvofen.decoder.barcode.BarcodeScanner;
import com.garvofen.decoder.datamatrix.DatamatrixScanner;
import com.garvofen.decoder.qrcode.QRCodeScanner;

public class JavaScannersKit implements QRDM1DScannersKit {

	protected static JavaScannersKit instance;

	public static final String name = "MT java scanners";

	protected JavaScannersKit() {

	}

	public Class getScanner(int code) {
		if(code == QRCODE) {
			return QRCodeScanner.class;
		} else if (code == DATAMATRIX) {
			return DatamatrixScanner.class;
		} else if (code == BARCODE) {
			return BarcodeScanner.class;
		} else  {
			// Any other code fails here, so JavaCodesScanner.addScanner(int) and
			// removeScanner(int) throw at once for an unknown type.
			throw new IllegalArgumentException("Unknow scanner type: " + code);
		}
	}

	public ICommonCodeScanner getCommonScanner() {
		// Each call returns a new, uninitialized JavaCodesScanner: init() must run before scan,
		// which otherwise throws IllegalStateException.
		return new JavaCodesScanner();
	}

	public static JavaScannersKit getInstance(){
		if(instance == null){
			instance = new JavaScannersKit();
		}
		return instance;
	}

	public String toString() {
		return name;
	}

}
