/*
 * Fetches the PDF named by the "link" argument on a background thread into the app's cache
 * directory, then draws each page into its own ImageView stacked in the pdf_pages layout.
 * onViewInflated does the network copy off the UI thread and passes the finished file to show on
 * the UI thread. show opens the renderer, draws page after page at screen width and then ends the
 * loading indicator. A failed download offers a Retry that reruns onViewInflated, and a failed
 * render shows a toast.
 */
package com.norvario.core.features.pdfviewer;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norvario.core.R;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.OCVSnackbarPackage;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Downloads the PDF at "link" and shows its pages one below the other, each drawn to the width
 * of the screen.
 */
public class PDFViewerFragment extends OCVFragment {

    @Override
    public void setLayoutID() {
        layoutID = R.layout.pdf_viewer_frag;
    }

    @Override
    public void onViewInflated() {
        mAct.startLoading();
        final String link = (String) arguments.get("link");
        new Thread(() -> {
            try {
                // The cache name is built from the link's hash, so opening the same link again
                // overwrites one file instead of adding another.
                File file = new File(mAct.getCacheDir(), "document" + Integer.toHexString(link.hashCode()) + ".pdf");
                try (InputStream in = new URL(link).openStream()) {
                    Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                // View changes must run on the UI thread, so the downloaded file is handed back
                // through runOnUiThread before anything is drawn.
                mAct.runOnUiThread(() -> show(file));
            } catch (Exception e) {
                mAct.stopLoading();
                // Retry calls onViewInflated again, which restarts the loading indicator and
                // starts a fresh download on a new thread.
                mAct.displaySnackbar("The document could not be downloaded. Would you like to retry?",
                        new OCVSnackbarPackage("Retry", this::onViewInflated, null));
            }
        }).start();
    }

    private void show(File file) {
        LinearLayout pages = findViewById(R.id.pdf_pages);
        // Clearing first stops a second call to show from adding a second copy of the pages below
        // the first.
        pages.removeAllViews();
        int width = getResources().getDisplayMetrics().widthPixels;
        try (PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY))) {
            for (int i = 0; i < renderer.getPageCount(); i++) {
                // PdfRenderer lets only one page be open at a time, so try-with-resources closes
                // each page before the next one is opened.
                try (PdfRenderer.Page page = renderer.openPage(i)) {
                    // The height keeps the page's aspect ratio at screen width. A 612 by 792 page
                    // on a 1080-pixel screen gives 1080 * 792 / 612 = 1397 pixels, with the
                    // integer division dropping the fraction.
                    Bitmap bitmap = Bitmap.createBitmap(width, width * page.getHeight() / page.getWidth(), Bitmap.Config.ARGB_8888);
                    // The renderer draws only the page content, so this white fill gives the page
                    // a paper background instead of transparent pixels.
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    ImageView image = new ImageView(mAct);
                    image.setAdjustViewBounds(true);
                    image.setImageBitmap(bitmap);
                    pages.addView(image);
                }
            }
        } catch (Exception e) {
            mAct.displayToast("The document could not be opened.");
        }
        // This runs after both success and failure, so the loading indicator ends either way.
        mAct.stopLoading();
    }

    public static PDFViewerFragment newInstance(CoordinatorActivity mAct, OCVArgs args) {
        PDFViewerFragment fragment = new PDFViewerFragment();
        fragment.setCoordinatorAct(mAct);
        Bundle arguments = new Bundle();
        arguments.putSerializable("args", args);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onClick(View v) { }
}
