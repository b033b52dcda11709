/*
 * Holds the resource id used to tag a view with its lifecycle owner.
 */
package androidx.lifecycle.runtime;

public final class R_2 {
  private R_2() {}

  public static final class id {
    public static int view_tree_lifecycle_owner = 2131298170;

    private id() {}
  }
}
