/*
 * Checks BookParser and StoryParser against the test assets, reading each one both from assets and
 * from a copy in private files. Small JSON files written to private files drive the failure cases.
 * The rest checks how a parsed StoryObject picks its sprite, matrix and paint for a frame, and
 * that cleanUp releases its bitmaps. The helpers set up inputs: write and copyAssetsToFiles fill
 * private storage, parse insists on success, and assertMatrix compares matrices value by value.
 */
package com.tellavel.book.storybook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;

import com.tellavel.book.storybook.object.StoryObject;
import com.tellavel.book.storybook.parser.BookParser;
import com.tellavel.book.storybook.parser.StoryParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The jobs run on src/test/assets (page1: one animated object, page2: static objects), read from
 * the assets or, copied there, from the app's private files.
 */
@RunWith(RobolectricTestRunner.class)
public class StoryBookTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * MODE_PRIVATE replaces any existing file of that name, and the text is stored as UTF-8 bytes.
     */
    private void write(String name, String text) throws Exception {
        try (OutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE)) {
            out.write(text.getBytes("UTF-8"));
        }
    }

    /**
     * The names are fixed, so any new asset read with fromAsset false must be added here.
     */
    private void copyAssetsToFiles() throws Exception {
        for (String name : new String[] {"book.json", "page1.json", "page2.json", "red.png", "blue.png"}) {
            try (InputStream in = context.getAssets().open(name);
                 OutputStream out = new FileOutputStream(new File(context.getFilesDir(), name))) {
                in.transferTo(out);
            }
        }
    }

    /**
     * Asserting success here stops the later checks from running against a parser whose fields
     * were never filled.
     */
    private StoryParser parse(String page, boolean fromAsset) {
        StoryParser parser = new StoryParser(context, page, fromAsset);
        assertTrue(parser.parse());
        return parser;
    }

    /**
     * The nine values are compared with a tolerance of 0.001 because rotations such as 45 degrees
     * give sine and cosine values that are not exact floats.
     */
    private static void assertMatrix(Matrix expected, Matrix actual) {
        float[] e = new float[9], a = new float[9];
        expected.getValues(e);
        actual.getValues(a);
        assertArrayEquals(e, a, 0.001f);
    }

    @Test
    public void readsBookFromAssetsAndPrivateFiles() throws Exception {
        List<String> pages = Arrays.asList("page1.json", "page2.json");
        assertEquals(pages, new BookParser(context, "book.json", true).getPages());
        copyAssetsToFiles();
        assertEquals(pages, new BookParser(context, "book.json", false).getPages());
    }

    @Test
    public void unreadableBookGivesNull() throws Exception {
        // A missing book gives null from both sources.
        assertNull(new BookParser(context, "none.json", true).getPages());
        assertNull(new BookParser(context, "none.json", false).getPages());
        // Cut-off JSON, a misspelled key ("pages") and a non-string page entry each give null
        // instead of a partial list.
        write("a.json", "{\"page\": [");
        write("b.json", "{\"pages\": []}");
        write("c.json", "{\"page\": [\"p.json\", 3]}");
        for (String name : new String[] {"a.json", "b.json", "c.json"}) {
            assertNull(name, new BookParser(context, name, false).getPages());
        }
    }

    @Test
    public void parsesStoryFromAssetsAndPrivateFiles() throws Exception {
        copyAssetsToFiles();
        for (boolean fromAsset : new boolean[] {true, false}) {
            StoryParser parser = parse("page1.json", fromAsset);
            assertEquals(Arrays.asList("A fox", "ran"), parser.getSubtitle());
            assertEquals("page1.mp3", parser.audio);
            assertFalse(parser.ads);
            assertEquals(1, parser.storyObjects.size());

            StoryObject obj = parser.storyObjects.get(0);
            assertEquals(3, obj.sprites.size());
            assertEquals(40, obj.sprites.get(0).getWidth());
            assertEquals(80, obj.sprites.get(1).getWidth());
            // A third entry that yields no bitmap is kept as null, so the list still has three
            // entries.
            assertNull(obj.sprites.get(2));
            assertEquals(10, obj.pos.x);
            assertEquals(20, obj.pos.y);
            // Each animation list keeps its own segment boundaries: here the second sprite segment
            // starts one frame before the matrix and paint ones.
            assertEquals(10, obj.animSprites.get(1).startFrame);
            assertEquals(11, obj.animMatrix.get(1).startFrame);
            assertEquals(11, obj.animPaints.get(1).startFrame);
        }
        assertTrue(parse("page2.json", true).ads);
    }

    @Test
    public void badStoryFailsParse() throws Exception {
        String translate = "{\"type\": \"translate\", \"start\": {\"pos\": {\"x\": 0, \"y\": 0}}, "
                + "\"end\": {\"pos\": {\"x\": 0, \"y\": 0}}}";
        String filter = "{\"type\": \"colorfilter\", \"start\": {\"color\": {\"r\": 0, \"g\": 0, \"b\": 0}}, "
                + "\"end\": {\"color\": {\"r\": 0, \"g\": 0, \"b\": 0}}}";
        // This prefix is left open so each case can append its animation list and then close the
        // object, the array and the root.
        String object = "{\"object\": [{\"sprite\": [], \"pos\": {\"x\": 0, \"y\": 0}, ";
        write("malformed.json", "{\"object\": [");
        // Valid JSON with no object list still fails.
        write("noObject.json", "{\"subtitle\": []}");
        // A colorfilter step inside a matrix list, and below a translate step inside a paint list,
        // must fail the parse.
        write("badMatrix.json", object + "\"animMatrix\": [{\"end\": 1, \"matrix\": [" + filter + "]}]}]}");
        write("badPaint.json", object + "\"animPaint\": [{\"end\": 1, \"paint\": [" + translate + "]}]}]}");
        for (String name : new String[] {"malformed.json", "noObject.json", "badMatrix.json", "badPaint.json"}) {
            assertFalse(name, new StoryParser(context, name, false).parse());
        }
    }

    @Test
    public void spriteFollowsFrame() {
        StoryObject obj = parse("page1.json", true).storyObjects.get(0);
        Bitmap first = obj.sprites.get(0), second = obj.sprites.get(1);
        assertSame(first, obj.getSprite(0));
        assertSame(first, obj.getSprite(8));
        assertSame(second, obj.getSprite(9));
        // descending range 1..0 shows startSprite
        assertSame(second, obj.getSprite(19));
        // frames wrap past the last end, 19
        assertSame(first, obj.getSprite(20));
        // The sprite timeline repeats every 20 frames, so frame 20 acts as frame 0 and frame 29 as
        // frame 9.
        assertSame(second, obj.getSprite(29));

        List<StoryObject> still = parse("page2.json", true).storyObjects;
        // A static object keeps its first sprite at any frame, even frame 50. An object with no
        // sprites gives null.
        assertSame(still.get(0).sprites.get(0), still.get(0).getSprite(50));
        assertNull(still.get(1).getSprite(0));
    }

    @Test
    public void matrixFollowsFrame() {
        StoryObject obj = parse("page1.json", true).storyObjects.get(0);
        Matrix expected = new Matrix();
        // The pivot is the object's pos (10, 20). Center 100 is added to both the translation x
        // and the pivot x.
        expected.postTranslate(50 + 100, 25);
        expected.postRotate(45, 10 + 100, 20);
        assertMatrix(expected, obj.getMatrix(5, 100));

        // zero-length segment uses start values; frame 12 wraps to 0
        expected = new Matrix();
        expected.postTranslate(7 + 100, 8);
        assertMatrix(expected, obj.getMatrix(11, 100));
        // Frame 12 wraps to 0 and center is 0 here, so the result is the identity matrix.
        assertMatrix(new Matrix(), obj.getMatrix(12, 0));

        expected = new Matrix();
        expected.postTranslate(5 + 100, 6);
        // The static object on page2 gets its fixed translate (5, 6) plus the center offset.
        assertMatrix(expected, parse("page2.json", true).storyObjects.get(0).getMatrix(3, 100));
    }

    @Test
    public void paintFollowsFrame() {
        StoryObject obj = parse("page1.json", true).storyObjects.get(0);
        LightingColorFilter filter = (LightingColorFilter) obj.getPaint(5).getColorFilter();
        assertEquals(Color.rgb(155, 100, 50), filter.getColorMultiply());
        // The add colour is compared as the raw int 1.
        assertEquals(1, filter.getColorAdd());
        // zero-length segment uses start values
        filter = (LightingColorFilter) obj.getPaint(11).getColorFilter();
        assertEquals(Color.rgb(1, 2, 3), filter.getColorMultiply());

        // An object without an animPaint list has no paint, which ReadBookExample prints as
        // "none".
        assertNull(parse("page2.json", true).storyObjects.get(0).getPaint(0));
    }

    @Test
    public void cleanUpRecyclesSprites() {
        StoryObject obj = parse("page1.json", true).storyObjects.get(0);
        // The two bitmaps are copied out before cleanUp empties obj.sprites. Index 2 is left out
        // because it is null.
        List<Bitmap> sprites = List.copyOf(obj.sprites.subList(0, 2));
        obj.cleanUp();
        for (Bitmap bitmap : sprites) {
            assertTrue(bitmap.isRecycled());
        }
        assertTrue(obj.sprites.isEmpty());
        // After cleanUp no frame returns a recycled bitmap; getSprite gives null.
        assertNull(obj.getSprite(0));
    }
}
