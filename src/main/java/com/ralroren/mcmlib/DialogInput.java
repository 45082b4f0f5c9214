/*
 * Shows a one-line text prompt and reports the result through InputEndListener. The caller
 * registers the listener, then calls Execute, which stores the tag, fills in the message and
 * default text, and shows the dialog. Either button later hides it and hands that tag back.
 */
package com.ralroren.mcmlib;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class DialogInput extends Dialog {

	public interface InputEndListener {
		void onInputEndListener(String txt, boolean ok, int usertag);
	}

	Button btnSearchIP = null;
	Button btnShowIP = null;
	EditText txt = null;
	Context context = null;
	int m_usertag = 0;

	InputEndListener m_InputEndListener = null;

	public void setOnInputEndListener(InputEndListener listen) {
		m_InputEndListener = listen;
	}

	public DialogInput(Context context) {
		super(context);
		this.context = context;

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_input);

		txt = (EditText) findViewById(R.id.editText1);

		Button btnOk = (Button) findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// With no listener set, OK does nothing at all and the dialog stays open, while
				// Cancel still hides it.
				if (m_InputEndListener != null) {
					String n = txt.getText().toString().trim();
					hide();
					// ok is true here with the trimmed text; Cancel sends false with an empty
					// string.
					m_InputEndListener.onInputEndListener(n, true, m_usertag);
				}
			}
		});

		Button btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				hide();

				if (m_InputEndListener != null) {
					m_InputEndListener.onInputEndListener("", false, m_usertag);
				}
			}
		});
	}

	public void Execute(String defntxt, String mess, int usertag) {
		// The tag is kept in a field because the button listeners read it later, at click time.
		m_usertag = usertag;
		
		TextView lblmess = (TextView) findViewById(R.id.lblmess);
		lblmess.setText(mess);
		txt.setText(defntxt);
		show();
	}
}
