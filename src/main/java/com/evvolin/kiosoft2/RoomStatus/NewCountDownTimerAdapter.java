/*
 * Shows the washers and dryers of a laundry room in a RecyclerView grid, with a full-width header
 * row above each group and a countdown on machines in use. setNewData replaces the bean list,
 * reads the washer total that splits the two groups, and starts a Timer whose MyTask takes 30
 * seconds off each tracked bean every 30 seconds. The task only touches beans whose mList index is
 * in timerList, which the bind methods fill as in-use rows are shown. It hands each result to a
 * main-looper Handler, which either redraws one row or, when time runs out, asks the activity to
 * reload or marks the machine out of order. The Timer thread, the Handler and the bind methods
 * share the lists and beans under the adapter's own lock, and destroy stops the Timer and drops
 * queued messages so no stale index outlives a data swap.
 */
package com.evvolin.kiosoft2.RoomStatus;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvolin.kiosoft2.MainActivity;
import com.evvolin.kiosoft2.R;
import com.evvolin.kiosoft2.utils.CommonDialog;
import com.evvolin.kiosoft2.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 *
 * RoomStatus主要用于记录RecyclerView的倒计时。
 * setNewData(List<WasherBean> list, RoomStatesBean rsBean)用于更新数据和开始倒计时。
 * destroy()用于取消倒计时。
 * bindAdapterToRecyclerView(RecyclerView recyclerView)用于初始化RecyclerView的Adapter信息
 *
 */
public class NewCountDownTimerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private static final String TAG = "CountDownTimerAdapter->";
    /**
     * Machine beans in display order, washers first and then dryers; the first washernum entries
     * are washers, so mList index i maps to adapter position i + 1 for a washer and i + 2 for a
     * dryer.
     */
    private List<WasherBean> mList = new ArrayList<>();
    /**
     * mList indices, stored as decimal strings, of machines seen in use while binding; MyTask
     * counts down only these. Because the entries are strings, contains and remove compare by
     * value, and remove uses the Object overload rather than removing by position.
     */
    private List<String> timerList = new ArrayList<>();
    /**
     * Current countdown task; a new one is made on each setNewData because a TimerTask can be
     * scheduled only once.
     */
    private MyTask mTask;
    /**
     * Timer driving mTask; null when no countdown runs, and rebuilt after destroy because a
     * cancelled Timer accepts no new tasks.
     */
    private Timer mTimer;
    /**
     * Main-thread handler for MyTask results: what 1 redraws the row at adapter position arg1, and
     * what 2 handles the machine at mList index arg1 whose time ran out.
     */
    private Handler mHandler;
    private MainActivity activity;
    /**
     * Washer count from the last RoomStatesBean; positions 0 and washernum + 1 are the two header
     * rows, e.g. with 3 washers the dryer header sits at position 4.
     */
    private int washernum = 0;
    /**
     * Last room counts, read by the header rows for their "x of y available" text.
     */
    private RoomStatesBean rsBean;

    /**
     * Only stores the activity and builds the Handler; nothing counts down until setNewData is
     * called.
     */
    public NewCountDownTimerAdapter(MainActivity activity) {
       this.activity = activity;
        // Bound to the main looper so RecyclerView notifications and dialogs run on the UI thread
        // even though the messages come from the Timer thread.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Takes the same lock as MyTask and the synchronized bind methods, so a tick
                // cannot change a bean while this reads or replaces it.
                synchronized (NewCountDownTimerAdapter.this) {
                    switch (msg.what) {
                        case 1:
                            // Partial update: the non-empty payload routes binding through the
                            // payload overload for this one row only.
                            notifyItemChanged(msg.arg1, "update-time");
                            break;
                        case 2:
                            // Here arg1 is an mList index; concatenating it to a string selects
                            // remove(Object), so the entry for that machine is dropped and the
                            // task stops counting it.
                            timerList.remove(""+msg.arg1);
                            // When online, the activity is asked to fetch fresh data; otherwise
                            // the machine is flagged locally and a dialog asks the user to check
                            // the connection.
                            if (Utils.isNetworkAvailable(activity)){
                                activity.initData(true);
                            }else{

                                // The bean is edited and set back into its slot; status 5 is
                                // neither 1 nor 4, so the next bind takes the out-of-order branch.
                                WasherBean outBean =  mList.get(msg.arg1);
                                outBean.setWasherStatus("5");
                                outBean.setStatusText("Out of order");
                                mList.set(msg.arg1,outBean);
                                CommonDialog.openSingleDialog(activity, activity.getString(R.string.err_refill_title), activity.getString(R.string.check_internet));
                            }
                            // Redraws every row, since the headers and the finished machine may
                            // both change.
                            notifyDataSetChanged();
                            break;
                    }
                }
            }
        };
    }

    /**
     * Installs a span lookup when the list uses a grid, so headers fill a whole row and machines
     * take half of it; with a span count of 2, each header gets its own row and two machines sit
     * side by side. Other layout managers are left unchanged.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) layoutManager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                // 此方法返回列数。也就是说每个 position 占用几列。
                @Override
                public int getSpanSize(int position) {
                    int type = getItemViewType(position);
                    int spanCount = gridManager.getSpanCount();
                    // Integer division: with a span count of 3, a machine gets 3 / 2 = 1 column.
                    return type == 100 ? spanCount : spanCount / 2;
                }
            });
        }
    }

    //将适配器与RecyclerView关联
    public void bindAdapterToRecyclerView(RecyclerView recyclerView) {
        // 将适配器与 RecyclerView 关联
        recyclerView.setAdapter(NewCountDownTimerAdapter.this);
    }

    /*
    * 初始化数据
    * List<WasherBean> list:里面包含了洗衣机和烘干机的总体信息
    * RoomStatesBean rsBean:洗衣机和烘干机的可用数量和总数信息
    * */

    public synchronized void setNewData(List<WasherBean> list, RoomStatesBean rsBean) {
        // Stops the old timer and drops queued messages first, so indices from the previous list
        // never reach the new one.
        destroy();
        // Must be set before notifyDataSetChanged, because getItemViewType and the bind methods
        // split the list on it.
        washernum = rsBean.getData().getWash_total();//洗衣机总数
        this.rsBean = rsBean;
        Log.e(TAG, "setNewData: " );
        mTask = new MyTask();
        // Cleared because old indices may point at different beans in the new list; rows register
        // again as they are bound.
        timerList.clear();
        mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();//及时通知适配器更新试图
        // destroy always leaves mTimer null, so a fresh Timer is made here. The zero delay makes
        // the first run happen at once and then every 30 seconds; a bean is counted only once its
        // row has been bound and its index is in timerList.
        if (mTimer == null) {
            mTimer = new Timer();
        }
        //安排定时更新机器时间任务，每30秒一次
        mTimer.schedule(mTask,0,30000L);
    }

    /**
     * Cancels the countdown and clears pending Handler messages; when no timer exists it only
     * clears messages. The adapter keeps its data, so rows still show the last left times.
     */
    public void destroy() {
        mHandler.removeMessages(1);//如果mHandler中还有未处理的消息，将其清除,防止出现机器时间更新的混乱
        mHandler.removeMessages(2);
        if (mTimer != null) {//如果定时更新时间任务存在，则取消任务，并清除，然后置空
            Log.e(TAG, "destroy: " );
            // mTask is always set when mTimer is, since setNewData creates the task before the
            // timer.
            mTask.cancel();
            mTimer.cancel();
            // purge removes the cancelled task from the timer's queue before the Timer reference
            // is dropped.
            mTimer.purge();
            mTimer = null;
        }
    }

    //创建 ViewHolder
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //如果是标题布局，则viewType等于100
        if (viewType == 100) {
            // One layout serves both the washer and the dryer header; attachToRoot false lets
            // RecyclerView add the view itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.room_states_item_top, parent, false);
            return new Holdertop(view);
        }
        // Every non-header position gets the machine cell layout.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.washer_item_new, parent, false);
        return new Holder(view);
    }

    /**
     * Called by RecyclerView with the payloads of pending notifyItemChanged calls. Header rows are
     * always redrawn in full. An empty payload list falls back to the full bind, while the
     * "update-time" payload from the Handler refreshes the status, button and remaining time of a
     * machine row and sets its click listener again.
     */
    @Override
    public synchronized void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position, List<Object> payloads) {
        WasherBean bean;
        if (mList.size()>0){
            // Position 0 is the washer header and washernum + 1 the dryer header; only the dryer
            // header shows item_top_if.
            if (position == 0 || position == washernum + 1) {
                if (position == washernum + 1) {
                    ((Holdertop)holder).rs_ws_form.setText(activity.getResources().getString(R.string.rs_dryers));
                    ((Holdertop)holder).item_top_if.setVisibility(View.VISIBLE);
                    ((Holdertop)holder).rs_ws_available.setText(rsBean.getData().getDryer_available()+" of "+rsBean.getData().getDryer_total()+" available");
                }else {
                    ((Holdertop)holder).rs_ws_form.setText(activity.getResources().getString(R.string.rs_washers));
                    ((Holdertop)holder).item_top_if.setVisibility(View.GONE);
                    ((Holdertop)holder).rs_ws_available.setText(rsBean.getData().getWash_available()+" of "+rsBean.getData().getWash_total()+" available");
                }
                return;
            }
            if (payloads.isEmpty()) {
                onBindViewHolder(holder,position);
            } else {
                // Positions 1..washernum are washers at mList index position - 1, e.g. with 3
                // washers position 3 is index 2.
                if (position < washernum+1) {
                    bean = mList.get(position - 1);
                    ((Holder) holder).rs_ws_name.setText("WASHER #" + bean.getWasherName());
                    // A status text of "Available" takes precedence over the numeric status, so
                    // such a machine shows no timer or button.
                    if("Available".equals(bean.getStatusText())){
                        ((Holder) holder).rs_ws_status.setText("Available");
                        ((Holder) holder).rs_ws_status.setTextColor(activity.getResources().getColor(R.color.col_sub_green));
                        ((Holder) holder).btnAction.setVisibility(View.GONE);
                        ((Holder) holder).tvTime.setVisibility(View.GONE);
                        ((Holder) holder).ivIcon.setImageResource(R.drawable.ic_washer_avail);
                    }else {
                        // Status 1 or 4 counts as in use: the index is registered for MyTask, and
                        // the time shows as floored minutes plus one, e.g. 125 seconds gives 2 + 1
                        // = 3 min left. getLeftTime must hold digits here for parseLong.
                        if ("1".equals(bean.getWasherStatus()) || "4".equals(bean.getWasherStatus())) {
                            // The contains check keeps each index once, so repeated binds of the
                            // same row add no duplicates.
                            if (!timerList.contains("" + (position - 1))) {
                                timerList.add("" + (position - 1));
                            }
                            ((Holder) holder).tvTime.setVisibility(View.VISIBLE);
                            ((Holder) holder).tvTime.setText(Long.parseLong(bean.getLeftTime())/60+1+"min left");


                            ((Holder) holder).ivIcon.setImageResource(R.drawable.ic_washer_inuse);
                            ((Holder) holder).btnAction.setVisibility(View.VISIBLE);
                            ((Holder) holder).rs_ws_status.setText("In Use");
                            ((Holder) holder).rs_ws_status.setTextColor(activity.getResources().getColor(R.color.col06));
                            // The button follows the bean's subscription flag: a gray Cancel when
                            // subscribed, a green Notify me otherwise.
                            if (bean.getSub()) {
                                ((Holder) holder).btnAction.setText("Cancel");
                                ((Holder) holder).btnAction.setBackground(activity.getResources().getDrawable(R.drawable.sub_back_gray));
                            } else {
                                ((Holder) holder).btnAction.setText("Notify me");
                                ((Holder) holder).btnAction.setBackground(activity.getResources().getDrawable(R.drawable.sub_back_green));
                            }
                        } else {
                            ((Holder) holder).ivIcon.setImageResource(R.drawable.ic_washer_out);
                            ((Holder) holder).tvTime.setVisibility(View.GONE);
                            ((Holder) holder).rs_ws_status.setText(bean.getStatusText());
                            ((Holder) holder).rs_ws_status.setTextColor(activity.getResources().getColor(R.color.col14));
                        }
                    }
                } else {
                    // Dryers follow the second header, so their mList index is position - 2, e.g.
                    // with 3 washers position 5 is index 3, the first dryer.
                    bean = mList.get(position - 2);
                    ((Holder) holder).rs_ws_name.setText("DRYER #" + bean.getWasherName());
                    if("Available".equals(bean.getStatusText())){
                        ((Holder) holder).rs_ws_status.setText("Available");
                        ((Holder) holder).rs_ws_status.setTextColor(activity.getResources().getColor(R.color.col_sub_green));
                        ((Holder) holder).btnAction.setVisibility(View.GONE);
                        ((Holder) holder).ivIcon.setImageResource(R.drawable.ic_dryer_avail);
                        ((Holder) holder).tvTime.setVisibility(View.GONE);
                    }else {
                        // Same in-use rule as for washers, registering index position - 2.
                        if ("1".equals(bean.getWasherStatus())|| "4".equals(bean.getWasherStatus())) {
                            if (!timerList.contains("" + (position - 2))) {
                                timerList.add("" + (position - 2));
                            }
                            ((Holder) holder).btnAction.setVisibility(View.VISIBLE);
                            ((Holder) holder).rs_ws_status.setText("In Use");
                            ((Holder) holder).rs_ws_status.setTextColor(activity.getResources().getColor(R.color.col06));
                            if (bean.getSub()) {
                                ((Holder) holder).btnAction.setText("Cancel");
                                ((Holder) holder).btnAction.setBackground(activity.getResources().getDrawable(R.drawable.sub_back_gray));
                            } else {
                                ((Holder) holder).btnAction.setText("Notify me");
                                ((Holder) holder).btnAction.setBackground(activity.getResources().getDrawable(R.drawable.sub_back_green));
                            }
                            ((Holder) holder).ivIcon.setImageResource(R.drawable.ic_dryer_inuse);
                            ((Holder) holder).tvTime.setVisibility(View.VISIBLE);
                            ((Holder) holder).tvTime.setText(Long.parseLong(bean.getLeftTime())/60+1+"min left");
                        } else {
                            ((Holder) holder).ivIcon.setImageResource(R.drawable.ic_dryer_out);
                            ((Holder) holder).tvTime.setVisibility(View.GONE);
                            ((Holder) holder).btnAction.setVisibility(View.GONE);
                            ((Holder) holder).rs_ws_status.setText(bean.getStatusText());
                            ((Holder) holder).rs_ws_status.setTextColor(activity.getResources().getColor(R.color.col14));
                        }
                    }
                }
                ((Holder) holder).btnAction.setOnClickListener(new View.OnClickListener() {
                    // The listener captures this bind's bean and position, so a click acts on the
                    // machine shown when the row was last bound.
                    @Override
                    public void onClick(View v) {

                        // Computed before the flag changes: true when the remaining seconds,
                        // converted to milliseconds, are at most Constant.NotifyTime. It picks the
                        // dialog text and is passed on to the activity.
                        boolean nearlyDone = Long.parseLong(bean.getLeftTime())*1000<= Constant.NotifyTime;
                        // A subscribed machine is simply unsubscribed: the button goes back to
                        // green Notify me, and the flag is flipped below.
                        if (bean.getSub()) {
                            ((Holder) holder).btnAction.setText("Notify me");
                            ((Holder) holder).btnAction.setBackground(activity.getResources().getDrawable(R.drawable.sub_back_green));
                        } else {
                            // For a new subscription, the left time in ms plus getResponseTime is
                            // compared with the clock. E.g. 60 seconds left and a response time T,
                            // checked at T + 90,000, gives T + 60,000, which has passed: the row
                            // shows Available, a dialog reports it, and no subscription is made.
                            if ((Long.parseLong(bean.getLeftTime())*1000+bean.getResponseTime()) <= System.currentTimeMillis()) {
                                ((Holder) holder).rs_ws_status.setText("Available");
                                ((Holder) holder).rs_ws_status.setTextColor(activity.getResources().getColor(R.color.col_sub_green));
                                ((Holder) holder).btnAction.setVisibility(View.GONE);
                                ((Holder) holder).ivIcon.setImageResource(position < washernum + 1 ? R.drawable.ic_washer_avail : R.drawable.ic_dryer_avail);
                                ((Holder) holder).tvTime.setVisibility(View.GONE);
                                if (nearlyDone){
                                    CommonDialog.openSingleDialog(activity,"","Machine #"+bean.getLableid()+ " is completed.");
                                }else {
                                    CommonDialog.openSingleDialog(activity,"","Machine #"+bean.getLableid()+ " will complete soon");}

                                return;
                            }
                            // The activity decides whether the booking limit is reached; the toast
                            // names five machines, and the flag is left unchanged.
                            if (activity.isBookFive()){
                                Toast.makeText(activity,"Each resident can book 5 machines at most.",Toast.LENGTH_SHORT).show();
                                return;
                            }
                            ((Holder) holder).btnAction.setText("Cancel");
                            ((Holder) holder).btnAction.setBackground(activity.getResources().getDrawable(R.drawable.sub_back_gray));
                        }
                        // The flag is flipped after the button changes; the activity then gets the
                        // whole list, the machine's mList index, the new flag and nearlyDone.
                        bean.setSub(!bean.getSub());
                        // Washer rows map to index position - 1, dryer rows to position - 2.
                        if (position<washernum+1) {
                            Log.e(TAG, "0088: bean.getLeftTime(): "+bean.getLeftTime());
                            Log.e(TAG, "0088onClick: "+nearlyDone + "--posotion===" +position);
                            activity.refreshLocalData(mList, position - 1, bean.isSub,nearlyDone);
                        }
                        else {
                            activity.refreshLocalData(mList, position - 2, bean.isSub,nearlyDone);
                        }
                    }
                });



            }
            return;
        }else {
            // With no machines, only the header rows are filled, both with zero counts; positions
            // that are not headers are left untouched.
            if (position == 0 || position == washernum + 1) {
                if (position == washernum + 1) {
                    ((Holdertop)holder).rs_ws_form.setText(activity.getResources().getString(R.string.rs_dryers));
                    ((Holdertop)holder).item_top_if.setVisibility(View.VISIBLE);
                    ((Holdertop)holder).rs_ws_available.setText("0 of 0 available");
                }else {
                    ((Holdertop)holder).rs_ws_form.setText(activity.getResources().getString(R.string.rs_washers));
                    ((Holdertop)holder).item_top_if.setVisibility(View.GONE);
                    ((Holdertop)holder).rs_ws_available.setText("0 of 0 available");
                }
            }
        }
    }

    /**
     * Full bind used for new or reused rows and for a partial bind without payloads. Header rows
     * read the rsBean counts. Machine rows choose between available, in use (status 1 or 4) and
     * any other status, register in-use indices in timerList for MyTask, and attach a click
     * listener that subscribes or unsubscribes the machine through the activity.
     */
    @Override
    public synchronized void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        WasherBean bean;
        if (mList.size()>0){
            if (position == 0 || position == washernum + 1) {
                if (position == washernum + 1) {
                    ((Holdertop)holder).rs_ws_form.setText(activity.getResources().getString(R.string.rs_dryers));
                    ((Holdertop)holder).item_top_if.setVisibility(View.VISIBLE);
                    ((Holdertop)holder).rs_ws_available.setText(rsBean.getData().getDryer_available()+" of "+rsBean.getData().getDryer_total()+" available");
                }else {
                    ((Holdertop)holder).rs_ws_form.setText(activity.getResources().getString(R.string.rs_washers));
                    ((Holdertop)holder).item_top_if.setVisibility(View.GONE);
                    ((Holdertop)holder).rs_ws_available.setText(rsBean.getData().getWash_available()+" of "+rsBean.getData().getWash_total()+" available");
                }
                return;
            }
            // Washer rows take mList index position - 1 and use the washer icons.
            if (position<washernum+1) {
                bean = mList.get(position - 1);
                ((Holder) holder).rs_ws_name.setText("WASHER #" + bean.getWasherName());
                if("Available".equals(bean.getStatusText())){
                    ((Holder) holder).rs_ws_status.setText("Available");
                    ((Holder) holder).rs_ws_status.setTextColor(activity.getResources().getColor(R.color.col_sub_green));
                    ((Holder) holder).btnAction.setVisibility(View.GONE);
                    ((Holder) holder).ivIcon.setImageResource(R.drawable.ic_washer_avail);
                    ((Holder) holder).tvTime.setVisibility(View.GONE);
                }else {
                    // Remaining time is whole seconds floored to minutes plus one, e.g. 59 s shows
                    // "1min left" and 60 s shows "2min left".
                    if ("1".equals(bean.getWasherStatus()) || "4".equals(bean.getWasherStatus())) {
                        // Registering the index is what makes MyTask count this machine; rows that
                        // have never been bound are never counted.
                        if (!timerList.contains("" + (position - 1))) {
                            timerList.add("" + (position - 1));
                        }
                        ((Holder) holder).ivIcon.setImageResource(R.drawable.ic_washer_inuse);
                        ((Holder) holder).btnAction.setVisibility(View.VISIBLE);
                        ((Holder) holder).rs_ws_status.setText("In Use");
                        ((Holder) holder).rs_ws_status.setTextColor(activity.getResources().getColor(R.color.col06));
                        if (bean.getSub()) {
                            ((Holder) holder).btnAction.setText("Cancel");
                            ((Holder) holder).btnAction.setBackground(activity.getResources().getDrawable(R.drawable.sub_back_gray));
                        } else {
                            ((Holder) holder).btnAction.setText("Notify me");
                            ((Holder) holder).btnAction.setBackground(activity.getResources().getDrawable(R.drawable.sub_back_green));
                        }
                        ((Holder) holder).tvTime.setVisibility(View.VISIBLE);
                        ((Holder) holder).tvTime.setText(Long.parseLong(bean.getLeftTime())/60+1+"min left");
                    } else {
                        ((Holder) holder).ivIcon.setImageResource(R.drawable.ic_washer_out);
                        ((Holder) holder).tvTime.setVisibility(View.GONE);
                        ((Holder) holder).btnAction.setVisibility(View.GONE);
                        ((Holder) holder).rs_ws_status.setText(bean.getStatusText());
                        ((Holder) holder).rs_ws_status.setTextColor(activity.getResources().getColor(R.color.col14));
                    }
                }
            } else {
                // Dryer rows take mList index position - 2 and use the dryer icons.
                bean = mList.get(position - 2);
                ((Holder) holder).rs_ws_name.setText("DRYER #" + bean.getWasherName());
                if("Available".equals(bean.getStatusText())){
                    ((Holder) holder).rs_ws_status.setText("Available");
                    ((Holder) holder).rs_ws_status.setTextColor(activity.getResources().getColor(R.color.col_sub_green));
                    ((Holder) holder).btnAction.setVisibility(View.GONE);
                    ((Holder) holder).ivIcon.setImageResource(R.drawable.ic_dryer_avail);
                    ((Holder) holder).tvTime.setVisibility(View.GONE);
                }else {
                    if ("1".equals(bean.getWasherStatus())|| "4".equals(bean.getWasherStatus())) {
                        if (!timerList.contains("" + (position - 2))) {
                            timerList.add("" + (position - 2));
                        }
                        ((Holder) holder).btnAction.setVisibility(View.VISIBLE);
                        ((Holder) holder).rs_ws_status.setText("In Use");
                        ((Holder) holder).rs_ws_status.setTextColor(activity.getResources().getColor(R.color.col06));
                        if (bean.getSub()) {
                            ((Holder) holder).btnAction.setText("Cancel");
                            ((Holder) holder).btnAction.setBackground(activity.getResources().getDrawable(R.drawable.sub_back_gray));
                        } else {
                            ((Holder) holder).btnAction.setText("Notify me");
                            ((Holder) holder).btnAction.setBackground(activity.getResources().getDrawable(R.drawable.sub_back_green));
                        }
                        ((Holder) holder).ivIcon.setImageResource(R.drawable.ic_dryer_inuse);
                        ((Holder) holder).tvTime.setVisibility(View.VISIBLE);
                        ((Holder) holder).tvTime.setText(Long.parseLong(bean.getLeftTime())/60+1+"min left");
                    } else {
                        ((Holder) holder).ivIcon.setImageResource(R.drawable.ic_dryer_out);
                        ((Holder) holder).tvTime.setVisibility(View.GONE);
                        ((Holder) holder).btnAction.setVisibility(View.GONE);
                        ((Holder) holder).rs_ws_status.setText(bean.getStatusText());
                        ((Holder) holder).rs_ws_status.setTextColor(activity.getResources().getColor(R.color.col14));
                    }
                }
            }
            ((Holder) holder).btnAction.setOnClickListener(new View.OnClickListener() {
                // Same subscription toggle as in the payload bind; this copy logs before handing
                // the change to the activity.
                @Override
                public void onClick(View v) {

                    // Both sides are in milliseconds: a bean with 30 seconds left gives 30,000 ms
                    // and counts as nearly done whenever Constant.NotifyTime is at least that.
                    boolean nearlyDone = Long.parseLong(bean.getLeftTime())*1000<=Constant.NotifyTime;
                    if (bean.getSub()) {
                        ((Holder) holder).btnAction.setText("Notify me");
                        ((Holder) holder).btnAction.setBackground(activity.getResources().getDrawable(R.drawable.sub_back_green));
                    } else {
                        // A machine whose time has passed is not subscribed: this branch returns
                        // before the flag is flipped and before the activity is told.
                        if ((Long.parseLong(bean.getLeftTime())*1000+bean.getResponseTime()) <= System.currentTimeMillis()) {

                            ((Holder) holder).rs_ws_status.setText("Available");
                            ((Holder) holder).rs_ws_status.setTextColor(activity.getResources().getColor(R.color.col_sub_green));
                            ((Holder) holder).btnAction.setVisibility(View.GONE);
                            ((Holder) holder).ivIcon.setImageResource(position < washernum + 1 ? R.drawable.ic_washer_avail : R.drawable.ic_dryer_avail);
                            ((Holder) holder).tvTime.setVisibility(View.GONE);
                            if (nearlyDone){
                                CommonDialog.openSingleDialog(activity,"","Machine #"+bean.getLableid()+ " is completed.");
                            }else {
                                CommonDialog.openSingleDialog(activity,"","Machine #"+bean.getLableid()+ " will complete soon");}
                            return;
                        }
                        // The limit is checked only when subscribing; cancelling is never blocked.
                        if (activity.isBookFive()){
                            Toast.makeText(activity,"Each resident can book 5 machines at most.",Toast.LENGTH_SHORT).show();
                            return;
                        }
                        ((Holder) holder).btnAction.setText("Cancel");
                        ((Holder) holder).btnAction.setBackground(activity.getResources().getDrawable(R.drawable.sub_back_gray));
                    }
                    // The flag is flipped on the shared bean in mList, so the next bind and the
                    // list passed to the activity both see the change.
                    bean.setSub(!bean.getSub());
                    Log.e(TAG, "onClick: bean.getLeftTime(): "+bean.getLeftTime());
                    Log.e(TAG, "onClick: "+nearlyDone + "--posotion===" +position);
                    if (position<washernum+1) {
                        activity.refreshLocalData(mList, position - 1, bean.isSub,nearlyDone);
                    }
                    else {
                        activity.refreshLocalData(mList, position - 2, bean.isSub,nearlyDone);
                    }
                }
            });
        }else {
            if (position == 0 || position == washernum + 1) {
                if (position == washernum + 1) {
                    ((Holdertop)holder).rs_ws_form.setText(activity.getResources().getString(R.string.rs_dryers));
                    ((Holdertop)holder).item_top_if.setVisibility(View.VISIBLE);
                    ((Holdertop)holder).rs_ws_available.setText("0 of 0 available");
                }else {
                    ((Holdertop)holder).rs_ws_form.setText(activity.getResources().getString(R.string.rs_washers));
                    ((Holdertop)holder).item_top_if.setVisibility(View.GONE);
                    ((Holdertop)holder).rs_ws_available.setText("0 of 0 available");
                }
            }
        }
    }

    /**
     * Two header rows plus one row per machine, e.g. 3 washers and 2 dryers give 7 positions: 0
     * header, 1-3 washers, 4 header, 5-6 dryers. An empty list gives 2.
     */
    @Override
    public int getItemCount() {
        return mList.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 100 marks a header; onCreateViewHolder and the span lookup both rely on it, and all
        // machine rows share the default type.
        if(position == 0 || position == washernum + 1){
            return 100;
        }
        return super.getItemViewType(position);
    }

    /**
     * Runs on the Timer's background thread. It edits each bean's left time directly and hands all
     * UI work to mHandler. It holds the adapter's lock, as the main thread does where it reads or
     * changes the lists.
     */
    class MyTask extends TimerTask {

        @Override
        public void run() {
            // The lock is held for the whole pass, so mList and timerList cannot change under the
            // loop.
            synchronized (NewCountDownTimerAdapter.this) {
                if (mList.isEmpty()) {
                    return;
                }
                int size = mList.size();
                Log.e(TAG, "size: "+timerList.size());
                for (int i = 0; i < size; i++) {
                    // Indices are looked up as strings, matching how the binds store them.
                    if (timerList.contains("" + i)) {
                        WasherBean bean = mList.get(i);
                        // An empty left time counts as finished: it is set to "0" and reported
                        // with message 2 carrying the mList index.
                        if (bean.getLeftTime().isEmpty()) {
                            bean.setLefttime("0");
                            Message message = mHandler.obtainMessage(2);
                            message.arg1 = i;
                            mHandler.sendMessage(message);
                            continue;
                        }

                        // 每次执行减去30秒剩余时间
                        long lefttime = Long.parseLong(bean.getLeftTime())-30;
                        // Finished after this tick, e.g. 20 seconds left becomes -10 and is stored
                        // as "0"; the Handler then reloads or marks the machine out of order.
                        if (lefttime <= 0) {
                            bean.setLefttime("0");
                            Message message = mHandler.obtainMessage(2);
                            message.arg1 = i;
                            mHandler.sendMessage(message);
                        } else {
                            // Still running, e.g. 300 becomes 270, and the row is asked to redraw.
                            Log.e(TAG, "run: "+lefttime );
                            bean.setLefttime("" + lefttime);
                            Message message = mHandler.obtainMessage(1);
                            // Message 1 needs the adapter position, not the mList index: washers
                            // shift past one header and dryers past two, e.g. with 3 washers index
                            // 3 goes to position 5.
                            if (i<washernum)
                                message.arg1 = i+1;
                            else
                                message.arg1 = i+2;
                            mHandler.sendMessage(message);
                        }
                    }
                }
            }
        }
    }


    /**
     * Views of one machine cell; btnAction is a TextView used as the subscribe button.
     */
    class Holder extends RecyclerView.ViewHolder {
        private ImageView ivIcon;
        private TextView tvTime,btnAction,rs_ws_name,rs_ws_status;

        Holder(View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.rs_ws_icon);
            tvTime = itemView.findViewById(R.id.rs_ws_lefttime);
            btnAction = itemView.findViewById(R.id.rs_ws_sub);
            rs_ws_name = itemView.findViewById(R.id.rs_ws_name);
            rs_ws_status = itemView.findViewById(R.id.rs_ws_status);
        }
    }

    /**
     * Views of a header row; item_top_if is shown only on the dryer header.
     */
    class Holdertop extends RecyclerView.ViewHolder{

        private TextView item_top_if,rs_ws_available,rs_ws_form;
        Holdertop(View itemView) {
            super(itemView);
            item_top_if = itemView.findViewById(R.id.item_top_if);
            rs_ws_available = itemView.findViewById(R.id.rs_ws_available);
            rs_ws_form = itemView.findViewById(R.id.rs_ws_form);
        }
    }
}
