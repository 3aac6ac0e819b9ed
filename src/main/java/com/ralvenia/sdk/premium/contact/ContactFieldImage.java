package com.ralvenia.sdk.premium.contact;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Photo of a contact (vCard PHOTO or LOGO), kept in the main category as TYPE_IMAGE. The bitmap
 * is not serialized with the other fields.
 */
public class ContactFieldImage extends ContactField {

	private static final long serialVersionUID = 1L;

	private transient Bitmap bitmap;

	public ContactFieldImage(Context context, Bitmap bitmap) {
		super(context, ContactCategory.CATEGORY_MAIN, ContactType.TYPE_IMAGE, "");
		this.bitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
