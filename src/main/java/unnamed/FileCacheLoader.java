/*
 * Loads cached picture files for a SearchListAdapter and hands them back as drawables. run works
 * through adapter.filecachedata, reads each entry's pic_filename from external storage, decodes
 * the bytes into a BitmapDrawable and posts it through adapter.handler with what 102, with the
 * original entry under map_ptr. Mode 1 walks the list from the end, mode 2 from the front, and any
 * other mode does nothing. The list stays locked for the whole run, and each processed entry is
 * removed whether or not its file could be read.
 */
package unnamed;

import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Message;

import com.taobao.mid.searchlist.SearchListAdapter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;

public class FileCacheLoader implements Runnable {

    private int mode;
    final SearchListAdapter adapter;
    /**
     * Shared 10 KB read buffer, reused by every readFileBytes call on this instance.
     */
    private byte[] buffer;

    // mode 为 1 时从后往前读取缓存列表，为 2 时从前往后读取。
    public FileCacheLoader(SearchListAdapter adapter, int mode) {
        this.adapter = adapter;
        buffer = new byte[10 * 1024];
        this.mode = mode;
    }

    // 读取一个文件。
    public byte[] readFileBytes(String filePath) {
        if (filePath == null) {
            return null;
        }
        // Returns null for a null path, unmounted external storage, a missing file or any read
        // exception; an empty file gives an empty array, which run treats as a failure.
        byte[] result = null;
        if (android.os.Environment.getExternalStorageState().equals(
                "mounted")) {
            File file = new File(filePath);
            if (file.exists()) {
                try (FileInputStream input = new FileInputStream(
                            file)) {
                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                    while (true) {
                        // read returns -1 only at end of file; each chunk of up to 10 KB is
                        // appended to the output.
                        int count = input.read(buffer,
                                0, 10 * 1024);
                        if (count == -1) {
                            break;
                        }
                        try {
                            output.write(buffer, 0,
                                    count);
                        } catch (Exception writeError) {
                            continue;
                        }
                    }
                    result = output
                            .toByteArray();
                } catch (Exception readError) {
                }
            }
        }
        return result;
    }

    @Override
    public void run() {
        synchronized (adapter.filecachedata) {
            if (mode == 1) {
                // Counting down keeps removal in step with the index: with three entries it reads
                // and removes index 2, then 1, then 0, and lower indexes never shift.
                for (int i = adapter.filecachedata.size() - 1; i >= 0; i--) {
                    // Checked before each entry; an early return leaves the unprocessed entries in
                    // the list.
                    if (adapter.filecachethreadout) {
                        return;
                    }

                    HashMap<String, Object> map = (HashMap<String, Object>) adapter.filecachedata
                            .get(i);
                    // 这里休眠，不知道是为什么。
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                    }
                    LogUtil.log(0, Thread.currentThread().getName()
                            + " PRE " + map.get("pic_filename"));
                    byte[] bytes = readFileBytes((String) map
                            .get("pic_filename"));
                    if (bytes != null && bytes.length > 0) {
                        HashMap<String, Object> picture = new HashMap<String, Object>();
                        // 读取完成后封装为 drawable 对象给调用者。
                        picture.put("pic", new BitmapDrawable(DeviceUtils
                                .decodeBitmap(bytes)));
                        picture.put("map_ptr", map);
                        Message m = Message.obtain();
                        m.obj = picture;
                        m.what = 102;
                        // 通过 handler 发送给调用者，调用者会收到 102 消息从而进行处理。
                        adapter.handler.sendMessage(m);
                    }
                    adapter.filecachedata.remove(i);
                }

            } else if (mode == 2) {
                // Always reads and removes index 0 until the list is empty.
                while (adapter.filecachedata.size() > 0) {
                    if (adapter.filecachethreadout) {
                        return;
                    }

                    HashMap<String, Object> map = (HashMap<String, Object>) adapter.filecachedata
                            .get(0);
                    LogUtil.log(0, Thread.currentThread().getName()
                            + " LAST " + map.get("pic_filename"));
                    byte[] bytes = readFileBytes((String) map
                            .get("pic_filename"));
                    // Here the pause comes after the read, while mode 1 pauses before it.
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                    }
                    if (bytes != null && bytes.length > 0) {
                        HashMap<String, Object> picture = new HashMap<String, Object>();
                        picture.put("pic", new BitmapDrawable(DeviceUtils
                                .decodeBitmap(bytes)));
                        picture.put("map_ptr", map);
                        Message m = Message.obtain();
                        m.obj = picture;
                        m.what = 102;
                        adapter.handler.sendMessage(m);
                    }
                    adapter.filecachedata.remove(0);
                }
            }
        }
    }
}
