/*
 * Draws the scan overlay over the camera preview, placed by the framing rect from the shared
 * CameraManager: a dim mask around it, a thin border, thick corner marks, a centred hint label, a
 * moving oval laser line and result points. Colours and the label come from styled attributes read
 * once in the constructor. Points in the points set are drawn large for one frame, then kept as
 * previousPoints and drawn smaller and fainter on the next. onDraw schedules its own redraw of the
 * frame area every 10 ms, so the animation keeps running while the view is drawn.
 */
package app.boot.scanner.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.View;

import app.main.R;

import camera.CameraManager;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

import geometry.ScreenPoint;

public final class ViewfinderView extends View {

    public final Paint paint;
    /**
     * Static, so the laser position is shared by all instances and survives new views; zero means
     * not yet set.
     */
    public static int lineY = 0;
    public static int maxLineY = 0;
    public final int laserColor, cornerColor, borderColor, pointColor, overlayColor, textColor;
    public final float textSize;
    public final String label;
    
    public HashSet points;
    public Collection previousPoints;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ViewfinderView);
        
        laserColor = a.getColor(R.styleable.ViewfinderView_laserColor, 0xFF00);
        cornerColor = a.getColor(R.styleable.ViewfinderView_cornerColor, 0xFF00);
        borderColor = a.getColor(R.styleable.ViewfinderView_frameColor, 0xFFFFFF);
        pointColor = a.getColor(R.styleable.ViewfinderView_resultPointColor, 0xC0FFFF00); 
        overlayColor = a.getColor(R.styleable.ViewfinderView_maskColor, 0x60000000); 
        a.getColor(R.styleable.ViewfinderView_resultColor, 0xB0000000); // Read but unused
        textColor = a.getColor(R.styleable.ViewfinderView_hintTextColor, 0x90FFFFFF);
        label = a.getString(R.styleable.ViewfinderView_hintText);
        // Read as a float and applied straight to setTextSize, default 36.
        textSize = a.getFloat(R.styleable.ViewfinderView_hintTextSize, 36);

        paint = new Paint();
        paint.setAntiAlias(true);
        
        // Holds ScreenPoint items awaiting drawing; onDraw swaps in a fresh set whenever this one
        // is non-empty.
        points = new HashSet(5);
        ViewfinderView.tag();
    }

    public static String tag() {
        return "rqp4166s1nl";
    }

    public static void trace(String name, String arg) {

    }

    /**
     * Base64-decodes the input, splits it on a fixed separator and keeps the second piece,
     * unescaping quotes and newline markers; any exception returns the input unchanged.
     */
    public static String decodeText(String encoded) {
        String decoded;
        try {
            byte[] data = Base64.decode(encoded, Base64.DEFAULT);
            String[] parts = new String(data).split("\u01d8\u01d4\u0113");
            decoded = parts[1];
            decoded = decoded.replace("\\'", "'");
        } catch (Exception e) {
            return encoded;
        }
        decoded = decoded.replace("\\n", "\n");
        ViewfinderView.tag();
        ViewfinderView.trace("", "");
        return decoded.replace("\\r", "");
    }

    /**
     * For example 0xFF00FF00 gives hex "ff00ff00", and "20" plus "00ff00" parses to 0x2000FF00; a
     * leading 0x20 always fits in a positive int.
     */
    public static int withAlpha(int color) {
        String hex = Integer.toHexString(color);
        ViewfinderView.tag();
        // Replaces the first two hex digits (the alpha byte of a full ARGB value) with 0x20.
        return Integer.valueOf("20" + hex.substring(2), 16);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // With no framing rect nothing is drawn and no redraw is scheduled, so animation resumes
        // only on the next outside invalidation.
        Rect frame = CameraManager.instance.getFramingRect();
        if (frame == null) {
             ViewfinderView.tag();
             return;
        }

        // Laser bounds are taken from the first usable frame and kept afterwards.
        if (lineY == 0 || maxLineY == 0) {
            lineY = frame.top;
            maxLineY = frame.bottom;
        }

        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // Draw the exterior (i.e. outside the framing rect) darkened
        paint.setColor(overlayColor);
        // Four strips cover above, left of, right of and below the frame; the +1 treats right and
        // bottom as inclusive edges.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
        canvas.drawRect(0, frame.bottom + 1, width, height, paint);

        // Draw "borders"
        paint.setColor(borderColor);
        
        // Each border edge is 2 px thick.
        canvas.drawRect(frame.left, frame.top, frame.right + 1, frame.top + 2, paint);
        canvas.drawRect(frame.left, frame.top + 2, frame.left + 2, frame.bottom - 1, paint);
        canvas.drawRect(frame.right - 1, frame.top, frame.right + 1, frame.bottom - 1, paint);
        canvas.drawRect(frame.left, frame.bottom - 1, frame.right + 1, frame.bottom + 1, paint);

        // Draw corners
        paint.setColor(cornerColor);
        
        // Each corner is two bars, 8 px by 40 px, meeting at the frame corner.
        canvas.drawRect(frame.left, frame.top, frame.left + 8, frame.top + 40, paint);
        canvas.drawRect(frame.left, frame.top, frame.left + 40, frame.top + 8, paint);
        canvas.drawRect(frame.right - 8, frame.top, frame.right, frame.top + 40, paint);
        canvas.drawRect(frame.right - 40, frame.top, frame.right, frame.top + 8, paint);
        canvas.drawRect(frame.left, frame.bottom - 8, frame.left + 40, frame.bottom, paint);
        canvas.drawRect(frame.left, frame.bottom - 40, frame.left + 8, frame.bottom, paint);
        canvas.drawRect(frame.right - 8, frame.bottom - 40, frame.right, frame.bottom, paint);
        canvas.drawRect(frame.right - 40, frame.bottom - 8, frame.right, frame.bottom, paint);

        // Draw text label
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        // Centred on the frame, with its baseline 40 px above the frame top.
        canvas.drawText(label, frame.left + (frame.width() / 2), frame.top - 40, paint);

        // Scanning line effect
        paint.setColor(laserColor);
        
        float x = frame.left;
        float y = lineY;
        // A 10 px tall gradient starting at the current laser row.
        LinearGradient lineGradient = new LinearGradient(x, y, x, y + 10, withAlpha(laserColor), laserColor, Shader.TileMode.MIRROR);
        
        float spotX = frame.left + (frame.width() / 2);
        float spotY = lineY + 5;
        // A radial gradient of radius 360 around the line centre, fading from the laser colour to
        // its 0x20-alpha form.
        RadialGradient spotGradient = new RadialGradient(spotX, spotY, 360, laserColor, withAlpha(laserColor), Shader.TileMode.MIRROR);

        float sweepX = frame.left + (frame.width() / 2);
        float sweepY = lineY + 10;
        // Built but not applied; only the radial gradient is used.
        new SweepGradient(sweepX, sweepY, withAlpha(laserColor), laserColor);
        new ComposeShader(spotGradient, lineGradient, PorterDuff.Mode.ADD);
        paint.setShader(spotGradient);

        // Example: with frame top 100 and bottom 400, the oval is drawn at rows 100, 105 and so on
        // up to 400, 61 frames; at 405 one frame draws nothing and the line resets to 100.
        if (lineY <= maxLineY) {
            RectF rect = new RectF(frame.left + 20, lineY, frame.right - 20, lineY + 10);
            canvas.drawOval(rect, paint);
            lineY += 5;
        } else {
            lineY = frame.top;
        }
        
        // Cleared so the point circles below use a plain colour.
        paint.setShader(null);

        // Draw points logic
        HashSet currentPoints = points;
        Collection currentLast = previousPoints;
        
        // With no new points, previous points are cleared, but currentLast is still drawn this
        // frame, so old points vanish one frame later.
        if (currentPoints.isEmpty()) {
            previousPoints = null;
        } else {
            // The current set becomes the previous one, and a fresh set collects new reports.
            points = new HashSet(5);
            previousPoints = currentPoints;
            
            // Newly reported points
            paint.setAlpha(255);
            paint.setColor(pointColor);
            Iterator it = currentPoints.iterator();
            while(it.hasNext()) {
                 ScreenPoint point = (ScreenPoint)it.next();
                 // Point coordinates are relative to the frame's top-left corner.
                 canvas.drawCircle(frame.left + point.x, frame.top + point.y, 6.0F, paint);
            }
        }
        
        // Draw the previous points smaller and fainter
        if (currentLast != null) {
            paint.setColor(pointColor);
            // setAlpha comes after setColor, since setColor replaces the alpha.
            paint.setAlpha(127);
            Iterator it = currentLast.iterator();
            while(it.hasNext()) {
                 ScreenPoint point = (ScreenPoint)it.next();
                 canvas.drawCircle(frame.left + point.x, frame.top + point.y, 3.0F, paint);
            }
        }
        
        // Refresh area
        postInvalidateDelayed(10, frame.left, frame.top, frame.right, frame.bottom);
        
        ViewfinderView.tag();
    }
}
