/*
 * Lists the schools passed in the intent and checks the one whose key matches the saved school. A
 * tap saves the choice, writes it under this device's token in the database, clears the first-time
 * launch flag and replaces this screen with MainActivity. getSchools builds the same list from a
 * live query of the organization's schools, with the same pre-check and tap handling, and installs
 * its own adapter on the recycler view.
 */
package com.alderen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.alderen.adapter.SchoolAdapter;
import com.alderen.helper.PrefManager;
import com.alderen.model.School;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Screen where the user chooses a home school from the schools passed in the intent.
 * After a selection the choice is saved and the main screen is opened.
 */
public class SchoolActivity extends AppCompatActivity implements View.OnClickListener {


	private static RecyclerView rvSchool;
	private TextView tvSchoolName;
	private SchoolAdapter adapter;
	private LinearLayoutManager llm;
	private TextView tvToolbarTitle;



	/**
	 * Called when activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate( savedInstanceState );
		setContentView(R.layout.activity_school);

		tvToolbarTitle = (TextView) findViewById( R.id.tv_toolbar_title );
		tvToolbarTitle.setText( getResources().getString( R.string.world_class ) );

		rvSchool = (RecyclerView) findViewById(R.id.rv_school);

		tvSchoolName = (TextView) findViewById(R.id.tv_school_welcome);
		tvSchoolName.setText("Welcome to " + getString(R.string.world_class) + ". \nPlease select your home school below.");

		llm = new LinearLayoutManager(this);
		Intent intent = getIntent();
		// Unpack intent's extras
		HashMap mSchoolMap = (HashMap) intent.getSerializableExtra( "SCHOOLS" );
	Log.d( "abcdefg", String.valueOf( mSchoolMap ) );
		final List<School> schools = new ArrayList<>();
		// The list follows HashMap iteration order, so schools are not sorted by name or key.
		for ( Object o : mSchoolMap.entrySet() )
		{
			Map.Entry pair = (Map.Entry) o;
			System.out.println( "SCHOOL KEY: " + pair.getKey() );
			System.out.println( "SCHOOL NAME: " + pair.getValue() );
			School s = new School();
			s.setKey( (String) pair.getKey() );
			s.setName( (String) pair.getValue() );
			schools.add( s );
		}
		adapter = new SchoolAdapter(SchoolActivity.this, schools);
		final PrefManager preferences = PrefManager.getInstance( this );
		for ( int i = 0; i < schools.size(); i++ )
		{
			// A school is pre-checked only when its key equals the saved key, so with no match
			// nothing starts checked.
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
				// Both preferences are written before any navigation, so the choice persists even
				// though this screen finishes at the end of the handler.
				preferences.save( "com.alderen.jjTKD.IS_FIRST_SCHOOL_LAUNCH", true );
				preferences.save( "com.alderen.jjTKD.SAVED_SCHOOL", data.getKey() );

				// Clearing every flag before setting the tapped one leaves exactly one school
				// checked; tapping position 2 while 0 was checked leaves only 2.
				for ( int i = 0; i < schools.size(); i++ )
				{
					schools.get( i ).setChecked( false );
				}
				schools.get( pos ).setChecked( true );
				String sel_school_id = schools.get( pos ).getKey();
				String deviceID = FirebaseInstanceId.getInstance().getToken();
				System.out.println( "SCHOOL ID: " + sel_school_id );
				System.out.println( "TOKEN: " + deviceID );
				// Records the chosen key under devices, then the organization key used in the
				// schools query, then the token, then school_id.
				AppController.getFBDatabaseReference().child( "devices" ).child( "-LVzAorNznazqqE8PSO9" ).child( deviceID ).child( "school_id" ).setValue( sel_school_id );

				adapter.notifyDataSetChanged();
				PrefManager.getInstance( SchoolActivity.this ).setIsFirstTimeLaunch( "com.alderen.jjTKD.IS_FIRST_TIME_LAUNCH", false );

				// Finishing after starting MainActivity removes this screen from the back stack,
				// so back does not return to the school list.
				Intent intent = new Intent( SchoolActivity.this, MainActivity.class );
				startActivity( intent );
				finish();
			}
		} );

		rvSchool.setLayoutManager( llm );
		rvSchool.setAdapter( adapter );
	}

	/**
	 * addValueEventListener delivers the current matching schools once and again after each
	 * change, so onDataChange can run many times.
	 */
	private void getSchools()
	{
		final List<School> schools = new ArrayList<>();
		DatabaseReference schoolsRef = AppController.getFBDatabaseReference().child( "schools" );


		/**
		 * Query the schools that belong to the organization
		 */
		schoolsRef.orderByChild( "organization_id" ).equalTo( "-LVzAorNznazqqE8PSO9" ).addValueEventListener( new ValueEventListener()
		{


			@Override
			public void onDataChange( DataSnapshot dataSnapshot )
			{
				// Each child's key becomes the school key and its name child becomes the display
				// name.
				for (DataSnapshot schoolsSnap : dataSnapshot.getChildren() )
				{
					String school_id = schoolsSnap.getKey();
					String schoolName = (String) schoolsSnap.child( "name" ).getValue();

					School school = new School( schoolName );
					school.setKey( school_id );
					schools.add( school );


				}

					// A new adapter is built on each data delivery, with the saved school
					// pre-checked as in onCreate.
					adapter = new SchoolAdapter(SchoolActivity.this, schools);
					final PrefManager preferences = PrefManager.getInstance( SchoolActivity.this );
					for ( int i = 0; i < schools.size(); i++ )
					{
						if ( preferences.getString("com.alderen.jjTKD.SAVED_SCHOOL").equals( schools.get( i ).getKey() ) )
						{

							schools.get( i ).setChecked( true );


						}
					}
					// Tap handling matches the handler built in onCreate: save, check one school,
					// write the token record, then open MainActivity and finish.
					adapter.SetOnItemClickListener( new SchoolAdapter.OnItemClickListener()
					{
						@Override
						public void onItemClick( View v, final int pos, School data )
						{
							preferences.save( "com.alderen.jjTKD.IS_FIRST_SCHOOL_LAUNCH", true );
							preferences.save( "com.alderen.jjTKD.SAVED_SCHOOL", data.getKey() );

							for ( int i = 0; i < schools.size(); i++ )
							{
								schools.get( i ).setChecked( false );
							}
							schools.get( pos ).setChecked( true );
							String sel_school_id = schools.get( pos ).getKey();
							String deviceID = FirebaseInstanceId.getInstance().getToken();
							System.out.println( "SCHOOL ID: " + sel_school_id );
							System.out.println( "TOKEN: " + deviceID );
							AppController.getFBDatabaseReference().child( "devices" ).child( "-LVzAorNznazqqE8PSO9" ).child( deviceID ).child( "school_id" ).setValue( sel_school_id );

							adapter.notifyDataSetChanged();
							PrefManager.getInstance( SchoolActivity.this ).setIsFirstTimeLaunch( "com.alderen.jjTKD.IS_FIRST_TIME_LAUNCH", false );

							Intent intent = new Intent( SchoolActivity.this, MainActivity.class );
							startActivity( intent );
							finish();
						}
					} );

					rvSchool.setLayoutManager( llm );
					rvSchool.setAdapter( adapter );

			}


			// A cancelled query leaves the current list unchanged.
			@Override
			public void onCancelled( DatabaseError databaseError )
			{

			}

		} );
	}

	@Override
	public void onClick(View v) {
	}

}
