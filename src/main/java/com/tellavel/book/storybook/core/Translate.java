/*
 * Start and end positions that a matrix animation interpolates between.
 */
package com.tellavel.book.storybook.core;

public class Translate {
    public Vector2 startPos;
    public Vector2 endPos;

    public Translate() {
        startPos = new Vector2();
        endPos = new Vector2();
    }
}
