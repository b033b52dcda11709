/*
 * Holds RecyclerView resource ids: attribute, dimension and view-tag ids, plus the styleable
 * attribute array and the index of each of its entries.
 */
package androidx.recyclerview;

public final class R_2 {
  private R_2() {}

  public static final class attr {
    public static int fastScrollEnabled = 2130969006;
    public static int fastScrollHorizontalThumbDrawable = 2130969007;
    public static int fastScrollHorizontalTrackDrawable = 2130969008;
    public static int fastScrollVerticalThumbDrawable = 2130969009;
    public static int fastScrollVerticalTrackDrawable = 2130969010;
    public static int layoutManager = 2130969262;
    public static int recyclerViewStyle = 2130969569;
    public static int reverseLayout = 2130969575;
    public static int spanCount = 2130969632;
    public static int stackFromEnd = 2130969643;

    private attr() {}
  }

  public static final class dimen {
    public static int fastscroll_default_thickness = 2131165335;

    public static int fastscroll_margin = 2131165336;

    public static int fastscroll_minimum_range = 2131165337;

    public static int item_touch_helper_max_drag_scroll_per_frame = 2131165345;

    public static int item_touch_helper_swipe_escape_max_velocity = 2131165346;

    public static int item_touch_helper_swipe_escape_velocity = 2131165347;

    private dimen() {}
  }

  public static final class id {
    public static int item_touch_helper_previous_elevation = 2131296565;

    private id() {}
  }

  public static final class styleable {
    /**
     * Order matters here: a styled-attribute lookup made with this array returns its values in the
     * same positions. The RecyclerView_* index constants below point into it, so inserting or
     * reordering an entry means renumbering those constants.
     */
    public static int[] RecyclerView = {
      android.R.attr.orientation,
      android.R.attr.clipToPadding,
      android.R.attr.descendantFocusability,
      attr.fastScrollEnabled,
      attr.fastScrollHorizontalThumbDrawable,
      attr.fastScrollHorizontalTrackDrawable,
      attr.fastScrollVerticalThumbDrawable,
      attr.fastScrollVerticalTrackDrawable,
      attr.layoutManager,
      attr.reverseLayout,
      attr.spanCount,
      attr.stackFromEnd
    };

    /**
     * Each index equals the entry's position in the RecyclerView array. For example,
     * descendantFocusability is the third entry, so its index is 2.
     */
    public static int RecyclerView_android_descendantFocusability = 2;

    public static int RecyclerView_android_clipToPadding = 1;

    public static int RecyclerView_fastScrollHorizontalTrackDrawable = 5;

    public static int RecyclerView_fastScrollHorizontalThumbDrawable = 4;

    public static int RecyclerView_android_orientation = 0;

    public static int RecyclerView_fastScrollEnabled = 3;

    public static int RecyclerView_fastScrollVerticalTrackDrawable = 7;

    /**
     * spanCount is the eleventh entry, right after reverseLayout at 9, hence 10. The constants are
     * listed out of order, but each one still matches its array slot.
     */
    public static int RecyclerView_spanCount = 10;

    public static int RecyclerView_fastScrollVerticalThumbDrawable = 6;

    public static int RecyclerView_layoutManager = 8;

    public static int RecyclerView_reverseLayout = 9;

    public static int RecyclerView_stackFromEnd = 11;

    private styleable() {}
  }
}
