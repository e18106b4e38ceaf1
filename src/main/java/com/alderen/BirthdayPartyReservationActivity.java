/*
 * Hosts the birthday party reservation flow in one container. With intent extras present, onCreate
 * builds a BirthdayReservationFragmentManager and opens BirthdayChooseClubFragment with those
 * extras. Activity results are forwarded to the manager's BirthdayCheckoutFragment. Each
 * construction stores itself as the instance that getInstance returns.
 */
package com.alderen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.alderen.birthdayreservation.BirthdayCheckoutFragment;
import com.alderen.birthdayreservation.BirthdayChooseClubFragment;
import com.alderen.helper.BirthdayReservationFragmentManager;

public class BirthdayPartyReservationActivity extends AppCompatActivity
{
	/**
	 * Overwritten by every new instance, so getInstance returns the most recently constructed one.
	 */
	private static BirthdayPartyReservationActivity _instance = null;

	public static BirthdayPartyReservationActivity getInstance()
	{
		return _instance;
	}

	public BirthdayPartyReservationActivity()
	{
		super();
		_instance = this;
	}

	public BirthdayReservationFragmentManager _fragmentManager;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_birthday_party_reservation );
		Bundle bundle = getIntent().getExtras();
		// Without extras no fragment manager is created and no step is shown.
		if ( bundle != null )
		{
			// The extras hold the BirthdaySettings under "BIRTHDAY_SETTINGS"; they become the
			// arguments of the price step.
			_fragmentManager = new BirthdayReservationFragmentManager( this, R.id.birthday_reservation_container );
			_fragmentManager.switchTo( BirthdayChooseClubFragment.class, bundle, 0, 0 );
		}
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		// Results go to the checkout fragment held by the manager built in onCreate.
		_fragmentManager.getFragment( BirthdayCheckoutFragment.class ).onActivityResult( requestCode, resultCode, data );
	}

}
