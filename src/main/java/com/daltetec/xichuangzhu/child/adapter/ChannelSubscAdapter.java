/*
 * Lists ChannelModel entries, each with a subscription toggle and a drag handle, and forwards user
 * actions to a ToggleListener instead of changing the list itself. bindData copies isSubscribed
 * into the ToggleButton and disables the button for the channel named "全部". A click calls toggle
 * with the row's current adapter position. A touch-down on the handle calls drag with the holder.
 * With no listener set, clicks change only the button's own checked state, and drags do nothing.
 */
package com.daltetec.xichuangzhu.child.adapter;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.model.ChannelModel;

import java.util.List;

public class ChannelSubscAdapter extends RecyclerView.Adapter {
    private List<ChannelModel> list;
    private Context context;
    /**
     * Set through setListener. It may be null, and every call site checks for that.
     */
    ToggleListener toggleListener;

    public ChannelSubscAdapter(Context context, List<ChannelModel> list) {
        this.list = list;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.channel_subs_item, null);
        return new ChannelSubsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ChannelSubsViewHolder) holder).bindData(position);
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    public void setListener(ToggleListener listener) {
        this.toggleListener = listener;
    }

    public class ChannelSubsViewHolder extends RecyclerView.ViewHolder {
        private TextView name, desc;
        private ToggleButton button;
        private ImageView drag;

        public ChannelSubsViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.chan_name);
            desc = (TextView) itemView.findViewById(R.id.chan_desc);
            button = (ToggleButton) itemView.findViewById(R.id.chan_togg);
            drag = (ImageView) itemView.findViewById(R.id.chan_drag);
        }

        public void bindData(int position) {
            final ChannelModel channelModel = list.get(position);
            name.setText(channelModel.getName());
            desc.setText(channelModel.getDesc());
            // The checked state is set from the model on every bind, so a recycled holder never
            // keeps the previous row's toggle.
            if (channelModel.isSubscribed()) {
                button.setChecked(true);
            } else {
                button.setChecked(false);
            }
            // Matching is by exact name. Every other channel's button is enabled again on each
            // bind, which undoes a disabled state left over from recycling.
            if (channelModel.getName().equals("全部")) button.setEnabled(false);
            else button.setEnabled(true);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With one channel left, clicking a subscribed channel re-checks the button,
                    // which the ToggleButton had already flipped, and shows a toast, so the last
                    // subscription stays on. A sole unsubscribed channel still reaches toggle.
                    if (list.size() == 1) {
                        if (channelModel.isSubscribed()) {
                            button.setChecked(true);
                            Toast.makeText(context, "至少选择一个~", Toast.LENGTH_SHORT).show();
                        } else {
                            if (toggleListener != null) toggleListener.toggle(getAdapterPosition());
                        }
                    } else {
                        // getAdapterPosition is read at click time, so the position stays current
                        // after rows have been moved by dragging since the bind.
                        if (toggleListener != null) toggleListener.toggle(getAdapterPosition());
                    }
                }
            });
            drag.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // getActionMasked drops the pointer-index bits before the compare. Only the
                    // initial down starts a drag.
                    if (MotionEventCompat.getActionMasked(event)
                            == MotionEvent.ACTION_DOWN) {
                        if (toggleListener != null)
                            toggleListener.drag(ChannelSubsViewHolder.this);
                    }
                    // Returning false leaves the event unconsumed, so the handle's other touch
                    // handling still runs.
                    return false;
                }
            });
        }
    }

    /**
     * The adapter never changes the list or its models itself. toggle receives the adapter
     * position of the clicked row, and drag receives the holder whose handle was pressed.
     */
    public interface ToggleListener {
        void toggle(int position);

        void drag(ChannelSubsViewHolder viewHolder);
    }
}
