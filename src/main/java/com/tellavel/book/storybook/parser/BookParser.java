/*
 * Loads a book description, either from app assets or from the app's private files, and reads the
 * ordered list of page names from its "page" JSON array. The constructor reads the whole text
 * once, and getPages parses it again on every call.
 */
package com.tellavel.book.storybook.parser;

import android.content.Context;

import com.tellavel.book.storybook.util.Utils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookParser {
    private Context context;
    private boolean fromAsset;
    String content;

    /**
     * If the private file is missing, the stack trace is printed and content stays null, which
     * getPages then reports as null.
     */
    public BookParser(Context context, String filename, boolean fromAsset) {
        this.context = context;

        if (fromAsset) {
            content = Utils.loadFileFromAssets(context, filename);
        } else {
            try {
                FileInputStream fis = context.openFileInput(filename);
                content = getStringFromInputStream(fis);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    public List<String> getPages() {
        List<String> files = new ArrayList<>();
        // Any failure, whether the content is null or unparsable, the array is missing or an
        // element is not a string, returns null rather than a partial list.
        try {
            JSONObject mainObj = new JSONObject(content);
            JSONArray page = mainObj.getJSONArray("page");


            for (int i = 0; i < page.length(); ++i) {
                files.add((String) page.get(i));
            }
        } catch (Exception e) {
            return null;
        }
        return files;
    }

    /**
     * Reads the stream line by line and joins the lines with no separator, which JSON parsing
     * tolerates because line breaks there are only whitespace; a read error returns the text read
     * up to that point.
     */
    private static String getStringFromInputStream(InputStream stream) {

        BufferedReader br = null;
        StringBuilder builder = new StringBuilder();

        try {
            br = new BufferedReader(new InputStreamReader(stream));
            String line;
            while ((line = br.readLine()) != null) {
                builder.append(line);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return builder.toString();

    }
}
