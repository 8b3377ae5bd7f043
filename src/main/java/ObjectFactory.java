/**
 * Factory whose only method yields no instance, so callers must handle a null result.
 */
class ObjectFactory
{
	// Always returns null.
	static ObjectFactory create(String name, Object[] args, Object key, Object value, int nesting)
	{
		return null;
	}
}
