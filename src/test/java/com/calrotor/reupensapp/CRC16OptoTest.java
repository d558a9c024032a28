package com.calrotor.reupensapp;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class CRC16OptoTest {

    @Test
    public void crcIsCcittFalse() {
        // The check value of CRC-16/CCITT-FALSE, and its initial value for no data.
        assertEquals(0x29B1, CRC16Opto.calcCRC16Opto("123456789".getBytes(StandardCharsets.US_ASCII)));
        assertEquals(0xFFFF, CRC16Opto.calcCRC16Opto(new byte[0]));
    }
}
