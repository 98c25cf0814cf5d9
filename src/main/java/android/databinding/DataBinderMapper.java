/*
 * Maps one binding layout to its generated binding class for the data-binding runtime. A view is
 * bound only when both the layout id and the view's root tag match, and the tag lookup returns the
 * same layout id. Any other layout, tag or view array gets null or 0.
 */
package android.databinding;

import android.view.View;

import com.velmevia.yxtms.R;
import com.velmevia.yxtms.binding.OrderCountBinding;

/**
 * Maps the app's binding layouts to their binding classes for DataBindingUtil.
 */
class DataBinderMapper {

    static final int TARGET_MIN_SDK = 19;

    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (layoutId == R.layout.lay_order_count && "layout/lay_order_count_0".equals(view.getTag())) {
            return new OrderCountBinding(component, view);
        }
        return null;
    }

    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    public int getLayoutId(String tag) {
        if ("layout/lay_order_count_0".equals(tag)) return R.layout.lay_order_count;
        return 0;
    }

    public String convertBrIdToString(int id) {
        // Binding id 0 is the catch-all "_all" id; every other id has no name here.
        return id == 0 ? "_all" : null;
    }
}
