/*
 * A small stand-in for the wheel widget library, written from the app's calls, with only the
 * members the app uses: a text adapter that shows each item as a centred TextView.
 */
package antistatic.widget.wheel.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
    private static final int DEFAULT_TEXT_SIZE_SP = 18;
    private static final int PADDING_DP = 4;

    protected final Context mContext;
    private int mTextColor = Color.BLACK;
    private final List<DataSetObserver> mObservers = new ArrayList<DataSetObserver>();

    protected AbstractWheelTextAdapter(Context context) {
        mContext = context;
    }

    public void setTextColor(int color) {
        mTextColor = color;
        notifyDataChangedEvent();
    }

    /** Returns the text shown for the item at index (0 .. getItemsCount() - 1). */
    protected abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        TextView view = obtainTextView(convertView);
        view.setText(getItemText(index));
        return view;
    }

    /** Returns an empty row, used before the first and after the last item of a non-cyclic wheel. */
    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        TextView view = obtainTextView(convertView);
        view.setText("");
        return view;
    }

    private TextView obtainTextView(View convertView) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
        int padding = Math.round(PADDING_DP * mContext.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(mTextColor);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE_SP);
        view.setMaxLines(1);
        return view;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        if (observer != null && !mObservers.contains(observer)) {
            mObservers.add(observer);
        }
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mObservers.remove(observer);
    }

    /** Tells every registered observer that the items changed. */
    protected void notifyDataChangedEvent() {
        for (DataSetObserver observer : new ArrayList<DataSetObserver>(mObservers)) {
            observer.onChanged();
        }
    }
}
