package com.calrotor.reupensapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import com.dorvovik.Re4ctorApplication;
import com.dorvovik.survey.SurveyInstance;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.shadows.ShadowUsbManager;

import testsupport.Surveys;
import testsupport.TestApp;

/**
 * A survey downloads the barcodes of a USB clicker (clickerdownload), which the test's clicker
 * answers the way OptoComms reads it, and deletes the stored ones (deletebarcode,
 * deleteallbarcodes).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TetherClickerTest.Clicker.class, TetherClickerTest.PermissionDialog.class})
public class TetherClickerTest {

    private static final byte[] SERIAL = {0x12, 0x34, 0x56, 0x78, (byte) 0x9A, (byte) 0xBC, (byte) 0xDE, (byte) 0xF0};

    /**
     * The clicker behind the USB connection: it takes command frames as control transfers and
     * queues its answers for the bulk reads.
     */
    @Implements(UsbDeviceConnection.class)
    public static class Clicker extends ShadowUsbDeviceConnection {
        static final ArrayDeque<byte[]> answers = new ArrayDeque<>();
        static final List<Integer> commands = new ArrayList<>();
        static List<byte[]> records = new ArrayList<>();
        static boolean corruptUpload;
        static byte[] clock;

        @Implementation
        protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int length, int timeout) {
            if (request != 1) {
                return length;
            }
            byte[] frame = Arrays.copyOf(buffer, length);
            int crc = CRC16Opto.calcCRC16Opto(Arrays.copyOf(frame, length - 2));
            assertEquals("frame CRC", crc, ((frame[length - 2] & 0xFF) << 8) | (frame[length - 1] & 0xFF));
            int command = frame[0];
            commands.add(command);
            switch (command) {
                case 1: // interrogate: a status packet first, then version, status, serial, software
                    answers.add(new byte[] {0, 1, 1});
                    answerChecked(command, concat(new byte[] {3, 0}, SERIAL, "SW 1.0.0".getBytes(StandardCharsets.US_ASCII)));
                    break;
                case 7: // upload: two leading bytes, serial, records, 0, CRC; the last part starts with 0
                    byte[] data = concat(new byte[] {1, 0}, SERIAL, concat(records.toArray(new byte[0][])));
                    int dataCrc = CRC16Opto.calcCRC16Opto(concat(data, new byte[] {0})) ^ (corruptUpload ? 1 : 0);
                    answers.add(concat(new byte[] {0, 0}, data));
                    answers.add(new byte[] {0, 0, 0, (byte) (dataCrc >>> 8), (byte) dataCrc});
                    break;
                case 9: // set time: keeps seconds to year
                    clock = Arrays.copyOfRange(frame, 2, 9);
                    answerChecked(command, new byte[] {0});
                    break;
                case 10: // get time
                    answerChecked(command, clock);
                    break;
                default:
                    answerChecked(command, new byte[] {0});
            }
            return length;
        }

        private static void answerChecked(int command, byte[] payload) {
            byte[] body = concat(new byte[] {6, (byte) command}, payload);
            int crc = CRC16Opto.calcCRC16Opto(body);
            answers.add(concat(new byte[] {0, 0}, body, new byte[] {(byte) (crc >>> 8), (byte) crc}));
        }

        @Implementation
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            byte[] answer = answers.poll();
            if (answer == null) {
                return -1;
            }
            System.arraycopy(answer, 0, buffer, 0, answer.length);
            return answer.length;
        }
    }

    /**
     * The system's USB permission dialog: it keeps the app's request, and a device opens only once
     * permission is granted.
     */
    @Implements(UsbManager.class)
    public static class PermissionDialog extends ShadowUsbManager {
        static PendingIntent request;

        @Implementation
        protected void requestPermission(UsbDevice device, PendingIntent pendingIntent) {
            request = pendingIntent;
        }

        @Implementation
        protected UsbDeviceConnection openDevice(UsbDevice device) {
            return hasPermission(device) ? super.openDevice(device) : null;
        }
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    /**
     * A record: length, symbology, the barcode, and its time packed from the lowest bit as year
     * since 2000 (6 bits), month, day, hour, minute and second.
     */
    private static byte[] record(String barcode, int year, int month, int day, int hour, int minute, int second) {
        int time = (year - 2000) | month << 6 | day << 10 | hour << 15 | minute << 20 | second << 26;
        return concat(new byte[] {(byte) (barcode.length() + 5), 3}, barcode.getBytes(StandardCharsets.US_ASCII),
                new byte[] {(byte) (time >>> 24), (byte) (time >>> 16), (byte) (time >>> 8), (byte) time});
    }

    private SurveyInstance survey;
    private UsbManager usbManager;
    private UsbDevice device;

    @Before
    public void attachClicker() throws Exception {
        Clicker.answers.clear();
        Clicker.commands.clear();
        Clicker.corruptUpload = false;
        Clicker.clock = null;
        survey = Surveys.start(TestApp.start(), Surveys.survey("<survey type='survey'><item id='q1'/></survey>"));

        UsbEndpoint endpoint = new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
        UsbInterface usbInterface = new UsbInterface(0, 0, null, UsbConstants.USB_CLASS_VENDOR_SPEC, 0, 0);
        usbInterface.setEndpoints(new UsbEndpoint[] {endpoint});
        UsbConfiguration configuration = new UsbConfiguration(1, null, 0, 0);
        configuration.setInterfaces(new UsbInterface[] {usbInterface});
        device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x65A, 9, 0, 0, 0, null, null, "1.0",
                new UsbConfiguration[] {configuration}, null, false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    public String getSerial(String packageName) {
                        return "";
                    }
                });
        usbManager = Re4ctorApplication.currentApp.getSystemService(UsbManager.class);
        shadowOf(usbManager).addOrUpdateUsbDevice(device, true);
    }

    private String run(String action) {
        survey.runConditionAction(action, null, false, true, 0);
        return survey.getVariable("r_succ", null);
    }

    private List<String> storedBarcodes() {
        List<String> rows = new ArrayList<>();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(Re4ctorApplication.currentApp.getDatabasePath("lsdbcache.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = db.rawQuery("SELECT barcode, timestamp FROM clicker_barcodes ORDER BY _id", null);
        Calendar time = Calendar.getInstance();
        while (cursor.moveToNext()) {
            time.setTimeInMillis(cursor.getLong(1));
            rows.add(cursor.getString(0) + " " + String.format("%tF %<tT", time));
        }
        cursor.close();
        db.close();
        return rows;
    }

    @Test
    public void downloadStoresTheBarcodesAndClearsTheClicker() {
        Clicker.records = List.of(record("4006381333931", 2024, 3, 15, 9, 30, 5), record("ABC-1", 2025, 12, 31, 23, 59, 59));
        long before = System.currentTimeMillis();

        assertEquals("1", run("clickerdownload()"));
        assertEquals("123456789ABCDEF0", survey.getVariable("r_serialno", null));
        assertEquals(List.of("4006381333931 2024-03-15 09:30:05", "ABC-1 2025-12-31 23:59:59"), storedBarcodes());
        // Read, cleared, clock set and read back.
        assertEquals(List.of(1, 7, 2, 9, 10), Clicker.commands);
        long clearedTime = Long.parseLong(survey.getVariable("r_clearedtime", null));
        assertTrue(clearedTime > before - 2000 && clearedTime < System.currentTimeMillis() + 1000);

        String[] ids = survey.expressionEvaluator.resolveFunctionString("all_barcodes()", true).split(",");
        run("deletebarcode(" + ids[0] + ")");
        assertEquals(List.of("ABC-1 2025-12-31 23:59:59"), storedBarcodes());
        run("deleteallbarcodes()");
        assertEquals(List.of(), storedBarcodes());
    }

    @Test
    public void emptyClickerGivesThreeAndACorruptUploadStoresNothing() {
        Clicker.records = List.of();
        assertEquals("3", run("clickerdownload()"));

        run("clickerend()");
        Clicker.commands.clear();
        Clicker.records = List.of(record("4006381333931", 2024, 3, 15, 9, 30, 5));
        Clicker.corruptUpload = true;
        assertEquals("0", run("clickerdownload()"));
        assertEquals("", survey.expressionEvaluator.resolveFunctionString("all_barcodes()", true));
        // Not cleared: the barcodes stay on the clicker.
        assertEquals(List.of(1, 7), Clicker.commands);
    }

    @Test
    public void clickerPluggedInAfterTheDownloadStartedIsReadThen() {
        shadowOf(usbManager).removeUsbDevice(device);
        Clicker.records = List.of(record("ABC-1", 2025, 12, 31, 23, 59, 59));
        assertEquals("0", run("clickerdownload()"));

        shadowOf(usbManager).addOrUpdateUsbDevice(device, true);
        Re4ctorApplication.currentApp.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", survey.getVariable("r_succ", null));
        assertEquals(List.of("ABC-1 2025-12-31 23:59:59"), storedBarcodes());
    }

    @Test
    public void clickerIsReadOnceTheUserGrantsPermission() throws Exception {
        shadowOf(usbManager).addOrUpdateUsbDevice(device, false);
        Clicker.records = List.of(record("ABC-1", 2025, 12, 31, 23, 59, 59));
        assertEquals("4", run("clickerdownload()"));

        shadowOf(usbManager).addOrUpdateUsbDevice(device, true);
        PermissionDialog.request.send(Re4ctorApplication.currentApp, 0, new Intent()
                .putExtra(UsbManager.EXTRA_DEVICE, device).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", survey.getVariable("r_succ", null));
        assertEquals(List.of("ABC-1 2025-12-31 23:59:59"), storedBarcodes());
    }

    @Test
    public void uploadEndingInARecordCutShortEndsTheRead() throws Exception {
        Clicker.records = List.of(Arrays.copyOf(record("ABC-1", 2025, 12, 31, 23, 59, 59), 4));
        OptoComms optoComms = new OptoComms(usbManager.openDevice(device), null);
        Thread read = new Thread(() -> {
            try {
                optoComms.readBarcodes();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        read.setDaemon(true);
        read.start();
        read.join(10000);
        assertFalse("the read still runs", read.isAlive());
    }
}
