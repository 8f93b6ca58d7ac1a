/*
 * Pairs a Path with the Paint used to draw it; both fields start unset.
 */
package com.teltenex.flashlight.bean;

import android.graphics.Paint;
import android.graphics.Path;

public class DrawPath {
    public Path path;
    public Paint paint;
}
