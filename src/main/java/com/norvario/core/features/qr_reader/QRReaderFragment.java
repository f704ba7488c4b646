/*
 * Takes a picture through Camera, shows it in the preview, decodes a code in it with ZXing and
 * shows the decoded text. If the trimmed text is a whole http or https link, that link is opened.
 * Otherwise, if the text is a key of the manifest's features, that feature runs. Both the first
 * inflation and the scan button start scan. decode is static and works on any Bitmap.
 */
package com.norvario.core.features.qr_reader;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.models.FeatureObject;
import com.norvario.core.models.Manifest;
import com.norvario.core.stub.Camera;
import com.norvario.core.utility.OCVArgs;

/**
 * Scans a code with the camera and acts on it: a link opens, a manifest feature key runs that
 * feature, any other text is shown.
 */
public class QRReaderFragment extends OCVFragment {

    public static QRReaderFragment newInstance(CoordinatorActivity act, OCVArgs args) {
        QRReaderFragment fragment = new QRReaderFragment();
        fragment.setCoordinatorAct(act);
        Bundle bundle = new Bundle();
        bundle.putSerializable("args", args);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The text of the code in the picture, or null when there is none.
     */
    public static String decode(Bitmap picture) {
        // getPixels fills one int per pixel in row order, with a stride equal to the width, which
        // is the layout RGBLuminanceSource reads. A 640 by 480 picture gives 307,200 ints.
        int[] pixels = new int[picture.getWidth() * picture.getHeight()];
        picture.getPixels(pixels, 0, picture.getWidth(), 0, 0, picture.getWidth(), picture.getHeight());
        try {
            // HybridBinarizer turns the luminance into black and white, and MultiFormatReader
            // tries each format it supports. NotFoundException is the failure mapped to null.
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(picture.getWidth(), picture.getHeight(), pixels)))).getText();
        } catch (NotFoundException e) {
            return null;
        }
    }

    @Override
    public void onViewInflated() {
        mAct.updateBGToAppColor(findViewById(R.id.qr_scan));
        // The scan button reuses onClick, which starts another scan and resets the prompt text.
        findViewById(R.id.qr_scan).setOnClickListener(this);
        scan();
    }

    @Override
    public void onClick(View view) {
        scan();
    }

    private void scan() {
        final TextView result = findViewById(R.id.qr_result);
        result.setText("Point the camera at a code.");
        Camera.takePicture(new Camera.PictureCallback() {
            @Override
            public void onPicture(Bitmap picture) {
                ((ImageView) findViewById(R.id.qr_preview)).setImageBitmap(picture);
                String text = decode(picture);
                if (text == null) {
                    result.setText("No code was found. Please try again.");
                    return;
                }
                // The decoded text is shown whether or not it leads to any action.
                result.setText(text);
                Manifest manifest = (Manifest) mAct.getManifest();
                // The trimmed text is the lookup key. A null manifest or a null features map
                // leaves feature null.
                FeatureObject feature = manifest != null && manifest.getFeatures() != null ? manifest.getFeatures().get(text.trim()) : null;
                // The match ignores case and needs the whole trimmed text to be the scheme
                // followed only by non-space characters, so text with spaces or anything before
                // the scheme is not treated as a link. A link is checked before the feature
                // lookup.
                if (text.trim().matches("(?i)^https?://\\S+$")) {
                    mAct.transactionCoordinator.openLink(text.trim());
                } else if (feature != null && mAct.fragmentCoordinator.actionRunner != null) {
                    mAct.fragmentCoordinator.actionRunner.runFeature(manifest, feature, null);
                }
            }

            @Override
            public void onError(String error) {
                result.setText("The camera is not available.");
            }
        });
    }

    @Override
    public void setLayoutID() {
        layoutID = R.layout.qr_reader_frag;
    }
}
