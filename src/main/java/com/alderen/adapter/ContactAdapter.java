/*
 * Shows each Contact as a card and forwards taps to a ContactListener supplied by the caller.
 * onBindViewHolder fills the name, a three-line address, the phone and the email, then attaches
 * new click handlers that capture that row's Contact, so a tap reports the contact shown at bind
 * time. The adapter takes no action itself; the listener decides what tapping the address, number
 * or email does. The contact list is held by reference and read on each bind and count.
 */
package com.alderen.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alderen.R;
import com.alderen.model.Contact;

import java.util.List;

/**
 * Adapter class for the Contact List
 */
public class ContactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<Contact> contactList;
    private ContactListener contactListener;

    public ContactAdapter(Context context, List<Contact> contactList, ContactListener listener) {
        this.context = context;
        this.contactList = contactList;
        this.contactListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact, parent, false);

        return new ContactViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ContactViewHolder contactHolder = (ContactViewHolder) holder;
        final Contact contact = contactList.get(position);
        // The name view is filled from getLocation, the same value that forms the start of the
        // address's second line.
        contactHolder.tvName.setText(contact.getLocation());
        // The address is three lines: the street value, then "location, state", then the zip;
        // address A, location L, state S and zip 12345 give "A\nL, S\n12345".
        String address = contact.getAddress() + "\n" + contact.getLocation() + ", " + contact.getState() + "\n" + contact.getZip();
        contactHolder.tvAddress.setText(address);
        contactHolder.tvContactNumber.setText(contact.getPhone());
        contactHolder.tvEmail.setText(contact.getEmail());

        // Handlers are set on every bind because holders are recycled; each new one replaces the
        // handler bound to the previous contact. contactListener is called with no null check, so
        // the constructor must receive a non-null listener.
        contactHolder.addressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                contactListener.onAddressClick(contact);
            }
        });

        // Tapping the phone text reports the same captured contact, not the displayed string.
        contactHolder.tvContactNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                contactListener.onContactNumberClick(contact);
            }
        });

        // The email tap works like the phone tap, with its own callback method.
        contactHolder.tvEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                contactListener.onEmailClick(contact);
            }
        });
    }

    @Override
    public int getItemCount() {
        return contactList.size();
    }

    /**
     * Caches the card's four text views and the address layout that receives address taps.
     */
    public static class ContactViewHolder extends RecyclerView.ViewHolder {

        private TextView tvName, tvAddress, tvContactNumber, tvEmail;
        private RelativeLayout addressView;

        public ContactViewHolder(View itemView) {
            super(itemView);

            tvName = (TextView) itemView.findViewById(R.id.tv_contact_name);
            tvAddress = (TextView) itemView.findViewById(R.id.contact_address_text_view_01);
            tvContactNumber = (TextView) itemView.findViewById(R.id.tv_contact_number);
            tvEmail = (TextView) itemView.findViewById(R.id.tv_contact_mail);
            addressView = (RelativeLayout) itemView.findViewById(R.id.rl_address_layout);
        }
    }

    /**
     * One method per tappable area, each handed the Contact bound to that row.
     */
    public interface ContactListener {
        void onAddressClick(Contact contact);

        void onContactNumberClick(Contact contact);

        void onEmailClick(Contact contact);
    }
}
