/*
 * Shows enrolment records from a local SQLite table as a paged, scrollable list, lets the user
 * delete single records, and can send every record to a server. onCreate starts DatabaseAsyncTask
 * for page 1. Its background query reads one page of rows, and onPostExecute passes them to
 * onDatabaseLoadFinished, which appends them to thumbInfoList. RecyclerAdapter reads that list
 * directly. The scroll listener and the task share isLoading and currentPage, so only one page
 * request runs at a time. Uploads go through CapturedDatabase with a callback that shows a toast
 * on the UI thread, and helper methods decode Base64 images for display or save them as PNG files.
 */
package com.lanmelix.myfinger.enrol;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.style.StrikethroughSpan;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmelix.myfinger.ConstantJava;
import com.lanmelix.myfinger.databinding.ActivityEnrolUserListBinding;
import com.lanmelix.myfinger.databinding.ThumbDataItemLayoutBinding;
import com.lanmelix.myfinger.db.CapturedDatabase;
import com.lanmelix.myfinger.db.EnrolmentModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Implements DatabaseEnrollListener so the activity itself can be handed to DatabaseAsyncTask as
 * the receiver of loaded rows.
 */
public class EnrolUserList extends AppCompatActivity implements CapturedDatabase.DatabaseEnrollListener    {

    private static final int REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE = 101;

    ActivityEnrolUserListBinding binding;
    /**
     * Grows by one page on each load, shrinks when a row is deleted, and is the list the adapter
     * reads positions from.
     */
    List<EnrolmentModel> thumbInfoList;
    List<EnrolmentModel>originalThumbInfoList;
    /**
     * Snapshot taken only on the first load, so it holds the rows of page 1 as they were then.
     */
    List<EnrolmentModel>thumbInfoListOrg;
    CapturedDatabase db;
    RecyclerAdapter recyclerAdapter;


    /**
     * Pages are 1-based; page n maps to OFFSET (n-1)*itemsPerPage, so page 3 with 50 per page
     * starts at row 100.
     */
    private int currentPage = 1;
    private int itemsPerPage = 50;
    /**
     * Set true before a follow-up page is requested and cleared in onPostExecute, so repeated
     * scroll callbacks during one query do not advance currentPage again.
     */
    private boolean isLoading = false;
    private String currentSearchText = "";
    String deviceId="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding=ActivityEnrolUserListBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        db = new CapturedDatabase(EnrolUserList.this);
        // Read once here and reused for every upload from this screen.
        deviceId=ConstantJava.getDeviceId(EnrolUserList.this);
        // The first load is not gated by isLoading; later pages are requested only from the scroll
        // listener.
        getAllThumbInfoAsync(this, currentPage, itemsPerPage);
        // Load the next page once the list is scrolled to its end
        binding.thumbRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                // Fires when the last loaded item is on screen: with 50 items, first visible
                // position 42 and 8 visible children, 42+8 >= 50 requests page 2. The >= 0 check
                // rules out NO_POSITION (-1), which is returned when nothing is laid out.
                if (!isLoading && (visibleItemCount + firstVisibleItemPosition) >= totalItemCount && firstVisibleItemPosition >= 0) {
                    currentPage++;
                    isLoading = true;
                    getAllThumbInfoAsync(EnrolUserList.this, currentPage, itemsPerPage);
                }
            }
        });



        binding.searchLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        binding.back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        binding.upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUploadConfirmation();
            }
        });
    }
    private void showUploadConfirmation() {
        // Nothing is sent unless the positive button is pressed; Cancel has no listener and only
        // dismisses the dialog.
        new AlertDialog.Builder(this)
                .setTitle("Confirm Upload")
                .setMessage("Are you sure you want to upload all user data to server?")
                .setPositiveButton("Upload", (dialog, which) -> {
                    db.uploadDataToServer(EnrolUserList.this, deviceId, new CapturedDatabase.UploadCallback() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            // Posted to the main thread so the toast is shown from the UI thread,
                            // whichever thread the callback runs on.
                            runOnUiThread(() -> Toast.makeText(EnrolUserList.this, "Upload successful", Toast.LENGTH_SHORT).show());
                        }

                        @Override
                        public void onFailure(String error) {
                            runOnUiThread(() -> Toast.makeText(EnrolUserList.this, "Upload failed: " + error, Toast.LENGTH_SHORT).show());
                        }
                    });
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    @Override
    public void onDatabaseLoadStarted() {
        binding.idPBLoading.setVisibility(View.VISIBLE);
    }
    /**
     * Runs on the main thread through onPostExecute. Each call appends one page, so the list is
     * cumulative. The empty view shows only while no rows have ever loaded; an empty later page
     * leaves the list as it is.
     */
    public void onDatabaseLoadFinished(List<EnrolmentModel> rowDataList) {
        binding.idPBLoading.setVisibility(View.GONE);
        if (thumbInfoList == null) {
            thumbInfoList = new ArrayList<>();
        }
        thumbInfoList.addAll(rowDataList);
        if (thumbInfoListOrg == null) {
            thumbInfoListOrg = new ArrayList<>(thumbInfoList);
        }
        if (thumbInfoList.size() <= 0) {
            binding.emptyTxt.setVisibility(View.VISIBLE);
            binding.thumbRecycler.setVisibility(View.GONE);
        } else {
            // The adapter and layout manager are created on the first non-empty load only; later
            // pages just trigger a full refresh of the existing adapter.
            if (recyclerAdapter == null) {
                recyclerAdapter = new RecyclerAdapter(this);
                LinearLayoutManager manager = new LinearLayoutManager(this);
                manager.setOrientation(RecyclerView.VERTICAL);
                binding.thumbRecycler.setLayoutManager(manager);
                binding.thumbRecycler.setAdapter(recyclerAdapter);
            }
            recyclerAdapter.notifyDataSetChanged();
            binding.emptyTxt.setVisibility(View.GONE);
            binding.thumbRecycler.setVisibility(View.VISIBLE);
        }

    }
    public void getAllThumbInfoAsync(CapturedDatabase.DatabaseEnrollListener listener, int page, int itemsPerPage) {
        // Each call creates a fresh task, since an AsyncTask instance can be executed only once.
        new DatabaseAsyncTask(listener,page, itemsPerPage).execute();
    }
    public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.RecyclerViewHolder> {
        ThumbDataItemLayoutBinding binding;
        Context context;

        public RecyclerAdapter(Context context) {
            this.context = context;
        }

        @NonNull
        @Override
        public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            binding = ThumbDataItemLayoutBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            return new RecyclerViewHolder(binding);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerViewHolder holder, int position) {
            EnrolmentModel item = thumbInfoList.get(position);
            // Puts three fields on separate lines of one text view: attendance id, name, then the
            // aadhaar value.
            String uInfo=item.user_att_id +"\n"+item.user_name+"\n"+item.user_aadhaar;
            binding.userCode.setText(uInfo);
            binding.attTime.setText(ConstantJava.formatDateTime(item.att_date_time));
            // Only the face image is shown for a row; the fingerprint image view is always hidden.
            binding.imgFinger.setVisibility(View.GONE);
            setExistImage(binding.imgFace, item.face_image);
            // Turning off recycling keeps each row's views from being reused for a different
            // position.
            holder.setIsRecyclable(false);

            binding.imgDelete.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Removes the database row by its id first, then drops the item from the
                    // in-memory list and redraws every row.
                    db.deleteThumbDetails(item.id);
                    thumbInfoList.remove(position);
                    notifyDataSetChanged();
                }
            });
        }


        @Override
        public int getItemCount() {
            return thumbInfoList.size();
        }
        public class RecyclerViewHolder extends RecyclerView.ViewHolder {
            private final StrikethroughSpan STRIKE_THROUGH_SPAN = new StrikethroughSpan();
            ThumbDataItemLayoutBinding binding;
            public RecyclerViewHolder(ThumbDataItemLayoutBinding b) {
                super(b.getRoot());
                binding = b;
            }
        }
    }
    private void setExistImage(ImageView view, String encodedImage) {
        // The string must not be null; an empty string skips decoding and leaves the view's
        // current image in place.
        if (!encodedImage.isEmpty()) {
            byte[] byteArray = Base64.decode(encodedImage, Base64.DEFAULT);
            // BitmapFactory returns null for bytes that are not a decodable image, and
            // setImageBitmap(null) then clears the view.
            Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
            view.setImageBitmap(bitmap);
        }
    }

    private void setExistByteImage(ImageView view, byte[] byteArray) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
        view.setImageBitmap(bitmap);
    }


    private class DatabaseAsyncTask extends AsyncTask<Void, Void, List<EnrolmentModel>> {

        private final CapturedDatabase.DatabaseEnrollListener listener;
        private final int page;
        private final int itemsPerPage;
        public DatabaseAsyncTask(CapturedDatabase.DatabaseEnrollListener listener, int page, int itemsPerPage) {
            this.listener = listener;
            this.page = page;
            this.itemsPerPage = itemsPerPage;
        }
        @Override
        protected List<EnrolmentModel> doInBackground(Void... voids) {
            // Uses the activity's CapturedDatabase; the local name hides that outer field inside
            // this method.
            SQLiteDatabase db = EnrolUserList.this.db.getWritableDatabase();
            // Converts the 1-based page to a row offset, for example page 2 with 50 per page gives
            // OFFSET 50.
            int start = (page - 1) * itemsPerPage;
            Cursor cursor = db.rawQuery(
                    "SELECT * FROM UserEnrolmentTable LIMIT " + itemsPerPage + " OFFSET " + start,
                    null
            );
            List<EnrolmentModel> rowDataList = new ArrayList<>();
            while (cursor.moveToNext()) {
                // Columns are looked up by name, so each of these names must exist in
                // UserEnrolmentTable.
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String user_att_id = cursor.getString(cursor.getColumnIndex("user_att_id"));
                byte[] thumbImage = cursor.getBlob(cursor.getColumnIndex("thumbimage"));
                String face_image = cursor.getString(cursor.getColumnIndex("face_image"));
                String user_name = cursor.getString(cursor.getColumnIndex("user_name"));
                String user_aadhaar = cursor.getString(cursor.getColumnIndex("user_aadhaar"));
                String dateTime = cursor.getString(cursor.getColumnIndex("date_time"));
                EnrolmentModel rowData = new EnrolmentModel();
                rowData.id = id;
                rowData.user_att_id = user_att_id;
                rowData.thumbimage = thumbImage;
                rowData.face_image = face_image;
                rowData.user_name = user_name;
                rowData.user_aadhaar = user_aadhaar;
                rowData.att_date_time = dateTime;
                rowDataList.add(rowData);
            }

            // The cursor is closed once all rows have been copied into plain model objects, so
            // nothing in the returned list depends on it.
            cursor.close();
            return rowDataList;
        }
        @Override
        protected void onPostExecute(List<EnrolmentModel> rowDataList) {
            super.onPostExecute(rowDataList);
            // Cleared before the listener runs, so the next scroll to the end can request another
            // page.
            isLoading = false;
            if (listener != null) {
                listener.onDatabaseLoadFinished(rowDataList);
            }
        }
    }
    /**
     * Saves at once when the permission is already granted. Otherwise it only asks for the
     * permission; the grant handler below does not perform the save, so the method has to be
     * called again afterwards.
     */
    private void checkStoragePermission(String userAttId, String faceImg) {
        if (ContextCompat.checkSelfPermission(EnrolUserList.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(EnrolUserList.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE);
        } else {
            saveBase64ImageToStorage(userAttId,faceImg);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE) {
            // An empty result array, as when the request is cancelled, is treated the same as a
            // denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            } else {
                Toast.makeText(this, "Storage permission denied", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void saveBase64ImageToStorage(String name, String base64Image) {
        byte[] decodedBytes = Base64.decode(base64Image, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
        // Writes under a folder named fgServerImg at the root of external storage; mkdirs also
        // creates any missing parent folders.
        File storageDir = new File(Environment.getExternalStorageDirectory(), "fgServerImg");
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        // A random UUID after the name keeps repeated saves for the same user from overwriting
        // each other, for example name_<uuid>.png.
        String fileName = name + "_" + UUID.randomUUID().toString() + ".png";
        File imageFile = new File(storageDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(imageFile);
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
            Toast.makeText(this, "Image saved successfully", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
            // The stack trace is printed and the user sees a toast; no exception is passed on to
            // the caller.
            Toast.makeText(this, "Failed to save image", Toast.LENGTH_SHORT).show();
        }
    }
}
