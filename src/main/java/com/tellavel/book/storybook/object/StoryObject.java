/*
 * Works out, for a given frame number, what an animated story object should draw: which bitmap,
 * which transform matrix and which paint. Each of the three animation lists holds segments whose
 * frame ranges are chained from zero. Each getter wraps the frame at the last segment's end, picks
 * the first segment whose end is not before the frame, and interpolates that segment's start and
 * end values linearly. With no segments, the sprite falls back to the first bitmap, the matrix to
 * the static position and the paint to null, and cleanUp releases the bitmaps once drawing is
 * over.
 */
package com.tellavel.book.storybook.object;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.tellavel.book.storybook.core.ColorFilter;
import com.tellavel.book.storybook.core.Rotate;
import com.tellavel.book.storybook.core.Rotation;
import com.tellavel.book.storybook.core.Translate;
import com.tellavel.book.storybook.core.Vector2;

import java.util.ArrayList;
import java.util.List;

public class StoryObject {
    /**
     * Decoded images addressed by the sprite indices in AnimSprite; an entry is null when its
     * image failed to load.
     */
    public List<Bitmap> sprites = new ArrayList<Bitmap>();
    public List<AnimSprite> animSprites = new ArrayList<AnimSprite>();
    public List<AnimMatrix> animMatrix = new ArrayList<AnimMatrix>();
    public List<AnimPaint> animPaints = new ArrayList<AnimPaint>();
    /**
     * Static placement, used by getMatrix only when the object has no matrix animation.
     */
    public Vector2 pos;
    public Rotation rotate = null;


    /**
     * Returns null when there are no sprites at all; without sprite animation it always shows the
     * first bitmap.
     */
    public Bitmap getSprite(int frame) {
        if (sprites.size() == 0) {
            return null; // guard clause for unexpected misuse.
        }

        // The wrap length is the last segment's end plus one, so with segments ending at 9 and 19
        // the cycle is 20 frames long and frame 25 plays as frame 5.
        if (animSprites.size() > 0) {
            // In case if we exceed total frame, we will reset
            frame = frame % (animSprites.get(animSprites.size() - 1).endFrame + 1);

            Bitmap spr = null;
            // Segments are ordered and chained, so the first one whose end reaches the frame
            // contains it: frame 12 with segments 0..9 and 10..19 picks the second one, at offset
            // 2.
            for (AnimSprite anim : animSprites) {
                if (anim.endFrame >= frame) {
                    float curFrame = frame - (float) anim.startFrame;
                    float deltaFrame = (float) anim.endFrame - anim.startFrame;
                    float num = (anim.endSprite - anim.startSprite);

                    // The index advances linearly and truncates. Sprites 0..4 over frames 0..9 at
                    // frame 5 give 0 + 4*5/9 = 2.2, so sprite 2; the last frame reaches endSprite.
                    // Equal or descending ranges, and one-frame segments, show startSprite only.
                    if (num > 0 && deltaFrame > 0) {
                        float frameNum = (float) anim.startSprite + (num * curFrame / deltaFrame);
                        spr = sprites.get((int)frameNum);
                    } else {
                        spr = sprites.get(anim.startSprite);
                    }

                    break;
                }
            }

            // After the wrap, the last segment always reaches a non-negative frame, so spr has
            // been set by this point.
            return spr;
        }

        return sprites.get(0);
    }

    /**
     * Builds the transform for one frame; center is added to every x coordinate, both positions
     * and pivots, which shifts the object sideways while y is left unchanged.
     */
    public Matrix getMatrix(int frame, int center) {
        Matrix mat = new Matrix();

        if (animMatrix.size() != 0) {
            // In case if we exceed total frame, we will reset
            frame = frame % (animMatrix.get(animMatrix.size() - 1).endFrame + 1);

            // Picks the segment the same way getSprite does, after wrapping the frame at the last
            // segment's end.
            for (AnimMatrix anim : animMatrix) {
                if (anim.endFrame >= frame) {
                    float curFrame = frame - anim.startFrame;
                    float deltaFrame = (float) anim.endFrame - anim.startFrame;

                    // ratio runs from 0 on the segment's first frame to 1 on its last, so frames
                    // 10..20 at frame 15 give 0.5.
                    if (deltaFrame > 0) {
                        float ratio = (curFrame / deltaFrame);
                        // Entries are post-concatenated in list order, so a translate listed
                        // before a rotate is then turned about the rotate's pivot; reordering
                        // entries in the story data changes the result.
                        for (int i = 0; i < anim.matrix.size(); i++) {
                            Object entry = anim.matrix.get(i);

                            if (entry instanceof Translate) {
                                Translate trans = (Translate) entry;
                                // Example: x going from 0 to 100 at ratio 0.25 gives 25, and with
                                // center 40 the object is translated to 65.
                                float curPosX = trans.startPos.x + ((trans.endPos.x - trans.startPos.x) * ratio);
                                float curPosY = trans.startPos.y + ((trans.endPos.y - trans.startPos.y) * ratio);
                                mat.postTranslate(curPosX + center, curPosY);
                            } else if (entry instanceof Rotate) {
                                Rotate rot = (Rotate) entry;
                                float curPivotX = rot.startRot.pivot.x + ((rot.endRot.pivot.x - rot.startRot.pivot.x) * ratio);
                                float curPivotY = rot.startRot.pivot.y + ((rot.endRot.pivot.y - rot.startRot.pivot.y) * ratio);
                                // The angle interpolates linearly too, so 0 to 90 at ratio 0.5
                                // rotates by 45 degrees about a pivot that is itself moving
                                // between its two points.
                                float curDeg = rot.startRot.degree + ((rot.endRot.degree - rot.startRot.degree) * ratio);
                                mat.postRotate(curDeg, curPivotX + center, curPivotY);
                            }
                        }
                    } else {
                        // A segment whose start equals its end would divide by zero, so only the
                        // start values are applied here.
                        for (int i = 0; i < anim.matrix.size(); i++) {
                            Object entry = anim.matrix.get(i);

                            if (entry instanceof Translate) {
                                Translate trans = (Translate) entry;
                                mat.postTranslate(trans.startPos.x + center, trans.startPos.y);
                            } else if (entry instanceof Rotate) {
                                Rotate rot = (Rotate) entry;
                                mat.postRotate(rot.startRot.degree, rot.startRot.pivot.x + center, rot.startRot.pivot.y);
                            }
                        }
                    }

                    break;
                }
            }
        } else {
            // Without matrix animation the object is just placed at pos, shifted by center on x.
            mat.postTranslate(pos.x + center, pos.y);
        }


        return mat;
    }

    /**
     * Returns null when the object has no paint animation, leaving the choice of paint to the
     * caller; otherwise it returns a new Paint whose color filter matches the frame.
     */
    public Paint getPaint(int frame) {
        Paint paint = null;

        if (animPaints.size() > 0) {
            paint = new Paint();

            // In case if we exceed total frame, we will reset
            frame = frame % (animPaints.get(animPaints.size() - 1).endFrame + 1);

            for (AnimPaint anim : animPaints) {
                // Same segment choice as getSprite and getMatrix, on the frame wrapped at the last
                // paint segment's end.
                if (anim.endFrame >= frame) {
                    float curFrame = frame - (float) anim.startFrame;
                    float deltaFrame = anim.endFrame - (float) anim.startFrame;

                    if (deltaFrame > 0) {
                        float ratio = (curFrame / deltaFrame);

                        for (int i = 0; i < anim.paints.size(); i++) {
                            Object entry = anim.paints.get(i);

                            if (entry instanceof ColorFilter) {
                                ColorFilter filter = (ColorFilter) entry;
                                // Each channel interpolates and then truncates: red going from 255
                                // to 0 at ratio 0.5 gives 127.
                                int r = (int) (filter.startR + ((filter.endR - filter.startR) * ratio));
                                int g = (int) (filter.startG + ((filter.endG - filter.startG) * ratio));
                                int b = (int) (filter.startB + ((filter.endB - filter.startB) * ratio));
                                // The interpolated color becomes the multiply color of a
                                // LightingColorFilter, which scales each channel of the drawn
                                // sprite. Every ColorFilter entry replaces the filter set before
                                // it, so the last entry in a segment wins.
                                paint.setColorFilter(new LightingColorFilter(Color.rgb(r, g, b), 1));
                            }
                        }
                    } else {
                        // No Animation. Just do what we have set.
                        for (int i = 0; i < anim.paints.size(); i++) {
                            Object entry = anim.paints.get(i);

                            if (entry instanceof ColorFilter) {
                                ColorFilter filter = (ColorFilter) entry;
                                paint.setColorFilter(new LightingColorFilter(Color.rgb(filter.startR, filter.startG, filter.startB), 1));
                            }
                        }
                    }

                    break;
                }
            }
        }

        return paint;
    }

    /**
     * Recycles every loaded bitmap and empties the list; afterwards getSprite returns null, so
     * call this only once the object will no longer be drawn.
     */
    public void cleanUp() {
        for (Bitmap bitmap : sprites) {
            // A sprite that failed to load is stored as null.
            if (bitmap != null) {
                bitmap.recycle();
            }
        }

        sprites.clear();
    }
}
