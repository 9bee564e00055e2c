/*
 * Preference drawn as a custom link row: a label with an optional left icon, an optional extra
 * image, and optional text size and colour. The values come from XML attributes in the CAMOCODE
 * namespace at construction, or from the setters. onCreateView reads the fields once, when it
 * builds the view, so changes made after the view exists do not show until the view is created
 * again.
 */
package com.jalbeza.app.talkingpuppy.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbeza.app.talkingpuppy.Const;
import com.jalbeza.app.talkingpuppy.R;

public class SeeMorePreference extends Preference implements Const {
	/**
	 * XML namespace under which setValuesFromXml looks up every custom attribute.
	 */
	private static final String CAMOCODE = "http://camocode.com";
	private int iconId;
	private int iconGpId;
	
	/**
	 * Dimension resource id, not a size; 0 keeps the layout's own text size.
	 */
	private int textSize;
	
	
	/**
	 * Colour resource id; 0 keeps the layout's own colour.
	 */
	private int textColor;
	private View layout;
	private String label = "";

	private String url = "";

	public SeeMorePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initPreference(context, attrs);

	}

	/**
	 * Returns defaultValue when the attribute is absent from the XML.
	 */
	private String getAttributeStringValue(AttributeSet attr, String namespace,
			String name, String defaultValue) {
		String value = attr.getAttributeValue(namespace, name);
		if (value == null)
			value = defaultValue;
		
		return value;
	}

	private void initPreference(Context context, AttributeSet attrs) {
		setValuesFromXml(attrs);

	}

	private void setValuesFromXml(AttributeSet attrs) {
		url = getAttributeStringValue(attrs, CAMOCODE, "url", "");
		
		label = getAttributeStringValue(attrs, CAMOCODE, "label", "");
		
		// Resource attributes default to 0, which onCreateView treats as not set.
		iconId = attrs.getAttributeResourceValue(CAMOCODE, "icon", 0);
		iconGpId = attrs.getAttributeResourceValue(CAMOCODE, "iconGp", 0);
	
		textSize = attrs.getAttributeResourceValue(CAMOCODE, "textSize", 0);
		
		textColor = attrs.getAttributeResourceValue(CAMOCODE, "textColor", 0);
	}

	public int getIconGpId() {
		return iconGpId;
	}

	public int getIconId() {
		return iconId;
	}

	public String getLabel() {
		return label;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public void onBindView(View view) {
		super.onBindView(view);
		
	}
	
	@Override
	protected View onCreateView(ViewGroup parent) {
		try {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = inflater.inflate(R.layout.link_preference_big_green, parent, false);

		
		
		// Each optional piece is applied only for a positive id, so an unset attribute leaves the
		// layout's default in place.
		if(iconGpId > 0) {
			ImageView iconImgV = (ImageView) layout.findViewById(R.id.imageGPIcon);
			iconImgV.setVisibility(View.VISIBLE);
			iconImgV.setImageDrawable( getContext().getResources().getDrawable(iconGpId));
		}
		
		TextView txv = (TextView) layout.findViewById(R.id.txvLinkDescription);
		// String.valueOf turns a null label into the text "null" rather than throwing.
		txv.setText(String.valueOf(label));
		
		if(textSize > 0) {
			// getDimension already converts to pixels, so the size is given in pixel units to
			// avoid scaling it twice.
			txv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(textSize));
		}
		
		if(textColor > 0) {
			txv.setTextColor(getContext().getResources().getColor(textColor));
		}
		
		if(iconId > 0) {
			Drawable drawableLeft = getContext().getResources().getDrawable(iconId);
			txv.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);
		}
		
		
		layout.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		} catch (Exception ex) {
		    // A failure while building the row is logged and swallowed; the method then returns
		    // whatever layout holds, which is null if inflation itself failed.
		    Log.e("talking_puppy", "Error creating link preference", ex);
		}
		
		return layout;
	}

	/**
	 * The default value declared in XML is read as a string.
	 */
	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getString(index);
	}

	public void setIconGpId(int i) {
		iconGpId = i;
	}
	
	public void setIconId(int i) {
		iconId = i;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	
	/**
	 * Reads the same attributes as the two-argument constructor, with a default style applied.
	 */
	public SeeMorePreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPreference(context, attrs);
	}
}
