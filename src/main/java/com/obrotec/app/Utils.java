package com.obrotec.app;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;

public class Utils {

    /**
     * Null-safe: two nulls are equal, a null and a value are not.
     */
    public static boolean equals(Object pA, Object pB) {
        return pA == null ? pB == null : pA.equals(pB);
    }

    /**
     * Equal values in the same order give the same hash, matching equals on the same fields; a
     * null element counts as 0.
     */
    public static int hash(Object... pValues) {
        return Arrays.hashCode(pValues);
    }

    public static boolean isEmpty(String pString) {
        // Only null and "" count as empty; whitespace does not.
        return pString == null || pString.length() == 0;
    }

    public static String formatDateTime(long pTimestamp) {
        // Reads pTimestamp as milliseconds since the epoch, in the device's default locale and
        // time zone.
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(pTimestamp));
    }

    /**
     * Images travel as Base64 text of their PNG bytes.
     */
    public static String getStringFromBitmap(Bitmap pBitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument is ignored and the bytes give back the same
        // pixels.
        pBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        // NO_WRAP keeps the text on one line with no line breaks.
        return Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);
    }

    public static Bitmap getBitmapFromString(String pString) {
        // DEFAULT decoding accepts text with or without line breaks; bytes that are not an image
        // give a null bitmap.
        byte[] bytes = Base64.decode(pString, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Shrinks the bitmap to fit within pMaxWidth by pMaxHeight, keeping its aspect ratio; a bitmap
     * that already fits is returned as it is.
     */
    public static Bitmap scaleBitmap(Bitmap pBitmap, int pMaxWidth, int pMaxHeight) {
        // For example, 1600x400 into 800x800 gives min(0.5, 2) = 0.5, so 800x200. Capping at 1
        // means a bitmap is never enlarged.
        float scale = Math.min(1f, Math.min((float) pMaxWidth / pBitmap.getWidth(), (float) pMaxHeight / pBitmap.getHeight()));
        if (scale == 1f) {
            return pBitmap;
        }
        return Bitmap.createScaledBitmap(pBitmap, Math.round(pBitmap.getWidth() * scale), Math.round(pBitmap.getHeight() * scale), true);
    }
}
