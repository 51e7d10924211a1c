/*
 * Declares only a private static field of its own type, starting null, that no code here reads or
 * sets.
 */
package unnamed;

public class InstanceHolder {
  private static InstanceHolder instance = null;
}
