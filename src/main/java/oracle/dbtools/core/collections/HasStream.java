/*
 * Derives a sequential stream and a mutable List copy from the spliterator the implementing type
 * supplies.
 */
package oracle.dbtools.core.collections;

import java.util.List;
import java.util.Spliterator;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

public interface HasStream<T> {

  public default Stream<T> stream() {
    // false makes the stream sequential.
    return StreamSupport.stream(spliterator(), false);
  }

  public Spliterator<T> spliterator();

  public default List<T> toList() {
    return stream().collect(Collectors.toList());
  }
}
