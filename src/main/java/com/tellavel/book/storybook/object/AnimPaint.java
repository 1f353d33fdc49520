/*
 * One timed segment of paint animation: a frame range plus the ColorFilter entries to interpolate.
 */
package com.tellavel.book.storybook.object;

import java.util.ArrayList;
import java.util.List;

public class AnimPaint {
    public int startFrame;
    public int endFrame;

    public List paints;

    public AnimPaint(int start) {
        this.startFrame = start;
        paints = new ArrayList();
    }
}
