/*
 * Defines a growable sequence that adds appends and clear on top of Slice. A Buffer can be filled
 * by a stream collector. Reading it as a Slice, through a spliterator or an iterator goes through
 * slice(), which copies the current elements into an immutable snapshot, so later adds do not
 * affect a running iteration.
 */
package oracle.dbtools.core.collections;

import java.util.Set;
import java.util.Spliterator;
import java.util.function.BiConsumer;
import java.util.function.BinaryOperator;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collector;
import java.util.stream.Stream;

public interface Buffer<E> extends Slice<E> {

  public static <E> Buffer<E> buffer() {
    return Slice.builder();
  }

  public static <E> Collector<E, Buffer<E>, Buffer<E>> toBuffer() {
    return new Collector<>() {
      @Override
      public Supplier<Buffer<E>> supplier() {
        return Buffer::buffer;
      }

      @Override
      public BiConsumer<Buffer<E>, E> accumulator() {
        return Buffer::add;
      }

      @Override
      public BinaryOperator<Buffer<E>> combiner() {
        // Parallel partial results merge by appending the right buffer into the left one; a Buffer
        // is an Iterable, so the add(Iterable) overload is chosen.
        return Buffer::add;
      }

      @Override
      public Function<Buffer<E>, Buffer<E>> finisher() {
        return Function.identity();
      }

      @Override
      public Set<Characteristics> characteristics() {
        return Set.of(Characteristics.IDENTITY_FINISH);
      }
    };
  }

  public static <E> Buffer<E> of(final Iterable<? extends E> elements) {
    return Buffer.<E>buffer().add(elements);
  }

  // Iterates over an immutable snapshot of the buffer
  @Override
  public default Spliterator<E> spliterator() {
    return new Slice.Base.SliceSpliterator<>(slice());
  }

  public Buffer<E> add(E element);

  public default Buffer<E> add(final Iterable<? extends E> elements) {
    elements.forEach(this::add);
    return this;
  }

  public default Buffer<E> add(Stream<? extends E> elements) {
    elements.forEach(this::add);
    return this;
  }

  @Override
  public E get(int index) throws IndexOutOfBoundsException;

  public Buffer<E> clear();

  @Override
  public default Slice.Immutable<E> slice() {
    // Builds the snapshot by calling get for each index from 0 to size()-1; an empty buffer yields
    // the shared empty slice.
    return Slice.Base.of(size(), this::get);
  }
}
