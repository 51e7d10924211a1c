package unnamed;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

/**
 * setUrl stores the url and clears ready. start() runs at once only while shown; otherwise the
 * next refresh calls it.
 */
public abstract class AbstractPopupView implements UiCallback
{
    protected String url;
    protected boolean ready;
    protected Handler handler = null;
    private View view;
    private boolean shown = false;

    @Override
    public void setUrl(String url)
    {
        this.url = url;
        this.ready = false;
        if (this.shown)
            start();
    }

    @Override
    public void setHandler(Handler handler)
    {
        this.handler = handler;
    }

    @Override
    public void refresh()
    {
        if (!this.ready)
            start();

        // Set after start() so setUrl during start still sees the previous state.
        this.shown = true;

        this.view.setVisibility(View.VISIBLE);
    }

    public AbstractPopupView(ViewGroup view, String url)
    {
        this.view = view;
        this.url = url;
    }

    @Override
    public void finish()
    {
        this.shown = false;

        this.view.setVisibility(View.INVISIBLE);
    }
}
