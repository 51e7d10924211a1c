/*
 * Supplies the cells of a DetailImagePopup's image list, reading the count, images, current index
 * and index layout through static accessors on that popup. getView fills each cell with the
 * popup's image at that position. When the image list is shorter than the count, it shows the
 * cell's second child instead. getItemId also moves the highlight in the popup's index layout to
 * the requested position, so calling it changes state.
 */
package com.taobao.mid.sublayout;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.taobao.mid.R;
import com.taobao.mid.TaoApplication;

import unnamed.DetailImagePopup;

public class ImageAdapter extends BaseAdapter
{

    public int getCount()
    {
        return DetailImagePopup.getImageCount(popup);
    }

    public Object getItem(int position)
    {
        // The item is just the boxed position.
        return Integer.valueOf(position);
    }

    public long getItemId(int position)
    {
        // Example: with current index 1, getItemId(3) sets index_select on child 3 and index_nm on
        // child 1 and makes 3 current. It returns 3 either way, and with no current index (-1) it
        // changes nothing.
        if(DetailImagePopup.getCurrentIndex(popup) != -1 && DetailImagePopup.getCurrentIndex(popup) != position)
        {
            ((ImageView)DetailImagePopup.getIndexLayout(popup).getChildAt(position)).setBackgroundResource(R.drawable.index_select);
            ((ImageView)DetailImagePopup.getIndexLayout(popup).getChildAt(DetailImagePopup.getCurrentIndex(popup))).setBackgroundResource(R.drawable.index_nm);
            DetailImagePopup.setCurrentIndex(popup, position);
        }
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        if(convertView == null)
        {
            ViewGroup item_layout = (ViewGroup)LayoutInflater.from(TaoApplication.context).inflate(R.layout.popup_detail_img_item, null);
            // The returned cell is this inner R.id.layout group, so recycled views also have the
            // image in child 0 and the second view in child 1.
            item_layout = (ViewGroup)item_layout.findViewById(R.id.layout);
            // Images can be fewer than the count. An image that is present hides child 1, and a
            // missing one shows child 1.
            if(DetailImagePopup.getImages(popup).size() > position)
            {
                ((ImageView)item_layout.getChildAt(0)).setImageDrawable((Drawable)DetailImagePopup.getImages(popup).get(position));
                item_layout.getChildAt(1).setVisibility(View.INVISIBLE);
            } else
            {
                item_layout.getChildAt(1).setVisibility(View.VISIBLE);
            }
            return item_layout;
        } else
        {
            // A recycled cell follows the same rule, so a cell reused for a position without an
            // image shows child 1 again.
            if(DetailImagePopup.getImages(popup).size() > position)
            {
                ((ImageView)((ViewGroup)convertView).getChildAt(0)).setImageDrawable((Drawable)DetailImagePopup.getImages(popup).get(position));
                ((ViewGroup)convertView).getChildAt(1).setVisibility(View.INVISIBLE);
            } else
            {
                ((ViewGroup)convertView).getChildAt(1).setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }

    /**
     * Set once by the constructor; every method reads the popup's state through it.
     */
    final DetailImagePopup popup;

    public ImageAdapter(DetailImagePopup popup)
    {
        super();
        this.popup = popup;
    }

}
