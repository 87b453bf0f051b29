/*
 * Shows a styled toast whose layout (error, alert or info) and length come from a ToastType. One
 * overload takes message text; the other resolves a string resource id and shows every type with
 * the long duration. Both inflate the chosen layout, put the message in its text view and show a
 * toast centred vertically. When the context is not an Activity, a plain system toast prefixed
 * with the app name is shown instead.
 */
package br.com.torvolio.pcontagem;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class PToast {

	/**
	 * Three layouts, each in a long and a short form; the _SHORT forms change the duration only in
	 * the String overload.
	 */
	public enum ToastType {
		TOAST_ERROR, TOAST_ALERT, TOAST_INFO, 
		TOAST_ERROR_SHORT, TOAST_ALERT_SHORT, TOAST_INFO_SHORT
	}

	public static void show(Context context, String msg, ToastType type) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		// Every enum constant sets a layout, so -1 is never used; a null type throws
		// NullPointerException at the switch.
		int layout = -1;
		int duration = Toast.LENGTH_LONG;

		switch (type) {		
		case TOAST_ERROR:
			layout = R.layout.toast_error;
			break;
		case TOAST_ALERT:
			layout = R.layout.toast_alert;
			break;
		case TOAST_INFO:
			layout = R.layout.toast_info;
			break;
		case TOAST_ERROR_SHORT:
			layout = R.layout.toast_error;
			duration = Toast.LENGTH_SHORT;
			break;
		case TOAST_ALERT_SHORT:
			layout = R.layout.toast_alert;
			duration = Toast.LENGTH_SHORT;
			break;
		case TOAST_INFO_SHORT:
			layout = R.layout.toast_info;
			duration = Toast.LENGTH_SHORT;
			break;
		}

		// Fora de uma Activity, mostra um Toast simples
		Activity activity = null;
		// The cast serves as the Activity test: a non-Activity context throws ClassCastException
		// and gets the plain toast.
		try {
			activity = (Activity) context;
		} catch (ClassCastException exc) {
			Toast.makeText(context, context.getString(R.string.app_name) + ": " + msg, duration).show();
			return;
		}

		if (activity != null) {

			// If the activity has no toast_layout_root, the parent is null and the inflated layout
			// itself is returned; the layout must contain a view with id text.
			View layoutView = inflater.inflate(layout, activity
					.findViewById(R.id.toast_layout_root));

			TextView text = layoutView.findViewById(R.id.text);
			text.setText(msg);

			Toast toast = new Toast(context);
			// Centred vertically and shifted 120 pixels down.
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 120);
			toast.setDuration(duration);
			toast.setView(layoutView);
			toast.show();
		}
	}

	public static void show(Context context, int msg, ToastType type) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		String message = context.getResources().getString(msg);

		int layout = -1;
		// Long and short variants share a layout, since the duration here is always LENGTH_LONG.
		switch (type) {			
			case TOAST_ERROR:
			case TOAST_ERROR_SHORT:
				layout = R.layout.toast_error;
				break;
			case TOAST_ALERT:
			case TOAST_ALERT_SHORT:
				layout = R.layout.toast_alert;
				break;
			case TOAST_INFO:
			case TOAST_INFO_SHORT:
				layout = R.layout.toast_info;
				break;
		}

		// Fora de uma Activity, mostra um Toast simples
		Activity activity = null;
		try {
			activity = (Activity) context;
		} catch (ClassCastException exc) {
			Toast.makeText(context, context.getString(R.string.app_name) + ": " + message, Toast.LENGTH_LONG).show();
			return;
		}

		if (activity != null) {

			View layoutView = inflater.inflate(layout, activity
					.findViewById(R.id.toast_layout_root));

			TextView text = layoutView.findViewById(R.id.text);
			text.setText(message);

			Toast toast = new Toast(context);
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 120);
			toast.setDuration(Toast.LENGTH_LONG);
			toast.setView(layoutView);
			toast.show();
		}
	}
}
