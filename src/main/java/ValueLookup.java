/**
 * Gives the game's constants as 16.16 fixed point values.
 */
public final class ValueLookup {

    public static int lookup(int n) {
        // Only n up to 32767 fits; larger values overflow the int.
        return FixedMath.toFixed(n);
    }

    /**
     * "2" gives the same value as lookup(2).
     */
    public static int lookup(String s) {
        return FixedMath.parse(s);
    }
}
