package com.calrotor.reupensapp;

/**
 * CRC-16 of the clicker's frames: CRC-16/CCITT-FALSE, polynomial 0x1021, initial value 0xFFFF,
 * bits shifted out most significant first, no reflection and no final XOR. OptoComms appends the
 * result high byte first, the byte order of a CRC shifted most significant bit first, so a frame
 * with its CRC appended gives a CRC of 0. The check value of "123456789" is 0x29B1.
 */
public class CRC16Opto {

    private static final int POLYNOMIAL = 0x1021;

    /**
     * Returns the CRC in the low 16 bits.
     */
    public static int calcCRC16Opto(byte[] data) {
        int crc = 0xFFFF;
        for (byte b : data) {
            crc ^= (b & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                if ((crc & 0x8000) != 0) {
                    crc = (crc << 1) ^ POLYNOMIAL;
                } else {
                    crc <<= 1;
                }
            }
        }
        return crc & 0xFFFF;
    }
}
