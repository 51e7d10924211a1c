/*
 * Base for tasks that do their work in process(url) and report back by posting Messages to a
 * Handler, given at construction or replaced later through setHandler.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

public abstract class BaseHandlerTask{
	/**
	 * 处理接口
	 */
    protected Handler handler;
    protected String name;

    public BaseHandlerTask(Handler handler){
        this.handler = handler;
    }

    public void setHandler(Handler handler){
        this.handler = handler;
    }

	/**
	 * The handler must be non-null by the time a message is sent.
	 */
	public void sendMessage(Message message){   //发送描述事件处理消息
        handler.sendMessage(message);
    }
    public abstract boolean process(String url);
    public void setName(String name){
        this.name = name;
    }
}//class close
