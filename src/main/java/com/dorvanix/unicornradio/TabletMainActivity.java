package com.dorvanix.unicornradio;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.ui.NetworkImageView;
import com.dorvanix.unicornradio.adapters.MenuAdapter;
import com.dorvanix.unicornradio.ads.AdBannerView;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.dataclass.AppSetup;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.fragments.MenuFragment;
import com.dorvanix.unicornradio.fragments.MosaicFragment;
import com.dorvanix.unicornradio.fragments.RadioPlayerFragment;
import com.dorvanix.unicornradio.fragments.SettingsFragment;

import org.json.JSONObject;

/**
 * Tablet main screen: menu list on the left, the chosen screen in mainFrameLayout, the player
 * always on the right and the station mosaic as a panel shown over the screen.
 */
public class TabletMainActivity extends AppCompatActivity implements RadioPlayerFragment.RadioInterface,
        AdapterView.OnItemClickListener, View.OnClickListener {

    RadioPlayerFragment radioPlayerFragment;
    MenuAdapter menuAdapter;
    View mosaicFrameLayout;
    NetworkImageView stationImageView;
    SweetAlertDialog progressDialog;
    AdBannerView adBannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tablet_main_layout);
        mosaicFrameLayout = findViewById(R.id.tabletMosaicFrameLayout);
        stationImageView = (NetworkImageView) findViewById(R.id.tabletStationImageView);
        View mosaicButton = findViewById(R.id.tabletMosaicImageButton);
        mosaicButton.setOnClickListener(this);
        mosaicButton.setVisibility(AppSetup.isMosaic() ? View.VISIBLE : View.GONE);
        adBannerView = PhoneMainActivity.requestBanner(this);

        if (savedInstanceState == null) {
            radioPlayerFragment = new RadioPlayerFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("position", getIntent().getIntExtra("position", 0));
            radioPlayerFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.tabletPlayerFrameLayout, radioPlayerFragment, RadioPlayerFragment.class.getSimpleName())
                    .replace(R.id.tabletMosaicFrameLayout, new MosaicFragment(), MosaicFragment.class.getSimpleName())
                    .commit();
            getFragmentManager().beginTransaction().replace(R.id.tabletMenuFrameLayout, new MenuFragment()).commit();
        } else {
            radioPlayerFragment = (RadioPlayerFragment) getSupportFragmentManager()
                    .findFragmentByTag(RadioPlayerFragment.class.getSimpleName());
        }
        radioPlayerFragment.setRadioInterface(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        menuAdapter = PhoneMainActivity.fillMenuList(this, R.id.tabletMenuFrameLayout, this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = menuAdapter.getItem(position);
        Fragment fragment;
        if (item instanceof JSONObject) {
            fragment = PhoneMainActivity.newCustomTabFragment((JSONObject) item);
        } else if (PhoneMainActivity.openMenuAction(this, (String) item)) {
            return;
        } else {
            fragment = PhoneMainActivity.newMenuFragment((String) item);
        }
        if (fragment != null) {
            openScreen(fragment);
        }
    }

    /**
     * Shows the screen in mainFrameLayout in place of the menu screen before it.
     */
    private void openScreen(Fragment fragment) {
        mosaicFrameLayout.setVisibility(View.GONE);
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.popBackStack("MENU_STACK", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fragmentManager.beginTransaction().addToBackStack("MENU_STACK")
                .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right,
                        R.anim.slide_out_right)
                .replace(R.id.mainFrameLayout, fragment, fragment.getClass().toString()).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The screens leave the items alone on tablets: only the settings item shows.
        PhoneMainActivity.inflateSettingsMenu(this, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            openScreen(new SettingsFragment());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        showHideMosaic();
    }

    public void showHideMosaic() {
        mosaicFrameLayout.setVisibility(mosaicFrameLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    public RadioPlayerFragment getRadioPlayerFragment() {
        return radioPlayerFragment;
    }

    @Override
    public void changeRadioImage(JSONObject jsonObject) {
        // Same order as the phone banner: thumb_360, bg_image, then the design logo.
        String logoUrl = jsonObject.optString("thumb_360");
        if (logoUrl.isEmpty()) {
            logoUrl = jsonObject.optString("bg_image");
        }
        if (logoUrl.isEmpty()) {
            logoUrl = Desing.logoBanner();
        }
        stationImageView.setImageUrl(logoUrl.replace(" ", "%20"), AppController.getInstance().getImageLoader());
    }

    @Override
    public void showDialog() {
        if (progressDialog == null) {
            progressDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
            progressDialog.setTitleText(getString(R.string.loading));
            progressDialog.setCancelable(true);
        }
        progressDialog.show();
    }

    @Override
    public void hideDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        adBannerView.onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (radioPlayerFragment.isVisible() && radioPlayerFragment.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (radioPlayerFragment.isVisible() && radioPlayerFragment.onKeyUp(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
