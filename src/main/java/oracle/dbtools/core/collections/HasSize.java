/*
 * Derives emptiness from whether size() is zero.
 */
package oracle.dbtools.core.collections;

public interface HasSize extends MaybeEmpty {

  @Override
  public default boolean isEmpty() {
    return 0 == size();
  }

  public int size();
}
