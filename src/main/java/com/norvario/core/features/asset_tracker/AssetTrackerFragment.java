/*
 * Shows the user's tracked assets from a local database with live search and an add button, keeps
 * one saved location edited through an info dialog, and shares a chosen subset of assets as a
 * zipped text file. Most database work is passed to networkCoordinator.runAsync as a first
 * delegate, and a second delegate then uses the result to update views. Sharing needs three calls
 * in order: writeSharedAssetsToFile writes saved_assets.txt, zipFolder packs that folder into
 * assets.zip, and sendZip hands the archive to another app. The database instance is obtained in
 * onCreate and released in onDestroy.
 */
package com.norvario.core.features.asset_tracker;

import android.Manifest.permission;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.base.QuickTextWatcher;
import com.norvario.core.base.recycler.BaseAdapter;
import com.norvario.core.dialog.OCVDialog;
import com.norvario.core.models.AssetTracker;
import com.norvario.core.models.AssetTrackerLocation;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.utility.OCVArgs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.steamcrafted.materialiconlib.MaterialMenuInflater;

import org.joda.time.LocalDate;

public class AssetTrackerFragment extends OCVFragment implements DatePickerDialog.OnDateSetListener {
    private RecyclerView assetRecycler, shareRecycler;
    private AssetTrackerFragmentAdapter adapter;
    /**
     * savedLocationAsset holds the first stored location loaded when the info dialog opens, and
     * locationAsset is the replacement built from the form on save.
     */
    private AssetTrackerLocation locationAsset, savedLocationAsset;
    private EditText etItem, etRoom, etDescription, etAmount, etSerial, etLocation, etAddress;
    private TextView tvDate, emptyAssets;
    private FloatingActionButton fab;
    /**
     * Request code matched in onActivityResult to recognise a camera result.
     */
    private static final int RC_TAKE_PHOTO = 1;
    private LocalDate localDateSet;
    /**
     * Reloaded from the database both when the view is inflated and when the share dialog opens,
     * and handed to the add-asset dialog by the floating button.
     */
    private List<AssetTracker> assetList;
    private AssetTrackerAppDatabase db;
    private ImageView imageOne, imageTwo, imageThree;
    private Uri imageOneFilePath, imageTwoFilePath, imageThreeFilePath;
    private AssetTrackerShareFragmentAdapter mAdapter;
    private static final String TAG = "ASSET_TRACKER_TAG";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this the fragment would not receive onCreateOptionsMenu, and neither the share
        // item nor the info item would be wired.
        setHasOptionsMenu(true);

        // The instance obtained here is released in onDestroy through destroyInstance, so it is
        // valid only for this fragment's lifetime.
        db = AssetTrackerAppDatabase.getAppDatabase(mAct);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = mAct.getTheme();
        // With resolveRefs true, typedValue.data ends up holding the final colour int rather than
        // a reference, so it can be used directly as the icon tint.
        theme.resolveAttribute(R.attr.foregroundColor, typedValue, true);
        int color = typedValue.data;

        MaterialMenuInflater.with(getContext())
                .setDefaultColor(color)
                .inflate(R.menu.menu_asset_tracker, menu);

        // Returning false leaves the click unconsumed, so normal menu item handling still runs
        // after the share dialog is requested.
        menu.findItem(R.id.menu_share).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                setupShareList();

                return false;
            }
        });

        // The info item is looked up before use so that a menu without it is skipped instead of
        // failing.
        if(menu.findItem(R.id.menu_info) != null) {
            menu.findItem(R.id.menu_info).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    View view = LayoutInflater.from(mAct).inflate(R.layout.asset_tracker_location_form, null);

                    OCVDialog.createDialog(mAct, "Info", view);

                    // The save button is read from OCVDialog.currentDialog, so this lookup must
                    // come after createDialog has built the dialog.
                    AppCompatTextView saveButton = OCVDialog.currentDialog.findViewById(R.id.dialog_save);
                    saveButton.setVisibility(View.VISIBLE);
                    etLocation = view.findViewById(R.id.et_location);
                    etAddress = view.findViewById(R.id.et_address);

                    // Only the first stored location is kept. If the table is empty,
                    // savedLocationAsset keeps whatever value an earlier opening of the dialog
                    // left in it.
                    mAct.networkCoordinator.runAsync(null, new Delegate() {
                        @Override
                        public void execute() {
                            List<AssetTrackerLocation> locations = db.assetTrackerLocationDAO().getAllLocs();

                            if(locations.size() > 0) {
                                savedLocationAsset = locations.get(0);
                            }

                        }
                    }, new Delegate() {
                        @Override
                        public void execute() {
                            // When no location has been loaded, both fields stay blank for a fresh
                            // entry.
                            if(savedLocationAsset != null) {
                                etLocation.setText(savedLocationAsset.getLocationTitle());
                                etAddress.setText(savedLocationAsset.getAddress());
                            }
                        }
                    });

                    saveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Whitespace-only input trims to length zero, so for example an
                            // address of "   " leaves the address unset on the new object.
                            locationAsset = new AssetTrackerLocation();

                            if (etLocation.getText().toString().trim().length() > 0)
                                locationAsset.setLocationTitle(etLocation.getText().toString().trim());
                            if (etAddress.getText().toString().trim().length() > 0)
                                locationAsset.setAddress(etAddress.getText().toString().trim());

                            mAct.networkCoordinator.runAsync(null, new Delegate() {
                                @Override
                                public void execute() {
                                    // A previously loaded location is deleted before the new one
                                    // is inserted, so saving replaces it rather than adding a
                                    // second entry.
                                    if(savedLocationAsset == null){
                                        db.assetTrackerLocationDAO().insert(locationAsset);
                                    }
                                    else{
                                        db.assetTrackerLocationDAO().delete(savedLocationAsset);
                                        db.assetTrackerLocationDAO().insert(locationAsset);
                                    }
                                }
                            }, null);

                            // The dialog closes as soon as the write is scheduled and does not
                            // wait for the database work to finish.
                            OCVDialog.currentDialog.dismiss();
                        }
                    });

                    return false;
                }
            });
        }
    }

    @Override
    public void onViewInflated() {
        fab = (FloatingActionButton) findViewById(R.id.asset_fab);
        assetRecycler = (RecyclerView) findViewById(R.id.asset_tracker_main_rv);
        emptyAssets = (TextView) findViewById(R.id.tv_empty_assets);
        EditText search = (EditText) findViewById(R.id.asset_search);
        LinearLayout searchLayout = (LinearLayout) findViewById(R.id.search_bar_layout);
        searchLayout.setBackgroundColor(mAct.getNavBarColor());

        // All assets are loaded first, and the recycler, adapter, filter and empty message are set
        // up only in the second delegate, once assetList is filled.
        mAct.networkCoordinator.runAsync(null, new Delegate() {
            @Override
            public void execute() {
                assetList = db.assetTrackerDAO().getAll();
            }
        }, new Delegate() {
            @Override
            public void execute() {
                assetRecycler.setLayoutManager(new LinearLayoutManager(mAct));
                // The adapter gets a Vector copy of the list plus the recycler and this fragment.
                // The filter calls below reach it through assetRecycler.getAdapter() rather than
                // the adapter field.
                adapter = new AssetTrackerFragmentAdapter(getContext(), mAct, new Vector<>(assetList),
                        db, AssetTrackerFragment.this, assetRecycler);

                ((BaseAdapter)assetRecycler.getAdapter()).filter(search.getText().toString());

                // Every text change re-filters the recycler's adapter with the new query. The call
                // just above applies any text already in the box.
                search.addTextChangedListener(new QuickTextWatcher() {
                    @Override
                    public void onTextUpdated(String s) {
                        ((BaseAdapter)assetRecycler.getAdapter()).filter(s);
                    }
                });

                // Only an empty result changes visibility here. A null list skips the check
                // entirely.
                if(assetList != null)
                    displayMessageIfEmpty(assetList.size());
            }
        });

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The add dialog receives the shared list, recycler, database and empty-state view
                // so it can update them itself.
                OCVDialog.createAssetDialog(mAct, assetList, assetRecycler, db, emptyAssets, null, true);
            }
        });

    }

    /**
     * Sizes above zero change nothing, so the recycler is never made visible again by this method.
     */
    public void displayMessageIfEmpty(int listSize){
        if(listSize <=0){
            assetRecycler.setVisibility(View.GONE);
            emptyAssets.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setLayoutID() {
        layoutID = R.layout.asset_tracker_main;
    }

    /**
     * Binds the asset form fields from whatever layout is passed. setupShareList passes the share
     * dialog's view.
     */
    public void setupViews(View view){
        etItem = view.findViewById(R.id.et_item);
        etRoom = view.findViewById(R.id.et_room);
        etDescription = view.findViewById(R.id.et_description);
        etAmount = view.findViewById(R.id.et_purchase_amount);
        tvDate = view.findViewById(R.id.et_purchase_date);
        etSerial = view.findViewById(R.id.et_serial_number);
        imageOne = view.findViewById(R.id.imageview_one);
        imageTwo = view.findViewById(R.id.imageview_two);
        imageThree = view.findViewById(R.id.imageview_three);
    }

    public void setupShareList(){
        // The list is reloaded on every share request so the dialog reflects current database
        // contents.
        mAct.networkCoordinator.runAsync(null, new Delegate() {
            @Override
            public void execute() {
                assetList = db.assetTrackerDAO().getAll();
            }
        }, new Delegate() {
            @Override
            public void execute() {

                View view = LayoutInflater.from(mAct).inflate(R.layout.asset_tracker_share_asset, null);

                OCVDialog.createDialog(mAct, "Share Asset", view);

                shareRecycler = view.findViewById(R.id.shareAssetMenu);
                shareRecycler.setLayoutManager(new LinearLayoutManager(mAct));
                // Replaces the recycler's layout params so it fills the dialog in both directions.
                shareRecycler.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                setupViews(view);

                Button shareButton = view.findViewById(R.id.shareAssetButton);
                shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The text file must exist before zipping, and the zip before sending. An
                        // IOException from zipFolder is only printed, and sendZip still runs.
                        writeSharedAssetsToFile(mAdapter.shareListItems);
                        try {
                            zipFolder("saved_assets_info", "saved_assets_info/assets");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        sendZip();

                    }
                });

                // The share adapter is assigned before the button can be clicked; its
                // shareListItems supplies the assets written by the click handler.
                mAdapter = new AssetTrackerShareFragmentAdapter(getContext(), mAct, assetList);
                shareRecycler.setAdapter(mAdapter);
            }
        });
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only the photo request is handled, and the thumbnail bitmap found under the "data" extra
        // is always shown in imageOne.
        if(requestCode == RC_TAKE_PHOTO) {

            if(resultCode == Activity.RESULT_OK) {
                if (data != null && (data.getExtras() != null)) {
                    Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                    imageOne.setImageBitmap(bitmap);
                }
            }

        }

    }

    /**
     * Each asset becomes a block of labelled lines followed by a blank line in saved_assets.txt
     * under the app's external files folder. Because the stream opens with append false, each call
     * overwrites the previous file.
     */
    public void writeSharedAssetsToFile(List<AssetTracker> shareList){
        requestPermissionIfMissing(permission.WRITE_EXTERNAL_STORAGE);

        try {
            File path = getContext().getExternalFilesDir(null);
            File dir = new File(path + "/saved_assets_info");
            if(!dir.exists())
                dir.mkdirs();
            File file = new File(dir, "saved_assets.txt");
            FileOutputStream stream = new FileOutputStream(file, false);
            PrintWriter pw = new PrintWriter(stream);

            for(AssetTracker a : shareList){
                pw.println("Asset name = " + a.getItemName());
                pw.println("Asset description = " + a.getItemDescription());
                pw.println("Asset purchase amount = " + a.getItemAmount());
                // The date is checked first because SimpleDateFormat would throw on a null date.
                // Otherwise it prints the full English month name, the unpadded day and the year.
                pw.println(a.getDate() != null ?
                        ("Asset purchase date = " +
                                new SimpleDateFormat("MMMM d, y", Locale.ENGLISH).format(a.getDate()) ) :
                        "Asset purchase date = null");
                pw.println("Serial # = " + a.getSerialNumber());
                pw.println("Room name = " + a.getRoomName());
                pw.println(a.getImageOneFilePath() != null ?
                        ("Image one filepath = " + a.getImageOneFilePath()) :
                        "Image one filepath = null");
                pw.println(a.getImageTwoFilePath() != null ?
                        ("Image two filepath = " + a.getImageTwoFilePath()) :
                        "Image two filepath = null");
                pw.println(a.getImageThreeFilePath()!= null ?
                        ("Image three filepath = " + a.getImageThreeFilePath()) :
                        "Image three filepath = null");
                pw.println();
            }

            // Flushing and closing push the buffered text to the file. An IOException from opening
            // the file is printed and leaves nothing written.
            pw.flush();
            pw.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes each direct entry of the source folder under the external files folder into
     * dir1/dir2/assets.zip. Entries are named by file name alone, so the archive is flat.
     */
    public void zipFolder(String source, String target) throws IOException {

        requestPermissionIfMissing(permission.WRITE_EXTERNAL_STORAGE);

        FileOutputStream output = null;
        ZipOutputStream out = null;
        FileInputStream in = null;

        try {
            File path = getContext().getExternalFilesDir(null);
            File dir = new File(path + "/dir1/dir2");
            dir.mkdirs();

            File file = new File(dir, "assets.zip");

            // The storage state is checked after the folders are created but before the archive
            // file is opened. The thrown IOException is caught below and only logged.
            if(!isExternalStorageWritable()) {
                throw new IOException();
            }

            output = new FileOutputStream(file);
            out = new ZipOutputStream(output);

            File zipDirectory = new File(path + "/" + source);
            File[] filesToAdd = zipDirectory.listFiles();

            Log.d(TAG, "Zip directory: " + zipDirectory.getName());

            // Each file gets its own entry and is copied in 1024-byte chunks, and its input stream
            // is closed before the next file is opened.
            for(int j=0; j< filesToAdd.length; j++) {

                Log.d(TAG, "Adding file: " + filesToAdd[j].getName());

                byte[] buffer = new byte[1024];
                in = new FileInputStream(filesToAdd[j]);
                out.putNextEntry(new ZipEntry(filesToAdd[j].getName()));
                int len;

                // read returns -1 at end of file, which ends the loop; a non-empty buffer never
                // yields 0 here.
                while ((len = in.read(buffer)) > 0) {
                    out.write(buffer, 0, len);
                }

                out.closeEntry();
                in.close();

            }

            out.close();
        }
        catch (IOException e) {
            // Failures inside the try are logged and not rethrown, so only the close calls in
            // finally can pass an IOException to the caller.
            Log.e("", String.valueOf(e.getMessage()));
        } finally {
            // Streams may still be null if an earlier step failed or no file was added
            if (output != null)
                output.close();
            if (out != null)
                out.close();
            if (in != null)
                in.close();
        }

    }

    /**
     * Rebuilds the same dir1/dir2/assets.zip path zipFolder wrote and sends it as an
     * application/zip stream.
     */
    public void sendZip(){

        requestPermissionIfMissing(permission.WRITE_EXTERNAL_STORAGE);

        File path = getContext().getExternalFilesDir(null);
        File dir = new File(path + "/dir1/dir2");
        File file = new File(dir, "assets.zip");

        Intent intent = new Intent(Intent.ACTION_SEND);
        // The authority is the package name plus ".provider", which must match a FileProvider
        // declared for the app whose path settings cover this folder, or getUriForFile throws.
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".provider", file));
        intent.setType("application/zip");
        // No chooser is wrapped around the intent, and startActivity throws
        // ActivityNotFoundException if no app accepts ACTION_SEND for this type.
        startActivity(intent);

    }

    @Override
    public void onDestroy() {
        // Releasing the shared database instance happens before the framework teardown in
        // super.onDestroy.
        AssetTrackerAppDatabase.destroyInstance();
        super.onDestroy();
    }

    /**
     * The coordinator activity is set directly on the fragment, and the args are stored as a
     * Serializable under the "args" key for later retrieval.
     */
    public static BaseFragment newInstance(CoordinatorActivity mAct, OCVArgs args) {
        BaseFragment frag = new AssetTrackerFragment();
        frag.setCoordinatorAct(mAct);

       Bundle bundle = new Bundle();

       bundle.putSerializable("args", args);

       frag.setArguments(bundle);

       return frag;
    }

    private void requestPermissionIfMissing(String permissionName){
        // Requests are made only when the check fails.
        boolean hasPermission = ContextCompat.checkSelfPermission(getContext(), permissionName) == PackageManager.PERMISSION_GRANTED;

        // Two requests, codes 59 and 60, go through the permission coordinator. The method does
        // not wait for the user's answer, so callers continue at once.
        if(! hasPermission) {

            mAct.permissionCoordinator.requestPermission(59);

            mAct.permissionCoordinator.requestPermission(60);
        }
    }

    /* Checks if external storage is available for read and write */
    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts as writable; a read-only mount reports MEDIA_MOUNTED_READ_ONLY
        // and yields false.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

}
