/*
 * Builds one page of the intro pager in code. onCreate reads four drawable ids from the arguments
 * that newInstance writes, and onCreateView inflates a RelativeLayout. onActivityCreated then
 * measures the screen and calls initViews, which adds a phone image, a backdrop, a divider, a
 * caption and, when their ids are set, a pop image and a button, each sized as a fraction of the
 * screen and added hidden. startAnimations plays the entrance animations once, guarded by
 * animationPending, which onActivityCreated sets and startAnimations clears. onPause cancels the
 * loaded animations.
 */
package com.zaltatro.fm.splash;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zaltatro.fm.R;
import com.zaltatro.fm.util.AppUtils;
import com.zaltatro.framework.component.debug.VoiceLog;

public class GuidePageFragment extends Fragment {

    private int phoneImageRes;

    private int textImageRes;

    /**
     * Zero means initViews creates no pop image and startAnimations skips it.
     */
    private int popImageRes;

    /**
     * Zero means no button is created, animated or wired to close the activity.
     */
    private int btnImageRes;

    /**
     * Page index assigned by the adapter after construction, so it is kept in a plain field rather
     * than in the saved arguments.
     */
    public int position;

    private Activity activity;

    /**
     * Screen size in pixels, read in onActivityCreated; every size and margin in initViews is a
     * fraction of these.
     */
    private int screenHeight;

    private int screenWidth;

    private ImageView phoneImage;

    private ImageView lineImage;

    private ImageView textImage;

    private ImageView popImage;

    private Button btnView;

    private View holdView;

    private Animation phoneAnimation;

    private Animation textAnimation;

    private Animation btnAnimation;

    private Animation lineAnimation;

    private Animation popAnimation;

    private RelativeLayout.LayoutParams popParams;

    private RelativeLayout.LayoutParams phoneParams;

    private RelativeLayout.LayoutParams lineParams;

    private RelativeLayout.LayoutParams textParams;

    private RelativeLayout.LayoutParams btnParams;

    private RelativeLayout.LayoutParams holdParams;

    private RelativeLayout rootLayout;

    /**
     * True from onActivityCreated until startAnimations has run, so each newly built view
     * hierarchy animates once.
     */
    private boolean animationPending;

    /**
     * Stores the ids in the argument bundle so the system can rebuild the fragment with the same
     * drawables after recreation; onCreate reads them back under the same keys.
     */
    public static GuidePageFragment newInstance(int phoneImage, int showText, int pop,
            int btnImage) {
        GuidePageFragment instance = new GuidePageFragment();
        Bundle args = new Bundle();
        args.putInt("phoneImage", phoneImage);
        args.putInt("showText", showText);
        args.putInt("pop", pop);
        args.putInt("btnImage", btnImage);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Only the phone key is checked; the other three are read alongside it, and if it is
        // absent all four fields stay zero.
        if (args.containsKey("phoneImage")) {
            phoneImageRes = args.getInt("phoneImage");
            textImageRes = args.getInt("showText");
            popImageRes = args.getInt("pop");
            btnImageRes = args.getInt("btnImage");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        // Must run before initViews, which derives every view size from these values.
        screenHeight = AppUtils.getScreenHeight((Context) activity);
        screenWidth = AppUtils.getScreenWidth((Context) activity);
        // Re-arms the animation each time the views are rebuilt, so a recreated page animates
        // again.
        animationPending = true;
        // onCreateView has already run at this point, so rootLayout exists for initViews to add
        // children to.
        initViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root must be a RelativeLayout, since initViews places every child with
        // RelativeLayout rules.
        rootLayout = (RelativeLayout) inflater.inflate(R.layout.guide_item_layout, container, false);
        return rootLayout;
    }

    /**
     * Children draw in the order they are added, so the divider and caption appear above the
     * backdrop. Example at 1080x1920: the phone is 0.63*1080=680 wide and 0.529*1920=1015 tall,
     * with a top margin of 0.131*1920=251; the int casts drop the fractions.
     */
    @SuppressWarnings("deprecation")
    private void initViews() {
        // 图片的高的比例
        final double PHONE_HEIGHT_RATE = 0.529;
        // 手机图的宽的比例
        final double PHONE_WIDTH_RATE = 0.63;
        // 手机图的顶部边距比例
        final double PHONE_BOTTOM_RATE = 0.131;
        // 分割线的宽度比例
        final double LINE_WIDTH_RATE = 0.8;
        // 文字的宽度比例
        final double TEXT_WIDTH_RATE = 0.648;
        // 文字的高度比例
        final double TEXT_HEIGHT_RATE = 0.105;
        // 文字和线的距离的比例
        final double TEXT_GAP_RATE = 0.042;
        // pop的宽度的比例
        final double POP_WIDTH_RATE = 0.25;
        // pop的高度的比例
        final double POP_HEIGHT_RATE = 0.141;
        // pop的顶端修正比例
        final double POP1_TOP_GAP_RATE = 0.097;
        // pop的左右修正比例
        final double POP1_RIGHT_GAP_RATE = 0.078;
        // pop2的顶端修正比例
        final double POP2_TOP_GAP_RATE = 0.105;
        // pop2的左右修正比例
        final double POP2_RIGHT_GAP_RATE = -0.01;
        // 按钮的宽度比例
        final double BTN_WIDTH_RATE = 0.313;
        // 按钮的高度比例
        final double BTN_HEIGHT_RATE = 0.049;
        // 按钮的底端修正比例
        final double BTN_BOTTOM_RATE = 0.05;
        phoneImage = new ImageView(activity);
        // This id lets the later views place themselves relative to the phone through BELOW and
        // ALIGN rules.
        phoneImage.setId(0x00258001);
        phoneImage.setBackgroundResource(phoneImageRes);
        phoneParams = new RelativeLayout.LayoutParams((int) (PHONE_WIDTH_RATE * screenWidth),
                (int) (PHONE_HEIGHT_RATE * screenHeight));
        phoneParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        phoneParams.topMargin = (int) (PHONE_BOTTOM_RATE * screenHeight);
        rootLayout.addView(phoneImage, phoneParams);
        phoneImage.setVisibility(View.INVISIBLE);

        holdView = new View(activity);
        holdView.setBackgroundResource(R.drawable.guide_pager_bg_hold);
        // With both BELOW the phone and ALIGN_PARENT_BOTTOM set, RelativeLayout takes the height
        // from those two edges, so the backdrop spans from the phone's bottom edge to the bottom
        // of the page.
        holdParams = new RelativeLayout.LayoutParams(screenWidth, screenHeight);
        holdParams.addRule(RelativeLayout.BELOW, 0x00258001);
        holdParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        rootLayout.addView(holdView, holdParams);

        lineImage = new ImageView(activity);
        lineImage.setBackgroundResource(R.drawable.guide_bg_line);
        // The divider is a fixed 8 pixels tall, and its negative top margin pulls it 5 pixels up
        // over the phone's bottom edge; at 1080 wide it is 864 pixels long.
        lineParams = new RelativeLayout.LayoutParams((int) (LINE_WIDTH_RATE * screenWidth), 8);
        lineParams.addRule(RelativeLayout.BELOW, 0x00258001);
        lineParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        lineParams.topMargin = -5;
        rootLayout.addView(lineImage, lineParams);
        lineImage.setVisibility(View.INVISIBLE);

        textImage = new ImageView(activity);
        textImage.setBackgroundResource(textImageRes);
        textParams = new RelativeLayout.LayoutParams((int) (TEXT_WIDTH_RATE * screenWidth),
                (int) (TEXT_HEIGHT_RATE * screenHeight));
        textParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        textParams.addRule(RelativeLayout.BELOW, 0x00258001);
        // At 1080x1920 the caption is 0.648*1080=699 by 0.105*1920=201 and sits 0.042*1920=80
        // pixels below the phone.
        textParams.topMargin = (int) (TEXT_GAP_RATE * screenHeight);
        rootLayout.addView(textImage, textParams);
        textImage.setVisibility(View.INVISIBLE);
        textImage = new ImageView(activity);
        textImage.setBackgroundResource(textImageRes);
        textParams = new RelativeLayout.LayoutParams((int) (TEXT_WIDTH_RATE * screenWidth),
                (int) (TEXT_HEIGHT_RATE * screenHeight));
        textParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        textParams.addRule(RelativeLayout.BELOW, 0x00258001);
        textParams.topMargin = (int) (TEXT_GAP_RATE * screenHeight);

        rootLayout.addView(textImage, textParams);
        textImage.setVisibility(View.INVISIBLE);

        if (popImageRes != 0) {
            popImage = new ImageView(activity);
            popImage.setBackgroundResource(popImageRes);
            popParams = new RelativeLayout.LayoutParams((int) (POP_WIDTH_RATE * screenWidth),
                    (int) (POP_HEIGHT_RATE * screenHeight));
            // Aligned to the phone's top right corner, then shifted by margins chosen per
            // drawable; any other drawable keeps zero margins. At 1080x1920 the first pop gets top
            // 186 and right 84, and the second gets top 201 and right -10, because the cast
            // truncates -10.8 toward zero, which lets it extend past the phone's right edge.
            popParams.addRule(RelativeLayout.ALIGN_RIGHT, 0x00258001);
            popParams.addRule(RelativeLayout.ALIGN_TOP, 0x00258001);
            if (popImageRes == R.drawable.guide_first_pop) {
                popParams.topMargin = (int) (POP1_TOP_GAP_RATE * screenHeight);
                popParams.rightMargin = (int) (POP1_RIGHT_GAP_RATE * screenWidth);
            } else if (popImageRes == R.drawable.guide_second_pop) {
                popParams.topMargin = (int) (POP2_TOP_GAP_RATE * screenHeight);
                popParams.rightMargin = (int) (POP2_RIGHT_GAP_RATE * screenWidth);
            }
            rootLayout.addView(popImage, popParams);
            popImage.setVisibility(View.INVISIBLE);
        }

        if (btnImageRes != 0) {
            btnView = new Button(activity);
            btnView.setBackgroundResource(btnImageRes);
            btnParams = new RelativeLayout.LayoutParams((int) (BTN_WIDTH_RATE * screenWidth),
                    (int) (BTN_HEIGHT_RATE * screenHeight));
            btnParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            btnParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            // Anchored to the parent's bottom; at 1080x1920 the button is 338 by 94 with a 96
            // pixel bottom margin.
            btnParams.bottomMargin = (int) (BTN_BOTTOM_RATE * screenHeight);
            rootLayout.addView(btnView, btnParams);
            btnView.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Requires initViews to have run, because the line, phone and caption views are used without
     * null checks; the adapter enforces this through isAnimationPending, which stays false before
     * onActivityCreated. Animations are loaded fresh here and kept in fields so that onPause can
     * cancel them.
     */
    public void startAnimations() {
        if (animationPending) {
            lineAnimation = AnimationUtils.loadAnimation(activity, R.anim.guide_line_show);
            lineImage.startAnimation(lineAnimation);

            phoneAnimation = AnimationUtils.loadAnimation(activity, R.anim.guide_phone_show);
            phoneImage.startAnimation(phoneAnimation);

            textAnimation = AnimationUtils.loadAnimation(activity, R.anim.guide_text_show);
            textImage.startAnimation(textAnimation);

            if (popImage != null) {
                popAnimation = AnimationUtils.loadAnimation(activity, R.anim.guide_pop_show);
                popImage.startAnimation(popAnimation);
            }

            if (btnImageRes != 0) {
                btnAnimation = AnimationUtils.loadAnimation(activity, R.anim.guide_btn_show);
                btnView.startAnimation(btnAnimation);
                // The click listener is attached together with the animation, so the button can
                // only close the activity once this page has been animated.
                btnView.setVisibility(View.VISIBLE);
                btnView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Finishing the activity is the way off the last page, since the activity
                        // swallows the back key.
                        activity.finish();
                    }
                });
            }
            // Cleared last, so later selections of this page do not replay the animations.
            animationPending = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // These fields stay null until startAnimations runs, and popAnimation stays null on pages
        // without a pop. The resulting exception is caught and logged, and any cancel after the
        // one that throws is skipped.
        try {
            lineAnimation.cancel();
            phoneAnimation.cancel();
            textAnimation.cancel();
            popAnimation.cancel();
        } catch (Exception e) {
            VoiceLog.warn("guide_dev", "the animation is failed to cancel!");
        }
    }

    public boolean isAnimationPending() {
        return animationPending;
    }

}
