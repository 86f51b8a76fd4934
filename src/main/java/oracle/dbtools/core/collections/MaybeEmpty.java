/*
 * Declares only the emptiness check that HasSize fills in from size().
 */
package oracle.dbtools.core.collections;

public interface MaybeEmpty {

  public boolean isEmpty();
}
