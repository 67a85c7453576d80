package cn.solrelin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Scroller;

/**
 * Horizontal pager: every child is one page as wide as this layout, laid out side by side.
 * A horizontal swipe moves to the next or previous page and snaps; a drag past half a page or a
 * fling switches the page.
 * <p>
 * The current page and the listener are updated as soon as a page is chosen (on the release of
 * a swipe, or in {@link #scrollToScreen(int)}); the Scroller animation only moves the view
 * afterwards.
 */
public class ScrollLayout extends ViewGroup {

    /**
     * REST means no drag is under way (touch down, a tap, or no touch at all). SCROLLING means the
     * finger moves the pages directly.
     */
    private static final int TOUCH_STATE_REST = 0;
    private static final int TOUCH_STATE_SCROLLING = 1;

    /**
     * Fling speed, in dip per second, above which the page switches whatever the drag distance.
     */
    private static final int SNAP_VELOCITY_DIP = 600;

    /**
     * Animation time for moving one whole page, and the bounds of any snap animation, in ms.
     */
    private static final int SNAP_DURATION_PER_SCREEN = 400;
    private static final int MIN_SNAP_DURATION = 100;
    private static final int MAX_SNAP_DURATION = 800;

    private Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private OnItemSelectedListener mListener;

    /**
     * Set only by snapToScreen, which clamps it to 0..childCount-1, or to 0 when there are no
     * children.
     */
    private int iCurScreen;
    private int iTouchState = TOUCH_STATE_REST;
    private int iTouchSlop;
    private int iSnapVelocity;
    /**
     * Width at the last layout, so onLayout can notice a change of width and re-align to the
     * current page.
     */
    private int iLastWidth;

    private float fDownX;
    private float fDownY;
    /**
     * Position where the drag was last applied. Only whole pixels are taken off, so the fraction
     * carries over to the next move.
     */
    private float fLastMotionX;

    public ScrollLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mScroller = new Scroller(context);
        iTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        float fDensity = context.getResources().getDisplayMetrics().density;
        // Converts dip to pixels with rounding: 600 dip at density 1.5 gives 900 px/s.
        iSnapVelocity = (int) (SNAP_VELOCITY_DIP * fDensity + 0.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int iWidth = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            // No width imposed (e.g. inside a horizontal scroller): a page is one screen wide.
            iWidth = getResources().getDisplayMetrics().widthPixels;
        }

        // Every page gets exactly this layout's width, whatever its own width parameter says.
        int iChildWidthSpec = MeasureSpec.makeMeasureSpec(iWidth, MeasureSpec.EXACTLY);
        int iVerticalPadding = getPaddingTop() + getPaddingBottom();
        int iMaxHeight = 0;
        int iCount = getChildCount();
        for (int i = 0; i < iCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            // The child's own layout height applies within this layout's height spec minus
            // padding; a child without LayoutParams wraps its content.
            int iChildHeightSpec = getChildMeasureSpec(heightMeasureSpec, iVerticalPadding,
                    lp == null ? ViewGroup.LayoutParams.WRAP_CONTENT : lp.height);
            child.measure(iChildWidthSpec, iChildHeightSpec);
            iMaxHeight = Math.max(iMaxHeight, child.getMeasuredHeight());
        }

        // Tallest visible page plus padding, at least the minimum height, then fitted to the
        // parent's height spec.
        int iHeight = Math.max(iMaxHeight + iVerticalPadding, getSuggestedMinimumHeight());
        setMeasuredDimension(iWidth, resolveSize(iHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int iWidth = r - l;
        int iTop = getPaddingTop();
        int iCount = getChildCount();
        for (int i = 0; i < iCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            // A page keeps its index as position even if an earlier page is GONE.
            int iLeft = i * iWidth;
            child.layout(iLeft, iTop, iLeft + iWidth, iTop + child.getMeasuredHeight());
        }

        // Put the view on the current page: needed for a page chosen before the first layout
        // (width 0, nothing to animate) and after a change of width. Left alone while dragging or
        // animating at an unchanged width.
        if (iTouchState == TOUCH_STATE_REST && (mScroller.isFinished() || iWidth != iLastWidth)) {
            mScroller.forceFinished(true);
            // Jumps without animation: page 2 at width 480 gives scrollX 960.
            scrollTo(iCurScreen * iWidth, 0);
        }
        iLastWidth = iWidth;
    }

    @Override
    public void computeScroll() {
        // True while a snap animation runs; each frame moves the view and asks for another frame
        // until the Scroller is done.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }

    /**
     * Selects page {@code whichScreen} (clamped to the existing pages) and animates to it. The
     * listener is always told, even if that page was already the current one.
     */
    public void scrollToScreen(int whichScreen) {
        snapToScreen(whichScreen, true);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mListener = listener;
    }

    private void snapToDestination() {
        int iWidth = getWidth();
        if (iWidth <= 0) {
            snapToScreen(iCurScreen, false);
            return;
        }
        // Picks the page nearest the scroll position: scrollX 700 at width 480 gives (700 + 240) /
        // 480 = 1.
        snapToScreen((getScrollX() + iWidth / 2) / iWidth, false);
    }

    /**
     * Makes {@code iWhich} the current page at once, tells the listener if the page changed (or
     * always, with bAlwaysNotify) and starts the animation towards it.
     */
    private void snapToScreen(int iWhich, boolean bAlwaysNotify) {
        // With no children, the only page is 0.
        int iMax = Math.max(0, getChildCount() - 1);
        iWhich = Math.max(0, Math.min(iWhich, iMax));

        boolean bChanged = iWhich != iCurScreen;
        iCurScreen = iWhich;

        // Stopped first so a new snap starts from where the view is now, not from the end of a
        // running animation.
        mScroller.forceFinished(true);
        int iWidth = getWidth();
        if (iWidth > 0) {
            int iDelta = iWhich * iWidth - getScrollX();
            if (iDelta != 0) {
                // Time is proportional to the distance, clamped to 100..800 ms. A whole page takes
                // 400 ms, a quarter page 100 ms, and two or more pages 800 ms.
                int iDuration = Math.abs(iDelta) * SNAP_DURATION_PER_SCREEN / iWidth;
                iDuration = Math.max(MIN_SNAP_DURATION, Math.min(iDuration, MAX_SNAP_DURATION));
                mScroller.startScroll(getScrollX(), 0, iDelta, 0, iDuration);
                invalidate();
            }
        }
        // Width 0: not laid out yet; onLayout scrolls to the page.

        if (mListener != null && (bChanged || bAlwaysNotify)) {
            // Runs after iCurScreen is set, so the listener can read the new page, and before the
            // view has moved.
            mListener.onItemSelected(this, iWhich);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Masked to drop the pointer index bits of multi-touch actions.
        int iAction = ev.getAction() & MotionEvent.ACTION_MASK;
        // Once a drag has begun, every move is taken without testing the direction again.
        if (iAction == MotionEvent.ACTION_MOVE && iTouchState != TOUCH_STATE_REST) {
            return true;
        }

        float x = ev.getX();
        float y = ev.getY();

        switch (iAction) {
        case MotionEvent.ACTION_DOWN:
            // The down always goes on to the child, so a tap stays a click.
            obtainVelocityTracker();
            mVelocityTracker.clear();
            mVelocityTracker.addMovement(ev);
            fDownX = x;
            fDownY = y;
            fLastMotionX = x;
            iTouchState = TOUCH_STATE_REST;
            break;
        case MotionEvent.ACTION_MOVE:
            obtainVelocityTracker();
            mVelocityTracker.addMovement(ev);
            // Only a mostly horizontal move beyond the touch slop takes the touch from the child;
            // vertical moves stay with the child.
            if (isHorizontalDrag(x, y)) {
                startDrag(x);
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            iTouchState = TOUCH_STATE_REST;
            releaseVelocityTracker();
            break;
        default:
            break;
        }

        // True hands this event and the rest of the gesture to onTouchEvent, and the child gets a
        // cancel.
        return iTouchState != TOUCH_STATE_REST;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int iAction = ev.getAction() & MotionEvent.ACTION_MASK;
        float x = ev.getX();
        float y = ev.getY();

        // A down arrives here only when no child took it; otherwise this gets the rest of an
        // intercepted gesture.
        obtainVelocityTracker();
        if (iAction == MotionEvent.ACTION_DOWN) {
            mVelocityTracker.clear();
        }
        mVelocityTracker.addMovement(ev);

        switch (iAction) {
        case MotionEvent.ACTION_DOWN:
            // Nothing below took the touch: catch the page where it is.
            mScroller.forceFinished(true);
            fDownX = x;
            fDownY = y;
            fLastMotionX = x;
            iTouchState = TOUCH_STATE_REST;
            break;
        case MotionEvent.ACTION_MOVE:
            // Here any horizontal move past the slop starts a drag, whatever the vertical move.
            if (iTouchState == TOUCH_STATE_REST && Math.abs(x - fDownX) > iTouchSlop) {
                startDrag(x);
            }
            if (iTouchState == TOUCH_STATE_SCROLLING) {
                // Moves in whole pixels only, and fLastMotionX moves by the same amount, so the
                // fraction is kept. For example, last 100 and x 97.6 give delta 2 and a new last
                // of 98.
                int iDelta = (int) (fLastMotionX - x);
                fLastMotionX -= iDelta;
                // Clamped to the first and last page: 3 pages at width 480 allow 0..960.
                int iMaxScroll = Math.max(0, (getChildCount() - 1) * getWidth());
                int iScrollX = Math.max(0, Math.min(getScrollX() + iDelta, iMaxScroll));
                scrollTo(iScrollX, 0);
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (iTouchState != TOUCH_STATE_SCROLLING) {
                // A tap: finish any animation that the down stopped.
                snapToScreen(iCurScreen, false);
            } else if (iAction == MotionEvent.ACTION_CANCEL) {
                snapToDestination();
            } else {
                // Pixels per second, the unit of iSnapVelocity.
                mVelocityTracker.computeCurrentVelocity(1000);
                float fVelocityX = mVelocityTracker.getXVelocity();
                // A fling needs both the speed and a page in that direction; otherwise the page
                // nearest by position is chosen.
                if (fVelocityX > iSnapVelocity && iCurScreen > 0) {
                    // Fling right: previous page.
                    snapToScreen(iCurScreen - 1, false);
                } else if (fVelocityX < -iSnapVelocity && iCurScreen < getChildCount() - 1) {
                    // Fling left: next page.
                    snapToScreen(iCurScreen + 1, false);
                } else {
                    snapToDestination();
                }
            }
            iTouchState = TOUCH_STATE_REST;
            // Recycled at the end of every gesture; a new one is obtained at the next down or
            // move.
            releaseVelocityTracker();
            break;
        default:
            break;
        }
        return true;
    }

    private boolean isHorizontalDrag(float x, float y) {
        float fDx = Math.abs(x - fDownX);
        float fDy = Math.abs(y - fDownY);
        // The move must be strictly more horizontal than vertical, so a 45-degree move does not
        // count.
        return fDx > iTouchSlop && fDx > fDy;
    }

    private void startDrag(float x) {
        iTouchState = TOUCH_STATE_SCROLLING;
        fLastMotionX = x;
        // Stops a running snap so the finger takes the page from where it is.
        mScroller.forceFinished(true);
        ViewParent parent = getParent();
        if (parent != null) {
            // Keeps an enclosing scrolling parent from taking over the rest of this gesture.
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    private void obtainVelocityTracker() {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
    }

    private void releaseVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }
}
