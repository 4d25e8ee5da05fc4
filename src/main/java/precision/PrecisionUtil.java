package precision;

public abstract class PrecisionUtil {

    /**
     * 1e7 keeps seven decimal places; for example, 1.23456789 becomes 1.2345679.
     */
    private static final double ROUNDING_FACTOR = 1e7;

        /**
         * About 9.22e11. Beyond this, value times 1e7 would not fit in the long that Math.round
         * returns.
         */
        public static final long ROUNDING_LIMIT = (long) (Long.MAX_VALUE / ROUNDING_FACTOR);

        // Values beyond the limit would overflow the rounded long, so they are returned unchanged.
        public static double roundToPrecision(double value) {
            return value > ROUNDING_LIMIT || value < -ROUNDING_LIMIT ?
                value :
                (double) (Math.round(value * ROUNDING_FACTOR) / ROUNDING_FACTOR);
        }
    }
