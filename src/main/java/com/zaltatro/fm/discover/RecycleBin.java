/*
 * Holds detached views per view type, each keyed by its position in a SparseArray, so a pager
 * adapter can reuse them instead of building new ones. setViewTypeCount must run before the other
 * methods because it creates the arrays, and RecyclingPagerAdapter calls it in its constructor.
 * getScrapView prefers the view last stored for the same position and otherwise returns the one
 * with the highest position. moveActiveViewsToScrap moves views from the parallel activeViews and
 * activeViewTypes arrays into the scrap and then trims each type's scrap to activeViews.length
 * entries.
 */
package com.zaltatro.fm.discover;

import android.os.Build;
import android.util.SparseArray;
import android.view.View;

public class RecycleBin {
  /**
   * When it equals 1, every type argument is ignored and the single scrap array is used.
   */
  private int viewTypeCount;
  /**
   * One SparseArray per view type index, each keyed by position; a later put at the same position
   * replaces the earlier view.
   */
  private SparseArray<View>[] scrapViews;
  /**
   * Alias of scrapViews[0], used directly on the single-type paths.
   */
  private SparseArray<View> singleTypeScrapViews;
  /**
   * Parallel to activeViewTypes, index for index. A cleared slot holds null, with -1 as its type.
   */
  private View[] activeViews = new View[0];
  private int[] activeViewTypes = new int[0];

  public void setViewTypeCount(int viewTypeCount) {
    // At least one type is required because index 0 always backs the single-type alias.
    if (viewTypeCount < 1) {
      throw new IllegalArgumentException("Can't have a viewTypeCount < 1");
    }
    //noinspection unchecked
    SparseArray<View>[] scrapViews = new SparseArray[viewTypeCount];
    for (int i = 0; i < viewTypeCount; i++) {
      scrapViews[i] = new SparseArray<View>();
    }
    this.viewTypeCount = viewTypeCount;
    singleTypeScrapViews = scrapViews[0];
    this.scrapViews = scrapViews;
  }

  /**
   * Negative types, such as the -1 used by RecyclingPagerAdapter, are never recycled.
   */
  protected boolean isViewTypeRecyclable(int viewType) {
    return (viewType >= 0);
  }

  /**
   Get a view off the recycle bin.

   @param position the position
   @param viewType type of view needed
   @return View
   */
  View getScrapView(int position, int viewType) {
    View result;
    if (viewTypeCount == 1) {
      result = retrieveFromScrap(singleTypeScrapViews, position);
    } else if (viewType >= 0 && viewType < scrapViews.length) {
      result = retrieveFromScrap(scrapViews[viewType], position);
    } else {
      result = null;
    }
    return result;
  }

  /**
   Put a view into the ScrapViews list. These views are unordered.

   @param scrap  view to add
   @param position position
   @param viewType view type
   */
  void addScrapView(View scrap, int position, int viewType) {

    if (viewTypeCount == 1) {
      singleTypeScrapViews.put(position, scrap);
    } else {
      // The view type must be a valid index here, unlike in getScrapView, which checks the range.
      scrapViews[viewType].put(position, scrap);
    }

    // setAccessibilityDelegate exists only from API 14 on, hence the version check. Clearing it
    // drops any delegate set while the view was in use.
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      scrap.setAccessibilityDelegate(null);
    }
  }

  /**
   Move all views that are on-screen to the recycle bin.
   */
  void moveActiveViewsToScrap() {
    final View[] activeViews = this.activeViews;
    final int[] activeViewTypes = this.activeViewTypes;
    final boolean multipleViewTypes = viewTypeCount > 1;
    SparseArray<View> scrapViews = this.singleTypeScrapViews;
    for (int i = activeViews.length - 1; i >= 0; i--) {
      final View victim = activeViews[i];
      if (victim != null) {
        final int whichScrap = activeViewTypes[i];
        // The slot is cleared before the recyclable check, so a view of a non-recyclable type is
        // simply dropped.
        activeViews[i] = null;
        activeViewTypes[i] = -1;

        if (!isViewTypeRecyclable(whichScrap)) {
          continue;
        }

        if (multipleViewTypes) {
          scrapViews = this.scrapViews[whichScrap];
        }

        // Keyed by the slot index i, as the view's position.
        scrapViews.put(i, victim);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
          victim.setAccessibilityDelegate(null);
        }
      }
    }

    trimScrapHeap();
  }

  /**
   Trim the heap of extra views
   */
  private void trimScrapHeap() {
    final View[] activeViews = this.activeViews;
    // Caps each type's scrap at the number of active slots. Example: 5 scraps and 3 slots give 2
    // extras, which removes the entries at indexes 4 and 3 (the highest positions). When there are
    // no more scraps than slots, the loop does not run.
    final int countDiff = activeViews.length;
    final int viewTypeCount = this.viewTypeCount;
    final SparseArray<View>[] scrapViews = this.scrapViews;

    for (int i = 0; i < viewTypeCount; i++) {
      final SparseArray<View> scrap = scrapViews[i];

      final int size = scrap.size();
      int extras = size - countDiff;
      int j=size - 1;
      for (int k = 0; k < extras; k++) {
        scrap.remove(scrap.keyAt(j--));
      }
    }
  }

  /**
   * Scans for an exact position match first. Failing that, it takes the last entry, which has the
   * highest key because SparseArray keeps keys sorted. Example: with keys {2, 5, 9}, position 5
   * returns the view at 5 and position 7 returns the view at 9. Either way the returned view
   * leaves the scrap.
   */
  static View retrieveFromScrap(SparseArray<View> scrapViews, int position) {
    int size = scrapViews.size();

    if (size > 0) {
      // See if we still have a view for this position
      for (int i = 0; i < size; i++) {
        int fromPosition = scrapViews.keyAt(i);
        View view = scrapViews.get(fromPosition);
        if (fromPosition == position) {
          scrapViews.remove(fromPosition);
          return view;
        }
      }
      int index = size - 1;
      View result = scrapViews.valueAt(index);
      scrapViews.remove(scrapViews.keyAt(index));
      return result;
    }
    return null;
  }
}
