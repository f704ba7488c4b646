/*
 * Holds the views of one contacts row so binding code can fill them directly; bindViews looks up
 * each view by its ID in the row's layout.
 */
package com.norvario.core.features.contacts;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvario.core.R;
import com.norvario.core.base.recycler.BaseViewHolder;

/**
 * A contact row (type 0) or header row (type 1, which has only the title).
 */
public class ContactsViewHolder extends BaseViewHolder {
    /**
     * Set in bindViews, so each of these stays null until that method has run.
     */
    public TextView title, jobTitle, description, address, email, phone, fax, website;
    public ImageView image;

    public ContactsViewHolder(View itemView, int type) {
        super(itemView);
    }

    @Override
    public void bindViews() {
        title = findViewById(R.id.contacts_title);
        jobTitle = findViewById(R.id.contacts_job_title);
        description = findViewById(R.id.contacts_description);
        address = findViewById(R.id.contacts_address);
        email = findViewById(R.id.contacts_email);
        phone = findViewById(R.id.contacts_phone);
        fax = findViewById(R.id.contacts_fax);
        website = findViewById(R.id.contacts_website);
        image = findViewById(R.id.contacts_image);
    }
}
