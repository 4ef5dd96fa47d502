/*
 * Shows a user's username on a single line and, when the user is verified, a shield icon at the
 * end of the text. The shield is scaled once, at construction, to match the text size. A null user
 * clears both the text and the icon.
 */
package com.velnerel.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.velnerel.model.User;

public class UsernameView extends TextView
{
	private BitmapDrawable shield = null;

	public UsernameView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		init();
	}

	private void init()
	{
		// Size is taken from the current text size, for example 48 px, which gives a 48 by 48
		// shield and 12 px of padding.
		final int size = (int) getTextSize();

		setCompoundDrawablePadding(size / 4);

		setSingleLine();

		//
		// scale the shield to the text size
		//
		shield = (BitmapDrawable) getResources().getDrawable(com.velnerel.R.drawable.ic_verified_user_grey600_18dp)
			.mutate();

		// The scaled copy replaces the drawable, so its intrinsic bounds equal size by size; false
		// turns off filtering during scaling.
		shield = new BitmapDrawable(getResources(),
			Bitmap.createScaledBitmap(shield.getBitmap(), size, size, false));
	}

	public void setUser(User user)
	{
		// A null user or an unverified one shows no icon.
		final boolean verified = (user != null && user.is_verified);
		setText(user == null ? null : user.username);
		setCompoundDrawablesWithIntrinsicBounds(null, null, verified ? shield : null, null);
	}
}
