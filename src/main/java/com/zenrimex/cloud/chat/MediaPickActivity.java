/*
 * Shows every image and video in the external media store in a three-column grid, newest first,
 * and lets the user tick any number of them. onCreate builds the adapter over mMedia, then asks
 * the permissions dispatcher to run startLoad, which fills mMedia from a cursor and refreshes the
 * grid. Ticks add to or remove from mPicked, and onConfirm returns that list, in ticking order, as
 * the activity result.
 */
package com.zenrimex.cloud.chat;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zenrimex.cloud.chat.entity.MediaEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks images and videos from the media store, newest first; returns the picked ones as
 * "media_list".
 */
public class MediaPickActivity extends AppCompatActivity {
    /**
     * Rows of the grid, refilled by each startLoad; adapter positions index straight into it.
     */
    private final List<MediaEntity> mMedia = new ArrayList<>();
    /**
     * Picks in the order they were ticked. Matching in contains and remove is by object identity,
     * since MediaEntity does not override equals.
     */
    private final ArrayList<MediaEntity> mPicked = new ArrayList<>();
    private RecyclerView.Adapter<RecyclerView.ViewHolder> mAdapter;

    /**
     * The result arrives in the caller's onActivityResult under requestCode.
     */
    public static void launchMultipleMediaPickActivity(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, MediaPickActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_media_pick);
        RecyclerView recyclerView = findViewById(R.id.recycler_view_media);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        mAdapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.im_recycle_item_media, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                MediaEntity media = mMedia.get(position);
                Glide.with(MediaPickActivity.this).load(media.getPath()).centerCrop()
                        .into((ImageView) holder.itemView.findViewById(R.id.iv_media));
                CheckBox checkBox = holder.itemView.findViewById(R.id.check_box);
                // Cleared first because a recycled holder still carries the listener of its
                // earlier row; setChecked would otherwise fire it and add or remove that row's
                // media.
                checkBox.setOnCheckedChangeListener(null);
                checkBox.setChecked(mPicked.contains(media));
                checkBox.setOnCheckedChangeListener((button, checked) -> {
                    if (checked) {
                        mPicked.add(media);
                    } else {
                        mPicked.remove(media);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return mMedia.size();
            }
        };
        recyclerView.setAdapter(mAdapter);
        // Loading goes through the dispatcher rather than calling startLoad directly, so the media
        // store is read only once the dispatcher lets it run.
        MediaPickActivityPermissionsDispatcher.startLoadWithPermissionCheck(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the answer on so the dispatcher can decide whether startLoad may run.
        MediaPickActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /** Reads the images and videos of the media store. */
    void startLoad() {
        // Cleared so a repeated load does not append the same rows twice.
        mMedia.clear();
        String[] columns = {MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.MEDIA_TYPE,
                MediaStore.Files.FileColumns.WIDTH, MediaStore.Files.FileColumns.HEIGHT, MediaStore.Video.Media.DURATION};
        try (Cursor cursor = getContentResolver().query(MediaStore.Files.getContentUri("external"), columns,
                MediaStore.Files.FileColumns.MEDIA_TYPE + " IN (?, ?)",
                new String[]{String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
                        String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)},
                MediaStore.Files.FileColumns.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                // Indexes 0 to 4 follow the order of the columns array: path, type, width, height,
                // duration.
                mMedia.add(new MediaEntity(cursor.getString(0),
                        cursor.getInt(1) == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO,
                        cursor.getInt(2), cursor.getInt(3), cursor.getLong(4)));
            }
        }
        // Needed because the adapter reads mMedia directly and is not told of the new rows
        // otherwise.
        mAdapter.notifyDataSetChanged();
    }

    public void onClick(View view) {
        if (view.getId() == R.id.iv_back) {
            finish();
        }
    }

    public void onConfirm(View view) {
        // With nothing ticked the result is still RESULT_OK, with an empty list.
        setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("media_list", mPicked));
        finish();
    }
}
