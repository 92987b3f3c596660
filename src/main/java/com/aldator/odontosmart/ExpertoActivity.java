/*
 * Builds the three-tab expert screen. onCreate reads the Facebook id and the user's name from the
 * launching intent, and a FragmentPagerAdapter creates the experts, history and community
 * fragments with those values. HistorialFragment posts the app credentials and Facebook id to
 * obtenerSesiones, turns each area in the answer into a list row, and opens HistorialDetalle for
 * the tapped area. A network failure shows a dialog whose button repeats the same request.
 */
package com.aldator.odontosmart;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * "Pregúntale a un Experto": the experts, the user's history by area and the community, in tabs.
 * Started by fragmentMenu1 with "app.data" (the obtenerSesiones answer), "data_logos" (the menu
 * data, which holds the user's "nombre") and "id_facebook".
 */
public class ExpertoActivity extends AppCompatActivity {

    private String nameUser;
    private String id_facebook;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_experto);

        Intent intent = getIntent();
        id_facebook = intent.getStringExtra("id_facebook");
        try {
            // If "data_logos" is not a JSON object or has no "nombre", the name falls back to an
            // empty string, so ExpertosFragment still gets a non-null name.
            nameUser = new JSONObject(intent.getStringExtra("data_logos")).getString("nombre");
        } catch (JSONException e) {
            e.printStackTrace();
            nameUser = "";
        }

        ViewPager viewPager = findViewById(R.id.viewpagerExperto);
        viewPager.setAdapter(new PestanasAdapter(getSupportFragmentManager()));
        TabLayout tabLayout = findViewById(R.id.tabsExperto);
        // The tab titles come from getPageTitle of the adapter set on the pager just above.
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Only the visible tab is resumed, so each tab asks the server when it is shown.
     */
    private class PestanasAdapter extends FragmentPagerAdapter {

        PestanasAdapter(FragmentManager fm) {
            // Each fragment comes from getItem, which builds it with the values read in onCreate.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions 0 and 1 map to named fragments. Every other position, which with a count
            // of 3 means only 2, gets the community tab.
            switch (position) {
                case 0:
                    return ExpertosFragment.newInstance(nameUser, id_facebook);
                case 1:
                    return HistorialFragment.newInstance(id_facebook);
                default:
                    return ExpComunidadFragment.newInstance(id_facebook);
            }
        }

        @Override
        public int getCount() {
            // Must stay in step with the cases in getItem and getPageTitle, which both send every
            // position past 1 to the community tab.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "Expertos";
                case 1:
                    return "Historial";
                default:
                    return "Comunidad";
            }
        }
    }

    /**
     * The user's history: one row per area of "historial" ({"nombre", "chats": [...]}) with its
     * number of chats. A row opens HistorialDetalle with that area's chats. fragmentMenu1 drops
     * "historial" from the answer it passes on, so the tab asks obtenerSesiones itself on every
     * resume, as ExpComunidadFragment does.
     */
    public static class HistorialFragment extends Fragment {

        /**
         * Argument key for the Facebook id. newInstance stores the id under it, and both the
         * request and the detail intent read it back.
         */
        private static final String ID_FACEBOOK = "id_facebook";
        /**
         * Created on the first request and reused by later resumes and retries, so each fragment
         * instance has one queue.
         */
        private RequestQueue requestQueue;

        /**
         * The id travels in the arguments Bundle rather than a field, so a recreated fragment
         * still has it.
         */
        public static HistorialFragment newInstance(String id_facebook) {
            HistorialFragment fragment = new HistorialFragment();
            Bundle args = new Bundle();
            args.putString(ID_FACEBOOK, id_facebook);
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * Fragment recreation needs this public no-argument constructor. Arguments are restored
         * separately.
         */
        public HistorialFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The whole view is a bare ListView, which is why the response handler can cast
            // getView() straight to ListView.
            return new ListView(getActivity());
        }

        @Override
        public void onResume() {
            super.onResume();
            consultarHistorial();
        }

        private void consultarHistorial() {
            HelperApp helper = new HelperApp();
            Map<String, String> params = new HashMap<String, String>();
            params.put("usuario", helper.getUsuarioPost());
            params.put("password", helper.getClaveAppPost());
            params.put("id_facebook", getArguments().getString(ID_FACEBOOK));
            params.put("version", "2");
            if (requestQueue == null) requestQueue = Volley.newRequestQueue(getActivity());
            requestQueue.add(new JsonObjectRequest(Request.Method.POST, helper.getHost() + "obtenerSesiones",
                    new JSONObject(params), new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // The answer can arrive after the fragment has left its activity. The isAdded
                    // check stops getActivity() and getView() from being used then.
                    if (!isAdded()) return;
                    mostrarHistorial((ListView) getView(), response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (!isAdded()) return;
                    // Same "¡Ups!" dialog as the other tabs; "Reintentar" repeats the request.
                    new AlertDialog.Builder(getActivity()).setMessage("Error fm02, compruebe su conexión a internet")
                            .setNegativeButton("Reintentar", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    // The retry calls the same method, so it rebuilds the
                                    // parameters and reuses the fragment's queue.
                                    consultarHistorial();
                                }
                            }).setTitle("¡Ups!").create().show();
                }
            }));
        }

        private void mostrarHistorial(ListView lv, JSONObject response) {
            // A final local copy, so the click listener can put the id into each detail intent.
            final String id_facebook = getArguments().getString(ID_FACEBOOK);
            try {
                // If "historial" is missing, or an entry lacks "nombre" or "chats", the
                // JSONException is caught and no new adapter is set. The list keeps whatever it
                // showed before.
                final JSONArray historial = response.getJSONArray("historial");
                ContenidoListViewPestanaExperto2[] items = new ContenidoListViewPestanaExperto2[historial.length()];
                for (int i = 0; i < historial.length(); i++) {
                    JSONObject area = historial.getJSONObject(i);
                    // Each row gets the area name and the size of its "chats" array. An area with
                    // three chats shows 3.
                    items[i] = new ContenidoListViewPestanaExperto2(area.getString("nombre"), area.getJSONArray("chats").length(), 0);
                }
                lv.setAdapter(new AdaptadorListViewPestExp2(getActivity(), R.layout.listview_expertos_2, items));
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        try {
                            // Rows were built in the same order as historial, one per area, so the
                            // clicked position is also the area's index.
                            JSONObject area = historial.getJSONObject(position);
                            Intent intent = new Intent(getActivity(), HistorialDetalle.class);
                            // HistorialDetalle receives the area's chats as JSON text, together
                            // with the area name and the Facebook id.
                            intent.putExtra("data", area.getJSONArray("chats").toString());
                            intent.putExtra("especialidad", area.getString("nombre"));
                            intent.putExtra("id_facebook", id_facebook);
                            startActivity(intent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
