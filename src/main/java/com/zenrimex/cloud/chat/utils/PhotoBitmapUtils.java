/*
 * Reads the EXIF orientation of a photo and, for a quarter, half or three-quarter turn, writes a
 * rotated JPEG copy beside it; every other case returns the path it was given.
 */
package com.zenrimex.cloud.chat.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhotoBitmapUtils {

    /**
     * Returns the path of the photo turned upright: the photo itself when its camera kept it
     * upright, else a turned copy ("name.upright.jpg").
     */
    public static String amendRotatePhoto(String path, Context context) {
        int degrees;
        try {
            // A missing tag counts as normal. Normal, undefined and the mirrored values all fall
            // to default and leave the file as it is.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
                default:
                    return path;
            }
        } catch (IOException e) {
            return path;
        }
        // Decodes at full size, so a large photo needs memory for both this bitmap and its turned
        // copy.
        Bitmap photo = BitmapFactory.decodeFile(path);
        if (photo == null) {
            return path;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // A 90 or 270 degree turn swaps the sides: 4000 by 3000 comes out as 3000 by 4000.
        Bitmap upright = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), matrix, true);
        File file = new File(path + ".upright.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The copy carries no EXIF orientation, so viewers show it as drawn; an existing copy
            // is overwritten.
            upright.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getPath();
        } catch (IOException e) {
            return path;
        }
    }
}
