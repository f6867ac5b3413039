/*
 * Phone-side configuration screen for a watch face: it reads the watch's stored configuration and
 * sends single-setting changes back to it. onStart connects the Wearable client, and onConnected
 * fetches the config data item for the peer named in the launch intent. onResult hands that item,
 * or null, to setUpAllPickers, which fills the spinners, check boxes and color picker, attaches
 * the spinner listeners and finally sets isSyncAllowed. After that, each user change goes out
 * through a sendConfigUpdateMessage overload as a one-key message. The weather switch and interval
 * are kept in shared preferences and drive AlarmsHelper.
 */
package com.bradetra.watchface_stealth360;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.SaturationBar;
import com.larswerkman.holocolorpicker.ValueBar;

public class CompanionConfigActivity extends Activity
        implements ColorPicker.OnColorChangedListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        ResultCallback<DataApi.DataItemResult> {
    private static final String TAG = "FlipWatchFaceConfig";

    /**
     * DataMap keys, used both when reading the config data item in onResult and when sending
     * messages to the watch.
     */
    private static final String KEY_OKG_POS = "OKG_POS";
    private static final String KEY_CARD = "CARD_FORM";
    private static final String KEY_COLOR = "LEAD_COLOR";
    private static final String KEY_TEXT_COLOR = "TEXT_COLOR";
    private static final String KEY_LEFT_ARC = "LEFT_ARC";
    private static final String KEY_RIGHT_ARC = "RIGHT_ARC";
    private static final String KEY_ALPHA_TEXT = "ALPHA_TEXT";
    private static final String KEY_TRANSLUCENT = "TRANSLUCENT_CARDS";
    private static final String KEY_SWEEPING = "SWEEPING_SECS";
    private static final String KEY_DIMMODE = "DIM_MODE";
    /**
     * Used as the data item path in onConnected and as the message path in every send.
     */
    private static final String PATH_WITH_FEATURE = "/watch_face_config/watch";

    /**
     * Injected by ButterKnife and looked up again in onCreate; onColorChanged copies its color
     * into mColor.
     */
    @InjectView(R.id.picker) ColorPicker picker;

    /**
     * Lead color as an ARGB int. The picker, the hex dialog and setUpAllPickers update it, but it
     * reaches the watch only when onClickSync runs.
     */
    private int mColor;
    private int mBGColor;

    private GoogleApiClient mGoogleApiClient;
    /**
     * Node id of the watch, taken from the launch intent. While it is null, every send is skipped
     * and onConnected shows the no-device dialog.
     */
    private String mPeerId;
    @InjectView(R.id.swSweep) CheckBox swSweep;
    @InjectView(R.id.swTranslucent) CheckBox swTranslucent;
    @InjectView(R.id.swWeather) CheckBox swWeather;
    @InjectView(R.id.swCels) CheckBox swCels;
    boolean isTranslucent;
    boolean isSweep;
    /**
     * False until setUpAllPickers finishes, so the weather and interval handlers don't start or
     * stop downloads while saved values are being restored.
     */
    private boolean isSyncAllowed;
    private boolean isWeather;
    private boolean isWeatherCels;

    @OnClick(R.id.btnHexColor)
    void setColorByHex() {
        // A valid entry updates mColor and the picker, but nothing is sent until onClickSync.
        PromptDialog dlg = new PromptDialog(this, R.string.chose_color, R.string.chose_color_info, true, mColor) {
            @Override
            public boolean onOkClicked(String input) {
                try {
                    // Color.parseColor throws IllegalArgumentException for text it can't parse,
                    // such as "red1". mColor then keeps its old value, and only a format hint is
                    // shown.
                    mColor = Color.parseColor(input);
                    picker.setColor(mColor);
                } catch (Exception e) {
                    Toast.makeText(CompanionConfigActivity.this, "Format #123456", Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        };
        dlg.show();
    }

    @OnClick(R.id.btnSynchronize)
    void onClickSync() {
        // Sends only the lead color, because every other setting is sent when it changes. The
        // toast still appears when there is no peer and nothing was sent.
        sendConfigUpdateMessage(KEY_COLOR, mColor);
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.synced), Toast.LENGTH_SHORT).show();
    }

    @OnCheckedChanged(R.id.swSweep)
    void onCheckedSweep(boolean val) {
        // This also runs when setUpAllPickers calls setChecked with a changed value, so the
        // restored value is sent back to the watch.
        isSweep = val;
        sendConfigUpdateMessage(KEY_SWEEPING, isSweep);
    }

    @OnCheckedChanged(R.id.swTranslucent)
    void onCheckedTranslucentCard(boolean val) {
        isTranslucent = val;
        sendConfigUpdateMessage(KEY_TRANSLUCENT, isTranslucent);
    }

    @OnCheckedChanged(R.id.swWeather)
    void onCheckedWeather(boolean val) {
        // Weather stays on the phone: the value is stored in preferences, not sent. Downloads
        // start or stop only once isSyncAllowed is true, so the restore in setUpAllPickers does
        // not trigger them.
        isWeather = val;
        if (isSyncAllowed) {
            if (isWeather) {
                AlarmsHelper.startWeatherDownloading(getApplicationContext());
            } else {
                AlarmsHelper.stopWeatherDownloading(getApplicationContext());
            }
        }

        // commit writes synchronously; setUpAllPickers reads this key back on the next load.
        SharedPreferences p = getSharedPreferences("watch_settings", MODE_PRIVATE);
        SharedPreferences.Editor e = p.edit();
        e.putBoolean("watch_is_weather_enabled", val);
        e.commit();
    }

    @OnCheckedChanged(R.id.swCels)
    void onCheckedTempCels(boolean val) {
        isWeatherCels = val;
        // Sent under a literal key; setUpAllPickers restores it from the same key.
        sendConfigUpdateMessage("watch_weather_iscels", isWeatherCels);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set up UI components.
        setContentView(R.layout.activity_watch_face_config);

        // Must follow setContentView, since the injector finds the views in the inflated layout.
        // It also attaches the check box listeners that setUpAllPickers later triggers.
        ButterKnife.inject(this);

        // Without this extra, mPeerId stays null and the screen cannot reach a watch.
        mPeerId = getIntent().getStringExtra("android.support.wearable.watchface.extra.PEER_ID");

        // Built here but connected in onStart and disconnected in onStop, so it is connected only
        // between those calls.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Wearable.API)
                .build();

        picker = (ColorPicker) findViewById(R.id.picker);
        SaturationBar saturationBar = (SaturationBar) findViewById(R.id.saturationbar);
        ValueBar valueBar = (ValueBar) findViewById(R.id.valuebar);
        picker.addSaturationBar(saturationBar);
        picker.addValueBar(valueBar);

        DateFormat.is24HourFormat(getApplicationContext());

        // To save the new value of the current color to the color history, call getColor()
        // on the ColorPicker:
        picker.setOldCenterColor(picker.getColor());

        picker.setOnColorChangedListener(this);

        picker.setShowOldCenterColor(false);

        Button btnJose = (Button) findViewById(R.id.btnJose);
        Button btnMarcin = (Button) findViewById(R.id.btnMarcin);

        // Opens a store search page. FLAG_ACTIVITY_NEW_TASK is required because the intent is
        // started from the application context rather than from the activity.
        btnJose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:Example%20Publisher%20One"));
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(i);
            }
        });

        btnMarcin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:Example%20Publisher%20Two"));
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(i);
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        // The client is connected only between onStart and onStop, so disconnect runs only if it
        // is still connected.
        if (null != mGoogleApiClient && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
        super.onStop();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onConnected: " + connectionHint);
        }

        if (null != mPeerId) {
            // The authority is the peer node id, so getDataItem asks for the item that node stored
            // at PATH_WITH_FEATURE.
            Uri uri = new Uri.Builder()
                    .scheme(PutDataRequest.WEAR_URI_SCHEME)
                    .path(PATH_WITH_FEATURE)
                    .authority(mPeerId)
                    .build();

            Wearable.DataApi.getDataItem(mGoogleApiClient, uri)
                    .setResultCallback(this);
        } else {
            displayNoConnectedDeviceDialog();
        }
    }

    // Result to get the config data item (could be null)
    @Override
    public void onResult(DataApi.DataItemResult dataItemResult) {
        // A failed fetch and a missing item are handled alike: setUpAllPickers treats a null
        // config as "use every default".
        if (dataItemResult.getStatus().isSuccess() && dataItemResult.getDataItem() != null) {
            DataItem configDataItem = dataItemResult.getDataItem();
            DataMapItem dataMapItem = DataMapItem.fromDataItem(configDataItem);
            DataMap config = dataMapItem.getDataMap();
            setUpAllPickers(config);
        } else {
            setUpAllPickers(null);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Only logged, and only when DEBUG logging is enabled for TAG; no retry is made here.
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onConnectionSuspended: " + cause);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onConnectionFailed: " + result);
        }
    }

    /**
     * Shown when the launch intent had no peer id. It cannot be cancelled, and its button only
     * closes it. setUpAllPickers does not run in that case, so the controls keep their layout
     * state.
     */
    private void displayNoConnectedDeviceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String messageText = getResources().getString(R.string.title_no_device_connected);
        String okText = getResources().getString(R.string.ok_no_device_connected);

        builder.setMessage(messageText)
                .setCancelable(false)
                .setPositiveButton(okText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Order matters. Each spinner gets its selection before its listener, and isSyncAllowed is set
     * last. The spinners can still report their first selection after layout. The color spinners
     * skip that report; the others echo their values to the watch.
     */
    private void setUpAllPickers(DataMap config) {

        // Weather settings live only on the phone, in the "watch_settings" preferences. An
        // interval that was never stored defaults to 2.
        SharedPreferences p = getSharedPreferences("watch_settings", MODE_PRIVATE);
        int iInterval = p.getInt("watch_interval_wea_key", 2);

        // Set default values for configuration options
        setUpColorPickerSelection(R.id.mainColor, KEY_COLOR, config, "#d70c0c");
        // The listener records the position set just before it, so the selection must come first.
        setUpColorPickerListener(R.id.mainColor, KEY_COLOR);

        setUpColorPickerSelection(R.id.textColor, KEY_TEXT_COLOR, config, "#CBCCD1");
        setUpColorPickerListener(R.id.textColor, KEY_TEXT_COLOR);

        // KEY_OKG_POS, KEY_CARD and KEY_DIMMODE also go through the color setup methods, which
        // branch on the key. For these keys the arg passed here is not read.
        setUpColorPickerSelection(R.id.okGoogle, KEY_OKG_POS, config, "top");
        setUpColorPickerListener(R.id.okGoogle, KEY_OKG_POS);

        setUpColorPickerSelection(R.id.cards, KEY_CARD, config, "short");
        setUpColorPickerListener(R.id.cards, KEY_CARD);

        setUpColorPickerSelection(R.id.dimMode, KEY_DIMMODE, config, "color");
        setUpColorPickerListener(R.id.dimMode, KEY_DIMMODE);

        // Arc and alpha options are matched by text, ignoring case. Every report from these
        // spinners is sent, including the first one after layout.
        setUpStringPickerSelection(R.id.swArcLeft, KEY_LEFT_ARC, config, "phone battery");
        setUpStringPickerListener(R.id.swArcLeft, KEY_LEFT_ARC);

        setUpStringPickerSelection(R.id.swArcRight, KEY_RIGHT_ARC, config, "watch battery");
        setUpStringPickerListener(R.id.swArcRight, KEY_RIGHT_ARC);

        setUpStringPickerSelection(R.id.swAlpha, KEY_ALPHA_TEXT, config, "standard");
        setUpStringPickerListener(R.id.swAlpha, KEY_ALPHA_TEXT);

        isSweep = config != null ? config.getBoolean(KEY_SWEEPING, false) : false;
        // The injector's listeners are already attached, so setChecked on a changed box runs its
        // handler. Sweep, translucent and Celsius are sent again, and the weather handler only
        // stores its value because isSyncAllowed is still false.
        swSweep.setChecked(isSweep);

        isTranslucent = config != null ? config.getBoolean(KEY_TRANSLUCENT, true) : true;
        swTranslucent.setChecked(isTranslucent);

        isWeatherCels = config != null ? config.getBoolean("watch_weather_iscels", false) : false;
        swCels.setChecked(isWeatherCels);

        isWeather = p.getBoolean("watch_is_weather_enabled", false);
        swWeather.setChecked(isWeather);

        setUpIntervalPickerSelection(R.id.swInterval, iInterval);
        setUpIntervalPickerListener(R.id.swInterval, "watch_interval_wea_key");

        // A missing config or key gives -1, which as an ARGB int is opaque white.
        mColor = config != null ? config.getInt(KEY_COLOR, -1) : -1 ;
        picker.setColor(mColor);

        // Set last, so any handler called during the restore above still sees false.
        isSyncAllowed = true;
    }

    /**
     * Selects the spinner entry that matches the stored value. If nothing matches, setSelection is
     * not called and the spinner keeps its current position. For KEY_COLOR and KEY_TEXT_COLOR, the
     * stored int is compared with each parsed entry of color_array_hex, and arg supplies the
     * default. The other keys compare strings against their own arrays, with fixed defaults.
     */
    private void setUpColorPickerSelection(int spinnerId, final String configKey, DataMap config, String arg) {
        if (configKey.equals(KEY_COLOR)) {
            int defaultColor = Color.parseColor(arg);
            int color = config != null ? config.getInt(configKey, defaultColor) : defaultColor;

            Spinner spinner = (Spinner) findViewById(spinnerId);
            String[] colorNames = getResources().getStringArray(R.array.color_array_hex);
            for (int i = 0; i < colorNames.length; i++) {
                // The comparison is between parsed ints, so hex entries that differ only in letter
                // case still match the stored color.
                if (Color.parseColor(colorNames[i]) == color) {
                    spinner.setSelection(i);
                    break;
                }
            }
        } else if (configKey.equals(KEY_TEXT_COLOR)) {
            int defaultColor = Color.parseColor(arg);
            int color = config != null ? config.getInt(configKey, defaultColor) : defaultColor;

            Spinner spinner = (Spinner) findViewById(spinnerId);
            String[] colorNames = getResources().getStringArray(R.array.color_array_hex);

            for (int i = 0; i < colorNames.length; i++) {
                if (Color.parseColor(colorNames[i]) == color) {
                    spinner.setSelection(i);
                    break;
                }
            }
        } else if (configKey.equals(KEY_OKG_POS)) {
            Spinner spinner = (Spinner) findViewById(spinnerId);
            String[] argNames = getResources().getStringArray(R.array.ok_google_arr);
            String val = config != null ? config.getString(configKey, "top") : "top";

            for (int i = 0; i < argNames.length; i++) {
                if (argNames[i].equals(val)) {
                    spinner.setSelection(i);
                    break;
                }
            }
        } else if (configKey.equals(KEY_CARD)) {
            Spinner spinner = (Spinner) findViewById(spinnerId);
            String[] argNames = getResources().getStringArray(R.array.cards_arr);
            String val = config != null ? config.getString(configKey, "short") : "short";

            for (int i = 0; i < argNames.length; i++) {
                if (argNames[i].equals(val)) {
                    spinner.setSelection(i);
                    break;
                }
            }
        } else if (configKey.equals(KEY_DIMMODE)) {
            Spinner spinner = (Spinner) findViewById(spinnerId);
            String[] argNames = getResources().getStringArray(R.array.dim_arr);
            String val = config != null ? config.getString(configKey, "color") : "color";

            for (int i = 0; i < argNames.length; i++) {
                if (argNames[i].equals(val)) {
                    spinner.setSelection(i);
                    break;
                }
            }
        }
    }

    /**
     * Attaches a listener that sends the spinner's choice. setUpPosition is read here, which is
     * why setUpAllPickers sets the selection before calling this method.
     */
    private void setUpColorPickerListener(int spinnerId, final String configKey) {
        Spinner spinner = (Spinner) findViewById(spinnerId);
        final int setUpPosition = spinner.getSelectedItemPosition();
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Each listener has its own flag, so only a spinner's first report can be treated as
            // the restore echo.
            private boolean isFirstReport = true;

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                // The first report of the position set from the watch's config is not the user's
                // choice. A color spinner does not send it, so a color that no entry matches stays
                // on the watch.
                boolean isSetUpReport = isFirstReport && pos == setUpPosition;
                isFirstReport = false;
                // Example: with setUpPosition 4, a first report at position 4 is skipped, while a
                // first report at 2, or any later report at 4, is sent.
                if ((configKey.equals(KEY_COLOR) || configKey.equals(KEY_TEXT_COLOR)) && !isSetUpReport) {
                    String colorName = (String) adapterView.getItemAtPosition(pos);

                    // Maps the displayed name to a fixed hex string; a name not listed keeps this
                    // initial value. The watch receives the int that parseColor returns.
                    String colorHex = "#FFFFFF";
                    if (colorName.equals("Light Blue")) {
                        colorHex = "#02a3d9";
                    } else if (colorName.equals("Teal")) {
                        colorHex = "#009688";
                    } else if (colorName.equals("Red")) {
                        colorHex = "#ed0e13";
                    } else if (colorName.equals("Purple")) {
                        colorHex = "#8e24aa";
                    } else if (colorName.equals("Amber")) {
                        colorHex = "#FFAB00";
                    } else if (colorName.equals("Light Green")) {
                        colorHex = "#64DD17";
                    } else if (colorName.equals("Pink")) {
                        colorHex = "#ec407a";
                    } else if (colorName.equals("White")) {
                        colorHex = "#FFFFFF";
                    } else if (colorName.equals("Beige")) {
                        colorHex = "#FFFBD1";
                    } else if (colorName.equals("Gold")) {
                        colorHex = "#bfa455";
                    }

                    sendConfigUpdateMessage(configKey, Color.parseColor(colorHex));
                } else if (configKey.equals(KEY_CARD) || configKey.equals(KEY_OKG_POS) || configKey.equals(KEY_DIMMODE)) {
                    String arg = (String) adapterView.getItemAtPosition(pos);
                    sendConfigUpdateMessage(configKey, arg);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Nothing to do here
            }
        });
    }


    /**
     * Each overload wraps one key in a new DataMap and sends its bytes as a message to the peer at
     * PATH_WITH_FEATURE. The pending result is not checked, and with no peer id nothing happens.
     * The config data item read in onConnected is never written here.
     */
    private void sendConfigUpdateMessage(String configKey, int color) {
        if (null != mPeerId) {
            DataMap config = new DataMap();
            config.putInt(configKey, color);
            byte[] rawData = config.toByteArray();
            Wearable.MessageApi.sendMessage(mGoogleApiClient, mPeerId, PATH_WITH_FEATURE, rawData);
        }
    }

    /**
     * Same as the int overload, for string options.
     */
    private void sendConfigUpdateMessage(String configKey, String arg) {
        if (null != mPeerId) {
            DataMap config = new DataMap();
            config.putString(configKey, arg);
            byte[] rawData = config.toByteArray();
            Wearable.MessageApi.sendMessage(mGoogleApiClient, mPeerId, PATH_WITH_FEATURE, rawData);
        }
    }

    /**
     * Same as the int overload, for on/off settings.
     */
    private void sendConfigUpdateMessage(String configKey, boolean isEnabled) {
        if (null != mPeerId) {
            DataMap config = new DataMap();
            config.putBoolean(configKey, isEnabled);
            byte[] rawData = config.toByteArray();
            Wearable.MessageApi.sendMessage(mGoogleApiClient, mPeerId, PATH_WITH_FEATURE, rawData);
        }
    }

    /**
     * Turns the stored hour count into its label and selects the entry with that label, ignoring
     * case. Counts other than 1, 2, 3 and 6 get no label of their own.
     */
    private void setUpIntervalPickerSelection(int spinnerId, int val) {
        Spinner spinner = (Spinner) findViewById(spinnerId);
        String[] argNames = getResources().getStringArray(R.array.int_arr);
        String check = "";

        if (val == 1) {
            check = getString(R.string.h1);
        } else if (val == 2) {
            check = getString(R.string.h2);
        } else if (val == 3) {
            check = getString(R.string.h3);
        } else if (val == 6) {
            check = getString(R.string.h6);
        }

        for (int i = 0; i < argNames.length; i++) {
            if (argNames[i].equalsIgnoreCase(check)) {
                spinner.setSelection(i);
                break;
            }
        }
    }

    /**
     * There is no first-report check. Every report, including the one after layout, stores the
     * interval. Once isSyncAllowed is true, it also calls start or stop on AlarmsHelper according
     * to isWeather.
     */
    private void setUpIntervalPickerListener(int spinnerId, final String configKey) {
        Spinner spinner = (Spinner) findViewById(spinnerId);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                SharedPreferences p = getSharedPreferences("watch_settings", MODE_PRIVATE);
                SharedPreferences.Editor e = p.edit();
                String value = (String) adapterView.getItemAtPosition(pos);
                // A label that matches none of h1, h2, h3 or h6 stores 2. Example: choosing the h3
                // label stores 3 under configKey.
                int iv = 2;
                if (value.equalsIgnoreCase(getString(R.string.h1))) {
                    iv = 1;
                } else if (value.equalsIgnoreCase(getString(R.string.h2))) {
                    iv = 2;
                } else if (value.equalsIgnoreCase(getString(R.string.h3))) {
                    iv = 3;
                } else if (value.equalsIgnoreCase(getString(R.string.h6))) {
                    iv = 6;
                }
                e.putInt(configKey, iv);
                e.commit();

                if (isSyncAllowed) {
                    if (isWeather){
                        AlarmsHelper.startWeatherDownloading(getApplicationContext());
                    } else {
                        AlarmsHelper.stopWeatherDownloading(getApplicationContext());
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Nothing to do here
            }
        });
    }



    /**
     * Both arc spinners use arc_arr; only KEY_ALPHA_TEXT switches to alpha_arr. Example: with no
     * config, swArcRight looks for "watch battery" in arc_arr and keeps its position if no entry
     * equals it, ignoring case.
     */
    private void setUpStringPickerSelection(int spinnerId, String configKey, DataMap config, String val) {
        Spinner spinner = (Spinner) findViewById(spinnerId);
        String[] argNames = getResources().getStringArray(R.array.arc_arr);
        if (configKey.equals(KEY_ALPHA_TEXT)) {
            argNames = getResources().getStringArray(R.array.alpha_arr);
        }

        String opt = config != null ? config.getString(configKey, val) : val;
        for (int i = 0; i < argNames.length; i++) {
            if (argNames[i].equalsIgnoreCase(opt)) {
                spinner.setSelection(i);
                break;
            }
        }
    }

    /**
     * Sends the selected text on every report, with no first-report check.
     */
    private void setUpStringPickerListener(int spinnerId, final String configKey) {
        Spinner spinner = (Spinner) findViewById(spinnerId);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                String optionSelected = (String) adapterView.getItemAtPosition(pos);
                sendConfigUpdateMessage(configKey, optionSelected);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Nothing to do here
            }
        });
    }

    @Override
    public void onColorChanged(int color) {
        // Reads the picker's getColor instead of using the color argument.
        mColor = picker.getColor();
    }
}
