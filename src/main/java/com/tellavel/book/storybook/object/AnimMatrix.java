/*
 * One timed segment of transform animation: a frame range plus a list of Translate or Rotate
 * entries that are applied in list order.
 */
package com.tellavel.book.storybook.object;

import java.util.ArrayList;
import java.util.List;

public class AnimMatrix {
    public static final int TYPE_TRANSLATE = 0;
    public static final int TYPE_ROTATE = 1;

    public int startFrame;
    public int endFrame;

    public int type;
    public List matrix;

    public AnimMatrix(int start) {
        startFrame = start;
        matrix = new ArrayList();
    }
}
