/*
 * Keeps fingerprint enrolment and attendance records in a local SQLite database and moves
 * enrolment data to and from a server. Enrolments go into UserEnrolmentTable with the two
 * fingerprint images stored as BLOBs, while attendance rows in UserAttendanceTable hold every
 * field as text. addUser inserts a row and then fills the shared emp object, which getJsonObject
 * wraps for uploadEmployee's Retrofit call; uploadDataToServer instead reads the whole enrolment
 * table through prepareUploadData and posts it with HttpURLConnection. Lookups and imports run on
 * background threads or AsyncTasks and report back through the small listener interfaces on the
 * main thread. Several methods also write static fields and UI helpers in ConstantJava.
 */
package com.lanmelix.myfinger.db;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lanmelix.myfinger.ConstantJava;
import com.lanmelix.myfinger.network.AttendanceUploader;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * As a SQLiteOpenHelper, the database file is opened lazily by getWritableDatabase or
 * getReadableDatabase, and onCreate or onUpgrade run at that moment, not in the constructor.
 */
public class CapturedDatabase extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "Mythumb";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade for existing files; version 2 is
     * the schema that includes thumbimage2.
     */
    private static final int DB_VERSION = 2;
    /**
     * Kept for DatabaseCopyAsyncTask, which needs the assets and the database path; the other
     * methods use the context passed to them.
     */
    private final Context context;
    private static final String TAG = "DatabaseHelper";
    /**
     * Payload for a single enrolment, refilled by addUser and read by getJsonObject; the same
     * object lives as long as the helper, so each addUser overwrites its keys rather than starting
     * from an empty object.
     */
    JSONObject emp = new JSONObject();

    public CapturedDatabase(Context context) {
        super(context, DATABASE_NAME, null, DB_VERSION);
        this.context = context;
    }

    /**
     * Runs only when no database file exists yet, so a fresh install gets thumbimage2 directly and
     * never passes through onUpgrade. Attendance columns are all Text, including thumbimage,
     * whereas the enrolment table stores both fingerprint images as BLOB.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Attendance table
        String CREATE_ATTENDANCE_TABLE = "create Table UserAttendanceTable(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "user_att_id Text," +
                "thumbimage Text," +
                "att_lati Text, " +
                "att_long Text, " +
                "user_face Text, " +
                "divce_id Text, " +
                "att_date_time Text, " +
                "device_serial_no Text)";
        db.execSQL(CREATE_ATTENDANCE_TABLE);

        // Enrolment table
        String CREATE_ENROLMENT_TABLE = "create Table UserEnrolmentTable(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "user_att_id Text, " +
                "user_name Text, " +
                "user_aadhaar Text," +
                "thumbimage BLOB, " +
                "thumbimage2 BLOB, " +
                "face_image Text, " +
                "date_time Text)";
        db.execSQL(CREATE_ENROLMENT_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A device still on version 1 has the enrolment table without thumbimage2; opening it with
        // DB_VERSION 2 gives oldVersion 1, the column is added, and existing rows then read it as
        // NULL.
        if (oldVersion < 2) {
            String ALTER_TABLE = "ALTER TABLE UserEnrolmentTable ADD COLUMN thumbimage2 BLOB";
            db.execSQL(ALTER_TABLE);
        }
    }

    /**
     * Inserts one attendance row from the given values; the context parameter is not read here.
     * db.insert returns the new row id or -1, so the result is true only when a row was stored.
     */
    public Boolean addAttendance(Context context, String user_att_id, String thumbimage, String att_lati, String att_long,
                                 String user_face, String divce_id, String att_date_time, String device_serial_no) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("user_att_id", user_att_id);
        contentValues.put("thumbimage", thumbimage);
        contentValues.put("att_lati", att_lati);
        contentValues.put("att_long", att_long);
        contentValues.put("user_face", user_face);
        contentValues.put("divce_id", divce_id);
        contentValues.put("att_date_time", att_date_time);
        contentValues.put("device_serial_no", device_serial_no);

        long i = db.insert("UserAttendanceTable", null, contentValues);
        if (i > 0) ConstantJava.isDataSaved = true;

        return i > 0;
    }

    /**
     * Refuses the enrolment when either the attendance id or the user_aadhaar value is already
     * stored, showing a toast and returning false without touching emp or the server. Otherwise it
     * inserts the row, rebuilds emp with the same values plus deviceId as device_id, and once the row
     * is stored starts uploadEmployee, which returns at once while the request runs
     * asynchronously. The return value reflects only the local insert.
     */
    public Boolean addUser(Context context, String deviceId, String user_att_id, String user_name, String user_aadhaar,
                          byte[] thumbimage, byte[] thumbimage2, String face_image, String date_time) throws JSONException {
        SQLiteDatabase db = this.getWritableDatabase();

        // Check if user already exists
        Cursor cursor = db.rawQuery(
                "SELECT * FROM UserEnrolmentTable WHERE user_att_id=? OR user_aadhaar=?",
                new String[]{user_att_id, user_aadhaar}
        );

        // Any matching row counts, so a new user who shares just one of the two values is refused;
        // the loading indicator is hidden before returning.
        if (cursor.getCount() > 0) {
            cursor.close();
            ConstantJava.hideLoading();
            ConstantJava.setToast(context, "User already exists");
            return false;
        }
        cursor.close();

        // Insert new user with both fingerprint images
        ContentValues contentValues = new ContentValues();
        contentValues.put("user_att_id", user_att_id);
        contentValues.put("user_name", user_name);
        contentValues.put("user_aadhaar", user_aadhaar);
        contentValues.put("thumbimage", thumbimage);
        contentValues.put("thumbimage2", thumbimage2); // Second fingerprint
        contentValues.put("face_image", face_image);
        contentValues.put("date_time", date_time);

        long result = db.insert("UserEnrolmentTable", null, contentValues);

        // Prepare JSON for API call
        emp.put("id", 1);
        // The id sent is always the literal 1, not the local row id; images go as Base64 text, and
        // a null second image becomes an empty string.
        emp.put("user_att_id", user_att_id);
        emp.put("user_name", user_name);
        emp.put("user_aadhaar", user_aadhaar);
        emp.put("device_id", deviceId);
        emp.put("date_time", date_time);
        emp.put("thumbimage", ConstantJava.byteArrayToBase64(thumbimage));
        emp.put("thumbimage2", thumbimage2 != null ? ConstantJava.byteArrayToBase64(thumbimage2) : "");
        emp.put("face_image", face_image);

        // Only the local insert decides the result; the upload outcome is reported separately
        // through toasts from the network callback. A row that was not stored is neither uploaded
        // nor reported as saved.
        if (result > 0) {
            // Must come after emp is filled, since uploadEmployee reads emp through getJsonObject.
            uploadEmployee(context);

            ConstantJava.setToast(context, "User saved successfully in your device");
            ConstantJava.isDataSaved = true;
            return true;
        } else {
            ConstantJava.setToast(context, "Failed to save data");
            return false;
        }
    }

    /**
     * Wraps the current emp in a one-element array, giving {"type":"1","empData":[emp]};
     * prepareUploadData builds the same shape with type "0" and one entry per stored user.
     */
    private JSONObject getJsonObject() throws JSONException {
        JSONArray empArray = new JSONArray();
        empArray.put(emp);

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", "1");
        jsonObject.put("empData", empArray);

        return jsonObject;
    }

    /**
     * Shows a progress dialog, posts the emp payload through the Retrofit service returned by
     * ConstantJava.getUrl, and reports the server's reply as a toast. enqueue returns immediately
     * and the callbacks dismiss the dialog later; a JSONException while building the body
     * dismisses it at once.
     */
    private void uploadEmployee(Context context) {
        ProgressDialog pDialog = ConstantJava.getProgressBar(context);
        pDialog.setMessage("Uploading data...");
        if (!pDialog.isShowing()) {
            pDialog.show();
        }

        try {
            JSONObject jsonObject = getJsonObject();
            String jsonString = jsonObject.toString();

            String mediaType = "application/json";
            // The JSON text becomes a Retrofit request body labelled application/json.
            RequestBody body = RequestBody.create(jsonString, MediaType.parse(mediaType));

            // Before sending, the request body and the JSON text are passed to
            // AttendanceUploader.saveToLocalFile under the name EmployeeUpload.txt, separated by
            // blank lines.
            new AttendanceUploader(context)
                    .saveToLocalFile(context, "EmployeeUpload.txt", body + "\n\n\n\n" + jsonObject);

            Call<String> call = ConstantJava.getUrl().addEmployeeData(body);

            // On Android, Retrofit runs these callbacks on the main thread, so the dialog and
            // toasts can be touched here.
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    pDialog.dismiss();
                    // Retrofit gives a null body for non-2xx responses, in which case only the
                    // dialog is dismissed and no toast appears.
                    String res = response.body();
                    ConstantJava.logPrint("uploadEmployee", res);

                    if (res != null) {
                        try {
                            JSONObject obj = new JSONObject(res);
                            String status = obj.getString("status");
                            String message = obj.getString("message");

                            // A reply like {"status":"success","message":"Saved"} shows "Saved"; a
                            // non-success reply whose message is the literal text "null" shows
                            // "Server Not Responding"; any other message is shown as is. A reply
                            // missing status or message throws in getString and is only printed.
                            if (status.equals("success")) {
                                ConstantJava.setToast(context, message);
                            } else if (!message.isEmpty() && message.equals("null")) {
                                ConstantJava.setToast(context, "Server Not Responding");
                            } else {
                                ConstantJava.setToast(context, message);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable throwable) {
                    pDialog.dismiss();
                    ConstantJava.setToast(context, "Network Error: " + throwable.getMessage());
                }
            });

        } catch (JSONException e) {
            pDialog.dismiss();
            e.printStackTrace();
            ConstantJava.setToast(context, "Network Error: " + e.getMessage());
        }
    }

    // Callback interface for upload result
    public interface UploadCallback {
        /**
         * Receives the parsed JSON body of an HTTP 200 reply.
         */
        void onSuccess(JSONObject response);

        /**
         * Receives a text built in uploadDataToServer, such as "Server returned HTTP 500", or an
         * exception message, which can be null.
         */
        void onFailure(String errorMessage);
    }

    /**
     * Sends every stored enrolment in one POST to addEmployeeData under
     * ConstantJava.YOUR_NEW_API_URL_LIVE. The dialog is shown on the calling thread, the database
     * read and network call happen in doInBackground, and onPostExecute dismisses the dialog and
     * calls exactly one callback method on the main thread; as an AsyncTask it has to be started
     * from the main thread.
     */
    public void uploadDataToServer(Context context, String deviceId, UploadCallback callback) {
        ProgressDialog progressDialog = ConstantJava.getProgressBar(context);
        progressDialog.setMessage("Uploading data...");
        progressDialog.show();

        new AsyncTask<Void, Void, Boolean>() {
            // Written on the background thread and read in onPostExecute, which AsyncTask runs
            // only after doInBackground has returned.
            private JSONObject responseJson;
            private String errorMessage = "";

            @Override
            protected Boolean doInBackground(Void... voids) {
                try {
                    JSONObject jsonData = prepareUploadData(context, deviceId);
                    // prepareUploadData returns null when building the JSON fails, and in that
                    // case no connection is opened.
                    if (jsonData == null) {
                        errorMessage = "Failed to prepare upload data";
                        return false;
                    }

                    URL url = new URL(ConstantJava.YOUR_NEW_API_URL_LIVE + "addEmployeeData");
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/json");
                    conn.setDoOutput(true);

                    OutputStream os = conn.getOutputStream();
                    os.write(jsonData.toString().getBytes("UTF-8"));
                    os.close();

                    int responseCode = conn.getResponseCode();
                    // Only status 200 counts as success; any other code, even 201, becomes an
                    // error message carrying that code.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        StringBuilder response = new StringBuilder();
                        String line;
                        // readLine drops the line breaks, so the body is joined into one line
                        // before parsing; a body that is not a JSON object throws and lands in the
                        // catch as a failure.
                        while ((line = br.readLine()) != null) {
                            response.append(line);
                        }
                        br.close();

                        responseJson = new JSONObject(response.toString());
                        return true;
                    } else {
                        errorMessage = "Server returned HTTP " + responseCode;
                        return false;
                    }
                } catch (Exception e) {
                    errorMessage = e.getMessage();
                    e.printStackTrace();
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean success) {
                progressDialog.dismiss();
                if (callback != null) {
                    if (success) {
                        callback.onSuccess(responseJson);
                    } else {
                        callback.onFailure(errorMessage);
                    }
                }
            }
        }.execute();
    }

    /**
     * Builds {"type":"0","empData":[...]} with one object per UserEnrolmentTable row, tagging
     * every row with the given deviceId as device_id, and turns missing images into empty strings.
     * Returns null on any exception and closes the database in finally whether or not it
     * succeeded.
     */
    public JSONObject prepareUploadData(Context context, String deviceId) {
        SQLiteDatabase db = this.getReadableDatabase();

        try {
            JSONObject jsonObject = new JSONObject();
            JSONArray dataArray = new JSONArray();

            jsonObject.put("type", "0");

            Cursor cursor = db.rawQuery("SELECT * FROM UserEnrolmentTable", null);
            // moveToFirst is false for an empty table, which gives an empty empData array rather
            // than null.
            if (cursor.moveToFirst()) {
                do {
                    JSONObject dataObject = new JSONObject();

                    // getColumnIndex returns -1 for an unknown column; the names here match the
                    // schema built in onCreate and onUpgrade.
                    int id = cursor.getInt(cursor.getColumnIndex("id"));
                    String user_att_id = cursor.getString(cursor.getColumnIndex("user_att_id"));
                    String user_name = cursor.getString(cursor.getColumnIndex("user_name"));
                    String user_aadhaar = cursor.getString(cursor.getColumnIndex("user_aadhaar"));
                    byte[] thumbimage = cursor.getBlob(cursor.getColumnIndex("thumbimage"));
                    byte[] thumbimage2 = cursor.getBlob(cursor.getColumnIndex("thumbimage2"));
                    String face_image = cursor.getString(cursor.getColumnIndex("face_image"));
                    String date_time = cursor.getString(cursor.getColumnIndex("date_time"));

                    String thumbBase64 = thumbimage != null ? ConstantJava.byteArrayToBase64(thumbimage) : "";
                    String thumb2Base64 = thumbimage2 != null ? ConstantJava.byteArrayToBase64(thumbimage2) : "";

                    dataObject.put("id", id);
                    dataObject.put("user_att_id", user_att_id);
                    dataObject.put("user_name", user_name);
                    dataObject.put("user_aadhaar", user_aadhaar);
                    dataObject.put("device_id", deviceId);
                    dataObject.put("date_time", date_time);
                    dataObject.put("thumbimage", thumbBase64);
                    dataObject.put("thumbimage2", thumb2Base64);
                    dataObject.put("face_image", face_image);

                    dataArray.put(dataObject);
                } while (cursor.moveToNext());
            }
            cursor.close();

            jsonObject.put("empData", dataArray);
            return jsonObject;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            db.close();
        }
    }

    /**
     * Looks for an exact user_aadhaar match first and falls back to an exact user_att_id match.
     * The first cursor comes back already on its first row, the fallback one before its first row,
     * so callers should call moveToFirst; the caller owns and must close the returned cursor.
     */
    public Cursor getUserByIdOrAadhaar12(String identifier) {
        Log.e("identifierr", identifier);
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(
                "SELECT * FROM UserEnrolmentTable WHERE user_aadhaar = ?",
                new String[]{identifier}
        );

        if (cursor != null && cursor.moveToFirst()) {
            return cursor;
        } else {
            if (cursor != null) {
                cursor.close();
            }
            return db.rawQuery(
                    "SELECT * FROM UserEnrolmentTable WHERE user_att_id = ?",
                    new String[]{identifier}
            );
        }
    }


    /**
     * Matches the identifier against the last eight characters of user_aadhaar, then against
     * user_att_id. For example, a stored value 123456789012 gives substr(..., -8) = 56789012, so
     * identifier 56789012 finds it, while the full 12-character value never matches the first
     * query and is only tried as an attendance id. The caller owns the returned cursor.
     */
    public Cursor getUserByIdOrAadhaar(String identifier) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor;

        // First match the identifier against the last 8 characters of the Aadhaar number
        cursor = db.rawQuery(
                "SELECT * FROM UserEnrolmentTable WHERE substr(user_aadhaar, -8) = ?",
                new String[]{identifier}
        );

        // When both queries could match, the user_aadhaar suffix wins and only those rows are
        // returned.
        if (cursor != null && cursor.moveToFirst()) {
            return cursor; // Found by last 8 digits
        } else {
            if (cursor != null) {
                cursor.close();
            }
            // Else, check ATT ID instead
            cursor = db.rawQuery(
                    "SELECT * FROM UserEnrolmentTable WHERE user_att_id = ?",
                    new String[]{identifier}
            );
        }

        return cursor;
    }

    public interface UserCheckCallback {
        void onResult(boolean exists);
    }

    /**
     * Check if user exists asynchronously to avoid ANR.
     * The callback will be invoked on the main thread when the check is complete.
     *
     * @param context Application context
     * @param identifier Aadhaar number or ATT ID to search for
     * @param callback Result callback
     */
    public void checkUserExistsAsync(Context context, String identifier,
                                     UserCheckCallback callback) {
        // Initialize static values
        ConstantJava.savedUserFinger1 = null;
        // These statics are cleared on the calling thread before the search starts, so a failed
        // lookup leaves them empty instead of holding the previous user; read them only after
        // onResult, since the background thread writes them.
        ConstantJava.savedUserFinger2 = null;
        ConstantJava.savedUserFace = "";
        ConstantJava.savedUserAttId = "";
        ConstantJava.savedUserAadhaarNo = "";

        // Run the database query in a background thread
        new Thread(() -> {
            boolean userExists = false;
            // If several rows match, only the first row's values are copied into the statics.
            Cursor cursor = getUserByIdOrAadhaar(identifier);

            if (cursor != null && cursor.moveToFirst()) {
                // Store values in static variables
                ConstantJava.savedUserFinger1 = cursor.getBlob(
                        cursor.getColumnIndexOrThrow("thumbimage"));
                // Both fingerprint fields hold raw BLOB bytes, and savedUserFinger2 is null for
                // users enrolled without a second image.
                ConstantJava.savedUserFinger2 = cursor.getBlob(
                        cursor.getColumnIndexOrThrow("thumbimage2"));
                ConstantJava.savedUserFace = cursor.getString(
                        cursor.getColumnIndexOrThrow("face_image"));
                ConstantJava.savedUserAttId = cursor.getString(
                        cursor.getColumnIndexOrThrow("user_att_id"));
                ConstantJava.savedUserAadhaarNo = cursor.getString(
                        cursor.getColumnIndexOrThrow("user_aadhaar"));

                cursor.close();
                userExists = true;
            } else if (cursor != null) {
                cursor.close();
            }

            // Copied to a final local so the lambda posted to the main thread can capture it.
            final boolean result = userExists;

            // Switch to main thread for callback
            new Handler(Looper.getMainLooper()).post(() -> {
                // callback is called without a null check, so it must be supplied.
                callback.onResult(result);
            });

        }).start();
    }



    /**
     * Deletes the enrolment row with the given local id; the existence check makes an unknown id
     * return false instead of running a delete that touches no rows.
     */
    public Boolean deleteThumbDetails(int id) {

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("Select * from " + "UserEnrolmentTable" + " where " + "id" + "=" + id, null);
        if (cursor.getCount() > 0) {
            cursor.close();
            long result = db.delete("UserEnrolmentTable", "id=?", new String[]{String.valueOf(id)});
            db.close();
            if (result == -1)
                return false;
            else
                return true;
        } else {
            cursor.close();
            return false;
        }
    }

    public interface OnCompleteListener {
        void onComplete(boolean success);
    }

    /**
     * Imports server enrolments into UserEnrolmentTable inside one transaction, skipping any entry
     * whose eet_user_id or eet_user_aadhar is already stored. The dialog is shown on the calling
     * thread and dismissed in onPostExecute just before the listener gets the result.
     */
    public void insertUserEnrolmentsFromJson(Context context, JSONArray jsonArray, OnCompleteListener listener) {
        ProgressDialog progressDialog = ConstantJava.getProgressBar(context);
        progressDialog.show();

        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                SQLiteDatabase db = getWritableDatabase();
                boolean result = false;

                try {
                    // setTransactionSuccessful is reached only after the whole loop, so any
                    // exception, such as getString on a missing key, makes endTransaction roll
                    // back every row of this batch and the listener receives false.
                    db.beginTransaction();
                    
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);

                        String userAttId = obj.getString("eet_user_id");
                        String userAadhaar = obj.getString("eet_user_aadhar");


                        // Check duplicates
                        Cursor cursor = db.rawQuery(
                                "SELECT * FROM UserEnrolmentTable WHERE user_att_id = ? OR user_aadhaar = ?",
                                new String[]{userAttId, userAadhaar}
                        );

                        // The check also sees rows inserted earlier in this same transaction, so
                        // two entries sharing an id or user_aadhaar value store only the first.
                        if (cursor.getCount() == 0) {
                            ContentValues values = new ContentValues();
                            values.put("user_att_id", userAttId);
                            values.put("user_name", obj.getString("eet_user_name"));
                            values.put("user_aadhaar", userAadhaar);
                            values.put("thumbimage", ConstantJava.base64ToByteArray(obj.getString("eet_thumb_image")));
                            
                            String thumb2 = obj.optString("eet_thumb_image2", ""); // Optional
                            // An absent, empty or literal "null" second image leaves thumbimage2
                            // as SQL NULL, which later reads back as a null byte array.
                            if (!thumb2.isEmpty() && !thumb2.equals("null")) {
                                values.put("thumbimage2", ConstantJava.base64ToByteArray(thumb2));
                            }
                            
                            values.put("face_image", obj.getString("eet_face_image"));
                            values.put("date_time", obj.getString("eet_date_time"));

                            db.insert("UserEnrolmentTable", null, values);
                        }

                        cursor.close();
                    }

                    db.setTransactionSuccessful();
                    result = true;

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // endTransaction always runs, committing only when setTransactionSuccessful
                    // was reached.
                    db.endTransaction();
                    db.close();
                }

                return result;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                progressDialog.dismiss();
                if (listener != null) {
                    listener.onComplete(success);
                }
            }
        }.execute();
    }

    /**
     * The listener hears about the start on the calling thread and about the result on the main
     * thread.
     */
    public void copyDatabaseFromAssetsAsync(DatabaseCopyListener listener) {
        new DatabaseCopyAsyncTask(listener).execute();
    }

    /**
     * searchText is matched anywhere inside user_att_id of attendance rows.
     */
    public void searchThumbInfoAsync(DatabaseSearchListener listener, String searchText) {
        new SearchDatabaseAsyncTask(listener, searchText).execute();
    }

    /**
     * Loads every attendance row through DatabaseAsyncTask; AttendanceUploadService uses it.
     */
    public void getAllThumbInfoAsync(DatabaseLoadListener listener) {
        new DatabaseAsyncTask(listener).execute();
    }


    /**
     * Receives the start and end of a full attendance-table load done by DatabaseAsyncTask.
     */
    public interface DatabaseLoadListener {
        void onDatabaseLoadStarted();

        void onDatabaseLoadFinished(List<ThumbInfoModel> thumbInfoList);
    }

    /**
     * Same two-step contract as DatabaseLoadListener, carrying EnrolmentModel items instead.
     */
    public interface DatabaseEnrollListener {
        void onDatabaseLoadStarted();

        void onDatabaseLoadFinished(List<EnrolmentModel> enrolmentModelList);
    }

    /**
     * Reads every UserAttendanceTable row into ThumbInfoModel objects off the main thread and
     * tells the listener before and after; an empty table yields an empty list, not null.
     */
    private class DatabaseAsyncTask extends AsyncTask<Void, Void, List<ThumbInfoModel>> {

        private final DatabaseLoadListener listener;

        public DatabaseAsyncTask(DatabaseLoadListener listener) {
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the thread that called execute, before doInBackground starts.
            if (listener != null) {
                listener.onDatabaseLoadStarted();
            }
        }

        @Override
        protected List<ThumbInfoModel> doInBackground(Void... voids) {
            SQLiteDatabase db = getWritableDatabase();
            Cursor cursor = db.rawQuery("SELECT * FROM UserAttendanceTable", null);
            List<ThumbInfoModel> thumbInfoList = new ArrayList<>();

            // A fresh cursor sits before the first row, so moveToNext both advances to each row
            // and ends the loop after the last one.
            while (cursor.moveToNext()) {
                // Retrieve column values from cursor and create ThumbInfoModel objects
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String user_att_id = cursor.getString(cursor.getColumnIndex("user_att_id"));
                String thumbImage = cursor.getString(cursor.getColumnIndex("thumbimage"));
                String att_lati = cursor.getString(cursor.getColumnIndex("att_lati"));
                String att_long = cursor.getString(cursor.getColumnIndex("att_long"));
                String user_face = cursor.getString(cursor.getColumnIndex("user_face"));
                String divce_id = cursor.getString(cursor.getColumnIndex("divce_id"));
                String att_date_time = cursor.getString(cursor.getColumnIndex("att_date_time"));
                String device_serial_no = cursor.getString(cursor.getColumnIndex("device_serial_no"));


                ThumbInfoModel allModel = new ThumbInfoModel();
                allModel.id = id;
                allModel.user_att_id = user_att_id;
                allModel.thumbimage = thumbImage;
                allModel.att_lati = att_lati;
                allModel.att_long = att_long;
                allModel.user_face = user_face;
                allModel.divce_id = divce_id;
                allModel.att_date_time = att_date_time;
                allModel.device_serial_no = device_serial_no;

                thumbInfoList.add(allModel);
            }

            cursor.close();
            return thumbInfoList;
        }

        @Override
        protected void onPostExecute(List<ThumbInfoModel> result) {
            super.onPostExecute(result);
            if (listener != null) {
                listener.onDatabaseLoadFinished(result);
            }
        }
    }

    /* This interface and AsyncTask class copy the database bundled in the assets folder to the app's database path */
    public interface DatabaseCopyListener {
        void onDatabaseCopyStarted();

        void onDatabaseCopyFinished(boolean success);
    }

    /**
     * Overwrites the app's database file with the asset of the same name, DATABASE_NAME, copying
     * it in 1024-byte chunks. A missing asset or any write failure is logged and reported as
     * false.
     */
    private class DatabaseCopyAsyncTask extends AsyncTask<Void, Void, Boolean> {

        private final DatabaseCopyListener listener;

        public DatabaseCopyAsyncTask(DatabaseCopyListener listener) {
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (listener != null) {
                listener.onDatabaseCopyStarted();
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                InputStream inputStream = context.getAssets().open(DATABASE_NAME);
                String outputFileName = context.getDatabasePath(DATABASE_NAME).getPath();
                OutputStream outputStream = new FileOutputStream(outputFileName);

                byte[] buffer = new byte[1024];
                int length;
                // read returns -1 at end of stream; for a 2500-byte asset the loop writes 1024,
                // 1024 and 452 bytes.
                while ((length = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, length);
                }

                outputStream.flush();
                outputStream.close();
                inputStream.close();
                return true; // Success
            } catch (IOException e) {
                Log.e(TAG, "Error copying database", e);
                return false; // Failure
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (listener != null) {
                listener.onDatabaseCopyFinished(result);
            }
        }
    }

    /* This interface and AsyncTask class search the attendance records by user ATT ID */

    public interface DatabaseSearchListener {
        void onDatabaseSearchStarted();

        void onDatabaseSearchFinished(List<ThumbInfoModel> searchResults);
    }

    /**
     * Finds attendance rows whose user_att_id contains searchText and maps them to ThumbInfoModel
     * the same way DatabaseAsyncTask does.
     */
    private class SearchDatabaseAsyncTask extends AsyncTask<Void, Void, List<ThumbInfoModel>> {

        private final DatabaseSearchListener listener;
        private final String searchText;

        public SearchDatabaseAsyncTask(DatabaseSearchListener listener, String searchText) {
            this.listener = listener;
            this.searchText = searchText;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (listener != null) {
                listener.onDatabaseSearchStarted();
            }
        }

        @Override
        protected List<ThumbInfoModel> doInBackground(Void... voids) {
            SQLiteDatabase db = getWritableDatabase();
            // The text is wrapped as %text%, so "12" matches "A12B"; a % or _ in the text still
            // acts as a wildcard, and an empty text matches every row with a non-null user_att_id.
            Cursor cursor = db.rawQuery("SELECT * FROM UserAttendanceTable WHERE user_att_id LIKE ?", new String[]{"%" + searchText + "%"});
            List<ThumbInfoModel> thumbInfoList = new ArrayList<>();

            while (cursor.moveToNext()) {
                // Retrieve column values from cursor and create ThumbInfoModel objects
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String user_att_id = cursor.getString(cursor.getColumnIndex("user_att_id"));
                String thumbImage = cursor.getString(cursor.getColumnIndex("thumbimage"));
                String att_lati = cursor.getString(cursor.getColumnIndex("att_lati"));
                String att_long = cursor.getString(cursor.getColumnIndex("att_long"));
                String user_face = cursor.getString(cursor.getColumnIndex("user_face"));
                String divce_id = cursor.getString(cursor.getColumnIndex("divce_id"));
                String att_date_time = cursor.getString(cursor.getColumnIndex("att_date_time"));
                String device_serial_no = cursor.getString(cursor.getColumnIndex("device_serial_no"));


                ThumbInfoModel allModel = new ThumbInfoModel();
                allModel.id = id;
                allModel.user_att_id = user_att_id;
                allModel.thumbimage = thumbImage;
                allModel.att_lati = att_lati;
                allModel.att_long = att_long;
                allModel.user_face = user_face;
                allModel.divce_id = divce_id;
                allModel.att_date_time = att_date_time;
                allModel.device_serial_no = device_serial_no;

                thumbInfoList.add(allModel);
            }

            cursor.close();
            return thumbInfoList;
        }

        @Override
        protected void onPostExecute(List<ThumbInfoModel> result) {
            // onPostExecute runs on the main thread, so the listener can update the UI directly
            // with the results.
            super.onPostExecute(result);
            if (listener != null) {
                listener.onDatabaseSearchFinished(result);
            }
        }
    }

}
