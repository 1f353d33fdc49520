/*
 * One timed segment that maps a frame range onto a range of sprite indices.
 */
package com.tellavel.book.storybook.object;

public class AnimSprite {
    public int startFrame;
    public int endFrame;
    public int startSprite;
    public int endSprite;

    public AnimSprite(int start) {
        startFrame = start;
    }
}
