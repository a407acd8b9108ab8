/*
 * Builds one grid cell per SSItem. Each cell is a 95x95dp vertical box. It holds a 95x70dp frame
 * with the app icon, then a single-line scrolling title. A "new" badge is added to the frame while
 * CacheManager has no click recorded for the item's id. getView does not read convertView, so
 * every call builds a fresh view tree. A null list behaves as an empty grid.
 */
package com.drarivio;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

class AppGridViewAdapter extends BaseAdapter {
    private Context context;
    private List<SSItem> appInfoList = null;
    
    public AppGridViewAdapter(Context context, List<SSItem> appInfoList) {
        this.context = context;
        this.appInfoList = appInfoList;
    }

    @Override
    public int getCount() {
    	 // A null list reports zero items, and getItem and getView guard the same case, returning
    	 // null.
    	 if (appInfoList == null) {
 			return 0;
 		} else {
 			return appInfoList.size();
 		}
    }

    @Override
    public Object getItem(int position) {
    	if (appInfoList == null) {
 			return null;
 		} else {
 			return appInfoList.get(position);
 		}
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot rather than the item when the
        // list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
 		LinearLayout appView = null;
    	// With no list there is nothing to draw, and null is returned.
    	if (appInfoList == null) {
			return appView;
		} else {
			appView = new LinearLayout(context);
			appView.setOrientation(LinearLayout.VERTICAL);
			appView.setGravity(Gravity.CENTER);
			//主体的LinearLayout
			LinearLayout linearLayout = new LinearLayout(context);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			//大小配置
			LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(MbappComm.dp2px(context, 95), MbappComm.dp2px(context, 95));
			linearLayout.setLayoutParams(lParams);
			//数据源
			SSItem appInfo = appInfoList.get(position);
			//图层布局
			FrameLayout frameLayout = new FrameLayout(context);
			// The icon frame takes 70dp of the 95dp cell height, leaving about 25dp for the title
			// below it.
			LinearLayout.LayoutParams fParams = new LinearLayout.LayoutParams(MbappComm.dp2px(context, 95), MbappComm.dp2px(context, 70));
			fParams.gravity = Gravity.CENTER;
			frameLayout.setLayoutParams(fParams);
			//2. 对frameLayout布局进行赋值
			//2.1、创建appIcon对象,并根据appInfo获得相应的图标drawable
 			ImageView appIcon = MbappSL.getInstance().getAppIconImageView(context, appInfo.getPicName());
 			
 			//2.1.2设置图标相对于父布局的位置及对应大小
 			FrameLayout.LayoutParams aParams = new FrameLayout.LayoutParams(MbappComm.dp2px(context, 55), MbappComm.dp2px(context, 55));
 			// The 55dp icon is pinned to the frame's bottom with a 5dp margin. In the 70dp frame
 			// it spans 10dp to 65dp from the top, so the 20dp-high badge overlaps its top 10dp.
 			aParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
 			aParams.bottomMargin = MbappComm.dp2px(context, 5);
 			appIcon.setLayoutParams(aParams);
 			//添加进frameLayout
 			frameLayout.addView(appIcon);
 			//2.2、创建“新”标识imageview对象
 			//如果该应用还未被点击过，则添加此imageview进frameLayout对象
 			if(!CacheManager.isCacheClick(appInfo.getId())) {
 				ImageView newIcon = new ImageView(context);
 	 			newIcon.setImageDrawable(ResourceManager.getAssetDrawable(context, "mbappsl_app_new.png"));
 	 			//设置显示位置及大小
 	 			FrameLayout.LayoutParams nParams = new FrameLayout.LayoutParams(MbappComm.dp2px(context, 40), MbappComm.dp2px(context, 20));
 	 			// Top-right placement puts the 40x20dp badge over the icon's upper corner.
 	 			nParams.gravity = Gravity.TOP | Gravity.RIGHT;
 	 			newIcon.setLayoutParams(nParams);
 	 			//添加进frameLayout
 	 			frameLayout.addView(newIcon);
 			}
 			//将frameLayout添加进主体的LinearLayout
 			linearLayout.addView(frameLayout);
 			//创建appName
 			TextView appTitle = new TextView(context);
 			//3.1、app名字
 			appTitle.setText(appInfo.getName().replace("|", "\n"));
		   	//3.2、字体颜色
 		   	appTitle.setTextColor(Color.WHITE);
		   	//3.3、字体大小
 		    appTitle.setTextSize(13);
 		    //3.4、实现左右循环跑马灯
 		    appTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);   
 		    // MARQUEE ellipsizing works only on a single-line TextView, so this line is needed for
 		    // the title to scroll.
 		    appTitle.setSingleLine(true);
 		    appTitle.setHorizontalFadingEdgeEnabled(true); 
			//设置显示格式
			LinearLayout.LayoutParams tParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			tParams.gravity = Gravity.CENTER_HORIZONTAL;
			appTitle.setLayoutParams(tParams);
			linearLayout.addView(appTitle);
			appView.addView(linearLayout);
		}
		return appView;
    }
    
}
