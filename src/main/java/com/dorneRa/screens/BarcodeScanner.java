package com.dorneRa.screens;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

/**
 * QR code scan for SpeedLimitActivity. The camera scan is handed to an installed barcode scanner
 * app through its SCAN intent; the scanned text comes back to the caller under "Scannedval" with
 * RESULT_OK. With no scanner app, or a cancelled scan, the result is RESULT_CANCELED.
 */
public class BarcodeScanner extends Activity {

    private static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";
    private static final int SCAN_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        Intent scanIntent = new Intent(ACTION_SCAN);
        scanIntent.putExtra("SCAN_MODE", "QR_CODE_MODE");
        try {
            startActivityForResult(scanIntent, SCAN_REQUEST);
        } catch (ActivityNotFoundException e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SCAN_REQUEST && resultCode == RESULT_OK && data != null
                && data.getStringExtra("SCAN_RESULT") != null) {
            Intent result = new Intent();
            result.putExtra("Scannedval", data.getStringExtra("SCAN_RESULT"));
            setResult(RESULT_OK, result);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
