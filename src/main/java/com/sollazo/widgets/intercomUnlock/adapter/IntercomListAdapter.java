/*
 * Fills a list of intercom rows, each with a name and a switch, used to pick which intercoms a
 * widget shows. Each switch writes straight into its IntercomContainer and reports the change
 * through OnChangeListener. When the limit is positive, a queue of selected ids, oldest first,
 * caps the selection: checking one more than the limit unchecks the oldest. updateItems must run
 * before rows are bound, and it seeds the queue from items already selected. The listener must
 * also be a Context, because the constructor casts it to get the inflater.
 */
package com.sollazo.widgets.intercomUnlock.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.sollazo.R;
import com.sollazo.dto.Intercom;
import com.sollazo.widgets.intercomUnlock.dto.IntercomContainer;

import java.util.ArrayList;
import java.util.List;

public class IntercomListAdapter extends BaseAdapter {

    public static final String TAG = IntercomListAdapter.class.getSimpleName();
    private LayoutInflater mLayoutInflater;
    private List<IntercomContainer> mIntercoms;
    private OnChangeListener mChangeListener;
    /**
     * Selected ids in the order they were chosen, oldest at index 0. It is created only when the
     * limit is positive.
     */
    private List<String> mSelectQueue;
    private int mLimit;

    public IntercomListAdapter(OnChangeListener onChangeListener, int limit) {
        this.mChangeListener = onChangeListener;
        // Throws ClassCastException if the listener is not a Context.
        final Context context = (Context) onChangeListener;
        this.mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mLimit = limit;
        if(mLimit > 0) {
            this.mSelectQueue = new ArrayList<>(mLimit);
        }
    }

    /**
     * Keeps the caller's list itself, so toggling a switch changes the caller's containers. The
     * queue is seeded in list order, so selected items earlier in the list are evicted first.
     */
    public void updateItems(List<IntercomContainer> items) {
        this.mIntercoms = items;
        if(mLimit > 0) {
            mSelectQueue.clear();
            for (IntercomContainer intercomContainer : items) {
                if (intercomContainer.mSelected) {
                    mSelectQueue.add(intercomContainer.mIntercom.getId());
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mIntercoms == null ? 0 : mIntercoms.size();
    }

    @Override
    public IntercomContainer getItem(int position) {
        return mIntercoms.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.intercom_widget_list_item, parent, false);
        }

        final IntercomContainer intercomContainer = getItem(position);
        final Intercom intercom = intercomContainer.mIntercom;

        TextView intercomName = view.findViewById(R.id.intercomName);

        SwitchCompat toggleButton = view.findViewById(R.id.intercomToggleButton);
        Log.d(TAG, String.format("%s = %s", intercom.getId(), intercomContainer.mSelected));
        // The listener is removed before setChecked, so a recycled row's old listener does not
        // fire for a different container while the state is set in code.
        toggleButton.setOnCheckedChangeListener(null);
        toggleButton.setChecked(intercomContainer.mSelected);
        toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                intercomContainer.mSelected = isChecked;
                Log.d(TAG, String.format("onCheckedChanged: %s = %s", intercomContainer.mIntercom.getId(), isChecked));
                if(mLimit > 0) {
                    // With limit 2, checking A and then B gives [A, B]. Checking C gives [A, B,
                    // C], which is over the limit, so A is removed and unselected, leaving [B, C].
                    if (isChecked && !queueHasIntercomId(intercom.getId())) {
                        mSelectQueue.add(intercom.getId());
                    }
                    if (mSelectQueue.size() > mLimit) {
                        String id = mSelectQueue.remove(0);
                        IntercomContainer evictedContainer = findIntercomContainerById(id);
                        // Only the toggled container is reported to the listener, not the evicted
                        // one. The evicted switch shows unchecked only after the redraw below.
                        evictedContainer.mSelected = false;
                    }
                    // Unchecking removes the id from the queue wherever it sits.
                    if(!isChecked) {
                        int index = mSelectQueue.indexOf(intercom.getId());
                        if(index > -1) {
                            mSelectQueue.remove(index);
                        }
                    }
                }
                mChangeListener.change(intercomContainer);
                // Rebinds every visible row, so the evicted switch is drawn unchecked.
                notifyDataSetChanged();
            }
        });

        intercomName.setText(intercom.getName());

        return view;
    }

    /**
     * Returns null when no container has the id.
     */
    private IntercomContainer findIntercomContainerById(String id) {
        for(IntercomContainer intercomContainer : mIntercoms) {
            if(intercomContainer.mIntercom.getId().equals(id)) {
                return intercomContainer;
            }
        }
        return null;
    }

    /**
     * Linear scan of the queue using string equality.
     */
    private boolean queueHasIntercomId(String id) {
        for(String s : mSelectQueue) {
            if(s.equals(id)) {
                return true;
            }
        }
        return false;
    }

    public interface OnChangeListener {
        void change(IntercomContainer intercomContainer);
    }

}
