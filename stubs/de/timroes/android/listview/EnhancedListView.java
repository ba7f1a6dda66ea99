// Stand-in for EnhancedListView (de.timroes.android:EnhancedListView, not served): a ListView
// with swipe-to-dismiss. A horizontal swipe of an item further than half the list's width (or a
// fast fling) in an allowed direction calls the dismiss callback with the item's adapter position;
// delete(position) does the same. There is no undo popup: an Undoable the callback returns is
// discarded at once.
package de.timroes.android.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

public class EnhancedListView extends ListView {

    public interface OnDismissCallback {
        Undoable onDismiss(EnhancedListView listView, int position);
    }

    public static abstract class Undoable {
        public abstract void undo();

        public void discard() {
        }
    }

    public enum SwipeDirection {
        BOTH, START, END
    }

    private OnDismissCallback dismissCallback;
    private boolean swipeEnabled;
    private SwipeDirection swipeDirection = SwipeDirection.BOTH;

    private final int slop;
    private final int minFlingVelocity;
    private float downX;
    private float downY;
    private int downPosition = INVALID_POSITION;
    private View downView;
    private boolean swiping;
    private VelocityTracker velocityTracker;

    public EnhancedListView(Context context) {
        this(context, null);
    }

    public EnhancedListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public EnhancedListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ViewConfiguration config = ViewConfiguration.get(context);
        slop = config.getScaledTouchSlop();
        minFlingVelocity = config.getScaledMinimumFlingVelocity() * 16;
    }

    public EnhancedListView setDismissCallback(OnDismissCallback callback) {
        dismissCallback = callback;
        return this;
    }

    public EnhancedListView enableSwipeToDismiss() {
        if (dismissCallback == null) {
            throw new IllegalStateException("You must pass an OnDismissCallback to the list before enabling Swipe to Dismiss.");
        }
        swipeEnabled = true;
        return this;
    }

    public EnhancedListView setSwipeDirection(SwipeDirection direction) {
        swipeDirection = direction;
        return this;
    }

    /** Dismisses the item at this adapter position (headers not counted), as a swipe would. */
    public void delete(int position) {
        if (dismissCallback == null) {
            throw new IllegalStateException("You must set an OnDismissCallback, before deleting items.");
        }
        if (getAdapter() == null || position < 0 || position >= getAdapter().getCount() - getHeaderViewsCount() - getFooterViewsCount()) {
            throw new IndexOutOfBoundsException(String.format("Tried to delete item %d. #items in list: %d", position,
                    getAdapter() == null ? 0 : getAdapter().getCount() - getHeaderViewsCount() - getFooterViewsCount()));
        }
        Undoable undoable = dismissCallback.onDismiss(this, position);
        if (undoable != null) undoable.discard();
    }

    private boolean allowed(float deltaX) {
        boolean towardsEnd = (getLayoutDirection() == LAYOUT_DIRECTION_RTL) ? deltaX < 0 : deltaX > 0;
        return swipeDirection == SwipeDirection.BOTH
                || (swipeDirection == SwipeDirection.END && towardsEnd)
                || (swipeDirection == SwipeDirection.START && !towardsEnd);
    }

    private void resetSwipe() {
        if (downView != null) downView.setTranslationX(0);
        downView = null;
        downPosition = INVALID_POSITION;
        swiping = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swipeEnabled) return super.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                resetSwipe();
                downX = ev.getRawX();
                downY = ev.getRawY();
                int position = pointToPosition((int) ev.getX(), (int) ev.getY());
                int adapterPosition = position - getHeaderViewsCount();
                int items = getAdapter() == null ? 0 : getAdapter().getCount() - getHeaderViewsCount() - getFooterViewsCount();
                if (position != INVALID_POSITION && adapterPosition >= 0 && adapterPosition < items) {
                    downPosition = adapterPosition;
                    downView = getChildAt(position - getFirstVisiblePosition());
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(ev);
                }
                return super.onTouchEvent(ev);
            }
            case MotionEvent.ACTION_MOVE: {
                if (velocityTracker == null) break;
                velocityTracker.addMovement(ev);
                float deltaX = ev.getRawX() - downX;
                float deltaY = ev.getRawY() - downY;
                if (!swiping && Math.abs(deltaX) > slop && Math.abs(deltaY) < Math.abs(deltaX) / 2 && allowed(deltaX)) {
                    swiping = true;
                    requestDisallowInterceptTouchEvent(true);
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    if (downView != null) downView.setTranslationX(allowed(deltaX) ? deltaX : 0);
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (velocityTracker == null) break;
                boolean wasSwiping = swiping;
                float deltaX = ev.getRawX() - downX;
                velocityTracker.addMovement(ev);
                velocityTracker.computeCurrentVelocity(1000);
                float velocityX = velocityTracker.getXVelocity();
                int position = downPosition;
                boolean dismiss = wasSwiping && allowed(deltaX)
                        && (Math.abs(deltaX) > getWidth() / 2f
                        || (Math.abs(velocityX) >= minFlingVelocity && (velocityX > 0) == (deltaX > 0)));
                resetSwipe();
                if (dismiss) {
                    Undoable undoable = dismissCallback.onDismiss(this, position);
                    if (undoable != null) undoable.discard();
                    return true;
                }
                if (wasSwiping) return true;
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                resetSwipe();
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }
}
