/*
 * Drives a USB device through one connection and one bulk endpoint. Each command goes out as a
 * control transfer framed as command byte, the value 2, payload and a CRC16Opto checksum high byte
 * first. Replies come back from bulk reads. Packets that start 0,0 carry data, and packets that
 * start 0,1 only update mCts. Every public operation sends one command and then reads until a data
 * packet or a failed read. A barcode upload joins several unchecked packets before it checks one
 * CRC over the whole result and parses a serial number and length-prefixed records.
 */
package com.calrotor.reupensapp;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

public class OptoComms {
    private final UsbDeviceConnection mConnection;
    private final UsbEndpoint mEndpoint;
    /**
     * Stays -1 until readData sees a packet with header 0,1, then holds that packet's third byte
     * as a signed value.
     */
    private short mCts = -1;

    public OptoComms(UsbDeviceConnection connection, UsbEndpoint endpoint) {
        mConnection = connection;
        mEndpoint = endpoint;
        // Makes one bulk read without a CRC check and drops the result, so construction can block
        // for up to the 2000 ms read timeout.
        readData(false);
    }

    /**
     * The number of each constant is written as the first byte of the command frame in
     * sendCommand.
     */
    enum CommandCode {
        INTERROGATE(1),
        CLEAR_BARCODES(2),
        DOWNLOAD_PARAMETERS(3),
        SPECIAL(4),
        POWER_DOWN(5),
        UPLOAD_BARCODES(7),
        UPLOAD_PARAMETERS(8),
        SET_TIME(9),
        GET_TIME(10);

        public final int value;

        CommandCode(int value) {
            this.value = value;
        }
    }

    /**
     * The number of each constant is sent as the bRequest field of the control transfer.
     */
    enum RequestType {
        COMMAND(1), CONTROL_RTS(2), RESEND_CTS(3);

        public final int value;

        RequestType(int value) {
            this.value = value;
        }
    }

    /**
     * The CRC covers the command byte, the 2 and the payload, and its two bytes are appended after
     * them. For example, a generic command sends 5 bytes: code, 2, 0, CRC high, CRC low. The
     * return value of controlTransfer is ignored, so a failed send shows up only as a later failed
     * read.
     */
    private void sendCommand(CommandCode commandCode, byte[] data) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write((byte) commandCode.value);
        stream.write(2);
        stream.write(data, 0, data.length);
        int crc = CRC16Opto.calcCRC16Opto(stream.toByteArray());
        stream.write((byte) (crc >>> 8));
        stream.write((byte) (crc & 0xFF));

        // 65: host-to-device, vendor request, interface recipient
        mConnection.controlTransfer(65, RequestType.COMMAND.value, 0, 0, stream.toByteArray(), stream.size(), 2000);
    }

    private void sendGenericCommand(CommandCode commandCode) {
        sendCommand(commandCode, new byte[]{0});
    }

    /**
     * Sends a one-byte payload with no frame header or CRC, and only the low 8 bits of value are
     * kept.
     */
    private void sendGenericRequest(RequestType requestType, int value) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write((byte) value);

        mConnection.controlTransfer(65, requestType.value, 0, 0, stream.toByteArray(), stream.size(), 2000);
    }

    private void clearRts() {
        sendGenericRequest(RequestType.CONTROL_RTS, 0);
    }

    private void resendCts() {
        sendGenericRequest(RequestType.RESEND_CTS, 1);
    }

    /**
     * dataRead is false, with data null, for a CTS packet. A null result instead means a failed or
     * unrecognised read.
     */
    private class ReadDataResult {
        public final byte[] data;
        public final boolean dataRead;

        public ReadDataResult(byte[] data, boolean dataRead) {
            this.data = data;
            this.dataRead = dataRead;
        }

    }

    /**
     * Reads up to 100 bytes with a 2000 ms timeout. It returns null on a timeout, on 2 bytes or
     * fewer, on an unknown header or on a CRC mismatch. Without checkCrc the payload is every byte
     * after the 0,0 header. With checkCrc, byte 2 must be 6 and the CRC is computed over bytes 2
     * to n-3. For a 10-byte read, the CRC covers bytes 2..7, is compared with bytes 8..9, and
     * bytes 4..7 are returned.
     */
    private ReadDataResult readData(boolean checkCrc) {
        byte[] buffer = new byte[100];

        int dataRead = mConnection.bulkTransfer(mEndpoint, buffer, 100, 2000);

        if (dataRead > 2 && buffer[0] == 0 && buffer[1] == 0) {
            if (!checkCrc)
                return new ReadDataResult(Arrays.copyOfRange(buffer, 2, dataRead), true);

            if (dataRead > 6 && buffer[2] == 6) {
                int crc = CRC16Opto.calcCRC16Opto(Arrays.copyOfRange(buffer, 2, dataRead - 2));
                if (buffer[dataRead - 2] == (byte) (crc >>> 8) && buffer[dataRead - 1] == (byte) (crc & 0xFF))
                    return new ReadDataResult(Arrays.copyOfRange(buffer, 4, dataRead - 2), true);
            }
        } else if (dataRead > 2 && buffer[0] == 0 && buffer[1] == 1) {
            mCts = buffer[2];
            return new ReadDataResult(null, false);
        }

        return null;
    }

    /**
     * Skips CTS packets and returns the first data result or null.
     */
    private ReadDataResult readDataUntilData(boolean checkCrc) {
        ReadDataResult result = readData(checkCrc);
        while (result != null && !result.dataRead) {
            result = readData(checkCrc);
        }
        return result;
    }

    private ReadDataResult readDataUntilData() {
        return readDataUntilData(true);
    }


    public class InterrogateResult {
        public final int protocolVersion;
        public final int systemStatus;
        public final byte[] serialNumber;
        public final byte[] swVersion;

        public InterrogateResult(int protocolVersion, int systemStatus, byte[] serialNumber, byte[] swVersion) {
            this.protocolVersion = protocolVersion;
            this.systemStatus = systemStatus;
            this.serialNumber = serialNumber;
            this.swVersion = swVersion;
        }
    }

    /**
     * Needs a payload of at least 18 bytes. Byte 0 and byte 1 are widened from signed bytes, so
     * values above 127 come out negative. Bytes 2..9 become the serial number and bytes 10..17 the
     * software version.
     */
    public InterrogateResult interrogate() {
        sendGenericCommand(CommandCode.INTERROGATE);
        ReadDataResult result = readDataUntilData();
        if (result != null && result.dataRead) {
            byte[] data = result.data;
            if (data.length < 18)
                return null;
            return new InterrogateResult(data[0], data[1], Arrays.copyOfRange(data, 2, 10), Arrays.copyOfRange(data, 10, 18));
        }
        return null;
    }

    /**
     * Succeeds on any CRC-valid data reply, and its payload is not inspected.
     */
    public boolean clearBarcodes() {
        sendGenericCommand(CommandCode.CLEAR_BARCODES);
        ReadDataResult result = readDataUntilData();
        return result != null && result.dataRead;
    }

    /**
     * The payload is 6, then second, minute, hour, day, month, two-digit year, then 0.
     * Calendar.MONTH counts from 0, so January is sent as 1. write keeps only the low 8 bits, so a
     * year ending in 07 is sent as 7.
     */
    public boolean setTime(Calendar calendar)
    {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(6);
        stream.write(calendar.get(Calendar.SECOND));
        stream.write(calendar.get(Calendar.MINUTE));
        stream.write(calendar.get(Calendar.HOUR_OF_DAY));
        stream.write(calendar.get(Calendar.DAY_OF_MONTH));
        stream.write(calendar.get(Calendar.MONTH) + 1);
        stream.write(calendar.get(Calendar.YEAR) % 100);
        stream.write(0);
        sendCommand(CommandCode.SET_TIME, stream.toByteArray());
        ReadDataResult result = readDataUntilData();
        return result != null && result.dataRead;
    }

    public Calendar getTime()
    {
        sendGenericCommand(CommandCode.GET_TIME);
        ReadDataResult result = readDataUntilData();
        if (result != null && result.dataRead)
        {
            byte[] data = result.data;
            // The reply must use the same layout that setTime sends: a leading 6, then the time
            // fields from second up to year.
            if (data.length < 7 || data[0] != 6)
                return null;

            // getInstance starts from the current moment, and set does not touch milliseconds, so
            // they keep the current value.
            Calendar calendar = Calendar.getInstance();
            calendar.set(data[6] + 2000, data[5] - 1, data[4], data[3], data[2], data[1]);
            return calendar;
        }
        return null;
    }

    public class Barcode {
        final int symbology;
        final byte[] barcode;
        final int timestamp;

        /**
         * Unpacks bit fields from the low bits up: bits 0-5 are the years after 2000, 6-9 the
         * 1-based month, 10-14 the day, 15-19 the hour and 20-25 the minute. The unsigned shift
         * takes bits 26-31 as the second, so a set top bit does not make it negative.
         */
        Calendar timestampToCalendar() {
            int tmp = timestamp;

            Calendar calendar = Calendar.getInstance();

            calendar.set(2000 + (tmp & 63), ((tmp >>> 6) & 15) - 1, (tmp >>> 10) & 31, (tmp >>> 15) & 31, (tmp >>> 20) & 63, tmp >>> 26);

            return calendar;
        }

        Barcode(int symbology, byte[] barcode, int timestamp) {
            this.symbology = symbology;
            this.barcode = barcode;
            this.timestamp = timestamp;
        }
    }

    class ReadBarcodesResult {
        final ArrayList<Barcode> barcodes;
        final byte[] serialNumber;

        public ReadBarcodesResult(ArrayList<Barcode> barcodes, byte[] serialNumber) {
            this.barcodes = barcodes;
            this.serialNumber = serialNumber;
        }
    }

    /**
     * Joins payloads read without a CRC check, so each packet's header is dropped but the CRC
     * bytes it carries are kept. It stops after a payload that is empty or starts with 0, which is
     * still appended, or after a failed read.
     */
    private byte[] readBarcodeData() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        ReadDataResult result = null;

        do {
            result = readDataUntilData(false);
            if (result != null && result.data != null) {
                stream.write(result.data, 0, result.data.length);
            }
        } while (result != null && (!result.dataRead || (result.data.length > 0 && result.data[0] != 0)));

        return stream.toByteArray();
    }

    ReadBarcodesResult readBarcodes() throws Exception {
        sendGenericCommand(CommandCode.UPLOAD_BARCODES);
        byte[] resultBytes = readBarcodeData();

        ByteArrayInputStream stream = new ByteArrayInputStream(resultBytes);

        // readBarcodeData always returns an array, so only the length test can fail here.
        if (resultBytes == null || resultBytes.length < 2)
            return null;

        // The CRC covers everything except the last two bytes of the joined stream. With exactly 2
        // bytes it is computed over an empty array.
        int crc = CRC16Opto.calcCRC16Opto(Arrays.copyOfRange(resultBytes, 0, resultBytes.length - 2));
        if (resultBytes[resultBytes.length - 2] != (byte) (crc >>> 8) || resultBytes[resultBytes.length - 1] != (byte) (crc & 0xFF))
            return null;

        byte[] serialNumber = new byte[8];
        // Skips two leading bytes and then takes an 8-byte serial number.
        stream.skip(2);
        stream.read(serialNumber);

        ArrayList<Barcode> barcodes = new ArrayList<Barcode>();
        int barcodeLength = 0;

        // Each record has a length byte L that counts the symbology byte, the barcode and a 4-byte
        // timestamp. For L=13 the barcode is 8 bytes. Lengths 1 to 5 consume only the length byte.
        // The loop ends at a 0 length or at the end of the stream, where read returns -1.
        do {
            barcodeLength = stream.read();
            if (barcodeLength > 5) {
                byte[] barcode = new byte[barcodeLength - 5];
                int symbology = stream.read();
                stream.read(barcode);
                byte[] bytes = new byte[4];
                stream.read(bytes);
                int tmp = TetherClicker.bytesToInt(bytes[0], bytes[1], bytes[2], bytes[3]);
                barcodes.add(new Barcode(symbology, barcode, tmp));
            }
        }
        while (barcodeLength > 0);

        return new ReadBarcodesResult(barcodes, serialNumber);
    }


}
