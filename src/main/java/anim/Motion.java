package anim;

/**
 * A value moving in a straight line from one number to another over a time.
 */
public class Motion {

    private final int from;
    private final int to;
    private final int duration;
    private long startTime;

    private Motion(int from, int to, int duration) {
        this.from = from;
        this.to = to;
        this.duration = duration;
    }

    public static Motion create(int from, int to, int duration) {
        return new Motion(from, to, duration);
    }

    public void start() {
        startTime = System.currentTimeMillis();
    }

    /**
     * The value for the time passed since start(); the start value before start().
     */
    public int getValue() {
        if (startTime == 0) {
            return from;
        }
        long passed = System.currentTimeMillis() - startTime;
        // Past the end the value holds at to. A zero duration lands here at once, which keeps the
        // division below off a zero divisor.
        if (passed >= duration) {
            return to;
        }
        // The product is a long before the division: from 0 to 100 over 1000 ms, with 250 ms
        // passed, gives 25.
        return from + (int) ((to - from) * passed / duration);
    }

    public boolean isFinished() {
        return startTime != 0 && System.currentTimeMillis() - startTime >= duration;
    }
}
