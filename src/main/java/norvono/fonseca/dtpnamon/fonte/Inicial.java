/*
 * Splash screen: two seconds after onCreate, a delayed run on the main thread checks connectivity
 * through AppStatus. When online, it opens MainActivity and finishes itself so back does not
 * return here; when offline, it only shows a toast and the screen stays as it is.
 */
package norvono.fonseca.dtpnamon.fonte;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.widget.Toast;

public class Inicial extends ActionBarActivity implements Runnable{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inicial);
        new Handler().postDelayed(this,2000);

    }

    @Override
    public void run() {
        if (AppStatus.getInstance(Inicial.this).isOnline()) {
            Toast.makeText(getApplicationContext(), " able to fetch data from server.", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(this,MainActivity.class));
            finish();
        } else {

            Toast.makeText(getApplicationContext(), "Not able to fetch data from server, please check url.", Toast.LENGTH_SHORT).show();
        }


    }
}
