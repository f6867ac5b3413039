/*
 * Abstract AlertDialog builder for a message prompt with optional text input. Subclasses implement
 * onOkClicked to take the entered text and report whether the dialog should be dismissed. With
 * showInput, an EditText with a hex hint and a Cancel button are added; the second constructor
 * also fills the field with a color as "#RRGGBB". The builder itself is the click listener for
 * both buttons.
 */
package com.bradetra.watchface_stealth360;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

public abstract class PromptDialog extends AlertDialog.Builder implements DialogInterface.OnClickListener {

    private final EditText input;
    private boolean showInput;

    public PromptDialog(Context context, int title, int message, boolean showInput) {
        super(context);
        setTitle(title);
        setMessage(message);
        this.showInput=showInput;
        // Created even when not shown, so the final field is never null.
        input = new EditText(context);

        if(showInput) {

            input.setHint(getContext().getResources().getString(R.string.hex_hint));

            setView(input);
            setNegativeButton(R.string.cancel, this);
        }

        setPositiveButton(R.string.ok, this);

    }

    public PromptDialog(Context context, int title, int message, boolean showInput, int iColor) {
        super(context);
        setTitle(title);
        setMessage(message);
        this.showInput=showInput;
        input = new EditText(context);

        if(showInput) {

            input.setHint(getContext().getResources().getString(R.string.hex_hint));

            setView(input);
            try{
                // The mask drops the alpha byte and %06X pads with zeros: 0xFF336699 becomes
                // "#336699", and 0xFF0000FF becomes "#0000FF".
                String sColor = String.format("#%06X", (0xFFFFFF & iColor));
                input.setText(sColor);
            }catch (Exception e){}
            setNegativeButton(R.string.cancel, this);
        }

        setPositiveButton(R.string.ok, this);

    }

    public void onCancelClicked(DialogInterface dialog) {
        dialog.dismiss();
    }

    /**
     * Gets the field's current text; dismiss is called only when this returns true.
     */
    public abstract boolean onOkClicked(String input);

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        if (which == DialogInterface.BUTTON_POSITIVE)
        {
            // With showInput false, OK never calls onOkClicked.
            if( showInput) {
                if (onOkClicked(input.getText().toString()))
                    dialog.dismiss();
            }
        }
        else
        {
            // Every other button goes here; only the negative button is added besides OK.
            onCancelClicked(dialog);
        }
    }
}
