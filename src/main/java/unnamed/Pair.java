package unnamed;

/**
 * Holds two Params exactly as given; either may be null.
 */
public class Pair
{
    private Params first;
    private Params second;

    public Pair(Params first, Params second)
    {
        this.first = first;
        this.second = second;
    }

    public Params getFirst()
    {
        return first;
    }

    public Params getSecond()
    {
        return second;
    }
}
