/*
 * Tab strip bound to a ViewPager: setViewPager builds one clickable container per pager page,
 * optionally separated by thin divider views, each holding a default TextView or a view from
 * IndicatorItemAdapter. A bottom line view is slid and resized between tabs as the pager scrolls.
 * Clicks and page selections both go through setCurrentPosition, which works in child indices of
 * mItemContainer (doubled when dividers are on), toggles selected state, enlarges the current text
 * and moves the pager. setIsDivider and setIndicatorItemAdapter must be called before
 * setViewPager, because initView reads them only once.
 */
package com.selravel.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.viewpager.widget.ViewPager;

import b.c.e.b_2;

import java.util.ArrayList;
import java.util.List;

import quick.browser.secure.R;

public class CommonIndicator extends RelativeLayout implements View.OnClickListener {
    /**
     * Holds the page containers and, when isDivider is true, a divider at each odd index between
     * them.
     */
    public LinearLayout mItemContainer;
    public View mBottomLine;
    public ViewPager mViewPager;
    public OnItemClickListener mOnItemClickListener;
    public ViewPager.OnPageChangeListener mOnPageChangeListener;
    /**
     * Child index in mItemContainer, not page index: with dividers, page 2 is child 4. It starts
     * at 0 to match the first page, which initView marks selected.
     */
    public int mCurrentPosition = 0;
    public IndicatorItemAdapter mAdapter;

    /**
     * Filled only when no item adapter is set, one entry per page in page order.
     */
    public List<TextView> textViews = new ArrayList<>();

    public boolean isDivider = false;

    public CommonIndicator(Context context) {
        this(context, null);
    }

    public CommonIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @RequiresApi
    public CommonIndicator(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CommonIndicator, 0, 0);
        // Reads the first attribute of the styleable as a boolean, defaulting to true; false hides
        // the bottom line.
        boolean bottomLineVisibility = typedArray.getBoolean(0, true);

        // Inflated with this view as root, so the returned view is this layout and the ids are
        // found among its children.
        View rootView = inflate(context, 2131492935, this);
        mItemContainer = (LinearLayout) rootView.findViewById(R.id.buttonLayout);
        mBottomLine = rootView.findViewById(R.id.bottomLine);

        if (!bottomLineVisibility) mBottomLine.setVisibility(GONE);

        typedArray.recycle();
    }

    /**
     * 初始化布局
     */
    private void initView() {
        // The page count is read once here, so pages added to the pager adapter later get no tab.
        int childCount = mViewPager.getAdapter().getCount();

        for (int i = 0; i < childCount; i++) {
            // A divider goes before every page but the first, so children alternate page, divider,
            // page: 3 pages give 5 children, with pages at 0, 2 and 4.
            if (i != 0 && isDivider) {
                View divider = new View(getContext());
                LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(b_2.a(getContext(), 1), ViewGroup.LayoutParams.MATCH_PARENT);
                dividerParams.topMargin = b_2.a(getContext(), 10);
                dividerParams.bottomMargin = b_2.a(getContext(), 10);
                divider.setBackgroundColor(getResources().getColor(2131099728));
                mItemContainer.addView(divider, dividerParams);
            }

            final LinearLayout itemContainerLayout = new LinearLayout(getContext());
            // The tag is the page index, not the child index; onClick reads it back.
            itemContainerLayout.setTag(i);
            itemContainerLayout.setGravity(Gravity.CENTER);
            itemContainerLayout.setOnClickListener(this);
            CharSequence pageTitle = mViewPager.getAdapter().getPageTitle(i);
            // Zero width with weight 1 makes all page containers share the leftover width equally,
            // while dividers keep their fixed width.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            if (mAdapter == null) {
                TextView textView = new TextView(getContext());
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(15f);
                textView.setTag(i);
                textView.setText(pageTitle);
                itemContainerLayout.addView(textView);
                textViews.add(textView);
            } else {
                itemContainerLayout.addView(mAdapter.getItemView(i, pageTitle, getContext()));
            }

            // Matches mCurrentPosition starting at 0: the first tab starts selected, with its text
            // at 16 against 15 for the rest.
            if (i == 0) {
                itemContainerLayout.getChildAt(0).setSelected(true);
                if (textViews.size() > 0) {
                    textViews.get(0).setTextSize(16f);
                }
            }
            mItemContainer.addView(itemContainerLayout, layoutParams);
        }

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Converts the pager's page index to the child index of its container.
                int childPosition = isDivider ? position * 2 : position;
                LinearLayout titleContainer = (LinearLayout) mItemContainer.getChildAt(childPosition);
                View view = titleContainer.getChildAt(0);


                int nextPosition = childPosition + 1;
                // With dividers, the next page is two children on, skipping the divider between
                // them.
                nextPosition = isDivider ? childPosition + 2 : nextPosition;

                // The last page has no next container, so the line is not moved while scrolling
                // from it.
                if (view != null && nextPosition < mItemContainer.getChildCount()) {
                    LinearLayout nextTitleContainer = (LinearLayout) mItemContainer.getChildAt(nextPosition);
                    View nextView = nextTitleContainer.getChildAt(0);

                    // Interpolates between the two tabs: current view at x 0 and next at x 200
                    // with offset 0.25 give leftMargin 50.
                    int leftMargin = titleContainer.getLeft() + view.getLeft();
                    leftMargin += (int) ((nextTitleContainer.getLeft() + nextView.getLeft() -
                            view.getLeft() - titleContainer.getLeft()) * positionOffset);

                    LayoutParams layoutParams = (LayoutParams) mBottomLine.getLayoutParams();
                    // Width is interpolated the same way: widths 80 and 120 at offset 0.5 give
                    // 100.
                    int increaseWidth = nextView.getWidth() - view.getWidth();
                    layoutParams.width = view.getWidth() + (int) (increaseWidth * positionOffset);
                    layoutParams.leftMargin = leftMargin;
                    mBottomLine.setLayoutParams(layoutParams);
                }

                if (mOnPageChangeListener != null) {
                    mOnPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // The page is converted to a child index because setCurrentPosition works in child
                // indices.
                setCurrentPosition(isDivider ? position * 2 : position);
                if (mOnPageChangeListener != null) {
                    mOnPageChangeListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (mOnPageChangeListener != null) {
                    mOnPageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    /**
     * 销毁 ViewPage
     */
    @Override
    public void detachAllViewsFromParent() {
        // Drops the pager and item adapter references after the children are detached.
        super.detachAllViewsFromParent();
        mViewPager = null;
        mAdapter = null;
    }

    /**
     * 获取 OnPageChangeListener
     *
     * @return OnPageChangeListener
     */
    public ViewPager.OnPageChangeListener getOnPageChangeListener() {
        return mOnPageChangeListener;
    }

    @Override
    public void onClick(View v) {
        // Only page containers have this listener, so the tag is always a page index.
        if (v instanceof LinearLayout) {
            int position = (int) v.getTag();
            View child = ((LinearLayout) v).getChildAt(0);
            setCurrentPosition(isDivider ? position * 2 : position);
            if (mOnItemClickListener != null) {
                // The callback gets the page index and the tab's inner view, not its container.
                mOnItemClickListener.OnItemClick(position, child);
            }
        }
    }

    /**
     * 设置当前下标
     *
     * @param position item 下标
     */
    public void setCurrentPosition(int position) {
        // Also stops re-entry: mCurrentPosition is set before setCurrentItem, so an onPageSelected
        // for the same page returns here.
        if (position == mCurrentPosition) return;

        View titleTab = mItemContainer.getChildAt(position);
        // A divider child is a plain View, so a position that lands on one, such as 3 with
        // dividers on, changes nothing.
        if (titleTab instanceof LinearLayout) {
            titleTab = ((LinearLayout) titleTab).getChildAt(0);
            titleTab.setSelected(true);

            titleTab = mItemContainer.getChildAt(mCurrentPosition);
            if (titleTab instanceof LinearLayout) {
                titleTab = ((LinearLayout) titleTab).getChildAt(0);
                titleTab.setSelected(false);
            }

            // textViews holds one entry per page, without the dividers
            changeTextSize(isDivider ? position / 2 : position);
            // Stored before moving the pager so that the listener's call back into this method
            // hits the equality check.
            mCurrentPosition = position;
            mViewPager.setCurrentItem(isDivider ? position / 2 : position);
        }
    }

    /**
     * Called once per page in initView; the returned view becomes the only child of that page's
     * container and receives the selected state.
     */
    public interface IndicatorItemAdapter {
        View getItemView(int position, CharSequence title, Context context);
    }

    /**
     * Sets the chosen page to 16 and all others to 15; a position outside the list leaves every
     * tab at 15.
     */
    private void changeTextSize(int position) {
        for (int i = 0; i < textViews.size(); i++) {
            if (i == position) {
                textViews.get(position).setTextSize(16f);
            } else {
                textViews.get(i).setTextSize(15f);
            }
        }
    }

    /**
     * 设置 Item 布局适配器
     *
     * @param adapter IndicatorItemAdapter
     */
    public void setIndicatorItemAdapter(IndicatorItemAdapter adapter) {
        // Must be set before setViewPager, because the item views are built there.
        mAdapter = adapter;
    }

    /**
     * 绑定 viewPager
     *
     * @param viewPager ViewPager
     */
    public void setViewPager(final ViewPager viewPager) {
        if (viewPager.getAdapter() == null)
            throw new RuntimeException("adapter of viewpager is null");

        mViewPager = viewPager;
        // Tabs and the pager listener are built right away, while the bottom line is placed after
        // layout, once widths exist.
        initView();

        // Runs once after the first layout: it places the bottom line under the first page's view
        // and then removes itself, so later layouts don't reset the line.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mBottomLine.getLayoutParams();
                if (layoutParams == null) {
                    // If no params exist yet, the fallback height is 4 units as converted by
                    // b_2.a.
                    layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, b_2.a(getContext(), 4));
                }
                // Child 0 is always the first page container, since dividers never come first.
                LinearLayout linearLayout = (LinearLayout) mItemContainer.getChildAt(0);
                layoutParams.width = linearLayout.getChildAt(0).getWidth();
                layoutParams.leftMargin = linearLayout.getChildAt(0).getLeft();
                mBottomLine.setLayoutParams(layoutParams);
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    /**
     * Read by initView and by every index conversion, so it must be set before setViewPager and
     * left unchanged afterwards.
     */
    public void setIsDivider(boolean isDivider) {
        this.isDivider = isDivider;
    }

    /**
     * 设置监听
     *
     * @param onItemClickListener OnItemClickListener
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * 重写 OnPageChangeListener
     *
     * @param onPageChangeListener OnPageChangeListener
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
        // Gets the pager's events after the indicator has handled them itself.
        mOnPageChangeListener = onPageChangeListener;
    }

    /**
     * Position is the page index, taken from the container's tag.
     */
    public interface OnItemClickListener {
        /**
         * 点击时回调
         *
         * @param position item 下标
         * @param view     被点击的 item
         */
        void OnItemClick(int position, View view);
    }
}
