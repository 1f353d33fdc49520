/*
 * Reads the JSON for one story page, from assets or from the app's private files, and turns it
 * into StoryObjects with their bitmaps and animation segments, along with the page's subtitles,
 * audio name and ads flag. The constructor only loads the text, and parse() must run before
 * storyObjects, audio, ads or the parsed subtitles mean anything. parse() walks the "object" array
 * and hands each entry to parseObject, which loads the sprites and passes each animation array to
 * helpers that build AnimSprite, AnimMatrix and AnimPaint segments. Segment start frames are not
 * stored in the JSON; each one is chained from the previous segment's end.
 */
package com.tellavel.book.storybook.parser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.tellavel.book.storybook.core.ColorFilter;
import com.tellavel.book.storybook.core.Rotate;
import com.tellavel.book.storybook.core.Translate;
import com.tellavel.book.storybook.core.Vector2;
import com.tellavel.book.storybook.object.AnimMatrix;
import com.tellavel.book.storybook.object.AnimPaint;
import com.tellavel.book.storybook.object.AnimSprite;
import com.tellavel.book.storybook.object.StoryObject;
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
import org.json.JSONException;
import org.json.JSONObject;

public class StoryParser {
    private Context context;
    /**
     * Null until parse() runs, and rebuilt from scratch on every call.
     */
    public List<StoryObject> storyObjects;
    /**
     * Also decides where parseObject loads sprite images from.
     */
    public boolean fromAsset;
    public String audio;
    public boolean ads;

    /**
     * Starts out as an empty list and is replaced only when the JSON has a "subtitle" array.
     */
    List<String> subtitle;
    String content;

    /**
     * A missing private file prints its stack trace and leaves content null.
     */
    public StoryParser(Context context, String path, boolean fromAsset) {
        this.context = context;
        this.fromAsset = fromAsset;
        if (fromAsset) {
            content = Utils.loadFileFromAssets(context, path);
        } else {
            try {
                FileInputStream fis = context.openFileInput(path);
                content = getStringFromInputStream(fis);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        subtitle = new ArrayList<String>();
        audio = null;
    }

    /**
     * Reads the segment's end frame and its sprite index range; the start frame comes from the
     * caller because segments are chained. Example: {"end": 9, "sprite": {"start": 0, "end": 4}}
     * with start 0 plays sprites 0..4 over frames 0..9.
     */
    private AnimSprite parseAnimSprite(JSONObject data, int start) throws JSONException {
        AnimSprite anim = new AnimSprite(start);
        anim.endFrame = data.getInt("end");

        JSONObject sprite = data.getJSONObject("sprite");
        anim.startSprite = sprite.getInt("start");
        anim.endSprite = sprite.getInt("end");

        return anim;
    }

    /**
     * Builds a Translate or a Rotate from an entry holding "type", "start" and "end", matching the
     * type without regard to case; any other type returns null.
     */
    private Object parseMatrix(JSONObject data) throws JSONException {
        String type = data.getString("type");

        Object matrix = null;
        if (type.compareToIgnoreCase("translate") == 0) {
            Translate translate = new Translate();

            // Get data from start
            JSONObject start = data.getJSONObject("start");
            JSONObject startPos = start.getJSONObject("pos");
            translate.startPos.x = startPos.getInt("x");
            translate.startPos.y = startPos.getInt("y");

            // Get data from end
            JSONObject end = data.getJSONObject("end");
            JSONObject endPos = end.getJSONObject("pos");
            translate.endPos.x = endPos.getInt("x");
            translate.endPos.y = endPos.getInt("y");

            matrix = translate;
        } else if (type.compareToIgnoreCase("rotate") == 0) {
            Rotate rotate = new Rotate();

            // Get data from start
            JSONObject start = data.getJSONObject("start");
            JSONObject startPivot = start.getJSONObject("pivot");
            rotate.startRot.pivot.x = startPivot.getInt("x");
            rotate.startRot.pivot.y = startPivot.getInt("y");
            // The angle is read as a whole number, although Rotation stores it as a float.
            rotate.startRot.degree = start.getInt("degree");

            // Get data from end
            JSONObject end = data.getJSONObject("end");
            JSONObject endPivot = end.getJSONObject("pivot");
            rotate.endRot.pivot.x = endPivot.getInt("x");
            rotate.endRot.pivot.y = endPivot.getInt("y");
            rotate.endRot.degree = end.getInt("degree");

            matrix = rotate;
        } else if (type.compareToIgnoreCase("colorfilter") == 0) {
            // Color filters are not matrix entries; the caller treats null as an error.
        }

        return matrix;
    }

    /**
     * Only "colorfilter" entries are recognised: their start and end r, g, b values go into one
     * ColorFilter, and any other type returns null.
     */
    private Object parsePaint(JSONObject data) throws JSONException {
        String type = data.getString("type");

        Object paint = null;

        if (type.compareToIgnoreCase("colorfilter") == 0) {
            ColorFilter filter = new ColorFilter();
            // Get data from start
            JSONObject start = data.getJSONObject("start");
            JSONObject startColor = start.getJSONObject("color");

            filter.startR = startColor.getInt("r");
            filter.startG = startColor.getInt("g");
            filter.startB = startColor.getInt("b");

            JSONObject end = data.getJSONObject("end");
            JSONObject endColor = end.getJSONObject("color");

            filter.endR = endColor.getInt("r");
            filter.endG = endColor.getInt("g");
            filter.endB = endColor.getInt("b");

            paint = filter;
        }

        return paint;
    }

    /**
     * A paint entry of any unknown type throws, which aborts parsing of the whole story.
     */
    private AnimPaint parseAnimPaint(JSONObject data, int start) throws JSONException {
        AnimPaint anim = new AnimPaint(start);
        anim.endFrame = data.getInt("end");

        JSONArray paint = data.getJSONArray("paint");
        for (int i = 0; i < paint.length(); ++i) {
            JSONObject par = paint.getJSONObject(i);
            Object obj = parsePaint(par);

            if (obj == null) throw new JSONException("Matrix error! Unknown type.");
            anim.paints.add(obj);
        }

        return anim;
    }

    /**
     * A matrix entry of any unknown type throws, which aborts parsing of the whole story.
     */
    private AnimMatrix parseAnimMatrix(JSONObject data, int start) throws JSONException {
        AnimMatrix anim = new AnimMatrix(start);

        anim.endFrame = data.getInt("end");

        JSONArray matrix = data.getJSONArray("matrix");
        for (int i = 0; i < matrix.length(); ++i) {
            JSONObject mat = matrix.getJSONObject(i);
            Object obj = parseMatrix(mat);

            if (obj == null) throw new JSONException("Matrix error! Unknown type.");
            anim.matrix.add(obj);
        }

        return anim;
    }

    /**
     * Builds one StoryObject: it loads every sprite listed under "sprite", reads the required
     * "pos", then the optional animation arrays; a missing required key throws JSONException.
     */
    public StoryObject parseObject(JSONObject data) throws JSONException {
        StoryObject object = new StoryObject();

        // Get images
        JSONArray spriteArr = data.getJSONArray("sprite");
        for (int i = 0; i < spriteArr.length(); ++i) {
            Bitmap bitmap = null;

            if (fromAsset) {
                bitmap = Utils.loadBitmapFromAssets(context, (String) spriteArr.get(i));
            } else {
                // try-with-resources closes the file stream even when decoding fails.
                try (FileInputStream fis = context.openFileInput((String) spriteArr.get(i))) {
                    bitmap = BitmapFactory.decodeStream(fis);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // A sprite that fails to open or decode is still added as null, so later sprite
            // indices keep matching their order in the JSON.
            object.sprites.add(bitmap);
        }

        // Get position
        JSONObject pos = data.getJSONObject("pos");
        object.pos = new Vector2(pos.getInt("x"), pos.getInt("y"));

        if (data.has("animSprite")) {
            JSONArray animSprites = data.getJSONArray("animSprite");
            // Segments are chained, each starting one frame after the previous end, so ends 9 and
            // 19 give 0..9 and 10..19; StoryObject relies on this when it picks the first segment
            // whose end reaches the frame.
            int curStart = 0;
            for (int i = 0; i < animSprites.length(); ++i) {
                JSONObject animSpriteData = animSprites.getJSONObject(i);
                AnimSprite anim = parseAnimSprite(animSpriteData, curStart);
                object.animSprites.add(anim);

                curStart = anim.endFrame + 1;
            }
        }

        if (data.has("animMatrix")) {
            JSONArray animMatrix = data.getJSONArray("animMatrix");
            // Transform segments are chained the same way, counted from zero independently of the
            // sprite segments.
            int curStart = 0;
            for (int i = 0; i < animMatrix.length(); ++i) {
                JSONObject animMatrixData = animMatrix.getJSONObject(i);
                AnimMatrix anim = parseAnimMatrix(animMatrixData, curStart);
                object.animMatrix.add(anim);

                curStart = anim.endFrame + 1;
            }
        }

        // For PAINT
        if (data.has("animPaint")) {
            JSONArray animPaint = data.getJSONArray("animPaint");
            // Paint segments are chained the same way, with their own count starting from zero.
            int curStart = 0;
            for (int i = 0; i < animPaint.length(); ++i) {
                JSONObject animPaintData = animPaint.getJSONObject(i);
                AnimPaint anim = parseAnimPaint(animPaintData, curStart);
                object.animPaints.add(anim);

                curStart = anim.endFrame + 1;
            }
        }

        return object;
    }

    /**
     * Copies the subtitle strings in their JSON order.
     */
    private List<String> parseSubtitles(JSONArray data) throws JSONException {
        List<String> sub = new ArrayList<String>();

        for (int i = 0; i < data.length(); ++i) {
            sub.add((String) data.get(i));
        }

        return sub;
    }

    /**
     * Returns false after printing a JSONException; storyObjects then holds the objects parsed
     * before the failure, and subtitle, audio and ads keep any values already set.
     */
    public boolean parse() {
        storyObjects = new ArrayList<StoryObject>();

        Log.i("StoryParser", "Content: " + content);
        JSONObject mainObj;
        try {
            mainObj = new JSONObject(content);

            // Parse Subtitle
            if (mainObj.has("subtitle")) {
                JSONArray subtitleObj = mainObj.getJSONArray("subtitle");
                subtitle = parseSubtitles(subtitleObj);
            }

            // Parse audio data
            if (mainObj.has("audio")) {
                audio = mainObj.getString("audio");
            }

            // ads
            if (mainObj.has("ads")) {
                ads = mainObj.getBoolean("ads");
            } else {
                ads = false; // default value is off
            }

            // Get the main object
            JSONArray objects = mainObj.getJSONArray("object");

            for (int i = 0; i < objects.length(); ++i) {
                JSONObject data = (JSONObject) objects.get(i);
                StoryObject object = parseObject(data);
                this.storyObjects.add(object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Empty until parse() finds subtitles; the list returned is the parser's own field.
     */
    public List<String> getSubtitle() {
        return subtitle;
    }

    /**
     * Works like the reader in BookParser: lines are joined with no separator, and a read error
     * returns the text read so far.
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
