package oracle.dbtools.core.util;

import java.util.AbstractMap;
import java.util.Map;

/**
 * A two-tuple for returning multiple values from methods where as AbstractMap.SimpleImmutableEntry
 * is primarily for maps but only allows a read method for the Value.
 *      
 * This class is immutable.
 * 
 */
public class Pair<K, V> extends AbstractMap.SimpleImmutableEntry<K, V> implements Map.Entry<K, V>
{
	protected Pair(K first, V second)
	{
		super(first, second);
	}

	/**
	 * Either element may be null. Equality and hashing follow Map.Entry, so a Pair equals any
	 * entry with the same key and value.
	 */
	public static <T, U> Pair<T, U> of(T first, U second)
	{

		return new Pair<T, U>(first, second);
	}

	/**
	 * Final so subclasses cannot make pairs mutable. The inherited setValue always throws
	 * UnsupportedOperationException.
	 */
	@Override
	public final V setValue(V value)
	{
		return super.setValue(value);
	}

	/**
	 * The first item in the pair. Typically called a "key".
	 */
	public final K first()
	{
		return getKey();
	}

	/**
	 * The second item in the pair. Typically called a "value".
	 */
	public final V second()
	{
		return getValue();
	}

	@Override
	public final String toString()
	{
		// Not Map.Entry's key=value form. For example Pair.of(1, "a") prints {1, a}.
		return "{" + first() + ", " + second() + "}";
	}
}
