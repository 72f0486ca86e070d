package com.ixlavo.android.common;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import java.util.Calendar;

/**
 * item util
 * 
 */
public class EItemUtil {
	
	/**
	 * create alert dialog
	 * 
	 * @param ctx
	 * @param message
	 * @return
	 */
	public static  AlertDialog createDialog(Context ctx,CharSequence message){
		// The no-title overloads fall through to the "Alert" title.
		return createDialog(ctx,message,null,null,null,null);
	}
	
	/**
	 * create alert dialog
	 * 
	 * @param ctx
	 * @param title
	 * @param message
	 * @return
	 */
	public static  AlertDialog createDialog(Context ctx,String title,CharSequence message){
		return createDialog(ctx, title, message, null, null, null, null);
	}	

	/**
	 * create alert dialog
	 * 
	 * @param ctx
	 * @param message
	 * @param positiveButtonText
	 * @param listener
	 * @return
	 */
	public static  AlertDialog createDialog(Context ctx,CharSequence message,String positiveButtonText,OnClickListener listener){
		return createDialog(ctx,message,positiveButtonText,listener,null,null);
	}	

	/**
	 * create alert dialog
	 * 
	 * @param ctx
	 * @param message
	 * @param positiveButtonText
	 * @param positiveListener
	 * @param negativeButtonText
	 * @param negativeListener
	 * @return
	 */
	public static  AlertDialog createDialog(Context ctx,CharSequence message,String positiveButtonText,OnClickListener positiveListener,
			String negativeButtonText,OnClickListener negativeListener){
		
		// Supplies the default title used by every overload without one.
		return createDialog(ctx,"Alert",message,positiveButtonText,positiveListener,negativeButtonText,negativeListener);
	}	

	/**
	 * create alert dialog
	 * 
	 * @param ctx
	 * @param title
	 * @param message
	 * @param positiveButtonText
	 * @param positiveListener
	 * @param negativeButtonText
	 * @param negativeListener
	 * @return
	 */
	public static  AlertDialog createDialog(Context ctx,String title,CharSequence message,String positiveButtonText,OnClickListener positiveListener,
			String negativeButtonText,OnClickListener negativeListener){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(title);
		builder.setMessage(message);
		// Not cancelable, so the dialog closes only through one of its buttons.
		builder.setCancelable(false);
		
		// A positive button is always added. It uses "Confirm" when no text is given and a no-op
		// listener when none is given, so the user always has a way to close the dialog.
		if(positiveButtonText != null && positiveListener != null){
			builder.setPositiveButton(positiveButtonText, positiveListener);
		} else if(positiveButtonText != null){			
			builder.setPositiveButton(positiveButtonText, new OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {}
			});
		} else if(positiveListener != null){			
			builder.setPositiveButton("Confirm", positiveListener);
		} else{
			builder.setPositiveButton("Confirm", new OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {}
			});
		}
		
		// A negative button is added only when negative text is given. It uses the negative
		// listener when one is given and a no-op listener otherwise.
		if(negativeButtonText != null && negativeListener != null){			
			builder.setNegativeButton(negativeButtonText, negativeListener);
		} else if(negativeButtonText != null){			
			builder.setNegativeButton(negativeButtonText, new OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {}
			});
		}
		
		return builder.create();
	}

	/**
	 * create alert data selection dialog 
	 * 
	 * @param ctx
	 * @param title
	 * @param items
	 * @param onClickListener
	 * @param negativeButtonText
	 * @param negativeListener
	 * @return
	 */
	public static  AlertDialog createListDialog(Context ctx,String title,CharSequence[] items,OnClickListener onClickListener,
			String negativeButtonText,OnClickListener negativeListener){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(title);

		builder.setItems(items, onClickListener);

		// The negative button and not cancelable together make the button the only way out apart
		// from picking an item.
		builder.setNegativeButton(negativeButtonText, negativeListener);
		builder.setCancelable(false);
		
		return builder.create();
	}	
	
	public static DatePickerDialog createDatePickerDialog(Context context,
			DatePickerDialog.OnDateSetListener listener, int year, int month, int day){
		
		DatePickerDialog dialog;	
		// A year of zero or less means "no date". The picker then opens on today's date, and month
		// and day are ignored. As with Calendar, month is 0-based.
		if (year <= 0) {
			final Calendar calendar = Calendar.getInstance();
			year = calendar.get(Calendar.YEAR);
			month = calendar.get(Calendar.MONTH);
			day = calendar.get(Calendar.DAY_OF_MONTH);
		}
		dialog = new DatePickerDialog(context,listener, year, month, day);
		
		// Not cancelable, so the picker is left only through its own buttons.
		dialog.setCancelable(false);

		return dialog;
	}		

	/**
	 * create load data dialog 
	 * 
	 * @param context
	 * @return
	*/
	public static ProgressDialog createLoadingDialog(Context context){

		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setTitle("Progress");
		dialog.setMessage("Loading…");  
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);  
		// Touching outside or pressing back does not close this dialog; the caller must dismiss
		// it.
		dialog.setCanceledOnTouchOutside(false);  
        dialog.setCancelable(false);

		return dialog;
	}	
}
