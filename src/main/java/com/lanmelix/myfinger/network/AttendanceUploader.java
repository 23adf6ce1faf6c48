/*
 * Sends the stored attendance rows to the attendanceentry endpoint and keeps a copy of what it
 * sends in the app's files folder. The rows go as one JSON object, {"attData":[...]}, with one
 * object per row keyed by the UserAttendanceTable column names. The request runs through the
 * Retrofit service from ConstantJava.getUrl, and the caller's Runnable is run once the answer or
 * the failure is in.
 */
package com.lanmelix.myfinger.network;

import android.content.Context;
import android.util.Log;

import com.lanmelix.myfinger.ConstantJava;
import com.lanmelix.myfinger.db.ThumbInfoModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AttendanceUploader {

    private static final String TAG = "AttendanceUploader";

    private final Context context;

    public AttendanceUploader(Context context) {
        this.context = context;
    }

    /**
     * Writes the text to fileName inside context.getFilesDir(), replacing any earlier copy. A
     * write failure is only logged.
     */
    public void saveToLocalFile(Context context, String fileName, String text) {
        File file = new File(context.getFilesDir(), fileName);
        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            outputStream.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e(TAG, "Error writing " + fileName, e);
        }
    }

    /**
     * Builds {"attData":[...]} from the rows, saves it to AttendanceUpload.txt and posts it to
     * attendanceentry. enqueue returns at once; onDone runs after the reply or the failure, and
     * also when the JSON can't be built. A null field is sent as JSON null.
     */
    public void uploadAttendance(List<ThumbInfoModel> rows, Runnable onDone) {
        try {
            JSONArray attArray = new JSONArray();
            for (ThumbInfoModel row : rows) {
                JSONObject att = new JSONObject();
                att.put("id", row.id);
                att.put("user_att_id", orNull(row.user_att_id));
                att.put("thumbimage", orNull(row.thumbimage));
                att.put("att_lati", orNull(row.att_lati));
                att.put("att_long", orNull(row.att_long));
                att.put("user_face", orNull(row.user_face));
                att.put("divce_id", orNull(row.divce_id));
                att.put("att_date_time", orNull(row.att_date_time));
                att.put("device_serial_no", orNull(row.device_serial_no));
                attArray.put(att);
            }

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("attData", attArray);
            String jsonString = jsonObject.toString();

            saveToLocalFile(context, "AttendanceUpload.txt", jsonString);

            RequestBody body = RequestBody.create(jsonString, MediaType.parse("application/json"));
            Call<String> call = ConstantJava.getUrl().attendanceEntry(body);

            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // A non-2xx reply gives a null body, which is logged as "null".
                    ConstantJava.logPrint(TAG, response.body());
                    done(onDone);
                }

                @Override
                public void onFailure(Call<String> call, Throwable throwable) {
                    ConstantJava.logPrint(TAG, "Network Error: " + throwable.getMessage());
                    done(onDone);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
            done(onDone);
        }
    }

    // JSONObject.put drops a key whose value is null, so null goes as JSONObject.NULL
    private static Object orNull(String value) {
        return value != null ? value : JSONObject.NULL;
    }

    private static void done(Runnable onDone) {
        if (onDone != null) {
            onDone.run();
        }
    }
}
