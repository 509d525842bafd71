package unnamed;

/**
 * No members of its own; everything comes from SessionBase.
 */
public class SessionStub extends SessionBase
{
}
