/*
 * Hosts the private lesson flow. It reads the lesson settings passed in the intent, reverses their
 * price list, and opens the club selection fragment in the lesson container with those settings.
 * The constructor keeps a static reference to the newest instance so other code can reach the
 * activity and its fragment manager. Activity results are handed to the checkout fragment.
 */
package com.alderen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.alderen.helper.PrivateLessonFragmentManager;
import com.alderen.model.PrivateLessonSettings;
import com.alderen.privatelesson.LessonCheckoutFragment;
import com.alderen.privatelesson.LessonChooseClubFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PrivateLessonActivity extends AppCompatActivity
{
	/**
	 * Set in the constructor, so it points at the most recently constructed instance and stays
	 * null until one exists.
	 */
	private static PrivateLessonActivity _instance = null;

	public static PrivateLessonActivity getInstance()
	{
		return _instance;
	}

	public PrivateLessonActivity()
	{
		super();
		_instance = this;
	}

	/**
	 * Created only when the intent has extras; otherwise getCustomFragmentManager returns null.
	 */
	public PrivateLessonFragmentManager _fragmentManager;

	public PrivateLessonFragmentManager getCustomFragmentManager()
	{
		return _fragmentManager;
	}

	private TextView tvToolbarTitle;

	private PrivateLessonSettings privateLessonSettings = new PrivateLessonSettings();

	private List costList = new ArrayList();

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_private_lesson );
		Bundle bundle = getIntent().getExtras();
		if ( bundle != null )
		{
			privateLessonSettings = bundle.getParcelable( "PRIVATE_LESSON_SETTINGS" );

			// Lesson prices are shown in reverse order
			costList = privateLessonSettings.getLessonPrices();
			// Reverses in place, so prices [10, 20, 30] become [30, 20, 10]; the setter then
			// stores that list back.
			Collections.reverse( costList );
			privateLessonSettings.setLessonPrices( costList );

			// Replaces the entry so the bundle given to the first fragment carries the reordered
			// prices.
			bundle.putParcelable("PRIVATE_LESSON_SETTINGS", privateLessonSettings );
			// Create the fragment manager for the lesson container, then open the club selection
			_fragmentManager = new PrivateLessonFragmentManager( this, R.id.private_lesson_container  );
			_fragmentManager.switchTo( LessonChooseClubFragment.class, bundle, 0, 0 );
		}
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		// Every result goes to the checkout fragment, whatever its request code.
		_fragmentManager.getFragment( LessonCheckoutFragment.class ).onActivityResult(requestCode, resultCode, data);
	}

}
