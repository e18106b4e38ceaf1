/*
 * Shows one item from the intent extras: title, date or date range, and details as HTML in a
 * WebView when EVENT_CK_EDITOR is "true", else as plain text. Items with an EVENT_ID may show an
 * RSVP button, marked sent when the local database holds an answer for the event, and a sign-up
 * button once a one-time database read finds a form key. Submitting the RSVP dialog pushes the
 * answer and records its key locally. Sign-up passes id, cost and form key to EventSignupActivity,
 * and back resets the IS_ON_APP_SUB_SCREEN preference.
 */
package com.alderen;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.alderen.helper.Commons;
import com.alderen.helper.CssHelper;
import com.alderen.helper.FirebaseTables;
import com.alderen.helper.JSHandlerInterface;
import com.alderen.helper.PrefManager;
import com.alderen.model.MyRsvp;

import java.util.HashMap;

/**
 * Details of a news item or an event. An event can take an RSVP and, when it has a sign-up form,
 * opens the sign-up.
 */
public class EventDetailsActivity extends AppCompatActivity implements View.OnClickListener
{
	/**
	 * Sends the taps on links to JSHandlerInterface, which opens them outside the page.
	 */
	private static final String LINK_SCRIPT = "<script>document.addEventListener('click',function(e){var a=e.target.closest('a');"
			+ "if(a){e.preventDefault();JSHandler.openUrl(a.href);}});</script>";

	private TextView tvRsvp;
	private TextView tvSignUp;
	private Dialog rsvpDialog;

	/**
	 * An empty or absent id marks an item that takes neither RSVP nor sign-up.
	 */
	private String EVENT_ID;
	private String EVENT_SIGNUP_COST;
	/**
	 * Filled asynchronously by the sign_up_form read and null until then. The sign-up button only
	 * becomes visible when a non-empty value arrives, so a tap always passes a loaded key.
	 */
	private String SIGN_UP_FORM;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_event_details );

		Intent intent = getIntent();
		EVENT_ID = intent.getStringExtra( "EVENT_ID" );
		EVENT_SIGNUP_COST = intent.getStringExtra( "EVENT_SIGNUP_COST" );
		String details = intent.getStringExtra( "EVENT_DETAILS" );
		String dateEnd = intent.getStringExtra( "EVENT_DATE_END" );

		( (TextView) findViewById( R.id.tv_event_title ) ).setText( intent.getStringExtra( "EVENT_TITLE" ) );
		( (TextView) findViewById( R.id.tv_event_date ) ).setText( intent.getStringExtra( "EVENT_DATE" ) + ( TextUtils.isEmpty( dateEnd ) ? "" : " to " + dateEnd ) );
		TextView tvDetails = (TextView) findViewById( R.id.tv_event_details );
		WebView wvDetails = (WebView) findViewById( R.id.wv_event_details );
		tvRsvp = (TextView) findViewById( R.id.tv_rsvp );
		tvSignUp = (TextView) findViewById( R.id.tv_event_sign_up );

		findViewById( R.id.tv_back ).setOnClickListener( this );
		tvRsvp.setOnClickListener( this );
		tvSignUp.setOnClickListener( this );

		// Comparing on the literal handles a missing extra, which takes the plain text path.
		if ( "true".equals( intent.getStringExtra( "EVENT_CK_EDITOR" ) ) )
		{
			// Editor content is HTML, styled with the editor's classes
			tvDetails.setVisibility( View.GONE );
			wvDetails.getSettings().setJavaScriptEnabled( true );
			// The name "JSHandler" must match the object the link script calls.
			wvDetails.addJavascriptInterface( new JSHandlerInterface( this ), "JSHandler" );
			// CSS comes first, then the link script, then the details. The script listens on the
			// whole document, so links in the details are covered.
			wvDetails.loadDataWithBaseURL( null, CssHelper.getCSSTable() + LINK_SCRIPT + details, "text/html", "UTF-8", null );
		}
		else
		{
			wvDetails.setVisibility( View.GONE );
			tvDetails.setText( details );
		}

		// News items have no id; only events take an RSVP or a sign-up
		if ( !TextUtils.isEmpty( EVENT_ID ) )
		{
			// Only an exact "0" hides the button; a missing EVENT_RSVP extra still shows it.
			if ( !"0".equals( intent.getStringExtra( "EVENT_RSVP" ) ) )
			{
				tvRsvp.setVisibility( View.VISIBLE );
				showRsvpState();
			}
			getSignUpForm();
		}
	}

	private void showRsvpState()
	{
		// Any stored answer for this event disables the button; otherwise it keeps its layout text
		// and stays enabled.
		if ( AppController.getInstance().getDbAccess().getCurrentRSVP( EVENT_ID ).size() > 0 )
		{
			tvRsvp.setText( "RSVP SENT" );
			tvRsvp.setEnabled( false );
		}
	}

	private void getSignUpForm()
	{
		// The event's record names the key of its form under sign_up_forms
		AppController.getFBDatabaseReference().child( FirebaseTables.EVENTS ).child( EVENT_ID ).child( "sign_up_form" )
				.addListenerForSingleValueEvent( new ValueEventListener()
				{
					@Override
					public void onDataChange( DataSnapshot dataSnapshot )
					{
						// Both an absent key (null) and "" leave the sign-up button hidden.
						SIGN_UP_FORM = dataSnapshot.getValue( String.class );
						if ( !TextUtils.isEmpty( SIGN_UP_FORM ) )
						{
							tvSignUp.setVisibility( View.VISIBLE );
						}
					}

					@Override
					public void onCancelled( DatabaseError databaseError )
					{
					}
				} );
	}

	private void submitRsvp()
	{
		// Every value is stored as text, how_many included, exactly as typed in the dialog.
		HashMap<String, Object> rsvp = new HashMap<>();
		rsvp.put( "first_name", ( (EditText) rsvpDialog.findViewById( R.id.et_first_name ) ).getText().toString() );
		rsvp.put( "last_name", ( (EditText) rsvpDialog.findViewById( R.id.et_last_name ) ).getText().toString() );
		rsvp.put( "belt", ( (EditText) rsvpDialog.findViewById( R.id.et_belt ) ).getText().toString() );
		rsvp.put( "phone", ( (EditText) rsvpDialog.findViewById( R.id.et_phone ) ).getText().toString() );
		rsvp.put( "how_many", ( (EditText) rsvpDialog.findViewById( R.id.et_how_many ) ).getText().toString() );
		rsvp.put( "comment", ( (EditText) rsvpDialog.findViewById( R.id.et_comment ) ).getText().toString() );
		RadioGroup radioGroup = (RadioGroup) rsvpDialog.findViewById( R.id.radio_rsvp );
		// With no choice, getCheckedRadioButtonId returns -1 and findViewById(-1) returns null, so
		// the answer is stored as "".
		RadioButton answer = (RadioButton) rsvpDialog.findViewById( radioGroup.getCheckedRadioButtonId() );
		rsvp.put( "answer", answer != null ? answer.getText().toString() : "" );

		// The answer goes under the event; its key is kept so this device knows it answered
		DatabaseReference answerRef = AppController.getFBDatabaseReference().child( FirebaseTables.RSVP ).child( EVENT_ID ).push();
		answerRef.setValue( rsvp );
		// Stored before showRsvpState runs so that the button turns to "RSVP SENT" right after
		// submitting.
		AppController.getInstance().getDbAccess().storeRSVP( new MyRsvp( EVENT_ID, answerRef.getKey() ) );
		rsvpDialog.dismiss();
		showRsvpState();
	}

	@Override
	public void onClick( View v )
	{
		switch ( v.getId() )
		{
			case R.id.tv_back:
				onBackPressed();
				break;
			case R.id.tv_rsvp:
				// Both dialog listeners read the rsvpDialog field, so it must be assigned before
				// the dialog is shown.
				rsvpDialog = Commons.getRsvpDialog( this, new View.OnClickListener()
				{
					@Override
					public void onClick( View view )
					{
						rsvpDialog.dismiss();
					}
				}, new View.OnClickListener()
				{
					@Override
					public void onClick( View view )
					{
						submitRsvp();
					}
				} );
				rsvpDialog.show();
				break;
			case R.id.tv_event_sign_up:
				Intent i = new Intent( this, EventSignupActivity.class );
				i.putExtra( "EVENT_ID", EVENT_ID );
				i.putExtra( "EVENT_SIGNUP_COST", EVENT_SIGNUP_COST );
				i.putExtra( "SIGN_UP_FORM", SIGN_UP_FORM );
				startActivity( i );
				break;
		}
	}

	@Override
	public void onBackPressed()
	{
		// Saved before super so the preference is reset even though the activity finishes in
		// super.
		PrefManager.getInstance( this ).save( "IS_ON_APP_SUB_SCREEN", false );
		super.onBackPressed();
	}

}
