/*
 * Deletes each file named in the cache's pending list from the cache directory and then empties
 * the list, doing nothing unless external storage is mounted.
 */
package unnamed;

import android.os.Environment;

import java.io.File;

/**
 * Thread to manage cache cleanup 
 *
 */
class CacheCleaner implements Runnable {
	
	final SearchCache cache;
	
	CacheCleaner(SearchCache cache) {
		this.cache = cache;
	}

	@Override
	public void run() {
		String storageState = Environment.getExternalStorageState();//获取外部存储器状态（即SDCard）
		
		// When storage is unmounted the list stays intact.
		if (storageState.equals(Environment.MEDIA_MOUNTED)) {
			for (int i = 0; i < this.cache.pendingFiles.size(); i++) {
				//删除每个待清理列表中的缓存
				File f = new File(this.cache.cacheDir + File.separator + this.cache.pendingFiles.get(i));
				f.delete();
			}
			this.cache.pendingFiles.clear();//清空待清理列表
		}
	}
	
}
