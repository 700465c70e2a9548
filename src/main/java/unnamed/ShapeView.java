/*
 * Draws one geometry figure, chosen by the Figure's type string (circle, rect, triangle,
 * parallelogram or cylinder), scaled to fit the view, with the Figure's label strings around it
 * and a bold prompt that depends on its question string. The constructor builds the six shared
 * paints once, sized in dp and sp through the display density. onMeasure fixes the height from
 * heightUnits. onDraw reads type, question, values and labels on every pass and hands them to the
 * matching branch. Branches change the text alignment of the shared label paints, so each draw
 * sets its own alignment first.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import com.galvatra.child.control.RestrictionAccessibilityService;

import java.util.List;

public final class ShapeView extends View {
    /**
     * Read on every onDraw: type picks the branch, values give the proportions, and labels supply
     * the text.
     */
    public final Figure shape;
    /**
     * Height in dp, turned into pixels in onMeasure; for example, 180 at density 2.0 gives 360 px.
     */
    public final int heightUnits;
    /**
     * Cached so that every stroke width, gap and size below scales with the screen.
     */
    public final float density;

    /**
     * The outline and the dot share one color, and the dashed paint, the bold label and the
     * triangle's arcs share another.
     */
    public final Paint outlinePaint;
    public final Paint fillPaint;
    public final Paint dashedPaint;
    public final Paint dotPaint;
    public final Paint labelPaint;
    public final Paint boldLabelPaint;

    /**
     * The service is passed to View as its Context. Text sizes use scaledDensity, so the user's
     * font-scale setting enlarges labels but not the strokes.
     */
    public ShapeView(RestrictionAccessibilityService service, Figure figure, int heightUnits) {
        super(service);
        this.shape = figure;
        this.heightUnits = heightUnits;
        this.density = getResources().getDisplayMetrics().density;
        float scaledDensity = getResources().getDisplayMetrics().scaledDensity;

        this.outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.outlinePaint.setStyle(Paint.Style.STROKE);
        this.outlinePaint.setStrokeWidth(1.8f * this.density);
        this.outlinePaint.setColor(-12965352);
        this.outlinePaint.setStrokeCap(Paint.Cap.ROUND);
        this.outlinePaint.setStrokeJoin(Paint.Join.ROUND);

        this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.fillPaint.setColor(350777868);

        this.dashedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.dashedPaint.setStyle(Paint.Style.STROKE);
        this.dashedPaint.setStrokeWidth(1.4f * this.density);
        this.dashedPaint.setColor(-1543668);
        // The dashes alternate 4.5 dp drawn and 3.5 dp blank, starting at phase 0.
        this.dashedPaint.setPathEffect(new DashPathEffect(new float[]{4.5f * this.density, 3.5f * this.density}, 0.0f));

        this.dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.dotPaint.setStyle(Paint.Style.FILL);
        this.dotPaint.setColor(-12965352);

        this.labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.labelPaint.setColor(-9742270);
        this.labelPaint.setTextSize(11.5f * scaledDensity);

        this.boldLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.boldLabelPaint.setColor(-1543668);
        this.boldLabelPaint.setTextSize(12.5f * scaledDensity);
        this.boldLabelPaint.setFakeBoldText(true);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width;
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = getResources().getDisplayMetrics().widthPixels;
        } else {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }
        setMeasuredDimension(width, (int) (this.heightUnits * this.density));
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // pad is the horizontal margin and pad2 the vertical one; pad2 also nudges text baselines
        // down so labels sit visually centered.
        float pad = 8.0f * this.density;
        float pad2 = 4.0f * this.density;
        float right = getWidth() - pad;
        float bottom = getHeight() - pad2;
        float innerWidth = right - pad;
        float innerHeight = bottom - pad2;
        // Nothing is drawn when either inner side is under 60 dp; since innerHeight is the view
        // height minus 8 dp, heightUnits must be at least 68.
        if (innerWidth < 60.0f * this.density || innerHeight < 60.0f * this.density) {
            return;
        }
        String figureType = this.shape.type;
        String question = this.shape.question;
        List<?> values = this.shape.values;
        List<?> labels = this.shape.labels;
        // Switching on a null type throws NullPointerException; any other unknown type falls to
        // default and draws nothing.
        switch (figureType) {
            case "circle": {
                // The radius is the smaller of 30% of the width and 40% of the height; for
                // example, a 300×200 inner area gives min(90, 80) = 80.
                float radius = Math.min(innerWidth * 0.3f, 0.4f * innerHeight);
                float centerY = (pad2 + bottom) / 2.0f;
                float centerX = (pad + right) / 2.0f;
                RectF oval = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
                canvas.drawOval(oval, this.fillPaint);
                canvas.drawOval(oval, this.outlinePaint);
                // A dashed radius goes to the right edge from a dot at the center, and the first
                // label is centered pad above the center.
                canvas.drawLine(centerX, centerY, centerX + radius, centerY, this.dashedPaint);
                canvas.drawCircle(centerX, centerY, 2.6f * this.density, this.dotPaint);
                this.labelPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText((String) (labels.size() > 0 ? labels.get(0) : ""), centerX, centerY - pad, this.labelPaint);
                String answer = "";
                // perimeter and circumference both produce the same perimeter prompt.
                if (question.equals("perimeter")) {
                    answer = "周长 = ？";
                } else if (question.equals("area")) {
                    answer = "面积 = ？";
                } else if (question.equals("circumference")) {
                    answer = "周长 = ？";
                } else if (question.equals("volume")) {
                    answer = "体积 = ？";
                }
                if (answer.length() > 0) {
                    // The prompt baseline sits 0.55·r below the center; for r = 80, the offset is
                    // 44 and the chord is 2·√(6400−1936) ≈ 133.6, so the prompt is swapped for a
                    // lone ？ when it is wider than the chord minus 10 dp.
                    float offset = radius * 0.55f;
                    float textY = centerY + offset;
                    float chordSquared = radius * radius - offset * offset;
                    // Width of the circle at the text baseline
                    float chordWidth = (float) Math.sqrt(chordSquared < 0.0f ? 0.0f : chordSquared) * 2.0f;
                    this.boldLabelPaint.setTextAlign(Paint.Align.CENTER);
                    float textWidth = this.boldLabelPaint.measureText(answer);
                    canvas.drawText(answer.length() != 0 && !(textWidth <= chordWidth - 10.0f * this.density) ? "？" : answer, centerX, textY, this.boldLabelPaint);
                }
                break;
            }
            case "rect": {
                // Missing values default to a 4 by 3 rectangle, and values under 1 are raised to 1
                // so the ratios stay finite and positive.
                float widthValue = ((Number) (values.size() > 0 ? values.get(0) : Float.valueOf(4.0f))).floatValue();
                if (widthValue < 1.0f) {
                    widthValue = 1.0f;
                }
                float heightValue = ((Number) (1 < values.size() ? values.get(1) : Float.valueOf(3.0f))).floatValue();
                if (heightValue < 1.0f) {
                    heightValue = 1.0f;
                }
                // The rectangle fits a box of 62%×66% of the inner area while keeping its aspect
                // ratio; for a 300×200 area with values 4 and 3, the box is 186×132, the scaled
                // height 139.5 exceeds 132, so the width becomes 4·132/3 = 176.
                float rectWidth = innerWidth * 0.62f;
                float rectHeight = 0.66f * innerHeight;
                float scaledHeight = rectWidth * heightValue / widthValue;
                if (scaledHeight > rectHeight) {
                    rectWidth = widthValue * rectHeight / heightValue;
                } else {
                    rectHeight = scaledHeight;
                }
                float centerX = (pad + right) / 2.0f;
                // The rectangle is vertically centered and then lifted by pad2 to leave room for
                // the label below it.
                float top = (pad2 + bottom) / 2.0f - rectHeight / 2.0f - pad2;
                float left = centerX - rectWidth / 2.0f;
                float rectBottom = rectHeight + top;
                RectF rect = new RectF(left, top, left + rectWidth, rectBottom);
                float corner = 2.0f * this.density;
                canvas.drawRoundRect(rect, corner, corner, this.fillPaint);
                canvas.drawRoundRect(rect, corner, corner, this.outlinePaint);
                this.labelPaint.setTextAlign(Paint.Align.CENTER);
                String firstLabel = (String) (labels.size() > 0 ? labels.get(0) : "");
                // The first label is centered 15 dp below the bottom edge.
                float lineGap = 15.0f * this.density;
                canvas.drawText(firstLabel, centerX, lineGap + rectBottom, this.labelPaint);
                // The side label goes left of the rectangle when there is room, otherwise inside it
                if (left - pad > 58.0f * this.density) {
                    this.labelPaint.setTextAlign(Paint.Align.RIGHT);
                    // When there is room, the label is right-aligned 6 dp left of the edge at
                    // mid-height.
                    canvas.drawText((String) (1 < labels.size() ? labels.get(1) : ""), left - 6.0f * this.density, (top + rectBottom) / 2.0f + pad2, this.labelPaint);
                } else {
                    this.labelPaint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawText((String) (1 < labels.size() ? labels.get(1) : ""), 6.0f * this.density + left, lineGap + top, this.labelPaint);
                }
                String answer;
                // Only area and perimeter give a prompt here; circumference or volume give none.
                if (!question.equals("area") && !question.equals("perimeter")) {
                    answer = "";
                } else if (question.equals("area")) {
                    answer = "面积 = ？";
                } else {
                    answer = "周长 = ？";
                }
                if (answer.length() > 0) {
                    // The prompt must be strictly narrower than the rectangle minus 10 dp;
                    // measureText does not depend on alignment, so measuring before setting it is
                    // fine.
                    boolean fits = this.boldLabelPaint.measureText(answer) < rectWidth - 10.0f * this.density;
                    this.boldLabelPaint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(fits ? answer : "？", centerX, (top + rectBottom) / 2.0f + pad2, this.boldLabelPaint);
                }
                break;
            }
            case "triangle": {
                // Missing angles default to 60°. angleC has a floor of 5°, which keeps sin C away
                // from zero; when A+B exceeds 175, the drawn shape no longer matches the given
                // angles exactly.
                float angleA = AppIntegrityGuard.clampDimension(((Number) (values.size() > 0 ? values.get(0) : Float.valueOf(60.0f))).floatValue());
                float angleB = AppIntegrityGuard.clampDimension(((Number) (1 < values.size() ? values.get(1) : Float.valueOf(60.0f))).floatValue());
                float angleC = 180.0f - angleA - angleB;
                if (angleC < 5.0f) {
                    angleC = 5.0f;
                }
                double radiansA = Math.toRadians(angleA);
                double radiansB = Math.toRadians(angleB);
                double radiansC = Math.toRadians(angleC);
                // Apex position relative to a base of length 1 (law of sines)
                double sideRatio = Math.sin(radiansB) / Math.sin(radiansC);
                // With the base running from (0,0) to (1,0), the apex is at (cos A, sin
                // A)·sinB/sinC, so 60/60/60 gives (0.5, 0.866). An obtuse A makes apexX negative;
                // for A=120 and B=30, apexX is −0.5 and spanX is 1.5.
                double apexX = Math.cos(radiansA) * sideRatio;
                double spanX = Math.max(1.0d, apexX) - Math.min(0.0d, apexX);
                double apexY = Math.sin(radiansA) * sideRatio;
                // The floor keeps the height divisor below from reaching zero.
                if (apexY < 0.05d) {
                    apexY = 0.05d;
                }
                // The base length is chosen so the horizontal span fits 74% of the width and the
                // height fits 62% of the height.
                float baseLength = Math.min(innerWidth * 0.74f / (float) spanX, innerHeight * 0.62f / (float) apexY);
                double baseLengthD = baseLength;
                float triangleHeight = (float) (apexY * baseLengthD);
                // The span is centered on the view, and the subtraction moves the base right when
                // the apex overhangs it; for a center of 150, spanX 1.5, apexX −0.5 and base 100,
                // leftX = 150−75+50 = 125, with the apex at 75.
                float leftX = (pad + right) / 2.0f - (float) (spanX * baseLengthD) / 2.0f - (float) Math.min(0.0d, apexX) * baseLength;
                // The baseline lies half the triangle's height below the center, which centers the
                // triangle vertically.
                float baseY = triangleHeight / 2.0f + (pad2 + bottom) / 2.0f;
                float peakX = leftX + (float) (apexX * baseLengthD);
                float peakY = baseY - triangleHeight;
                Path path = new Path();
                path.moveTo(leftX, baseY);
                float rightX = leftX + baseLength;
                path.lineTo(rightX, baseY);
                path.lineTo(peakX, peakY);
                path.close();
                canvas.drawPath(path, this.fillPaint);
                canvas.drawPath(path, this.outlinePaint);
                // The arc radius at A is 20% of the base, capped at 26 dp; the arc at B is further
                // capped at 22 dp.
                float arcRadiusA = Math.min(baseLength * 0.2f, 26.0f * this.density);
                RectF arcRectA = new RectF(leftX - arcRadiusA, baseY - arcRadiusA, leftX + arcRadiusA, baseY + arcRadiusA);
                // Copies of outlinePaint are restyled here so the shared outline paint keeps its
                // width and color.
                Paint arcPaint = new Paint(this.outlinePaint);
                arcPaint.setStrokeWidth(1.2f * this.density);
                arcPaint.setColor(-1543668);
                // Canvas angles run clockwise with y pointing down, so sweeping from −A to 0
                // traces the interior angle at the left corner, and sweeping B from 180° does the
                // same at the right corner.
                canvas.drawArc(arcRectA, -angleA, angleA, false, arcPaint);
                float arcRadiusB = Math.min(arcRadiusA, 22.0f * this.density);
                RectF arcRectB = new RectF(rightX - arcRadiusB, baseY - arcRadiusB, rightX + arcRadiusB, baseY + arcRadiusB);
                Paint arcPaint2 = new Paint(this.outlinePaint);
                arcPaint2.setStrokeWidth(1.2f * this.density);
                arcPaint2.setColor(-1543668);
                canvas.drawArc(arcRectB, 180.0f, angleB, false, arcPaint2);
                double halfA = Math.toRadians((double) angleA / 2.0d);
                this.labelPaint.setTextAlign(Paint.Align.CENTER);
                String firstLabel = (String) (labels.size() > 0 ? labels.get(0) : "");
                float labelGap = 15.0f * this.density;
                float distanceA = labelGap + arcRadiusA;
                // Each angle label sits on its angle's bisector, 15 dp beyond the arc, nudged down
                // by pad2.
                canvas.drawText(firstLabel, (float) Math.cos(halfA) * distanceA + leftX, baseY - distanceA * (float) Math.sin(halfA) + pad2, this.labelPaint);
                double halfB = Math.toRadians((double) angleB / 2.0d);
                String secondLabel = (String) (1 < labels.size() ? labels.get(1) : "");
                float distanceB = labelGap + arcRadiusB;
                canvas.drawText(secondLabel, rightX - (float) Math.cos(halfB) * distanceB, baseY - distanceB * (float) Math.sin(halfB) + pad2, this.labelPaint);
                // Only the angle question draws a ？, 20 dp below the apex and inside the top
                // corner.
                if (question.equals("angle")) {
                    this.boldLabelPaint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText("？", peakX, 20.0f * this.density + peakY, this.boldLabelPaint);
                }
                break;
            }
            case "parallelogram": {
                // Missing values default to a base of 10 and a height of 5.
                float baseValue = ((Number) (values.size() > 0 ? values.get(0) : Float.valueOf(10.0f))).floatValue();
                if (baseValue < 1.0f) {
                    baseValue = 1.0f;
                }
                float heightValue = ((Number) (1 < values.size() ? values.get(1) : Float.valueOf(5.0f))).floatValue();
                if (heightValue < 1.0f) {
                    heightValue = 1.0f;
                }
                // The height starts at 62% of the inner height. slant, the top edge's horizontal
                // shift, is 20% of the width capped at 46 dp.
                float shapeHeight = innerHeight * 0.62f;
                float slant = Math.min(innerWidth * 0.2f, 46.0f * this.density);
                float scaledBase = shapeHeight * baseValue / heightValue;
                float baseLength = 0.7f * innerWidth - slant;
                // For a 300×200 area at density 1, with values 10 and 5: the height is 124, the
                // slant 46, and the scaled base 248 exceeds 210−46 = 164, so the height shrinks to
                // 5·164/10 = 82.
                if (scaledBase > baseLength) {
                    shapeHeight = heightValue * baseLength / baseValue;
                } else {
                    baseLength = scaledBase;
                }
                float centerX = (pad + right) / 2.0f;
                float top = (pad2 + bottom) / 2.0f - shapeHeight / 2.0f - 6.0f * this.density;
                float shapeBottom = top + shapeHeight;
                // The full drawn width, base plus slant, is centered horizontally.
                float left = centerX - (baseLength + slant) / 2.0f;
                Path path2 = new Path();
                float topLeft = left + slant;
                // The top edge starts slant to the right of the bottom-left corner, which makes
                // the sides lean right.
                path2.moveTo(topLeft, top);
                float topRight = topLeft + baseLength;
                path2.lineTo(topRight, top);
                path2.lineTo(left + baseLength, shapeBottom);
                path2.lineTo(left, shapeBottom);
                path2.close();
                canvas.drawPath(path2, this.fillPaint);
                canvas.drawPath(path2, this.outlinePaint);
                // A dashed height line drops straight down from the top-left corner, with a square
                // right-angle mark drawn at its foot.
                canvas.drawLine(topLeft, top, topLeft, shapeBottom, this.dashedPaint);
                // Right-angle mark at the foot of the height line
                float markSize = 7.0f * this.density;
                float markY = shapeBottom - markSize;
                float markX = topLeft + markSize;
                canvas.drawLine(topLeft, markY, markX, markY, this.dashedPaint);
                canvas.drawLine(markX, markY, markX, shapeBottom, this.dashedPaint);
                this.labelPaint.setTextAlign(Paint.Align.CENTER);
                // The first label is centered under the midpoint of the bottom edge.
                canvas.drawText((String) (labels.size() > 0 ? labels.get(0) : ""), baseLength / 2.0f + left, 15.0f * this.density + shapeBottom, this.labelPaint);
                this.labelPaint.setTextAlign(Paint.Align.LEFT);
                float labelGap = 5.0f * this.density;
                float textX = labelGap + topLeft;
                float textY = shapeHeight * 0.3f + top + pad2;
                String secondLabel = (String) (1 < labels.size() ? labels.get(1) : "");
                // The second label goes to the right of the height line if it ends before the
                // top-right corner, less 30% of the slant and pad2; otherwise it is right-aligned
                // to the left of the line.
                if (this.labelPaint.measureText(secondLabel) + textX < topRight - slant * 0.3f - pad2) {
                    canvas.drawText(secondLabel, textX, textY, this.labelPaint);
                } else {
                    this.labelPaint.setTextAlign(Paint.Align.RIGHT);
                    canvas.drawText(secondLabel, topLeft - labelGap, textY, this.labelPaint);
                }
                String answer = "";
                if (question.equals("area")) {
                    answer = "面积 = ？";
                } else if (question.equals("perimeter")) {
                    answer = "周长 = ？";
                } else if (question.equals("circumference")) {
                    answer = "周长 = ？";
                } else if (question.equals("volume")) {
                    answer = "体积 = ？";
                }
                if (answer.length() > 0) {
                    this.boldLabelPaint.setTextAlign(Paint.Align.CENTER);
                    float textWidth = this.boldLabelPaint.measureText(answer);
                    // The prompt is centered over the shape's horizontal middle, 78% of the way
                    // down, and is replaced by ？ if it is wider than 72% of the base.
                    canvas.drawText(answer.length() != 0 && !(textWidth <= baseLength * 0.72f) ? "？" : answer, slant / 2.0f + centerX, shapeHeight * 0.78f + top, this.boldLabelPaint);
                }
                break;
            }
            case "cylinder": {
                // Missing values default to 3 and 5, and only their ratio affects the body height.
                float diameterValue = ((Number) (values.size() > 0 ? values.get(0) : Float.valueOf(3.0f))).floatValue();
                if (diameterValue < 1.0f) {
                    diameterValue = 1.0f;
                }
                float heightValue = ((Number) (1 < values.size() ? values.get(1) : Float.valueOf(5.0f))).floatValue();
                if (heightValue < 1.0f) {
                    heightValue = 1.0f;
                }
                // rimHeight is the half-height of the elliptical rims, 30% of the radius.
                float radius = Math.min(innerWidth * 0.28f, 0.34f * innerHeight);
                float rimHeight = 0.3f * radius;
                float bodyHeight = 0.56f * innerHeight;
                // The body height is the height-to-diameter ratio times the diameter times 0.55;
                // values 3 and 5 with r = 60 give 110. It is capped at 56% of the inner height and
                // floored at 30 dp.
                float scaledHeight = heightValue / diameterValue * (radius * 2.0f) * 0.55f;
                if (!(scaledHeight > bodyHeight)) {
                    bodyHeight = scaledHeight;
                }
                float minBodyHeight = 30.0f * this.density;
                if (bodyHeight < minBodyHeight) {
                    bodyHeight = minBodyHeight;
                }
                float centerX = (pad + right) / 2.0f;
                // The body plus both rims are centered vertically, then shifted down by pad2.
                float topY = (pad2 + bottom) / 2.0f - (rimHeight * 2.0f + bodyHeight) / 2.0f + pad2;
                float bottomY = topY + bodyHeight;
                float leftX = centerX - radius;
                canvas.drawLine(leftX, topY, leftX, bottomY, this.outlinePaint);
                float rightX = centerX + radius;
                canvas.drawLine(rightX, topY, rightX, bottomY, this.outlinePaint);
                // The top rim is a full outlined ellipse straddling topY.
                canvas.drawOval(new RectF(leftX, topY - rimHeight, rightX, topY + rimHeight), this.outlinePaint);
                float rimTop = bottomY - rimHeight;
                float rimBottom = bottomY + rimHeight;
                // Front half of the bottom rim is solid, the hidden back half dashed
                canvas.drawArc(new RectF(leftX, rimTop, rightX, rimBottom), 0.0f, 180.0f, false, this.outlinePaint);
                canvas.drawArc(new RectF(leftX, rimTop, rightX, rimBottom), 180.0f, 180.0f, false, this.dashedPaint);
                // A dashed axis and a dashed top radius meet at a dot marking the top center.
                canvas.drawLine(centerX, topY, centerX, bottomY, this.dashedPaint);
                canvas.drawLine(centerX, topY, rightX, topY, this.dashedPaint);
                canvas.drawCircle(centerX, topY, 2.4f * this.density, this.dotPaint);
                this.labelPaint.setTextAlign(Paint.Align.LEFT);
                String firstLabel = (String) (labels.size() > 0 ? labels.get(0) : "");
                float labelGap = 6.0f * this.density;
                float textX = labelGap + rightX;
                // The first label starts 6 dp right of the right wall, but is pulled left so it
                // ends 2 dp inside the right margin.
                float maxTextX = right - this.labelPaint.measureText(firstLabel) - 2.0f * this.density;
                canvas.drawText(firstLabel, textX > maxTextX ? maxTextX : textX, pad2 + topY, this.labelPaint);
                this.labelPaint.setTextAlign(Paint.Align.RIGHT);
                String secondLabel = (String) (1 < labels.size() ? labels.get(1) : "");
                float middleY = (topY + bottomY) / 2.0f + pad2;
                // The second label is right-aligned 6 dp left of the left wall, at mid-height.
                canvas.drawText(secondLabel, leftX - labelGap, middleY, this.labelPaint);
                // Only the volume question draws the prompt, and it is not checked against the
                // width.
                if (question.equals("volume")) {
                    this.boldLabelPaint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText("体积 = ？", centerX, middleY, this.boldLabelPaint);
                }
                break;
            }
            default:
                break;
        }
    }
}
