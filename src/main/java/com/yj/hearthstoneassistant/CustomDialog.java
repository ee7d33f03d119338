/*
 * Shows a centred popup, sized from the screen width, where this device draws a card for one fixed
 * activity id. Each show() asks the DrawCardAction to fetch the cards this device already owns. If
 * one of them matches the activity, its card id is shown; otherwise a draw is requested. The draw
 * callbacks then fill the three text views: the card id on success, or the remaining-quota and
 * end-date text on failure. All views and the device id are set in the constructor, before any
 * callback can use them.
 */
package com.yj.hearthstoneassistant;

import android.app.Activity;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.jy.library.util.DeviceInfo;
import com.jy.library.util.DrawCardAction;
import com.jy.library.util.JYMath;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomDialog extends Dialog
{
	private TextView pickInfo;
	private TextView activitInfo;
	private TextView successText;
	private Window window = null;
	private WindowManager.LayoutParams params = null;
	private String deviceId;
	/**
	 * The height/width pair fixes the dialog's aspect ratio; only their ratio matters, not the
	 * pixel values.
	 */
	private int defaultHeight = 411;
	private int defaultWidth = 454;
	private DrawCardAction drawer = null;
	/**
	 * The same id is sent in draw requests and matched against the activity_id of each owned card.
	 */
	private static final String ACTIVITY_ID = "9755";
	private static final String OWNED_CARD_BASE_URL = "http://cards.example/ajax_activity/json_phone_by_deviceuid/?";
	private static final String DRAW_CARD_BASE_URL = "http://cards.example/activity_api/getphonejsonpactivity_rule/?";
	private static final String OWNED_CARD_PARAM_FORMAT = "device_uid=%s";
	private static final String DRAW_CARD_PARAM_FORMAT = "activity_id=%s&device_uid=%s&phone_md5=%s";
	/**
	 * Appended after the activity id and device id before hashing, so the digest depends on all
	 * three.
	 */
	private static final String MD5_ENCRYPT_SALT = "MD5_SALT_PLACEHOLDER";
	/**
	 * Formats the error's end_time for the activity line, with the pattern fixed to the Chinese
	 * locale.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
	private static final String STR_SUCCESS = "运气不错";
	private static final String STR_MISS = "很遗憾，今天没中，明天再来试试手气吧！";
	private static final String STR_USED_DEVICE = "每天只能抽奖一次";
	private static final String STR_LFET_1 = "目前还有";
	private static final String STR_LFET_2 = "个名额可以抽取,加油！！";
	private static final String STR_END_TIME_1 = "由于数量有限本次活动截止到";
	private static final String STR_END_TIME_2 = "，共有";
	private static final String STR_END_TIME_3 = "供大家抽取。";
	
	public CustomDialog( Activity context )
	{
		super( context, R.style.Translate );
		setContentView( R.layout.pick_card_dialog );
		Display display = context.getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();  
        display.getMetrics(dm); 
        window = getWindow();
        int width = dm.widthPixels;
        params = window.getAttributes();
        // The width is 80% of the screen width, cast down to whole pixels.
        params.width = (int) ( width * 0.800 );
        // Multiplying before dividing keeps integer precision, since 411/454 alone would be 0.
        // Example: a 1080 px screen gives width 864 and height 864*411/454 = 782.
        params.height = ( params.width * defaultHeight / defaultWidth );
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER;
        window.setAttributes( params );
        pickInfo = (TextView) findViewById( R.id.pick_info );
        activitInfo = ( TextView ) findViewById( R.id.activity_info );
        successText = ( TextView ) findViewById( R.id.success_text );
        deviceId = DeviceInfo.getDeviceUuid( context );
        // The anonymous subclass holds the callbacks that the fetch and draw requests report back
        // to, and it builds their query strings.
        drawer = new DrawCardAction( null, OWNED_CARD_BASE_URL, DRAW_CARD_BASE_URL ) {
			
			@Override
			public void onFetchOwnedCards( JSONArray cards ) {
				try
				{
					JSONObject currentCard = null;
					if ( null != cards )
					{
						// Every entry is checked, so if several match the activity id, the last
						// one wins.
						for ( int i = 0; i < cards.length(); i++ )
						{
							if ( cards.getJSONObject( i ).getString( "activity_id" ).equals( ACTIVITY_ID ) )
							{
								currentCard = cards.getJSONObject( i );
							}
						}
					
						// A match means this device already has its card for the activity, so no
						// new draw is made.
						if ( null != currentCard )
						{
							pickInfo.setText( currentCard.getString( "card_id" ) );
							successText.setText( STR_SUCCESS );
						}
						else
						{
							drawCard( ACTIVITY_ID );
						}
					}
					else
					{
						// A null list is handled like having no match, so the device still gets a
						// draw.
						drawCard( ACTIVITY_ID );
					}
				}
				catch ( JSONException e )
				{
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFetchCardsAvailability( JSONArray cards ) {
			}
			
			@Override
			public void onDrawCardSuccess( JSONObject rsp ) {
				try
				{
					// A successful response must carry result.card_id; if the key is missing, the
					// JSONException is caught and the views stay unchanged.
					String cardId = rsp.getJSONObject( "result" ).getString( "card_id" );
					pickInfo.setText( cardId );
					successText.setText( STR_SUCCESS );
				}
				catch ( JSONException e )
				{
					e.printStackTrace();
				}
			}
			
			@Override
			public String getOwnCardsUrlParameters() {
				// The owned-card query names only the device, so the response can list cards from
				// several activities, filtered above.
				return String.format( OWNED_CARD_PARAM_FORMAT, deviceId );
			}
			
			@Override
			public String getDrawCardUrlParameters( String activityId ) {
				// The digest input is activity id + device id + salt in that order; reordering the
				// parts changes the digest.
				String md5 = JYMath.Md5( activityId + deviceId + MD5_ENCRYPT_SALT );
				return String.format( DRAW_CARD_PARAM_FORMAT, activityId, deviceId, md5);
			}
			
			@Override
			public String getAllCardsUrlParameters() {
				return null;
			}
			
			@Override
			public void onDrawCardFailed( JSONObject rsp )
			{
				System.out.println( "onDrawCardFailed" );
				if ( null != rsp )
				{
					try
					{
						JSONObject error = rsp.getJSONObject( "error" );
						int i;
						// All three counters must be present; otherwise no branch runs, even for
						// code 5, and the dialog text stays as it was.
						if ( error.has( "end_time" ) && error.has( "all_num" ) && error.has( "send_num" ) )
						{
							String end_time = error.getString( "end_time" );
							String all_num = error.getString( "all_num" );
							String send_num = error.getString( "send_num" );
							String ended = null;
							// An end_time of "0" leaves ended null, which blanks the activity line
							// below. Any other value is read as epoch milliseconds.
							if ( !end_time.equals( "0" ) )
							{
								Date end_date = new Date( Long.parseLong( end_time ) );
								ended = dateFormat.format( end_date );
							}
							if ( error.getInt( "code" ) == 8 )
							{
								System.out.println( "code 8 --------------" );
								// Remaining slots are the total minus the number sent; for
								// example, all_num 100 and send_num 37 show 63.
								i = Integer.parseInt( all_num ) - Integer.parseInt( send_num );
								pickInfo.setText( STR_LFET_1 + i + STR_LFET_2 );
								successText.setText( STR_USED_DEVICE );
								if ( null != ended )
								{
									activitInfo.setText( STR_END_TIME_1 + ended + STR_END_TIME_2 + i + STR_END_TIME_3 );
								}
								else
								{
									activitInfo.setText( "" );
								}
							}
							else if ( error.getInt( "code" ) == 5 )
							{
								System.out.println( "code 5 --------------" );
								// Code 5 restarts the chain: the owned cards are fetched again,
								// which shows a matching card or leads to another draw.
								drawer.fetchOwnedCards();
							}
							else if ( error.getInt( "code" ) == 101 )
							{
								System.out.println( "code 101 --------------"  );
								// Same count and end-date text as code 8, but paired with the
								// no-win message instead of the once-per-day message.
								i = Integer.parseInt( all_num ) - Integer.parseInt( send_num );
								pickInfo.setText( STR_LFET_1 + i + STR_LFET_2 );
								successText.setText( STR_MISS );
								if ( null != ended )
								{
									activitInfo.setText( STR_END_TIME_1 + ended + STR_END_TIME_2 + i + STR_END_TIME_3 );
								}
								else
								{
									activitInfo.setText( "" );
								}
							}
						}
					}
					catch ( JSONException e )
					{
						e.printStackTrace();
					}
				}
			}
		};
	}
	
	public void updateUI()
	{
		
	}
	
	@Override
	public void show()
	{
		super.show();
		// Every show starts a new lookup, so reopening the dialog refreshes its result.
		drawer.fetchOwnedCards();
	}
	
}
