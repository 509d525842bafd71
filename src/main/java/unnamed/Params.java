package unnamed;

/**
 * Marker for the parameters a cipher, MAC or key generator is initialised with.
 */
public interface Params
{
}
