/*
 * Drives the main screen, where seven buttons switch the list area between news categories. A
 * click sets fragmentType and calls MudaFragment, which dispatches to one of seven methods. Each
 * of those methods commits a replace of the container's fragment onto the back stack and appends
 * the number to position. The Back key pops one transaction and derives fragmentType from the
 * class of the fragment left in the container, which keeps the handlers' already-shown check in
 * step with the screen. fragmentType is written to the instance state and read back in onCreate,
 * which then shows that category again.
 */
package norvono.fonseca.dtpnamon.fonte;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Hosts the category buttons and shows one category fragment at a time in R.id.fragmentList,
 * chosen by fragmentType.
 */
public class MainActivity extends ActionBarActivity {
    Button caboverde;
    String view;
    ListView Destaque;
    String destaque = "http://news.example/?json=1&json_unescaped_unicode=1";
    private ProgressDialog dialog;
    PostModel objecto;

    Gson gson;

    CustumAdapter adapter;

    /**
     * Category now shown, 1 to 7 as mapped in MudaFragment; it starts at 1, so a fresh launch
     * opens the Destaque list.
     */
    private int fragmentType = 1;
    ListView listView;

    /**
     * Bundle key under which onSaveInstanceState stores fragmentType and onCreate reads it back;
     * only these two calls use it, so they must agree on it.
     */
    private static final String STATE_FRAGMENT_TYPE = "counter";
    private static final String mContent = "content";
    private int mCounter;
    private int i;


    /**
     * Gets the category number appended each time one is shown. A click that goes through
     * MudaFragment appends it twice, once in the handler and once in the fragment method, so
     * clicking Moda adds 4 and then 4 again.
     */
    private ArrayList position = new ArrayList();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar my_toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(my_toolbar);
        // A saved state without STATE_FRAGMENT_TYPE reads 0, which matches no case in MudaFragment,
        // so no fragment is placed.
        if (savedInstanceState != null) {
            fragmentType = savedInstanceState.getInt(STATE_FRAGMENT_TYPE, 0);
        }
        // These locals, not the fields, receive the listeners below; the local caboverde shadows
        // the field of the same name.
        Button caboverde = (Button) findViewById(R.id.caboverde);
        Button internacion = (Button) findViewById(R.id.internacional);
        Button tecnologias = (Button) findViewById(R.id.tecnologia);
        Button destaque = (Button) findViewById(R.id.destaque);
        Button moda = (Button) findViewById(R.id.moda);
        Button multimedia = (Button) findViewById(R.id.multimedia);
        Button curiosidade = (Button) findViewById(R.id.curiosidade);

        // On a fresh launch fragmentType is 1, so position becomes [1] here and Destaque() makes
        // it [1, 1] while committing the first back-stack entry. On recreation this call commits a
        // further entry on top of the restored back stack.
        position.add(fragmentType);
        MudaFragment();
        assert curiosidade != null;
        // Each handler switches only when its number differs from the current one, so repeated
        // taps show a Toast and add no back-stack entry.
        curiosidade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Curiosidade and Moda append after MudaFragment, the others before it; since
                // fragmentType is set first, position receives the same value either way.
                if (fragmentType != 5) {
                    fragmentType = 5;
                    MudaFragment();
                    position.add(fragmentType);
                } else {

                    Toast.makeText(getApplicationContext(), "Você está vendo as Curiosidades neste momento.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        assert moda != null;
        moda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fragmentType != 4) {
                    fragmentType = 4;
                    MudaFragment();
                    position.add(fragmentType);
                } else {

                    Toast.makeText(getApplicationContext(), "Você está vendo as Modas neste momento.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        assert destaque != null;
        destaque.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fragmentType != 1) {

                    fragmentType = 1;
                    position.add(fragmentType);

                    MudaFragment();

                } else {

                    Toast.makeText(getApplicationContext(), "Você está vendo os Destaques neste momento.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        assert tecnologias != null;
        tecnologias.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fragmentType != 6) {

                    fragmentType = 6;

                    position.add(fragmentType);

                    MudaFragment();
                } else {

                    Toast.makeText(getApplicationContext(), "Você está vendo as noticias de tecnologias neste momento.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        assert internacion != null;
        internacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fragmentType != 3) {

                    fragmentType = 3;


                    position.add(fragmentType);

                    MudaFragment();
                } else {

                    Toast.makeText(getApplicationContext(), "Você está vendo as noticias Internacional neste momento.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        assert caboverde != null;
        caboverde.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fragmentType != 2) {

                    fragmentType = 2;


                    position.add(fragmentType);

                    MudaFragment();

                } else {

                    Toast.makeText(getApplicationContext(), "Você está vendo as noticias sobre Cabo Verde neste momento.", Toast.LENGTH_SHORT).show();

                }
            }
        });
        assert multimedia != null;
        multimedia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other handlers, this one appends to position only through
                // Multimedia() itself.
                if (fragmentType != 7) {
                    fragmentType = 7;
                    MudaFragment();
                } else {
                    Toast.makeText(getApplicationContext(), "Você está vendo as Multimedias neste momento.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    /**
     * Keeps the current category under STATE_FRAGMENT_TYPE so onCreate can read it back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // super first writes the view and fragment state into outState, and the category number is
        // then added beside it.
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_FRAGMENT_TYPE, fragmentType);
    }

    /**
     * Each of these seven methods puts a new instance of its fragment into R.id.fragmentList under
     * its tag and records the transaction on the back stack, which is what lets onBackPressed step
     * back through earlier categories. commit() only schedules the change, so the new fragment is
     * not yet in the container when the method returns.
     */
    public void Destaque() {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Destaque_fragment destaque_fragment = new Destaque_fragment();
        fragmentTransaction.replace(R.id.fragmentList, destaque_fragment, "DESTAQUE");
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
        // When reached through MudaFragment, fragmentType is already set, so the value appended
        // here is 1.
        position.add(fragmentType);
    }

    public void CaboVerde() {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        CaboVerdeFragment caboVerdeFragment = new CaboVerdeFragment();
        fragmentTransaction.replace(R.id.fragmentList, caboVerdeFragment, "CABOVERDE");
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
        position.add(fragmentType);

    }

    public void Internacional() {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        InternacionalFragment internacionalFragment = new InternacionalFragment();
        fragmentTransaction.replace(R.id.fragmentList, internacionalFragment, "TECNOLOGIA");
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
        position.add(fragmentType);
    }

    public void Moda() {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        ModaFragment modaFragment = new ModaFragment();
        fragmentTransaction.replace(R.id.fragmentList, modaFragment, "MODA");
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
        position.add(fragmentType);
    }
    public void Curiosidade() {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        CuriosidadeFragment curiosidadeFragment = new CuriosidadeFragment();
        fragmentTransaction.replace(R.id.fragmentList, curiosidadeFragment, "CURIOSIDADE");
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
        position.add(fragmentType);
    }

    public void Tecnologias() {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        TecnologiasFragment tecnologiasFragment = new TecnologiasFragment();
        fragmentTransaction.replace(R.id.fragmentList, tecnologiasFragment, "TECNOLOGIA");
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
        position.add(fragmentType);
    }

    public void Multimedia() {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        MultimediaFragment multimediaFragment = new MultimediaFragment();
        fragmentTransaction.replace(R.id.fragmentList, multimediaFragment, "MULTIMADIA");
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
        position.add(fragmentType);
    }

    /**
     * Maps fragmentType to its fragment; any value outside 1 to 7 leaves the container unchanged.
     */
    public void MudaFragment() {

        // The case numbers must stay in the same order as the class list in onBackPressed, whose
        // index plus one yields these values again.
        switch (fragmentType) {

            case 1:
                Destaque();
                break;
            case 2:
                CaboVerde();
                break;
            case 3:
                Internacional();
                break;
            case 4:
                Moda();
                break;
            case 5:
                Curiosidade();
                break;
            case 6:
                Tecnologias();
                break;
            case 7:
                Multimedia();
                break;
        }
    }

    /**
     * Returns true when any network reported as WIFI or MOBILE is connected, with type names
     * compared case-insensitively. Other types never make it true, and an empty array gives false.
     */
    private boolean haveNetworkConnection() {
        boolean haveConnectedWifi = false;
        boolean haveConnectedMobile = false;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
        for (NetworkInfo ni : netInfo) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                if (ni.isConnected()) haveConnectedWifi = true;
            if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                if (ni.isConnected()) haveConnectedMobile = true;
        }
        return haveConnectedWifi || haveConnectedMobile;
    }


    /**
     * Back first undoes fragment transactions one at a time, and the activity closes once only the
     * first category's transaction is left. fragmentType then names the category shown again, so
     * the already-shown check in the click handlers compares against it.
     */
    @Override
    public void onBackPressed() {

        // The entry committed from onCreate counts here, so a count above 1 means at least one
        // category change can still be undone.
        if (getFragmentManager()
                .getBackStackEntryCount() > 1) {

            // popBackStackImmediate finishes the pop before returning, so findFragmentById below
            // already sees the restored fragment; the asynchronous popBackStack would still find
            // the old one.
            getFragmentManager().popBackStackImmediate();
            // The list order mirrors MudaFragment's cases, so indexOf plus one gives the category
            // number: a restored ModaFragment has index 3 and gives 4. A class missing from the
            // list gives -1 + 1 = 0, which no handler matches, so the next button click always
            // switches.
            fragmentType = Arrays.<Class<?>>asList(Destaque_fragment.class, CaboVerdeFragment.class,
                    InternacionalFragment.class, ModaFragment.class, CuriosidadeFragment.class,
                    TecnologiasFragment.class, MultimediaFragment.class)
                    .indexOf(getFragmentManager().findFragmentById(R.id.fragmentList).getClass()) + 1;
        } else {
            // Popping the last entry would leave the container empty, so the activity is ended
            // instead.
            finish();
        }
    }
}
