package unnamed;

/**
 * Named parameters, looked up through a chain of sources.
 */
public interface ParameterSource
{
	public Object get(String paramName);

	public void set(String paramName, Object val);
}
