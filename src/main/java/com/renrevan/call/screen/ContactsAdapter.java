/*
 * Supplies contact rows to a list view. setContacts hands over the list, getCount and getItem read
 * it, and getView inflates or recycles a row and fills in the name, a colour or photo thumbnail,
 * and a letter divider. The divider on a row carries the next contact's initial, so the list order
 * decides where the dividers fall.
 */
package com.renrevan.call.screen;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

public class ContactsAdapter extends BaseAdapter {

	LayoutInflater inflater;
	Context context;

	/**
	 * Null until setContacts is called; getCount treats null as an empty list.
	 */
	List<Contact> contacts;

	/**
	 * Caches a row's child views in the row's tag so recycled rows skip the findViewById lookups.
	 */
	static class ViewHolder {
		MyFontTextView contactNameTextView;
		MyFontTextView contactLetterTextView;
		LinearLayout contactLetterLayout;
		ImageView contactImage;
		MyFontTextView contactLetterImageTextView;
	}

	ContactsAdapter(Context context) {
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
		// The font is loaded only when a fresh row is inflated; recycled rows keep the typeface
		// that was set on them then.
		Typeface typeFace = null;
		ViewHolder holder;
		String letter;
		if (convertView == null) {

			// Get the Typeface from the asset the first time we need it.
			typeFace = Typeface.createFromAsset(context.getAssets(),
					"fonts/DroidSans.ttf");
			convertView = inflater.inflate(R.layout.contact_item, parent, false);
			holder = new ViewHolder();
			holder.contactImage = (ImageView) convertView
					.findViewById(R.id.contactImageView);
			holder.contactLetterImageTextView = (MyFontTextView) convertView
					.findViewById(R.id.contactLetterImageTextView);
			holder.contactLetterImageTextView.setTypeface(typeFace);
			holder.contactNameTextView = (MyFontTextView) convertView
					.findViewById(R.id.contactNameTextView);
			holder.contactNameTextView.setTypeface(typeFace);
			holder.contactLetterLayout = (LinearLayout) convertView
					.findViewById(R.id.contactLatterLayout);
			holder.contactLetterTextView = (MyFontTextView) convertView
					.findViewById(R.id.contactLatterTextView);
			holder.contactLetterTextView.setTypeface(typeFace);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Log.d("test.php", "" + position);
		holder.contactNameTextView.setText(getItem(position).name);

		/* Loading appropriate colors */

		if (getItem(position).photoUri == null) {
			TypedArray colorsArray = context.getResources()
					.obtainTypedArray(R.array.contactsColorArray);
			Log.d("test.php", getItem(position).phoneNumber);
			// Picks one of six colours from the code of the number's last character: a number
			// ending in '7' (code 55) gives 55 % 6 = 1. The phoneNumber must not be empty.
			int resultNumber = getItem(position).phoneNumber
					.charAt(getItem(position).phoneNumber.length() - 1)
					% 6;
			holder.contactImage.setBackgroundColor(colorsArray.getColor(
					resultNumber, 0));
			colorsArray.recycle();
		}

		/* Loading appropriate colors End here */

		letter = getItem(position).name.substring(0, 1);

		// Shows the divider only when the next contact's initial differs, and fills it with that
		// next initial: for "Anna" followed by "Bob" this row shows "B". Equal initials (compared
		// case-sensitively) and the last row get 0x0 layout params, which collapse the divider.
		// Names must not be empty.
		if ((position + 1) < getCount()) {
			if (!letter.equals(getItem(position + 1).name.substring(0, 1))) {
				holder.contactLetterTextView.setText(getItem(position + 1).name
						.substring(0, 1));
				holder.contactLetterLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			} else {
				holder.contactLetterLayout.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
			}
		} else {
			holder.contactLetterLayout.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
		}

		// Without a thumbnail the initial is drawn over the background colour. With one, the text
		// is cleared and the bitmap replaces any photo left over from a recycled row.
		if (getItem(position).photoThumbUri == null) {
			holder.contactLetterImageTextView.setText(letter);
			holder.contactImage.setImageBitmap(null);
		} else {
			holder.contactLetterImageTextView.setText("");
			holder.contactImage.setImageBitmap(Utils.loadContactPhotoThumbnail(
					getItem(position).photoUri, context, true));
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
