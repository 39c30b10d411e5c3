/*
 * Computes a 32-bit CRC with polynomial 0x04c11db7, starting from an all-ones register and fed
 * bytes through update. Each byte is bit-reversed before entering the top of the register, and
 * getValue reverses and then inverts the remainder, which gives the common reflected CRC-32.
 */
package com.ralrirex.connectedmesh.lib.util;

public class CRC32 {

	private static final int WIDTH = 8 * 4;
	private static final int POLYNOMIAL = 0x04c11db7;
	private int mCrc32;
	private static final int INITIAL_REMAINDER = 0xFFFFFFFF;
	private static final int FINAL_XOR_VALUE = 0xFFFFFFFF;
	private static final int MSB_BIT = (0x01 << ((WIDTH) - 1)); 

	public CRC32() {
		mCrc32 = INITIAL_REMAINDER;
	}

	public void update(byte[] data, int len) {
		for (int i = 0; i < len; i++) {
			mCrc32 ^= (reflectData(data[i]) << (WIDTH - 8));
			for (int j = 8; j > 0; j--) {
				if ((mCrc32 & MSB_BIT) == 0) {
					mCrc32 = (mCrc32 << 1);
				} else {
					mCrc32 = (mCrc32 << 1) ^ POLYNOMIAL;
				}
			}
		}
	}

	public int getValue() {
		// Reads without resetting mCrc32, so later update calls extend the same checksum.
		return (FINAL_XOR_VALUE ^ reflectReminder(mCrc32));
	}

	private int reflectData(int data) {
		return reflect(data, 8);
	}

	private int reflectReminder(int data) {
		return reflect(data, WIDTH);
	}

	private int reflect(int data, int bitSize) {
		int reflection = 0x00000000;
		for (int bit = 0; bit < bitSize; ++bit) {
			if ((data & 0x01) == 0x01) {
				reflection |= (1 << ((bitSize - 1) - bit));
			}
			data = (data >> 1);
		}
		return reflection;
	}

}
