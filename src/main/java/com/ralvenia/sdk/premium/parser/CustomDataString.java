/*
 * Emulates a C byte pointer: a byte array plus a Pointer index, with add, sub, increment and
 * decrement standing in for pointer arithmetic. add(int) and sub(int) return new objects over the
 * same array, while increment and decrement move this object's own Pointer. Conversion back to
 * String treats the bytes as zero-terminated.
 */
package com.ralvenia.sdk.premium.parser;

public class CustomDataString {
    public byte[] Data;
    public int Pointer;

    public boolean IsNotNull() {
        // Means the cursor is still inside the array; it does not check Data for null.
        return Pointer < Data.length;
    }

    public CustomDataString() {
        Data = null;
        Pointer = 0;
    }

    public CustomDataString(int nLen) {
        Data = new byte[nLen];
        Pointer = 0;
    }

    public CustomDataString(CustomDataString src) {
        Data = new byte[src.Data.length];
        for(int i=0; i<src.Data.length; i++){
            Data[i] = src.Data[i];
        }
        Pointer = src.Pointer;
    }

    /**
     * Keeps only the low eight bits of each char, so it suits ASCII text.
     */
    public CustomDataString(String src) {
        Data = new byte[src.length()];
        for(int i=0; i<src.length(); i++){
            Data[i] = (byte)src.charAt(i);
        }
        Pointer = 0;
    }

    /**
     * Shares the caller's array, so writes through this object change it.
     */
    public CustomDataString(byte[] src) {
        Data = src;
        Pointer = 0;
    }

    /**
     * Unlike the one-argument form, this copies the array and starts at the given Pointer.
     */
    public CustomDataString(byte[] src, int pointer) {
        Data = new byte[src.length];
        Pointer = pointer;
        for(int i=0; i<src.length; i++){
            Data[i] = src[i];
        }
    }

    public byte GetCurrent() { return Data[Pointer]; }

    public void SetCurrent(byte src) { Data[Pointer] = src; }

    public CustomDataString increment() { Pointer++; return this; }
    public CustomDataString decrement() { Pointer--; return this; }

    /**
     * Pointer difference, meaningful when both refer to the same buffer, e.g. Pointer 7 minus
     * Pointer 2 is 5.
     */
    public int sub(CustomDataString other)
    {
        return Pointer - other.Pointer;
    }
    public CustomDataString sub(int other)
    {
        CustomDataString rez = new CustomDataString(Data);
        rez.Pointer = Pointer - other;
        return rez;
    }
    /**
     * Returns the sum of the two Pointers as an int, not a new string.
     */
    public int add(CustomDataString other)
    {
        return Pointer + other.Pointer;
    }
    public CustomDataString add(int other)
    {
        CustomDataString rez = new CustomDataString(Data);
        rez.Pointer = Pointer + other;
        return rez;
    }

    /**
     * Returns a zero-filled buffer of szStrLen bytes with Pointer 0. It copies up to that many
     * bytes from the start of the old array, regardless of its Pointer; a null source gives just
     * the zeroed buffer.
     */
    public static CustomDataString Realloc(CustomDataString szStr, int szStrLen) {

        CustomDataString oStr = new CustomDataString(szStrLen);
        if(szStr != null && szStr.Data !=null){
            int cpyLen = (szStr.Data.length > szStrLen) ? szStrLen : szStr.Data.length;
            for(int i=0; i<cpyLen; i++){
                oStr.Data[i] = szStr.Data[i];
            }
        }
        return oStr;
    }
    /**
     * Decodes from index 0 up to the first zero byte with the platform default charset, ignoring
     * Pointer; any exception, such as null Data, yields the fixed error text.
     */
    public String toString() {
        String ErrorStr = "*** Error converting DataString to String";
        try {
            int nLen = 0;
            while (nLen < Data.length && Data[nLen] != 0) {
                ++nLen;
            }
            return new String(Data, 0, nLen);
        } catch (Throwable t) {
            return ErrorStr;
        }
    }
    /**
     * An unknown charset name also ends in the error text.
     */
    public String toString(String charsetName) {
        String ErrorStr = "*** Error converting DataString to String";
        try {
            int nLen = 0;
            while (nLen < Data.length && Data[nLen] != 0) {
                ++nLen;
            }
            return new String(Data, 0, nLen, charsetName);
        } catch (Throwable t) {
            return ErrorStr;
        }
    }
}
