package com.tellavel.book.storybook.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Reads the app's assets. A missing or unreadable asset gives null.
 */
public class Utils {

    /**
     * Returns the whole text of an asset, lines joined by newlines.
     */
    public static String loadFileFromAssets(Context context, String filename) {
        StringBuilder builder = new StringBuilder();

        try (BufferedReader br = new BufferedReader(new InputStreamReader(context.getAssets().open(filename)))) {
            String line;
            while ((line = br.readLine()) != null) {
                builder.append(line).append('\n');
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return builder.toString();
    }

    /**
     * Returns the decoded asset, or null when it is missing or not an image.
     */
    public static Bitmap loadBitmapFromAssets(Context context, String filename) {
        try (InputStream stream = context.getAssets().open(filename)) {
            return BitmapFactory.decodeStream(stream);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
