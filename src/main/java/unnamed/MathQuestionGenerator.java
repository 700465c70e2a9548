/*
 * Generates one multiple-choice arithmetic question per call to generate, with the kind field,
 * fixed at construction, choosing the question type. Each branch reads the level from the first
 * argument and an AbstractRandom from the second, casts the inherited receiver to
 * QuestionGenerator, draws operands from the random source, and computes the answer and a set of
 * option strings. It passes these to the static QuestionGenerator.buildQuestion together with a
 * topic label, the level, a type id, the random source, an optional Figure and a trailing int.
 * Kinds 24 to 28 run the same pattern in private helpers. Apart from kind and the receiver,
 * nothing is kept between calls.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Builds one kind of multiple-choice arithmetic question, chosen by the field kind; any kind
 * without its own case falls through to the "div_1" branch. The first seven constructor arguments
 * go unchanged to TemplateBase.
 */
public final class MathQuestionGenerator extends TemplateBase implements Operation {
    /**
     * Read on every generate call and never changed after the constructor. The switch matches 0
     * through 28 to their own branches, with 24 to 28 going through private helpers, and sends
     * every other value, negative ones included, to the default branch.
     */
    public final int kind;

    /**
     * kind is the only argument this class keeps for itself. It fixes for good which
     * branch generate() runs for this instance.
     */
    public MathQuestionGenerator(int arity, Object receiver, Class owner, String name, String signature, int flags, int unused, int kind) {
        // The receiver passed here must be a QuestionGenerator by the time generate runs, since
        // every branch casts it to that type and would throw ClassCastException otherwise.
        super(arity, receiver, owner, name, signature, flags, unused);
        this.kind = kind;
    }

    /**
     * Builds a one-digit times-table question: both factors come from nextIntInRange(2, 10) and
     * the answer is their product. The four distractors add the left factor, subtract it, add the
     * right factor and add one. With left 3 and right 4 the answer is 12 and the options are 15,
     * 9, 16 and 13.
     */
    private final Object buildMulTable(Object levelObj, Object randomObj) {
        // The level may arrive as any boxed Number. In this method it is only forwarded to
        // buildQuestion and does not size the operands.
        int level = ((Number) levelObj).intValue();
        String[] options = new String[4];
        AbstractRandom random = (AbstractRandom) randomObj;
        // Cast of the receiver kept by TemplateBase; the same cast appears in every branch.
        QuestionGenerator generator = (QuestionGenerator) this.receiver;
        int left = random.nextIntInRange(2, 10);
        int right = random.nextIntInRange(2, 10);
        int product = left * right;
        String question = left + " \u00d7 " + right + " = \uff1f";
        String answer = String.valueOf(product);
        options[0] = String.valueOf(product + left);
        options[1] = String.valueOf(product - left);
        options[2] = String.valueOf(right + product);
        options[3] = String.valueOf(product + 1);
        // Figure-free questions pass null for the figure and 384 as the last argument. Branches
        // that draw a shape pass a Figure with 128, and the negative-number branch passes 256.
        return QuestionGenerator.buildQuestion(generator, question, answer, ListFactory.listOf(options),
                "\u8868\u5185\u4e58\u6cd5", level, "mul_table", random, null, 384);
    }

    /**
     * Builds a division question by multiplying a drawn divisor and quotient, so the dividend
     * always divides evenly and the answer is the quotient. With divisor 4 and quotient 6 the
     * question shows 24 divided by 4, the answer is 6, and the options are 7, 5, 10 and 20.
     */
    private final Object buildDivTable(Object levelObj, Object randomObj) {
        int level = ((Number) levelObj).intValue();
        String[] options = new String[4];
        AbstractRandom random = (AbstractRandom) randomObj;
        QuestionGenerator generator = (QuestionGenerator) this.receiver;
        int divisor = random.nextIntInRange(2, 10);
        int quotient = random.nextIntInRange(2, 10);
        int dividend = divisor * quotient;
        String question = dividend + " \u00f7 " + divisor + " = \uff1f";
        String answer = String.valueOf(quotient);
        options[0] = String.valueOf(quotient + 1);
        options[1] = String.valueOf(quotient - 1);
        options[2] = String.valueOf(quotient + divisor);
        // This distractor is the dividend less one divisor, which equals divisor times (quotient
        // minus one).
        options[3] = String.valueOf(dividend - divisor);
        return QuestionGenerator.buildQuestion(generator, question, answer, ListFactory.listOf(options),
                "\u8868\u5185\u9664\u6cd5", level, "div_table", random, null, 384);
    }

    /**
     * Builds either a two-digit subtraction or a two-digit addition question. The first operand's
     * upper bound is level * 10 + 50, so level 1 gives 60 and level 3 gives 80, while the second
     * operand's range stays fixed.
     */
    private final Object buildAddSub100(Object levelObj, Object randomObj) {
        int level = ((Number) levelObj).intValue();
        AbstractRandom random = (AbstractRandom) randomObj;
        QuestionGenerator generator = (QuestionGenerator) this.receiver;
        int first = random.nextIntInRange(11, level * 10 + 50);
        int second = random.nextIntInRange(11, 40);
        // Subtraction is chosen only when first exceeds second and a coin flip agrees. Because of
        // the short-circuit, nextBoolean is drawn only when first > second, so the number of
        // values taken from random differs between cases. When first is not larger, the question
        // is always addition, so no negative difference is shown.
        if (first > second && random.nextBoolean()) {
            String question = first + " - " + second + " = \uff1f";
            String[] options = new String[4];
            // With first 45 and second 20 the answer is 25 and the options are 26, 24, 65 and 35.
            int difference = first - second;
            String answer = String.valueOf(difference);
            options[0] = String.valueOf(difference + 1);
            options[1] = String.valueOf(difference - 1);
            options[2] = String.valueOf(first + second);
            options[3] = String.valueOf(difference + 10);
            return QuestionGenerator.buildQuestion(generator, question, answer, ListFactory.listOf(options),
                    "\u4e24\u4f4d\u6570\u51cf\u6cd5", level, "add_sub_100", random, null, 384);
        }
        String question = first + " + " + second + " = \uff1f";
        String[] options = new String[4];
        // With first 15 and second 30 the answer is 45 and the options are 46, 44, 55 and 15, the
        // last being the absolute difference.
        int sum = first + second;
        String answer = String.valueOf(sum);
        options[0] = String.valueOf(sum + 1);
        options[1] = String.valueOf(sum - 1);
        options[2] = String.valueOf(sum + 10);
        options[3] = String.valueOf(Math.abs(first - second));
        return QuestionGenerator.buildQuestion(generator, question, answer, ListFactory.listOf(options),
                "\u4e24\u4f4d\u6570\u52a0\u6cd5", level, "add_sub_100", random, null, 384);
    }

    /**
     * Builds a metres-to-centimetres question whose answer is meters * 100. The distractors use
     * the decimetre value (meters * 10), meters * 1000, the answer plus 10, and the decimetre
     * value plus 100. With 3 metres the answer is 300 and the options are 30, 3000, 310 and 130.
     */
    private final Object buildLengthConvert(Object levelObj, Object randomObj) {
        int level = ((Number) levelObj).intValue();
        String[] options = new String[4];
        AbstractRandom random = (AbstractRandom) randomObj;
        QuestionGenerator generator = (QuestionGenerator) this.receiver;
        // The metre count from nextIntInRange(2, 9) is the only random draw in this method.
        int meters = random.nextIntInRange(2, 9);
        String question = meters + " \u7c73 = \uff1f\u5398\u7c73";
        int centimeters = meters * 100;
        String answer = String.valueOf(centimeters);
        int decimeters = meters * 10;
        options[0] = String.valueOf(decimeters);
        options[1] = String.valueOf(meters * 1000);
        options[2] = String.valueOf(centimeters + 10);
        options[3] = String.valueOf(decimeters + 100);
        return QuestionGenerator.buildQuestion(generator, question, answer, ListFactory.listOf(options),
                "\u957f\u5ea6\u5355\u4f4d\u6362\u7b97", level, "length_convert", random, null, 384);
    }

    /**
     * Builds a three-digit by one-digit multiplication; the left factor's range starts at 105 and
     * the right factor's at 3. With left 120 and right 5 the answer is 600 and the first three
     * options are 720, 480 and 60.
     */
    private final Object buildMul3x1(Object levelObj, Object randomObj) {
        int level = ((Number) levelObj).intValue();
        String[] options = new String[4];
        AbstractRandom random = (AbstractRandom) randomObj;
        QuestionGenerator generator = (QuestionGenerator) this.receiver;
        int left = random.nextIntInRange(105, 900);
        int right = random.nextIntInRange(3, 10);
        String question = left + " \u00d7 " + right + " = \uff1f";
        int product = left * right;
        String answer = String.valueOf(product);
        options[0] = String.valueOf(product + left);
        options[1] = String.valueOf(product - left);
        // Integer division truncates, so a product of 605 gives the distractor 60.
        options[2] = String.valueOf(product / 10);
        options[3] = String.valueOf((right + 1) * left);
        return QuestionGenerator.buildQuestion(generator, question, answer, ListFactory.listOf(options),
                "\u591a\u4f4d\u6570\u4e58\u4e00\u4f4d\u6570", level, "mul_3x1", random, null, 384);
    }

    /**
     * Takes the level as a Number in obj and the random source as an AbstractRandom in obj2, and
     * returns whatever buildQuestion returns for the chosen kind. Passing other types throws
     * ClassCastException. Every branch draws its values from obj2 during the call.
     */
    @Override
    public final Object generate(Object obj, Object obj2) {
        // The receiver is read once here and then cast inside each branch that needs it.
        Object target = this.receiver;
        switch (this.kind) {
            case 0: {
                int level = ((Number) obj).intValue();
                String[] options = new String[4];
                AbstractRandom random = (AbstractRandom) obj2;
                QuestionGenerator generator = (QuestionGenerator) target;
                // Width is drawn first because length's bound depends on it. Adding width to a
                // draw whose lower bound is 1 and whose upper bound is 15 - width keeps length
                // above width and caps it near 15.
                int width = random.nextIntInRange(3, 10);
                int length = random.nextIntInRange(1, 15 - width) + width;
                String question = "\u4e00\u4e2a\u957f\u65b9\u5f62\u7684\u957f\u662f " + length + " cm\uff0c\u5bbd\u662f " + width
                        + " cm\uff0c\u5b83\u7684\u9762\u79ef\u662f\u591a\u5c11\u5e73\u65b9\u5398\u7c73\uff1f";
                // With width 4 and length 7 the area is 28 and the options are 22 (the perimeter),
                // 11 (half the perimeter), 56 and 35.
                int area = length * width;
                String answer = String.valueOf(area);
                int sideSum = length + width;
                options[0] = String.valueOf(sideSum * 2);
                options[1] = String.valueOf(sideSum);
                options[2] = String.valueOf(area * 2);
                options[3] = String.valueOf(area + length);
                List optionList = ListFactory.listOf(options);
                String[] labels = new String[2];
                // The figure gets the two side lengths as floats in length-then-width order,
                // matching the order of the labels built next, with "rect" as the shape and "area"
                // as the asked quantity.
                List sizes = ListFactory.listOf(new Float[]{(float) length, (float) width});
                labels[0] = StringFormatter.format(length, "\u957f ", " cm");
                labels[1] = StringFormatter.format(width, "\u5bbd ", " cm");
                List labelList = ListFactory.listOf(labels);
                return QuestionGenerator.buildQuestion(generator, question, answer, optionList,
                        "\u957f\u65b9\u5f62\u7684\u9762\u79ef", level, "rect_area", random,
                        new Figure("rect", sizes, labelList, "area"), 128);
            }
            case 1: {
                int level = ((Number) obj).intValue();
                String[] options = new String[4];
                AbstractRandom random = (AbstractRandom) obj2;
                QuestionGenerator generator = (QuestionGenerator) target;
                // All three fractions share one denominator, so the sum needs only the numerators;
                // each numerator's upper bound is the denominator itself.
                int denominator = random.nextIntInRange(4, 10);
                int firstNumerator = random.nextIntInRange(1, denominator);
                int secondNumerator = random.nextIntInRange(1, denominator);
                String question = firstNumerator + "/" + denominator + " + " + secondNumerator + "/" + denominator
                        + " = \uff1f\uff08\u7ed3\u679c\u5316\u6210\u6700\u7b80\u5206\u6570\uff09";
                int numeratorSum = firstNumerator + secondNumerator;
                // With denominator 6 and numerators 1 and 3, the numerator sum is 4, so the answer
                // is reducedFraction(4, 6). The options come from (4, 12), (3, 6), (5, 6) and (10,
                // 6): doubling the denominator, multiplying the numerators, adding one, and adding
                // a whole.
                String answer = QuestionGenerator.reducedFraction(numeratorSum, denominator);
                options[0] = QuestionGenerator.reducedFraction(numeratorSum, denominator * 2);
                options[1] = QuestionGenerator.reducedFraction(firstNumerator * secondNumerator, denominator);
                options[2] = QuestionGenerator.reducedFraction(numeratorSum + 1, denominator);
                options[3] = QuestionGenerator.reducedFraction(numeratorSum + denominator, denominator);
                return QuestionGenerator.buildQuestion(generator, question, answer, ListFactory.listOf(options),
                        "\u540c\u5206\u6bcd\u5206\u6570\u52a0\u6cd5", level, "frac_basic", random, null, 384);
            }
            case 2: {
                int level = ((Number) obj).intValue();
                String[] options = new String[4];
                AbstractRandom random = (AbstractRandom) obj2;
                QuestionGenerator generator = (QuestionGenerator) target;
                int firstAngle = random.nextIntInRange(30, 80);
                // The second angle's upper bound 160 - firstAngle shrinks as the first angle
                // grows, so the third angle, 180 minus the two, stays above 20 whenever the draw
                // stays under that bound.
                int secondAngle = random.nextIntInRange(30, 160 - firstAngle);
                int remaining = 180 - firstAngle;
                // With angles 50 and 60, remaining is 130 and the answer is 70 degrees, with
                // options 80, 110, 130 and 60 degrees.
                int thirdAngle = remaining - secondAngle;
                String question = "\u4e00\u4e2a\u4e09\u89d2\u5f62\u4e2d\uff0c\u4e24\u4e2a\u89d2\u5206\u522b\u662f " + firstAngle
                        + "\u00b0 \u548c " + secondAngle
                        + "\u00b0\uff0c\u7b2c\u4e09\u4e2a\u89d2\u662f\u591a\u5c11\u5ea6\uff1f";
                String answer = thirdAngle + "\u00b0";
                // Java evaluates + left to right, so thirdAngle + 10 is summed as ints before the
                // degree sign is appended. The same holds for the sum and the difference on the
                // following lines.
                options[0] = thirdAngle + 10 + "\u00b0";
                options[1] = firstAngle + secondAngle + "\u00b0";
                options[2] = remaining + "\u00b0";
                options[3] = thirdAngle - 10 + "\u00b0";
                List optionList = ListFactory.listOf(options);
                String[] labels = new String[2];
                // The figure gets only the two given angles with matching labels, leaving the
                // third angle for the learner to find.
                List angles = ListFactory.listOf(new Float[]{(float) firstAngle, (float) secondAngle});
                labels[0] = firstAngle + "\u00b0";
                labels[1] = secondAngle + "\u00b0";
                List labelList = ListFactory.listOf(labels);
                return QuestionGenerator.buildQuestion(generator, question, answer, optionList,
                        "\u4e09\u89d2\u5f62\u5185\u89d2\u548c", level, "angle_triangle", random,
                        new Figure("triangle", angles, labelList, "angle"), 128);
            }
            case 3: {
                int level = ((Number) obj).intValue();
                // This branch builds three distractors rather than four.
                String[] options = new String[3];
                AbstractRandom random = (AbstractRandom) obj2;
                QuestionGenerator generator = (QuestionGenerator) target;
                int thousands = random.nextIntInRange(11, 99);
                // Multiplication binds before concatenation, so the question starts with the full
                // number, for example 35000 for thousands 35.
                String question = thousands * 1000
                        + " \u6539\u5199\u6210\u7528\u300c\u4e07\u300d\u4f5c\u5355\u4f4d\u7684\u6570\u662f\uff1f";
                // Widening to double makes the divisions below floating-point: 35 / 10.0 gives
                // 3.5, where integer division would give 3.
                double thousandsValue = thousands;
                String answer = QuestionGenerator.formatNumber(thousandsValue / 10.0) + "\u4e07";
                // For thousands 35 the answer is built from formatNumber(3.5). The options are
                // built from 35, 350 and formatNumber(0.35), each with the same unit suffix as the
                // answer.
                options[0] = thousands + "\u4e07";
                options[1] = thousands * 10 + "\u4e07";
                options[2] = QuestionGenerator.formatNumber(thousandsValue / 100.0) + "\u4e07";
                return QuestionGenerator.buildQuestion(generator, question, answer, ListFactory.listOf(options),
                        "\u5927\u6570\u7684\u6539\u5199", level, "big_number", random, null, 384);
            }
            case 4: {
                int level = ((Number) obj).intValue();
                String[] options = new String[4];
                AbstractRandom random = (AbstractRandom) obj2;
                QuestionGenerator generator = (QuestionGenerator) target;
                int left = random.nextIntInRange(2, 10);
                int right = random.nextIntInRange(2, 10);
                int addend = random.nextIntInRange(5, 40);
                String question = addend + " + " + left + " \u00d7 " + right + " = \uff1f";
                // The answer follows operator precedence, multiplying first and then adding the
                // addend. With addend 10, left 3 and right 4 the answer is 22 and the options are
                // 52, 17, 25 and 120.
                int result = left * right + addend;
                String answer = String.valueOf(result);
                int wrongSum = addend + left;
                // This distractor adds before multiplying, (addend + left) * right, which is the
                // strict left-to-right reading of the expression.
                options[0] = String.valueOf(wrongSum * right);
                options[1] = String.valueOf(wrongSum + right);
                options[2] = String.valueOf(result + left);
                options[3] = String.valueOf(addend * left * right);
                return QuestionGenerator.buildQuestion(generator, question, answer, ListFactory.listOf(options),
                        "\u56db\u5219\u6df7\u5408\u8fd0\u7b97", level, "mixed_ops", random, null, 384);
            }
            case 5: {
                int level = ((Number) obj).intValue();
                String[] options = new String[4];
                AbstractRandom random = (AbstractRandom) obj2;
                QuestionGenerator generator = (QuestionGenerator) target;
                // The first factor is held as whole tenths so the shown decimal has one place;
                // tenths 25 stands for 2.5.
                int tenths = random.nextIntInRange(2, 60);
                int factor = random.nextIntInRange(2, 10);
                // tenths * factor is an int product and is widened to double only after
                // multiplying, so it is exact. With tenths 25 and factor 4 it is 100.0, and the
                // answer is formatNumber(10.0).
                double scaledProduct = tenths * factor;
                double product = scaledProduct / 10.0;
                String question = QuestionGenerator.formatNumber(tenths / 10.0) + " \u00d7 " + factor + " = \uff1f";
                String answer = QuestionGenerator.formatNumber(product);
                // The distractors shift the decimal point by one place either way or add 0.1 to
                // the answer. All of them go through formatNumber, which decides how each double
                // is printed.
                options[0] = QuestionGenerator.formatNumber(scaledProduct / 100.0);
                options[1] = QuestionGenerator.formatNumber(scaledProduct * 1.0);
                options[2] = QuestionGenerator.formatNumber(0.1 + product);
                options[3] = QuestionGenerator.formatNumber(product * 10.0);
                return QuestionGenerator.buildQuestion(generator, question, answer, ListFactory.listOf(options),
                        "\u5c0f\u6570\u4e58\u6cd5", level, "decimal_mul", random, null, 384);
            }
            case 6: {
                int level = ((Number) obj).intValue();
                String[] options = new String[4];
                AbstractRandom random = (AbstractRandom) obj2;
                QuestionGenerator generator = (QuestionGenerator) target;
                int divisor = random.nextIntInRange(2, 10);
                int tenths = random.nextIntInRange(2, 60);
                // The dividend is built as quotient times divisor, so the division comes out exact
                // in tenths. With divisor 3 and tenths 12 the dividend is 3.6 and the answer is
                // formatNumber(1.2).
                double dividend = tenths * divisor / 10.0;
                String question = QuestionGenerator.formatNumber(dividend) + " \u00f7 " + divisor + " = \uff1f";
                double tenthsValue = tenths;
                double quotient = tenthsValue / 10.0;
                String answer = QuestionGenerator.formatNumber(quotient);
                // The distractors are the dividend itself, the quotient with its point shifted
                // left or dropped, and the quotient plus 0.1.
                options[0] = QuestionGenerator.formatNumber(dividend);
                options[1] = QuestionGenerator.formatNumber(tenthsValue / 100.0);
                options[2] = QuestionGenerator.formatNumber(quotient + 0.1);
                options[3] = QuestionGenerator.formatNumber(tenthsValue * 1.0);
                return QuestionGenerator.buildQuestion(generator, question, answer, ListFactory.listOf(options),
                        "\u5c0f\u6570\u9664\u6cd5", level, "decimal_div", random, null, 384);
            }
            case 7: {
                int level = ((Number) obj).intValue();
                String[] options = new String[4];
                AbstractRandom random = (AbstractRandom) obj2;
                QuestionGenerator generator = (QuestionGenerator) target;
                int unknown = random.nextIntInRange(2, 40);
                int addend = random.nextIntInRange(2, 40);
                // total is built from the unknown, so x in x + addend = total is exactly unknown.
                // With unknown 15 and addend 8 the question shows total 23, and the options are
                // 23, 7, 16 and 31.
                int total = unknown + addend;
                String question = "\u89e3\u65b9\u7a0b\uff1ax + " + addend + " = " + total + "\uff0cx = \uff1f";
                String answer = String.valueOf(unknown);
                options[0] = String.valueOf(total);
                // This distractor goes negative whenever addend exceeds unknown; for example, 5 -
                // 20 gives -15.
                options[1] = String.valueOf(unknown - addend);
                options[2] = String.valueOf(unknown + 1);
                options[3] = String.valueOf(addend * 2 + unknown);
                return QuestionGenerator.buildQuestion(generator, question, answer, ListFactory.listOf(options),
                        "\u7b80\u6613\u65b9\u7a0b", level, "simple_equation", random, null, 384);
            }
            case 8: {
                int level = ((Number) obj).intValue();
                String[] options = new String[4];
                AbstractRandom random = (AbstractRandom) obj2;
                QuestionGenerator generator = (QuestionGenerator) target;
                int base = random.nextIntInRange(3, 20);
                int height = random.nextIntInRange(2, 15);
                String question = "\u4e00\u4e2a\u5e73\u884c\u56db\u8fb9\u5f62\u7684\u5e95\u662f " + base
                        + " cm\uff0c\u9ad8\u662f " + height
                        + " cm\uff0c\u9762\u79ef\u662f\u591a\u5c11\u5e73\u65b9\u5398\u7c73\uff1f";
                // With base 6 and height 4 the area is 24 and the options are 12, 20, 10 and 48.
                int area = base * height;
                String answer = String.valueOf(area);
                // Integer division truncates, so an odd area such as 15 gives 7 here.
                options[0] = String.valueOf(area / 2);
                int sideSum = base + height;
                options[1] = String.valueOf(sideSum * 2);
                options[2] = String.valueOf(sideSum);
                options[3] = String.valueOf(area * 2);
                List optionList = ListFactory.listOf(options);
                String[] labels = new String[2];
                // Base and height go to the figure as floats in that order, matching the order of
                // the labels.
                List sizes = ListFactory.listOf(new Float[]{(float) base, (float) height});
                labels[0] = StringFormatter.format(base, "\u5e95 ", " cm");
                labels[1] = StringFormatter.format(height, "\u9ad8 ", " cm");
                List labelList = ListFactory.listOf(labels);
                return QuestionGenerator.buildQuestion(generator, question, answer, optionList,
                        "\u5e73\u884c\u56db\u8fb9\u5f62\u7684\u9762\u79ef", level, "parallelogram_area", random,
                        new Figure("parallelogram", sizes, labelList, "area"), 128);
            }
            case 9: {
                int level = ((Number) obj).intValue();
                AbstractRandom random = (AbstractRandom) obj2;
                QuestionGenerator generator = (QuestionGenerator) target;
                int first = random.nextIntInRange(2, 13);
                int second = random.nextIntInRange(2, 13);
                // The nudge keeps the two numbers different: equal values below 12 move up by one,
                // and equal values of 12 or more move down. So 7 and 7 become 7 and 8, and 12 and
                // 12 become 12 and 11.
                if (second == first) {
                    if (second < 12) {
                        second++;
                    } else {
                        second--;
                    }
                }
                int product = first * second;
                // Euclid's algorithm for the greatest common divisor
                int current = Math.abs(first);
                int remainder = Math.abs(second);
                int gcd;
                // Each pass saves the current value in gcd before taking the next remainder, so
                // gcd holds the last nonzero value when current reaches 0. For 4 and 6 the pairs
                // go (4,6), (6,4), (4,2), (2,0), leaving gcd 2.
                while (true) {
                    gcd = current;
                    current = remainder;
                    if (current == 0) {
                        break;
                    }
                    remainder = gcd % current;
                }
                // gcd is zero only when both inputs are zero, and this guard keeps the lcm
                // division from throwing ArithmeticException in that case.
                int divisor = gcd != 0 ? gcd : 1;
                String[] options = new String[4];
                // For 4 and 6, the product 24 divided by gcd 2 gives lcm 12, and the options are
                // 24, 10, 16 and 8.
                int lcm = product / divisor;
                String question = first + " \u548c " + second + " \u7684\u6700\u5c0f\u516c\u500d\u6570\u662f\uff1f";
                String answer = String.valueOf(lcm);
                options[0] = String.valueOf(product);
                options[1] = String.valueOf(second + first);
                options[2] = String.valueOf(lcm + first);
                options[3] = String.valueOf(lcm - first);
                return QuestionGenerator.buildQuestion(generator, question, answer, ListFactory.listOf(options),
                        "\u6700\u5c0f\u516c\u500d\u6570", level, "factor_multiple", random, null, 384);
            }
            case 10: {
                int level = ((Number) obj).intValue();
                AbstractRandom random = (AbstractRandom) obj2;
                QuestionGenerator generator = (QuestionGenerator) target;
                // first's upper bound grows with level but stays below 20, so the range for second
                // is never empty.
                int first = random.nextIntInRange(2, Math.min(level * 3 + 9, 20));
                // The bound 21 - first ties second to first, so the sum stays within 20.
                int second = random.nextIntInRange(1, 21 - first);
                QuizQuestion quizQuestion;
                // A coin flip picks addition or subtraction. Both use the same two numbers and the
                // same type id; only the topic label differs.
                if (random.nextBoolean()) {
                    String question = first + " + " + second + " = \uff1f";
                    String[] options = new String[4];
                    // With first 8 and second 6 the answer is 14 and the options are 15, 13, 24
                    // and 2.
                    int sum = first + second;
                    String answer = String.valueOf(sum);
                    options[0] = String.valueOf(sum + 1);
                    options[1] = String.valueOf(sum - 1);
                    options[2] = String.valueOf(sum + 10);
                    options[3] = String.valueOf(Math.abs(first - second));
                    quizQuestion = QuestionGenerator.buildQuestion(generator, question, answer, ListFactory.listOf(options),
                            "20 \u4ee5\u5185\u52a0\u6cd5", level, "add_sub_20", random, null, 384);
                } else {
                    String[] options = new String[4];
                    // Ordering by max and min keeps the difference non-negative whichever number
                    // was drawn larger. With 12 and 3 the question shows 12 - 3, the answer is 9,
                    // and the options are 10, 8, 15 and 19.
                    int max = Math.max(first, second);
                    int min = Math.min(first, second);
                    String question = max + " - " + min + " = \uff1f";
                    int difference = max - min;
                    String answer = String.valueOf(difference);
                    options[0] = String.valueOf(difference + 1);
                    options[1] = String.valueOf(difference - 1);
                    options[2] = String.valueOf(max + min);
                    options[3] = String.valueOf(difference + 10);
                    quizQuestion = QuestionGenerator.buildQuestion(generator, question, answer, ListFactory.listOf(options),
                            "20 \u4ee5\u5185\u51cf\u6cd5", level, "add_sub_20", random, null, 384);
                }
                return quizQuestion;
            }
            case 11: {
                int level = ((Number) obj).intValue();
                AbstractRandom random = (AbstractRandom) obj2;
                QuestionGenerator generator = (QuestionGenerator) target;
                int firstDenominator = random.nextIntInRange(2, 9);
                int secondDenominator = random.nextIntInRange(2, 9);
                // This is the same nudge as in the common-multiple branch but with threshold 8, so
                // the two denominators differ. It runs before the numerators are drawn, so each
                // numerator's bound uses the final denominator.
                if (secondDenominator == firstDenominator) {
                    if (secondDenominator < 8) {
                        secondDenominator++;
                    } else {
                        secondDenominator--;
                    }
                }
                String[] options = new String[4];
                int firstNumerator = random.nextIntInRange(1, firstDenominator);
                int secondNumerator = random.nextIntInRange(1, secondDenominator);
                // The sum uses the product of the denominators as the common denominator rather
                // than the least one, leaving reducedFraction to simplify. For 1/2 + 1/3 the
                // numerator is 1*3 + 1*2 = 5 over 6, and the options come from (2, 5), (5, 12),
                // (1, 6) and (6, 6).
                int numerator = secondNumerator * firstDenominator + firstNumerator * secondDenominator;
                int commonDenominator = firstDenominator * secondDenominator;
                String question = firstNumerator + "/" + firstDenominator + " + " + secondNumerator + "/" + secondDenominator
                        + " = \uff1f\uff08\u7ed3\u679c\u5316\u6210\u6700\u7b80\u5206\u6570\uff09";
                String answer = QuestionGenerator.reducedFraction(numerator, commonDenominator);
                // This distractor adds the numerators and the denominators separately.
                options[0] = QuestionGenerator.reducedFraction(firstNumerator + secondNumerator, firstDenominator + secondDenominator);
                options[1] = QuestionGenerator.reducedFraction(numerator, commonDenominator * 2);
                options[2] = QuestionGenerator.reducedFraction(firstNumerator * secondNumerator, commonDenominator);
                options[3] = QuestionGenerator.reducedFraction(numerator + 1, commonDenominator);
                return QuestionGenerator.buildQuestion(generator, question, answer, ListFactory.listOf(options),
                        "\u5f02\u5206\u6bcd\u5206\u6570\u52a0\u6cd5", level, "frac_add", random, null, 384);
            }
            case 12: {
                String[] options = new String[4];
                int level = ((Number) obj).intValue();
                AbstractRandom random = (AbstractRandom) obj2;
                QuestionGenerator generator = (QuestionGenerator) target;
                // Both denominators range up to level * 2 + 6, so level 1 allows up to 8 and level
                // 3 up to 12.
                int limit = level * 2 + 6;
                int firstDenominator = random.nextIntInRange(3, limit);
                int firstNumerator = random.nextIntInRange(1, firstDenominator);
                int secondDenominator = random.nextIntInRange(3, limit);
                int secondNumerator = random.nextIntInRange(1, secondDenominator);
                int numerator = firstNumerator * secondNumerator;
                int denominator = firstDenominator * secondDenominator;
                // reduceFraction returns a Pair whose first and second are read as numerator and
                // denominator. The answer is formatted from them with formatFraction, and two
                // distractors nudge this reduced pair by one.
                Pair reduced = QuestionGenerator.reduceFraction(numerator, denominator);
                int reducedNumerator = ((Number) reduced.first).intValue();
                int reducedDenominator = ((Number) reduced.second).intValue();
                String answer = QuestionGenerator.formatFraction(reducedNumerator, reducedDenominator);
                String question = firstNumerator + "/" + firstDenominator + " \u00d7 " + secondNumerator + "/" + secondDenominator
                        + " = \uff1f\uff08\u7ed3\u679c\u5316\u6210\u6700\u7b80\u5206\u6570\uff09";
                // For 2/3 × 3/4 the raw product is 6 over 12, so this distractor uses (6, 13). The
                // last distractor uses (3*3, 2*4), that is (9, 8), which inverts the first
                // fraction before multiplying.
                options[0] = QuestionGenerator.reducedFraction(numerator, denominator + 1);
                options[1] = QuestionGenerator.reducedFraction(reducedNumerator + 1, reducedDenominator);
                options[2] = QuestionGenerator.reducedFraction(reducedNumerator, reducedDenominator + 1);
                options[3] = QuestionGenerator.reducedFraction(firstDenominator * secondNumerator, firstNumerator * secondDenominator);
                return QuestionGenerator.buildQuestion(generator, question, answer, ListFactory.listOf(options),
                        "\u5206\u6570\u4e58\u6cd5", level, "fraction_mul", random, null, 384);
            }
            case 13: {
                String[] options = new String[4];
                int level = ((Number) obj).intValue();
                AbstractRandom random = (AbstractRandom) obj2;
                QuestionGenerator generator = (QuestionGenerator) target;
                int limit = level * 2 + 6;
                int firstDenominator = random.nextIntInRange(3, limit);
                int firstNumerator = random.nextIntInRange(1, firstDenominator);
                // The second denominator's range starts at 2, while the first one's starts at 3.
                int secondDenominator = random.nextIntInRange(2, limit);
                int secondNumerator = random.nextIntInRange(1, secondDenominator);
                // Division is done by multiplying by the reciprocal, so a/b ÷ c/d becomes (a*d)
                // over (b*c). For 1/3 ÷ 1/2 the pair given to reduceFraction is (2, 3).
                Pair reduced = QuestionGenerator.reduceFraction(firstNumerator * secondDenominator,
                        firstDenominator * secondNumerator);
                int reducedNumerator = ((Number) reduced.first).intValue();
                int reducedDenominator = ((Number) reduced.second).intValue();
                String answer = QuestionGenerator.formatFraction(reducedNumerator, reducedDenominator);
                String question = firstNumerator + "/" + firstDenominator + " \u00f7 " + secondNumerator + "/" + secondDenominator
                        + " = \uff1f\uff08\u7ed3\u679c\u5316\u6210\u6700\u7b80\u5206\u6570\uff09";
                // This distractor multiplies straight across instead of inverting the divisor. The
                // last distractor pairs each fraction's own terms as (a*b, c*d).
                options[0] = QuestionGenerator.reducedFraction(firstNumerator * secondNumerator, firstDenominator * secondDenominator);
                options[1] = QuestionGenerator.reducedFraction(reducedNumerator + 1, reducedDenominator);
                options[2] = QuestionGenerator.reducedFraction(reducedNumerator, reducedDenominator + 1);
                options[3] = QuestionGenerator.reducedFraction(firstNumerator * firstDenominator, secondNumerator * secondDenominator);
                return QuestionGenerator.buildQuestion(generator, question, answer, ListFactory.listOf(options),
                        "\u5206\u6570\u9664\u6cd5", level, "fraction_div", random, null, 384);
            }
            case 14: {
                String[] options = new String[4];
                int level = ((Number) obj).intValue();
                AbstractRandom random = (AbstractRandom) obj2;
                QuestionGenerator generator = (QuestionGenerator) target;
                // The price is a multiple of 50 whose ceiling grows with level: nextIntInRange(2,
                // level * 3 + 5) times 50.
                int price = random.nextIntInRange(2, level * 3 + 5) * 50;
                // The discount digit is one of 9, 8, 7, 6 and 5, chosen by pickOne using the same
                // random source.
                int discount = ((Number) CollectionUtils.pickOne(ListFactory.listOf(new Integer[]{9, 8, 7, 6, 5}), random)).intValue();
                // price * discount is an int product divided by 10.0, so with price 200 and
                // discount 8 the sale price is 160.0.
                double salePrice = price * discount / 10.0;
                String question = "\u4e00\u4ef6\u5546\u54c1\u539f\u4ef7 " + price + " \u5143\uff0c\u6253 " + discount
                        + " \u6298\u51fa\u552e\uff0c\u73b0\u4ef7\u662f\u591a\u5c11\u5143\uff1f";
                String answer = QuestionGenerator.formatNumber(salePrice);
                double priceValue = price;
                // For price 200 and discount 8 the options come from 200.0 (the full price) and
                // 40.0 (the amount taken off). The other two come from 192.0 (the price minus the
                // digit) and 180.0 (the sale price plus a tenth of the price).
                options[0] = QuestionGenerator.formatNumber(priceValue);
                options[1] = QuestionGenerator.formatNumber((10 - discount) * price / 10.0);
                options[2] = QuestionGenerator.formatNumber(priceValue - discount);
                options[3] = QuestionGenerator.formatNumber(priceValue * 0.1 + salePrice);
                return QuestionGenerator.buildQuestion(generator, question, answer, ListFactory.listOf(options),
                        "\u767e\u5206\u6570\u00b7\u6298\u6263", level, "percent_discount", random, null, 384);
            }
            case 15: {
                String[] options = new String[4];
                int level = ((Number) obj).intValue();
                AbstractRandom random = (AbstractRandom) obj2;
                QuestionGenerator generator = (QuestionGenerator) target;
                // The radius ceiling is level * 2 + 4.
                int radius = random.nextIntInRange(2, level * 2 + 4);
                String question = StringFormatter.format(radius, "\u4e00\u4e2a\u5706\u7684\u534a\u5f84\u662f ",
                        " cm\uff0c\u5b83\u7684\u5468\u957f\u662f\u591a\u5c11 cm\uff1f\uff08\u03c0 \u53d6 3.14\uff09");
                double radiusValue = radius;
                // 6.28 is twice the 3.14 that the question names, so this is 2 × 3.14 × r. With
                // radius 5 the answer comes from 31.4, and the distractors from 78.5 (the area),
                // 37.68 (radius 6), 15.7 (half) and 157.0. Being doubles, these values may differ
                // from the decimals in their last bits before formatNumber prints them.
                double circumference = radiusValue * 6.28;
                String answer = QuestionGenerator.formatNumber(circumference);
                double halfCircumference = radiusValue * 3.14;
                options[0] = QuestionGenerator.formatNumber(halfCircumference * radiusValue);
                options[1] = QuestionGenerator.formatNumber((radius + 1) * 6.28);
                options[2] = QuestionGenerator.formatNumber(halfCircumference);
                options[3] = QuestionGenerator.formatNumber(circumference * radiusValue);
                List optionList = ListFactory.listOf(options);
                // A circle figure carries a single size, the radius, and a single label such as "r
                // = 5 cm".
                List sizes = DiagnosticsHelper.singletonList((float) radius);
                List labels = DiagnosticsHelper.singletonList("r = " + radius + " cm");
                return QuestionGenerator.buildQuestion(generator, question, answer, optionList,
                        "\u5706\u7684\u5468\u957f", level, "circle_circumference", random,
                        new Figure("circle", sizes, labels, "circumference"), 128);
            }
            case 16: {
                String[] options = new String[4];
                int level = ((Number) obj).intValue();
                AbstractRandom random = (AbstractRandom) obj2;
                QuestionGenerator generator = (QuestionGenerator) target;
                int radius = random.nextIntInRange(2, level * 2 + 4);
                String question = StringFormatter.format(radius, "\u4e00\u4e2a\u5706\u7684\u534a\u5f84\u662f ",
                        " cm\uff0c\u5b83\u7684\u9762\u79ef\u662f\u591a\u5c11\u5e73\u65b9\u5398\u7c73\uff1f\uff08\u03c0 \u53d6 3.14\uff09");
                double radiusValue = radius;
                double piRadius = radiusValue * 3.14;
                // The area is 3.14 × r × r, computed as (r × 3.14) × r. With radius 3 it is about
                // 28.26, and the distractors are about 18.84 (the circumference), 28.26 × 4/3 =
                // 37.68, 50.24 (the area for radius 4) and 14.13 (half the area).
                double area = piRadius * radiusValue;
                String answer = QuestionGenerator.formatNumber(area);
                options[0] = QuestionGenerator.formatNumber(radiusValue * 6.28);
                double nextRadius = radius + 1;
                options[1] = QuestionGenerator.formatNumber(piRadius * nextRadius);
                options[2] = QuestionGenerator.formatNumber(nextRadius * 3.14 * nextRadius);
                options[3] = QuestionGenerator.formatNumber(area / 2.0);
                List optionList = ListFactory.listOf(options);
                List sizes = DiagnosticsHelper.singletonList((float) radius);
                List labels = DiagnosticsHelper.singletonList("r = " + radius + " cm");
                return QuestionGenerator.buildQuestion(generator, question, answer, optionList,
                        "\u5706\u7684\u9762\u79ef", level, "circle_area", random,
                        new Figure("circle", sizes, labels, "area"), 128);
            }
            case 17: {
                int level = ((Number) obj).intValue();
                AbstractRandom random = (AbstractRandom) obj2;
                QuestionGenerator generator = (QuestionGenerator) target;
                // factor is the common factor hidden in both terms of the ratio, and its ceiling
                // grows with level.
                int factor = random.nextIntInRange(2, level + 4);
                int left = random.nextIntInRange(2, 7);
                int rightCandidate = random.nextIntInRange(2, 7);
                // If the two draws match, right moves up by one so the two ratio terms differ.
                int right = rightCandidate == left ? rightCandidate + 1 : rightCandidate;
                String[] options = new String[4];
                int leftTerm = left * factor;
                int rightTerm = right * factor;
                // reduceFraction treats the two terms as a fraction. With factor 3, left 2 and
                // right 5 the terms are 6 : 15, and the answer is built from the pair
                // reduceFraction(6, 15) returns.
                Pair reduced = QuestionGenerator.reduceFraction(leftTerm, rightTerm);
                int reducedLeft = ((Number) reduced.first).intValue();
                int reducedRight = ((Number) reduced.second).intValue();
                String answer = reducedLeft + " : " + reducedRight;
                String question = "\u628a\u6bd4 " + leftTerm + " : " + rightTerm
                        + " \u5316\u6210\u6700\u7b80\u6574\u6570\u6bd4\uff0c\u7ed3\u679c\u662f\uff1f";
                // The first two distractors reduce only one side, the third adds one to both
                // reduced terms, and the last leaves the ratio unreduced.
                options[0] = leftTerm + " : " + reducedRight;
                options[1] = reducedLeft + " : " + rightTerm;
                // reducedLeft + 1 is summed as ints before the separator because + evaluates left
                // to right. The right term needs its own parentheses, or it would be joined as
                // text.
                options[2] = reducedLeft + 1 + " : " + (reducedRight + 1);
                options[3] = leftTerm + " : " + rightTerm;
                return QuestionGenerator.buildQuestion(generator, question, answer, ListFactory.listOf(options),
                        "\u6bd4\u7684\u5316\u7b80", level, "ratio_simplify", random, null, 384);
            }
            case 18: {
                int level = ((Number) obj).intValue();
                AbstractRandom random = (AbstractRandom) obj2;
                QuestionGenerator generator = (QuestionGenerator) target;
                int firstShare = random.nextIntInRange(1, 4);
                int secondShare = random.nextIntInRange(1, 4);
                // Equal shares are bumped up by one so the two classes get different amounts.
                if (secondShare == firstShare) {
                    secondShare++;
                }
                String[] options = new String[4];
                // Each share is worth unit items, and unit's ceiling is level * 10 + 15.
                int unit = random.nextIntInRange(10, level * 10 + 15);
                // Building the total as (firstShare + secondShare) * unit makes both parts whole
                // numbers. With shares 2 and 3 and unit 10, the total is 50 and the answer is 20.
                int total = (firstShare + secondShare) * unit;
                int firstPart = firstShare * unit;
                String question = "\u628a " + total + " \u672c\u7ec3\u4e60\u518c\u6309 " + firstShare + " : " + secondShare
                        + " \u5206\u7ed9\u7532\u4e59\u4e24\u73ed\uff0c\u7532\u73ed\u5206\u5230\u591a\u5c11\u672c\uff1f";
                String answer = String.valueOf(firstPart);
                options[0] = String.valueOf(secondShare * unit);
                options[1] = String.valueOf(firstPart + unit);
                options[2] = String.valueOf(unit);
                options[3] = String.valueOf(total - firstPart + unit);
                return QuestionGenerator.buildQuestion(generator, question, answer, ListFactory.listOf(options),
                        "\u6309\u6bd4\u5206\u914d", level, "ratio_split", random, null, 384);
            }
            case 19: {
                String[] options = new String[4];
                int level = ((Number) obj).intValue();
                AbstractRandom random = (AbstractRandom) obj2;
                QuestionGenerator generator = (QuestionGenerator) target;
                // Both the radius ceiling (level + 4) and the height ceiling (level * 2 + 8) grow
                // with level.
                int radius = random.nextIntInRange(2, level + 4);
                int height = random.nextIntInRange(3, level * 2 + 8);
                String question = "\u4e00\u4e2a\u5706\u67f1\u7684\u5e95\u9762\u534a\u5f84 " + radius + " cm\u3001\u9ad8 " + height
                        + " cm\uff0c\u4f53\u79ef\u662f\u591a\u5c11\u7acb\u65b9\u5398\u7c73\uff1f\uff08\u03c0 \u53d6 3.14\uff09";
                double radiusValue = radius;
                double piRadius = radiusValue * 3.14;
                double baseArea = piRadius * radiusValue;
                double heightValue = height;
                // The volume is the base area 3.14 × r × r times the height. With radius 2 and
                // height 5 the base area is about 12.56 and the answer about 62.8.
                double volume = baseArea * heightValue;
                String answer = QuestionGenerator.formatNumber(volume);
                // The distractors are the base area times one extra unit of height, 2 × 3.14 × r ×
                // h (the side surface), 3.14 × r × h, and one third of the volume.
                options[0] = QuestionGenerator.formatNumber(baseArea * (height + 1));
                options[1] = QuestionGenerator.formatNumber(radiusValue * 6.28 * heightValue);
                options[2] = QuestionGenerator.formatNumber(piRadius * heightValue);
                options[3] = QuestionGenerator.formatNumber(volume / 3.0);
                List optionList = ListFactory.listOf(options);
                String[] labels = new String[2];
                List sizes = ListFactory.listOf(new Float[]{(float) radius, (float) height});
                labels[0] = StringFormatter.format(radius, "r = ", " cm");
                labels[1] = StringFormatter.format(height, "h = ", " cm");
                List labelList = ListFactory.listOf(labels);
                return QuestionGenerator.buildQuestion(generator, question, answer, optionList,
                        "\u5706\u67f1\u7684\u4f53\u79ef", level, "cylinder_volume", random,
                        new Figure("cylinder", sizes, labelList, "volume"), 128);
            }
            case 20: {
                int level = ((Number) obj).intValue();
                AbstractRandom random = (AbstractRandom) obj2;
                QuestionGenerator generator = (QuestionGenerator) target;
                // step serves only as a flag: levels 3 and up set it to 0.5, which lets half
                // values through the filter below.
                double step = 1.0;
                if (level >= 3) {
                    step = 0.5;
                }
                // Each integer of this progression is halved, turning whole steps into half steps,
                // so -18 becomes -9.0 and -3 becomes -1.5.
                IntProgression range = new IntProgression(-18, -2, 1);
                ArrayList candidates = new ArrayList<>(CollectionUtils.sizeOrDefault(range));
                Iterator iterator = range.iterator();
                while (true) {
                    IntProgressionIterator stepIterator = (IntProgressionIterator) iterator;
                    // The iterator is cast to IntProgressionIterator so its hasNext field can be
                    // read directly, and nextInt then yields the next int.
                    if (!stepIterator.hasNext) {
                        break;
                    }
                    candidates.add(Double.valueOf(stepIterator.nextInt() * 0.5));
                }
                // keep halves only at the higher levels
                ArrayList allowed = new ArrayList<>();
                int size = candidates.size();
                int index = 0;
                while (index < size) {
                    Object candidate = candidates.get(index);
                    index++;
                    double value = ((Number) candidate).doubleValue();
                    // Casting to int truncates toward zero, so -3.5 becomes -3 and fails the
                    // whole-number test, while -4.0 passes. Below level 3, only whole values
                    // survive the filter.
                    if (step == 0.5 || value == (int) value) {
                        allowed.add(candidate);
                    }
                }
                // The allowed values are shuffled with the same random source. The LinkedHashSet
                // then drops duplicates while keeping the shuffled order, take keeps the first
                // four, and sorted orders them.
                List shuffled = ListFactory.shuffled(allowed, random);
                List picked = CollectionUtils.sorted(CollectionUtils.take(CollectionUtils.distinct(new LinkedHashSet<>(shuffled)), 4));
                // The list is empty only if no candidate passed the filter, in which case this
                // throws before get(0) is reached.
                if (picked.isEmpty()) {
                    throw new NoSuchElementException("List is empty.");
                }
                // The answer is the first element of the sorted list, which is the smallest value
                // under an ascending sort.
                String answer = QuestionGenerator.formatNumber(((Number) picked.get(0)).doubleValue());
                Iterable pickedValues = CollectionUtils.asIterable(picked);
                // Here the options list holds every picked value, the answer among them, each
                // formatted by formatNumber. The question text is fixed and the last argument is
                // 256.
                ArrayList options = new ArrayList<>(CollectionUtils.sizeOrDefault(pickedValues));
                for (Number number : (Iterable<Number>) pickedValues) {
                    double value = number.doubleValue();
                    options.add(QuestionGenerator.formatNumber(value));
                }
                return QuestionGenerator.buildQuestion(generator, "\u4e0b\u9762\u56db\u4e2a\u6570\u4e2d\uff0c\u6700\u5c0f\u7684\u662f\uff1f", answer,
                        options, "\u8d1f\u6570\u6bd4\u8f83", level, "negative_compare", random, null, 256);
            }
            case 21: {
                String[] options = new String[4];
                int level = ((Number) obj).intValue();
                AbstractRandom random = (AbstractRandom) obj2;
                QuestionGenerator generator = (QuestionGenerator) target;
                // The tens count's ceiling is level + 3.
                int tens = random.nextIntInRange(1, level + 3);
                int ones = random.nextIntInRange(1, 10);
                // tens * 10 + ones is summed as an int before concatenation, so tens 3 and ones 7
                // put 37 in the question. The answer is 7 and the options are 8, 6, 3 and 10.
                String question = tens * 10 + ones + " \u91cc\u9762\u6709 " + tens + " \u4e2a\u5341\u548c\u51e0\u4e2a\u4e00\uff1f";
                String answer = String.valueOf(ones);
                options[0] = String.valueOf(ones + 1);
                options[1] = String.valueOf(ones - 1);
                options[2] = String.valueOf(tens);
                options[3] = String.valueOf(tens + ones);
                return QuestionGenerator.buildQuestion(generator, question, answer, ListFactory.listOf(options),
                        "\u6570\u7684\u7ec4\u6210", level, "number_compose", random, null, 384);
            }
            case 22: {
                int level = ((Number) obj).intValue();
                AbstractRandom random = (AbstractRandom) obj2;
                QuestionGenerator generator = (QuestionGenerator) target;
                int divisor = random.nextIntInRange(2, 6);
                int multiplier = random.nextIntInRange(2, 9);
                // first term in 2..9 that makes x a whole number
                Iterator iterator = new IntProgression(2, 9, 1).iterator();
                Object candidate;
                // The do-while stops at the first term whose product with multiplier divides by
                // divisor. It leaves candidate null only when the progression runs out with no
                // match.
                do {
                    IntProgressionIterator stepIterator = (IntProgressionIterator) iterator;
                    if (!stepIterator.hasNext) {
                        candidate = null;
                        break;
                    }
                    candidate = stepIterator.next();
                } while (((Number) candidate).intValue() * multiplier % divisor != 0);
                // candidate is a boxed Integer from next(), or null when the search found nothing.
                Integer match = (Integer) candidate;
                int knownTerm;
                if (match != null) {
                    knownTerm = match;
                } else {
                    // The fallback uses the divisor itself as the known term, since divisor ×
                    // multiplier always divides by divisor.
                    knownTerm = divisor;
                }
                String[] options = new String[4];
                // With divisor 4 and multiplier 6 the search stops at 2, because 2 × 6 = 12
                // divides by 4. Then unknown is 12 / 4 = 3, the question reads x : 2 = 6 : 4, and
                // the options are 4, 12, 5 and 2.
                int product = knownTerm * multiplier;
                int unknown = product / divisor;
                String question = "\u89e3\u6bd4\u4f8b\uff1ax : " + knownTerm + " = " + multiplier + " : " + divisor + "\uff0cx = \uff1f";
                String answer = String.valueOf(unknown);
                options[0] = String.valueOf(unknown + 1);
                options[1] = String.valueOf(product);
                options[2] = String.valueOf(knownTerm + unknown);
                options[3] = String.valueOf(unknown - 1);
                return QuestionGenerator.buildQuestion(generator, question, answer, ListFactory.listOf(options),
                        "\u89e3\u6bd4\u4f8b", level, "proportion_solve", random, null, 384);
            }
            case 23: {
                int level = ((Number) obj).intValue();
                AbstractRandom random = (AbstractRandom) obj2;
                QuestionGenerator generator = (QuestionGenerator) target;
                // The pool runs from 1 up to level * 15 + 10, so its size grows with level, and it
                // is shuffled with the same random source.
                List shuffled = ListFactory.shuffled(new IntProgression(1, level * 15 + 10, 1), random);
                // The LinkedHashSet keeps the shuffled order while removing duplicates, and take
                // keeps the first four values.
                Iterable picked = CollectionUtils.take(CollectionUtils.distinct(new LinkedHashSet<>(shuffled)), 4);
                Iterator iterator = picked.iterator();
                if (!iterator.hasNext()) {
                    throw new NoSuchElementException();
                }
                // A linear scan with compareTo keeps the largest picked value; the check above
                // throws NoSuchElementException first if nothing was picked.
                Comparable greatest = (Comparable) iterator.next();
                while (iterator.hasNext()) {
                    Comparable next = (Comparable) iterator.next();
                    if (greatest.compareTo(next) < 0) {
                        greatest = next;
                    }
                }
                // The greatest value is unboxed so the filter below compares ints rather than
                // objects.
                int greatestValue = ((Number) greatest).intValue();
                String answer = String.valueOf(greatestValue);
                // Every value equal to the greatest is left out, so with four distinct picks the
                // options hold the other three. With picks 12, 40, 7 and 33 the answer is 40 and
                // the options are 12, 7 and 33 in picked order.
                ArrayList others = new ArrayList<>();
                for (Object value : picked) {
                    if (((Number) value).intValue() != greatestValue) {
                        others.add(value);
                    }
                }
                ArrayList options = new ArrayList<>(CollectionUtils.sizeOrDefault(others));
                int size = others.size();
                int index = 0;
                while (index < size) {
                    Object value = others.get(index);
                    index++;
                    options.add(String.valueOf(((Number) value).intValue()));
                }
                return QuestionGenerator.buildQuestion(generator, "\u4e0b\u9762\u56db\u4e2a\u6570\u4e2d\uff0c\u6700\u5927\u7684\u662f\uff1f", answer,
                        options, "\u6bd4\u8f83\u5927\u5c0f", level, "greatest_of", random, null, 384);
            }
            // Kinds 24 to 28 delegate to the private builders, which take the same two arguments
            // as generate and return buildQuestion's result unchanged.
            case 24:
                return buildMulTable(obj, obj2);
            case 25:
                return buildDivTable(obj, obj2);
            case 26:
                return buildAddSub100(obj, obj2);
            case 27:
                return buildLengthConvert(obj, obj2);
            case 28:
                return buildMul3x1(obj, obj2);
            // Every kind without its own case lands here, including any kind above 28. The dividend
            // is built from the quotient, so the division is always exact.
            default: {
                int level = ((Number) obj).intValue();
                String[] options = new String[4];
                AbstractRandom random = (AbstractRandom) obj2;
                QuestionGenerator generator = (QuestionGenerator) target;
                // With divisor 4 and quotient 25 the question shows 100 divided by 4, the answer
                // is 25, and the options are 26, 24, 35 and 96.
                int divisor = random.nextIntInRange(3, 10);
                int quotient = random.nextIntInRange(20, 99);
                int dividend = divisor * quotient;
                String question = dividend + " \u00f7 " + divisor + " = \uff1f";
                String answer = String.valueOf(quotient);
                options[0] = String.valueOf(quotient + 1);
                options[1] = String.valueOf(quotient - 1);
                options[2] = String.valueOf(quotient + 10);
                options[3] = String.valueOf(dividend - divisor);
                return QuestionGenerator.buildQuestion(generator, question, answer, ListFactory.listOf(options),
                        "\u9664\u6570\u662f\u4e00\u4f4d\u6570\u7684\u9664\u6cd5", level, "div_1", random, null, 384);
            }
        }
    }
}
