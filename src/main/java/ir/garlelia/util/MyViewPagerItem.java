/*
 * Builds tab pages whose views come from a callback rather than a layout resource. of() stores the
 * given ViewPagerInititor on a new item, and initiate() later calls it with the inflater's context
 * to create the page view. The callback alone decides what view each page shows.
 */
package ir.garlelia.util;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ogaclejapan.smarttablayout.utils.ViewPagerItem;

public class MyViewPagerItem extends ViewPagerItem{
    private ViewPagerInititor initiator;
    private Object input;
    protected MyViewPagerItem(CharSequence title, float width, @LayoutRes int resource) {
        super(title, width, resource);
    }

    public static ViewPagerItem of(CharSequence title, float width, ViewPagerInititor initiator){
        // initiate() below never inflates a layout resource, so 0 is passed here.
        MyViewPagerItem item= new MyViewPagerItem(title,width,0);
        item.initiator=initiator;
        return item;
    }
    @Override
    public View initiate(LayoutInflater inflater, ViewGroup container) {
        // Only items made by of() set initiator; the container is ignored, and the returned view is
        // not attached here.
        View pageView = initiator.CreateView(inflater.getContext());
        return pageView;
    }
    public interface ViewPagerInititor{
        View CreateView(Context context);
    }
}
