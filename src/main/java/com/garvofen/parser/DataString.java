/*
 * Models a byte buffer plus a cursor index, used like a C char pointer. increment, decrement and
 * SetCurrent change this object. add(int) and sub(int) return new cursors that share the same
 * array, so a write through one is seen by the other. Realloc copies into a larger array, and
 * toString reads from index 0 to the first zero byte.
 */
package com.garvofen.parser;

public class DataString {
    public byte[] Data;
    public int Pointer;

    public DataString() {
        this.Data = null;
        this.Pointer = 0;
    }

    /**
     * Deep copy: later writes to either array do not reach the other.
     */
    public DataString(DataString src) {
        this.Data = new byte[src.Data.length];
        for (int i = 0; i < src.Data.length; i++) {
            this.Data[i] = src.Data[i];
        }

        this.Pointer = src.Pointer;
    }

    /**
     * Shares the caller's array without copying.
     */
    public DataString(byte[] data) {
        this.Data = data;
        this.Pointer = 0;
    }

    public DataString(byte[] data, int pointer) {
        this.Data = new byte[data.length];
        this.Pointer = pointer;
        for (int i = 0; i < data.length; i++)
            this.Data[i] = data[i];
    }

    /**
     * True while the cursor is still inside the array.
     */
    public boolean IsNotNull() {
        return Pointer < Data.length;
    }

    public DataString(int size) {
        this.Data = new byte[size];
        this.Pointer = 0;
    }

    /**
     * Keeps only the low 8 bits of each char.
     */
    public DataString(String str) {
        this.Data = new byte[str.length()];

        for (int i = 0; i < str.length(); i++) {
            byte tmp = (byte) str.charAt(i);
            Data[i] = tmp;
        }

        Pointer = 0;
    }

    public byte GetCurrent() {
        return Data[Pointer];
    }

    public void SetCurrent(byte value) {
        Data[Pointer] = value;
    }

    public DataString increment() {
        Pointer++;
        return this;
    }

    public DataString decrement() {
        Pointer--;
        return this;
    }

    /**
     * Byte distance between two cursors over one array; cursors at 7 and 3 give 4.
     */
    public int sub(DataString ob) {
        return Pointer - ob.Pointer;
    }

    public DataString sub(int val) {
        DataString ob = new DataString(Data);
        ob.Pointer = Pointer - val;
        return ob;
    }

    public int add(DataString ob) {
        return Pointer + ob.Pointer;
    }

    public DataString add(int val)
    {
        DataString ob = new DataString(Data);
        ob.Pointer = Pointer + val;
        return ob;
    }

    /**
     * The result is a new zeroed array of the given size with cursor 0, holding as many leading
     * bytes of ptr as fit. A null ptr gives just the empty buffer.
     */
    public static DataString Realloc(DataString ptr, int size) {
        DataString ret = new DataString(size);
        if (ptr == null || ptr.Data == null)
            return ret;

        int copylen = ptr.Data.length;

        if (copylen > size)
            copylen = size;

        int i = 0;
        for (i = 0; i < copylen; i++) {
            ret.Data[i] = ptr.Data[i];
        }
        return ret;
    }

    @Override
    public String toString() {
        try {
            int i = 0;
            while (true) {
                if (i >= Data.length || Data[i] == 0)
                    break;
                i++;
            }
            return new String(Data, 0, i);
        }

        catch (Throwable e) {
        }

        return "*** Error converting DataString to String";
    }

    /**
     * Same as toString() but decodes with the named charset; an unknown name is caught and gives
     * the error text.
     */
    public String toString(String encode) {
        try {
            int i = 0;
            while (true) {
                if (i >= Data.length || Data[i] == 0)
                    break;
                i++;
            }
            return new String(Data, 0, i, encode);
        }

        catch (Throwable e) {
        }

        return "*** Error converting DataString to String";
    }
}
