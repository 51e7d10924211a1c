/*
 * Process-wide login session. The one instance made by getInstance keeps the encrypted session id
 * and auto-login token in the userinfo preferences, plus a table of listener Handlers keyed by id.
 * putHandler either returns the stored sid at once, or registers the caller and starts a
 * background thread that tries auto-login. The result comes back through this object's own
 * Handler, whose handleMessage saves the sid and forwards a message to every registered Handler,
 * or shows the login panel. The busy flag stops a second request from starting another thread
 * while one is pending; only handleMessage and notifyResult clear it.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.taobao.mid.TaoApplication;

import java.util.Enumeration;
import java.util.Hashtable;

public class SessionManager implements Handler.Callback, Runnable
{
    private Handler handler;
    /**
     * Listener Handlers keyed by Integer id. Putting an id again replaces its earlier Handler, and
     * Hashtable rejects null values with a NullPointerException.
     */
    Hashtable handlers;

    private String nick;
    private SharedPreferences prefs;
    private HttpFetcher client;

    private Thread thread = null;
    /**
     * Starts true, and within this class only resetReady sets it. When true, a failed auto-login
     * shows the login panel instead of sending message 0.
     */
    private boolean ready = true;
    private boolean busy = false;

    private static SessionManager instance;
    private Context context;

    private LoginPopup panel = null;
    private RelativeLayout layout = null;

    private void setContext(Context mContext)
    {
        this.context = mContext;
    }

    protected SessionManager(Context context)
    {
        super();
        this.prefs = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        // Handler(this) is tied to the looper of the thread that builds the instance, so messages
        // posted from the login thread are handled there.
        this.handler = new Handler(this);
        this.context = context;
        this.handlers = new Hashtable();

        this.client = new HttpFetcher(null, null, context);
    }

    /**
     * The first call builds the instance, falling back to TaoApplication.context when given null,
     * and clears any stored sid, so each new process starts without a session. Later calls switch
     * to the newest non-null context and keep the old one when null is passed.
     */
    public static synchronized SessionManager getInstance(Context context)
    {
        if (instance == null)
        {
            if (context == null)
                instance = new SessionManager(TaoApplication.context);
            else
                instance = new SessionManager(context);
            
            if (instance != null)
                instance.clearSid(); 
        }

        if (instance != null)
        {
            if (context == null && instance.context == null)
                instance.setContext(TaoApplication.context);
            else if (context != null)
                instance.setContext(context);
        }

        return instance;
    }

    private boolean autoLogin()
    {
        boolean result = false;

        // The token is decrypted by TripleDesUtil with the getImsi() bytes as key. ISO-8859-1 maps
        // each byte to one char and back, so the cipher bytes survive the String round trip.
        String str = this.prefs.getString("auto_login", null);
        if (str != null)
        {
            try {
                byte [] bs = TripleDesUtil.decrypt(DeviceUtils.getImsi().getBytes(), str.getBytes("ISO-8859-1"));
                str = new String(bs, "ISO-8859-1");

                if (DeviceUtils.isNetworkConnected(this.context))
                {
                    AutoLoginRequest req = new AutoLoginRequest(str);
                    this.client.setResolver(req);
                    // The network fetch runs on the calling thread, which is the login thread when
                    // reached from run(). The value it returns serves as both the nick and what
                    // saveSid stores.
                    this.nick = (String) this.client.fetch(null);
                    this.saveSid(this.nick);
                }
                else
                    this.nick = null;

                result = (this.nick != null);
            } catch (Exception e)
            {
                // do nothing
            }
        }

        return result;
    }

    private void markBusy()
    {
        this.busy = true;
    }

    private void markIdle()
    {
        this.busy = false;
    }

    /**
     * When not busy and a sid is stored, returns it right away without registering the handler.
     * Otherwise returns null and keeps the handler to receive the later broadcast; while busy it
     * is only added to the waiting set.
     */
    synchronized public String putHandler(int id, Handler handler)
    {
        String result = null;

        if (this.busy)
            this.handlers.put(new Integer(id), handler);
        else
        {
            result = this.getSid();
            if (result == null)
            {
                this.handlers.put(new Integer(id), handler);

                markBusy();

                this.thread = new Thread(this);
                this.thread.setDaemon(true);
                this.thread.start();
            }
        }

        return result;
    }

    public void clearSid()
    {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.remove("sid");
        editor.commit();
    }

    public void removeHandler(int id)
    {
        this.handlers.remove(new Integer(id));
    }

    /**
     * Completion path for callers outside this class. Errcode 0 sends empty message 0; errcode 1
     * pings, stores the nick and sends message 1 with it; both then clear busy. Any other code
     * changes nothing and leaves busy set. Unlike handleMessage, this path does not save the sid.
     */
    public void notifyResult(int errcode, String nick)
    {
        Enumeration enumer = null;

        if (errcode == 0)
        {
            enumer = this.handlers.elements();
            while (enumer.hasMoreElements())
            {
                Handler eachHandler = (Handler) enumer.nextElement();
                if (eachHandler != null)
                    eachHandler.sendEmptyMessage(0);
            }

            this.markIdle();
        }
        else if (errcode == 1)
        {
            UrlPinger.getInstance().ping();

            this.nick = nick;

            enumer = this.handlers.elements();
            while (enumer.hasMoreElements())
            {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = nick;
                Handler eachHandler = (Handler) enumer.nextElement();
                if (eachHandler != null)
                    eachHandler.sendMessage(msg);
            }

            this.markIdle();
        }
    }

    public void setLayout(RelativeLayout relativeLayout)
    {
        // Acts only when the layout changes: an existing panel is moved to the new layout,
        // otherwise one is built, which needs the current context to be an Activity.
        if (this.layout == null || !this.layout.equals(relativeLayout))
        {
            this.layout = relativeLayout;

            if (this.panel != null)
                this.panel.attachTo(relativeLayout);
            else
                this.panel = new LoginPopup((Activity) this.context, relativeLayout);
        }
    }

    public void saveSid(String sid)
    {
        // A null sid skips encryption, and putString with null removes the key, per
        // SharedPreferences.
        if (sid != null)
            try {
                byte [] bs = TripleDesUtil.encrypt(DeviceUtils.getImsi().getBytes(), sid.getBytes("ISO-8859-1"));
                sid = new String(bs, "ISO-8859-1");
            } catch (Exception e)
            {
                // do nothing
            }

        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putString("sid", sid);
        editor.commit();
    }

    public void clearAutoLogin()
    {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.remove("auto_login");
        editor.commit();
    }

    public void addHandler(int id, Handler handler)
    {
        this.handlers.put(new Integer(id), handler);
    }

    public String getSid()
    {
        String result = null;

        String str = this.prefs.getString("sid", null);
        if (str != null)
            try {
                byte [] decrypted = TripleDesUtil.decrypt(DeviceUtils.getImsi().getBytes(), str.getBytes("ISO-8859-1"));
                result = new String(decrypted, "ISO-8859-1");
            }
            catch (Exception e) {
                // do nothing
            }

        return result;
    }

    /**
     * Reads the nick preference, not the nick field set by login messages, and returns an empty
     * string rather than null.
     */
    public String getNick()
    {
        String result = this.prefs.getString("nick", null);

        if (result == null)
            result = "";

        return result;
    }

    public Boolean isLoginWithWw()
    {
        return Boolean.valueOf(this.prefs.getBoolean("loginwithww", false));
    }

    public void clearLoginWithWw() {

        SharedPreferences.Editor editor = this.prefs.edit();
        editor.remove("loginwithww");
        editor.commit();
    }
    
    public void setLoginWithWw() {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putBoolean("loginwithww", true);
        editor.commit();
    }
    
    public void resetReady()
    {
        this.ready = true;
    }

    /**
     * Runs on the Handler's thread; returning false lets Handler.handleMessage run after this
     * callback. Branches 1, 0 and 2 forward their result to all registered Handlers and clear
     * busy.
     */
    @Override
    public boolean handleMessage(Message msg)
    {
        Enumeration enumer = null;

        if (msg.what == 1)
        {
            UrlPinger.getInstance().ping();

            this.nick = (String) msg.obj;

            enumer = this.handlers.elements();
            while (enumer.hasMoreElements())
            {
                Message msgOut = new Message();
                msgOut.what = 1;
                msgOut.obj = this.nick;
                Handler eachHandler = (Handler) enumer.nextElement();
                if (eachHandler != null)
                    eachHandler.sendMessage(msgOut);
            }

            this.saveSid(this.nick);

            this.markIdle();
        }
        else if (msg.what == 0)
        {
            enumer = this.handlers.elements();
            while (enumer.hasMoreElements())
            {
                Message msgOut = new Message();
                msgOut.what = 0;
                Handler eachHandler = (Handler) enumer.nextElement();
                if (eachHandler != null)
                    eachHandler.sendMessage(msgOut);
            }

            this.markIdle();
        }
        else if (msg.what == 100)
        {
            // With ready set, the panel is shown and busy stays set until a result arrives.
            // Otherwise message 0 is posted back to this handler, which broadcasts 0 and clears
            // busy again.
            if (this.ready)
                showPanel();
            else
            {
                this.handler.sendEmptyMessage(0);

                this.markIdle();
            }
        }
        else if (msg.what == 2)
        {
            // Code 2, posted by requestLogin, drops both stored credentials before telling the
            // listeners, so the next putHandler starts a login thread that has no token to
            // auto-login with.
            clearSid();
            clearAutoLogin();

            enumer = this.handlers.elements();
            while (enumer.hasMoreElements())
            {
                Message msgOut = new Message();
                msgOut.what = 2;
                Handler eachHandler = (Handler) enumer.nextElement();
                if (eachHandler != null)
                    eachHandler.sendMessage(msgOut);
            }

            this.markIdle();
        }

        return false;
    }

    public void showPanel()
    {
        if (this.panel != null)
            this.panel.show();
    }

    public void hidePanel()
    {
        if (this.panel != null)
            this.panel.fadeOut();
    }

    public int getPanelStatus()
    {
        int result = View.INVISIBLE;

        if (this.panel != null)
            result = this.panel.getVisibility();

        return result;
    }

    public void requestLogin()
    {
        Message msg = new Message();
        msg.what = 2;

        this.handler.sendMessage(msg);
    }

    @Override
    public void run()
    {
        if (autoLogin())
        {
            Message msg = new Message();
            msg.what = 1;
            msg.obj = this.nick;

            this.handler.sendMessage(msg);
        }
        else
        {
            this.handler.sendEmptyMessage(100);
        }
    }
}
