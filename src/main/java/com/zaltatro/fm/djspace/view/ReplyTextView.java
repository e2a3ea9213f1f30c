/*
 * An emoji-aware text view that also builds reply lines of the form sender, the fixed REPLY
 * marker, replyTo, " : ", content, with colored spans over the names. Every setText call goes
 * through the overridden setText, which copies the text into a SpannableStringBuilder and lets
 * EmojiconSpanBuilder add emoji spans with the size, style, limit and enabled settings read from
 * the Emojicon attributes. setReplyText builds the spanned line with buildReplyText and sends it
 * down that same path, so reply spans and emoji spans end up in one text.
 */
package com.zaltatro.fm.djspace.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.fm.R;
import com.zaltatro.fm.djspace.entity.DJInfo;
import com.zaltatro.framework.emojicon.EmojiconSpanBuilder;
import com.zaltatro.framework.emojicon.EmojiconTextView;

public class ReplyTextView extends EmojiconTextView {

    private Context context;
    private int emojiSize;
    private int emojiStyle = 0;
    private int emojiLimit = -1;
    private boolean emojiEnabled = false;

    public ReplyTextView(Context context) {
        super(context);
        this.context = context;
        readAttributes(null);
    }

    public ReplyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        readAttributes(attrs);
    }

    public ReplyTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        if (attrs == null) {
            // Use the same size as regular TextView when there are no attributes specified.
            emojiSize = (int) getTextSize();
        } else {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.Emojicon);
            // Indices 0 to 3 of R.styleable.Emojicon give size, style, limit and enabled; missing
            // ones fall back to the text size, 0, -1 and false.
            emojiSize = (int) a.getDimension(0, getTextSize());
            emojiStyle = a.getInteger(1, 0);
            emojiLimit = a.getInteger(2, -1);
            emojiEnabled = a.getBoolean(3, false);
            a.recycle();
        }


        // The superclass constructor can call setText before this class's fields are assigned, so
        // the text goes through the emoji pass again now that the settings are known.
        setText(getText());
    }

    @Override
    public void setText(CharSequence text, BufferType type) {

        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        EmojiconSpanBuilder.apply(getContext(), ssb, emojiSize, emojiStyle, emojiLimit, emojiEnabled);
        super.setText(ssb, type);
    }

    public void setReplyText(String sender, String replyTo, String content, DJInfo senderInfo, DJInfo replyToInfo) {
        setText(buildReplyText(context, sender, replyTo, content, senderInfo, replyToInfo));
    }

    @Override
    public void setEmojiEnabled(boolean emojiEnabled) {
        // Only stores the flag; text already shown keeps its spans until the next setText.
        this.emojiEnabled = emojiEnabled;
    }

    private static final String REPLY = " 回复  ";

    public CharSequence buildReplyText(Context context, String sender, String replyTo, String content, DJInfo senderInfo, DJInfo replyToInfo) {
        if (sender == null) {
            sender = "";
        }
        if (replyTo == null) {
            replyTo = "";
        }
        if (content == null) {
            content = "";
        }
        // Example: sender "abc", replyTo "de"; REPLY is 5 characters long, so the faded span
        // covers 3 to 8, the sender span 0 to 3 and the replyTo span 8 to 10, with " : " and the
        // content left unspanned.
        SpannableString text = SpannableString.valueOf(sender + REPLY + replyTo + " : " + content);
        text.setSpan(new ReplySpan(null, true), sender.length(), sender.length() + REPLY.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A name gets its highlight span only when its DJInfo is given; null strings were turned
        // into empty ones above, so the offsets stay valid.
        if (senderInfo != null) {
            text.setSpan(new ReplySpan(senderInfo), 0, sender.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (replyToInfo != null) {
            text.setSpan(new ReplySpan(replyToInfo), sender.length() + REPLY.length(), sender.length() + REPLY.length() + replyTo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }


    public class ReplySpan extends ClickableSpan {


        private DJInfo target;
        private boolean faded;

        public ReplySpan(DJInfo target) {
            this.target = target;
        }

        public ReplySpan(DJInfo target, boolean faded) {
            this.target = target;
            this.faded = faded;
        }

        @Override
        public void onClick(View widget) {
        }

        @Override
        public CharacterStyle getUnderlying() {

            return super.getUnderlying();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
             // Faded spans take item_fade_text and the rest highlight_green; underline is off and
             // onClick does nothing, so the spans only color the text.
             if(faded){
                 ds.setColor(getContext().getResources().getColor(R.color.item_fade_text));
             }else{
                 ds.setColor(getContext().getResources().getColor(R.color.highlight_green));
             }
            ds.setUnderlineText(false);
            ds.setLinearText(true);
        }
    }

}
