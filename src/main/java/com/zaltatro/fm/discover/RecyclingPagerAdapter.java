package com.zaltatro.fm.discover;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * PagerAdapter that reuses destroyed page views through a RecycleBin; pages are the views
 * themselves.
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {

  private final RecycleBin recycleBin;

  public RecyclingPagerAdapter() {
    this(new RecycleBin());
  }

  RecyclingPagerAdapter(RecycleBin recycleBin) {
    this.recycleBin = recycleBin;
    // getViewTypeCount runs inside this constructor, before subclass fields are set, so overrides
    // must not depend on them.
    recycleBin.setViewTypeCount(getViewTypeCount());
  }

  @Override
  public void notifyDataSetChanged() {
    // Current views move to scrap before the base class tells the pager to re-query pages.
    recycleBin.moveActiveViewsToScrap();
    super.notifyDataSetChanged();
  }

  @Override
  public final Object instantiateItem(ViewGroup container, int position) {
    // A type of −1 bypasses the bin in both directions.
    int viewType = getItemViewType(position);
    View view = null;
    // -1 means views of this position are not recycled
    if (viewType != -1) {
      final View scrapView = recycleBin.getScrapView(position, viewType);
      view = getView(position, scrapView, container);
    } else {
      view = getView(position, null, container);
    }

    container.addView(view);
    return view;
  }

  @Override
  public final void destroyItem(ViewGroup container, int position, Object object) {
    final View view = (View) object;
    container.removeView(view);
    // The type is looked up again at destroy time, so a position must keep the type it had when
    // instantiated.
    final int viewType = getItemViewType(position);
    if (viewType != -1) {
      recycleBin.addScrapView(view, position, viewType);
    }
  }

  @Override
  public final boolean isViewFromObject(View view, Object object) {
    return view == object;
  }


  /**
   Views of the same type can be recycled. Please only overwrite this method if absolutely necessary.

   @return the number of different view types in this adapter.
   */
  public int getViewTypeCount() {
    // Overrides must return at least 1; RecycleBin rejects smaller counts.
    return 1;
  }

  /**
   Views of the same type can be recycled. Please only overwrite this method if absolutely necessary.

   @param position the position in the view pager
   @return the viewType of this position
   */
  public int getItemViewType(int position) {
    return 0;
  }

  /**
   @param position the position in the view pager
   @param scrapView the which can be recycled.
   @param parent this is required for correct re-sizing of your views!
   @return a view for the given position
   */
  public abstract View getView(int position, View scrapView, ViewGroup parent);
}
