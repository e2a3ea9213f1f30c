/*
 * Feeds a ViewPager with one page per radio entry and repeats the list by reporting a huge count,
 * mapping each position back with a modulo. The constructor copies the entries and gives each
 * non-null entry that lacks a logo URL one from UrlPreference. It also builds shared image
 * options. instantiateItem inflates a page, loads the logo through ImageLoaderHelper, sets the
 * program caption and adds the page to the container. destroyItem removes it again.
 */
package com.zaltatro.fm.play;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.fm.R;
import com.zaltatro.fm.discover.imageloader.ImageLoaderHelper;
import com.zaltatro.fm.util.StorageUtils;
import com.zaltatro.fm.vitamio.player.RadioEntry;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

import com.zaltatro.fm.util.AppUtils;
import com.zaltatro.fm.preference.UrlPreference;
public class RadioPagerAdapter extends PagerAdapter {

    private final String tag = RadioPagerAdapter.class.getSimpleName();
    /**
     * Holds only the views of the most recently instantiated page.
     */
    private PageHolder pageHolder;
    private DisplayImageOptions displayOptions;
    private int imageSize;
    private boolean imageLoading = false;
    /**
     * The list is public, but adding or removing entries later does not update pageCount, which
     * instantiateItem uses as the modulo.
     */
    public ArrayList<RadioEntry> radioList = new ArrayList<RadioEntry>();
    public Context context;
    private int pageCount;

    public RadioPagerAdapter(Context context, ArrayList<RadioEntry> radioLs) {
        radioList.addAll(radioLs);
        this.pageCount = radioLs.size();
        this.context = context;
        imageSize = AppUtils.dpToPx(context, 148);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = 2;
        // This runs before any page is shown, so loadImage finds the filled-in URL in extra. The
        // list holds the caller's entry objects, so their extra fields change too.
        resolveImageUrls(radioList);
        // Empty or failed URLs show the default logo. Power-of-two sampling and ARGB_4444 reduce
        // bitmap memory, and images are cached in memory and on disk.
        displayOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_logo_figure)
                .showImageOnFail(R.drawable.default_logo_figure).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.ARGB_4444).cacheInMemory(true).cacheOnDisk(true).build();
    }

    @Override
    public int getCount() {
        // The count is Integer.MAX_VALUE unless the list given to the constructor was empty.
        return radioList != null && pageCount > 0 ? Integer.MAX_VALUE : 0;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Maps the virtual position onto the list; e.g. with 3 entries, position 7 shows entry 7 %
        // 3 = 1. getCount reports 0 pages when pageCount is 0, so no page is requested then.
        int postion = position % pageCount;
        Log.d("strong", "电台播放页当前的index   " + postion);
        View root = LayoutInflater.from(context).inflate(R.layout.channel_base_info_layout, null);
        pageHolder = new PageHolder();
        pageHolder.image = (RoundedImageView) root.findViewById(R.id.head_portrait_image);
        pageHolder.periodText = (TextView) root.findViewById(R.id.qishu);
        pageHolder.image.setBorderColor(AppUtils.dpToPx(context, 15));
        RadioEntry entry = radioList.get(postion);
        loadImage(pageHolder.image, entry);
        String programName = entry.getDescription();
        // Falls back to the default program name string when the description is null or empty.
        if (programName != null && programName.length() > 0) {
            pageHolder.periodText.setText("节目：" + entry.getDescription());
            Log.d("strong", "电台播放页电台名称   " + entry.getDescription());
        } else {
            pageHolder.periodText.setText("节目：" + context.getResources().getString(R.string.default_program_name));
        }
        // The tag holds the virtual pager position, not the list index.
        root.setTag(position);
        // The returned root is the key that isViewFromObject compares by identity and that
        // destroyItem removes.
        container.addView(root);
        return root;
    }

    private void loadImage(final RoundedImageView img, RadioEntry entry) {
        imageLoading = true;
        // Ensures a storage directory named after the entry's id before the image is displayed.
        StorageUtils.ensureDir(String.valueOf(entry.getId()));
        String channelImage = entry.getExtra();
        Log.d("strong", "电台播放页加载url " + channelImage);
        ImageLoaderHelper.displayImage(channelImage, img, displayOptions, context);
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewGroup) container).removeView((View) object);
    }

    public static class PageHolder {
        RoundedImageView image;
        TextView periodText;
    }

    private void resolveImageUrls(ArrayList<RadioEntry> ls) {
        if (null != ls)
            for (RadioEntry file : ls) {
                // Only null or empty extras are filled; entries that already carry a URL keep it.
                if (file != null && AppUtils.isEmpty(file.getExtra())) {
                    file.setExtra(UrlPreference.getInstance().getLogoUrl(file.getId()));
                }
            }
    }
}
