/**
 * 16.16 fixed point arithmetic: an int holds a value times 65536. Angles are
 * in radians.
 */
public final class FixedMath {

    public static int toFixed(int n) {
        return n << 16;
    }

    public static int mul(int a, int b) {
        // The product is taken in long so it cannot overflow, e.g. 11.0 * 11.0 = 720896 * 720896
        // >> 16 = 121.0.
        return (int) (((long) a * b) >> 16);
    }

    public static int div(int a, int b) {
        // Shifted in long before dividing: 1048576 / 983040 is 16/15, which truncates to 69905. A
        // zero b throws ArithmeticException.
        return (int) (((long) a << 16) / b);
    }

    public static int sin(int angle) {
        return (int) (Math.sin(angle / 65536.0) * 65536);
    }

    public static int cos(int angle) {
        return (int) (Math.cos(angle / 65536.0) * 65536);
    }

    public static int sqrt(int n) {
        // sqrt(n / 65536) * 65536 equals sqrt(n * 65536).
        return (int) Math.sqrt(n * 65536.0);
    }

    /**
     * Reads a signed decimal such as "-6.28".
     */
    public static int parse(String s) {
        // The cast truncates toward zero: -6.28 gives -411566.08, so -411566.
        return (int) (Double.parseDouble(s) * 65536);
    }
}
