package com.garvofen.decoder.common.decoder;

import com.garvofen.decoder.common.DataFormatException;
import com.garvofen.decoder.common.geometry.Quadrangle;
import com.garvofen.decoder.compatibility.ExtendedVector;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Is intended to scan all possible types of codes. Overall algorithm is:
 * <ul>
 * <li/>take the snapshot of the current image.
 * <li/>For every installed scanner attempt to locate and extract the code by
 * calling scan(). if some of them have found code area - break this scanners
 * "chain".
 * <li/>Return whether the code of the last used scanner was decoded.
 * </ul>
 */
public class CommonCodesScanner extends CodeScanner implements ICommonCodeScanner {
    /**
     * The scanner selects scanners to be installed by default
     */
    protected static ScannersKit scannersKit = new JavaScannersKit();

    /**
     * Scanner instance which was used to scanning and has valid scan result.
     */
    protected ICodeScanner hasResult;

    /**
     * the scanners comparator used to sort code scanners
     */
    ScannersComparator comparator;
    /**
     * internal flag notifying that sorting reread is important..
     */
    boolean changed;
    /**
     * scanning result
     */
    ICodeScanResult result;

    /**
     * Static empty scanning result.
     */
    protected static CodeScanResult emptyResult = null;

    /**
     * All scanners which will be used for finding of the code area and decoding
     * into the message. Keys of the hash are codes types as <code>Class</code>
     * instances, values are <code>ICodeScanner</code> implementations.
     */
    protected Hashtable scanners;

    /**
     * temporal structure for working with scanners
     */
    ExtendedVector sortedScanners;

    /**
     * inits the instance
     */
    public void init() {
        // The base class is initialized first; scan() refuses to run until isInitialized() reports
        // true.
        super.init();
        scanners = new Hashtable();
        sortedScanners = new ExtendedVector();
        comparator = new ScannersComparator();
        // Starting with changed set makes the first scan build and sort the scanner list.
        changed = true;
        result = emptyResult;
    }

    /**
     * Add new scanner into scanners hash
     *
     * @param scanner
     */
    public synchronized void addScanner(ICodeScanner scanner) {
        // Marks the sorted list stale for the next scan. The map is keyed by the scanner's class,
        // so adding a second instance of the same class replaces the first.
        changed = true;
        scanners.put(scanner.getClass(), scanner);
    }

    /**
     * Remove scanner from scanners hash
     *
     * @param clazz
     */
    public synchronized void removeScanner(Class clazz) {
        // Removing a class that is not present leaves the map unchanged, but the next scan still
        // re-sorts.
        changed = true;
        scanners.remove(clazz);
    }

    /**
     * Returns the classes of the available scanners as a vector.
     */
    public synchronized Vector getScannerClasses() {
        // Classes come back in Hashtable enumeration order, not in priority order.
        Vector result = new Vector();
        Enumeration enumeration = scanners.keys();
        while (enumeration.hasMoreElements()) {
            Object elm = enumeration.nextElement();
            result.addElement(elm);
        }
        return result;
    }

    public Quadrangle getCodeArea() {
        throw new com.garvofen.decoder.compatibility.UnsupportedOperationException("Sorry, not implemented yet.");
    }

    public ICodeScanResult getScanResult() {
        return result;
    }

    public byte[] getScanResultAsByteArray() {
        return result.getResultAsByteArray();
    }

    public String getScanResultAsString() {
        if (!result.isCodeDecoded()) {
            throw new IllegalStateException(
                    "Code area is not found. Check the result of the code area search with codeAreaWasFound() method.");
        }
        return null;
    }

    public boolean hasResult() {
        return result != null && result.isCodeDecoded();
    }

    /**
     * Scan the image.
     * <p>
     * Looks for the code areas by the chain of scanners ordered by
     * <code>priority</code>.
     * <p>
     * When a scanner has found the code, the chain stops and its result is
     * kept, else - the next scanners are tried.
     *
     * @return <code>true</code> if code were successfully decoded. False in
     *         other case.
     * @throws DataFormatException
     */
    public boolean scan(CodeSnapshot codeSnapshot) throws ScannerException, DataFormatException {
        System.out.println("Common code scanner execution");
        if (!isInitialized()) {
            throw new IllegalStateException("You should initialize scanner instance first");
        }
        /*
         * get ordered vector of scanners
         */
        synchronized (this) {
            // The sorted copy is rebuilt only after scanners were added or removed. The rebuild
            // happens under the instance lock, the same lock addScanner and removeScanner hold.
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

        ICodeScanner scanner;
        ICodeScanResult myresult = null;
        int limit = sortedScanners.size();
        for (int i = 0; i < limit; i++) {
            scanner = (ICodeScanner) sortedScanners.elementAt(i);
            System.out.print("scanning with " + scanner.getClass());
            // The returned boolean is only logged; whether to stop is decided from the scanner's
            // result object.
            boolean scanResult = scanner.scan(codeSnapshot);
            System.out.println(" sucessful: " + scanResult);
            myresult = scanner.getScanResult();
            // Stops at the first scanner whose result reports a found code, even if decoding
            // failed. Lower-priority scanners are then not tried.
            if (myresult.isCodeFound())
                break;
        }

        // myresult stays null only when the sorted list is empty and no scanner ran.
        if (myresult != null)
            result = myresult;
        else
            result = emptyResult;
        System.out.println("commonCodeScanner finished");
        return result != null && result.isCodeDecoded();
    }

    public boolean wasCodeAreaFound() {
        return result.isCodeFound();
    }

    public boolean wasCodeFound() {
        return result.isCodeFound();
    }

    /**
     * Add scanner clazz to existing scanners using newInstance() non-parameters
     * constructor.
     *
     * @param clazz
     */
    public void addScanner(Class clazz) {
        try {
            // Needs a public no-argument constructor. The instance is initialized before it is
            // registered.
            ICodeScanner scanner = (ICodeScanner) clazz.newInstance();
            scanner.init();
            addScanner(scanner);
            return;
        } catch (InstantiationException e) {
            throw new IllegalArgumentException("could not create istance of a clazz: " + e.toString());
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(
                    "clazz argument should represent avaliable ICodeScanner sub-class: " + e.toString());
        } catch (ClassCastException e) {
            throw new IllegalArgumentException("clazz argument should represent ICodeScanner sub-class");
        }

    }

    public ScannersKit getScannersKit() {
        return scannersKit;
    }

    public void addScanner(int scannerType) {

    }

    public Vector getActiveScannersTypes() {
        return null;
    }

    public int getCodeType() {
        return 0;
    }

    public int getPriority() {
        return 0;
    }

    public String getScannerVersion() {
        return CommonScannerConfiguration.LIBRARY_VERSION;
    }

    public void removeScanner(int scannerType) {

    }

}
