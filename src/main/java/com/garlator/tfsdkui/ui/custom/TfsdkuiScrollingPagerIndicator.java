/*
 * Shows one dot per ViewPager page in a horizontal strip that the user cannot drag, padded on each
 * side by transparent slots. setViewPager must run first: it fills default sizes, reads the page
 * count, sizes this view, builds the dots and registers a page-change listener. Later page changes
 * from the pager go through selectPage, which enlarges the new dot, scrolls the strip so that dot
 * comes into view and refreshes the fade of the dots ahead of it. Dot clicks call onClick, which
 * changes the pager page or notifies a listener.
 */
package com.garlator.tfsdkui.ui.custom;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.core.content.res.ResourcesCompat;
import androidx.viewpager.widget.ViewPager;

import com.garlator.tfsdkui.DrawableRes;
import com.garlator.tfsdkui.StyleableRes;

/**
 * Horizontal dot indicator for a ViewPager. The dot of the current page is drawn at twice
 * the dot size and the strip scrolls as pages change. Dot size, gap size, scroll speed and
 * the number of visible items are read from the view's attributes.
 */
public class TfsdkuiScrollingPagerIndicator extends HorizontalScrollView implements View.OnClickListener {

    /**
     * The boxed size fields stay null until readAttributes or setViewPager sets them, so
     * setViewPager can tell "not read" from a real value.
     */
    private Integer dotSize;
    private Integer gapSize;
    private Integer halfGapSize;
    private ViewPager viewPager;
    private LinearLayout indicatorContainer;
    private int defaultDotSize = 15;
    private int defaultGapSize = 3;
    private int defaultScrollSpeed = 100;
    private Integer scrollSpeed;
    private int itemCount = 0;
    private Integer visibleItems;
    /**
     * Number of transparent padding slots on each side of the real dots; set to 3 in
     * initFromAdapter.
     */
    private Integer edgeCount;
    private int totalCount = 0;
    /**
     * Index of the current dot among the container's children, not a page index; it equals the
     * page index plus edgeCount.
     */
    private int currentPosition = 0;
    private TfsdkuiScrollingPagerIndicator.OnCenterItemClickListener listener;

    /**
     * Reads no attributes, so the size fields stay null until setViewPager fills in the defaults.
     */
    public TfsdkuiScrollingPagerIndicator(Context context) {
        super(context);
    }

    public TfsdkuiScrollingPagerIndicator(Context context,
                                         AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray styleAttributes = getContext().obtainStyledAttributes(attrs, StyleableRes.TfsdkuiScrollingPagerIndicator);
        dotSize = styleAttributes.getDimensionPixelSize(StyleableRes.TfsdkuiScrollingPagerIndicator_dotSize, dpToPx(defaultDotSize));
        gapSize = styleAttributes.getDimensionPixelSize(StyleableRes.TfsdkuiScrollingPagerIndicator_gapSize, dpToPx(defaultGapSize));
        scrollSpeed = styleAttributes.getInteger(StyleableRes.TfsdkuiScrollingPagerIndicator_scrollSpeed, defaultScrollSpeed);
        visibleItems = styleAttributes.getInteger(StyleableRes.TfsdkuiScrollingPagerIndicator_visibleItems, 0);
        styleAttributes.recycle();
        // Integer division drops the remainder: a gap of 3 px gives halfGapSize 1, so neighbouring
        // dots end up 2 px apart.
        halfGapSize = gapSize / 2;
        setHorizontalScrollBarEnabled(false);
    }

    private void initFromAdapter(ViewPager viewPager) {
        itemCount = viewPager.getAdapter().getCount();
        edgeCount = 3;
        // With 5 pages, totalCount is 5 + 3 * 2 = 11 children: padding at 0–2, dots at 3–7,
        // padding at 8–10.
        totalCount = itemCount + edgeCount * 2;
        currentPosition = edgeCount;
    }

    private void updateLayoutWidth() {
        ViewGroup.LayoutParams params = getLayoutParams();
        // Fits visibleItems slots with one of them doubled for the current dot. With dotSize 15,
        // halfGapSize 1 and visibleItems 5: 4 * 17 + 30 + 2 = 100 px wide and 30 px high. The view
        // must already have layout params, since they are modified in place.
        int overallWidth = (visibleItems-1)*(dotSize+(halfGapSize*2)) + (dotSize*2) + halfGapSize * 2;
        params.width = overallWidth;
        params.height = dotSize*2;
        setLayoutParams(params);
    }

    public void setViewPager(ViewPager viewPager) {
        if(dotSize == null) dotSize = dpToPx(defaultDotSize);
        if(gapSize == null) gapSize = dpToPx(defaultGapSize);
        if(halfGapSize == null) halfGapSize = gapSize / 2;
        if(scrollSpeed == null) scrollSpeed = defaultScrollSpeed;
        if(visibleItems == null) visibleItems = 0;
        // Without an adapter, the method returns here, after the defaults are filled in but before
        // anything else is set up.
        if (viewPager.getAdapter() == null) return;
        this.viewPager = viewPager;
        this.viewPager.addOnPageChangeListener(pageChangeListener);
        initFromAdapter(viewPager);
        updateLayoutWidth();
        indicatorContainer = new LinearLayout(getContext());
        indicatorContainer.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams indicatorContainerLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        indicatorContainer.setLayoutParams(indicatorContainerLayoutParams);
        // A HorizontalScrollView may hold only one direct child, so an earlier container is
        // removed before the new one is added.
        if (getChildCount() > 0) {
            removeAllViewsInLayout();
        }
        addView(indicatorContainer);
        for (int childPos = 0; childPos < totalCount; childPos++) {
            FrameLayout child = new FrameLayout(getContext());
            int bgRes;
            LinearLayout.LayoutParams childLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            childLayoutParams.width = dotSize;
            childLayoutParams.height = dotSize;
            // Children edgeCount through itemCount + 2 are the itemCount real dots; the rest are
            // transparent padding. Only real dots get a page-index tag and a click listener.
            if (childPos >= edgeCount && childPos <= itemCount + 2) {
                // Page 0 starts as the current dot, drawn at double size to match currentPosition
                // = edgeCount.
                if (childPos == edgeCount) {
                    bgRes = DrawableRes.tfsdkui_circle_indicator_current;
                    childLayoutParams.width = dotSize * 2;
                    childLayoutParams.height = dotSize * 2;
                } else {
                    bgRes = DrawableRes.tfsdkui_circle_indicator_unselected;
                }
                child.setTag(childPos - edgeCount);
                child.setOnClickListener(this);
            } else {
                bgRes = DrawableRes.tfsdkui_circle_indicator_transparent;
            }
            int removeLeftMargin = halfGapSize;
            int removeRightMargin = halfGapSize;
            // The first and last children get a doubled margin on their inner side.
            if (childPos == 0) {
                removeLeftMargin = halfGapSize;
                removeRightMargin = halfGapSize * 2;
            } else if (childPos == totalCount - 1) {
                removeLeftMargin = (halfGapSize * 2);
                removeRightMargin = halfGapSize;
            }
            childLayoutParams.gravity = Gravity.CENTER_VERTICAL;
            childLayoutParams.setMargins(removeLeftMargin, 0, removeRightMargin, 0);
            child.setLayoutParams(childLayoutParams);
            child.setBackground(ResourcesCompat.getDrawable(getResources(), bgRes, null));
            indicatorContainer.addView(child);
        }
        updateAlphas();
    }

    private void setCheckedAndAlpha(int from) {
        // Runs from page index `from` down to 0, marking each of those dots selected at full
        // opacity.
        for (int checkedPos = from; checkedPos >= 0; checkedPos--) {
            View child = indicatorContainer.getChildAt(edgeCount + checkedPos);
            child.setBackground(ResourcesCompat.getDrawable(getResources(), DrawableRes.tfsdkui_circle_indicator_selected, null));
            child.setAlpha(1);
        }
    }

    private void setUnselected(int from) {
        // Runs from page index `from` up to page index 3, a fixed bound.
        for (int deselectedPos = from; deselectedPos <= 3; deselectedPos++) {
            View child = indicatorContainer.getChildAt(edgeCount + deselectedPos);
            child.setBackground(ResourcesCompat.getDrawable(getResources(), DrawableRes.tfsdkui_circle_indicator_unselected, null));
        }
    }

    private void setCommonSizeParams(View view) {
        LinearLayout.LayoutParams commonParams = ((LinearLayout.LayoutParams) view.getLayoutParams());
        commonParams.width = dotSize;
        commonParams.height = dotSize;
        view.setLayoutParams(commonParams);
    }

    private void setCenteredItemSizeParams(View view) {
        LinearLayout.LayoutParams commonParams = ((LinearLayout.LayoutParams) view.getLayoutParams());
        commonParams.width = dotSize * 2;
        commonParams.height = dotSize * 2;
        view.setLayoutParams(commonParams);
    }

    private int dpToPx(final int dp) {
        // Rounds down when cast: 15 dp at a density of 2 gives 30 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public void selectPage(int position) {
        // Needs setViewPager to have run, because it reads indicatorContainer and edgeCount.
        int selectedContainerItem = edgeCount + position;
        View currentView = indicatorContainer.getChildAt(currentPosition);
        if (currentView != null) {
            // Moving forward leaves the old dot drawn as selected; moving back draws it as
            // unselected. In both cases it shrinks back to dotSize.
            if (edgeCount + position >= currentPosition) {
                currentView.setBackground(ResourcesCompat.getDrawable(getResources(), DrawableRes.tfsdkui_circle_indicator_selected, null));
            } else {
                currentView.setBackground(ResourcesCompat.getDrawable(getResources(), DrawableRes.tfsdkui_circle_indicator_unselected, null));
            }
            setCommonSizeParams(currentView);
        }
        ObjectAnimator scrollAnimator = ObjectAnimator.ofInt(this,
                "scrollX",
                (dotSize * position) + (gapSize * position));
        scrollAnimator.setDuration(scrollSpeed);
        scrollAnimator.start();
        View newView = indicatorContainer.getChildAt(selectedContainerItem);
        if (newView != null) {
            newView.setBackground(ResourcesCompat.getDrawable(getResources(), DrawableRes.tfsdkui_circle_indicator_current, null));
            setCenteredItemSizeParams(newView);
            // Grows the new current dot from half size to full size around its centre over 100 ms.
            ScaleAnimation animation = new ScaleAnimation(0.5f, 1f, 0.5f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(100);
            newView.setAnimation(animation);
            animation.start();
        }
        // currentPosition must be updated before updateAlphas, which fades relative to it.
        currentPosition = position + edgeCount;
        updateAlphas();
    }

    public void setListener(OnCenterItemClickListener listener) {
        this.listener = listener;
    }

    // disable external scrolling
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never intercepting lets touches still reach the child dots, so their click listeners
        // keep working.
        return false;
    }

    // disable external scrolling
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Touches that no dot consumes are not handled here and pass back up to the parent.
        return false;
    }

    /**
     * Only onPageSelected does work, so swipes and setCurrentItem both update the strip once a
     * page is chosen.
     */
    private ViewPager.OnPageChangeListener pageChangeListener= new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            selectPage(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    private void updateAlphas() {
        float alpha = 0.1f;
        // Fades the three dots after the current one: current + 3 gets 0.1, current + 2 gets 0.2
        // and current + 1 gets 0.3. The dot at current + 4 is set to 0.5. Dots before the current
        // one keep their alpha.
        for (int i = edgeCount; i > 0; i--) {
            if(i == edgeCount){
                View nextFiftyAlphaView = indicatorContainer.getChildAt(currentPosition + i + 1);
                // getChildAt returns null past the last child, so near the end of the strip these
                // lookups are skipped.
                if(nextFiftyAlphaView != null) nextFiftyAlphaView.setAlpha(0.5f);
            }
            View newView = indicatorContainer.getChildAt(currentPosition + i);
            if(newView != null) newView.setAlpha(alpha);
            alpha+=0.1f;
        }
        indicatorContainer.getChildAt(currentPosition).setAlpha(1f);
    }

    @Override
    public void onClick(View selectedView) {
        if (viewPager == null) return;
        // The tag is the page index set in setViewPager; padding slots have no click listener, so
        // every click comes from a real dot.
        int tag = (int) selectedView.getTag();
        // Clicking the current dot moves to the next page. For example, on page 1 a click on dot 1
        // becomes tag 2, and on page 3 it becomes tag 4.
        if(currentPosition - edgeCount == tag){
            tag+=1;
        }
        // Only tags 0–4 act; any larger page index falls through with no effect.
        switch (tag) {
            case 0:
                viewPager.setCurrentItem(0);
                // Besides moving the pager, each case repaints the dots by page index, marking
                // ones before the target selected and ones after it unselected.
                setUnselected(1);
                break;
            case 1:
                viewPager.setCurrentItem(1);
                setUnselected(2);
                break;
            case 2:
                viewPager.setCurrentItem(2);
                setUnselected(3);
                setCheckedAndAlpha(1);
                break;
            case 3:
                viewPager.setCurrentItem(3);
                setCheckedAndAlpha(2);
                break;
            case 4:
                // Tag 4 never changes the page; it only tells the listener, if one is set.
                if (listener != null)
                    listener.onCenterItemClicked();
                break;
        }
    }

    /**
     * Called when a click leads to tag 4, which is a click on dot 4 or a click on dot 3 while page
     * 3 is current.
     */
    public interface OnCenterItemClickListener {
        void onCenterItemClicked();
    }

}
