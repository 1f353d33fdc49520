/*
 * Per-channel RGB start and end values for an animated color filter.
 */
package com.tellavel.book.storybook.core;

public class ColorFilter {
    public int startR;
    public int startG;
    public int startB;
    public int endR;
    public int endG;
    public int endB;
}
