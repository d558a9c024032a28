package com.calrotor.reupensapp;

/**
 * One barcode read from the clicker, with the time the clicker stamped on it in milliseconds
 * since the epoch. The id is -1 until the barcode has a row of its own in the survey's store.
 */
public class ClickerBarcode {

    private final int id;
    private final String barcode;
    private final long timestamp;

    public ClickerBarcode(int id, String barcode, long timestamp) {
        this.id = id;
        this.barcode = barcode;
        this.timestamp = timestamp;
    }

    public int getId() {
        return id;
    }

    public String getBarcode() {
        return barcode;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
