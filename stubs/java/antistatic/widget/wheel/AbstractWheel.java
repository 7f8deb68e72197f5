/*
 * A small stand-in for the wheel widget library, written from the app's calls, with only the
 * members the app uses: a vertical picker that draws its adapter's rows around the current item
 * and moves the current item when dragged or when a row is tapped.
 */
package antistatic.widget.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import antistatic.widget.wheel.adapters.WheelViewAdapter;

/**
 * Draws a vertical picker itself in onDraw rather than through child views: adapter rows are
 * measured and painted one above another around the current item, the centre row sits under a
 * tinted band, and the others are dimmed. Row height comes from measuring item 0 once and is
 * cached until the adapter reports a change. A drag past the touch slop moves the current item one
 * step each time the offset passes half a row, and a tap off centre jumps by the rounded number of
 * rows; cyclic mode wraps indexes, and otherwise they are clamped. Unlike the library, which
 * flings and animates the wheel into place, this stub resets the offset to zero when the finger
 * lifts, and setCurrentItem is private here, so only touch changes the selection.
 */
public class AbstractWheel extends ViewGroup {
    private static final int DEFAULT_ROW_HEIGHT_DP = 40;
    private static final int DIM_ALPHA = 110;

    private WheelViewAdapter mAdapter;
    private int mVisibleItems = 5;
    private boolean mCyclic;
    private int mCurrentItem;
    private int mRowHeight;
    private float mDragOffset;
    private float mDownY;
    private float mLastY;
    private boolean mDragging;
    private int mTouchSlop;
    private View[] mItemViews = new View[0];
    private View[] mEmptyViews = new View[0];
    private View mMeasureView;
    private final Paint mBandPaint = new Paint();
    private final Paint mLinePaint = new Paint();
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            onDataChanged();
        }

        @Override
        public void onInvalidated() {
            onDataChanged();
        }
    };

    public AbstractWheel(Context context) {
        this(context, null);
    }

    public AbstractWheel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbstractWheel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mBandPaint.setColor(0x20808080);
        mLinePaint.setColor(0x80808080);
        mLinePaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
    }

    public void setVisibleItems(int count) {
        mVisibleItems = Math.max(1, count);
        requestLayout();
        invalidate();
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        mItemViews = new View[0];
        mEmptyViews = new View[0];
        mMeasureView = null;
        mDragOffset = 0;
        onDataChanged();
    }

    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
        setCurrentItem(mCurrentItem);
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    /** Selects index, wrapped round when cyclic, clamped to the items otherwise. */
    private void setCurrentItem(int index) {
        int count = getCount();
        if (count == 0) {
            mCurrentItem = 0;
        } else if (mCyclic) {
            mCurrentItem = ((index % count) + count) % count;
        } else {
            mCurrentItem = Math.max(0, Math.min(count - 1, index));
        }
        invalidate();
    }

    private int getCount() {
        return mAdapter == null ? 0 : Math.max(0, mAdapter.getItemsCount());
    }

    private void onDataChanged() {
        mRowHeight = 0;
        setCurrentItem(mCurrentItem);
        requestLayout();
    }

    /** Height of one row: the first item's natural height, or 40dp when there is none. */
    private int getRowHeight(int width) {
        if (mRowHeight > 0) {
            return mRowHeight;
        }
        int rowHeight = Math.round(DEFAULT_ROW_HEIGHT_DP * getResources().getDisplayMetrics().density);
        if (getCount() > 0) {
            mMeasureView = mAdapter.getItem(0, mMeasureView, this);
            if (mMeasureView != null) {
                int widthSpec = width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST)
                        : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                mMeasureView.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                if (mMeasureView.getMeasuredHeight() > 0) {
                    rowHeight = mMeasureView.getMeasuredHeight();
                }
            }
        }
        mRowHeight = rowHeight;
        return rowHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        boolean widthUnspecified = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
        int width = widthUnspecified ? 0 : MeasureSpec.getSize(widthMeasureSpec);
        int rowHeight = getRowHeight(width);
        if (widthUnspecified && mMeasureView != null) {
            width = mMeasureView.getMeasuredWidth();
        }
        width = Math.max(width, getSuggestedMinimumWidth());
        setMeasuredDimension(width, resolveSize(rowHeight * mVisibleItems, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The rows are drawn in onDraw, not added as children.
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        int rowHeight = getRowHeight(width);
        float centreTop = (height - rowHeight) / 2f;
        canvas.drawRect(0, centreTop, width, centreTop + rowHeight, mBandPaint);
        canvas.drawLine(0, centreTop, width, centreTop, mLinePaint);
        canvas.drawLine(0, centreTop + rowHeight, width, centreTop + rowHeight, mLinePaint);
        if (getCount() == 0 || width <= 0) {
            return;
        }
        int half = mVisibleItems / 2 + 1; // one extra row each side shows while dragging
        if (mItemViews.length != 2 * half + 1) {
            mItemViews = new View[2 * half + 1];
            mEmptyViews = new View[2 * half + 1];
        }
        for (int k = -half; k <= half; k++) {
            float top = centreTop + k * rowHeight + mDragOffset;
            if (top >= height || top + rowHeight <= 0) {
                continue;
            }
            View row = getRowView(mCurrentItem + k, k + half);
            if (row == null) {
                continue;
            }
            row.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(rowHeight, MeasureSpec.EXACTLY));
            row.layout(0, 0, width, rowHeight);
            int saveCount = canvas.save();
            canvas.translate(0, top);
            if (k != 0) {
                canvas.saveLayerAlpha(0, 0, width, rowHeight, DIM_ALPHA);
            }
            row.draw(canvas);
            canvas.restoreToCount(saveCount);
        }
    }

    private View getRowView(int index, int slot) {
        int count = getCount();
        if (mCyclic) {
            index = ((index % count) + count) % count;
        }
        if (index >= 0 && index < count) {
            mItemViews[slot] = mAdapter.getItem(index, mItemViews[slot], this);
            return mItemViews[slot];
        }
        mEmptyViews[slot] = mAdapter.getEmptyItem(mEmptyViews[slot], this);
        return mEmptyViews[slot];
    }

    private boolean canMove(int step) {
        int count = getCount();
        int target = mCurrentItem + step;
        return count > 0 && (mCyclic || (target >= 0 && target < count));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getCount() == 0) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        float y = event.getY();
        int rowHeight = getRowHeight(getWidth());
        if (action == MotionEvent.ACTION_DOWN) {
            mDownY = y;
            mLastY = y;
            mDragging = false;
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            if (!mDragging && Math.abs(y - mDownY) > mTouchSlop) {
                mDragging = true;
            }
            if (mDragging) {
                // Dragging up by one row height moves to the next item.
                mDragOffset += y - mLastY;
                mLastY = y;
                while (mDragOffset <= -rowHeight / 2f && canMove(1)) {
                    setCurrentItem(mCurrentItem + 1);
                    mDragOffset += rowHeight;
                }
                while (mDragOffset >= rowHeight / 2f && canMove(-1)) {
                    setCurrentItem(mCurrentItem - 1);
                    mDragOffset -= rowHeight;
                }
                if ((mDragOffset < 0 && !canMove(1)) || (mDragOffset > 0 && !canMove(-1))) {
                    mDragOffset = 0;
                }
                invalidate();
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (action == MotionEvent.ACTION_UP && !mDragging) {
                // A tap on a row above or below the centre selects that row.
                int step = Math.round((y - getHeight() / 2f) / rowHeight);
                if (step != 0) {
                    setCurrentItem(mCurrentItem + step);
                }
                performClick();
            }
            mDragging = false;
            mDragOffset = 0;
            invalidate();
        }
        return true;
    }
}
