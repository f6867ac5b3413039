/*
 * An Android service that, on each start, connects to the Wearable API, finds the device location
 * and downloads the current weather from an OpenWeather-style endpoint on a background task. The
 * location comes from up to three sources: a low-power reactive request, then a balanced-accuracy
 * one, then a GPS fallback. Each usable fix calls checkWeather, and a static flag keeps more than
 * one download from running at once. When the download finishes, onPostExecute either stores the
 * weather in shared preferences and sends it as a DataMap message to every connected node, or
 * stops the service. Sunrise and sunset live in static fields that the download writes and the
 * send reads.
 */
package com.bradetra.watchface_stealth360;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.charmas.android.reactivelocation.ReactiveLocationProvider;

import rx.functions.Action1;

public class WeatherServiceStart extends Service implements
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener,
		ResultCallback<DataApi.DataItemResult> {

	private static final String TAG = "WatchFaceService";

	private GoogleApiClient mGoogleApiClient;

	public static final String ENGLISH_KEY = "watch_english_lang";

	/**
	 * Temperature parsed by the most recent download; onPostExecute sends only when it is above
	 * zero.
	 */
	private float mTempOrg;

	/**
	 * Static, so it is shared by every instance in the process. checkWeather sets it and
	 * onPostExecute clears it, so at most one download task runs at a time.
	 */
	private static boolean isDownloadingWeather;

	Location mLocation;

	private static final String WEATHER_TEMP = "watch_weather_temp";
	private static final String WEATHER_DESC = "watch_weather_desc";
	private static final String WEATHER_SHORT = "watch_weather_short_desc";
	private static final String WEATHER_ICON = "watch_weather_icon";

	private static final String WEATHER_LOC = "watch_weather_loc";
	private static final String WEATHER_WHEN = "watch_weather_when";
	private static final String WEATHER_SUNRISE = "watch_weather_sunrise";
	private static final String WEATHER_SUNSET = "watch_weather_sunset";

	private SharedPreferences mPrefs;

	private static final String SETTINGS_KEY = "watch_settings";

	/**
	 * Written by doInBackground as epoch milliseconds (the server's seconds times 1000); a failed
	 * parse leaves the values from an earlier download.
	 */
	private static long sunrise, sunset;

	private static final String PATH_WITH_FEATURE = "/watch_face_config/watch";

	private boolean isLockChecked;

	@Override
	public void onCreate() {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		disconnectFromWear();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startid) {
		// The client must be built before any send, because sendWeatherDataToWatch does nothing
		// when mGoogleApiClient is null.
		connectToWear();

		mPrefs = getSharedPreferences(SETTINGS_KEY, MODE_PRIVATE);

		ReactiveLocationProvider locationProvider = new ReactiveLocationProvider(
				getApplication());

		LocationRequest locationRequest = LocationRequest.create()
				.setPriority(LocationRequest.PRIORITY_LOW_POWER)
				.setNumUpdates(1).setInterval(10000).setFastestInterval(5000);

		// The callback runs when a fix arrives. A fix whose latitude or longitude is exactly zero
		// is treated as empty and does not start a download.
		locationProvider.getUpdatedLocation(locationRequest).subscribe(
				new Action1<Location>() {

					@Override
					public void call(Location location) {
						mLocation = location;

						if (mLocation != null
								&& (mLocation.getLatitude() != 0 && mLocation
										.getLongitude() != 0)) {
							Log.d(TAG,
									"Loc " + mLocation.toString());
							checkWeather();
						} else {
							Log.d(TAG, "Loc EMPTY 1");
						}
					}
				});

		// Checked straight after subscribing, so it sees whatever mLocation holds at this moment.
		// Without a usable fix, a second, balanced-accuracy request is started; both requests may
		// call checkWeather, and the static flag drops a second, overlapping call.
		if (mLocation == null
				|| (mLocation != null && !(mLocation.getLatitude() != 0 && mLocation
						.getLongitude() != 0))) {

			locationRequest = LocationRequest.create()
					.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
					.setNumUpdates(1).setInterval(10000)
					.setFastestInterval(5000);

			locationProvider.getUpdatedLocation(locationRequest).subscribe(
					new Action1<Location>() {

						@Override
						public void call(Location location) {
							mLocation = location;

							if (mLocation != null
									&& (mLocation.getLatitude() != 0.0 && mLocation
											.getLongitude() != 0.0)) {
								Log.d(TAG, "Loc "
										+ mLocation.toString());
								checkWeather();
							} else {
								Log.d(TAG, "Loc EMPTY 2");
							}
						}
					});
		}

		// This test treats a location as empty only when both coordinates are zero, unlike the two
		// callbacks, which reject a location when either coordinate is zero.
		if (mLocation == null
				|| (mLocation != null && (mLocation.getLatitude() == 0.0 && mLocation
						.getLongitude() == 0.0))) {
			GPSTracker gps = new GPSTracker(this);

			// check if GPS enabled
			if (gps.canGetLocation()) {

				mLocation = gps.getLocaionObj();
				if (mLocation != null) {
					Runnable runnable = new Runnable() {

						@Override
						public void run() {
							checkWeather();
						}
					};
					// The weather check runs 5250 ms later on this thread's handler rather than at
					// once.
					new Handler().postDelayed(runnable, 5250L);

				} else {
					Log.d(TAG, "Loc EMPTY 3");
				}
			}
		}

		// The system does not restart the service on its own if it is killed; a new start command
		// is needed.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}

	/**
	 * Returns latitude then longitude as strings; with no location both are "0.0", which is still
	 * sent to the server.
	 */
	private String[] getLocationFromDevice() {
		double latitude = 0;
		double longitude = 0;

		if (mLocation != null) {
			latitude = mLocation.getLatitude();
			longitude = mLocation.getLongitude();

			Log.v(TAG, "location to weather: " + longitude + ", " + latitude);
		} else {
			// LOCATION NOT ENABLED
			Log.v(TAG, "location not enabled");
		}

		// For example, a latitude of 52.5 and a longitude of 13.4 give {"52.5", "13.4"}.
		return new String[] { "" + latitude, "" + longitude };
	}

	private void sendWeatherDataToWatch(String shortDesc, String desc,
			float temp, String icon, String loc) {

		if (mGoogleApiClient != null) {
			final SharedPreferences p = getSharedPreferences(SETTINGS_KEY,
					MODE_PRIVATE);
			SharedPreferences.Editor editor = p.edit();
			// Preferences keep the truncated integer (21.7 becomes 21), while the message carries
			// the full float.
			int lTemp = (int) temp;
			editor.putInt(WEATHER_TEMP, lTemp);
			editor.putString(WEATHER_DESC, desc);
			editor.putString(WEATHER_SHORT, shortDesc);
			editor.putString(WEATHER_ICON, icon);

			editor.putString(WEATHER_LOC, loc);
			editor.putString(WEATHER_WHEN, getNow());
			editor.commit();

			final DataMap config = new DataMap();
			config.putString(WEATHER_DESC, desc);
			config.putString(WEATHER_SHORT, shortDesc);
			config.putFloat(WEATHER_TEMP, temp);
			config.putString(WEATHER_ICON, icon);
			config.putString(WEATHER_LOC, loc);
			config.putLong(WEATHER_SUNSET, sunset);
			config.putLong(WEATHER_SUNRISE, sunrise);

			Log.v(TAG, "Sending Wearher: " + config + " " + getNow());

			final byte[] rawData = config.toByteArray();
			// Node lookup is asynchronous. With no connected nodes nothing is sent, but the
			// preferences and the broadcast below are still written.
			Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).setResultCallback(
					new ResultCallback<NodeApi.GetConnectedNodesResult>() {
						@Override
						public void onResult(NodeApi.GetConnectedNodesResult getConnectedNodesResult) {
							Log.v(TAG, "MSG W - 2 Found weather Sending to Watch Info = " + temp + " " + desc + " " + getNow());
							List<Node> nodes = getConnectedNodesResult.getNodes();
							for (Node node : nodes) {
								Wearable.MessageApi.sendMessage(
										mGoogleApiClient, node.getId(), PATH_WITH_FEATURE,
										rawData);
							}
						}
					}
			);

			getApplicationContext().sendBroadcast(
					new Intent("watch_weather_sent"));
			Runnable runnable = new Runnable() {

				@Override
				public void run() {
					stopSelf();
				}
			};
			// The stop is delayed because onDestroy disconnects the client, and the node callback
			// above may not have sent yet.
			new Handler().postDelayed(runnable, 5250L);

			isLockChecked = false;
		}
	}

	/**
	 * Each start releases the previous client and builds a new one. connect() returns before the
	 * connection is made, and messages are sent through this client.
	 */
	private void connectToWear() {
		disconnectFromWear();
		mGoogleApiClient = new GoogleApiClient.Builder(getApplicationContext())
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).addApi(Wearable.API)
				.build();
		mGoogleApiClient.connect();
	}

	private void disconnectFromWear() {
		// A client that is still connecting is not disconnected here; connectToWear simply
		// replaces the reference.
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			mGoogleApiClient.disconnect();
		}
	}

	private void checkWeather() {
		Log.v(TAG, "Check Wearher: start async");
		// A call that arrives while a download is running is dropped, not queued.
		if (!isDownloadingWeather) {
			isDownloadingWeather = true;
			new DownloadWeatherAsyncTask().execute();
		}
	}

	/**
	 * Returns the localized "last update" label followed by the current local time. A German
	 * default locale gets a day-first date.
	 */
	private String getNow() {
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		if (Locale.getDefault().getLanguage().equals("de")) {
			dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
		}
		String dateText = dateFormat.format(cal.getTime());

		String info = this.getResources().getString(R.string.last_wea_upd);

		info += " " + dateText;

		return info;
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		if (Log.isLoggable(TAG, Log.DEBUG)) {
			Log.d(TAG, "onConnected: " + connectionHint);
		}
	}

	@Override
	public void onResult(DataApi.DataItemResult dataItemResult) {
		if (dataItemResult.getStatus().isSuccess()) {
			if (dataItemResult.getDataItem() != null) {
				DataItem configDataItem = dataItemResult.getDataItem();
				DataMapItem dataMapItem = DataMapItem
						.fromDataItem(configDataItem);
				dataMapItem.getDataMap();
			}
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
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

	private void displayNoConnectedDeviceDialog() {
		Context ctx = getApplicationContext();
		String messageText = ctx.getResources().getString(
				R.string.title_no_device_connected);

		Log.v(TAG, "displayNoConnectedDeviceDialog: " + messageText);
	}

	/**
	 * Field initializers run when checkWeather creates the task, so geoLocData captures mLocation
	 * at that moment, not when the request is made.
	 */
	public class DownloadWeatherAsyncTask extends AsyncTask<String, String, String> {

		String description, description_short, icon;
		String location;
		String temperature;
		String main;

		String args;
		String[] geoLocData = getLocationFromDevice();
		String yourJsonStringUrl = "";
		JSONArray dataJsonArr = null;
		String hSunrise, hSunset;

		@Override
		protected void onPreExecute() {
			// A temperature from an earlier download of this service is not sent again.
			mTempOrg = 0;

			// For example, geoLocData {"52.5", "13.4"} gives "lat=52.5&lon=13.4".
			args = "lat=" + geoLocData[0] + "&lon=" + geoLocData[1];

			// The server base can be overridden in preferences; the path, the coordinates and the
			// device language code are appended to it.
			yourJsonStringUrl = mPrefs.getString("watch_weather_server",
					"https://api.openweathermap.org") + "/data/2.5/weather?"
					+ args + "&lang=" + Locale.getDefault().getLanguage();

		}

		@Override
		protected String doInBackground(String... arg0) {

			Tools.initShorts();

			try {

				final SharedPreferences p = getSharedPreferences(
						SETTINGS_KEY, MODE_PRIVATE);
				p.getString("watch_w_provider",
						"OpenWeather (multilingual)");
				// the stored provider is read but OpenWeather is always used
				String sProvider = "OpenWeather (multilingual)";
				boolean isEnglish = p.getBoolean(ENGLISH_KEY, false);
				
				JsonParser jParser = new JsonParser();
				
				if (!sProvider
						.equals("OpenWeather (multilingual)")) {
					return null;
				}

				//Default for OPENWEATHER is the device language
				if (isEnglish) {
					// The URL built in onPreExecute is replaced only to force English; otherwise
					// it keeps the device language.
					yourJsonStringUrl = p.getString("watch_weather_server",
							"https://api.openweathermap.org") + "/data/2.5/weather?"
							+ args
							+ "&lang="
							+ Locale.ENGLISH.getLanguage();
				}

				// Runs on the background thread. A null result or a missing key throws, is caught
				// below, and leaves mTempOrg at zero, so onPostExecute stops the service.
				JSONObject json = jParser
						.getJSONFromUrl(
								yourJsonStringUrl);

				dataJsonArr = json.getJSONArray("weather");

				Log.v(TAG,
						"get array weather " + dataJsonArr.length());
				for (int i = 0; i < dataJsonArr.length(); i++) {
					Log.v(TAG, "get weather line " + i);

					// Each pass reads index 0, so the fields end up holding the first entry's
					// values; an empty array leaves them null.
					JSONObject c = dataJsonArr.getJSONObject(0);

					description = c.getString("description");
					description_short = c.getString("main");
					icon = c.getString("icon");
					main = c.getString("main");
					Log.v(TAG,
							"weather: "
									+ "- description: " + description
									+ ", " + "icon: " + icon + ", "
									+ "main: " + main);
				}

				temperature = json.getJSONObject("main").getString(
						"temp");

				// A value at or below zero parses fine but is not sent, because of the check in
				// onPostExecute.
				mTempOrg = Float.parseFloat(temperature);

				Log.v(TAG, "OpenWeather -> weather: - temp: "
						+ temperature);

				location = json.getString("name");

				JSONObject sys = json.getJSONObject("sys");

				String sSunset = sys.getString("sunset");
				String sSunrise = sys.getString("sunrise");

				try {
					// Seconds become milliseconds, so 1000 becomes 1000000. A parse failure is
					// swallowed and leaves both static fields unchanged.
					sunset = Long.parseLong(sSunset) * 1000L;
					sunrise = Long.parseLong(sSunrise) * 1000L;
				} catch (Exception e) {

				}

			} catch (JSONException e) {

				e.printStackTrace();
				Log.e(TAG, "JSONException " + e.getMessage());
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "weather error " + e.getMessage());
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			// Runs on the main thread, and the flag is cleared first, so a later start can begin a
			// new download even if sending fails.
			isDownloadingWeather = false;
			// mTempOrg is cleared before each download, so only a temperature above zero that this
			// one parsed is sent. Otherwise the service stops at once.
			if (mTempOrg > 0) {
				sendWeatherDataToWatch(description_short, description,
						mTempOrg, icon, location);
			} else {
				stopSelf();
			}
		}

	}

	/**
	 * Expects "hh:mm am/pm" for both arguments. For "09:51 pm", part is "pm" (so plus12 is 12), hh
	 * is "09" and mm is "51". Both results are written to the static fields as whole seconds since
	 * the epoch. Input without a space or a colon throws ArrayIndexOutOfBoundsException.
	 */
	private void convertToLongUTC(String sSunset, String sSunrise) {
		// 09:51 am
		int plus12 = 0;

		String part = sSunset.split(" ")[1];
		String hour = sSunset.split(" ")[0];

		if (part.equals("pm") || part.equals("PM")) {
			plus12 = 12;
		}

		String hh = hour.split(":")[0];
		String mm = hour.split(":")[1];

		Calendar cal = Calendar.getInstance();

		long milliDiff = getTimeZoneOffset(cal.getTimeInMillis(),
				TimeZone.getTimeZone("UTC"), TimeZone.getDefault());

		// Splits the zone offset into hours and leftover minutes; at +5:30 (19800000 ms), hourdiff
		// is 5 and minDiff is 330 % 60 = 30.
		int hourdiff = (int) (milliDiff / (1000l * 60l * 60l));

		int minDiff = (int) (milliDiff / (1000l * 60l)) % 60;

		cal.setTimeZone(TimeZone.getTimeZone("UTC"));
		cal.set(Calendar.HOUR, ((Integer.parseInt(hh) + hourdiff + plus12)
				% 24));
		cal.set(Calendar.MINUTE, Integer.parseInt(mm) + minDiff);
		long raw = cal.getTimeInMillis();
		// Dropping the sub-second part and dividing by 1000 gives seconds, not the milliseconds
		// that doInBackground stores.
		sunset = ((raw - (raw % 1000)) / 1000l);

		part = sSunrise.split(" ")[1];
		hour = sSunrise.split(" ")[0];
		plus12 = 0;

		if (part.equals("pm") || part.equals("PM")) {
			plus12 = 12;
		}

		hh = hour.split(":")[0];
		mm = hour.split(":")[1];

		// A fresh Calendar is used so the sunrise calculation starts again from the current time,
		// not from the adjusted sunset fields.
		cal = Calendar.getInstance();

		milliDiff = getTimeZoneOffset(cal.getTimeInMillis(),
				TimeZone.getTimeZone("UTC"), TimeZone.getDefault());

		hourdiff = (int) (milliDiff / (1000l * 60l * 60l));

		minDiff = (int) (milliDiff / (1000l * 60l)) % 60;

		cal.setTimeZone(TimeZone.getTimeZone("UTC"));
		cal.set(Calendar.HOUR, ((Integer.parseInt(hh) + hourdiff + plus12)
				% 24));
		cal.set(Calendar.MINUTE, Integer.parseInt(mm) + minDiff);
		raw = cal.getTimeInMillis();
		sunrise = ((raw - (raw % 1000)) / 1000l);
	}

	/**
	 * Every branch works out to two's offset minus one's at the instant now, in milliseconds. With
	 * one as UTC (0) and two at +1 h (3600000), the first branch negates offsetTwo and returns -(0
	 * - 3600000) = 3600000. A zone at -5 h gives -18000000.
	 */
	private static long getTimeZoneOffset(long now, TimeZone one, TimeZone two) {
		int offsetOne = one.getOffset(now);
		int offsetTwo = two.getOffset(now);

		int diff = 0;
		if (offsetOne >= 0) {
			if (offsetTwo > 0) {
				offsetTwo *= -1;
			} else {
				offsetTwo = Math.abs(offsetTwo);
			}
			diff = (offsetOne + offsetTwo) * -1;
		} else {

			if (offsetTwo > 0) {

			} else {
				offsetTwo = Math.abs(offsetTwo);
				offsetTwo *= -1;
			}
			diff = Math.abs(offsetOne) + offsetTwo;
		}
		return diff;
	}
}
