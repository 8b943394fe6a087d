package com.zenrimex.cloud.chat.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Thumbnails of pictures and videos, kept as JPEG files beside them ("name.thumb.jpg").
 */
public class ThumbnailUtils {
    private static final int THUMB_SIZE = 240;

    /** The thumbnail's path, or null when the picture cannot be read. */
    public static String getOrCreateThumbnailOfImage(File file) {
        File thumb = thumbFile(file);
        if (thumb.exists()) {
            return thumb.getPath();
        }
        int[] size = getImageWidthHeight(file.getPath());
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = Math.max(1, Math.max(size[0], size[1]) / THUMB_SIZE);
        return save(BitmapFactory.decodeFile(file.getPath(), options), thumb);
    }

    /** The thumbnail's path, or null when no frame of the video can be had. */
    public static String getOrCreateThumbnailOfVideo(File file) {
        File thumb = thumbFile(file);
        if (thumb.exists()) {
            return thumb.getPath();
        }
        return save(android.media.ThumbnailUtils.createVideoThumbnail(file.getPath(),
                MediaStore.Images.Thumbnails.MINI_KIND), thumb);
    }

    /** {width, height} of an image; {0, 0} when it cannot be read. */
    public static int[] getImageWidthHeight(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{Math.max(options.outWidth, 0), Math.max(options.outHeight, 0)};
    }

    private static File thumbFile(File file) {
        return new File(file.getParentFile(), file.getName() + ".thumb.jpg");
    }

    private static String save(Bitmap bitmap, File thumb) {
        if (bitmap == null) {
            return null;
        }
        try (FileOutputStream out = new FileOutputStream(thumb)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            return thumb.getPath();
        } catch (IOException e) {
            return null;
        }
    }
}
