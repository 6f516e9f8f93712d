// Stand-in for the support library's shrunk alert dialog (c) and its builder (c.a), which no
// registry serves: it builds a framework AlertDialog from the fields Html91821 sets.
package android.support.v7.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class c extends AlertDialog {
	c(Context context) {
		super(context);
	}

	public static class a {
		/**
		 * The dialog's parts: a is the context, i and j the positive button, k and l the negative
		 * button, p the cancel listener.
		 */
		public static class Params {
			public final Context a;
			CharSequence message;
			public CharSequence i;
			public DialogInterface.OnClickListener j;
			public CharSequence k;
			public DialogInterface.OnClickListener l;
			public DialogInterface.OnCancelListener p;

			Params(Context context) {
				a = context;
			}
		}

		public final Params a;

		public a(Context context) {
			a = new Params(context);
		}

		/**
		 * Sets the message.
		 */
		public a b(CharSequence message) {
			a.message = message;
			return this;
		}

		/**
		 * Creates the dialog.
		 */
		public c a() {
			c dialog = new c(a.a);
			dialog.setMessage(a.message);
			dialog.setButton(BUTTON_POSITIVE, a.i, a.j);
			dialog.setButton(BUTTON_NEGATIVE, a.k, a.l);
			dialog.setOnCancelListener(a.p);
			return dialog;
		}
	}
}
