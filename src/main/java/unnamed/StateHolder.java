/*
 * Mutable holder that ties a FavoriteRequest to a string value, null at first, and a selected
 * flag, false at first.
 */
package unnamed;

public class StateHolder
{
	/**
	 * 状态保持
	 */
    final FavoriteRequest request;
    public String value;
    public boolean selected;

    public StateHolder(FavoriteRequest favoriterequest)
    {
        request = favoriterequest;
        value = null;
        selected = false;
    }
}
