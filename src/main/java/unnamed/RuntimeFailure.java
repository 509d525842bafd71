/*
 * Unchecked exception with an optional message and no additions to RuntimeException.
 */
package unnamed;

public class RuntimeFailure extends RuntimeException
{
    public RuntimeFailure()
    {
        super();
    }

    public RuntimeFailure(String message)
    {
        super(message);
    }
}
