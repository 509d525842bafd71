/*
 * Helpers for hash codes built by multiply-by-37-and-add, and for null-safe equality.
 */
package unnamed;

public class HashUtil
{

    public HashUtil()
    {
    }

    public static int combineHash(int seed, int ofs)
    {
        // For example seed 17 and ofs 5 give 634; overflow wraps silently.
        return seed * 37 + ofs;
    }

    public static int hashWith(int seed, Object item)
    {
        return combineHash(seed, item == null ? 0 : item.hashCode());
    }

    public static boolean equalsNullSafe(Object a, Object b)
    {
        boolean retval = a == null ? b == null : a.equals(b);
        return retval;
    }
}
