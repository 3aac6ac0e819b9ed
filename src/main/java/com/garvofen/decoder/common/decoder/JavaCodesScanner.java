package com.garvofen.decoder.common.decoder;

import com.garvofen.decoder.common.DataFormatException;
import com.garvofen.decoder.common.ImageFormatException;
import com.garvofen.decoder.compatibility.ExtendedVector;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

class JavaCodesScanner implements ICommonCodeScanner {
	/**
	 * Static empty scanning result.
	 */
	protected static CodeScanResult emptyResult = new CodeScanResult(JavaScannersKit.getInstance());

	protected CodeSnapshot codeSnapshot;

	/**
	 * the scanners comparator used to sort code scanners
	 */
	protected ScannersComparator comparator;

	/**
	 * internal flag notifying that sorting reread is important..
	 */
	protected boolean changed;

	/**
	 * Scanner instance which was used for scanning and has valid scan result.
	 */
	protected ICodeScanner hasResult;

	/**
	 * Scanning result.
	 */
	protected ICodeScanResult result;

	/**
	 * All scanners which will be used for finding of the code area and decoding
	 * into the message. Keys of the hash are codes types as <code>Class</code>
	 * instances, values are <code>ICodeScanner</code> implementations.
	 */
	protected Hashtable scanners;

	/**
	 * temporal structure for working with scanners
	 */
	protected ExtendedVector sortedScanners;

	boolean initialized = false;

	/**
	 * inits the instance
	 */
	public void init() {
		scanners = new Hashtable();
		sortedScanners = new ExtendedVector();
		comparator = new ScannersComparator();
		changed = true;
		result = emptyResult;
		// One snapshot belongs to this instance and is prepared again for every scanned image.
		codeSnapshot = new CodeSnapshot();
		initialized = true;
	}

	/**
	 * Add new scanner into scanners hash
	 * 
	 * @param scanner
	 */
	public synchronized void addScanner(ICodeScanner scanner) {
		changed = true;
		// Keyed by class, so a second instance of the same scanner class replaces the first.
		scanners.put(scanner.getClass(), scanner);
	}

	/**
	 * Remove scanner from scanners hash
	 * 
	 * @param codeType
	 */
	public synchronized void removeScanner(int codeType) {
		changed = true;
		// Keys are classes, so the code type is mapped to its class first. An unknown type makes
		// getScanner throw IllegalArgumentException.
		scanners.remove(JavaScannersKit.getInstance().getScanner(codeType));
	}

	public ICodeScanResult getScanResult() {
		return result;
	}

	public boolean scan(byte[] data, int offset, int width, int height)
					throws ImageFormatException, ScannerException, DataFormatException {
		if (!initialized) {
			throw new IllegalStateException("You should initialize scanner instance first");
		}
		/*
		 * get ordered vector of scanners
		 */
		synchronized (this) {
			// The sorted copy is rebuilt under the instance lock only when scanners changed since
			// the last scan.
			if (changed) {
				sortedScanners.removeAllElements();
				Enumeration enumeration = scanners.elements();
				while (enumeration.hasMoreElements()) {
					Object scanner = enumeration.nextElement();
					sortedScanners.addElement(scanner);
				}
				sortedScanners.sort(comparator);
				changed = false;
			}
		}
		int size = sortedScanners.size();
		// The image is converted only when at least one scanner will run. With none, the empty
		// result is kept and scan returns its decoded flag.
		if(size > 0) {
			codeSnapshot.prepare(data, offset, width, height);
		} else {
			result = emptyResult;
		}
		for (int i = 0; i < size; i++) {
			ICodeScanner scanner = (ICodeScanner) sortedScanners.elementAt(i);
			System.out.print("scanning with " + scanner.getClass());
			// Every scanner reads the same snapshot. The return value is ignored and the result
			// object is read instead.
			scanner.scan(codeSnapshot);
			result = scanner.getScanResult();
			System.out.println(" scan result - " + result);
			// Stops at the first scanner that finds a code area, even if decoding failed.
			if (result.isCodeFound())
				break;
		}
		return result.isCodeDecoded();
	}

	public void addScanner(int codeType) {
		try {
			// An unknown code type throws IllegalArgumentException before anything is created. The
			// mapped class needs a public no-argument constructor.
			ICodeScanner scanner = (ICodeScanner) JavaScannersKit.getInstance().getScanner(codeType).newInstance();
			scanner.init();
			addScanner(scanner);
			return;
		} catch (InstantiationException e) {
			throw new IllegalArgumentException("could not create istance of a clazz: " + e.toString());
		} catch (IllegalAccessException e) {
			throw new IllegalArgumentException(
							"clazz argument should represent avaliable ICodeScanner sub-class: " +
							e.toString());
		} catch (ClassCastException e) {
			throw new IllegalArgumentException("clazz argument should represent ICodeScanner sub-class");
		}
	}

	public Vector getActiveScannersTypes() {
		Vector result = new Vector();
		Enumeration enumeration = scanners.elements();
		while (enumeration.hasMoreElements()) {
			ICodeScanner scanner = (ICodeScanner) enumeration.nextElement();
			// Order follows Hashtable enumeration, not priority.
			result.addElement(new Integer(scanner.getCodeType()));
		}
		return result;
	}

	public String getScannerVersion() {
		return CommonScannerConfiguration.LIBRARY_VERSION;
	}
}
