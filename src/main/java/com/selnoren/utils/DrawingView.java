/*
 * A view that keeps all strokes in one Path. A touch-down starts a new subpath, and each move or
 * lift adds a straight segment, after which the whole path is redrawn. The first added segment
 * sets FragmentSignature.isSignatureDrawn, and erase clears the path but leaves that flag as it
 * is.
 */
package com.selnoren.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selnoren.making.FragmentSignature;

/**
 * A pad to sign on with a finger: each stroke is drawn in black on white.
 */
public class DrawingView extends View {

    /**
     * Strokes are never split into separate paths, so every stroke stays drawn until erase.
     */
    private final Path path = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(6);
        setBackgroundColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.moveTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                path.lineTo(event.getX(), event.getY());
                // A tap without movement also sets the flag, because ACTION_UP adds a zero-length
                // segment.
                FragmentSignature.isSignatureDrawn = true;
                break;
            default:
                // Other actions, such as cancel or a second finger, are reported as not handled
                // and draw nothing.
                return false;
        }
        invalidate();
        return true;
    }

    public void erase() {
        path.reset();
        invalidate();
    }
}
