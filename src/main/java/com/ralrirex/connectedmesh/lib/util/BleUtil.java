/*
 * Helpers for converting bytes and hexadecimal text in Bluetooth traffic, plus thin wrappers over
 * Android logging. Some helpers rewrite their input array in place: getBtAddr and strToHexByte
 * turn ASCII digits into nibble values, and adjustSendData compacts the array.
 */
package com.ralrirex.connectedmesh.lib.util;

import android.util.Log;

public class BleUtil {

	public static final int BTADDR_NORMAL_LEN = 17;
	public static final String TAG = "BleUtil";
	
	private static boolean DEBUG = true;
	private static boolean TXRX_DEBUG = true;

	public BleUtil() {
	}
	 
	/**
	 * Lowercase two-digit hex for each byte, each followed by a space; {0x0a, 0xff} gives "0a ff
	 * ", and null or empty input gives null.
	 */
	public static String bytesToHexString(byte[] src){   
	    StringBuilder stringBuilder = new StringBuilder("");  
	    if (src == null || src.length <= 0) {  
	        return null;  
	    }  
	    for (int i = 0; i < src.length; i++) {  
	        int v = src[i] & 0xFF;  
	        String hv = Integer.toHexString(v);  
	        if (hv.length() < 2) {  
	            stringBuilder.append(0);  
	        }  
	        stringBuilder.append(hv); 
	        stringBuilder.append(" ");  
	    }  
	    return stringBuilder.toString();  
	} 
	
	/**
	 * Prints bytes last to first, separated by colons; {0x01, 0x02} gives "02:01".
	 */
	public static String bytesToHexStringInv2(byte[] src){   
	    StringBuilder stringBuilder = new StringBuilder("");  
	    if (src == null || src.length <= 0) {  
	        return null;  
	    }  
	    
	    for (int i = (src.length - 1); i >= 0; i--) {
	        int v = src[i] & 0xFF;  
	        String hv = Integer.toHexString(v);  
	        if (hv.length() < 2) {  
	            stringBuilder.append(0);  
	        }  
	        stringBuilder.append(hv); 
	        if (i > 0) {
	        	stringBuilder.append(":");
	        }
	    }  
	    return stringBuilder.toString();  
	}
	
	/**
	 * Reads the first four bytes as a little-endian int; {1, 0, 0, 0} gives 1. The array needs at
	 * least four bytes.
	 */
	public static int byte2int(byte[] bytes){
        return  bytes[0] & 0xFF |            
                (bytes[1] << 8) & 0xFF00 |    
                (bytes[2] << 24) >>> 8 |    
                (bytes[3] << 24);    
	}       
	
	/**
	 * Accepts only the 17-character "XX:XX:XX:XX:XX:XX" form and fills out[0..5] in reverse of
	 * text order; other lengths leave out untouched. Separator characters are skipped by the pair
	 * positions used below.
	 */
	public static void getBtAddr(String addr, byte[] out) {
		byte[] bb = null;
		int len = addr.length();
		if (BTADDR_NORMAL_LEN == len) {
			bb = addr.getBytes();
			
			for(int i = 0; i < bb.length; i++){
				if(bb[i] >= 'a'){
		              bb[i] = (byte) (bb[i] - 'a'+ 10);
                }
				else if(bb[i] >= 'A'){
		              bb[i] = (byte) (bb[i] - 'A' + 10);
                }
				else if(bb[i] >= '0'){
		              bb[i] = (byte)(bb[i] - '0');		
                }
        	}  
			byte a = (byte) (bb[0] << 4 | bb[1]);
			byte b = (byte) (bb[3] << 4 | bb[4]);
			byte c = (byte) (bb[6] << 4 | bb[7]);
			byte d = (byte) (bb[9] << 4 | bb[10]);
			byte e = (byte) (bb[12] << 4 | bb[13]);
			byte f = (byte) (bb[15] << 4 | bb[16]);
			out[5] = a;
			out[4] = b;
			out[3] = c;
			out[2] = d;
			out[1] = e;
			out[0] = f;
		}
	}
	
	/**
	 * Filters out non-hex characters, then packs digit pairs starting at index 1, so index 0 stays
	 * zero. "a1b2" gives {0, 0xa1, 0xb2}, and with an odd digit count the last digit is dropped.
	 */
	public static byte[] strToHexByte(String src){
		byte[] byteArray, bb;
		int m, n, k;
		
		if (src.length() == 0) {
			return null;
		} else {
			bb = src.getBytes();
			k = adjustSendData(bb);
			if (0 == k) {
				return null;
			} else {
				byteArray = new byte[(k/2)+1];
				m=0;
				for(int i = 0; i < k; i++){
					if(bb[i] >= 'a'){
						bb[i] = (byte) (bb[i] - 'a'+ 10);
					}
					else if(bb[i] >= 'A'){
						bb[i] = (byte) (bb[i] - 'A' + 10);
					}
					else if(bb[i] >= '0'){
						bb[i] = (byte)(bb[i] - '0');		
					}
				}  
				for(int i = 0; i < (k/2); i++){
					byteArray[++m] = (byte) ((bb[2*i] << 4) | bb[2*i+1]);
				}
				return byteArray;
			}
		}
	}
	
	/**
	 * Compares only the first four bytes, so both arrays need at least four.
	 */
	public static boolean compareVAddr(byte[] src, byte[] dst) {
		int i; 
		for (i = 0; i < 4; i++) {
			if (src[i] != dst[i]) {
				return false;
			}
		}
		return true;
	}
	
	public static byte[] int2byte(int res) {  
	    byte[] targets = new byte[4];  
	    
	    targets[0] = (byte) (res & 0xff);// 最低位   
	    targets[1] = (byte) ((res >> 8) & 0xff);// 次低位   
	    targets[2] = (byte) ((res >> 16) & 0xff);// 次高位   
	    targets[3] = (byte) (res >>> 24);// 最高位,无符号右移。   
	    
	    return targets;  
	}  
	
	public static boolean isDataOk(byte data) {
		
		if ((data >= '0' && data <= '9') ||
				(data >= 'a' && data <= 'f') ||
				(data >= 'A' && data <= 'F')) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Moves hex characters to the front of src in place and returns how many there are; "a1 b2"
	 * leaves "a1b2" in front and returns 4.
	 */
	public static int adjustSendData(byte[] src)	{
		int i, j;
		
		if (0 == src.length) {
            return 0;
		}
		
		for (i = 0, j = 0; i < src.length; i++) {
			if (isDataOk(src[i])) {
		        src[j++] = src[i];	
			}		
		}
					
		return j;
	}
	
	public static void my_log(String module, String log) {
		Log.w(module, log);
	}
	
	public static void txrx_log(String module, String log) {
		if (TXRX_DEBUG) {
			Log.d(module, log);
		}
	}
	
}
