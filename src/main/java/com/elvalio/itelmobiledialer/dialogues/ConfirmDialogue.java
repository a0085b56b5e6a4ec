/*
 * Configures a rounded, untitled confirmation dialog whose texts and buttons depend on the
 * "Action" extra, covering exit, network, credential, operator-code, sign-up, purchase and
 * number-picking prompts. When a "ListOfNumbers" bundle is passed, its "PhoneList" entry supplies
 * a header followed by numbers, shown as checkbox rows through NumberListAdapter. Each row's check
 * state is kept in checkedStates by row position. The negative and positive buttons hand control
 * to ConfirmButtonClickListener and ConfirmResultClickListener. Pressing back on the operator-code
 * or network prompt returns RESULT_OK with "Return Action" set to "Exit".
 */
package com.elvalio.itelmobiledialer.dialogues;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.elvalio.pbxdialer.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ConfirmDialogue extends BaseActivity {

	private TextView messageView;
	private TextView positiveButton;
	private TextView negativeButton;
	private TextView confirmView;
	private final int flags = 0;
	private ListView phoneListView;
	private NumberListAdapter adapter;
	private Bundle listBundle;
	List<String> phoneList=null;
	private String headerText="";
	String title="";
	EditText operatorCodeInput;
	Bundle  arguments;
	boolean enabled = true;
	/**
	 * Filled and returned as the result by onBackPressed.
	 */
	Intent resultIntent = new Intent();
	/**
	 * One entry per listed number, in list order; the adapter fills it with false and getView
	 * restores each row's checkbox from it.
	 */
	ArrayList<Boolean> checkedStates = new ArrayList<Boolean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, since window features can't be requested once content
		// is set; super.onCreate runs only at the end of this method.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.rounded_corner_dialog_layout);
		this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		messageView = (TextView) findViewById(R.id.dialog_message_textview);
		confirmView = (TextView) findViewById(R.id.dialog_confirm_textview);
		operatorCodeInput=(EditText) findViewById(R.id.operator_code);
		phoneListView = (ListView) findViewById(R.id.phoneno);
		arguments = getIntent().getExtras();
		// Without this extra the list stays hidden and headerText stays empty, so the picking
		// prompts show no header.
		if(getIntent().hasExtra("ListOfNumbers")){
			listBundle = getIntent().getBundleExtra("ListOfNumbers");
			phoneList=new LinkedList<String>();
			phoneList = ((List<String>) listBundle.getSerializable("PhoneList"));
			// The first entry is the header text, the rest are the numbers to choose from
			headerText = phoneList.get(0);
			// Example: ["Alice", "+1 555 0100", "555 0199"] gives header "Alice" and two rows. The
			// list needs at least the header entry; an empty one makes get(0) throw.
			phoneList.remove(0);
			// Built after the header is removed, so adapter positions and checkedStates indexes
			// refer to the numbers only.
			adapter = new NumberListAdapter(ConfirmDialogue.this, phoneList);	
			phoneListView.setVisibility(View.VISIBLE);
			phoneListView.setAdapter(adapter);
		}

		negativeButton = (TextView) findViewById(R.id.dialog_negetive_textview);
		// Actions with no branch here keep the layout's own button text and visibility.
		if (arguments.get("Action").equals("ConnectToNetworkAlert")) {
			negativeButton.setText(R.string.network_dialog_work_offlie);
		} else if (arguments.get("Action").equals("OperatorCodeAlert")){
			negativeButton.setVisibility(View.GONE);
		}else if (arguments.get("Action").equals("PickFromMultipleContactsForText") || arguments.get("Action").equals("PickFromMultipleContactsForInvite") || arguments.get("Action").equals("PickFromMultipleContactsForCall") || arguments.get("Action").equals("PickFromMultipleContactsForAjuraNumber")) {
			negativeButton.setText(R.string.cancel);
		} else if (arguments.get("Action").equals("PickFromMultipleContactsForMultipleLineNumbers")) {
			negativeButton.setVisibility(View.GONE);
		}

		// Attached for every action, including those where the button is hidden.
		negativeButton.setOnClickListener(new ConfirmButtonClickListener(this));

		positiveButton = (TextView) findViewById(R.id.dialog_positive_textview);
		if (arguments.get("Action").equals("ConnectToNetworkAlert")) {
			positiveButton.setText(R.string.network_dialog_connect);
		} else if(arguments.get("Action").equals("OperatorCodeAlert") || 
				arguments.get("Action").equals("PickFromMultipleContactsForText") || 
				arguments.get("Action").equals("PickFromMultipleContactsForInvite") || 
				arguments.get("Action").equals("PickFromMultipleContactsForCall") || 
				arguments.get("Action").equals("PickFromMultipleContactsForAjuraNumber") || 
				arguments.get("Action").equals("PickFromMultipleContactsForMultipleLineNumbers")){
			positiveButton.setText(R.string.ok_button);
		}
		positiveButton.setOnClickListener(new ConfirmResultClickListener(this));
		// Only the operator-code prompt shows the code input field.
		if(arguments.get("Action").equals("OperatorCodeAlert")){
			operatorCodeInput.setVisibility(View.VISIBLE);
		}
		if (arguments != null) {
			if (arguments.get("Action").equals("Exit")) {
				messageView.setVisibility(View.VISIBLE);
				messageView.setText(R.string.exit_title);
				confirmView.setVisibility(View.VISIBLE);
				confirmView.setText(R.string.exit_confirmation);
			} else if (arguments.get("Action").equals("ConnectToNetworkAlert")) {
				messageView.setVisibility(View.VISIBLE);
				messageView.setText(R.string.network_dialog_title);
				confirmView.setVisibility(View.VISIBLE);
				confirmView.setText(R.string.network_dialog_content);			
			} else if (arguments.get("Action").equals("CredentialAlert")) {
				messageView.setVisibility(View.VISIBLE);
				messageView.setText(R.string.empty_credential_title);
				confirmView.setVisibility(View.VISIBLE);
				confirmView.setText(R.string.empty_credential_alert);
			} else if (arguments.get("Action").equals("OperatorCodeAlert")) {
				confirmView.setVisibility(View.VISIBLE);
				confirmView.setText(R.string.operator_code);
			} else if (arguments.get("Action").equals("SignUpPinAlert")) {
				messageView.setVisibility(View.VISIBLE);
				messageView.setText(R.string.continue_button);
				confirmView.setVisibility(View.VISIBLE);
				// Arguments go number then app name, the reverse of the SMS branch below; each
				// order must match its string resource's placeholders.
				String message = String.format(getString(R.string.signup_message_send_pass_by_ivr), arguments.get("Number"), getString(com.karumi.dexter.R.string.app_name));
				confirmView.setText( message);
			} else if (arguments.get("Action").equals("SignUpConfirmAlert")) {				
				messageView.setVisibility(View.VISIBLE);
				messageView.setText(R.string.continue_button);
				confirmView.setVisibility(View.VISIBLE);
				String message = String.format(getString(R.string.signup_message_send_pass_by_sms), getString(com.karumi.dexter.R.string.app_name), arguments.get("Number"));
				confirmView.setText(message);
			}
			else if (arguments.get("Action").equals("PickFromMultipleContactsForMultipleLineNumbers")) {
				messageView.setVisibility(View.VISIBLE);
				messageView.setText(getString(R.string.multiple_line_number_dialogue_title));
				confirmView.setVisibility(View.VISIBLE);
				confirmView.setText(R.string.select_a_number_to_subscribe);
			}
			else if (arguments.get("Action").equals("ConfirmBuyAjuraNumberDID")) {
				messageView.setVisibility(View.VISIBLE);
				messageView.setText("This Ajura number will cost "+arguments.getString("AjuraNumberCost")+" per month.");
				confirmView.setVisibility(View.VISIBLE);
				confirmView.setText(R.string.do_you_want_to_continue);
			}
			else if (arguments.get("Action").equals("PickFromMultipleContactsForText")||( arguments.get("Action").equals("PickFromMultipleContactsForInvite") )||( arguments.get("Action").equals("PickFromMultipleContactsForCall") )) {

				// The header comes only from the number list; when it is empty the message view
				// keeps the layout's default visibility.
				if (headerText.length()>0){
					messageView.setVisibility(View.VISIBLE);
					messageView.setText(headerText);
				}
				
				confirmView.setVisibility(View.VISIBLE);
				confirmView.setText(R.string.select_a_number);
			}
			else if( arguments.get("Action").equals("PickFromMultipleContactsForAjuraNumber")){
				if (headerText.length()>0){
					messageView.setVisibility(View.VISIBLE);
					messageView.setText(headerText);
				}
				confirmView.setVisibility(View.VISIBLE);
				confirmView.setText(R.string.select_a_number);
			}
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onBackPressed() {
		// These two prompts return RESULT_OK with "Return Action" set to "Exit" so the caller can
		// tell back apart from a button choice; other actions use the default back handling.
		if ((arguments.get("Action").equals("OperatorCodeAlert")) || (arguments.get("Action").equals("ConnectToNetworkAlert"))) {
			resultIntent.putExtra("Return Action", "Exit");
			setResult(RESULT_OK, resultIntent);			
			finish();
		} else {
			super.onBackPressed();
		}
	}




	/**
	 * Caches a row's views so recycled rows skip the lookups; number keeps the row text stripped
	 * to digits.
	 */
	static final class ViewHolder {TextView numberView; CheckBox selectBox; String number;}

	final class NumberListAdapter extends ArrayAdapter<String> {

		/** The dialogue whose title and checkedStates RadioCheckedChangeListener updates. */
		final ConfirmDialogue dialogue = ConfirmDialogue.this;

		public NumberListAdapter(final Context context, final List<String> data) {
			super(context, R.layout.multiple_number_row, data);

			// Appends one false per number, so every row starts unchecked.
			for(int i = 0;i < data.size();++i){
				checkedStates.add(false);
			}
		}


		@Override
		public final View getView(final int position, View row, final ViewGroup parent) {
			ViewHolder holder;
			// A null row is inflated and tagged with a new holder; a recycled row reuses its
			// tagged holder.
			if (row == null) {
				row = getLayoutInflater().inflate(R.layout.multiple_number_row, parent, false);
				holder = new ViewHolder();
				holder.numberView = (TextView) row.findViewById(R.id.phone_number);
				holder.selectBox = (CheckBox) row.findViewById(R.id.item_select);
				row.setTag(holder);
			} else {
				holder = (ViewHolder) row.getTag();
			}
			holder.numberView.setText(getItem(position));
			// Example: "+1 (555) 010-0100" becomes "15550100100".
			holder.number=(getItem(position)).replaceAll( "\\D", "");
			// The listener is replaced before setChecked, so restoring this row's stored state
			// reports to this position rather than to the position the recycled row last showed.
			holder.selectBox.setOnCheckedChangeListener(new RadioCheckedChangeListener(this, position));
			holder.selectBox.setChecked(checkedStates.get(position));
			return row;
		}
	}


}
