/*
 * Renders a book from local disk for visual checking rather than asserting anything, under
 * Robolectric with native graphics so the bitmaps hold real pixels. It copies every file beside
 * the book into the app's private files, then parses the book and its pages from there with
 * fromAsset false. For each page that parses, it draws every object onto a white 800x600 bitmap
 * for each requested frame and writes a PNG. The sprites of a page are recycled only after all of
 * that page's frames have been drawn.
 */
package com.tellavel.book.storybook;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.tellavel.book.storybook.object.StoryObject;
import com.tellavel.book.storybook.parser.BookParser;
import com.tellavel.book.storybook.parser.StoryParser;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Example, not a test: does a reader app's part for a book of one's own and draws its frames to
 * target/example/<page>-<frame>.png. Run as
 * mvn -q test -Dtest=ReadBookExample -Dbook=path/to/book.json [-Dframes=0,10,20] [-Dcenter=0]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadBookExample {

    @Test
    public void readBook() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The book property is required; without it the File constructor gets null and throws
        // NullPointerException. Making the path absolute gives a bare name such as book.json a
        // parent folder to copy from.
        File book = new File(System.getProperty("book")).getAbsoluteFile();
        // With no -Dframes only frame 0 is drawn. Items are trimmed later, so "0, 10" works, but a
        // non-number throws NumberFormatException.
        String[] frames = System.getProperty("frames", "0").split(",");
        // This value is passed to getMatrix and shifts drawn x positions by that many pixels; the
        // tests show center 100 adding 100 to both translation and pivot x.
        int center = Integer.parseInt(System.getProperty("center", "0"));
        File outDir = new File("target/example");
        outDir.mkdirs();

        // The book's folder becomes the app's private files.
        for (File file : book.getParentFile().listFiles(File::isFile)) {
            // Only regular files are copied, so subfolders are skipped. REPLACE_EXISTING lets a
            // rerun overwrite the copies from the last run.
            Files.copy(file.toPath(), new File(context.getFilesDir(), file.getName()).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        }

        // Only the file name is passed because the book is now read from private files, where the
        // copy has the same name.
        List<String> pages = new BookParser(context, book.getName(), false).getPages();
        if (pages == null) {
            System.out.println(book + ": cannot be read");
            return;
        }

        for (String page : pages) {
            StoryParser parser = new StoryParser(context, page, false);
            boolean parsed = parser.parse();
            System.out.println(page + ": parse " + parsed + ", subtitle " + parser.getSubtitle() + ", audio "
                    + parser.audio + ", ads " + parser.ads + ", objects " + parser.storyObjects.size());
            // A page that fails to parse is still reported above but gets no PNGs.
            if (!parsed) {
                continue;
            }

            for (String frameText : frames) {
                int frame = Integer.parseInt(frameText.trim());
                Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawColor(Color.WHITE);

                // Objects are drawn in list order, so later ones paint over earlier ones.
                for (int i = 0; i < parser.storyObjects.size(); ++i) {
                    StoryObject obj = parser.storyObjects.get(i);
                    Bitmap sprite = obj.getSprite(frame);
                    Matrix matrix = obj.getMatrix(frame, center);
                    Paint paint = obj.getPaint(frame);
                    float[] values = new float[9];
                    matrix.getValues(values);
                    // A null paint means the object has no colour filter. Masking with 0xFFFFFF
                    // drops the alpha byte, so Color.rgb(155, 100, 50) prints as #9B6432.
                    String filter = paint == null ? "none" : String.format("#%06X",
                            ((LightingColorFilter) paint.getColorFilter()).getColorMultiply() & 0xFFFFFF);
                    System.out.println("  frame " + frame + ", object " + i + ": sprite "
                            + (sprite == null ? "none" : obj.sprites.indexOf(sprite)) + ", matrix "
                            + Arrays.toString(values) + ", filter " + filter);
                    // An object can have no sprite at a frame; it is still logged but not drawn.
                    if (sprite != null) {
                        canvas.drawBitmap(sprite, matrix, paint);
                    }
                }

                // The trailing .json is stripped, so page1.json at frame 10 becomes page1-10.png;
                // a repeated frame overwrites its file.
                File png = new File(outDir, page.replaceFirst("\\.json$", "") + "-" + frame + ".png");
                try (FileOutputStream stream = new FileOutputStream(png)) {
                    // PNG is lossless, so the quality argument of 100 has no effect.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                }
                System.out.println("  wrote " + png);
            }

            // cleanUp recycles the sprites and empties the list, so it must run after the last
            // frame of the page.
            for (StoryObject obj : parser.storyObjects) {
                obj.cleanUp();
            }
        }
    }
}
