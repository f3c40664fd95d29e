/*
 * Static helpers detach drawables from views so the view no longer holds them. Each one clears the
 * drawable's callback and then removes it, using setBackgroundDrawable below Jelly Bean and
 * setBackground from there on. clearAttachedDrawable also clears the image of an ImageView. A null
 * view or a missing drawable is skipped.
 */
package indi.liji.common.view;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

/**
 * 资源释放类<br/>
 */
public class ResourceUtils {
	private static final String TAG = ResourceUtils.class.getSimpleName();
	
	/**
	 * Private so the class is only used through its static methods.
	 */
	private ResourceUtils() {
		
	}
	
	/**
	 * 释放视图的背景图片
	 * @param view
	 */
	@SuppressLint("NewApi")
	public static final void clearAttachedBackground(View view) {
		if(view != null) {
			final Drawable d = view.getBackground();
			if (d != null) {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					d.setCallback(null); // 取消绑定外部组件的引用
					view.setBackgroundDrawable(null);
				} else {
					d.setCallback(null); // 取消绑定外部组件的引用
					view.setBackground(null);
				}
			}
		}
	}
	
	/**
	 * 释放附加上视图上的bitmap资源(背景图片和前景图片)
	 * @param view
	 */
	@SuppressLint("NewApi")
	public static final void clearAttachedDrawable(View view) {
		if(view != null) {
			if(view instanceof ImageView) {
				ImageView iv = (ImageView)view;
				Drawable d = iv.getDrawable();
				if(d != null) {
					d.setCallback(null);
					iv.setImageDrawable(null);
				}
			}
			Drawable d = view.getBackground();
			if (d != null) {
				d.setCallback(null); // 取消绑定外部组件的引用
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					view.setBackgroundDrawable(null);
				} else {
					view.setBackground(null);
				}
			}
		}
	}
}
