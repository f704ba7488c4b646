package com.norvario.core.features.form;

import android.os.Bundle;
import android.util.Base64;
import android.util.Pair;
import android.view.View;
import android.widget.Button;

import com.norvario.core.R;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.dialog.OCVDialog;
import com.norvario.core.models.OCVImage;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.utility.OCVArgs;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

/**
 * The form feature: the form as FormExportFragment shows it, whose answers and images (Base64)
 * are sent to the back end once every field is right.
 */
public class FormFragment extends FormExportFragment {
    static final String SUBMIT_URL = "https://api.appvendor.example/apps/form/submit/";

    @Override
    void bind() {
        super.bind();
        ((Button) findViewById(R.id.form_submit)).setText(R.string.form_submit);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.form_submit) return;
        mAct.hideKeyboard();
        for (SectionController sectionController : sectionControllers)
            if (!sectionController.submit()) {
                scrollView.smoothScrollTo(0, 0);
                mAct.displaySnackbar(mAct.getString(R.string.form_error), null);
                return;
            }

        ArrayList<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("appID", mAct.apiCoordinator.getAppID()));
        params.add(new Pair<>("formID", form.getFormID()));
        for (Map.Entry<String, Object> answer : data.entrySet()) params.add(new Pair<>(answer.getKey(), answer.getValue().toString()));
        try {
            for (int i = 0; i < images.size(); i++) params.add(new Pair<>("image" + (i + 1), base64(images.get(i))));
        } catch (IOException e) {
            mAct.displaySnackbar("There was an error fetching the image. Try again.", null);
            return;
        }

        mAct.startLoading();
        mAct.apiCoordinator.POST(SUBMIT_URL, new ReturnDelegate<String>() {
            @Override
            public void receive(String response) {
                mAct.stopLoading();
                OCVDialog.createAlertDialog(mAct, mAct.getString(R.string.form_sent), () -> mAct.fragmentCoordinator.popBackStack(FormFragment.this));
            }

            @Override
            public void error(String error) {
                mAct.stopLoading();
                mAct.displaySnackbar(mAct.getString(R.string.form_send_error), null);
            }
        }, null, params);
    }

    private static String base64(OCVImage image) throws IOException {
        File file = new File(image.getFilePath());
        byte[] bytes = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(bytes);
        }
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static FormFragment newInstance(CoordinatorActivity act, OCVArgs args) {
        FormFragment f = new FormFragment();
        f.setCoordinatorAct(act);
        Bundle bundle = new Bundle();
        bundle.putSerializable("args", args);
        f.setArguments(bundle);
        return f;
    }
}
