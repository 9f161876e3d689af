/*
 * Compares the hashCode of the app's first signing signature with a fixed value. If they differ,
 * it opens a store page on the UI thread, shows a toast, then blocks the calling thread for five
 * seconds and ends the process with System.exit(0).
 */
package ir.garlelia.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.widget.Toast;

public class MySigCheck {

    public static void MySigCheck(final Activity context) {
        Signature[] sigs = new Signature[0];
        try {
            sigs = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (sigs[0].hashCode() != 1062481524) {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String url = "https://cafebazaar.ir/app/com.example.messenger";
                    Intent i = new Intent();
                    i.setAction(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    context.startActivity(i);
                    MyToast.makeText(context, "Please download the app from an official market.", Toast.LENGTH_LONG).show();
                }
            });
            try {
                Thread.sleep(5000);
            } catch (Exception e) {
            }
            System.exit(0);
        }
    }
}
