package com.lanmelix.myfinger;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lanmelix.myfinger.api.GetResponse;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class ConstantJava {

    public static final String ATTENDANCEENTRY = "attendanceentry";
    public static final String ADDEMPLOYEEDATA = "addEmployeeData";
    public static final String GETEMPENDROLLDATA = "getempendrolldata";

    public static ProgressDialog progressDialog;

    /**
     * Shared static state holding the last saved user's data; it lives only as long as the
     * process.
     */
    public static Boolean isDataSaved = false;
    public static String savedUserFace = "";
    public static String savedUserAttId = "";
    public static String savedUserAadhaarNo = "";
    public static byte[] savedUserFinger1;
    public static byte[] savedUserFinger2;

    public static void setStatusBar(AppCompatActivity appCompatActivity) {
        View decor = appCompatActivity.getWindow().getDecorView();
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        appCompatActivity.getWindow().setStatusBarColor(appCompatActivity.getResources().getColor(R.color.white, appCompatActivity.getTheme()));
    }

    public static ProgressDialog getProgressBar(Context context) {
        ProgressDialog pd = new ProgressDialog(context);
        pd.setIndeterminate(true);
        pd.setCancelable(false);
        pd.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.loader));
        return pd;
    }

    public static void setToast(Context applicationContext, String msg) {
        Toast.makeText(applicationContext, msg, Toast.LENGTH_SHORT).show();
    }

    public static void setToastLong(Context applicationContext, String msg) {
        Toast.makeText(applicationContext, msg, Toast.LENGTH_LONG).show();
    }

    public static void logPrint(String tag, String msg) {
        Log.d(tag, "" + msg);
    }

    public static String getCurrentDateTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
        // Output is local time with no zone marker, so values from devices in different zones are
        // not comparable.
        sdf.setTimeZone(TimeZone.getDefault()); // Use the default time zone
        Date currentDate = new Date();
        return sdf.format(currentDate);
    }

    public static String getDeviceId(Context mContext) {
        @SuppressLint("HardwareIds") String deviceId = Settings.Secure.getString(mContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return deviceId;
    }

    public static String bitmapToBase641(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // PNG is lossless and ignores the quality argument of 100.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        return Base64.encodeToString(byteArray, Base64.DEFAULT);
    }

    public static void convertBitmapToBase64Async(Bitmap bitmap, final ConversionCallback callback) {
        // Create an AsyncTask to perform the Base64 conversion in a background thread
        AsyncTask<Bitmap, Void, String> task = new AsyncTask<Bitmap, Void, String>() {
            @Override
            protected String doInBackground(Bitmap... bitmaps) {
                // Convert the Bitmap to Base64 in the background thread
                return bitmapToBase64(bitmaps[0]);
            }

            @Override
            protected void onPostExecute(String base64String) {
                super.onPostExecute(base64String);

                if (callback != null) {
                    // Notify the callback with the Base64 string when the conversion is complete
                    callback.onConversionComplete(base64String);
                }
            }
        };

        // Start the AsyncTask with the provided Bitmap
        task.execute(bitmap);
    }

    private static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        return Base64.encodeToString(byteArray, Base64.DEFAULT);
    }

    // Define a callback interface to handle the conversion completion
    public interface ConversionCallback {
        void onConversionComplete(String base64String);
    }

    public static void showLoading(Context context, String message) {
        // A dialog needs an Activity window; any other context is ignored without notice.
        if (!(context instanceof Activity)) {
            return; // Context is not an Activity, so we can't show the ProgressDialog
        }
        Activity activity = (Activity) context;
        // Skip when the activity is finishing or destroyed
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // One shared dialog is reused while it belongs to this Activity; another Activity gets a
        // new one, so a dialog is never shown on the window of a finished Activity.
        if (progressDialog == null || progressDialog.getOwnerActivity() != activity) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setOwnerActivity(activity);
            progressDialog.setCancelable(false); // Non-cancelable
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    public static void hideLoading() {
        // Safe to call when nothing was shown; a dismissed dialog is dropped so it does not keep
        // its Activity alive.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public static Bitmap base64ToBitmap(String base64String) {
        byte[] imageAsBytes = Base64.decode(base64String, Base64.DEFAULT);
        // decodeByteArray returns null when the bytes are not a decodable image.
        return BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
    }

    public static String formatDateTime(String dateTimeString) {
        // Define the format of the input date and time string
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);

        // Define the format of the desired output date and time string
        SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy '@'hh:mm:ss a", Locale.ENGLISH);
        try {
            // Parse the input date and time string
            Date dateTime = inputFormat.parse(dateTimeString);

            // Format the date and time to the desired output format
            return outputFormat.format(dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
            // If parsing fails, return the original input string
            return dateTimeString;
        }
    }

    public static String YOUR_NEW_API_URL_LIVE = "https://attendance-api.example/api/apiv1/";

    public static GetResponse getUrl() {
        // Connecting fails after one second while writes get ten and reads twenty, so a slow
        // network fails quickly at connect rather than at response.
        OkHttpClient client = new OkHttpClient().newBuilder().connectTimeout(1000, TimeUnit.MILLISECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(YOUR_NEW_API_URL_LIVE)
                .client(client)
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();

        return retrofit.create(GetResponse.class);

    }

    public static String byteArrayToBase64(byte[] data) {
        try {
            // NO_WRAP gives one line with no newlines, unlike the DEFAULT used by the bitmap
            // helpers, which inserts line breaks.
            return Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] base64ToByteArray(String base64String) {
        try {
            // Returns null rather than throwing when the input is not valid Base64; callers must
            // check.
            return Base64.decode(base64String, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
