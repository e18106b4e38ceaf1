/*
 * Picks the first screen. After the first launch it goes straight to MainActivity. Otherwise it
 * reads the schools of one fixed organization id once from the database and passes them to
 * SchoolActivity. It finishes after starting the next screen, so back does not return to it.
 */
package com.alderen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.alderen.helper.FirebaseTables;
import com.alderen.helper.PrefManager;

import java.util.HashMap;

/**
 * Launcher: on the first run it lists the organization's schools for SchoolActivity, later it
 * opens the main screen.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!PrefManager.getInstance(this).getIsFirstTimeLaunch()) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }
        // A single-value read: the query matches on organization_id, and the callback runs once,
        // not on later changes.
        AppController.getFBDatabaseReference().child(FirebaseTables.SCHOOL).orderByChild("organization_id")
                .equalTo("-LVzAorNznazqqE8PSO9").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The key is the school's database key and the value its name field; a school
                // without a name maps to null.
                HashMap<String, String> schools = new HashMap<>();
                for (DataSnapshot schoolSnap : dataSnapshot.getChildren()) {
                    schools.put(schoolSnap.getKey(), (String) schoolSnap.child("name").getValue());
                }
                Intent intent = new Intent(SplashActivity.this, SchoolActivity.class);
                // HashMap is Serializable, so the map travels as a serializable extra under
                // SCHOOLS.
                intent.putExtra("SCHOOLS", schools);
                startActivity(intent);
                finish();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }
}
