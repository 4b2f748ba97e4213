/*
 * Shows the first step of the campus service request: a machine-code field with Next and Scan
 * buttons. ButterKnife binds the field and both click handlers once the view is inflated, and the
 * taps go to the listener the host sets, so setItemOnClickInterface must come before any tap.
 */
package com.evvolin.kiosoft2.campus_servicerequest;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evvolin.kiosoft2.R;

/** Step 1: the machine code, typed or scanned. */
public class CampusServiceRequest1Fragment extends Fragment {

    public interface CampusFragment1InteractionListener {
        void onClickfragmentOneNext(String str);

        void onClickscanQRCode();
    }

    @BindView(R.id.et_machine_code)
    EditText etMachineCode;
    private CampusFragment1InteractionListener listener;
    /** Empties the code field when the step shows next. */
    private boolean ifempty;

    /**
     * Both parameters are ignored; the fragment carries no arguments.
     */
    public static CampusServiceRequest1Fragment newInstance(String param1, String param2) {
        return new CampusServiceRequest1Fragment();
    }

    public void setItemOnClickInterface(CampusFragment1InteractionListener listener) {
        this.listener = listener;
    }

    public void setIfempty(boolean ifempty) {
        this.ifempty = ifempty;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_campus_service_request1, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // onHiddenChanged runs on show and hide, not when the fragment is first added, so the
        // field is emptied only when the step comes back.
        if (!hidden && ifempty) {
            etMachineCode.setText("");
        }
    }

    @OnClick(R.id.btn_next)
    void onNext() {
        // The text goes out as typed, untrimmed and possibly empty.
        listener.onClickfragmentOneNext(etMachineCode.getText().toString());
    }

    @OnClick(R.id.btn_scan)
    void onScan() {
        listener.onClickscanQRCode();
    }
}
