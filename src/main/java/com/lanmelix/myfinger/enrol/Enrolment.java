/*
 * Runs a fingerprint enrolment screen that connects to an FM220 USB scanner, collects two finger
 * templates and a selfie, and saves them with the user's details. onCreate builds the SDK object,
 * registers a USB broadcast receiver and scans the attached devices. USB permission, attach and
 * detach events then arrive through mUsbReceiver, which initialises or tears down the scanner and
 * toggles the capture buttons. Capture buttons set captureSlot before starting a scan, and the
 * SDK's ScanCompleteFM220 callback uses that slot to decide which template field receives the
 * result. The save button validates every field and hands the collected data to
 * CapturedDatabase.addUser.
 */
package com.lanmelix.myfinger.enrol;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.pritetec.access_computech_fm220_sdk.FM220_Scanner_Interface;
import com.pritetec.access_computech_fm220_sdk.acpl_FM220_SDK;
import com.pritetec.access_computech_fm220_sdk.fm220_Capture_Result;
import com.pritetec.access_computech_fm220_sdk.fm220_Init_Result;
import com.lanmelix.myfinger.ConstantJava;
import com.lanmelix.myfinger.databinding.ActivityEnrolmentBinding;
import com.lanmelix.myfinger.db.CapturedDatabase;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;

/**
 * Activity that also serves as the SDK's callback target: it is passed as the listener when every
 * acpl_FM220_SDK instance is built, so the scan methods at the end of the class receive its
 * progress, capture and match results.
 */
public class Enrolment extends AppCompatActivity implements FM220_Scanner_Interface {
    private static final String Telecom_Device_Key = "";

    ActivityEnrolmentBinding binding;
    private acpl_FM220_SDK FM220SDK;
    private UsbManager manager;
    private PendingIntent mPermissionIntent;
    private static final String ACTION_USB_PERMISSION = "com.ACPL.FM220_Telecom.USB_PERMISSION";

    private byte[] t1;
    private byte[] t2;
    /**
     * ISO template from the second capture button, filled only by ScanCompleteFM220 when
     * captureSlot is 2 and cleared each time that button starts a scan.
     */
    private byte[] capturedFinger2; // For storing the second scan
    private String t22;
    private Intent intentClaim;
    private Intent intentRelease;
    private UsbDevice usb_Dev;
    private static boolean isLocalConn = false;
    /**
     * Holds the raw ISO template bytes of the first finger, not Base64 text; the save handler
     * checks it for null and compares it against capturedFinger2.
     */
    private byte[] capturedFinger1;
    /**
     * Filled asynchronously by the Base64 conversion callback after a selfie, so it stays empty
     * until that conversion finishes even though the image is already on screen.
     */
    private String capturedImageBase64 = "";
    private String capturedFinger1Base64 = "";
    private ActivityResultLauncher<Intent> captureImageLauncher;
    /**
     * Shared between the capture buttons and ScanCompleteFM220: 1 routes the next successful
     * template to capturedFinger1, 2 routes it to capturedFinger2, and the value read is
     * whatever is set when the callback runs.
     */
    private int captureSlot = 1;
    CapturedDatabase db;
    String dateTime = "";
    String userName = "";
    String idAadhar = "";
    String attId = "";
    /**
     * Static, filled in onCreate from ConstantJava.getDeviceId and passed to addUser with each
     * record; the refresh button only displays it.
     */
    static String deviceId = "";
    ProgressDialog pDialog;
    private String pidDataStr = "";
    /**
     * Builds a non-cancelable alert, so it can only be dismissed through its OK button.
     */
    private void showMessageDialogue(String title, String message) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    // A new intent is only handled when the activity has no intent yet
    @Override
    protected void onNewIntent(Intent intent) {
        if (getIntent() != null) {
            return;
        }
        super.onNewIntent(intent);
        setIntent(intent);
        try {
            // When the body is reached, only an attach broadcast is acted on, and only if no
            // device is already held in usb_Dev.
            if (intent.getAction().equals(UsbManager.ACTION_USB_DEVICE_ATTACHED)) {
                if (usb_Dev == null) {
                    UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    if (device != null) {
                        int product_id = device.getProductId();
                        int vendor_id = device.getVendorId();

                        // Only this one product id is considered here; a device that already has
                        // permission gets no request and no initialisation in this method.
                        if (product_id == 0x8225 && vendor_id == 0x0bca) {
                            if (manager != null) {
                                if (!manager.hasPermission(device)) {
                                    binding.textMessage.setText("FM220 requesting permission");
                                    manager.requestPermission(device, mPermissionIntent);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registered in onCreate and unregistered in onDestroy; it handles detach, permission replies
     * and attach, and each branch checks the action separately, so one intent only runs its own
     * branch.
     */
    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (device == null) {
                    return;
                }
                int product_id = device.getProductId();
                int vendor_id = device.getVendorId();

                // Capture is stopped before the SDK is uninitialised, and usb_Dev is cleared so a
                // later attach can be handled in onNewIntent.
                if ((product_id == 0x8225 && vendor_id == 0x0bca) || (product_id == 0x8220 && vendor_id == 0x0bca)) {
                    FM220SDK.stopCaptureFM220();
                    FM220SDK.unInitFM220();
                    usb_Dev = null;
                    binding.textMessage.setText("FM220 disconnected");
                    isLocalConn = false;
                    DisableCapture();
                    binding.textMessage.setText("FM220 disconnected - please reconnect");
                }
            }//END ACTION_USB_DEVICE_DETACHED

            // Answer to requestPermission calls made through mPermissionIntent from onCreate,
            // reinitializeScanner or the attach branch below.
            if (ACTION_USB_PERMISSION.equals(action)) {
                synchronized (this) {

                    UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

                    // A missing EXTRA_PERMISSION_GRANTED extra counts as a refusal, so the buttons
                    // end up disabled.
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        if (usbDevice != null) {
                            int product_id = usbDevice.getProductId();
                            int vendor_id = usbDevice.getVendorId();
                            if ((product_id == 0x8225 && vendor_id == 0x0bca) || (product_id == 0x8220 && vendor_id == 0x0bca)) {
                                // Initialisation happens only after a grant; on success the
                                // buttons are enabled, on failure the SDK's error text is shown
                                // and capture stays disabled.
                                fm220_Init_Result ret = FM220SDK.InitScannerFM220(manager, usbDevice, "");
                                if (ret.getResult()) {
                                    binding.textMessage.setText("FM220 ready. " + ret.getSerialNo());
                                    EnableCapture();
                                    isLocalConn = true;
                                } else {
                                    binding.textMessage.setText("Error :-" + ret.getError());
                                    DisableCapture();
                                    isLocalConn = false;
                                }
                            }
                        }
                    } else {
                        binding.textMessage.setText("User Blocked USB connection");
                        DisableCapture();
                    }
                }
            }//END ACTION_USB_PERMISSION IF

            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                synchronized (this) {
                    UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    if (device != null) {
                        int product_id = device.getProductId();
                        int vendor_id = device.getVendorId();

                        // The SDK's telecom mode is fixed when onCreate constructs it from the
                        // product id, so a newly attached device whose id disagrees with
                        // FM220isTelecom() ends the activity instead of being initialised with the
                        // wrong mode.
                        if ((product_id == 0x8225 && vendor_id == 0x0bca))
                        {
                            if (!FM220SDK.FM220isTelecom()) {
                                Toast.makeText(context, "Wrong device type application restart required!", Toast.LENGTH_LONG).show();
                                finish();
                            }
                        }
                        if ((product_id == 0x8220 && vendor_id == 0x0bca))
                        {
                            if (FM220SDK.FM220isTelecom()) {
                                Toast.makeText(context, "Wrong device type application restart required!", Toast.LENGTH_LONG).show();
                                finish();
                            }
                        }
                        // Mirrors the onCreate path: request permission if it is missing,
                        // otherwise initialise straight away and update the buttons from the
                        // result.
                        if ((product_id == 0x8225 && vendor_id == 0x0bca) || (product_id == 0x8220 && vendor_id == 0x0bca)) {
                            if (!manager.hasPermission(device)) {
                                binding.textMessage.setText("FM220 requesting permission");
                                manager.requestPermission(device, mPermissionIntent);
                            } else {
                                fm220_Init_Result ret = FM220SDK.InitScannerFM220(manager, device, "");
                                if (ret.getResult()) {
                                    binding.textMessage.setText("FM220 ready. " + ret.getSerialNo());
                                    EnableCapture();
                                    isLocalConn = true;
                                } else {
                                    binding.textMessage.setText("Error :-" + ret.getError());
                                    DisableCapture();
                                    isLocalConn = false;
                                }
                            }
                        }
                    }
                }
            }//END ACTION_USB_DEVICE_ATTACHED
        }//END OnRecive
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityEnrolmentBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        db = new CapturedDatabase(this);
        pDialog = ConstantJava.getProgressBar(Enrolment.this);

        // The cached boolean records which scanner type was seen last, so the SDK can be built
        // with a sensible mode when no FM220 is attached; true is the default on first launch.
        SharedPreferences sharedPreferences = getSharedPreferences("last_FM220_type", MODE_PRIVATE);
//Take cached value of last device
        boolean FM220type = sharedPreferences.getBoolean("FM220type", true);
        deviceId = ConstantJava.getDeviceId(this);

        binding.refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                binding.refresh.setText(deviceId);
            }
        });
        manager = (UsbManager) getSystemService(Context.USB_SERVICE);
        // Explicit broadcast for this app's package only, later handed to UsbManager so the
        // permission reply reaches mUsbReceiver.
        Intent launchingIntent = new Intent(ACTION_USB_PERMISSION);
        launchingIntent.setPackage(getPackageName());
        launchingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int pendingFlags;
        // Android 12 and later require a mutability flag on PendingIntent; FLAG_MUTABLE is given
        // there, since the system adds the device and the granted flag to the reply, and no flags
        // on older versions.
        pendingFlags = (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) ? 0 : PendingIntent.FLAG_MUTABLE;

        mPermissionIntent = PendingIntent.getBroadcast(getBaseContext(), 1, launchingIntent, pendingFlags);
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        filter.addAction(ACTION_USB_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        // From API 33 a runtime receiver takes an export flag; RECEIVER_NOT_EXPORTED keeps other
        // apps from sending it the custom permission action, while system USB broadcasts still
        // arrive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mUsbReceiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mUsbReceiver, filter);
        }

            // Walks the attached devices and stops at the first FM220; every pass rebuilds
            // FM220SDK, so a non-FM220 device also leaves an SDK built with the cached type.
            HashMap<String, UsbDevice> deviceList = manager.getDeviceList();
            UsbDevice device;

            Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
            while (true) {
                // No FM220 found among the attached devices
                if (!deviceIterator.hasNext()) {
                    device = null;
                    break;
                }
                device = deviceIterator.next();
                int product_id = device.getProductId();
                int vendor_id = device.getVendorId();

                // Product id picks the SDK mode: 0x8225 builds it with true, 0x8220 with false,
                // and both update FM220type so the choice can be cached.
                if ((product_id == 0x8225) && (vendor_id == 0x0bca)) {
                    FM220SDK = new acpl_FM220_SDK(getApplicationContext(), this, true);
                    FM220type = true;
                } else if ((product_id == 0x8220) && (vendor_id == 0x0bca)) {
                    FM220SDK = new acpl_FM220_SDK(getApplicationContext(), this, false);
                    FM220type = false;
                } else {
                    FM220SDK = new acpl_FM220_SDK(getApplicationContext(), this, FM220type);
                }

                // Writes the preference only when the type changed. Example: cached true, a 0x8220
                // device attached sets FM220type false, the value is stored, and a later launch
                // with nothing attached builds the SDK with false.
                if (FM220type != sharedPreferences.getBoolean("FM220type", true)) {
//Update FM220Type to latest value
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("FM220type", FM220type);
                    editor.apply();
                }

                if (((product_id == 0x8225) && (vendor_id == 0x0bca)) || ((product_id == 0x8220) && (vendor_id == 0x0bca))) {
                    // Without permission the request is sent and the loop ends; initialisation
                    // then waits for the permission branch of mUsbReceiver.
                    if (!manager.hasPermission(device)) {
                        binding.textMessage.setText("FM220 requesting permission");
                        manager.requestPermission(device, mPermissionIntent);
                        break;
                    } else {
                        fm220_Init_Result ret = FM220SDK.InitScannerFM220(manager, device, Telecom_Device_Key);
                        if (ret.getResult()) {
                            binding.textMessage.setText("FM220 ready. " + ret.getSerialNo());
                            EnableCapture();
                            isLocalConn = true;
                        } else {
                            binding.textMessage.setText("Error :-" + ret.getError());
                            DisableCapture();
                            isLocalConn = false;
                        }
                        break;
                    }
                }
            }

            // Covers an empty device list, where FM220SDK would otherwise stay null, and a list
            // without an FM220, where the last SDK built in the loop is replaced; after this every
            // path through onCreate leaves FM220SDK set, which the click handlers and onDestroy
            // rely on.
            if (device == null) {
                binding.textMessage.setText("Pl connect FM220");
                FM220SDK = new acpl_FM220_SDK(getApplicationContext(), this, FM220type);
            }
        binding.back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        binding.saveData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields are reset first so a failed validation never leaves values from an
                // earlier attempt.
                userName = "";
                idAadhar = "";
                dateTime = "";
                attId = "";

                userName = binding.usernameEdit.getText().toString().trim();
                idAadhar = binding.userAadharEdit.getText().toString().trim();
                attId = binding.userAttIdEdit.getText().toString().trim();
                dateTime = ConstantJava.getCurrentDateTime();

                // Checks run in a fixed order and stop at the first failure: name, Aadhaar
                // present, Aadhaar length exactly 12 (so "12345" is rejected), attendance id,
                // selfie, first finger, second finger, then the two fingers must differ.
                if (userName.equals("")) {
                    ConstantJava.setToast(getApplicationContext(), "Please enter your user full name");
                    return;
                }

                if (idAadhar.equals("")) {
                    ConstantJava.setToast(getApplicationContext(), "Please enter your aadhar number");
                    return;
                }
                if (idAadhar.length() != 12) {
                    ConstantJava.setToast(getApplicationContext(), "Please enter a valid aadhar number");
                    return;
                }

                if (attId.equals("")) {
                    ConstantJava.setToast(getApplicationContext(), "Please enter your attendance id");
                    return;
                }

                if (capturedImageBase64.equals("")) {
                    ConstantJava.setToast(getApplicationContext(), "Please click selfie");
                    return;
                }

                if (capturedFinger1 == null) {
                    ConstantJava.setToast(getApplicationContext(), "Please capture your finger");
                    return;
                }

                if (capturedFinger2 == null) {
                    ConstantJava.setToast(getApplicationContext(), "Please capture your second finger");
                    return;
                }

                try {
                    // A true match means the same finger was scanned twice and nothing is saved;
                    // if MatchFM220 throws, the exception is printed and the save still goes
                    // ahead.
                    if (FM220SDK.MatchFM220(capturedFinger1, capturedFinger2)) {
                        ConstantJava.setToast(getApplicationContext(), "Both fingers are same. Please capture a different second finger");
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ConstantJava.logPrint("capturedFinger1", capturedFinger1.toString());
                try {
                    // A JSONException from addUser is rethrown unchecked, so it ends the activity
                    // instead of returning to the form.
                    db.addUser(Enrolment.this, deviceId, attId, userName, idAadhar, capturedFinger1, capturedFinger2, capturedImageBase64, dateTime);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        });

        binding.login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the scanner is not initialised no scan starts; reinitializeScanner is tried
                // and the user must press the button again.
                if (!FM220SDK.FM220Initialized()) {
                    ConstantJava.setToast(getApplicationContext(), "Scanner not ready. Please wait...");
                    reinitializeScanner();
                    return;
                }

                // The old first template is cleared and the slot set to 1 before capture, so
                // ScanCompleteFM220 stores the new template in capturedFinger1.
                capturedFinger1 = null;
                captureSlot = 1;

                try {
                    if (!FM220SDK.FM220Initialized()) {
                        reinitializeScanner();
                        if (!FM220SDK.FM220Initialized()) {
                            throw new Exception("Scanner not initialized");
                        }
                    }

                    FM220SDK.CaptureFM220(2, true, true);
                } catch (Exception e) {
                    // The error and the retry are posted to the UI thread because they touch
                    // views.
                    runOnUiThread(() -> {
                        binding.textMessage.setText("Error: " + e.getMessage());
                        reinitializeScanner();
                    });
                }
            }
        });

        binding.captureFinger2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!FM220SDK.FM220Initialized()) {
                    ConstantJava.setToast(getApplicationContext(), "Scanner not ready. Please wait...");
                    reinitializeScanner();
                    return;
                }

                // Same flow as the first capture button, except that slot 2 sends the result to
                // capturedFinger2.
                capturedFinger2 = null;
                captureSlot = 2;
                try {
                    FM220SDK.CaptureFM220(2, true, true);
                } catch (Exception e) {
                    runOnUiThread(() -> {
                        binding.textMessage.setText("Error: " + e.getMessage());
                        reinitializeScanner();
                    });
                }
            }
        });

        binding.takeSelfie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the old selfie first means the save check fails until a new photo has
                // been converted.
                capturedImageBase64 = "";
                openCamera();
            }
        });

        captureImageLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // ACTION_IMAGE_CAPTURE without an output URI returns a small thumbnail Bitmap
                    // in the "data" extra; a cancelled camera or missing data leaves the selfie
                    // empty.
                    if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                        Bitmap bitmap = (Bitmap) result.getData().getExtras().get("data");
                        if (bitmap != null) {
                            binding.selfieImg.setImageBitmap(bitmap);
                            // The preview is shown at once, but capturedImageBase64 is set only
                            // when the asynchronous conversion calls back.
                            ConstantJava.convertBitmapToBase64Async(bitmap, new ConstantJava.ConversionCallback() {
                                @Override
                                public void onConversionComplete(String base64) {
                                    capturedImageBase64 = base64;
                                }
                            });
                        }
                    }
                }
        );
    }

    /**
     * Uninitialises the SDK if needed, then initialises the first permitted FM220 and returns on
     * success. A device without permission gets a request whose answer goes to mUsbReceiver; a
     * failed initialisation moves on to the next device. Reaching the end shows the reconnect
     * message, even after a permission request was sent.
     */
    private void reinitializeScanner() {
        if (FM220SDK.FM220Initialized()) {
            FM220SDK.unInitFM220();
        }

        HashMap<String, UsbDevice> deviceList = manager.getDeviceList();
        for (UsbDevice device : deviceList.values()) {
            int product_id = device.getProductId();
            int vendor_id = device.getVendorId();

            if (((product_id == 0x8225) && (vendor_id == 0x0bca)) ||
                    ((product_id == 0x8220) && (vendor_id == 0x0bca))) {
                if (manager.hasPermission(device)) {
                    fm220_Init_Result ret = FM220SDK.InitScannerFM220(manager, device, "");
                    if (ret.getResult()) {
                        binding.textMessage.setText("FM220 reinitialized. " + ret.getSerialNo());
                        return;
                    }
                } else {
                    manager.requestPermission(device, mPermissionIntent);
                }
            }
        }
        binding.textMessage.setText("Please reconnect FM220 device");
    }


    /**
     * The result comes back through captureImageLauncher, registered in onCreate; launching is
     * only valid after that registration.
     */
    private void openCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        captureImageLauncher.launch(cameraIntent);
    }

    /**
     * Both finger-capture buttons are switched together; the save and selfie buttons stay usable.
     */
    private void DisableCapture() {
        binding.login.setEnabled(false);
        binding.captureFinger2.setEnabled(false);
    }

    private void EnableCapture() {
        binding.login.setEnabled(true);
        binding.captureFinger2.setEnabled(true);
    }

    /**
     * Balances the receiver registration and SDK setup done in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mUsbReceiver);
        FM220SDK.unInitFM220();
    }

    @Override
    public void ScannerProgressFM220(final boolean DisplayImage, final Bitmap ScanImage, final boolean DisplayText, final String StringMessage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (DisplayText) {
                    binding.textMessage.setText(StringMessage);
                    binding.textMessage.invalidate();
                }
                if (DisplayImage) {
                    binding.imageView.setImageBitmap(ScanImage);
                    binding.imageView.invalidate();
                }
            }
        });
    }

    @Override
    public void ScanCompleteFM220(final fm220_Capture_Result result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (FM220SDK.FM220Initialized()) {
                    EnableCapture();
                }

                if (result.getResult()) {
                    binding.imageView.setImageBitmap(result.getScanImage());
                    // An enrol result only shows a message; templates are stored only for a normal
                    // capture that also carries a scan image.
                    if (result.isEnroll()) {
                        binding.textMessage.setText("Finger Enroll Success");
                    } else {
                        binding.textMessage.setText("Success NFIQ:-" + Integer.toString(result.getNFIQ()) + "  SrNo:" + result.getSerialNo());
                        if (result.getScanImage() != null) {
                            if (captureSlot == 2) {
                                capturedFinger2 = result.getISO_Template();
                            } else {
                                capturedFinger1Base64 = ConstantJava.byteArrayToBase64(result.getISO_Template());
                                capturedFinger1 = result.getISO_Template();
                            }
                        } else {
                            ConstantJava.setToast(getApplicationContext(), "Failed to get fingerprint image");
                            Log.e("Fingerprint", "ScanImage is null");
                        }
                    }

                    // t1 takes the first successful template seen by this activity, and every
                    // later one overwrites t2.
                    if (t1 == null) {
                        t1 = result.getISO_Template();
                    } else {
                        t2 = result.getISO_Template();
                    }
                } else {
                    binding.imageView.setImageBitmap(null);
                    binding.textMessage.setText(result.getError());

                    // An error containing "not initialised", or an SDK that no longer reports
                    // itself initialised, triggers a full reinitialisation attempt.
                    if (result.getError().contains("not initialised") ||
                            !FM220SDK.FM220Initialized()) {
                        reinitializeScanner();
                    }
                }
                binding.imageView.invalidate();
                binding.textMessage.invalidate();
            }
        });
    }

    @Override
    public void ScanMatchFM220(final fm220_Capture_Result result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (FM220SDK.FM220Initialized()) {
                    EnableCapture();
                }
                if (result.getResult()) {
                    binding.imageView.setImageBitmap(result.getScanImage());
                    binding.textMessage.setText("Finger matched\nSuccess NFIQ:" + result.getNFIQ() + "Score:- " + result.getFingermatchScore());
                } else {
                    binding.imageView.setImageBitmap(null);
                    binding.textMessage.setText("Finger not matched\n" + result.getError());
                }
                binding.imageView.invalidate();
                binding.textMessage.invalidate();
            }
        });
    }

}
