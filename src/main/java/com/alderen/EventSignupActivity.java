package com.alderen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.alderen.helper.EventFragmentManager;
import com.alderen.signupevent.EventSignupCheckoutFragment;
import com.alderen.signupevent.EventSignupFragment;

/**
 * Hosts the event sign-up: the form, the checkout and the receipt, one fragment at a time.
 */
public class EventSignupActivity extends AppCompatActivity
{
	/**
	 * Set by the constructor, so it always holds the most recently created instance.
	 */
	private static EventSignupActivity _instance = null;

	public static EventSignupActivity getInstance()
	{
		return _instance;
	}

	public EventSignupActivity()
	{
		super();
		_instance = this;
	}

	/**
	 * Reached through getInstance() to switch between the form, checkout and receipt.
	 */
	public EventFragmentManager _fragmentManager;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_event_signup );
		// The extras (EVENT_ID, EVENT_SIGNUP_COST, SIGN_UP_FORM) become the form's arguments
		_fragmentManager = new EventFragmentManager( this, R.id.event_signup_container );
		// Without extras the form gets null arguments.
		_fragmentManager.switchTo( EventSignupFragment.class, getIntent().getExtras(), 0, 0 );
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		// The payment method selection returns here; the checkout fragment hands it to its session.
		_fragmentManager.getFragment( EventSignupCheckoutFragment.class ).onActivityResult( requestCode, resultCode, data );
	}

}
