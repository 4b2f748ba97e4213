/*
 * Collects the contact details, description and problem type for the machine shown in its title,
 * and on Submit hands them, with the machine id and the problem's code, to the listener set by
 * setSubClickListenet. The machine id is kept in a field so it can be set before the view exists
 * and shown once it does.
 */
package com.evvolin.kiosoft2.campus_servicerequest;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evvolin.kiosoft2.R;

/** Step 2: the service-request form for the machine in its title. */
public class CampusServiceRequest2Fragment extends Fragment {

    public interface CampusFragment2InteractionListener {
        void onClickfragmentSub(String email, String name, String phone, String description, String machineId, String code);
    }

    @BindView(R.id.tv_machine_id)
    TextView tvMachineId;
    @BindView(R.id.et_email)
    EditText etEmail;
    @BindView(R.id.et_name)
    EditText etName;
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.et_description)
    EditText etDescription;
    @BindView(R.id.sp_problem)
    Spinner spProblem;
    private CampusFragment2InteractionListener listener;
    private String machineId = "";
    /** Starts a fresh form when the step shows next. */
    private boolean clearForm;

    /**
     * param2 is ignored.
     */
    public static CampusServiceRequest2Fragment newInstance(String machineId, String param2) {
        CampusServiceRequest2Fragment fragment = new CampusServiceRequest2Fragment();
        fragment.machineId = machineId;
        return fragment;
    }

    public void setSubClickListenet(CampusFragment2InteractionListener listener) {
        this.listener = listener;
    }

    public void setClearForm(boolean clearForm) {
        this.clearForm = clearForm;
    }

    public void setTitle(String machineId) {
        this.machineId = machineId;
        // Before onCreateView the label isn't bound yet; the stored id is shown when the view is
        // created.
        if (tvMachineId != null) {
            tvMachineId.setText(machineId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_campus_service_request2, container, false);
        ButterKnife.bind(this, view);
        tvMachineId.setText(machineId);
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && clearForm) {
            // The four text fields are cleared and the problem reset to the spinner's first entry
            // when the step is shown again with clearForm set.
            for (EditText field : new EditText[]{etEmail, etName, etPhone, etDescription}) {
                field.setText("");
            }
            spProblem.setSelection(0);
        }
    }

    @OnClick(R.id.btn_submit)
    void onSubmit() {
        // problem_codes must follow the order of the spinner's entries and have at least as many;
        // with the third entry selected, position 2 picks the third code.
        String code = getResources().getStringArray(R.array.problem_codes)[spProblem.getSelectedItemPosition()];
        // The values are passed as typed, untrimmed and possibly empty.
        listener.onClickfragmentSub(etEmail.getText().toString(), etName.getText().toString(), etPhone.getText().toString(),
                etDescription.getText().toString(), machineId, code);
    }
}
