/*
 * Keeps serialized values in files under ocv_cache in the app's files directory, with one folder
 * per namespace and one file per key. It also starts the outside activities the app uses: browser,
 * dialer, mail, maps, messages, contacts, share sheet and image picker. Every call goes through
 * the activity given to setActivity, so that must be set first. Image picking spans two calls:
 * askForImage stores the delegate and starts the chooser, and onActivityResult, which must be fed
 * the activity's results, copies the chosen image into a file and completes the delegate once.
 */
package com.norvario.core.base.coordinators;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;

import com.norvario.core.R;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.error.OCVLog;
import com.norvario.core.models.OCVImage;
import com.norvario.core.models.OCVItem;
import com.norvario.core.transactions.ReturnDelegate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.UUID;

/**
 * The app's persistent cache (values kept by namespace and key, surviving restarts) and the
 * intents that leave the app: links, calls, e-mail, directions, texts, contacts, sharing and
 * picking an image.
 */
public class TransactionCoordinator {

    /**
     * Request code that marks the picker's result in onActivityResult.
     */
    private static final int PICK_IMAGE = 4242;
    private static TransactionCoordinator instance;
    private CoordinatorActivity activity;
    /**
     * The delegate of the pending pick; a second askForImage replaces it.
     */
    private ReturnDelegate<OCVImage> imageDelegate;

    public static TransactionCoordinator getInstance() {
        if (instance == null) instance = new TransactionCoordinator();
        return instance;
    }

    public void setActivity(CoordinatorActivity activity) {
        this.activity = activity;
    }

    // ---------------------------------------------------------------------------------------
    // Cache

    private File file(String namespace, String key) throws IOException {
        // The namespace is URL-encoded, so "a/b" becomes the single folder "a%2Fb" instead of a
        // subfolder.
        File dir = new File(new File(activity.getFilesDir(), "ocv_cache"), URLEncoder.encode(namespace, "UTF-8"));
        // mkdirs also creates ocv_cache on first use; a failure becomes an IOException, which
        // cache rethrows and load turns into null.
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("Cannot create " + dir);
        // The key is encoded the same way; an encoded name over 200 characters is swapped for the
        // name-based UUID of the raw key, which is 36 characters and the same for the same key
        // each time.
        String name = URLEncoder.encode(key, "UTF-8");
        // a long key (e.g. an inline feed) is named by its hash, within the file system's limit
        return new File(dir, name.length() > 200 ? UUID.nameUUIDFromBytes(key.getBytes("UTF-8")).toString() : name);
    }

    /**
     * Keeps a value (Serializable) under namespace and key; null removes it.
     */
    public void cache(String namespace, String key, Object value) {
        try {
            File f = file(namespace, key);
            // Null deletes the file; deleting a missing file is not an error.
            if (value == null) {
                f.delete();
                return;
            }
            // Written beside the target first, so the target file is only replaced by the rename
            // below.
            File tmp = new File(f.getPath() + ".tmp");
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(tmp))) {
                out.writeObject(value);
            }
            // A failed rename is treated like a failed write.
            if (!tmp.renameTo(f)) throw new IOException("Cannot write " + f);
        } catch (IOException e) {
            OCVLog.e("OCV - Caching Error", "Could not cache " + namespace + "/" + key + ": " + e);
            // Unlike load, failures reach the caller as an unchecked exception after logging; a
            // value that is not Serializable fails here too, as an IOException.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The value kept under namespace and key, or null when there is none.
     */
    public Object load(String namespace, String key) {
        try {
            File f = file(namespace, key);
            // No file means nothing is cached, and null comes back without logging.
            if (!f.isFile()) return null;
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
                return in.readObject();
            }
        } catch (IOException | ClassNotFoundException e) {
            // An unreadable or incompatible file is logged and then treated like an absent one.
            OCVLog.e("OCV - Caching Error", "Could not load " + namespace + "/" + key + ": " + e);
            return null;
        }
    }

    // ---------------------------------------------------------------------------------------
    // Intents

    private void start(Intent intent) {
        // Any failure to start, such as no app handling the intent, shows a toast instead.
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            activity.displayToast("No app can open this.");
        }
    }

    public void openLink(String url) {
        if (url == null || url.isEmpty()) return;
        start(new Intent(Intent.ACTION_VIEW, Uri.parse(url.contains("://") ? url : "https://" + url)));
    }

    public void call(String phone) {
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call;
        // encoding keeps '#' and spaces from breaking the URI.
        start(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(phone))));
    }

    public void email(String address) {
        start(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address)));
    }

    public void getDirections(String address) {
        // With geo:0,0 and a q parameter, the maps app searches for the address instead of showing
        // the coordinates.
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(address))));
    }

    public void sendTextMessage(String body, ArrayList<String> recipients) {
        // Recipients are joined with ';' and encoded as one address list, e.g. [A, B] gives
        // "smsto:A%3BB".
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + Uri.encode(String.join(";", recipients))));
        // sms_body prefills the message text.
        intent.putExtra("sms_body", body);
        start(intent);
    }

    public void shareApp() {
        // Shares the app name as the subject, and as text the store page of this package.
        activity.share(activity.getString(R.string.app_name), "Check out " + activity.getString(R.string.app_name)
                + ": https://play.google.com/store/apps/details?id=" + activity.getPackageName());
    }

    public void addContact(OCVItem item) {
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, item.getTitle());
        intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, item.getJobTitle());
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, item.getPhone());
        intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, item.getSecondaryPhone());
        intent.putExtra(ContactsContract.Intents.Insert.EMAIL, item.getEmail());
        intent.putExtra(ContactsContract.Intents.Insert.POSTAL, item.getAddress());
        start(intent);
    }

    /**
     * Shares the contact's details as text, one per line.
     */
    public void shareContact(OCVItem item) {
        StringBuilder text = new StringBuilder(item.getTitle());
        // Null and empty fields are skipped, e.g. a contact with only a title and a phone gives
        // two lines.
        for (String line : new String[]{item.getJobTitle(), item.getPhone(), item.getSecondaryPhone(), item.getEmail(), item.getAddress(), item.getUrl()}) {
            if (line != null && !line.isEmpty()) text.append("\n").append(line);
        }
        activity.share(item.getTitle(), text.toString());
    }

    /**
     * Lets the user pick an image; it is copied into the app's files and handed to the delegate.
     */
    public void askForImage(ReturnDelegate<OCVImage> delegate) {
        // Stored first, because the result arrives later through onActivityResult.
        imageDelegate = delegate;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // Started from the activity, so the result comes back to the activity under PICK_IMAGE.
        activity.startActivityForResult(Intent.createChooser(intent, "Choose an image"), PICK_IMAGE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes, or a result with no delegate waiting, are left alone.
        if (requestCode != PICK_IMAGE || imageDelegate == null) return;
        ReturnDelegate<OCVImage> delegate = imageDelegate;
        // Cleared before handling, so each pick completes its delegate only once.
        imageDelegate = null;
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            delegate.error("No image chosen");
            return;
        }
        try {
            // Each pick gets a new file named by the current milliseconds; the .jpg name is used
            // whatever the picked format is.
            File out = new File(activity.getFilesDir(), "image_" + System.currentTimeMillis() + ".jpg");
            try (InputStream in = activity.getContentResolver().openInputStream(data.getData());
                 OutputStream os = new FileOutputStream(out)) {
                // Copies in 8 KB chunks until read returns no more bytes.
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) os.write(buffer, 0, n);
            }
            delegate.receive(new OCVImage(out.getAbsolutePath()));
        } catch (Exception e) {
            // Any failure while opening or copying reaches the delegate as this single error.
            delegate.error("Could not read the image");
        }
    }
}
