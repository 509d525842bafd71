package unnamed;

/**
 * Params holding one boolean that is fixed at construction.
 */
public class BoolValue
        implements Params
{
    boolean value;

    public BoolValue(boolean value)
    {
        this.value = value;
    }

    public boolean getValue()
    {
        return value;
    }
}
