/*
 * Wraps the navigation bar view found under a given root and fills its title, its return and close
 * buttons, and a tool area. Tool buttons come from a layout inflated into a ViewStub, so each bar
 * takes one tool layout. HiddenNavigationBar uses a bare RelativeLayout as its bar and ignores
 * return and close listeners.
 */
package cn.m4399.operate.support.app;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.m4399.operate.ResourceHelper;

public class NavigationBar {
    final private ViewGroup root;

    public NavigationBar(View root) {
        // root becomes the descendant with the bar id, not the view passed in. View.findViewById
        // also matches the view itself, which lets HiddenNavigationBar pass its own layout.
        this.root = root.findViewById(ResourceHelper.id("m4399_navigation_bar"));
    }

    public NavigationBar addToolButton(int layout, View.OnClickListener listener) {
        inflateTools(layout).setOnClickListener(listener);
        return this;
    }

    public NavigationBar addToolButtons(int layout, ToolButton... buttons) {
        View toolHolder = inflateTools(layout);

        // Buttons whose id is not found in the inflated tool layout are skipped.
        for (ToolButton button : buttons) {
            View child = toolHolder.findViewById(button.id);
            if (child != null) {
                child.setOnClickListener(button.listener);
            }
        }

        return this;
    }

    /**
     * A ViewStub inflates only once and then leaves the hierarchy, so call addToolButton or
     * addToolButtons at most once per bar.
     */
    private View inflateTools(int layout) {
        ViewStub holder = root.findViewById(ResourceHelper.id("m4399_nav_tools_container"));
        holder.setLayoutResource(layout);
        return holder.inflate();
    }

    public NavigationBar setReturnListener(View.OnClickListener listener) {
        root.findViewById(ResourceHelper.id("m4399_nav_return")).setOnClickListener(listener);
        return this;
    }

    public NavigationBar setTitle(Object object) {
        TextView title = root.findViewById(ResourceHelper.id("m4399_nav_title"));
        // An Integer is taken as a string resource id and a String as literal text; any other
        // type, including null, leaves the title unchanged.
        if (object instanceof Integer) {
            title.setText((int) object);
        } else if (object instanceof String) {
            title.setText(String.valueOf(object));
        }

        return this;
    }

    public NavigationBar setCloseListener(View.OnClickListener listener) {
        View close = root.findViewById(ResourceHelper.id("m4399_nav_close"));
        // The close button becomes visible only once a listener is set for it.
        close.setVisibility(View.VISIBLE);
        close.setOnClickListener(listener);
        return this;
    }

    static class HiddenNavigationBar extends NavigationBar {
        public HiddenNavigationBar(Context context) {
            super(createLayout(context));
        }

        private static ViewGroup createLayout(Context context) {
            RelativeLayout layout = new RelativeLayout(context);
            layout.setId(ResourceHelper.id("m4399_navigation_bar"));
            return layout;
        }

        @Override
        public NavigationBar setReturnListener(View.OnClickListener listener) {
            return this;
        }

        @Override
        public NavigationBar setCloseListener(View.OnClickListener listener) {
            return this;
        }
    }

    /**
     * Pairs a view id inside a tool layout with its click listener, for use with addToolButtons.
     */
    public static class ToolButton {
        final int id;
        final View.OnClickListener listener;

        public ToolButton(int id, View.OnClickListener listener) {
            this.id = id;
            this.listener = listener;
        }
    }
}
