/*
 * A text view for the dial pad that, when inflated from XML, sets a bundled font, black text and
 * its own label. The label comes from getNumberText, which maps the view's ID to an entry in one
 * of two string arrays. A digit key and its letter label share the same array position.
 */
package com.renrevan.call.screen;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomTextView extends TextView {

	Context context;

	/**
	 * Built from code this way, the view gets no font, colour or label, and the context field
	 * stays null.
	 */
	public CustomTextView(Context context) {
		super(context);
	}

	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		Typeface typeFace = Typeface.createFromAsset(context.getAssets(),
				"fonts/DroidSans.ttf");
		setTypeface(typeFace);
		setTextColor(Color.BLACK);
		// getId already returns the XML id here, because the super constructor applied the
		// attributes before this line.
		setText(getNumberText());
	}

	/**
	 * Digit-key IDs index R.array.numbers and their letter-label IDs index R.array.numbersText at
	 * the same position. The order is 1 to 9, star, 0, hash, which gives indices 0 to 11; for
	 * example, number0LetterTextView reads numbersText[10]. Any other ID returns the empty string.
	 * Both arrays need at least twelve entries.
	 */
	public String getNumberText() {
		String number = "";
		switch (getId()) {

		case R.id.number1TextView:
			number = getResources().getStringArray(R.array.numbers)[0];
			break;
		case R.id.number1LetterTextView:
			number = getResources().getStringArray(R.array.numbersText)[0];
			break;
		case R.id.number2TextView:
			number = getResources().getStringArray(R.array.numbers)[1];
			break;
		case R.id.number2LetterTextView:
			number = getResources().getStringArray(R.array.numbersText)[1];
			break;
		case R.id.number3TextView:
			number = getResources().getStringArray(R.array.numbers)[2];
			break;
		case R.id.number3LetterTextView:
			number = getResources().getStringArray(R.array.numbersText)[2];
			break;
		case R.id.number4TextView:
			number = getResources().getStringArray(R.array.numbers)[3];
			break;
		case R.id.number4LetterTextView:
			number = getResources().getStringArray(R.array.numbersText)[3];
			break;
		case R.id.number5TextView:
			number = getResources().getStringArray(R.array.numbers)[4];
			break;
		case R.id.number5LetterTextView:
			number = getResources().getStringArray(R.array.numbersText)[4];
			break;
		case R.id.number6TextView:
			number = getResources().getStringArray(R.array.numbers)[5];
			break;
		case R.id.number6LetterTextView:
			number = getResources().getStringArray(R.array.numbersText)[5];
			break;
		case R.id.number7TextView:
			number = getResources().getStringArray(R.array.numbers)[6];
			break;
		case R.id.number7LetterTextView:
			number = getResources().getStringArray(R.array.numbersText)[6];
			break;
		case R.id.number8TextView:
			number = getResources().getStringArray(R.array.numbers)[7];
			break;
		case R.id.number8LetterTextView:
			number = getResources().getStringArray(R.array.numbersText)[7];
			break;
		case R.id.number9TextView:
			number = getResources().getStringArray(R.array.numbers)[8];
			break;
		case R.id.number9LetterTextView:
			number = getResources().getStringArray(R.array.numbersText)[8];
			break;
		case R.id.numberStarTextView:
			number = getResources().getStringArray(R.array.numbers)[9];
			break;
		case R.id.numberStarLetterTextView:
			number = getResources().getStringArray(R.array.numbersText)[9];
			break;
		case R.id.number0TextView:
			number = getResources().getStringArray(R.array.numbers)[10];
			break;
		case R.id.number0LetterTextView:
			number = getResources().getStringArray(R.array.numbersText)[10];
			break;
		case R.id.numberHashTextView:
			number = getResources().getStringArray(R.array.numbers)[11];
			break;
		case R.id.numberHashLetterTextView:
			number = getResources().getStringArray(R.array.numbersText)[11];
			break;
		}
		
		return number;
	}
}
