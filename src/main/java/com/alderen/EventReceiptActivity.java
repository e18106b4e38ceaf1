/*
 * Shows receipts of the sign-ups recorded on this device. onCreate builds an
 * EventReceiptFragmentManager and opens ReceiptListFragment. That fragment makes one database read
 * per locally stored sign-up key and appends a Receipt, with its KarateMan persons, to the
 * adapter's list as each reply comes back. Selecting a receipt swaps in
 * EventReceiptDetailsFragment through the static instance's manager; back finishes the activity.
 */
package com.alderen;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.alderen.adapter.ReceiptListAdapter;
import com.alderen.helper.EventReceiptFragmentManager;
import com.alderen.model.KarateMan;
import com.alderen.model.Receipt;
import com.alderen.signupevent.EventReceiptDetailsFragment;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the receipts of the sign-ups made on this device and shows one when it is tapped.
 */
public class EventReceiptActivity extends AppCompatActivity implements View.OnClickListener
{
	/**
	 * Overwritten by each new instance; onSelectEvent reaches the manager through it.
	 */
	private static EventReceiptActivity _instance = null;

	public static EventReceiptActivity getInstance()
	{
		return _instance;
	}

	public EventReceiptActivity()
	{
		super();
		_instance = this;
	}

	public EventReceiptFragmentManager _fragmentManager;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_event_receipt );
		findViewById( R.id.tv_back ).setOnClickListener( this );
		_fragmentManager = new EventReceiptFragmentManager( this, R.id.event_receipt_container );
		_fragmentManager.switchTo( ReceiptListFragment.class, null, 0, 0 );
	}

	@Override
	public void onClick( View v )
	{
		if ( v.getId() == R.id.tv_back )
		{
			finish();
		}
	}

	/**
	 * The receipts list: each stored sign-up key is read from sign_up_data/<key>.
	 */
	public static class ReceiptListFragment extends Fragment implements ReceiptListAdapter.SelectEvent
	{
		/**
		 * The adapter is given this same list object, so appending here and notifying is what
		 * shows a receipt.
		 */
		private List<Receipt> receiptList = new ArrayList<>();
		private ReceiptListAdapter adapter;

		@Nullable
		@Override
		public View onCreateView( @NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState )
		{
			return inflater.inflate( R.layout.fragment_event_receipt_list, container, false );
		}

		@Override
		public void onViewCreated( @NonNull View view, @Nullable Bundle savedInstanceState )
		{
			super.onViewCreated( view, savedInstanceState );
			RecyclerView recyclerView = view.findViewById( R.id.rv_receipt_list );
			recyclerView.setLayoutManager( new LinearLayoutManager( getActivity() ) );
			adapter = new ReceiptListAdapter( receiptList, this );
			recyclerView.setAdapter( adapter );

			// One listener per key; receipts are appended as their replies arrive, so an empty key
			// list leaves the list empty.
			for ( String key : AppController.getInstance().getDbAccess().getSignUpKeys() )
			{
				AppController.getFBDatabaseReference().child( "sign_up_data" ).child( key ).addListenerForSingleValueEvent( new ValueEventListener()
				{
					@Override
					public void onDataChange( DataSnapshot dataSnapshot )
					{
						// A key whose record no longer exists adds no receipt.
						if ( dataSnapshot.getValue() == null )
						{
							return;
						}
						// Read as the checkout reads a new sign-up; the persons are the ones it posted.
						Receipt receipt = new Receipt();
						receipt.setReceiptDate( dataSnapshot.child( "sign_up_date" ).getValue( String.class ) );
						receipt.setConvenienceFee( dataSnapshot.child( "convenienceFee" ).getValue( Double.class ) );
						receipt.setReceiptEventName( dataSnapshot.child( "event_name" ).getValue( String.class ) );
						receipt.setReceiptInvoice( dataSnapshot.child( "invoice_number" ).getValue( String.class ) );
						receipt.setTransferAmount( (Long) dataSnapshot.child( "transfer_amount" ).getValue() );
						List<KarateMan> persons = new ArrayList<>();
						for ( DataSnapshot person : dataSnapshot.child( "person" ).getChildren() )
						{
							try
							{
								KarateMan karateMan = new KarateMan();
								karateMan.setKarateName( person.child( "name" ).getValue( String.class ) );
								karateMan.setPriceTitle( person.child( "price_title" ).getValue( String.class ) );
								// Going through String.valueOf lets a stored whole number or
								// decimal both parse, e.g. 25 becomes "25" and then 25.0.
								karateMan.setAmount( Double.valueOf( String.valueOf( person.child( "amount" ).getValue() ) ) );
								persons.add( karateMan );
							}
							catch ( JSONException e )
							{
								// A person whose fields fail to set is left out, and the rest of
								// the receipt is still added.
								e.printStackTrace();
							}
						}
						receipt.setPersons( persons );
						receiptList.add( receipt );
						// The whole list is redrawn after every single receipt.
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onCancelled( DatabaseError databaseError )
					{
					}
				} );
			}
		}

		@Override
		public void onSelectEvent( Receipt receipt )
		{
			// The details fragment gets the receipt as a Parcelable, with is_from_sign_up false.
			Bundle bundle = new Bundle();
			bundle.putParcelable( "receipt", receipt );
			bundle.putBoolean( "is_from_sign_up", false );
			EventReceiptActivity.getInstance()._fragmentManager.switchTo( EventReceiptDetailsFragment.class, bundle, 0, 0 );
		}
	}

}
