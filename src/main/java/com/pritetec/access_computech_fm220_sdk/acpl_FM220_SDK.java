/*
 * Drives a USB fingerprint scanner through static FP calls. A host builds the object, directly or
 * through getInstance, with a FM220_Scanner_Interface callback. It calls InitScannerFM220 to open
 * and claim the USB device and bind it to the driver, then starts CaptureFM220, EnrollFM220 or the
 * four-argument MatchFM220, each of which runs on a thread of its own and reports through
 * ScannerProgressFM220 and then ScanCompleteFM220 or ScanMatchFM220. The host and these threads
 * share initSuccess, stopCapture and CaptureProgress: CaptureProgress turns away a second
 * operation while one is running, stopCapture ends a running loop, and a false initSuccess makes
 * operations fail at once. The synchronous match helpers and decodeCaptureResult use no USB state
 * of their own.
 */
package com.pritetec.access_computech_fm220_sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.SystemClock;
import android.util.Base64;

import com.startek.fingerprint.library.FP;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/*
 * This is the main SDK.
 * All commands are sent from here only.
 */
public class acpl_FM220_SDK {

    /**
     * Set only by getInstance. The constructors stay public, so instances built directly exist
     * beside it and do not share its instance fields, apart from the static timeout.
     */
    private static acpl_FM220_SDK mInstance; //Singleton instance of this SDK

    /**
     * Set true only at the very end of a successful InitScannerFM220. It is cleared at the start
     * of every init, by unInitFM220, and by CaptureFM220 when FP.Capture returns -2. All three
     * capture threads test it before starting and again inside their loops.
     */
    private boolean initSuccess = false;            //Scanner Initialisation state
    /**
     * Written by stopCaptureFM220 and unInitFM220, and reset to false by each operation as it
     * starts. The capture, enroll and match loops read it on every pass, so setting it ends the
     * current operation at its next check rather than at once.
     */
    private boolean stopCapture = false;            //Capture stopped by Host
    private String DeviceSerailNo = "";             //Device Serial No.
    /**
     * Volatile because it is written on capture threads and polled by unInitFM220 on the caller's
     * thread. Each operation sets it on start and clears it on every way out, including its
     * exception handler; while it is true, new operations report 502 and InitScannerFM220 reports
     * 103.
     */
    private volatile boolean CaptureProgress = false; //Capturing state.
    /**
     * Passed to FP.GetImageBuffer and then decoded with BitmapFactory for the live preview. One
     * buffer serves every operation, while final results receive a separate array of the same
     * length, so a later preview never overwrites an image already handed to the host.
     */
    private byte bMapArray[] = new byte[308278];    //fpimage buffer.
    /**
     * Milliseconds, and static, so Settimeout on any instance changes the limit for all of them.
     * Only CaptureFM220 reads it; enrollment uses its own fixed 30 seconds and matching counts
     * attempts instead.
     */
    private static int TimeOut_value = 10000;       //Default timeout time.
    private UsbDevice USBDEV;                       //USB device instance.
    /**
     * Last value from FP.GetNFIQ, written by CaptureFM220 and the asynchronous MatchFM220. Both
     * treat a lower non-zero value as better, and both copy this field into their results.
     */
    private int NFIQ;                               //nfiq value assigned
    private UsbInterface usbIf;                     //USB interface instance
    private UsbDeviceConnection usbConn;            //USB Device connection.
    /**
     * Selects the key-checked connection path (true) or the plain path (false) in
     * InitScannerFM220, and is also passed on to FP.ConnectCaptureDriver.
     */
    private Boolean TelecomDevice;                  //Old/Telecom Device check
    private Date currDate = new Date();
    private Date endDate;
    private FM220_Scanner_Interface FM220_Interface;//SDK Interface Instance.
    /**
     * U_CLASS_A and U_CLASS_B are compared with the value returned by FP.ISOminutiaEnroll to
     * decide when enrollment may stop; see the rule in EnrollFM220.
     */
    final int U_CLASS_A = 0x41;
    final int U_CLASS_B = 0x42;

    /*
        Constructor, which initialises the SDK
     */
    public acpl_FM220_SDK(Context context, FM220_Scanner_Interface handler) {
        super();
        // The library path is built from the parent of the app's files directory plus "/lib/" and
        // is set before FP.InitialSDK runs. Any exception, including the one raised for a null
        // handler, is caught here and only printed. The object is still created, and with a null
        // handler FM220_Interface stays null.
        try {
            if (null != handler) {
                //default value for old device.
                TelecomDevice = true;
                //get the FM220's device handler(SDK Interface).
                FM220_Interface = handler;
                //set the library path in SDK.
                FP.SetFPLibraryPath(context.getFilesDir().getParentFile().getPath() + "/lib/");
                //Initialise the SDK.
                FP.InitialSDK();
            } else {
                throw new Exception("FM220 SDK init failed: Can not find handler!");
            }
        } catch (Exception ex) {
            // The caught exception ex is dropped and a new generic one is thrown and printed at
            // once, so the log never shows the original cause.
            try {
                throw new Exception("Error initializing Native Libs. PL check SO files.");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same as the two-argument constructor, except that the device type comes from
     * ischecktelecommodel instead of defaulting to true.
     */
    public acpl_FM220_SDK(Context context, FM220_Scanner_Interface handler, Boolean ischecktelecommodel) {
        super();
        try {

            if (null != handler) {
                //get the FM220's device type(Telecom/Old).
                TelecomDevice = ischecktelecommodel;
                FM220_Interface = handler;
                FP.SetFPLibraryPath(context.getFilesDir().getParentFile().getPath() + "/lib/");
                FP.InitialSDK();
            } else {
                throw new Exception("FM220 SDK init failed: Can not find handler!");
            }
        } catch (Exception ex) {
            try {
                throw new Exception("Error initializing Native Libs. PL check SO files.");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Synchronized so two threads cannot both see a null mInstance and each build one. Once an
     * instance exists, later calls return it and ignore their arguments, so a different handler or
     * device type passed later has no effect. The declared Exception is never thrown, because the
     * constructor catches everything.
     */
    public synchronized static acpl_FM220_SDK getInstance(Context context, FM220_Scanner_Interface handler, Boolean ischecktelecommodel) throws Exception {
        if (null == mInstance) {
            mInstance = new acpl_FM220_SDK(context, handler, ischecktelecommodel);
        }
        return mInstance;
    }

    /*
        This function initize the FM220 over USB BUS.
     */
    public fm220_Init_Result InitScannerFM220(UsbManager usbManager, UsbDevice usbDevice, String vali_key) {
        // Every outcome comes back in the returned fm220_Init_Result instead of an exception.
        // Codes 100 to 104 cover missing input, a running capture and a wrong key; 201 to 203
        // cover interface, connection and driver failures; anything thrown comes back as
        // "Exception:-" plus its message. Only the success path sets initSuccess and
        // DeviceSerailNo.
        boolean check = false;
        fm220_Init_Result fm220_test_result = new fm220_Init_Result();
        // Receives the 8-byte device key from FP.GetPreAllocatedKey on the old-device path.
        byte[] arr = new byte[8];
        // Stored before any check, so even a call that fails replaces the device used by later
        // driver connections.
        USBDEV = usbDevice;
        String es = "";
        try {
            //Initialise the condtion results for capture.
            fm220_test_result.setSerialNo("");
            // Cleared first so that a failed re-init leaves the SDK marked uninitialised, and
            // later capture calls then answer 501 rather than using the old connection.
            DeviceSerailNo = "";
            initSuccess = false;

            //If device not selected/attached (USB bus), return with error.
            if (usbDevice == null) {
                fm220_test_result.setResult(false);
                fm220_test_result.setError("100 :- Usb Device connection not completed.");
                return fm220_test_result;
            }
            //If device not attached to USB manager, return with error.
            if (usbManager == null) {
                fm220_test_result.setResult(false);
                fm220_test_result.setError("101 :- Usb Manager not configured.");
                return fm220_test_result;
            }
            //Check if user has settled the permission of app to get attached with device
            if (!usbManager.hasPermission(usbDevice)) {
                fm220_test_result.setResult(false);
                fm220_test_result.setError("102 :- Usb permission not granted.");
                return fm220_test_result;
            }
            // A device with no interfaces gets error 201, because the code below always takes
            // interface 0.
            if (usbDevice.getInterfaceCount() > 0) {
                //If capturing in progress, return with error. This should never happen.
                if (true == CaptureProgress) {
                    fm220_test_result.setResult(false);
                    fm220_test_result.setError("103 :- Capturing in progress. This should not be called.");
                    return fm220_test_result;
                }
                //Disconnect the device, if it was previously attached with the library.
                FP.DisconnectCaptureDriver(usbConn, usbIf);
                //Close the previous connection and make it null, always a fresh connection.
                if (usbConn != null) usbConn.close();
                // Every init drops the earlier driver binding and connection and opens a new one.
                // On the first call usbConn and usbIf are still null when they reach
                // DisconnectCaptureDriver.
                usbConn = null;
                //get the available interface.
                usbIf = usbDevice.getInterface(0);
                //request a connection to the connect to USB Bus module.
                usbConn = usbManager.openDevice(usbDevice);
                //Did we got one USB Bus connection or not?.
                if (usbConn.getFileDescriptor() != -1) {
                    //release the interface
                    usbConn.releaseInterface(usbIf);
                    //claim the interface again, never do it in same sequence.
                    usbConn.claimInterface(usbIf, true);
                    // Filled on both device paths before the shared success block assigns it to
                    // DeviceSerailNo.
                    String serial;
                    if (TelecomDevice) {//This is Old device
                        //connect the device to capture library.
                        int initret = FP.ConnectCaptureDriver(usbConn, USBDEV, TelecomDevice);
                        // A negative return from ConnectCaptureDriver is treated as failure here
                        // and on the other two connect calls: the driver is disconnected and error
                        // 203 is returned.
                        if (initret < 0) {
                            FP.DisconnectCaptureDriver(usbConn, usbIf);
                            fm220_test_result.setResult(false);
                            fm220_test_result.setError("203 :- Device connect failed. \nTry again and connect properly!!");
                            return fm220_test_result;
                        }
                        //fetch the device key to validate the device pair.
                        FP.GetPreAllocatedKey(arr);
                        // es is built from all 8 key bytes decoded as UTF-8. If the pattern test
                        // fails, one more read is made after 100 ms.
                        es = new String(arr, "UTF-8");
                        //Check the key is proper or garbage.
                        Boolean check1 = es.matches("^*[a-zA-Z0-9\\x20\\$\\!-_|{}`~]+$*");
                        if (!check1) {
                            Thread.sleep(100);
                            FP.GetPreAllocatedKey(arr);
                            es = new String(arr, "UTF-8");
                            check1 = es.matches("^*[a-zA-Z0-9\\x20\\$\\!-_|{}`~]+$*");
                        }
                        //The key we got is proper, validate the key against the allotted list of keys.
                        if (check1) {
                            // vali_key is a comma-separated list, and whitespace around the commas
                            // is removed by the split. For example, "K1 , K2,K3" yields "K1", "K2"
                            // and "K3", and check ends true only if one of them equals es. If es
                            // never passes the pattern test, this loop is skipped, check stays
                            // false, and the reconnect branch below is taken.
                            for (String valKey :
                                    Arrays.asList(vali_key.split("\\s*,\\s*"))) {
                                if (valKey.trim().equals(es)) {
                                    check = true;
                                    break;
                                } else {
                                    check = false;
                                }
                            }
                            //Wrong key, return with error.
                            if (!check) {
                                // On a mismatch the driver is disconnected and the connection
                                // closed before returning 104, and initSuccess stays false.
                                FP.DisconnectCaptureDriver(usbConn, usbIf);
                                usbConn.close();
                                fm220_test_result.setResult(false);
                                fm220_test_result.setError("104 :- DeviceKey does not match!!");
                                return fm220_test_result;
                            }
                        }
                        //Now we need the serial no. of the device, to assign it with SDK properly.
                        serial = GetDeviceSerialNumber();
                        //Retry the fetch.
                        if (serial.equals(""))
                            serial = GetDeviceSerialNumber();
                        //Check the serial is proper or garbage
                        check1 = true;
                        // Serials of three characters or fewer, including the empty string from a
                        // failed read, skip the pattern test and leave check1 true.
                        if (serial.length() > 3) {
                            check1 = serial.matches("^*[a-zA-Z0-9]*");
                        }
                        //OK, we now got right device key and proper serial no.
                        if (check && check1) {
                            //The serial is proper and connected to old SDK, let us proceed.
                        } else {//Key or serial no. not proper, reconnect (resetting a wrong serial no.).
                            // A serial that fails the test is replaced by a generated one. When
                            // only the key check failed, the serial that was read is kept, but the
                            // reconnect below still runs.
                            if (check1 == false) {

                                //Let us allocate serial no. to SDK based on current date time.
                                SimpleDateFormat simpleDateFmt = new SimpleDateFormat("MMddHH", Locale.UK);
                                // "MMddHH" always gives six digits, so serial is "BK" plus those
                                // six digits, eight characters in all.
                                long lYear = System.currentTimeMillis();
                                String sYear = simpleDateFmt.format(new Date(lYear));
                                serial = "BK" + sYear;

                                //The newly assigned serial no.
                                byte[] b2 = serial.getBytes("UTF-8");
                                // The serial passed to FP.SetSerialNumber is a 16-byte array
                                // holding at most 8 bytes of text followed by zeros.
                                byte[] b1 = new byte[16];//Maximum no. of byte is 8.
                                for (int index = 0; index < b2.length; index++) {
                                    if (index == 8) break;
                                    b1[index] = b2[index];
                                }
                                for (int i = 8; i < 16; i++) {
                                    b1[i] = 0;
                                }
                                //Set the serial no. over FP SDK.
                                FP.SetSerialNumber(b1);
                            }

                            //Now disconnect from device.
                            FP.DisconnectCaptureDriver(usbConn, usbIf);

                            //release and close the USB bus.
                            usbConn.close();
                            //sleep for 100ms.
                            Thread.sleep(100);
                            // After closing and waiting 100 ms, the device is reopened and goes
                            // through the same release/claim sequence. The driver is disconnected
                            // again before reconnecting, so the new connection starts unbound.
                            usbConn = null;
                            //re-connect with same process again.
                            usbIf = usbDevice.getInterface(0);
                            usbConn = usbManager.openDevice(usbDevice);
                            //If device connected.
                            if (usbConn.getFileDescriptor() != -1) {
                                //release the interface
                                usbConn.releaseInterface(usbIf);
                                //claim the interface again, never do it in same sequence.
                                usbConn.claimInterface(usbIf, true);
                                //again disconnect from capture library, so that we are safe.
                                FP.DisconnectCaptureDriver(usbConn, usbIf);

                                //connect again with capure library driver.
                                int initret2 = FP.ConnectCaptureDriver(usbConn, USBDEV, TelecomDevice);
                                if (initret2 < 0) {
                                    FP.DisconnectCaptureDriver(usbConn, usbIf);
                                    fm220_test_result.setResult(false);
                                    fm220_test_result.setError("203 :- Device connect failed. \nTry again and connect properly!!");
                                    return fm220_test_result;
                                }
                            } else {
                                //Connection failed.
                                fm220_test_result.setResult(false);
                                // Reopening failed, and this is reported as 203, the same code as
                                // a driver connect failure.
                                fm220_test_result.setError("203 :- Device connect failed. \nTry again and connect properly!!");
                                return fm220_test_result;
                            }
                        }
                    } else { //Telecom device.
                        //connect the capture library with FM220.
                        int initret = FP.ConnectCaptureDriver(usbConn, USBDEV, TelecomDevice);
                        // The telecom path has no key check and no serial repair: it connects,
                        // then reads the serial with one retry if the first read is empty.
                        if (initret < 0) {
                            FP.DisconnectCaptureDriver(usbConn, usbIf);
                            fm220_test_result.setResult(false);
                            fm220_test_result.setError("203 :- Device connect failed. \nTry again and connect properly!!");
                            return fm220_test_result;
                        } else {
                            //Everything OK for telecom device , fetch its serial number from capture lib.
                            serial = GetDeviceSerialNumber();
                            if (serial.equals(""))
                                serial = GetDeviceSerialNumber();
                        }
                    }
                    //All good.
                    initSuccess = true;
                    // Shared success block for both paths. The flags are reset so the first
                    // capture starts clean, and DeviceSerailNo is what every later capture, enroll
                    // and match result carries as its serial.
                    CaptureProgress = false;
                    stopCapture = false;
                    DeviceSerailNo = serial;

                    fm220_test_result.setSerialNo(serial);
                    fm220_test_result.setResult(true);
                    fm220_test_result.setError("");
                    return fm220_test_result;
                } else {
                    //FM220 connection could not be established with USB BUS.
                    fm220_test_result.setResult(false);
                    fm220_test_result.setError("202 :- USB Connection Failed.");
                    return fm220_test_result;
                }
            } else {
                //FM220 interface not available.
                fm220_test_result.setResult(false);
                fm220_test_result.setError("201 :- USB Interface failed.");
                return fm220_test_result;
            }
        } catch (Exception ex) {
            fm220_test_result.setResult(false);
            // Anything thrown on the way, such as an interrupted sleep or an encoding error, ends
            // here. The flags keep whatever values they had reached, so initSuccess stays false.
            fm220_test_result.setError("Exception:-" + ex.getMessage());
            return fm220_test_result;
        }
    }

    /*
       This function sets the reg key value necessary for app to run with FM220.
    */
    public int SetRegistration(int nRegVal) {
        int i = 0;
        // Passes the value straight to FP and returns its code unchanged; no field of this object
        // is read or written.
        i = FP.SetRegistration(nRegVal);
        return i;
    }

     /*
        This function gets the reg key value, necessary for app run with FM220.
    */

    public boolean GetRegistration(int nRegVal) {
        boolean bRegisterStatus = false;
        // Returns FP's answer for the given value unchanged; no field of this object is involved.
        bRegisterStatus = FP.GetRegistration(nRegVal);
        return bRegisterStatus;
    }

     /*
        This function reset the reg key value, applied from SetRegistration().
    */

    public int ResetRegistration(int nRegVal) {
        int i = 0;
        // Passes the value to FP and returns its code unchanged.
        i = FP.ResetRegistration(nRegVal);
        return i;
    }

     /*
        This function gets the serial no. from FM220.
    */

    private String GetDeviceSerialNumber() throws UnsupportedEncodingException {
        // Reads the serial at least twice and keeps it only if two reads agree. Seven leading zero
        // bytes mean no serial and give "". If any of the first four bytes is zero, the buffer is
        // read once more. The final read goes into arr1, and a mismatch with arr returns "". Each
        // read is preceded by a 20 ms pause.
        byte[] arr = new byte[16];
        String serial = "";
        try {
            //sleep for 20 ms.
            Thread.sleep(20);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        //Fetch serial no. from lib.
        FP.GetSerialNumber(arr);
        //if serial is coming as "0000000"
        if (arr[0] == 0 && arr[1] == 0 && arr[2] == 0 && arr[3] == 0 && arr[4] == 0 && arr[5] == 0 && arr[6] == 0) {
            // Returns the empty string, which callers treat as a failed read and retry once.
            return serial;
        } else {
            //If any of the first 4 bytes is zero, fetch the serial again.
            for (int i = 0; i < 4; i++) {
                if (arr[i] == 0) {
                    try {
                        //sleep for 20 ms.
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    //Fetch serial no. from lib again.
                    FP.GetSerialNumber(arr);
                    break;
                }
            }

            try {
                //sleep for 20 ms.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // A separate buffer so the two reads can be compared byte for byte. Any difference,
            // such as a serial still changing, returns "".
            byte[] arr1 = new byte[16];

            FP.GetSerialNumber(arr1);
            if (Arrays.equals(arr, arr1)) {
                // Scans from index 15 down, zeroing trailing bytes. Any byte above index 8 is
                // cleared. Index 8 is kept only if it is an ASCII digit, and then the scan stops.
                // Below 8 the scan stops at the first positive byte, and zero or negative bytes
                // are cleared on the way. Example: "ABC1234" followed by nine zeros has indexes 15
                // to 7 cleared and stops at index 6, leaving "ABC1234".
                for (int ii = 15; ii >= 0; ii--) {
                    if (arr[ii] > 0) {
                        if (ii > 8) {
                            arr[ii] = 0;
                        } else if (ii == 8) {
                            //serial required as numeric only.
                            if (arr[ii] < 0x30 || arr[ii] > 0x39) {
                                arr[ii] = 0;
                            } else {
                                break;
                            }
                        } else {
                            break;
                        }
                    } else {
                        arr[ii] = 0;
                    }
                }
                // trim() removes the trailing zero characters left by the loop, since it strips
                // every character at or below a space.
                serial = new String(arr, "UTF-8");
                serial = serial.trim();
                if (serial.length() != 0) {
                    // Whichever branch is taken, the trimmed string is what the method returns.
                    if (serial.length() < 7 || !serial.matches("^*[A-Z0-9]*")) {

                    } else {
                        if (serial.substring(0, 2).equals("BK")) {
                            return serial;
                        } else {
                            return serial;
                        }
                    }
                } else return serial;
            } else return serial;

        }
        return serial;
    }


    /*
        This function interrupt the FM220 capture process
    */
    public void stopCaptureFM220() {
        // Only raises the flag. A running loop notices it at its next check, and its result still
        // arrives through the callback, normally with "Aborted.." text.
        stopCapture = true;
    }

    /*
        This function gets the FM220 device usb connection status.
    */
    public boolean FM220Initialized() {
        // Can also turn false without a call to unInitFM220, when a capture gets -2 from
        // FP.Capture.
        return initSuccess;
    }

    public boolean FM220isTelecom() {
        return TelecomDevice;
    }


    /*
        This function unint. the FM220 ,assign all state to default
    */
    public void unInitFM220() {
        // Order matters. The flags are set first so any running loop exits. The method then waits,
        // with no upper limit, until that operation clears CaptureProgress, and only after that
        // disconnects the driver, so the connection is not pulled away mid-capture.
        try {
            stopCapture = true;
            DeviceSerailNo = "";
            initSuccess = false;
            Thread.sleep(150);
            while (CaptureProgress) {
                Thread.sleep(50);
            }
            Thread.sleep(150);
            FP.DisconnectCaptureDriver(usbConn, usbIf);
        } catch (Exception exs) {
            exs.getMessage();
        }
        // A separate try, so the connection is still closed when the wait or the disconnect
        // throws.
        try {
            usbConn.close();
        } catch (Exception exs) {
            exs.getMessage();
        }
    }

    /*
        This function the FP capture process
    */
    public void CaptureFM220(final int my_nfiq) {
        // Same capture with neither progress messages nor preview, so only ScanCompleteFM220 is
        // called.
        CaptureFM220(my_nfiq, false, false);
    }

    /*
        This function the FP capture process with callback function (integrated in SDK interface)
    */
    public void CaptureFM220(final int my_nfiq, final boolean ismsgDisplay, final boolean ispreviewDisplay) {
        // The method returns at once. The whole capture runs on this thread, and every outcome,
        // including errors, is delivered through FM220_Interface callbacks on it.
        final Thread capThread = new Thread() {
            public void run() {
                super.run();
                String etxt = "";
                Bitmap liveBitmap = null;
                byte[] iso_templ = null;
                byte[] wsqImage = null;
                // Starts as a failure with an empty serial, so early exits only need to set the
                // error text.
                fm220_Capture_Result capture_result = new fm220_Capture_Result();
                capture_result.setResult(false);
                capture_result.setSerialNo("");

                try {

                    //Check the initialization
                    if (false == initSuccess) {
                        // Reported through the callback rather than thrown, so a host always gets
                        // exactly one ScanCompleteFM220 per call.
                        capture_result.setError("501 :- FM220 not initialised!");
                        FM220_Interface.ScanCompleteFM220(capture_result);
                        return;
                    }

                    //Check the Capture not already in progress
                    if (false == CaptureProgress) {
                        //set the capture as true
                        CaptureProgress = true;
                        //set scanner message
                        etxt = "Place Finger.";
                        //check if user request for any intermediate message or preview
                        if (ispreviewDisplay || ismsgDisplay) {
                            FM220_Interface.ScannerProgressFM220(ispreviewDisplay, null, ismsgDisplay, etxt);
                        }
                        //Capture not stopped by user interrupt.
                        stopCapture = false;
                        System.gc();
                        //sleep for 50 ms.
                        Thread.sleep(50);

                        //default capture timeout (change using Settimeout() function.)
                        long tcap = System.currentTimeMillis() + TimeOut_value;
                        // Counts successful captures (capret 0) whose quality did not yet meet the
                        // target; the fourth such capture ends the loop regardless.
                        int per_n = 0;
                        int capret;
                        // Each pass calls FP.Capture once. The exit test comes first: -2, loss of
                        // init, passing tcap or stopCapture all break before the result is judged.
                        while (true) {
                            capret = FP.Capture();
                            long now = System.currentTimeMillis();
                            //Check for error, initialization, timeout and stop condition
                            if (capret == -2 || !initSuccess || now > tcap || stopCapture) {
                                // A -2 from FP.Capture clears initSuccess, so later operations
                                // answer 501 until InitScannerFM220 runs again.
                                initSuccess = initSuccess && capret != -2;
                                break;
                            }
                            if (0 == capret) {
                                //get the nfiq.
                                NFIQ = FP.GetNFIQ();
                                // Example with my_nfiq 3: NFIQ values 4, 5 and 4 keep looping with
                                // "Improving quality..", and the next successful capture, whatever
                                // its NFIQ, makes per_n 4 and stops. An NFIQ of 0 never satisfies
                                // the quality test and only advances per_n.
                                per_n = per_n + 1;
                                //Quality reached or enough attempts made.
                                if ((NFIQ != 0 && NFIQ <= my_nfiq) || per_n >= 4) {
                                    break;
                                }
                                etxt = "Improving quality..";
                            } else {
                                //Decode the return code
                                etxt = decodeCaptureResult(capret);
                            }
                            //Did user wanted preview
                            if (ispreviewDisplay) {
                                //get the fp image from lib.
                                FP.GetImageBuffer(bMapArray);
                                //print the bitmap image in intermediate area.
                                liveBitmap = BitmapFactory.decodeByteArray(bMapArray, 0, bMapArray.length);
                                // A failed decode leaves liveBitmap null and adds a note to the
                                // message; the loop goes on.
                                if (null == liveBitmap)
                                    etxt = etxt + "Bitmap not create";
                            }
                            //Did user asked for any kind of intermediate message display from SDK.
                            if (ispreviewDisplay || ismsgDisplay) {
                                // The preview shows the frame just captured, with the message for
                                // that same frame.
                                FM220_Interface.ScannerProgressFM220(ispreviewDisplay, liveBitmap, ismsgDisplay, etxt);
                            }
                        }

                        //Not a stop condition, not a timeout condition, OK.
                        if (0 == capret) {
                            // Only a final capret of 0 yields data. A loop that ended on timeout,
                            // stop or -2 reaches the other branch.
                            etxt = "Success";
                            //Did user asked for any kind of intermediate message display from SDK.
                            if (ispreviewDisplay || ismsgDisplay) {
                                FM220_Interface.ScannerProgressFM220(ispreviewDisplay, liveBitmap, ismsgDisplay, etxt);
                            }

                            //get the wsq byte array
                            byte wsqData[] = FP.GetWsqData(0);
                            //get the wsq length
                            int wsqLen = FP.GetWsqLen();
                            //copy the byte array
                            byte[] wsq = new byte[wsqLen];
                            // Only the first wsqLen bytes of the returned array are copied, so the
                            // result holds exactly the encoded image.
                            System.arraycopy(wsqData, 0, wsq, 0, wsqLen);
                            wsqImage = wsq;
                            //get the ISO-8 byte array.
                            byte abyte_isoTemplate[] = new byte[512];
                            // The template is read into a fixed 512-byte buffer, and its real
                            // length is taken from bytes 10 and 11.
                            FP.GetTemplate(abyte_isoTemplate);
                            //extract the template length from byte array.
                            int templen_byte0 = abyte_isoTemplate[10];
                            int templen_byte1 = abyte_isoTemplate[11];
                            if (templen_byte1 < 0)
                                templen_byte1 = 256 + templen_byte1;
                            // Bytes 10 and 11 are read high byte first, with byte 11 made
                            // unsigned. Example: byte 10 is 0x01 and byte 11 is 0xF4 (-12 as a
                            // Java byte), so templen_byte1 becomes 244 and len 256 + 244 = 500. A
                            // length above 512 makes arraycopy throw, which the catch below
                            // reports as an Exception result.
                            int len = templen_byte0 * 256 + (templen_byte0 < 0 ? templen_byte1 + 256 : templen_byte1);
                            //copy the byte template.
                            byte abyte_templ[] = new byte[len];
                            System.arraycopy(abyte_isoTemplate, 0, abyte_templ, 0, len);
                            iso_templ = abyte_templ;
                        } else {
                            //Caption stop condition/timeout, return error.
                            //Error from other source, OK.
                            if (initSuccess) {
                                // Checked in this order: a capture that ended with initSuccess
                                // still true is reported as failure or timeout, and "Aborted.."
                                // only appears once initSuccess is false.
                                etxt = "Capture fail or Timeout.";
                            } else if (stopCapture) {
                                etxt = "Aborted..";
                            } else {
                                etxt = "Pl check device";
                            }
                            iso_templ = null;
                            wsqImage = null;
                        }

                        //Did user asked for any kind of intermediate message display from SDK.
                        if (ispreviewDisplay || ismsgDisplay) {
                            FM220_Interface.ScannerProgressFM220(ispreviewDisplay, liveBitmap, ismsgDisplay, etxt);
                        }
                        // A 20 ms pause after the last progress message and before CaptureProgress
                        // is cleared.
                        try {
                            //Sleep for 20 ms.
                            Thread.sleep(20);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        //Capture of successful / unsuccesful completed.
                        CaptureProgress = false;
                        // The serial is attached only while the device is still initialised, so
                        // results after a -2 carry an empty serial.
                        if (initSuccess) {
                            capture_result.setSerialNo(DeviceSerailNo);
                        } else {
                            capture_result.setSerialNo("");
                        }

                        //send the capture result
                        if (null == iso_templ && null == wsqImage) {
                            // Both outputs are null only on the failure path. The result keeps the
                            // last preview bitmap, if any, and prefixes the message with 500.
                            capture_result.setNFIQ(0);
                            capture_result.setScanImage(liveBitmap);
                            capture_result.setISO_Template(iso_templ);
                            capture_result.setWsqImage(wsqImage);
                            capture_result.setResult(false);
                            capture_result.setError("500 :- " + etxt);
                            FM220_Interface.ScanCompleteFM220(capture_result);
                            return;
                        } else {
                            // The result carries its own copy of the last image, read from the
                            // library whether or not a preview was shown.
                            byte[] fpimage = new byte[bMapArray.length];
                            // The result's image array is read from FP after the capture,
                            // separately from bMapArray.
                            FP.GetImageBuffer(fpimage);
                            capture_result.setNFIQ(NFIQ);
                            capture_result.setScanImage(liveBitmap);
                            capture_result.setISO_Template(iso_templ);
                            capture_result.setWsqImage(wsqImage);
                            capture_result.setResult(true);
                            capture_result.setFPArray(fpimage);
                            capture_result.setError("");
                            FM220_Interface.ScanCompleteFM220(capture_result);
                            return;
                        }
                    } else {//If Capture already in progress.
                        // A second call while one is running is rejected here without touching the
                        // running capture or its flags.
                        capture_result.setError("502 :- Capturing Finger. This call is ignored!");
                        FM220_Interface.ScanCompleteFM220(capture_result);
                        return;
                    }
                } catch (Exception e) {
                    // Clears the busy flag so the SDK is not left blocked. Every field of the
                    // result is reset, so no part of a half-finished capture reaches the host.
                    CaptureProgress = false;
                    //send the capture result
                    capture_result.setSerialNo("");
                    capture_result.setNFIQ(0);
                    capture_result.setScanImage(null);
                    capture_result.setISO_Template(null);
                    capture_result.setWsqImage(null);
                    capture_result.setResult(false);
                    capture_result.setError("Exception :- " + e.getMessage());
                    FM220_Interface.ScanCompleteFM220(capture_result);
                    return;
                } finally {
                    System.gc();
                }
            }
        };
        capThread.start();
    }

    /*
        This function makes an Enrollment of FM220
    */
    public void EnrollFM220(boolean ismsgDisplay, boolean ispreviewDisplay) {
        // Enrollment combines up to six presses into one template on its own thread. Each press
        // waits 500 ms, captures until FP.Capture returns 0, feeds the template to
        // FP.ISOminutiaEnroll and waits for the finger to be lifted. The whole run shares one
        // fixed 30-second deadline, whatever Settimeout says.
        final Thread capThread = new Thread() {
            public void run() {
                super.run();

                // Starts as a failure with an empty serial; only a completed enrollment changes it
                // to success.
                fm220_Capture_Result capture_result = new fm220_Capture_Result();
                capture_result.setResult(false);
                capture_result.setSerialNo("");

                try {
                    //Check the initialization
                    if (false == initSuccess) {
                        // Not initialised: reported once through ScanCompleteFM220 and the thread
                        // ends.
                        capture_result.setError("501 :- FM220 not initialised!");
                        FM220_Interface.ScanCompleteFM220(capture_result);
                        return;
                    }
                    //Check the Capture not already in progress
                    if (false != CaptureProgress) {
                        // Busy: reported as 502, and the running operation is left alone.
                        capture_result.setError("502 :- Capturing Finger. This call is ignored!");
                        FM220_Interface.ScanCompleteFM220(capture_result);
                        return;
                    }
                    //Capture Started.
                    CaptureProgress = true;
                    //set the intermediatery message to user.
                    String etxt = "Place finger for Enrollment";
                    //did user wants message or priview intermediately.
                    if (ispreviewDisplay || ismsgDisplay) {
                        FM220_Interface.ScannerProgressFM220(ispreviewDisplay, null, ismsgDisplay, etxt);
                    }
                    // Cleared only after the busy check passes, so a rejected call cannot undo a
                    // stop request meant for the running operation.
                    stopCapture = false;
                    Bitmap bitmap_liveImage = null;
                    System.gc();

                    //enrollment timeout of 30 seconds.
                    long timeOut = System.currentTimeMillis() + 30 * 1000;
                    long now = 0;
                    // abyte_template receives each press's template; abyte_templ is the output
                    // buffer of FP.ISOminutiaEnroll and becomes the result template on success.
                    byte abyte_template[] = new byte[512];
                    byte abyte_templ[] = new byte[512];
                    // Paired with FP.DestroyEnrollHandle after the loop; every press between them
                    // is added to the same enrollment.
                    FP.CreateEnrollHandle();
                    boolean flg = false;
                    int ntype = 0;
                    byte[] wsqImage = null;
                    //start scanning.
                    for (int fingerC = 0; fingerC < 6; fingerC++) {
                        // A 500 ms pause before each press, including the first.
                        SystemClock.sleep(500);
                        int capret = FP.Capture();
                        // Retries until FP.Capture returns 0. Each failed attempt shows the press
                        // prompt, then the decoded hint for that attempt, then waits 20 ms.
                        while (0 != capret) {
                            now = System.currentTimeMillis();
                            //Check for initialization, stop condition and timeout condition
                            if (!initSuccess || stopCapture || capret == -2 || now > timeOut) {
                                //Something wrong happened. Check exceptions.
                                if (stopCapture) {
                                    // Checked in sequence, so a later match overwrites an earlier
                                    // one: loss of init wins over "Aborted..", and timeout or -2
                                    // wins over "Aborted.." while still initialised.
                                    etxt = "Aborted..";
                                }
                                if (!initSuccess) {
                                    etxt = "Capture fail or Disconnected.";
                                } else if (now > timeOut || capret == -2) {
                                    etxt = "Capture fail or Timeout.";
                                }
                                if (ispreviewDisplay || ismsgDisplay) {
                                    FM220_Interface.ScannerProgressFM220(ispreviewDisplay, bitmap_liveImage, ismsgDisplay, etxt);
                                }
                                // flg marks a failed enrollment. It makes the outer loop drop both
                                // outputs and stop, and the final block reports failure.
                                flg = true;
                                break;
                            }
                            String pressTxt;
                            // The first press asks for a press; later presses ask for the finger
                            // again.
                            if (0 == fingerC) {
                                pressTxt = "Please press finger !!";
                            } else {
                                pressTxt = "Please press finger again!!";
                            }
                            //Did user wants message or priview intermediately.
                            if (ispreviewDisplay || ismsgDisplay) {
                                FM220_Interface.ScannerProgressFM220(ispreviewDisplay, bitmap_liveImage, ismsgDisplay, pressTxt);
                            }
                            etxt = decodeCaptureResult(capret);//fp
                            if (ispreviewDisplay) {
                                FP.GetImageBuffer(bMapArray);
                                bitmap_liveImage = BitmapFactory.decodeByteArray(bMapArray, 0, bMapArray.length);
                                if (null == bitmap_liveImage)
                                    etxt = etxt + "Bitmap not create";
                            }
                            if (ispreviewDisplay || ismsgDisplay) {
                                FM220_Interface.ScannerProgressFM220(ispreviewDisplay, bitmap_liveImage, ismsgDisplay, etxt);
                            }
                            Thread.sleep(20);
                            capret = FP.Capture();
                        }
                        if (flg) {
                            abyte_templ = null;
                            wsqImage = null;
                            break;
                        }
                        //Everything alright , send the scan data for enrollment
                        FP.GetTemplate(abyte_template);
                        // The value returned for this press is kept in ntype and tested against
                        // U_CLASS_A and U_CLASS_B after the finger is lifted.
                        ntype = FP.ISOminutiaEnroll(abyte_template, abyte_templ);
                        wsqImage = null;
                        int cblank;
                        //Wait till the finger is removed.
                        do {
                            // Repeats while FP.CheckBlank returns -1, which keeps the next press
                            // from starting on the same touch. Stop, loss of init or the deadline
                            // end the wait and mark the enrollment failed.
                            cblank = FP.CheckBlank();//fp
                            now = System.currentTimeMillis();
                            if (!initSuccess || stopCapture || flg || now > timeOut) {
                                etxt = "Capture fail or timeour";
                                flg = true;
                                break;
                            }
                            etxt = "Please remove your finger";
                            if (ispreviewDisplay) {
                                FP.GetImageBuffer(bMapArray);
                                bitmap_liveImage = BitmapFactory.decodeByteArray(bMapArray, 0, bMapArray.length);
                                if (null == bitmap_liveImage)
                                    etxt = etxt + "Bitmap not create";
                            } else {
                                // Without preview the bitmap is cleared, so a result built later
                                // carries no image.
                                wsqImage = null;
                                bitmap_liveImage = null;
                            }
                            if (ispreviewDisplay || ismsgDisplay) {
                                FM220_Interface.ScannerProgressFM220(ispreviewDisplay, bitmap_liveImage, ismsgDisplay, etxt);
                            }
                        } while (cblank == -1);
                        // Enrollment ends once ntype reports U_CLASS_A after more than three presses
                        // or U_CLASS_B after at least five presses; with neither, up to six presses
                        // are tried.
                        if ((fingerC > 2 && ntype == U_CLASS_A) || (fingerC >= 4 && ntype == U_CLASS_B)) {
                            etxt = "Enroll Success";
                            // The WSQ image is taken only after a successful enrollment, from
                            // whatever the latest press left in the driver.
                            byte wsqData[] = FP.GetWsqData(0);
                            int wsqLen = FP.GetWsqLen();
                            byte[] wsq = new byte[wsqLen];
                            System.arraycopy(wsqData, 0, wsq, 0, wsqLen);
                            wsqImage = wsq;
                            if (ispreviewDisplay || ismsgDisplay) {
                                FM220_Interface.ScannerProgressFM220(ispreviewDisplay, bitmap_liveImage, ismsgDisplay, etxt);
                            }
                            break;
                        }
                        // The sixth press ended without meeting either class rule, so the
                        // enrollment fails.
                        if (fingerC == 5) {
                            if (initSuccess) {
                                etxt = "Capture fail or Timeout.";
                            } else if (stopCapture) {
                                etxt = "Aborted..";
                            } else {
                                etxt = "Pl check device connection";
                            }
                            if (ispreviewDisplay || ismsgDisplay) {
                                FM220_Interface.ScannerProgressFM220(ispreviewDisplay, bitmap_liveImage, ismsgDisplay, etxt);
                            }
                            Thread.sleep(20);
                            flg = true;
                            abyte_templ = null;
                            wsqImage = null;
                            break;
                        }
                    }
                    // Reached after every break from the loop, success or failure, so the handle
                    // is released before the result is sent.
                    FP.DestroyEnrollHandle();
                    System.gc();
                    //did user want intermediate messages.
                    if (ispreviewDisplay || ismsgDisplay) {
                        FM220_Interface.ScannerProgressFM220(ispreviewDisplay, bitmap_liveImage, ismsgDisplay, etxt);
                    }
                    // Cleared before the callback, so a host may start another operation from
                    // inside ScanCompleteFM220.
                    CaptureProgress = false;
                    if (initSuccess) {
                        capture_result.setSerialNo(DeviceSerailNo);
                    } else {
                        capture_result.setSerialNo("");
                    }
                    //Complete the receiving of fp template and set success.
                    if ((abyte_templ != null || wsqImage != null) && (!flg)) {
                        // Success needs flg false and at least one output present. The result is
                        // marked as an enrollment, and its image array is read from FP separately
                        // from bMapArray.
                        byte[] fpimage = new byte[bMapArray.length];
                        FP.GetImageBuffer(fpimage);
                        capture_result.setNFIQ(NFIQ);
                        capture_result.setScanImage(bitmap_liveImage);
                        capture_result.setISO_Template(abyte_templ);
                        capture_result.setWsqImage(wsqImage);
                        capture_result.setResult(true);
                        capture_result.setFPArray(fpimage);
                        capture_result.setError("");
                        capture_result.setEnroll(true);
                        FM220_Interface.ScanCompleteFM220(capture_result);
                        return;
                    } else {
                        //Form the capture error/completion result.
                        capture_result.setNFIQ(0);
                        // Failure result. The message is prefixed with 500, and no template or WSQ
                        // image is included.
                        capture_result.setScanImage(bitmap_liveImage);
                        capture_result.setISO_Template(null);
                        capture_result.setWsqImage(null);
                        capture_result.setResult(false);
                        capture_result.setError("500 :- " + etxt);
                        capture_result.setEnroll(false);
                        FM220_Interface.ScanCompleteFM220(capture_result);
                        return;
                    }
                } catch (Exception e) {
                    // Clears the busy flag and reports through ScanCompleteFM220, the same
                    // callback used by every other enrollment outcome.
                    CaptureProgress = false;
                    //Form the capture error/completion result.
                    capture_result.setSerialNo("");
                    capture_result.setNFIQ(0);
                    capture_result.setScanImage(null);
                    capture_result.setISO_Template(null);
                    capture_result.setWsqImage(null);
                    capture_result.setResult(false);
                    capture_result.setError("Exception :- " + e.getMessage());
                    FM220_Interface.ScanCompleteFM220(capture_result);
                } finally {
                    System.gc();
                }

            }
        };
        capThread.start();
    }

	/*
        Captures a finger and matches it with the given ISO template.
    */

    public void MatchFM220(final int my_nfiq, final boolean ismsgDisplay, final boolean ispreviewDisplay, final byte[] savedISOBytes) {
        // The try only covers creating and starting the thread; failures inside the thread are
        // handled by its own catch.
        try {
            final Thread capThread = new Thread() {
                public void run() {
                    super.run();
                    String etxt = "";
                    Bitmap bitmap_liveImage = null;
                    byte[] iso_templ = null;
                    // Match results, including failures and exceptions, are sent through
                    // ScanMatchFM220. The busy case is the one exception and is sent through
                    // ScanCompleteFM220.
                    fm220_Capture_Result capture_result = new fm220_Capture_Result();
                    capture_result.setResult(false);
                    capture_result.setSerialNo("");
                    try {
                        if (false == initSuccess) {
                            capture_result.setError("501 :- FM220 not initialised!");
                            FM220_Interface.ScanCompleteFM220(capture_result);
                            return;
                        }
                        // Same single-operation guard as capture and enrollment.
                        if (false == CaptureProgress) {
                            CaptureProgress = true;
                            if (ispreviewDisplay || ismsgDisplay) {
                                FM220_Interface.ScannerProgressFM220(ispreviewDisplay, null, ismsgDisplay, "Place Finger.");
                            }
                            stopCapture = false;
                            System.gc();
                            // Starts at -1 so the first pass of the loop test does not take the -2
                            // exit.
                            int capret = -1;
                            // Counts passes; the 41st pass falls into the else branch, so at most
                            // 40 captures are made.
                            int campt = 0;
                            // Counts consecutive successful captures of acceptable quality; any
                            // weaker result sets it back to zero.
                            int sucTime = 0;
                            while (true) {
                                campt = campt + 1;
                                //At most 40 attempts, until stopped or disconnected.
                                if (capret != -2 && campt <= 40 && !stopCapture && initSuccess) {
                                    // Each capture's decoded hint becomes the message shown for
                                    // that pass.
                                    capret = FP.Capture();
                                    etxt = decodeCaptureResult(capret);
                                    if (ispreviewDisplay) {
                                        FP.GetImageBuffer(bMapArray);
                                        bitmap_liveImage = BitmapFactory.decodeByteArray(bMapArray, 0, bMapArray.length);
                                    }
                                    if (capret == 0) {
                                        NFIQ = FP.GetNFIQ();
                                        // As in CaptureFM220 a lower NFIQ is better: 0 or one
                                        // above my_nfiq resets the run, so a template is taken only
                                        // after two consecutive captures at or below my_nfiq.
                                        if (NFIQ == 0 || NFIQ > my_nfiq) {
                                            sucTime = 0;
                                            etxt = "Improving quality..";
                                        } else {
                                            sucTime = sucTime + 1;
                                            //Two good captures in a row.
                                            if (sucTime >= 2) {
                                                // Same length read as in CaptureFM220: bytes 10 and
                                                // 11 high byte first, so 0x01 and 0xF4 give 500
                                                // bytes.
                                                byte abyte_isoTemplate[] = new byte[512];
                                                etxt = "Success";
                                                FP.GetTemplate(abyte_isoTemplate);
                                                //extract the template length from byte array.
                                                int templen_byte0 = abyte_isoTemplate[10];
                                                int templen_byte1 = abyte_isoTemplate[11];
                                                if (templen_byte1 < 0)
                                                    templen_byte1 = 256 + templen_byte1;
                                                int len = templen_byte0 * 256 + (templen_byte0 < 0 ? templen_byte1 + 256 : templen_byte1);
                                                iso_templ = new byte[len];
                                                System.arraycopy(abyte_isoTemplate, 0, iso_templ, 0, len);
                                                break;
                                            }
                                        }
                                    }
                                    if (ispreviewDisplay || ismsgDisplay) {
                                        FM220_Interface.ScannerProgressFM220(ispreviewDisplay, bitmap_liveImage, ismsgDisplay, etxt);
                                    }
                                } else {
                                    // Checked in order: a stop request is reported first, then
                                    // loss of init, then the attempt limit or -2.
                                    if (stopCapture) {
                                        etxt = "Aborted..";
                                    } else if (!initSuccess) {
                                        etxt = "Capture fail or Disconneted!!";
                                    } else {
                                        etxt = "Capture fail or Timeout.";
                                    }
                                    iso_templ = null;
                                    break;
                                }
                            }
                            // Cleared before matching and before the callbacks, so a host may
                            // start another operation from inside ScanMatchFM220.
                            CaptureProgress = false;
                            if (ispreviewDisplay || ismsgDisplay) {
                                FM220_Interface.ScannerProgressFM220(ispreviewDisplay, bitmap_liveImage, ismsgDisplay, etxt);
                            }
                            if (initSuccess) {
                                capture_result.setSerialNo(DeviceSerailNo);
                            } else {
                                capture_result.setSerialNo("");
                            }
                            if (iso_templ != null) {
                                // A non-negative result from FP.ISOminutiaMatch360Ex counts as a
                                // match. FP.Score is read right after it and sent with both
                                // outcomes, so a failed match still reports its score.
                                int matchRet = FP.ISOminutiaMatch360Ex(savedISOBytes, iso_templ);
                                int score = FP.Score();
                                if (matchRet >= 0) {

                                    capture_result.setNFIQ(NFIQ);
                                    capture_result.setScanImage(bitmap_liveImage);
                                    capture_result.setResult(true);
                                    capture_result.setError("");
                                    capture_result.setFingermatchScore(score);
                                    FM220_Interface.ScanMatchFM220(capture_result);
                                } else {
                                    capture_result.setNFIQ(0);
                                    capture_result.setScanImage(bitmap_liveImage);
                                    capture_result.setResult(false);
                                    capture_result.setError("Please put right finger");
                                    capture_result.setFingermatchScore(score);
                                    FM220_Interface.ScanMatchFM220(capture_result);
                                }
                            } else {
                                capture_result.setNFIQ(0);
                                capture_result.setScanImage(bitmap_liveImage);
                                capture_result.setISO_Template(null);
                                capture_result.setResult(false);
                                // No template was captured. The message is prefixed with 502 and
                                // no match is attempted.
                                capture_result.setError("502 :- " + etxt);
                                FM220_Interface.ScanMatchFM220(capture_result);
                            }
                            return;
                        } else {
                            // Busy: reported through ScanCompleteFM220 instead of ScanMatchFM220.
                            capture_result.setError("502 :- Capturing Finger. This call is ignored!");
                            FM220_Interface.ScanCompleteFM220(capture_result);
                            return;
                        }
                    } catch (Exception e) {
                        // Exceptions here are reported through ScanMatchFM220, unlike the busy
                        // case.
                        CaptureProgress = false;
                        capture_result.setSerialNo("");
                        capture_result.setNFIQ(0);
                        capture_result.setScanImage(null);
                        capture_result.setISO_Template(null);
                        capture_result.setResult(false);
                        capture_result.setError("Exception :- " + e.getMessage());
                        FM220_Interface.ScanMatchFM220(capture_result);
                        return;
                    } finally {
                        System.gc();
                    }
                }
            };
            capThread.start();
            return;
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /*
        To Validate the student FP with stored template.
    */
    public boolean MatchFM220(byte[] studentTemplate, byte[] savedByte1) {
        // Synchronous: true only when both templates are non-null and FP.ISOminutiaMatch360Ex
        // returns zero or more. Null input and any exception both give false, so false does not
        // tell a mismatch from an error.
        int studentMatched = -1;
        if (studentTemplate != null && savedByte1 != null) {
            try {
                studentMatched = FP.ISOminutiaMatch360Ex(studentTemplate, savedByte1);
                if (studentMatched >= 0) {
                    return true;
                } else {
                    return false;
                }
            } catch (Exception ex) {
                return false;
            } finally {
                System.gc();
            }
        } else {
            System.gc();
            return false;
        }
    }

    public int MatchFM220Score(byte[] studentTemplate, byte[] savedByte1) {
        // Returns FP.Score() after running the match, whatever the match result was. Null input or
        // an exception gives 0, the same value a real score of 0 would give.
        int studentMatched = 0;
        if (studentTemplate != null && savedByte1 != null) {
            try {
                studentMatched = FP.ISOminutiaMatch360Ex(studentTemplate, savedByte1);
                studentMatched = FP.Score();
                return studentMatched;
            } catch (Exception ex) {
                return 0;
            } finally {
                System.gc();
            }
        } else {
            System.gc();
            return studentMatched;
        }
    }

    /*
       To Validate the student FP with stored template, both given as Base64 strings.
   */
    public boolean MatchFM220String(String studentTemplate, String savedByte) {
        // Both strings are Base64-decoded and then compared as in the byte-array MatchFM220.
        // Malformed Base64 makes Base64.decode throw IllegalArgumentException, which is caught and
        // gives false.
        int studentMatched = -1;
        boolean flg;
        try {
            byte[] valueDecoded1 = Base64.decode(studentTemplate,
                    Base64.DEFAULT);
            byte[] valueDecoded2 = Base64.decode(savedByte,
                    Base64.DEFAULT);
            if (valueDecoded1 != null && valueDecoded2 != null) {
                studentMatched = FP.ISOminutiaMatch360Ex(valueDecoded1, valueDecoded2);
                if (studentMatched >= 0) {
                    flg = true;
                } else {
                    flg = false;
                }
            } else {
                flg = false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            flg = false;
        }
        return flg;
    }

    /*
         To set the timeout of Scan.
   	 */
    public void Settimeout(int timeoutsecs) {
        try {
            // Takes seconds and stores milliseconds: Settimeout(15) sets 15000. The field is
            // static, so the change applies to every instance, and it is read when each capture
            // starts, so a running capture keeps its old deadline. Values above 2147483 seconds
            // overflow int and wrap.
            TimeOut_value = timeoutsecs * 1000;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public int Gettimeout() {
        // Returns milliseconds, not the seconds Settimeout takes: after Settimeout(10) this
        // returns 10000.
        return TimeOut_value;
    }

	/*
        Decodes a capture result code into a message for the user.
	*/

    private String decodeCaptureResult(int result) {
        // Builds a hint from two separate bit fields of the capture code: a position message from
        // the high bits and an optional pressure or cleanliness suffix from the low bits.
        String str = "";
        // Example: result 0x0540 masks to 0x0500, which is 1280, giving "Move finger to Top-Left".
        // A value with no matching case leaves str empty at this point.
        int i = result & 0x2F00;
        switch (i) {
            default:
                break;
            case 256:
                str = "Move UP..  Too down";
                break;
            case 512:
                str = "Move down..  Too Up";
                break;
            case 1024:
                str = "Move finger to Left";
                break;
            case 1280:
                str = "Move finger to Top-Left";
                break;
            case 1536:
                str = "Move finger to Bottom-Left";
                break;
            case 2048:
                str = "Move Finger to Right";
                break;
            case 2304:
                str = "Move Finger to Top-Right";
                break;
            case 2560:
                str = "Move Finger to Bottom-Right";
                break;
            case 8192:
                str = "Pl place Finger";
                break;
            case 6:
                str = "Enroll : Please press finger.";
                break;
            case 8:
                str = "Please remove finger";
                break;
        }
        // For the same 0x0540, the low field is 0x40, which is 64, so " \n Press Hard or Moist
        // finger" is appended. A matching suffix is still appended when the first switch found
        // nothing, leaving a message that begins with a space and newline.
        int j = result & 0xE0;
        switch (j) {
            default:
                break;

            case 128:
                str = str.concat(" \n Clean Finger ");
                break;
            case 32:
                str = str.concat(" \n Press Lightly or wipe finger");
                break;

            case 64:
                str = str.concat(" \n Press Hard or Moist finger");
                break;

            case 96:
                str = str.concat(" \n Press Hard ");
                break;
        }
        // A code matching neither switch, such as 0, gives "Pl Wait..", so callers always get a
        // non-empty message.
        if (str.length() == 0)
            str = "Pl Wait..";
        return str;
    }
}
