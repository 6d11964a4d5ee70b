// Stand-in for the Baidu map SDK's MapView: a plain ViewGroup from layout XML that draws no map. Its children are
// the (blank) map surface at 0, the logo at 1, the ZoomControls at 2, and the shown InfoWindow's view placed above
// its point. getMap() always returns the same BaiduMap.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ZoomControls;

public class MapView extends ViewGroup {
    private final BaiduMap map = new BaiduMap(this);
    private final View surface;
    private InfoWindow infoWindow;
    private boolean loaded;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surface = new View(context);
        addView(surface);
        addView(new ImageView(context));
        addView(new ZoomControls(context));
    }

    public BaiduMap getMap() {
        return map;
    }

    /** The stand-in holds no map resources, so there is nothing to release. */
    public void onDestroy() {
    }

    /** The stand-in shows no scale bar, so its position is not kept. */
    public void setScaleControlPosition(Point position) {
    }

    void showInfoWindow(InfoWindow window) {
        if (infoWindow != null) {
            removeView(infoWindow.view);
        }
        infoWindow = window;
        addView(window.view);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec), getDefaultSize(getSuggestedMinimumHeight(), heightSpec));
        measureChildren(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l, h = b - t;
        Projection projection = map.getProjection();
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            int cw = c.getMeasuredWidth(), ch = c.getMeasuredHeight();
            if (c == surface) {
                c.layout(0, 0, w, h);
            } else if (infoWindow != null && c == infoWindow.view && projection != null && infoWindow.position != null) {
                Point p = projection.toScreenLocation(infoWindow.position);
                c.layout(p.x - cw / 2, p.y + infoWindow.yOffset - ch, p.x - cw / 2 + cw, p.y + infoWindow.yOffset);
            } else if (c instanceof ZoomControls) {
                c.layout(w - cw, h - ch, w, h);
            } else {
                c.layout(0, h - ch, cw, h);
            }
        }
        if (!loaded && w > 0) {
            loaded = true;
            map.loaded();
        }
    }
}
