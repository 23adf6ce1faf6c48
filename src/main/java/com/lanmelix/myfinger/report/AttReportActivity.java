/*
 * Shows attendance records from a local SQLite table as a scrolling list that loads fifty rows at
 * a time. Each row shows a user code, a formatted time, and fingerprint and face images decoded
 * from Base64. onCreate loads page 1, and a scroll listener asks for the next page once the last
 * row comes into view. DatabaseAsyncTask runs each page query off the main thread and passes the
 * rows to onDatabaseLoadFinished, which appends them to thumbInfoList, the list the adapter reads.
 * isLoading is shared between the scroll listener and the task, and there is also a helper that
 * writes a Base64 image as a PNG under external storage once write permission is held.
 */
package com.lanmelix.myfinger.report;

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
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmelix.myfinger.ConstantJava;
import com.lanmelix.myfinger.databinding.ActivityAttReportBinding;
import com.lanmelix.myfinger.databinding.ThumbDataItemLayoutBinding;
import com.lanmelix.myfinger.db.CapturedDatabase;
import com.lanmelix.myfinger.db.ThumbInfoModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Implements the load listener itself, so every page request passes this activity as the callback
 * that receives the rows.
 */
public class AttReportActivity extends AppCompatActivity implements CapturedDatabase.DatabaseLoadListener {

    /**
     * thumbInfoList grows by one page per load and backs the adapter; thumbInfoListOrg is created
     * only once, as a copy of the rows present after the first load.
     */
    List<ThumbInfoModel> thumbInfoList,thumbInfoListOrg;

    List<ThumbInfoModel> originalThumbInfoList;
    CapturedDatabase db;

    RecyclerAdapter recyclerAdapter;


    /**
     * Pages are 1-based, so with itemsPerPage 50, page 3 reads rows 101 to 150, starting at offset
     * 100.
     */
    private int currentPage = 1;
    private int itemsPerPage = 50;
    /**
     * True from the moment a scroll-triggered page request starts until its rows are delivered.
     */
    private boolean isLoading = false;
    private String currentSearchText = "";

    ActivityAttReportBinding binding;

    private static final int REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityAttReportBinding.inflate(getLayoutInflater());

        setContentView(binding.getRoot());

        db = new CapturedDatabase(AttReportActivity.this);
        // The first page is requested without setting isLoading, so nothing blocks a scroll event
        // from firing while it runs.
        getAllThumbInfoAsync(AttReportActivity.this, currentPage, itemsPerPage);

        binding.thumbRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int visibleItemsCount = linearLayoutManager.getChildCount();
                int totalItemsCount = linearLayoutManager.getItemCount();
                int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();

                // Fires when the last adapter item is visible: with 50 items, the first visible at
                // position 42 and 8 children shown, 42 + 8 >= 50 requests page 2. The check for a
                // position of at least zero skips the -1 the layout manager reports before any row
                // is laid out.
                if (!isLoading && (visibleItemsCount + firstVisibleItemPosition) >= totalItemsCount
                        && firstVisibleItemPosition >= 0) {
                    // Load next page
                    currentPage++;
                    // Set before the query starts, so later scroll events during the background
                    // load do not request the same page again.
                    isLoading = true;
                    getAllThumbInfoAsync(AttReportActivity.this, currentPage, itemsPerPage);
                }
            }
        });

        binding.searchLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        binding.back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }

    @Override
    public void onDatabaseLoadStarted() {
        binding.idPBLoading.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDatabaseLoadFinished(List<ThumbInfoModel> dataList) {
        binding.idPBLoading.setVisibility(View.GONE);

        // Created lazily and never replaced, so every page's rows build up in one list in load
        // order.
        if (thumbInfoList == null) {
            thumbInfoList = new ArrayList<>();
        }
        thumbInfoList.addAll(dataList);

        if (thumbInfoListOrg == null) {
            thumbInfoListOrg = new ArrayList<>(thumbInfoList);
        }

        // The empty message shows only when no rows have loaded across all pages so far.
        if (thumbInfoList.size() <= 0) {
            binding.emptyTxt.setVisibility(View.VISIBLE);
            binding.thumbRecycler.setVisibility(View.GONE);
        } else {
            // The adapter and the vertical layout manager are attached once, on the first
            // non-empty result; later pages only trigger a refresh.
            if (recyclerAdapter == null) {
                recyclerAdapter = new RecyclerAdapter(AttReportActivity.this);

                LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                layoutManager.setOrientation(RecyclerView.VERTICAL);
                binding.thumbRecycler.setLayoutManager(layoutManager);
                binding.thumbRecycler.setAdapter(recyclerAdapter);
            }

            // Rebinds the whole list, because the appended range is not reported on its own.
            recyclerAdapter.notifyDataSetChanged();
            binding.emptyTxt.setVisibility(View.GONE);
            binding.thumbRecycler.setVisibility(View.VISIBLE);
        }
    }

    public void getAllThumbInfoAsync(CapturedDatabase.DatabaseLoadListener listener, int currentPage, int itemsPerPage) {
        new DatabaseAsyncTask(listener, currentPage, itemsPerPage).execute();
    }

    // Loads one page of attendance rows in the background
    private class DatabaseAsyncTask extends AsyncTask<Void, Void, List<ThumbInfoModel>> {

        private final CapturedDatabase.DatabaseLoadListener listener;
        private final int page;
        private final int itemsPerPage;


        public DatabaseAsyncTask(CapturedDatabase.DatabaseLoadListener listener, int page, int itemsPerPage) {
            this.listener = listener;
            this.page = page;
            this.itemsPerPage = itemsPerPage;

        }

        @Override
        protected List<ThumbInfoModel> doInBackground(Void... voids) {
            // The database is opened for writing even though only a SELECT runs here.
            SQLiteDatabase dbSq = db.getWritableDatabase();

            // Converts the 1-based page into a row offset, for example page 2 with 50 per page
            // gives offset 50.
            int offset = (page - 1) * itemsPerPage;
            // The limit and offset are ints built into the SQL text, and the query takes no bound
            // arguments.
            Cursor cursor = dbSq.rawQuery("SELECT * FROM UserAttendanceTable LIMIT " + itemsPerPage + " OFFSET " + offset, null);

            List<ThumbInfoModel> dataList = new ArrayList<>();

            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String userAttId = cursor.getString(cursor.getColumnIndex("user_att_id"));
                String thumbImage = cursor.getString(cursor.getColumnIndex("thumbimage"));
                String userFace = cursor.getString(cursor.getColumnIndex("user_face"));
                String attDateTime = cursor.getString(cursor.getColumnIndex("att_date_time"));

                ThumbInfoModel dataItem = new ThumbInfoModel();
                dataItem.id = id;
                dataItem.user_att_id = userAttId;
                dataItem.thumbimage = thumbImage;
                dataItem.user_face = userFace;
                dataItem.att_date_time = attDateTime;

                dataList.add(dataItem);
            }

            // Closes the cursor once every row is copied into plain model objects, before they are
            // handed back.
            cursor.close();

            return dataList;
        }

        @Override
        protected void onPostExecute(List<ThumbInfoModel> dataList) {
            super.onPostExecute(dataList);

            // onPostExecute runs on the main thread, so isLoading is cleared and the listener
            // touches the views on the UI thread.
            isLoading = false;
            if (listener != null) {
                listener.onDatabaseLoadFinished(dataList);
            }

        }
    }


    public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.RecyclerViewHolder> {
        ThumbDataItemLayoutBinding binding;
        Context context;

        public RecyclerAdapter(Context context) {
            this.context = context;
        }

        @NonNull
        @Override
        public RecyclerAdapter.RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Each holder keeps its own inflated binding, and the adapter's field is overwritten
            // with the most recently created one.
            binding = ThumbDataItemLayoutBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            return new RecyclerViewHolder(binding);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerViewHolder holder, int position) {

            // Reads the activity's list directly, so the rows shown are whatever pages have been
            // appended so far.
            ThumbInfoModel thumbInfoModel = thumbInfoList.get(position);
            ThumbDataItemLayoutBinding itemBinding = holder.binding;

            itemBinding.userCode.setText(thumbInfoModel.user_att_id);
            itemBinding.attTime.setText(ConstantJava.formatDateTime(thumbInfoModel.att_date_time));

            setExistImage(itemBinding.imgFinger, thumbInfoModel.thumbimage);
            setExistImage(itemBinding.imgFace, thumbInfoModel.user_face);

            // setExistImage leaves an ImageView unchanged for an empty string, so a reused holder
            // could show another row's picture. Making holders non-recyclable means each row gets
            // a fresh view.
            holder.setIsRecyclable(false);

            // The delete icon from the shared item layout is hidden in this report.
            itemBinding.imgDelete.setVisibility(View.GONE);
        }


        @Override
        public int getItemCount() {
            return thumbInfoList.size();
        }

        public class RecyclerViewHolder extends RecyclerView.ViewHolder {

            private final StrikethroughSpan STRIKE_THROUGH_SPAN = new StrikethroughSpan();

            ThumbDataItemLayoutBinding binding;

            public RecyclerViewHolder(ThumbDataItemLayoutBinding binding) {
                super(binding.getRoot());
                this.binding = binding;
            }

        }
    }

    /**
     * An empty string leaves the view as it was. Otherwise the string is Base64-decoded with
     * DEFAULT flags and then decoded as a bitmap; decodeByteArray yields null for bytes it cannot
     * read as an image, which clears the view.
     */
    private void setExistImage(ImageView imageView, String imageStr) {
        if (!imageStr.isEmpty()) {
            byte[] decodedBytes = Base64.decode(imageStr, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Without permission it only issues the request with code 101 and returns. The save happens
     * only on the branch where permission is already granted.
     */
    private void checkStoragePermission(String fileName,String base64Image) {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE);
        } else {
            saveBase64ImageToStorage(fileName,base64Image);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE) {
            // An empty result array, which happens when the request is interrupted, is treated the
            // same as a denial.
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Storage permission denied", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void saveBase64ImageToStorage(String fileName,String base64Image) {
        // Decode the Base64 string to bytes
        byte[] decodedBytes = Base64.decode(base64Image, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);

        // Create a directory in the external storage
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), "fgServerImg");
        // mkdirs also creates any missing parent folders of the fgServerImg directory.
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }

        // A random UUID suffix keeps repeated saves under the same name apart, for example "42"
        // becomes "42_" followed by the UUID and ".png", so no earlier file is overwritten.
        String uniqueFileName = fileName + "_" + UUID.randomUUID().toString() + ".png";
        File mediaFile = new File(mediaStorageDir, uniqueFileName);

        // Save the bitmap to the file
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(mediaFile);
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
            Toast.makeText(this, "Image saved successfully", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "Failed to save image", Toast.LENGTH_SHORT).show();
        }
    }


}
