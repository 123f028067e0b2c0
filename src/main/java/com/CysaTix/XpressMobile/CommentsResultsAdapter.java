/*
 * Binds a list of CommentsSearchResults to rows of comment_row_view. Each row shows the visit date
 * and time, the contact name or raw mobile number, the comment, the outlet and the location, plus
 * up to five answer icons chosen by matching answer strings. Tapping the name or number opens a
 * dialog to dial, text or add the guest as a contact; the constructor flags decide which of those
 * buttons are enabled. Tapping an answer icon passes that question's ID to
 * MainActivity.ShowQuestion, but only when the adapter's context is a MainActivity. Rows are
 * recycled through ViewHolder, so every view property is set again on every bind.
 */
package com.CysaTix.XpressMobile;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class CommentsResultsAdapter extends BaseAdapter{

    /**
     * Fixed at construction; they only enable or disable the matching dialog buttons.
     */
    private boolean canCall_Guest;
    private boolean canSMS_Guest;
    private boolean canAdd_Contact;
    /**
     * Used to build dialogs and start activities, and checked with instanceof before calling back
     * into MainActivity.
     */
    private Context ctx;

    private LayoutInflater mInflater;
    private ArrayList<CommentsSearchResults> searchArrayList;

    /**
     * Keeps the list reference passed in, not a copy, so the caller's later changes to that list
     * are what the adapter reads.
     */
    CommentsResultsAdapter(Context context, ArrayList<CommentsSearchResults> results, boolean bcall, boolean bsms, boolean bAdd_Contact) {
        searchArrayList = results;
        mInflater = LayoutInflater.from(context);
        canCall_Guest = bcall;
        canSMS_Guest = bsms;
        canAdd_Contact = bAdd_Contact;
        ctx = context;
    }
    @Override
    public int getCount() {
        return searchArrayList.size();
    }

    @Override
    public Object getItem(int i) {
        return searchArrayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row's position doubles as its id.
        return i;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // The first bind inflates the layout and caches its views in a ViewHolder stored as the
        // tag; later binds of a recycled view reuse that holder instead of looking the views up
        // again.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.comment_row_view, null);
            holder = new ViewHolder();
            holder.txtVisitDate = convertView.findViewById(R.id.tv_Date);
            holder.txtVisitTime = convertView.findViewById(R.id.tv_Time);
            holder.txtPhone_No = convertView.findViewById(R.id.tv_Phone);
            holder.txtSuggestion = convertView.findViewById(R.id.tv_Suggestion);
            holder.txtBranch = convertView.findViewById(R.id.tv_Branch);
            holder.txtLocation = convertView.findViewById(R.id.tv_Location);

            holder.img_Q1 = convertView.findViewById(R.id.img_Q1);
            holder.img_Q2 = convertView.findViewById(R.id.img_Q2);
            holder.img_Q3 = convertView.findViewById(R.id.img_Q3);
            holder.img_Q4 = convertView.findViewById(R.id.img_Q4);
            holder.img_Q5 = convertView.findViewById(R.id.img_Q5);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.txtVisitDate.setText(searchArrayList.get(position).getCol_Date());
        holder.txtVisitTime.setText(searchArrayList.get(position).getCol_Time());

        // "Un Known" is matched exactly; such rows show the mobile number and other rows show the
        // contact name, for example a name of "Sam" shows "Sam" rather than the number.
        if(searchArrayList.get(position).getContact_Name().equals("Un Known"))
        {
            holder.txtPhone_No.setText(searchArrayList.get(position).getCol_Mobile_No());
        }
        else
        {
            holder.txtPhone_No.setText(searchArrayList.get(position).getContact_Name());
        }

        holder.txtSuggestion.setText(searchArrayList.get(position).getCol_Comment());
        holder.txtBranch.setText(searchArrayList.get(position).getCol_OutLet_ID());
        holder.txtLocation.setText(searchArrayList.get(position).getCol_Location());

        // Answer strings map to icons by exact, case-sensitive match; any other value, for example
        // "happy" in lower case, gets the very-happy icon. A null answer makes the switch throw
        // NullPointerException.
        switch (searchArrayList.get(position).getCol_Q1_Value()) {
            case "Very_Happy":
                holder.img_Q1.setImageResource(R.drawable.vhappy_colored);
                break;
            case "Happy":
                holder.img_Q1.setImageResource(R.drawable.happy_colored);
                break;
            case "Plain":
                holder.img_Q1.setImageResource(R.drawable.plain_colored);
                break;
            case "Sad":
                holder.img_Q1.setImageResource(R.drawable.sad_colored);
                break;
            case "Very_Sad":
                holder.img_Q1.setImageResource(R.drawable.vsad_colored);
                break;
            case "Yes":
                holder.img_Q1.setImageResource(R.drawable.yes_colored);
                break;
            case "No":
                holder.img_Q1.setImageResource(R.drawable.no_colored);
                break;
            default:
                holder.img_Q1.setImageResource(R.drawable.vhappy_colored);
                break;
        } // Switch Q1

        switch (searchArrayList.get(position).getCol_Q2_Value()) {
            case "Very_Happy":
                holder.img_Q2.setImageResource(R.drawable.vhappy_colored);
                break;
            case "Happy":
                holder.img_Q2.setImageResource(R.drawable.happy_colored);
                break;
            case "Plain":
                holder.img_Q2.setImageResource(R.drawable.plain_colored);
                break;
            case "Sad":
                holder.img_Q2.setImageResource(R.drawable.sad_colored);
                break;
            case "Very_Sad":
                holder.img_Q2.setImageResource(R.drawable.vsad_colored);
                break;
            case "Yes":
                holder.img_Q2.setImageResource(R.drawable.yes_colored);
                break;
            case "No":
                holder.img_Q2.setImageResource(R.drawable.no_colored);
                break;
            default:
                holder.img_Q2.setImageResource(R.drawable.vhappy_colored);
                break;
        } // Switch Q2

        switch (searchArrayList.get(position).getCol_Q3_Value()) {
            case "Very_Happy":
                holder.img_Q3.setImageResource(R.drawable.vhappy_colored);
                break;
            case "Happy":
                holder.img_Q3.setImageResource(R.drawable.happy_colored);
                break;
            case "Plain":
                holder.img_Q3.setImageResource(R.drawable.plain_colored);
                break;
            case "Sad":
                holder.img_Q3.setImageResource(R.drawable.sad_colored);
                break;
            case "Very_Sad":
                holder.img_Q3.setImageResource(R.drawable.vsad_colored);
                break;
            case "Yes":
                holder.img_Q3.setImageResource(R.drawable.yes_colored);
                break;
            case "No":
                holder.img_Q3.setImageResource(R.drawable.no_colored);
                break;
            default:
                holder.img_Q3.setImageResource(R.drawable.vhappy_colored);
                break;
        } // Switch Q3

        // Unlike Q1 to Q3, an unrecognised Q4 answer hides the icon. Every recognised case sets
        // VISIBLE again because a recycled row may still be hidden from an earlier item.
        switch (searchArrayList.get(position).getCol_Q4_Value()) {
            case "Very_Happy":
                holder.img_Q4.setVisibility(View.VISIBLE);
                holder.img_Q4.setImageResource(R.drawable.vhappy_colored);
                break;
            case "Happy":
                holder.img_Q4.setVisibility(View.VISIBLE);
                holder.img_Q4.setImageResource(R.drawable.happy_colored);
                break;
            case "Plain":
                holder.img_Q4.setVisibility(View.VISIBLE);
                holder.img_Q4.setImageResource(R.drawable.plain_colored);
                break;
            case "Sad":
                holder.img_Q4.setVisibility(View.VISIBLE);
                holder.img_Q4.setImageResource(R.drawable.sad_colored);
                break;
            case "Very_Sad":
                holder.img_Q4.setVisibility(View.VISIBLE);
                holder.img_Q4.setImageResource(R.drawable.vsad_colored);
                break;
            case "Yes":
                holder.img_Q4.setVisibility(View.VISIBLE);
                holder.img_Q4.setImageResource(R.drawable.yes_colored);
                break;
            case "No":
                holder.img_Q4.setVisibility(View.VISIBLE);
                holder.img_Q4.setImageResource(R.drawable.no_colored);
                break;
            default:
                holder.img_Q4.setVisibility(View.GONE);
                break;
        } // Switch Q4

        // Same rule as Q4: unrecognised answers hide the icon, and recognised ones make it visible
        // again.
        switch (searchArrayList.get(position).getCol_Q5_Value()) {
            case "Very_Happy":
                holder.img_Q5.setVisibility(View.VISIBLE);
                holder.img_Q5.setImageResource(R.drawable.vhappy_colored);
                break;
            case "Happy":
                holder.img_Q5.setVisibility(View.VISIBLE);
                holder.img_Q5.setImageResource(R.drawable.happy_colored);
                break;
            case "Plain":
                holder.img_Q5.setVisibility(View.VISIBLE);
                holder.img_Q5.setImageResource(R.drawable.plain_colored);
                break;
            case "Sad":
                holder.img_Q5.setVisibility(View.VISIBLE);
                holder.img_Q5.setImageResource(R.drawable.sad_colored);
                break;
            case "Very_Sad":
                holder.img_Q5.setVisibility(View.VISIBLE);
                holder.img_Q5.setImageResource(R.drawable.vsad_colored);
                break;
            case "Yes":
                holder.img_Q5.setVisibility(View.VISIBLE);
                holder.img_Q5.setImageResource(R.drawable.yes_colored);
                break;
            case "No":
                holder.img_Q5.setVisibility(View.VISIBLE);
                holder.img_Q5.setImageResource(R.drawable.no_colored);
                break;
            default:
                holder.img_Q5.setVisibility(View.GONE);
                holder.img_Q5.setImageResource(R.drawable.vhappy_colored);
                break;
        } // Switch Q5

        // Listeners are attached again on every bind so they capture this row's position; a
        // recycled view would otherwise act on the item it showed before.
        holder.txtPhone_No.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ShowContactDialog(position);
            }
        });

        // The question ID is read from the list at click time, and the tap does nothing when the
        // context is not a MainActivity.
        holder.img_Q1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String Col_Q1_ID = searchArrayList.get(position).getCol_Q1_ID();
                if (ctx instanceof MainActivity) {
                    ((MainActivity) ctx).ShowQuestion(Col_Q1_ID);
                }
            }
        });
        holder.img_Q2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the question ID under a per-question tag before handing it on.
                Log.i("Q2_ID", searchArrayList.get(position).getCol_Q2_ID());
                String Col_Q2_ID = searchArrayList.get(position).getCol_Q2_ID();
                if (ctx instanceof MainActivity) {
                    ((MainActivity) ctx).ShowQuestion(Col_Q2_ID);
                }
            }
        });

        holder.img_Q3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("Q3_ID", searchArrayList.get(position).getCol_Q3_ID());
                String Col_Q3_ID = searchArrayList.get(position).getCol_Q3_ID();
                if (ctx instanceof MainActivity) {
                    ((MainActivity) ctx).ShowQuestion(Col_Q3_ID);
                }
            }
        });

        holder.img_Q4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("Q4_ID", searchArrayList.get(position).getCol_Q4_ID());
                String Col_Q4_ID = searchArrayList.get(position).getCol_Q4_ID();
                if (ctx instanceof MainActivity) {
                    ((MainActivity) ctx).ShowQuestion(Col_Q4_ID);
                }
            }
        });

        holder.img_Q5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("Q5_ID", searchArrayList.get(position).getCol_Q5_ID());
                String Col_Q5_ID = searchArrayList.get(position).getCol_Q5_ID();
                if (ctx instanceof MainActivity) {
                    ((MainActivity) ctx).ShowQuestion(Col_Q5_ID);
                }
            }
        });

        // Only the exact string "False" gives black text; any other value, including "false" or
        // "", turns the number red. Both branches are needed because a recycled row keeps its
        // previous colour.
        if (searchArrayList.get(position).getCol_Call_Me().equals("False")) {
            holder.txtPhone_No.setTextColor(Color.parseColor("#000000"));
        } else {
            holder.txtPhone_No.setTextColor(Color.parseColor("#FF0000"));
        }

        return convertView;
    }

    /**
     * A new dialog is built on each tap. Disabled buttons ignore clicks, and every action button
     * dismisses the dialog after starting its intent.
     */
    private void ShowContactDialog(final int position) {
        final Dialog dialog = new Dialog(ctx);
        dialog.setContentView(R.layout.contact_dialog);

        Button btnAddToContact = dialog.findViewById(R.id.btn_AddToContact);
        Button btnCall = dialog.findViewById(R.id.btn_Call);
        Button btnSms = dialog.findViewById(R.id.btn_SMS);
        Button btnCancel = dialog.findViewById(R.id.btn_Cancel);

        btnCall.setEnabled(canCall_Guest);
        btnSms.setEnabled(canSMS_Guest);
        btnAddToContact.setEnabled(canAdd_Contact);

        btnAddToContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("Contact Dialog", "ADD Button Clicked");
                // Sends the raw mobile number rather than the displayed name, under the extra key
                // AddContactActivity reads in onCreate.
                Intent i = new Intent(ctx, AddContactActivity.class);
                i.putExtra("Contact_Mobile", searchArrayList.get(position).getCol_Mobile_No());
                ctx.startActivity(i);
                dialog.dismiss();
            }
        });

        btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in and leaves placing the
                // call to the user.
                Intent this_intent = new Intent(Intent.ACTION_DIAL);
                this_intent.setData(Uri.parse("tel:" + searchArrayList.get(position).getCol_Mobile_No()));
                ctx.startActivity(this_intent);
                dialog.dismiss();
            }
        });

        btnSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An "smsto:" URI with ACTION_SENDTO opens a messaging app addressed to the
                // number, and the "sms_body" extra fills in the message text.
                Uri uri = Uri.parse("smsto:" + searchArrayList.get(position).getCol_Mobile_No());
                Intent sms_intent = new Intent(Intent.ACTION_SENDTO, uri);
                sms_intent.putExtra("sms_body", "Your Message Here");
                ctx.startActivity(sms_intent);
                dialog.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Holds the looked-up row views so recycled rows can be rebound without calling findViewById
     * again.
     */
    static class ViewHolder {
        TextView txtSerial;
        TextView txtVisitDate;
        TextView txtVisitTime;
        TextView txtPhone_No;
        TextView txtSuggestion;
        TextView txtBranch;
        TextView txtLocation;
        ImageView img_Q1;
        ImageView img_Q2;
        ImageView img_Q3;
        ImageView img_Q4;
        ImageView img_Q5;
    }

} // CommentsResultsAdapter
