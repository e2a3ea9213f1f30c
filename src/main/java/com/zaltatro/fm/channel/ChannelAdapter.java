/*
 * Supplies the rows of a channel list from RadioEntry objects. addItems and clearItems change two
 * parallel lists together, but getCount, getItem and getView read only items. getView sends
 * entries of level 2 or 3 to bindView, which reuses a recycled row through the ViewHolder in its
 * tag or inflates a new one. It then fills the row from the entry and from
 * PlaybackServiceManager's current channel, and starts an image load for the avatar. The display
 * options built in the constructor are shared by every row, and release passes cleanup on to the
 * ImageLoader2 helper.
 */
package com.zaltatro.fm.channel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.fm.R;
import com.zaltatro.fm.discover.imageloader.ImageLoaderHelper;
import com.zaltatro.fm.preference.UrlPreference;
import com.zaltatro.fm.util.ImageLoader2;
import com.zaltatro.fm.util.StorageUtils;
import com.zaltatro.fm.vitamio.player.PlaybackServiceManager;
import com.zaltatro.fm.vitamio.player.RadioEntry;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

import com.zaltatro.fm.util.AppUtils;
/**
 * 频道列表 Adapter
 */
public class ChannelAdapter extends BaseAdapter{

    /**
     * Created by the constructor; in this class it is used only by release().
     */
    private ImageLoader2 helper;
    private ArrayList<RadioEntry> items;
    /**
     * Gets the same additions and clears as items, but nothing in the adapter reads it for
     * display.
     */
    private ArrayList<RadioEntry> cachedItems;
    private LayoutInflater inflater;
    private DisplayImageOptions displayOptions;
    private Context context;
    /**
     * Holds the play-mark animation most recently started in bindView; each playing row that binds
     * replaces it.
     */
    private AnimationDrawable animationDrawable;

    public ChannelAdapter(Context ctx) {
        this.context = ctx;
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        items = new ArrayList<RadioEntry>();
        cachedItems = new ArrayList<RadioEntry>();
        helper = new ImageLoader2();
        // One options object serves every row. Loading, empty-URI and failed loads all show the
        // same default image. Images are cached in memory and on disk, decoded as RGB_565 (2 bytes
        // per pixel rather than 4 for ARGB_8888) and scaled to the exact view size.
        displayOptions =  new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_radio_small)
                .showImageForEmptyUri(R.drawable.default_radio_small).showImageOnFail(R.drawable.default_radio_small)
                .cacheOnDisk(true).cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY).considerExifParams(true).build();
    }

    /**
     * A null list is ignored. Entries are appended in order with no duplicate check, so adding the
     * same list twice shows every channel twice.
     */
    public void addItems(ArrayList<RadioEntry> list) {
        if (list != null) {
            items.addAll(list);
            cachedItems.addAll(list);
        }
    }

    /**
     * Returns the live list rather than a copy, so a caller's changes alter what getCount and
     * getView see.
     */
    public synchronized ArrayList<RadioEntry> getItems() {
        return items;
    }

    public synchronized ArrayList<RadioEntry> getCachedItems() {
        return cachedItems;
    }

    public void clearItems() {
        items.clear();
        cachedItems.clear();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an entry's id changes whenever entries are inserted
        // or removed before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The entry's level decides how it is drawn; levels 2 and 3 currently use the same row
        // layout.
        int viewType = items.get(position).getLevel();
        if (viewType == 2) {
            return bindView(position, convertView, parent);
        } else if (viewType == 3) {
            return bindView(position, convertView, parent);
        }
        return null;
    }

    /**
     * The second argument is the recycled row (convertView), not a parent. The method returns that
     * view refilled, or a newly inflated one, for the entry at position.
     */
    public View bindView(int position, View parent, ViewGroup container) {
        RadioEntry entry = items.get(position);
        ViewHolder holder;
        // A row is reused only if it carries a ViewHolder tag; otherwise a fresh row is inflated
        // and its child views are looked up once.
        if (parent != null && (ViewHolder) parent.getTag() != null) {
            holder = (ViewHolder) parent.getTag();
        } else {
            holder = new ViewHolder();
            parent = inflater.inflate(R.layout.channel_item, null);
            holder.avatar = (RoundedImageView) parent.findViewById(R.id.img);
            holder.iconView = (ImageView) parent.findViewById(R.id.img_icon);
            holder.hzLayout = (View) parent.findViewById(R.id.channel_hz_layout);
            holder.nameText = (TextView) parent.findViewById(R.id.channel_name);
            holder.hzText = (TextView) parent.findViewById(R.id.channel_hz);
            holder.programText = (TextView) parent.findViewById(R.id.program_name);
            holder.listenerCountText = (TextView) parent.findViewById(R.id.listener_count);
            holder.playMark = (ImageView) parent.findViewById(R.id.play_mark);
            holder.divider = parent.findViewById(R.id.channel_item_divider);
            holder.fmText = (TextView) parent.findViewById(R.id.fm_text);
            // The avatar gets rounded 10dp corners and a 1dp border. This is done only when the
            // row is inflated, because the settings stay on the view when it is recycled.
            holder.avatar.setCornerRadius((float) AppUtils.dpToPx(context, 10));
            holder.avatar.setBorderColor(0xFFE0DCE6);
            holder.avatar.setBorderWidth((float) AppUtils.dpToPx(context, 1));
            parent.setTag(holder);
        }
        // The mark shows only while playback is running and the playing channel id equals this
        // entry's id. The animation is restarted on every bind of that row.
        if (PlaybackServiceManager.isPlaying() && PlaybackServiceManager.getCurrentChannelId() == entry.getId()) {
            holder.playMark.setBackgroundResource(R.drawable.channel_play_anim);
            animationDrawable = (AnimationDrawable) holder.playMark.getBackground();
            animationDrawable.start();
            holder.playMark.setVisibility(View.VISIBLE);
        } else {
        	// This reset is needed because a recycled row may still show the mark from the entry
        	// it drew before.
        	holder.playMark.setVisibility(View.GONE);
        }
        // A status of 1 shows the extra icon; any other value hides it.
        if (entry.getStatus() == 1) {
            holder.iconView.setVisibility(View.VISIBLE);
        } else {
            holder.iconView.setVisibility(View.GONE);
        }
        // The play mark's tag carries the entry's play time, which the loader fills from
        // program_key.
        holder.playMark.setTag(entry.getPlayTime());
        holder.nameText.setText(entry.getTitle());
        // The tag holds the frequency text. When it is empty, the text is cleared and the whole
        // frequency block is hidden, so a recycled row shows no stale value.
        if (!TextUtils.isEmpty(entry.getTag())) {
            holder.hzText.setText(entry.getTag());
            holder.hzLayout.setVisibility(View.VISIBLE);
        } else {
            holder.hzText.setText("");
            holder.hzLayout.setVisibility(View.GONE);
        }
        // Both branches wrap the name in 《》. An empty description falls back to the default
        // program name string.
        if (TextUtils.isEmpty(entry.getDescription())) {
            holder.programText.setText("《" + context.getResources().getString(R.string.default_program_name) + "》");
        } else {
            holder.programText.setText("《" + entry.getDescription() + "》");
        }
        // The entry's type field holds the listener count, e.g. 12 gives "12人在听".
        holder.listenerCountText.setText(String.valueOf(entry.getType()) + "人在听");
        StorageUtils.ensureDirs(context);
        String imgUrl = entry.getExtra();
        String fId = String.valueOf(entry.getId());
        // Storage directories are prepared on every bind, including one named after the channel
        // id.
        StorageUtils.ensureDir(fId);
        // With no image URL, one is built from the JSON-RPC base, e.g. id 105 gives base +
        // "/image/105/90x90".
        if (imgUrl == null || imgUrl.trim().length() == 0) {
            imgUrl = UrlPreference.getInstance().getJsonRpcUrl()+"/image/"+fId+"/90x90";
        }
        // The avatar is tagged with the URL it was asked to show.
        holder.avatar.setTag(imgUrl);
        ImageLoaderHelper.displayImage(imgUrl, holder.avatar, displayOptions, context);
        return parent;
    }

    /**
     * Caches a row's child views after one findViewById pass, so recycled rows skip the lookups.
     */
    static class ViewHolder {
        RoundedImageView avatar;
        ImageView iconView;
        View hzLayout;
        TextView nameText;
        TextView hzText;
        TextView programText;
        TextView listenerCountText;
        ImageView playMark;
        View divider;
        TextView fmText;
    }

    public void release() {
        helper.release();
    }
}
