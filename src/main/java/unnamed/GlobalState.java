/*
 * Holds one mutable static string shared across the process, null until something sets it.
 */
package unnamed;

public class GlobalState {
	public static String currentValue=null;
}
