/*
 * Routes cache access through an ObjectCodec: load decodes the codec's createEmpty result, and
 * transform returns what encode gives.
 */
package unnamed;

import android.content.Context;

public class CacheAccessor {
  private Context context;
  private ObjectCodec dataStore;
  
  public CacheAccessor(ObjectCodec dataStore, Context context) {
    this.dataStore = dataStore;
    this.context = context;
  }

  public Object load() {
    return dataStore.decode(dataStore.createEmpty());
  }

  public Object transform(Object object) {
    return dataStore.encode(object);
  }
}
