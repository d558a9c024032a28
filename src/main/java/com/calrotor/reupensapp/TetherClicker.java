/*
 * Connects to a USB clicker matched by fixed vendor and product ids, reads its stored barcodes and
 * reports results to a TetherClickerPlugin. initClicker is the entry point. It reuses an open
 * link, or finds the device, asks for permission and opens interface 0, endpoint 0, wrapping them
 * in OptoComms. Permission grants, attach and detach events arrive through one broadcast receiver,
 * which retries the connection or tears it down. The public device methods check isOptoValid first
 * and return 0, "0" or false when no link is open.
 */
package com.calrotor.reupensapp;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.dorvovik.Re4ctorActivity;
import com.dorvovik.ReactorController;
import com.dorvovik.survey.TetherClickerPlugin;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class TetherClicker {
    /**
     * Barcodes from the latest read. This is null until the first read and replaced by a new list
     * on each read.
     */
    private List<ClickerBarcode> storedBarcodes;

    private UsbManager mManager = null;
    private UsbDeviceConnection mConnection;
    private UsbDevice mDevice;
    private UsbEndpoint mEndpoint;
    private UsbInterface mInterface;
    private OptoComms mOptoComms;
    private PendingIntent mPermissionIntent;
    private TetherClickerPlugin tetherClickerPlugin;

    private Re4ctorActivity reactorActivity;

    /**
     * The same action string builds mPermissionIntent and the receiver filter, so the two must
     * stay equal or permission answers are never heard.
     */
    private static final String ACTION_USB_PERMISSION = "com.drabevan.lc.USB_PERMISSION";

    /**
     * Requires ReactorController's root activity to exist already. FLAG_MUTABLE lets the system
     * add the device and grant extras to the broadcast, and setPackage limits delivery to this
     * app.
     */
    public TetherClicker() {
        reactorActivity = ReactorController.reactorController.rootActivity;
        mPermissionIntent = PendingIntent.getBroadcast(reactorActivity.getBaseContext(), 0, new Intent(ACTION_USB_PERMISSION).setPackage(reactorActivity.getPackageName()), PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Tries a read first, so a call on an open link only rereads. Otherwise it looks up the
     * device, requests permission and tries getClicker at once. When the link can't open yet, the
     * permission broadcast handled by mUsbReceiverFinal retries it.
     */
    public void initClicker(TetherClickerPlugin tetherClick) {
        tetherClickerPlugin = tetherClick;
        if(!tryReadingBarcocdes()) {
            //connect to clicker
            if (mManager == null) {
                mManager = (UsbManager)reactorActivity.getSystemService(Context.USB_SERVICE);
            }

            registerReceiver();

            if (mDevice == null) {
                refreshDevice();
            }

            if (getClicker()) {
                tryReadingBarcocdes();
            }
        }
    }

    /**
     * Keeps the first attached device whose vendor id is 0x65A and product id is 9, then requests
     * permission; the answer comes back later as an ACTION_USB_PERMISSION broadcast. Returns true
     * whenever a device is held, including one kept from an earlier call.
     */
    private boolean refreshDevice() {
        if (mDevice == null) {
            HashMap<String, UsbDevice> mDeviceList = mManager.getDeviceList();
            Iterator<UsbDevice> it = mDeviceList.values().iterator();
            while (it.hasNext()) {
                UsbDevice device = it.next();
                if (device.getVendorId() == 0x65A) {
                    if (device.getProductId() == 9) {
                        mDevice = device;
                        mManager.requestPermission(mDevice, mPermissionIntent);
                        break;
                    }
                }
            }
        }
        return mDevice != null;
    }

    /**
     * Returns true at once if OptoComms already exists. Otherwise it opens the device and wraps
     * interface 0 and endpoint 0. A null openDevice sends plugin code 4 and returns false. A
     * device with no interfaces or endpoints also returns false, but sends no code.
     */
    private boolean getClicker() {
        boolean result = false;
        // Did we find the clicker?
        if (mDevice != null) {
            if (isOptoValid())
                result = true;
            else
            {
                if (mDevice.getInterfaceCount() > 0)
                {
                    mInterface = mDevice.getInterface(0);
                    if (mDevice.getInterface(0).getEndpointCount() > 0)
                    {
                        mEndpoint = mInterface.getEndpoint(0);
                        mConnection = mManager.openDevice(mDevice);

                        if (mConnection == null)
                        {
                            tetherClickerPlugin.setSuccessVariable(4);
                        }
                        else
                        {
                            // The force flag makes Android detach any kernel driver bound to the
                            // interface, so OptoComms gets exclusive use.
                            mConnection.claimInterface(mInterface, true);
                            mOptoComms = new OptoComms(mConnection, mEndpoint);
                            result = true;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Non-null only while registered, which guards against registering or unregistering twice.
     */
    private BroadcastReceiver mUsbReceiver = null;

    private void registerReceiver() {
        if (mUsbReceiver == null) {
            mUsbReceiver = mUsbReceiverFinal;

            IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            reactorActivity.registerReceiver(mUsbReceiver, filter);
        }
    }

    private void unregisterReceiver() {
        if (mUsbReceiver != null) {
            reactorActivity.unregisterReceiver(mUsbReceiver);
            mUsbReceiver = null;
        }
    }

    /**
     * Releases the interface before closing the connection, then drops the device and OptoComms so
     * isOptoValid turns false and a later attach can find the device again. The receiver is
     * unregistered too, so attach events go unheard until initClicker runs again.
     */
    public void cleanupUsb(){
        unregisterReceiver();
        if (mConnection != null) {
            mConnection.releaseInterface(mInterface);
            mInterface = null;
            mConnection.close();
            mConnection = null;
        }
        mDevice = null;
        mOptoComms = null;
    }

    boolean isOptoValid()
    {
        return mOptoComms != null;
    }

    /**
     * A granted permission that names a device retries the connection and read. A detach of the
     * held device tears everything down, and other devices are ignored by the equals check. An
     * attach looks up the device if none is held and tries to connect. synchronized(this) locks on
     * this receiver object.
     */
    private final BroadcastReceiver mUsbReceiverFinal = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_USB_PERMISSION.equals(action)) {
                synchronized (this) {
                    UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        if(device != null) {
                            if (getClicker()) {
                                tryReadingBarcocdes();
                            }
                        }
                    }
                }
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                synchronized (this) {
                    UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    if (device != null && device.equals(mDevice)) {
                        cleanupUsb();
                    }
                }
            } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                synchronized (this) {
                    if (mDevice == null) {
                        refreshDevice();
                    }
                    if (getClicker()) {
                        tryReadingBarcocdes();
                    }
                }
            }
        }
    };

    /**
     * Returns whether a link exists, not whether the read worked. With a link it sends the serial
     * number, reads, and offers any stored barcodes to the plugin. If accepted, it clears the
     * clicker and reports the time written to it, or code 2 with time 0 if clearing fails. With
     * nothing stored, read code 1 becomes plugin code 1, code 2 (empty clicker) becomes 3, and 0
     * reports nothing.
     */
    private boolean tryReadingBarcocdes(){
        boolean connected = isOptoValid();
        if(connected) {
            tetherClickerPlugin.setSerialNo(getSerialNo());
            int _success = readBarcodesFromClicker();
            if(storedBarcodes != null && storedBarcodes.size() > 0) {
                if(tetherClickerPlugin.onClickerBarcodesOK(this)) {
                    if (clearBarcodes()) {
                        tetherClickerPlugin.setClearedTime(setTime());
                    }else{
                        tetherClickerPlugin.setSuccessVariable(2);
                        tetherClickerPlugin.setClearedTime(0);
                    }
                }
            }else{
                if(_success == 1)
                    tetherClickerPlugin.setSuccessVariable(1);
                if(_success == 2)
                    tetherClickerPlugin.setSuccessVariable(3);
            }
        }
        return connected;
    }

    /**
     * Read codes are 0 for a failed read or exception, 1 for barcodes read and 2 for an empty
     * clicker. Any exception from OptoComms yields 0 with an empty list, so callers never see a
     * partial list.
     */
    private int readBarcodesFromClicker() {
        int _success = 0;
        storedBarcodes = null;
        storedBarcodes = new ArrayList<>();
        try {
            // 3 Result result:
            // 0: Error (probably connected but can't read)
            // 1: Barcodes read ok.
            // 2: No barcodes in clicker.

            OptoComms.ReadBarcodesResult barcodeResult = mOptoComms.readBarcodes();
            if (barcodeResult != null){
                if (barcodeResult.barcodes.size() == 0) {
                    _success = 2;       // no records in clicker
                }
                else {
                    _success = 1;       // success, data should be ready

                    for (OptoComms.Barcode barcode : barcodeResult.barcodes) {
                        String barcodeText = bytesToString(barcode.barcode);
                        // The device timestamp becomes milliseconds since the epoch through
                        // Calendar and Date, and every barcode read here gets id -1.
                        long timestamp = barcode.timestampToCalendar().getTime().getTime();
                        ClickerBarcode _storedBarcode = new ClickerBarcode(-1, barcodeText, timestamp);
                        storedBarcodes.add(_storedBarcode);
                    }
                }
            }else{
                _success = 0;   // unsuccessful read - couldn't read from clicker even though it is connected
            }
        } catch (Exception e) { _success = 0; storedBarcodes.clear();}
        return _success;
    }

    public boolean clearBarcodes(){
        boolean success = false;
        if(isOptoValid())
            success = mOptoComms.clearBarcodes();
        return success;
    }

    /**
     * Writes the phone's current time to the clicker, then reads it back so the result is what the
     * device holds, in epoch milliseconds. Returns 0 when no link exists or the write fails.
     */
    public long setTime(){
        long by_date = 0;
        if(isOptoValid()){
            Calendar _nowTime = Calendar.getInstance();
            if(mOptoComms.setTime(_nowTime)){
                by_date = getTime();
            }
        }
        return by_date;
    }

    /**
     * Returns 0 also when the device gives back no time, so 0 can't be told apart from no link.
     */
    public long getTime(){
        long by_date = 0;
        if(isOptoValid()){
            Calendar returnedTime = mOptoComms.getTime();
            if(returnedTime != null)
                by_date = returnedTime.getTime().getTime();
        }
        return by_date;
    }

    /**
     * Gives the serial number from the interrogate reply as uppercase hex, or "0" when there is no
     * link or no reply.
     */
    public String getSerialNo(){
        String _serialNo = "0";
        if(isOptoValid()){
            OptoComms.InterrogateResult _intResult = mOptoComms.interrogate();
            if(_intResult != null) {
                byte[] serialBytes = _intResult.serialNumber;
                _serialNo = bytesToHex(serialBytes);
            }
        }
        return _serialNo;
    }

    public List<ClickerBarcode> getStoredBarcodes() {
        return storedBarcodes;
    }

    /**
     * ISO-8859-1 maps each byte to exactly one char, so byte 0x41 becomes "A" and no byte is lost
     * or merged. Every Java platform must support this charset, so the catch leaves the empty
     * string only in theory.
     */
    public static String bytesToString(byte[] bytes)
    {
        String text = new String("");
        try {
            text = new String(bytes, "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return text;
    }

    /**
     * Each byte becomes two uppercase hex digits, high nibble first. Masking with 0xFF stops
     * negative bytes from sign-extending, so {0x0A, (byte)0xFF} gives "0AFF".
     */
    public static String bytesToHex(byte[] bytes)
    {
        char[] hexChars = new char[bytes.length * 2];
        char[] hexArray = {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};
        for ( int j = 0; j < bytes.length; j++ )
        {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Joins four bytes big-endian, with b1 as the top 8 bits: bytes 01 02 03 04 give 0x01020304,
     * which is 16909060. Masking each byte with 0xFF stops a negative byte from filling the higher
     * bits with ones.
     */
    public static int bytesToInt(byte b1, byte b2, byte b3, byte b4) {
        return  ((b1 & 0xFF) << 24) |
                ((b2 & 0xFF) << 16) |
                ((b3 & 0xFF) << 8) |
                ((b4 & 0xFF) << 0);
    }
}
