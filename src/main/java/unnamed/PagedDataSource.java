/*
 * Contract for a list that is filled page by page, lets callers look items up by position or by
 * map, and has its own clearing and teardown steps.
 */
package unnamed;

import java.util.Map;
import java.util.Vector;

public interface PagedDataSource {
	
	public void nextPage();
	
	public void pageFinsh();
	
	public void clear();
	
	public void loadFinsh();
	
	public int getListCount();
	
	public int getIndex(Map object);
	
	public Object getItem(int index);
	
	public Object dispatch(int type, Object obj1, Object obj2);
	
	public void addItems(Vector list);
	
	public void destory();
}
