/*
 * Loads the native library on first use of the class and exposes its encryption and decryption
 * routines through one shared instance. getInstance returns the object built in the static
 * initializer, and key_type takes one of the two constants.
 */
package com.ralrirex.ble.lib;

public class NativeHelper {

    private static final String TAG = "NativeHelper";

    private static NativeHelper instance = null;

    public static NativeHelper getInstance() {
        return instance;
    }

    static {
        // If loading fails, the class fails to initialize, and neither getInstance nor any native
        // method can be used.
        System.loadLibrary("plBle-lib");
        instance = new NativeHelper();
    }

    public final static int BAFANG_KEY_TYPE_DYNAMIC = 0;
    public final static int BAFANG_KEY_TYPE_FIXED   = 1;

    public NativeHelper(){
    }

    public native byte[] bafangEncry(byte[] dataIn, int strLen, int key_type);
    public native byte[] bafangDecry(byte[] dataIn, int strLen, int key_type);
    public native byte[] bafangEncryNoPadding(byte[] dataIn, int strLen, int key_type);
    public native byte[] bafangDecryNoPadding(byte[] dataIn, int strLen, int key_type);
    public native void setDynamicKey(byte[] dataIn);

    /**
     * Sets a dynamic key, encrypts 19 bytes with the fixed key, then decrypts 16-byte blocks of
     * the output and discards every result. The copy from offset 16 needs an encrypted output of
     * at least 32 bytes.
     */
    public void bafang_test(){
        setDynamicKey(Util.hexStringToBytes("00112233445566778899001122334455"));
        byte []temp;

        byte[] dataIn   = Util.hexStringToBytes("00112233445566778899aabbccddeeff001122");
        byte[] dataOut  = getInstance().bafangEncry(dataIn, 19, BAFANG_KEY_TYPE_FIXED);
        getInstance().bafangDecryNoPadding(dataOut, 16, BAFANG_KEY_TYPE_FIXED);
        temp = new byte[16];
        System.arraycopy(dataOut, 16, temp, 0, 16);
        getInstance().bafangDecryNoPadding(dataOut, 16, BAFANG_KEY_TYPE_FIXED);
        getInstance().bafangDecry(temp, 16, BAFANG_KEY_TYPE_FIXED);

    }

}
