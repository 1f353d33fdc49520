/*
 * Holds the start and end rotation that a matrix animation interpolates between.
 */
package com.tellavel.book.storybook.core;

public class Rotate {
    public Rotation startRot;
    public Rotation endRot;

    public Rotate() {
        startRot = new Rotation();
        endRot = new Rotation();
    }
}
