/*
 * Drives a fingerprint attendance screen for an FM220 USB scanner. onCreate finds an attached
 * scanner, builds FM220SDK in the mode that device needs, registers mUsbReceiver for permission,
 * attach and detach broadcasts, and starts AttendanceUploadService. A login tap checks that the
 * entered id is enrolled and then starts a capture. The SDK answers through ScannerProgressFM220,
 * ScanCompleteFM220 and ScanMatchFM220, each hopping to the UI thread, and a matching scan stores
 * an attendance row with the coordinates gathered by the map callback. FM220SDK, manager and
 * mPermissionIntent are shared by onCreate, the receiver and reinitializeScanner, so onCreate must
 * set them before any broadcast or tap uses them.
 */
package com.lanmelix.myfinger;

import android.Manifest;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pritetec.access_computech_fm220_sdk.FM220_Scanner_Interface;
import com.pritetec.access_computech_fm220_sdk.acpl_FM220_SDK;
import com.pritetec.access_computech_fm220_sdk.fm220_Capture_Result;
import com.pritetec.access_computech_fm220_sdk.fm220_Init_Result;
import com.lanmelix.myfinger.databinding.ActivityMainBinding;
import com.lanmelix.myfinger.db.CapturedDatabase;
import com.lanmelix.myfinger.enrol.EnrolUserList;
import com.lanmelix.myfinger.enrol.Enrolment;
import com.lanmelix.myfinger.network.AttendanceUploadService;
import com.lanmelix.myfinger.report.AttReportActivity;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity implements FM220_Scanner_Interface, OnMapReadyCallback {
    /**
     * SDK handle that onCreate always assigns, choosing the telecom flag from the attached device
     * or from the saved preference; every callback, handler and drawer action below calls through
     * it.
     */
    private acpl_FM220_SDK FM220SDK;
    private PendingIntent mPermissionIntent;
    /**
     * Action of the broadcast that mPermissionIntent fires when the user answers a USB permission
     * request; mUsbReceiver is registered for it and initialises the scanner on a grant.
     */
    private static final String ACTION_USB_PERMISSION = "com.ACPL.FM220_Telecom.USB_PERMISSION";
    /**
     * Passed unchanged as the key argument to every InitScannerFM220 call in this class.
     */
    private static final String Telecom_Device_Key = "";
    private UsbManager manager;
    /**
     * Only ever cleared, by the detach branch of mUsbReceiver; onNewIntent reads it to decide
     * whether an attach should be acted on.
     */
    private UsbDevice usb_Dev;
    private Intent intentClaim, intentRelease;
    /**
     * ISO templates from successful captures: the first one lands in t1, and every later one
     * overwrites t2.
     */
    private byte[] t1, t2;
    private String t22;
    private static boolean isLocalConn;
    ActivityMainBinding binding;
    CapturedDatabase db;
    /**
     * Set on each login tap and reset by the success dialog's OK button; dateTime is stamped at
     * the tap, not at the scan, and that tap time is what the attendance row records.
     */
    String dateTime = "", idAadhar = "", deviceId = "";
    private FusedLocationProviderClient fusedLocationClient;
    private GoogleMap mMap;
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1000;
    /**
     * Stay at 0.0 until a last-known location arrives, so a row saved before any fix records "0.0"
     * for both coordinates.
     */
    private double currentLat = 0.0, currentLng = 0.0;
    private String pidDataStr = "";
    /**
     * Created while onCreate runs on the main thread, so posted tasks such as updateTimeTask also
     * run there and may touch views.
     */
    private final Handler handler = new Handler();
    private static final int REQUEST_CODE_FOREGROUND_DATA_SYNC = 1001;
    /**
     * Shown while the user-data sync request is in flight; every path through fatchUserdata
     * dismisses it.
     */
    ProgressDialog pDialog;

    /**
     * Writes the current time into the title and reposts itself every 1000 ms, so after the first
     * post in onCreate it keeps ticking once a second until onDestroy removes it.
     */
    private final Runnable updateTimeTask = new Runnable() {
        @Override
        public void run() {
            // The pattern gives day, short month name and year, then a 12-hour clock with seconds
            // and an AM/PM marker, with month names taken from the device locale.
            String currentDateTime = new SimpleDateFormat("dd MMM yyyy | hh:mm:ss a", Locale.getDefault())
                    .format(new Date());
            binding.title.setText(currentDateTime);
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Non-cancelable dialog with a single button, which only closes it.
     */
    private void showMessageDialogue(String title, String message) {
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // The database must exist before the login and sync handlers run, since both call into it.
        db = new CapturedDatabase(this);
        handler.post(updateTimeTask);
        // Read here so a sync request has a device id; the login handler reads it again on every
        // tap.
        deviceId = ConstantJava.getDeviceId(this);
        pDialog = ConstantJava.getProgressBar(this);

        binding.refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // The version lookup only feeds the drawer label and the log; a missing package logs the
        // stack trace and leaves the label unset.
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            String versionName = packageInfo.versionName;
            int versionCode = packageInfo.versionCode;
            binding.drawerLayout.txtVersion.setText("Version : " + versionName);
            Log.d("AppVersion", "Version Name: " + versionName);
            Log.d("AppVersion", "Version Code: " + versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        SharedPreferences prefs;
        boolean isTelecom = true;
        // Remembers which SDK mode the last recognised scanner needed, so a start with no
        // recognised scanner still builds the SDK in that mode; defaults to telecom when nothing
        // has been saved.
        prefs = this.getSharedPreferences("last_FM220_type", MODE_PRIVATE);
        isTelecom = prefs.getBoolean("FM220type", true);
        boolean shouldSave = false;
        // getMapAsync calls onMapReady later, and that is where the location permission is checked
        // and the first location is read.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapFragment);
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        manager = (UsbManager) getSystemService(Context.USB_SERVICE);
        Intent intent = new Intent(ACTION_USB_PERMISSION);
        intent.setPackage(getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Flags are 0 up to Android 11 and FLAG_MUTABLE after that, because the system must add
        // the device and the granted flag to this intent when it delivers the permission result;
        // setPackage above keeps the broadcast inside this app.
        mPermissionIntent = PendingIntent.getBroadcast(MainActivity.this, 1, intent, Build.VERSION.SDK_INT <= Build.VERSION_CODES.R ? 0 : PendingIntent.FLAG_MUTABLE);
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        filter.addAction(ACTION_USB_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        // From Android 13 the receiver is registered as not exported, so only this app and the
        // system can reach it; both the permission result and the USB attach and detach broadcasts
        // arrive here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(mUsbReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(mUsbReceiver, filter);

        // Walks the attached devices until the first FM220, choosing the SDK mode from its id:
        // 0x8225 builds a telecom-mode SDK, 0x8220 a non-telecom one, and anything else an SDK in
        // the remembered mode.
        Map<String, UsbDevice> usbDeviceList = manager.getDeviceList();
        Iterator<UsbDevice> device = usbDeviceList.values().iterator();
        UsbDevice dev = null;
        while (device.hasNext()) {
            UsbDevice usbDev = device.next();
            int devPID = usbDev.getProductId();
            int devVID = usbDev.getVendorId();
            if (devPID == 0x8225 && devVID == 0x0bca) {
                FM220SDK = new acpl_FM220_SDK(getApplicationContext(), this, true);
                isTelecom = true;
                shouldSave = true;
            } else if (devPID == 0x8220 && devVID == 0x0bca) {
                FM220SDK = new acpl_FM220_SDK(getApplicationContext(), this, false);
                isTelecom = false;
                shouldSave = true;
            } else {
                FM220SDK = new acpl_FM220_SDK(getApplicationContext(), this, isTelecom);
            }

            // A recognised scanner sets shouldSave, so the preference is written from the mode
            // that scanner chose.
            if (shouldSave) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("FM220type", isTelecom);
                editor.apply();
            }
            // A matching device ends the loop. Without permission it asks the user and leaves
            // initialisation to mUsbReceiver on a grant; with permission it initialises at once
            // and shows either the serial number or the SDK's error text.
            if ((devPID == 0x8225 || devPID == 0x8220) && devVID == 0x0bca) {
                dev = usbDev;
                if (!manager.hasPermission(usbDev)) {
                    binding.textMessage.setText("FM220 requesting permission");
                    manager.requestPermission(usbDev, mPermissionIntent);
                } else {
                    fm220_Init_Result initRet = FM220SDK.InitScannerFM220(manager, usbDev, Telecom_Device_Key);
                    if (initRet.getResult()) {
                        binding.textMessage.setText("FM220 ready. " + initRet.getSerialNo());
                    } else {
                        binding.textMessage.setText("Error :-" + initRet.getError());
                    }
                }
                break;
            }
        }
        // With no recognised scanner the SDK is still built, so later calls on FM220SDK have an
        // object and an attach broadcast can initialise it.
        if (dev == null) {
            binding.textMessage.setText("Pl connect FM220");
            FM220SDK = new acpl_FM220_SDK(getApplicationContext(), this, isTelecom);
        }

        binding.menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDrawer();
            }
        });

        // Each drawer item closes the drawer before starting its screen.
        binding.drawerLayout.txtEnrol.setOnClickListener(v -> {
            binding.drawer.close();
            startActivity(new Intent(getApplicationContext(), Enrolment.class));
        });

        binding.drawerLayout.txtAttList.setOnClickListener(v -> {
            binding.drawer.close();
            startActivity(new Intent(getApplicationContext(), AttReportActivity.class));
        });
        binding.drawerLayout.txtAdded.setOnClickListener(v -> {
            binding.drawer.close();
            startActivity(new Intent(getApplicationContext(), EnrolUserList.class));
        });
        // Releases the scanner before finishAffinity closes this activity and every one below it
        // in the task.
        binding.drawerLayout.txtExit.setOnClickListener(v -> {
            FM220SDK.unInitFM220();
            binding.drawer.close();
            finishAffinity();
        });

        binding.drawerLayout.txtSync.setOnClickListener(v -> {
            // Show a confirmation dialog before syncing
            showDownloadConfirmationDialog(this);
        });
        // Login flow: read the id, stamp the tap time and device id, then require a non-empty id,
        // an initialised scanner and an enrolled user before starting a capture. The capture
        // result arrives later in ScanCompleteFM220, not here.
        binding.login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                idAadhar = "";
                dateTime = "";
                deviceId = "";

                idAadhar = binding.usernameEdit.getText().toString().trim();
                dateTime = ConstantJava.getCurrentDateTime();
                deviceId = ConstantJava.getDeviceId(MainActivity.this);

                if (idAadhar.equals("")) {
                    ConstantJava.setToast(getApplicationContext(), "Please enter your attendance Id");
                } else {
                    // First check if scanner is ready
                    if (!FM220SDK.FM220Initialized()) {
                        // When the scanner is not ready the tap only triggers reinitializeScanner
                        // and returns, so the user must tap again once it reports ready.
                        binding.textMessage.setText("Scanner not ready. Please wait...");
                        reinitializeScanner();
                        return;
                    }

                    // The user lookup runs asynchronously, and its callback chooses between
                    // starting a capture and prompting for enrolment.
                    db.checkUserExistsAsync(MainActivity.this, idAadhar, userExists -> {
                        if (userExists) {
                            // Initialisation is checked again because the scanner can drop between
                            // the tap and the database answer; a second failure after
                            // reinitialising becomes an exception, so the catch path shows the
                            // message and tries once more.
                            try {
                                // Double-check scanner initialization before capture
                                if (!FM220SDK.FM220Initialized()) {
                                    reinitializeScanner();
                                    // Check if still not initialized after reinit
                                    if (!FM220SDK.FM220Initialized()) {
                                        throw new Exception("Scanner not initialized");
                                    }
                                }

                                // Starts an asynchronous capture; progress comes back through
                                // ScannerProgressFM220 and the final result through
                                // ScanCompleteFM220.
                                FM220SDK.CaptureFM220(2, true, true);
                            } catch (Exception e) {
                                // runOnUiThread keeps the view update on the UI thread whichever
                                // thread delivered the lookup callback.
                                runOnUiThread(() -> {
                                    binding.textMessage.setText("Error: " + e.getMessage());
                                    reinitializeScanner();
                                });
                            }
                        } else {
                            ConstantJava.setToast(MainActivity.this, "User not enrol please complete enrolment first");
                        }
                    });
                }
            }
        });

        // Runs last in onCreate, after the screen, map and scanner setup.
        checkAndRequestPermissions();
    }

    /**
     * On Android 14 and later the service starts only once FOREGROUND_SERVICE_DATA_SYNC is
     * granted; a request sends its answer to onRequestPermissionsResult under
     * REQUEST_CODE_FOREGROUND_DATA_SYNC, which starts the service then. Older versions start it
     * directly.
     */
    private void checkAndRequestPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) { // Android 14+
            if (checkSelfPermission(Manifest.permission.FOREGROUND_SERVICE_DATA_SYNC)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(
                        new String[]{Manifest.permission.FOREGROUND_SERVICE_DATA_SYNC},
                        REQUEST_CODE_FOREGROUND_DATA_SYNC
                );
            } else {
                startAttendanceService();
            }
        } else {
            // For older versions, directly start the service
            startAttendanceService();
        }
    }

    /**
     * Plain startService, used by every start path that checkAndRequestPermissions and the
     * permission result take.
     */
    private void startAttendanceService() {
        Intent serviceIntent = new Intent(this, AttendanceUploadService.class);
        startService(serviceIntent);
    }

    private void scheduleUploadWorker() {
        // Start the foreground service
        Intent serviceIntent = new Intent(this, AttendanceUploadService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(serviceIntent);
        } else {
            startService(serviceIntent);
        }
    }

    /**
     * Runs once the map is ready. With fine location granted it turns on the my-location layer and
     * reads the last location; otherwise it asks, and onRequestPermissionsResult handles the
     * answer under LOCATION_PERMISSION_REQUEST_CODE.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                == android.content.pm.PackageManager.PERMISSION_GRANTED) {
            mMap.setMyLocationEnabled(true);
            getCurrentLocation();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                    LOCATION_PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Goes on if either fine or coarse location is granted, and returns silently if neither is.
     */
    private void getCurrentLocation() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION
        ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION
        ) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // getLastLocation can give null when no recent fix is cached, leaving the coordinates as
        // they were. A non-null fix updates both labels, centres the map at zoom 15 and drops a
        // marker; every call adds another marker.
        fusedLocationClient.getLastLocation().addOnSuccessListener(this, location -> {
            if (location != null) {
                currentLat = location.getLatitude();
                currentLng = location.getLongitude();
                binding.latText.setText("Latitude:- " + String.valueOf(currentLat));
                binding.longText.setText("Longitude:- " + String.valueOf(currentLng));
                LatLng userLocation = new LatLng(currentLat, currentLng);
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(userLocation, 15));
                mMap.addMarker(new MarkerOptions()
                        .position(userLocation)
                        .title("You are here"));
            }
        });
    }

    /**
     * Handles both permission requests by request code. mMap is already set when the location
     * branch runs, because that request is only made from onMapReady.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE) {
            // Only the first result is read since each request asks for a single permission; an
            // empty array, as from a cancelled request, counts as denied.
            if (grantResults.length > 0 && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                        == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                    mMap.setMyLocationEnabled(true);
                    getCurrentLocation();
                }
            } else {
                Toast.makeText(this, "Location permission denied", Toast.LENGTH_SHORT).show();
            }
        }

        // A grant starts the service that checkAndRequestPermissions held back; a denial only
        // shows a toast, and the service is not started in this run.
        if (requestCode == REQUEST_CODE_FOREGROUND_DATA_SYNC) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startAttendanceService();
            } else {
                Toast.makeText(this,
                        "Permission required for data sync service",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // An exception from any call is logged, and super.onDestroy still runs afterwards.
        try {
            handler.removeCallbacks(updateTimeTask);
            unregisterReceiver(mUsbReceiver);
            FM220SDK.unInitFM220();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * SDK progress callback. runOnUiThread keeps the view updates on the UI thread whichever
     * thread the SDK calls from, and the text and image are each shown only when their flag is
     * true.
     */
    @Override
    public void ScannerProgressFM220(boolean DisplayImage, final Bitmap ScanImage, boolean DisplayText, final String textmessage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (DisplayText) {
                    binding.textMessage.setText(textmessage);
                    binding.textMessage.invalidate();
                }
                if (DisplayImage) {
                    binding.imageView.setImageBitmap(ScanImage);
                    binding.imageView.invalidate();
                }
            }
        });
    }

    private void DisableCapture() {
    }

    private void EnableCapture() {
    }

    /**
     * Final capture callback. On success it shows the image and then, for a non-enroll capture,
     * converts the image to Base64 and matches the ISO template against
     * ConstantJava.savedUserFinger1. A match stores an attendance row and shows a summary
     * dialog. On failure it clears the image, shows the error and may reinitialise the scanner.
     */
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
                    if (result.isEnroll()) {
                        binding.textMessage.setText("Finger Enroll Success");
                    } else {
                        binding.textMessage.setText("Success NFIQ:-" + Integer.toString(result.getNFIQ()) + "  SrNo:" + result.getSerialNo());
                        Bitmap scannedBitmap = result.getScanImage();
                        if (scannedBitmap != null) {
                            // Matching waits for the Base64 string because the attendance row
                            // stores it; a mismatch shows a toast and stores nothing.
                            ConstantJava.convertBitmapToBase64Async(result.getScanImage(), new ConstantJava.ConversionCallback() {
                                @Override
                                public void onConversionComplete(String bitmapImg) {
                                    boolean isVerified = isFingerMatched(result.getISO_Template(), ConstantJava.savedUserFinger1);
                                    if (isVerified) {
                                        // The row takes the user id and face image from
                                        // ConstantJava and the tap time from dateTime. Coordinates
                                        // go in as strings, so a fix of 12.5, 77.25 is stored as
                                        // "12.5" and "77.25", and "0.0" is stored when no fix
                                        // arrived.
                                        db.addAttendance(MainActivity.this, ConstantJava.savedUserAttId, bitmapImg, String.valueOf(currentLat), String.valueOf(currentLng), ConstantJava.savedUserFace, deviceId, dateTime, result.getSerialNo()
                                        );
                                        LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
                                        View dialogView = inflater.inflate(R.layout.custom_success_dialog, null);
                                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                                        builder.setView(dialogView);
                                        AlertDialog dialog = builder.create();
                                        Button okButton = dialogView.findViewById(R.id.okButton);
                                        ImageView userBitmap = dialogView.findViewById(R.id.userFinger);
                                        TextView aadhar = dialogView.findViewById(R.id.aadhar);
                                        userBitmap.setImageBitmap(scannedBitmap);
                                        ImageView userImg = dialogView.findViewById(R.id.selfieImg);
                                        userImg.setImageBitmap(ConstantJava.base64ToBitmap(ConstantJava.savedUserFace));
                                        aadhar.setText("User Aadhaar No. :- " + ConstantJava.savedUserAadhaarNo);

                                        // Set click listener for the OK button
                                        okButton.setOnClickListener(v -> {
                                            // OK clears the per-attempt fields, the id box and the
                                            // scan image, so the next person starts from an empty
                                            // screen.
                                            idAadhar = "";
                                            dateTime = "";
                                            deviceId = "";
                                            binding.usernameEdit.setText("");
                                            binding.imageView.setImageBitmap(null);
                                            dialog.dismiss(); // Close the dialog
                                        });
                                        dialog.show();
                                    } else {
                                        ConstantJava.setToast(getApplicationContext(), "User finger not match");
                                    }
                                }
                            });
                        } else {
                            ConstantJava.setToast(getApplicationContext(), "Failed to get fingerprint image");
                            Log.e("Fingerprint", "ScanImage is null");
                        }
                    }
                    // Runs for every successful capture, enroll or not, and whatever the match
                    // result.
                    if (t1 == null) {
                        t1 = result.getISO_Template();
                    } else {
                        t2 = result.getISO_Template();
                    }
                } else {
                    binding.imageView.setImageBitmap(null);
                    // Reinitialises when the error text contains "not initialised" or the SDK
                    // reports it is not initialised; any other error just stays on screen.
                    binding.textMessage.setText(result.getError());

                    // If scanner not initialized, try to reinitialize
                    if (result.getError().contains("not initialised") || !FM220SDK.FM220Initialized()) {
                        reinitializeScanner();
                    }
                }
                binding.imageView.invalidate();
                binding.textMessage.invalidate();
            }
        });
    }

    /**
     * Releases the SDK if it is initialised, then tries each attached FM220 in turn. The first one
     * with permission that initialises ends the method with a ready message. Devices without
     * permission get a request, and mUsbReceiver handles the grant. If no device initialises here,
     * the last line asks for a reconnect, even while a permission request is still pending.
     */
    private void reinitializeScanner() {
        if (FM220SDK.FM220Initialized()) {
            FM220SDK.unInitFM220();
        }

        Map<String, UsbDevice> deviceList = manager.getDeviceList();
        for (UsbDevice device : deviceList.values()) {
            int pid = device.getProductId();
            int vid = device.getVendorId();

            if ((pid == 0x8225 || pid == 0x8220) && vid == 0x0bca) {
                if (manager.hasPermission(device)) {
                    fm220_Init_Result initResult = FM220SDK.InitScannerFM220(manager, device, Telecom_Device_Key);
                    if (initResult.getResult()) {
                        binding.textMessage.setText("FM220 reinitialized. " + initResult.getSerialNo());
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
     * Returns true only when MatchFM220 reports a match. A false result and an exception both give
     * false, so the caller cannot tell a failed match from a failed call.
     */
    private boolean isFingerMatched(byte[] scannedTemplate, byte[] savedTemplate) {
        try {
            boolean verRet = FM220SDK.MatchFM220(scannedTemplate, savedTemplate);
            if (verRet) {
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Match callback: on the UI thread it shows the NFIQ and match score on success, or the error
     * on failure.
     */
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

    public void openDrawer() {
        binding.drawer.openDrawer(Gravity.START);
    }

    /**
     * Asks before syncing: Yes starts fatchUserdata, and No only dismisses the dialog.
     */
    public void showDownloadConfirmationDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Are You Sure!!");
        builder.setMessage("Are you sure you want to sync the user data?");

        // Add the buttons for the dialog
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                fatchUserdata();
            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss(); // Dismiss the dialog if the user selects "No"
            }
        });

        AlertDialog dialog = builder.create();

        // Change the color of the buttons
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // The colours are set in the show listener because getButton returns the buttons
                // only once the dialog has been shown.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLUE); // Change Positive button color
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK); // Change Negative button color
            }
        });
        dialog.show();
    }

    /**
     * Three actions are checked one after another, independently: a detach stops and releases the
     * scanner, a permission result initialises a granted FM220, and an attach checks the device
     * against the SDK mode and then initialises it or requests permission.
     */
    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The lines after the FM220 check run for any detached device, so the text left on
            // screen is always the reconnect message, which replaces the FM220-specific one.
            if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                UsbDevice a_Dev = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                int devPID = a_Dev.getProductId();
                int devVID = a_Dev.getVendorId();
                if ((devPID == 0x8225 || devPID == 0x8220) && devVID == 0x0bca) {
                    FM220SDK.stopCaptureFM220();
                    FM220SDK.unInitFM220();
                    usb_Dev = null;
                    binding.textMessage.setText("FM220 disconnected");
                    isLocalConn = false;
                    DisableCapture();
                    binding.textMessage.setText("FM220 disconnected - please reconnect");
                }
            }
            if (ACTION_USB_PERMISSION.equals(action)) {
                // Synchronizes on the receiver instance, so this block and the attach block never
                // run at the same time.
                synchronized (this) {
                    UsbDevice dev = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    // A denied permission only shows a message; a later login tap finds the
                    // scanner uninitialised and asks again through reinitializeScanner.
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        if (dev != null) {
                            int devPID = dev.getProductId();
                            int devVID = dev.getVendorId();

                            if ((devPID == 0x8225 || devPID == 0x8220) && devVID == 0x0bca) {
                                fm220_Init_Result initResult = FM220SDK.InitScannerFM220(manager, dev, Telecom_Device_Key);
                                if (initResult.getResult()) {
                                    binding.textMessage.setText("FM220 ready. " + initResult.getSerialNo());
                                } else {
                                    binding.textMessage.setText("Error :-" + initResult.getError());
                                }
                            }
                        }
                    } else {
                        binding.textMessage.setText("User Blocked USB connection");
                        DisableCapture();
                    }
                }
            }
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                synchronized (this) {
                    UsbDevice dev = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    if (dev != null) {
                        int devPID = dev.getProductId();
                        int devVID = dev.getVendorId();
                        // The SDK mode is fixed when the SDK is built, so a device whose id needs
                        // the other mode finishes the activity with a restart message: 0x8225
                        // needs telecom mode, and 0x8220 needs non-telecom mode.
                        if (devPID == 0x8225 && devVID == 0x0bca) {
                            if (!FM220SDK.FM220isTelecom()) {
                                Toast.makeText(context, "Wrong device type application restart required!", Toast.LENGTH_LONG).show();
                                finish();
                            }
                        }
                        if (devPID == 0x8220 && devVID == 0x0bca) {
                            if (FM220SDK.FM220isTelecom()) {
                                Toast.makeText(context, "Wrong device type application restart required!", Toast.LENGTH_LONG).show();
                                finish();
                            }
                        }
                        // For an FM220 of either id this branch follows the same path as onCreate:
                        // request permission if it is not held, otherwise initialise and show the
                        // result.
                        if ((devPID == 0x8225 || devPID == 0x8220) && devVID == 0x0bca) {
                            if (!manager.hasPermission(dev)) {
                                binding.textMessage.setText("FM220 requesting permission");
                                manager.requestPermission(dev, mPermissionIntent);
                            } else {
                                fm220_Init_Result initRet = FM220SDK.InitScannerFM220(manager, dev, Telecom_Device_Key);
                                if (initRet.getResult()) {
                                    binding.textMessage.setText("FM220 ready. " + initRet.getSerialNo());
                                } else {
                                    binding.textMessage.setText("Error :-" + initRet.getError());
                                }
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Posts a JSON object holding only device_id. When the reply's status is "success", its data
     * array goes to insertUserEnrolmentsFromJson, and a toast reports the outcome. Any other
     * status shows the server's message. A null body, which Retrofit gives for non-2xx replies,
     * only dismisses the dialog.
     */
    public void fatchUserdata() {
        // The guard avoids calling show on a dialog that is already showing.
        if (!pDialog.isShowing()) pDialog.show();
        try {
            JSONObject mainObject = new JSONObject();
            mainObject.put("device_id", deviceId);

            RequestBody requestBody = RequestBody
                    .create(mainObject.toString(), MediaType.parse("application/json"));
            Call<String> call = ConstantJava.getUrl().getEmpendRollData(requestBody);

            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // Dismissed before parsing, so a parse error cannot leave the progress dialog
                    // up.
                    pDialog.dismiss();
                    String res = response.body();
                    ConstantJava.logPrint("fatchUserdata", mainObject + "\n\n\n" + res);

                    if (res != null) {
                        try {
                            JSONObject object = new JSONObject(res);
                            if (object.getString("status").equals("success")) {
                                try {
                                    // Get the array from the "data" key
                                    JSONArray array = object.getJSONArray("data");

                                    // Insert each object in the array into the database
                                    db.insertUserEnrolmentsFromJson(MainActivity.this, array, new CapturedDatabase.OnCompleteListener() {
                                        @Override
                                        public void onComplete(boolean success) {
                                            if (success) {
                                                Toast.makeText(MainActivity.this, "Data imported successfully", Toast.LENGTH_SHORT).show();
                                            } else {
                                                Toast.makeText(MainActivity.this, "Error importing data", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                String message = object.getString("message");
                                ConstantJava.setToast(MainActivity.this, message);
                            }
                        } catch (Exception ex) {
                            // A missing key or malformed JSON in the reply is only logged, with no
                            // message to the user.
                            ex.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    pDialog.dismiss();
                    ConstantJava.setToast(MainActivity.this, "Network Error: " + t.getMessage());
                }
            });
        } catch (JSONException jsonException) {
            // Only building the request JSON can throw here, and the dialog shown above is
            // dismissed before the toast.
            pDialog.dismiss();
            jsonException.printStackTrace();
            ConstantJava.setToast(MainActivity.this, "Network Error: " + jsonException.getMessage());
        }
    }

    /**
     * Restarts this activity with the same intent; the zero transitions before and after
     * startActivity turn off the exit and enter animations.
     */
    public void relaunchActivity() {
        final Intent intent = getIntent();
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * Returns at once whenever the current intent is non-null, skipping both super and setIntent.
     * Otherwise it stores the new intent and, for an attach of a 0x8225 device while usb_Dev is
     * null, requests permission if it is not held. Any exception, such as one from a null action,
     * is logged.
     */
    @Override
    protected void onNewIntent(Intent a_Intent) {
        Intent a_PrevIntent = getIntent();
        if (a_PrevIntent != null) {
            return;
        }
        super.onNewIntent(a_Intent);
        setIntent(a_Intent);
        try {
            if (a_Intent.getAction().equals(UsbManager.ACTION_USB_DEVICE_ATTACHED)) {
                if (usb_Dev == null) {
                    UsbDevice a_Dev = a_Intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    if (a_Dev != null) {
                        int devPID = a_Dev.getProductId();
                        int devVID = a_Dev.getVendorId();
                        if (devPID == 0x8225 && devVID == 0x0bca) {
                            if (manager != null) {
                                if (!manager.hasPermission(a_Dev)) {
                                    binding.textMessage.setText("FM220 requesting permission");
                                    manager.requestPermission(a_Dev, mPermissionIntent);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
