/*
 * List preference whose dialog shows icons beside its entries. The constructor reads the icon
 * array named by a custom XML attribute and stores its resource ids. onPrepareDialogBuilder passes
 * those ids, the entries and the currently selected index to CustomArrayAdapter.
 */
package com.jalbeza.app.talkingpuppy.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.preference.ListPreference;
import android.util.AttributeSet;

import com.jalbeza.app.talkingpuppy.Const;
import com.jalbeza.app.talkingpuppy.R;

public class CustomListPreference extends ListPreference implements Const {
	private int[] resourceIds = null;
	
	public CustomListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.CustomListPreference);

		Resources res = context.getResources(); 
		// The first attribute of the CustomListPreference styleable holds the array resource id;
		// it must be set, since 0 names no array to load.
		int listId = t.getResourceId(0, 0);
				
		TypedArray icons = res.obtainTypedArray(listId);
		resourceIds = new int[icons.length()];
		for (int i = 0; i < icons.length(); i++) {
			// Items that are not resources come back as -1.
			resourceIds[i] = icons.getResourceId(i, -1);
		}
		// Both typed arrays are recycled only after their values have been copied out.
		icons.recycle();
		t.recycle();		
	}
	
	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		// With no stored value, "1" is looked up among the entry values; findIndexOfValue returns
		// -1 when it is absent, which leaves no row checked.
		int index = findIndexOfValue(this.getSharedPreferences().getString(this.getKey(), "1"));
				
		// Passing this as the click listener routes a row tap back into the preference's own
		// dialog handling; icons and entries are matched by position.
		builder.setAdapter(new CustomArrayAdapter(getContext(),
				R.layout.listitem, getEntries(), resourceIds, index),
				this);
	    super.onPrepareDialogBuilder(builder);
	}
}
