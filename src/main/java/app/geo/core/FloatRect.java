/*
 * Abstract holder for a rectangle's four float edges as public fields.
 */
package app.geo.core;

public abstract class FloatRect {
    public float b;
    public float l;
    public float r;
    public float t;
}
