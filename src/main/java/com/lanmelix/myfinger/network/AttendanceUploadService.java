/*
 * Started by MainActivity with startService. Each start reads every UserAttendanceTable row
 * through CapturedDatabase and uploads them with AttendanceUploader, then stops itself once the
 * server's answer or the failure is in. Rows are left in the table after the upload.
 */
package com.lanmelix.myfinger.network;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lanmelix.myfinger.db.CapturedDatabase;
import com.lanmelix.myfinger.db.ThumbInfoModel;

import java.util.List;

public class AttendanceUploadService extends Service {

    /**
     * Runs on the main thread, which the AsyncTask behind getAllThumbInfoAsync needs. The rows
     * are posted even when there are none, as {"attData":[]}.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        CapturedDatabase database = new CapturedDatabase(this);
        database.getAllThumbInfoAsync(new CapturedDatabase.DatabaseLoadListener() {
            @Override
            public void onDatabaseLoadStarted() {
            }

            @Override
            public void onDatabaseLoadFinished(List<ThumbInfoModel> thumbInfoList) {
                // The rows are in memory now, so the helper's connection can go.
                database.close();
                // stopSelf(startId) stops the service only when no later start is still running.
                new AttendanceUploader(AttendanceUploadService.this)
                        .uploadAttendance(thumbInfoList, () -> stopSelf(startId));
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
