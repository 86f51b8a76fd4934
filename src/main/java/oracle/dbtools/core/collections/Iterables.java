/*
 * Returns a List argument as the same object; any other Iterable is copied into a new list.
 */
package oracle.dbtools.core.collections;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

public class Iterables {

  public static <T> List<T> list(final Iterable<T> iterable) {
    if (iterable instanceof List) {
      return (List<T>) iterable;
    }
    return StreamSupport.stream(iterable.spliterator(), false).collect(Collectors.toList());
  }
}
