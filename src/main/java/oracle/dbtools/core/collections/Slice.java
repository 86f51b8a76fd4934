/*
 * Implements Slice mainly through array-backed immutable instances. Builder collects elements in
 * an ArrayList, and build() copies them into an ArraySlice; Base.of copies any size-and-getter
 * pair the same way. A sub-slice first takes an immutable copy of its source and then reads it at
 * an offset. Every Base subclass shares the final hashCode and equals, which delegate to the
 * static helpers comparing element by element. Default iteration goes through SliceSpliterator,
 * which walks indexes forward from zero.
 */
package oracle.dbtools.core.collections;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.function.BiConsumer;
import java.util.function.BinaryOperator;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.IntFunction;
import java.util.function.Supplier;
import java.util.stream.Collector;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * <p>Slice is a fixed length, random access sequence of elements. Whether it is empty is checked by
 * comparing {@code size()} to {@code 0}.</p>
 *
 * <p>The hashCode and equals of the provided implementations only match other instances of
 * Slice.</p>
 *
 * <p>Modifying operations are only provided on Buffer, which creates an immutable Slice snapshot
 * of its current elements.</p>
 */
public interface Slice<E> extends HasSize, HasStream<E>, Iterable<E> {

  public static interface Immutable<E> extends Slice<E> {

    public static <E> Slice.Immutable<E> copyOf(final Slice<? extends E> slice) {
      // Already immutable slices are returned unchanged; any other slice is copied element by
      // element through get.
      if (slice instanceof Slice.Immutable) {
        return (Slice.Immutable<E>) slice;
      }
      return Slice.Base.<E>of(slice.size(), slice::get);
    }
  }

  /**
   * Buffer backed by an ArrayList; slice() and build() copy the current elements, so a snapshot is
   * not affected by later add or clear calls.
   */
  public static class Builder<E> implements Buffer<E> {

    private final List<E> elements = new ArrayList<>();

    private Builder() {}

    @Override
    public Slice.Builder<E> add(final E element) {
      elements.add(element);
      return this;
    }

    @Override
    public Slice.Builder<E> add(final Iterable<? extends E> elements) {
      // Delegates to the Buffer default, which adds each element through add(E), and narrows the
      // return type for chaining.
      Buffer.super.add(elements);
      return this;
    }

    @Override
    public Slice.Builder<E> add(final Stream<? extends E> elements) {
      Buffer.super.add(elements);
      return this;
    }

    @Override
    public E get(final int index) throws IndexOutOfBoundsException {
      return elements.get(index);
    }

    @Override
    public Slice.Builder<E> clear() {
      elements.clear();
      return this;
    }

    @Override
    public Slice.Immutable<E> slice() {
      return build();
    }

    public Slice.Immutable<E> build() {
      // Slice.of(Collection) copies through toArray; an empty list gives the shared empty slice.
      return Slice.of(elements);
    }

    @Override
    public int size() {
      return elements.size();
    }

    @Override
    public String toString() {
      return slice().toString();
    }
  }

  public abstract static class Base<E> implements Slice.Immutable<E> {

    protected Base() {}

    /**
     * Copies eagerly: for size 3 it calls getter(0), getter(1) and getter(2) once each into a new
     * array, so later changes to the source are not seen.
     */
    static <E> Slice.Immutable<E> of(final int size, final IntFunction<E> getter) {
      if (size == 0) {
        return Slice.<E>empty();
      }
      @SuppressWarnings("unchecked")
      final E[] elements = (E[]) new Object[size];
      for (int i = 0; i < size; i++) {
        elements[i] = getter.apply(i);
      }
      return new Slice.Base.ArraySlice<>(elements);
    }

    @Override
    public final int hashCode() {
      return Slice.hashCode(this);
    }

    @Override
    public final boolean equals(final Object obj) {
      // Any object implementing Slice can be equal, not only Base subclasses; Slice.equals then
      // compares sizes and elements in order.
      if (obj == null || !Slice.class.isAssignableFrom(obj.getClass())) {
        return false;
      }
      @SuppressWarnings("unchecked")
      final var slice = (Slice<Object>) obj;
      return Slice.equals(this, slice);
    }

    @Override
    public String toString() {
      return join(",", "[", "]");
    }

    /**
     * Window of length elements starting at offset in an immutable source; with offset 5, index 2
     * reads source index 7.
     */
    private static final class SubSlice<E> extends Slice.Base<E> {
      private final Slice.Immutable<E> buffer;
      private final int offset;
      private final int length;

      private SubSlice(final Slice.Immutable<E> buffer, final int offset, final int length) {
        this.buffer = buffer;
        this.offset = offset;
        this.length = length;
      }

      @Override
      public E get(final int index) throws IndexOutOfBoundsException {
        // Checks against the window length, not the source size, so indexes past the window fail
        // even when the source holds more elements.
        Objects.checkIndex(index, size());
        final var absoluteOffset = offset + index;
        return buffer.get(absoluteOffset);
      }

      @Override
      public int size() {
        return length;
      }
    }

    /**
     * The size estimate is fixed at construction, and tryAdvance reads the slice through get with
     * a cursor that only moves forward.
     */
    public static class SliceSpliterator<E> extends Spliterators.AbstractSpliterator<E> {
      private final Slice<E> elements;
      private int index;

      protected SliceSpliterator(final Slice<E> slice) {
        super(slice.size(), SIZED | IMMUTABLE | ORDERED);
        elements = slice;
      }

      @Override
      public boolean tryAdvance(final Consumer<? super E> action) {
        if (index < elements.size()) {
          final var element = elements.get(index);
          action.accept(element);
          // The cursor moves only after action.accept returns, so an exception from the action
          // leaves the same element to be read next.
          ++index;
          return true;
        }
        return false;
      }
    }

    private static class ArraySlice<E> extends Slice.Base<E> {

      /**
       * One zero-length instance that empty() hands out for every element type through an
       * unchecked cast.
       */
      private static final Slice.Base.ArraySlice<Object> EMPTY =
          new Slice.Base.ArraySlice<>(new Object[] {});

      private final E[] elements;

      /**
       * Keeps the array without copying; Base.of and of(E...) each pass a newly made array.
       */
      ArraySlice(final E[] elements) {
        Objects.requireNonNull(elements);
        this.elements = elements;
      }

      @Override
      public E get(final int index) throws IndexOutOfBoundsException {
        // Out-of-range indexes throw ArrayIndexOutOfBoundsException, a subclass of
        // IndexOutOfBoundsException.
        return elements[index];
      }

      @Override
      public int size() {
        return elements.length;
      }

      @SuppressWarnings("unchecked")
      static <E> Slice.Base.ArraySlice<E> empty() {
        return (Slice.Base.ArraySlice<E>) ArraySlice.EMPTY;
      }
    }
  }

  public static <E> Slice.Immutable<E> of() {
    return Slice.<E>empty();
  }

  public static <E> Slice.Immutable<E> empty() {
    return Slice.Base.ArraySlice.<E>empty();
  }

  @SafeVarargs
  public static <E> Slice.Immutable<E> of(final E... elements) {
    final int size = elements.length;
    if (size == 0) {
      return Slice.<E>empty();
    }
    // Copies the varargs array so that later writes to the caller's array do not show through.
    return new Slice.Base.ArraySlice<>(Arrays.copyOf(elements, size));
  }

  /**
   * Fills a buffer from the given factory and finishes with its slice() snapshot; no
   * characteristics are declared, so the finisher always runs.
   */
  public static <E> Collector<E, Buffer<E>, Slice.Immutable<E>> toSlice(
      final Supplier<Buffer<E>> bufferFactory) {
    return new Collector<>() {
      @Override
      public Supplier<Buffer<E>> supplier() {
        return bufferFactory;
      }

      @Override
      public BiConsumer<Buffer<E>, E> accumulator() {
        return Buffer::add;
      }

      @Override
      public BinaryOperator<Buffer<E>> combiner() {
        return Buffer::add;
      }

      @Override
      public Function<Buffer<E>, Slice.Immutable<E>> finisher() {
        return Buffer::slice;
      }

      @Override
      public Set<Characteristics> characteristics() {
        return Set.<Characteristics>of();
      }
    };
  }

  public static <E> Collector<E, Buffer<E>, Slice.Immutable<E>> toSlice() {
    return toSlice(Buffer::buffer);
  }

  public static <E> Slice.Immutable<E> of(final Slice<? extends E> elements) {
    return Slice.Immutable.<E>copyOf(elements);
  }

  public static <E> Slice.Immutable<E> of(final Collection<? extends E> elements) {
    final int size = elements.size();
    if (size == 0) {
      return Slice.empty();
    }
    @SuppressWarnings("unchecked")
    final E[] items = (E[]) elements.toArray();
    return of(items);
  }

  public static <E> Builder<E> builder() {
    return new Builder<E>();
  }

  /**
   * Uses the same 31-based formula as List.hashCode: for [1, 2] the result is 31 * (31 * 1 + 1) +
   * 2 = 994. A null slice hashes to 0.
   */
  public static int hashCode(final Slice<?> slice) {
    if (slice == null) {
      return 0;
    }
    var result = 1;
    for (final var element : slice) {
      result = 31 * result + (element == null ? 0 : element.hashCode());
    }
    return result;
  }

  public static boolean equals(final Slice<?> expected, final Slice<?> actual) {
    if (expected == actual) {
      return true;
    }
    // A null on either side or a difference in size means unequal; otherwise elements are compared
    // in index order with Objects.equals, so a null matches a null.
    if ((expected == null || actual == null) || (expected.size() != actual.size())) {
      return false;
    }
    for (int i = 0; i < expected.size(); i++) {
      final var expectedElement = expected.get(i);
      final var actualElement = actual.get(i);
      if (!Objects.equals(expectedElement, actualElement)) {
        return false;
      }
    }
    return true;
  }

  public default E first() {
    return get(0);
  }

  public default E last() {
    // On an empty slice this calls get(-1), and first() calls get(0); the implementations here
    // throw an IndexOutOfBoundsException for either.
    return get(size() - 1);
  }

  public E get(int index) throws IndexOutOfBoundsException;

  public default Slice<E> slice(final int offset, final int length) {
    final var size = size();
    // A zero length returns empty before the bounds check, so slice(99, 0) on a 3-element slice
    // succeeds.
    if (length == 0) {
      return empty();
    }
    Objects.checkFromIndexSize(offset, length, size);
    // The source is copied to an immutable slice first (no copy if it already is one), so a
    // sub-slice of a Buffer stays fixed when the buffer changes.
    return new Slice.Base.SubSlice<E>(Slice.Immutable.<E>copyOf(this), offset, length);
  }

  public default Slice<E> slice(final int offset) {
    // Takes everything from offset to the end: for size 5, slice(2) is slice(2, 3), and slice(5)
    // is empty.
    return slice(offset, size() - offset);
  }

  public default Slice<E> slice() {
    // Returns this instance; Buffer overrides it to take a snapshot.
    return this;
  }

  @Override
  public default Iterator<E> iterator() {
    // Iteration goes through spliterator(), so a Buffer's iterator walks a snapshot.
    return Spliterators.iterator(spliterator());
  }

  public default String join() {
    return join("");
  }

  public default String join(final CharSequence delimiter) {
    return join(delimiter, "", "");
  }

  public default String join(
      final CharSequence delimiter, final CharSequence prefix, final CharSequence suffix) {
    // Each element is converted with Objects.toString, so nulls print as "null"; Base.toString
    // uses this with a comma and square brackets.
    return stream().map(Objects::toString).collect(Collectors.joining(delimiter, prefix, suffix));
  }

  @Override
  public default Spliterator<E> spliterator() {
    return new Slice.Base.SliceSpliterator<E>(this);
  }
}
