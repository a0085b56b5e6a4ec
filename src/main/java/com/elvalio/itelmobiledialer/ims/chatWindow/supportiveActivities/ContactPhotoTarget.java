/*
 * Glide target used while sharing a contact card. When the contact photo loads, it is encoded as a
 * PNG and added to the vCard. When the load fails, the card goes out without a photo. In both
 * cases the progress dialog is dismissed and the activity's sendContactCard runs, and the
 * withPhoto flag and contact are passed through unchanged.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.supportiveActivities;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.elvalio.itelmobiledialer.phonebook.ContactRecord;

import ezvcard.property.Photo;
import ezvcard.VCard;

import java.io.ByteArrayOutputStream;

final class ContactPhotoTarget extends com.bumptech.glide.request.target.SimpleTarget {
    final ContactShareActivity activity;

    final boolean withPhoto;
    final VCard vCard;
    final ContactRecord contact;
    ProgressDialog dialog;
    ContactPhotoTarget( ContactShareActivity activity, ProgressDialog dialog, boolean withPhoto, VCard vCard, ContactRecord contact){
        super();

        this.activity = activity;
        this.dialog = dialog;
        this.withPhoto = withPhoto;
        this.vCard = vCard;
        this.contact = contact;
    }

    @Override
    public final void onResourceReady(Object resource, com.bumptech.glide.request.animation.GlideAnimation transition) {
        Bitmap bitmap = (Bitmap)resource;
        if ( bitmap != null )
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 is ignored, and the bytes match the
            // ImageType.PNG tag given to the photo.
            bitmap.compress( Bitmap.CompressFormat.PNG, 100, baos );
            byte[] imageBytes = baos.toByteArray();
            vCard.addPhoto( new Photo( imageBytes, ezvcard.parameter.ImageType.PNG ) );

            this.dialog.dismiss();


            this.activity.sendContactCard(withPhoto, vCard, contact);
        }
    }

    @Override
    public final void onLoadFailed(Exception e, Drawable drawable) {
        this.dialog.dismiss();

        this.activity.sendContactCard(withPhoto, vCard, contact);
    }
}
