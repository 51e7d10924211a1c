/*
 * Base for a popup anchored to a view in the parent activity: the constructor builds the window
 * from a layout and wires two listeners, one on the anchor view to open it and one on the content
 * to close it. Subclasses supply how the window is shown, the button state and the width. The
 * arrow views mark which side the popup points from, and setPopupSize resizes the three children
 * of the root layout.
 */
package unnamed;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.taobao.mid.R;

public abstract class PopupPanel 
{
	private View arrow_left;
	private View arrow_middle;
	private View arrow_right;
	
	//当前是什么箭头位置
	public final static int ARROW_LEFT=1;
	public final static int ARROW_MIDDLE=2;
	public final static int ARROW_RIGHT=3;
	
	//消息数值
	public final static int MSG_SHOW=1234;
	
	public Handler parentHandler;
	private Activity parentActivity;
	private ViewGroup view;
	PopupWindow popupWindow;
	private int relateID;
	private Handler child_handler=null;
	
	/**
	 * Inflates popup_filter and expects the first child of popup_parent_layout to hold the left,
	 * middle and right arrows in that order. The middle arrow shows first. relateID must be a view id
	 * in parentActivity; clicking that view opens the popup.
	 */
	public PopupPanel(Activity inParentActivity,Handler parentHandler,int relateID)
	{
		this.parentActivity=inParentActivity;
		this.relateID=relateID;
		this.parentHandler=parentHandler;
		
		//填充总体布局格式
		LayoutInflater lif=LayoutInflater.from(this.parentActivity);
		View v=lif.inflate(R.layout.popup_filter, null);		
		view=(ViewGroup)v.findViewById(R.id.popup_parent_layout);
		
		
		//把三种不同箭头的View取出来
			arrow_left=((RelativeLayout)view.getChildAt(0)).getChildAt(0);
			arrow_middle=((RelativeLayout)view.getChildAt(0)).getChildAt(1);
			arrow_right=((RelativeLayout)view.getChildAt(0)).getChildAt(2);
			arrow_left.setVisibility(View.INVISIBLE);
			arrow_right.setVisibility(View.INVISIBLE);
			arrow_middle.setVisibility(View.VISIBLE);
		
		// Focusable so the popup receives key events while it is shown.
		popupWindow=new PopupWindow(view,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		//设置焦点
		popupWindow.setFocusable(true);
		Drawable bgDrawable=inParentActivity.getResources().getDrawable(R.color.transparent);
		//给PopupWindow指定背景	
		popupWindow.setBackgroundDrawable(bgDrawable);

		//PopupWindow点击取消监听函数
		popupWindow.getContentView().setOnClickListener(new PopupDismissListener(this));
		//点击出现弹窗监听函数
		parentActivity.findViewById(relateID).setOnClickListener(new PopupShowListener(this));
	}
	
	/**
	 * Called by the show listener right after it notifies the parent handler; subclasses place and
	 * show the window here.
	 */
	abstract public void ShowWindow();
	abstract public void initialBtnState();
	abstract public void setWidth(Configuration newConfig);
	

	
	public ViewGroup getParentView()
	{
		return view;
	}
	
	//获得本体Dialog
	public PopupWindow getPopupWindow()
	{
		return popupWindow;
	}
	
	//返回这个浮动dialog将要显示于的绑定控件的id
	public int getRelateID()
	{
		return relateID;
	}
	
	//设置左中右三种模式的显示
	public void setArrowPosition(int arrow_position)
	{
		// Exactly one arrow stays visible for each of the three known positions; any other value
		// leaves the arrows as they were.
		switch(arrow_position)
		{
		case ARROW_LEFT:
			arrow_left.setVisibility(View.VISIBLE);
			arrow_middle.setVisibility(View.INVISIBLE);
			arrow_right.setVisibility(View.INVISIBLE);
			break;
		case ARROW_MIDDLE:
			arrow_left.setVisibility(View.INVISIBLE);
			arrow_middle.setVisibility(View.VISIBLE);
			arrow_right.setVisibility(View.INVISIBLE);
			break;
		case ARROW_RIGHT:
			arrow_left.setVisibility(View.INVISIBLE);
			arrow_middle.setVisibility(View.INVISIBLE);
			arrow_right.setVisibility(View.VISIBLE);
			break;
			default:
				break;
		}
	}
	
	//设置显隐之后应该当前启动的handler
	public void setChildHandler(Handler handler)
	{
		child_handler=handler;
	}
	
	//设置弹窗尺寸，-1表示该方向不修改
	public void setPopupSize(int width,int height)
	{
		// Expects the root's children to be the arrow row, the content area and an image, in that
		// order.
		RelativeLayout relative=(RelativeLayout)view.getChildAt(0);
		RelativeLayout relative2=(RelativeLayout)view.getChildAt(1);
		ImageView image=(ImageView)view.getChildAt(2);
	
		RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams)relative.getLayoutParams();
		RelativeLayout.LayoutParams layoutParams2=(RelativeLayout.LayoutParams)relative2.getLayoutParams();
		RelativeLayout.LayoutParams layoutParams3=(RelativeLayout.LayoutParams)image.getLayoutParams();

		// FILL_PARENT, which is -1, marks a side to leave alone, so a real size of -1 cannot be
		// set; for example setPopupSize(300, -1) sets all three widths to 300 and keeps the
		// content height.
		if(width!=ViewGroup.LayoutParams.FILL_PARENT)
		{
			layoutParams.width=width;
			layoutParams2.width=width;
			layoutParams3.width=width;
		}
		if(height!=ViewGroup.LayoutParams.FILL_PARENT)
		{
			// Only the content area takes the height; the arrow row and the image keep theirs.
			layoutParams2.height=height;
		}
		// Params are set back even when a side is unchanged, so the views request a new layout.
		relative.setLayoutParams(layoutParams);
		relative2.setLayoutParams(layoutParams2);
		image.setLayoutParams(layoutParams3);
	}
}
