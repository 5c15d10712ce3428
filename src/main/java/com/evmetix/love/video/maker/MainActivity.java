/*
 * Home screen of the app. It loads a banner ad, sets up the shared image loader and handles the
 * buttons for creating and viewing slideshows, more apps, rating, sharing and exit. When a network
 * is up at creation, an AsyncTask posts this app's package name to a server and parses the JSON
 * "data" array into AdData entries in arrAdData. On the worker thread it picks three distinct
 * random entries, then on the UI thread it shows them in a grid inside staticlink_lay. Tapping a
 * cell asks for confirmation before opening that app's store page. The fields response, arrAdData
 * and chosenAdData pass results between the worker and UI threads.
 */
package com.evmetix.love.video.maker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.evmetix.love.video.maker.linkclass.AdData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

	/**
	 * Raw body of the server reply; it stays null if the request threw, and getAdData then skips
	 * parsing.
	 */
	String												response;
	String												link			= "http://adserver.example/LoveVideoMaker/lovevideomaker.php";
	
	GridView gridView;
	
	RecordHolder								recordHolder;
	
	/**
	 * Every entry parsed from the reply, filled on the worker thread and also published to
	 * AdData.arrAdData.
	 */
	ArrayList<linkclass.AdData>					arrAdData			= new ArrayList<linkclass.AdData>();
	/**
	 * Starts empty, so onPostExecute shows nothing unless three entries were drawn.
	 */
	ArrayList<linkclass.AdData>					chosenAdData		= new ArrayList<linkclass.AdData>();
	/**
	 * Indices already drawn, used to reject repeats; null until the first draw.
	 */
	ArrayList<Integer>							drawnIndices;
	
	/**
	 * Process-wide singleton; the init call in onCreate must run before any grid row calls
	 * displayImage.
	 */
	protected ImageLoader						imageLoader			= ImageLoader.getInstance();
	DisplayImageOptions							image_loader_options;
	
	private Context								mContext;
	
	Dialog										localDialog;

	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		
		AdView adView = (AdView) findViewById(R.id.adView1);
		adView.loadAd(new AdRequest.Builder().build());
		
		mContext = this;
		
		imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		// One loading drawable covers loading, empty URI and failure; RGB_565 uses two bytes per
		// pixel, half of ARGB_8888.
		image_loader_options = new DisplayImageOptions.Builder()
		        .showImageOnLoading(R.drawable.exit_sample_loading)
		        .showImageForEmptyUri(R.drawable.exit_sample_loading)
		        .showImageOnFail(R.drawable.exit_sample_loading)
		        .cacheInMemory(true)
		        .cacheOnDisc(true)
				.considerExifParams(true)
		        .bitmapConfig(Bitmap.Config.RGB_565)
		        .build();
		
		// The grid is fetched only if a network is up when the activity is created; nothing
		// retries later.
		if( isOnline() )
		{
			new AdDataFetch().execute();
		}
	}
	
	public void onCreateSlideShowClicked(View v) {
        Intent i = new Intent(this, CreateVideoActivity.class);
        startActivity(i);
    }

    public void onViewSlideShowClicked(View v) {
        startActivity(new Intent(this, VideoListActivity.class));
    }

    public void moreclick(View v) {

		final String moreappslink = getString(R.string.more_url);

		Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(moreappslink));
		startActivity(myIntent);
	}

	public void rateclick(View v) {

		// Tries the market: scheme first and falls back to the web store page for the same package
		// id if no app handles it.
		Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		try {
			startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {
			startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
		}
	}
	
	public void shareclick(View v) {

		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		String shareBody = getString(R.string.Share_App_content);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "" + shareBody);
		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
		startActivity(Intent.createChooser(sharingIntent, "Share App"));
	}
	
	/**
	 * Back never closes the screen directly; the non-cancelable dialog forces a choice between its
	 * two buttons.
	 */
	public void onBackPressed()
    {
    	
    	localDialog = new Dialog(MainActivity.this);
        // A transparent window background leaves only the exit_dialog layout's own drawing
        // visible.
        localDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        localDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        localDialog.setContentView(R.layout.exit_dialog);
        localDialog.setCancelable(false);
        
        Button btyes = (Button)localDialog.findViewById(R.id.btyes);
        btyes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Yes leaves the whole app: the task moves back, this activity finishes, and then
				// the process is killed.
				localDialog.dismiss();
				moveTaskToBack(true);
				MainActivity.this.finish();
				int pid = android.os.Process.myPid();
	            android.os.Process.killProcess(pid);
				System.exit(0);
			}
		});
        
        Button btnno = (Button)localDialog.findViewById(R.id.btno);
        btnno.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				localDialog.dismiss();
			}
		});
        localDialog.show();
    }
	
	/**
	 * Returns false when there is no active network (getActiveNetworkInfo gives null). It returns
	 * true only when the network is connecting or connected, available and connected.
	 */
	public boolean isOnline()
	{
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnectedOrConnecting() && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected();
	}
	
	/**
	 * Runs on the UI thread from onPostExecute and does nothing for an empty list. Otherwise it
	 * makes the container visible and inflates a fresh fixlink_layout into it.
	 */
	private void showAd( final ArrayList<linkclass.AdData> data )
	{
		if( data.size() > 0 )
		{
			LinearLayout lay = ( LinearLayout ) findViewById(R.id.staticlink_lay);
			lay.setVisibility(View.VISIBLE);
			
			LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			View v = mInflater.inflate(R.layout.fixlink_layout, null);
			lay.addView(v);

			gridView = (GridView)v.findViewById(R.id.gridView1);
				
			GridViewAdapter customGridAdapter = new GridViewAdapter(MainActivity.this, R.layout.fixlink_listitem, data);
			gridView.setAdapter(customGridAdapter);
			
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// position indexes the same list the adapter was built from, so the tapped
					// cell's own name and package are passed on.
					gotoAppStore(data.get(position).getApp_name(), data.get(position).getPackage_name());
				}
			});
		}
	}
	
	/**
	 * Binds each AdData to a row with its icon and red name. A RecordHolder tag on the row lets
	 * findViewById run only when a row is first inflated.
	 */
	private class GridViewAdapter extends ArrayAdapter< AdData >
	{
		Context			context;
		int				layoutResourceId;
		
		ArrayList< AdData >		 data	= new ArrayList< AdData >();
		
		public GridViewAdapter(Context context, int layoutResourceId, ArrayList<AdData> data)
		{
			super(context, layoutResourceId, data);
			this.layoutResourceId = layoutResourceId;
			this.context = context;
			this.data = data;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View row = convertView;
			
			if( row == null )
			{
				LayoutInflater inflater = ( ( Activity ) context ).getLayoutInflater();
				row = inflater.inflate(layoutResourceId, parent, false);
				
				// The holder lives in the activity field recordHolder and is overwritten on every
				// getView call.
				recordHolder = new RecordHolder();
				
				recordHolder.appIcon = ( ImageView ) row.findViewById(R.id.appicon);
				recordHolder.appName = ( TextView ) row.findViewById(R.id.appname);
				
				row.setTag(recordHolder);
			}
			
			// Works for both new and recycled rows, since each row gets its holder tag when
			// inflated.
			recordHolder = (RecordHolder) row.getTag();
			
			final AdData data =  this.data.get(position);
			
			imageLoader.displayImage(data.getApp_icon(), recordHolder.appIcon, image_loader_options);

			recordHolder.appName.setText(data.getApp_name());
			recordHolder.appName.setTextColor(Color.parseColor("#ff0000"));
			
			return row;
		}
		
	}
	
	static class RecordHolder
	{
		ImageView				appIcon;
		TextView				appName;
	}
	
	/**
	 * Confirmation dialog that cannot be cancelled. Yes tries the market: link and then the web
	 * page, and No just closes the dialog.
	 */
	private void gotoAppStore(final String appName, final String packageName)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(appName);
		builder.setCancelable(false);
		builder.setMessage("Are you sure you want to open " + appName + " in Play Store?").setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						try {
							mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
						} catch (android.content.ActivityNotFoundException anfe) {
							mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri
									.parse("http://play.google.com/store/apps/details?id=" + packageName)));
						}
					}
				}).setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * The fetch and the random pick run in doInBackground. The results travel through fields
	 * rather than the task's result type, and onPostExecute reads chosenAdData after
	 * doInBackground has returned.
	 */
	private class AdDataFetch extends AsyncTask< Void, Void, Void >
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(Void... params)
		{
			getAdData();
			
			// With fewer than three entries, chosenAdData stays empty and onPostExecute shows
			// nothing.
			if( arrAdData.size() >= 3 )
			{
				// Pick three distinct random entries to show
				Random rand = new Random();
				chosenAdData = new ArrayList<AdData>(3);
				drawnIndices = new ArrayList<Integer>(3);
				
				int count = 0;
				// Ends because the guard ensures at least three entries. For example, with five
				// entries, draws 2, 2, 4, 0 keep 2, 4, 0 and skip the repeat.
				while( count < 3 )
				{
					int n = rand.nextInt(arrAdData.size());
					if( !drawnIndices.contains(n) )
					{
						drawnIndices.add(n);
						chosenAdData.add(arrAdData.get(n));
						count++;
					}
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			
			// Empty when the fetch failed or returned fewer than three entries.
			if( chosenAdData.size() > 0 )
				showAd(chosenAdData);
		}
	}
	
	/**
	 * POSTs the form field packagename and reads the body as a string. It expects a JSON object
	 * whose "data" array holds app_name, package_name and app_icon strings. A missing key throws
	 * JSONException, which stops parsing silently and keeps entries already added.
	 */
	@SuppressLint("NewApi")
	private void getAdData()
	{
		
		DefaultHttpClient httpClient = new DefaultHttpClient();
		// Sets the policy for the calling thread only, here the AsyncTask worker, so network calls
		// on it are not flagged.
		StrictMode.ThreadPolicy tp = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(tp);
		HttpPost httpPost = new HttpPost(link);
		try 
		{
			
			// Only one pair is sent; the capacity of 3 is just a sizing hint.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
			nameValuePairs.add(new BasicNameValuePair("packagename", mContext.getPackageName()));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			
			try {
				HttpResponse httpResponse = httpClient.execute(httpPost);
				HttpEntity httpEntity = httpResponse.getEntity();
				response = EntityUtils.toString(httpEntity);
			} catch (Exception e) {
				e.toString();
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
			if (response == null)
				return;
			Log.i("Response : ", response);
			JSONObject jsonRootObject = new JSONObject(response);
			JSONArray jsonArray = jsonRootObject.getJSONArray("data");

			for (int i = 0; i < jsonArray.length(); i++)
			{
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				final String app_name = jsonObject.getString("app_name");
				final String package_name = jsonObject.getString("package_name");
				final String app_icon = jsonObject.getString("app_icon");
				
				AdData obj = new AdData();
				obj.setApp_name(app_name);
				obj.setPackage_name(package_name);
				obj.setApp_icon(app_icon);
				
				arrAdData.add(obj);
				// Points the static AdData.arrAdData at this same list after each addition.
				AdData.setArrAdData(arrAdData);
			}
		}
		catch (JSONException e) {} 
		catch (IOException e) {}
	}
}
