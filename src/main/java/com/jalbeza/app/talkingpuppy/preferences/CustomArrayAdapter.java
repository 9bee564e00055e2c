/*
 * List adapter for a preference dialog that shows each entry as a checkable text row with an
 * optional icon, with one preselected position marked as checked.
 */
package com.jalbeza.app.talkingpuppy.preferences;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import com.jalbeza.app.talkingpuppy.R;

import java.util.Arrays;

public class CustomArrayAdapter extends ArrayAdapter<CharSequence> {
	private int index = 0;
	/**
	 * Icon ids aligned by position with the entries; the array must have at least as many elements
	 * as there are entries, or getView indexes past its end.
	 */
	private int[] resourceIds = null;

	public CustomArrayAdapter(Context context, int resource,
			CharSequence[] values, int[] imageIds, int index) {
		super(context, resource, values);

		this.index = index;
		// Copies the ids so later changes to the caller's array do not alter the rows.
		resourceIds = Arrays.copyOf(imageIds, imageIds.length);
	}

	@Override
	 public View getView(int position, View convertView, ViewGroup parent) {
	    // The adapter's context must be an Activity, or this cast fails.
	    LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
	    View rowView = inflater.inflate(R.layout.listitem, parent, false);
	    ImageView imageView = (ImageView) rowView.findViewById(R.id.image);
	    
	    // The launcher icon id acts as the marker for no icon, so the image view is hidden instead
	    // of drawn.
	    if(R.drawable.ic_launcher == resourceIds[position]) {
	    	imageView.setVisibility(View.GONE);
	    } else {
	    	imageView.setImageResource(resourceIds[position]);
	    }
	    CheckedTextView checkedTextView  = (CheckedTextView) rowView.findViewById(R.id.check);
	    checkedTextView.setText(getItem(position));
	    
	    // Every row is inflated fresh and starts unchecked, so only the row at index gets a check;
	    // an index of -1 checks none.
	    if(position == index) {
	    	checkedTextView.setChecked(true);
	    }
	    
	    return rowView;
	  }
}
