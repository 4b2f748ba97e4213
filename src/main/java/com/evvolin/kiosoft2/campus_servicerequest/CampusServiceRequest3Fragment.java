/*
 * Shows the work order id the request produced and reports the OK tap to the listener set through
 * setokClickListenet. As in the other steps, the id is kept in a field so setWorkOrderId works
 * both before and after the view exists.
 */
package com.evvolin.kiosoft2.campus_servicerequest;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evvolin.kiosoft2.R;

/** Step 3: the work order's id; OK starts over. */
public class CampusServiceRequest3Fragment extends Fragment {

    /**
     * Implemented by the host to learn of the OK tap.
     */
    public interface CampusFragment3InteractionListener {
        void onClickfragmentback();
    }

    @BindView(R.id.tv_work_order)
    TextView tvWorkOrder;
    private CampusFragment3InteractionListener listener;
    private String workOrderId = "";

    /**
     * param2 is ignored; workOrderId is set directly on the new fragment and shown in
     * onCreateView.
     */
    public static CampusServiceRequest3Fragment newInstance(String workOrderId, String param2) {
        CampusServiceRequest3Fragment fragment = new CampusServiceRequest3Fragment();
        fragment.workOrderId = workOrderId;
        return fragment;
    }

    public void setokClickListenet(CampusFragment3InteractionListener listener) {
        this.listener = listener;
    }

    public void setWorkOrderId(String workOrderId) {
        this.workOrderId = workOrderId;
        // The label exists only after onCreateView; before that the stored id waits for it.
        if (tvWorkOrder != null) {
            tvWorkOrder.setText(workOrderId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_campus_service_request3, container, false);
        ButterKnife.bind(this, view);
        tvWorkOrder.setText(workOrderId);
        return view;
    }

    @OnClick(R.id.btn_ok)
    void onOk() {
        listener.onClickfragmentback();
    }
}
