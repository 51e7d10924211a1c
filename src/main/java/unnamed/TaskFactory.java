package unnamed;

import android.content.Context;

public class TaskFactory{
	/**
	 * 得到 ResponseParser 实例 工厂方法
	 */
    public TaskFactory(){
    }
	/**
	 * 描述 不同接口选择
	 */
    public static ResponseParser create(int type, Context context)
    {
        if(type == 1) {
			return (new CategoryTask(context));
		} else {
			if(type == 2) {
				return (new ItemSearchTask());
			} else {
				return null;
			}
		}
    }
}//class close
