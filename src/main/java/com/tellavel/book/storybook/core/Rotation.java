/*
 * A rotation pivot point in integer coordinates and an angle in degrees.
 */
package com.tellavel.book.storybook.core;

public class Rotation {
    public Vector2 pivot;
    public float degree;

    public Rotation() {
        pivot = new Vector2();
        degree = 0.0f;
    }
}
