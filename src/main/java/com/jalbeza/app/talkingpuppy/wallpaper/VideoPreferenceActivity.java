/*
 * Settings screen for the video wallpaper, built from an XML preference resource. onCreate
 * restores the selected video's summary and list index from the default SharedPreferences. It then
 * attaches listeners that write each change for the video, shortcut and sound entries straight
 * back under their own keys. It also hands the "recommendedApps" category to DownloadAdsRx to fill
 * with cross-promotion items.
 */
package com.jalbeza.app.talkingpuppy.wallpaper;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.util.Log;

import com.camocode.android.crosspromo.AdLocations;
import com.camocode.android.crosspromo.DownloadAdsRx;
import com.jalbeza.app.talkingpuppy.Const;
import com.jalbeza.app.talkingpuppy.R;
import com.jalbeza.app.talkingpuppy.preferences.CustomListPreference;

public class VideoPreferenceActivity extends PreferenceActivity implements
		Const {

	SharedPreferences prefs;

	/**
	 * Set when the activity is started with the SKIP_ADS intent action.
	 */
	boolean mSkipAds = false;
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();

		finish();
	}

	@Override
	protected void onCreate( final Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		prefs = PreferenceManager.getDefaultSharedPreferences( getApplicationContext() );

		addPreferencesFromResource( R.xml.wallpapper_settings );

		Intent intent = getIntent();
		String action = intent.getAction();
		if ( action != null && action.equals( "com.jalbeza.app.talkingpuppy.wallpaper.SKIP_ADS" ) ) {
			mSkipAds = true;
		}

		
		// The "select_video" entry is cast to CustomListPreference; its listener both saves the
		// new value and relabels the entry.
		CustomListPreference customPref = (CustomListPreference) getPreferenceScreen()
				.findPreference( "select_video" );
		customPref
				.setOnPreferenceChangeListener( selectVideoPreferenceListener );

		// Load existing from prefs
		String videoSelected = prefs.getString( "PREF_SELECTED_VIDEO",
				"Background 1" );
		// At startup the summary shows the stored value itself, while after a change it shows the
		// matching entry name.
		customPref.setSummary( videoSelected );
		CharSequence values[] = customPref.getEntryValues();

		// position becomes the index of the first entry value equal to the stored selection.
		int position = 0;

		for ( CharSequence charSequence : values ) {
			if ( charSequence.toString().equals( videoSelected ) ) {
				break;
			}

			position++;

		}

		customPref.setValueIndex( position );
		PreferenceCategory hidden_category = (PreferenceCategory) getPreferenceScreen()
				.findPreference( "recommendedApps" );

		// The hidden "recommendedApps" category is passed in as the container for items laid out
		// with custom_item_ad.
		new DownloadAdsRx( hidden_category, this, AdLocations.offerwall, null, R.layout.custom_item_ad );

		
		Preference shortcutPref = getPreferenceScreen().findPreference("prefSettingsShortcut");
		// The default value is taken from the stored boolean, true when absent; changes are
		// written under the same key.
		shortcutPref.setDefaultValue( prefs.getBoolean( "prefSettingsShortcut", true ) );
		shortcutPref.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange( Preference preference, Object newValue ) {
				prefs.edit().putBoolean("prefSettingsShortcut", (Boolean) newValue ).apply();
				
				return true;
			}
		} );

		
		Preference soundPref = getPreferenceScreen().findPreference("prefSettingsSound");
		// The stored sound flag defaults to false when absent.
		soundPref.setDefaultValue( prefs.getBoolean( "prefSettingsSound", false ) );
		soundPref.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange( Preference preference, Object newValue ) {
				prefs.edit().putBoolean("prefSettingsSound", (Boolean) newValue ).apply();
				
				return true;
			}
		} );
		
	}

	private Preference.OnPreferenceChangeListener selectVideoPreferenceListener = new Preference.OnPreferenceChangeListener() {

		@Override
		public boolean onPreferenceChange( Preference preference, Object newValue ) {
			Log.d( "talking_puppy", "New Value: " + newValue );

			// The value is saved before the label is updated, and returning true lets the
			// preference accept it.
			prefs.edit().putString( "PREF_SELECTED_VIDEO", newValue.toString() ).apply();

			setLabelForCutomListPreferenece( preference, newValue );

			return true;
		}
	};

	/**
	 * Finds the entry name whose value matches newValue, ignoring case, and shows it as the
	 * summary; with no match the summary becomes empty. It expects entries and entry values of the
	 * same length.
	 */
	private void setLabelForCutomListPreferenece( final Preference preference, final Object newValue ) {
		ListPreference lp = (ListPreference) preference;

		final CharSequence[] values = lp.getEntryValues();
		final CharSequence[] names = lp.getEntries();

		String label = "";
		for ( int i = 0; i < names.length; i++ ) {
			CharSequence key = names[i];
			CharSequence value = values[i];

			Log.i( "talking_puppy", "Setting: " + key + " val: " + value );
			if ( value.toString().equalsIgnoreCase( newValue.toString() ) ) {
				label = key.toString();
				break;
			}
		}
		preference.setSummary( label );
	}

	@Override
	public void onDestroy( ) {
		super.onDestroy();
	}

	@Override
	protected void onPause( ) {
		super.onPause();
	}

	@Override
	protected void onResume( ) {
		super.onResume();
	}

	@Override
	protected void onStart( ) {
		super.onStart();
	}

	@Override
	protected void onStop( ) {
		super.onStop();
	}

}
