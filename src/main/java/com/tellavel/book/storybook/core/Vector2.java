/*
 * A mutable integer 2D point; the no-argument constructor gives the origin.
 */
package com.tellavel.book.storybook.core;

public class Vector2 {
    public int x;
    public int y;

    public Vector2() {
        this.x = 0;
        this.y = 0;
    }

    public Vector2(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
