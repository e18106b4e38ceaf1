/*
 * Loads the organization's schools from a live database query and shows them with the saved school
 * checked. A tap on a different school resets this device's per-school badge counters, then saves
 * the new choice and writes it under the device token. The screen stays open after a selection.
 * The query and listener are kept in fields so onDestroy can detach them. Back, from the toolbar
 * or the system, sets app-state flags through MainActivity's instance before closing.
 */
package com.alderen;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.alderen.adapter.SchoolAdapter;
import com.alderen.helper.PrefManager;
import com.alderen.model.School;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings screen where the user can change the home school.
 */
public class SchoolSettingsActivity extends AppCompatActivity implements View.OnClickListener {


	private static RecyclerView rvChangeSchool;
	private TextView tvSchoolName;
	private ImageView ivBack;
	private TextView tvBack;
	private SchoolAdapter adapter;
	private LinearLayoutManager llm;
	/**
	 * Same organization key that the schools query filters on, used here to build the device paths
	 * for badge resets.
	 */
	private String orgId = "-LVzAorNznazqqE8PSO9";
	/**
	 * Read once when the activity is constructed; it may be null then, which the badge reset
	 * checks.
	 */
	private String deviceId = FirebaseInstanceId.getInstance().getToken();
	private final String BY_ORGANIZATION = "byOrganization";
	/**
	 * Child name under each badge section that receives the reset value.
	 */
	private final String BY_SCHOOL = "bySchool";
	/**
	 * Kept together with schoolsListener so onDestroy can detach exactly the listener added in
	 * getSchools.
	 */
	private Query schoolsQuery;
	private ValueEventListener schoolsListener;

	/**
	 * Called when activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate( savedInstanceState );
		setContentView(R.layout.activity_school_settings);


		tvSchoolName = (TextView) findViewById(R.id.tv_school_welcome);
		tvSchoolName.setText("Welcome to " + getString(R.string.world_class) + ". \nPlease select your home school below.");

		tvBack = (TextView) findViewById( R.id.tv_back );
		ivBack = (ImageView) findViewById( R.id.iv_back );

		tvBack.setOnClickListener( this );
		ivBack.setOnClickListener( this );

		rvChangeSchool = (RecyclerView) findViewById(R.id.rv_change_school);

		llm = new LinearLayoutManager(this);
		// Runs after llm is set, because the data callback attaches llm to the recycler view.
		getSchools();

	}

	private void getSchools()
	{
		final List<School> schools = new ArrayList<>();
		DatabaseReference schoolsRef = AppController.getFBDatabaseReference().child( "schools" );


		/**
		 * Query the schools that belong to the organization
		 */
		schoolsQuery = schoolsRef.orderByChild( "organization_id" ).equalTo( "-LVzAorNznazqqE8PSO9" );
		schoolsListener = schoolsQuery.addValueEventListener( new ValueEventListener()
		{


			@Override
			public void onDataChange( DataSnapshot dataSnapshot )
			{
				// The listener fires again on every change, so rebuild the list from scratch
				schools.clear();
				for (DataSnapshot schoolsSnap : dataSnapshot.getChildren() )
				{
					String school_id = schoolsSnap.getKey();
					String schoolName = (String) schoolsSnap.child( "name" ).getValue();

					School school = new School( schoolName );
					school.setKey( school_id );
					schools.add( school );


				}

					// A fresh adapter is built on each delivery from the rebuilt list, and the
					// saved school is pre-checked by key.
					adapter = new SchoolAdapter(SchoolSettingsActivity.this, schools);
					final PrefManager preferences = PrefManager.getInstance( SchoolSettingsActivity.this );
					for ( int i = 0; i < schools.size(); i++ )
					{
						if ( preferences.getString("com.alderen.jjTKD.SAVED_SCHOOL").equals( schools.get( i ).getKey() ) )
						{

							schools.get( i ).setChecked( true );


						}
					}
					adapter.SetOnItemClickListener( new SchoolAdapter.OnItemClickListener()
					{
						@Override
						public void onItemClick( View v, final int pos, School data )
						{
							// Reset the school badge counters when a different school is chosen;
							// before the install's token is issued there are none
							if (deviceId != null && !preferences.getString("com.alderen.jjTKD.SAVED_SCHOOL" ).equals( data.getKey() ) )
							{
								// Writes 0 under devices, orgId, deviceId, badges and then the
								// section name, and finally bySchool, for events, announcements,
								// studentHandbook, classSchedule and requirementVideos.
								AppController.getFBDatabaseReference().child( "devices" ).child( orgId ).child( deviceId )
										.child( "badges" ).child( "events" ).child( BY_SCHOOL ).setValue( 0 );
								AppController.getFBDatabaseReference().child( "devices" ).child( orgId ).child( deviceId )
										.child( "badges" ).child( "announcements" ).child( BY_SCHOOL ).setValue( 0 );
								AppController.getFBDatabaseReference().child( "devices" ).child( orgId ).child( deviceId )
										.child( "badges" ).child( "studentHandbook" ).child( BY_SCHOOL ).setValue( 0 );
								AppController.getFBDatabaseReference().child( "devices" ).child( orgId ).child( deviceId )
										.child( "badges" ).child( "classSchedule" ).child( BY_SCHOOL ).setValue( 0 );
								AppController.getFBDatabaseReference().child( "devices" ).child( orgId ).child( deviceId )
										.child( "badges" ).child( "requirementVideos" ).child( BY_SCHOOL ).setValue( 0 );
							}

							// Saving must come after the badge check, because that check compares
							// against the previously saved key; saving first would make the keys
							// match and skip the reset.
							preferences.save( "com.alderen.jjTKD.IS_FIRST_SCHOOL_LAUNCH", true );
							preferences.save( "com.alderen.jjTKD.SAVED_SCHOOL", data.getKey() );

							// Leaves only the tapped school checked before the adapter refresh.
							for ( int i = 0; i < schools.size(); i++ )
							{
								schools.get( i ).setChecked( false );
							}
							schools.get( pos ).setChecked( true );
							String sel_school_id = schools.get( pos ).getKey();
							// Reads the token again rather than using deviceId, so a token issued
							// after construction is still written; a null token skips the write.
							String deviceID = FirebaseInstanceId.getInstance().getToken();
							System.out.println( "SCHOOL ID: " + sel_school_id );
							System.out.println( "TOKEN: " + deviceID );
							if ( deviceID != null )
							{
								AppController.getFBDatabaseReference().child( "devices" ).child( "-LVzAorNznazqqE8PSO9" ).child( deviceID ).child( "school_id" ).setValue( sel_school_id );
							}

							adapter.notifyDataSetChanged();
							// Only the school-selection flag is cleared here, and the activity
							// stays open, unlike the first-run school screen.
							PrefManager.getInstance( SchoolSettingsActivity.this ).setIsFirstTimeSchoolSelection( "com.alderen.jjTKD.IS_FIRST_SCHOOL_LAUNCH", false );
						}
					} );

					rvChangeSchool.setLayoutManager( llm );
					rvChangeSchool.setAdapter( adapter );

			}


			// A cancelled query leaves the current list unchanged.
			@Override
			public void onCancelled( DatabaseError databaseError )
			{

			}

		} );
	}

	@Override
	public void onClick( View v ) {

		// The back text and the back icon share one case, so both behave the same.
		switch (v.getId())
		{
			case R.id.tv_back:
			case R.id.iv_back:
			{
				// Writes through the PrefManager obtained with MainActivity's instance, marking
				// that no sub-screen is open and the app is open.
				PrefManager.getInstance( MainActivity.getInstance() ).save( "IS_ON_APP_SUB_SCREEN", false );
				PrefManager.getInstance( MainActivity.getInstance() ).save( "IS_APP_OPEN", true );

				finish();
				break;
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		// schoolsQuery and schoolsListener are set by getSchools from onCreate; removing the
		// listener stops data callbacks from rebuilding the adapter for a destroyed screen.
		schoolsQuery.removeEventListener( schoolsListener );
		super.onDestroy();
	}

	/**
	 * Sets the same two flags as the back views, then the default back handling closes the
	 * activity.
	 */
	public void onBackPressed()
	{
		PrefManager.getInstance( MainActivity.getInstance() ).save( "IS_ON_APP_SUB_SCREEN", false );
		PrefManager.getInstance( MainActivity.getInstance() ).save( "IS_APP_OPEN", true );

		super.onBackPressed();
	}

}
