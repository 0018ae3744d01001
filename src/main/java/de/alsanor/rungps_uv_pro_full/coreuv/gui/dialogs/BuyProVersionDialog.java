/*
 * Static helper that offers the paid version to lower licence levels. setContext must be called
 * first. showProVersionDialogIfIsFreeVersion shows nothing and returns false when licenceLevel is
 * above 4 or no context is set. Otherwise it shows a non-cancelable dialog with clickable HTML
 * text, whose store button opens the listing through showProVersionInAppStore.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.frameworks.application.ThisApplication;
import de.alsanor.rungps_uv_pro_full.R;

public class BuyProVersionDialog
{
  private static Context context;
  /**
   * Static, so the button listeners, created before builder.show() returns it, can cancel it.
   */
  private static AlertDialog alertDialog;

  public static void setContext(Context context)
  {
    BuyProVersionDialog.context = context;
  }

  public static boolean showProVersionDialogIfIsFreeVersion() {
    if(ThisApplication.licenceLevel > 4) return false;

    if(context == null) return false;
  
    final TextView tv = new TextView(context);
    String html = Trans.t(853);
    // Fills the $app$ and $appStore$ placeholders of the translated HTML.
    html = html.replace("$app$", "Run.GPS Trainer");
    html = html.replace("$appStore$", "Google Play");

    html += "<br/><br/>";
    html += Trans.t(878);

    tv.setText(Html.fromHtml("<html>" +
        html +
        "</html>"));
    // Makes links inside the HTML text tappable.
    tv.setMovementMethod(LinkMovementMethod.getInstance());

    AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.dialogTheme);
    builder.setTitle("Run.GPS Trainer / Trainer PRO"); // don't translate
    builder.setView(tv);
    builder.setIcon(R.drawable.default_skin_icon_std_pro_s);

    builder.setCancelable(false);

    builder.setPositiveButton("Google Play", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int whichButton) {
        showProVersionInAppStore();
        alertDialog.cancel();
      }
    });

    builder.setNegativeButton(Trans.t(73), new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int whichButton) {
        alertDialog.cancel();
      }
    });
    alertDialog = builder.show();
    // A transparent window, so only the themed dialog content shows.
    alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
    return true;
  }

  /**
   * Relies on setContext having been called. The market: scheme is tried first.
   * ActivityNotFoundException means no app handles it, so the same listing is opened as an https
   * page instead.
   */
  public static void showProVersionInAppStore()
  {
    try {
      // open market app if installed
      context.startActivity(new Intent(Intent.ACTION_VIEW,
          Uri.parse("market://details?id=de.alsanor.rungps_uv_pro_full_uv_pro_full")));
    } catch (ActivityNotFoundException e) {
      // no market app, open the store page in the browser
      context.startActivity(new Intent(Intent.ACTION_VIEW,
          Uri.parse("https://play.google.com/store/apps/details?id=de.alsanor.rungps_uv_pro_full_uv_pro_full")));
    }
  }

}
