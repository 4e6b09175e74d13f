/*
 * Supplies search-result rows. It uses the same recycling, colour and photo steps as
 * ContactsAdapter, but shows the phone number instead of letter dividers. setContacts sets the
 * list that getCount, getItem and getView read.
 */
package com.renrevan.call.screen;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

public class ContactsFoundAdapter extends BaseAdapter {

	LayoutInflater inflater;
	Context context;

	/**
	 * Null until setContacts is called; getCount reports zero then.
	 */
	List<Contact> contacts;

	static class ViewHolder {
		MyFontTextView contactFoundNameTextView;
		MyFontTextView contactFoundNumberTextView;
		ImageView contactFoundImage;
		MyFontTextView contactFoundLetterImageTextView;
	}

	ContactsFoundAdapter(Context context) {
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return contacts != null ? contacts.size() : 0;
	}

	@Override
	public Contact getItem(int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		String letter;
		// New rows are inflated from contact_found_item and their child views cached in a
		// ViewHolder tag; recycled rows reuse that tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.contact_found_item, parent,
					false);
			holder = new ViewHolder();
			holder.contactFoundImage = (ImageView) convertView
					.findViewById(R.id.contactFoundImageView);
			holder.contactFoundLetterImageTextView = (MyFontTextView) convertView
					.findViewById(R.id.contactFoundLetterImageTextView);
			holder.contactFoundNameTextView = (MyFontTextView) convertView
					.findViewById(R.id.contactFoundNameTextView);
			holder.contactFoundNumberTextView = (MyFontTextView) convertView
					.findViewById(R.id.contactFoundNumberTextView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Log.d("test.php", "" + position);
		holder.contactFoundNameTextView.setText(getItem(position).name);
		/* Loading appropriate colors */

		if (getItem(position).photoUri == null) {
			TypedArray colorsArray = context.getResources()
					.obtainTypedArray(R.array.contactsColorArray);
			Log.d("test.php", getItem(position).phoneNumber);
			// The code of the last character modulo 6 gives a colour index from 0 to 5; a number
			// ending in '0' (code 48) gives 0. The phoneNumber must not be empty.
			int resultNumber = getItem(position).phoneNumber
					.charAt(getItem(position).phoneNumber.length() - 1)
					% 6;
			holder.contactFoundImage.setBackgroundColor(colorsArray.getColor(
					resultNumber, 0));
			colorsArray.recycle();
		}

		/* Loading appropriate colors End here */

		letter = getItem(position).name.substring(0, 1);

		// The name must not be empty; the initial set here is set again or cleared below,
		// depending on the thumbnail.
		holder.contactFoundLetterImageTextView.setText(letter);

		holder.contactFoundNumberTextView
				.setText(getItem(position).phoneNumber);

		// With a thumbnail the initial is cleared so only the photo shows. Without one, the bitmap
		// is reset so a recycled row drops its old photo.
		if (getItem(position).photoThumbUri == null) {
			holder.contactFoundLetterImageTextView.setText(letter);
			holder.contactFoundImage.setImageBitmap(null);
		} else {
			holder.contactFoundLetterImageTextView.setText("");
			holder.contactFoundImage.setImageBitmap(Utils
					.loadContactPhotoThumbnail(getItem(position).photoUri,
							context, true));
		}

		return convertView;
	}

	/**
	 * Stores the list by reference and does not call notifyDataSetChanged.
	 */
	public void setContacts(List<Contact> contacts) {
		this.contacts = contacts;
	}

}
