/*
 * Builds the app's sliding side menu and wires its entries. The constructor only sets the look and
 * loads the menu layout. The button listeners, the cache-size label and the version label are
 * bound in fitSystemWindows, which looks the views up through the activity. So each call there
 * binds the listeners again and re-reads the cache folder size. The entries open the raiders and
 * video screens, show the card-draw dialog, or empty the cache folder.
 */
package com.yj.hearthstoneassistant;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jy.library.util.FileOperation;

import java.io.File;
import java.io.IOException;

@SuppressLint( "ViewConstructor" )
public class CustomSlidingMenu extends SlidingMenu
{
	private Activity activity = null;
	/**
	 * Set in fitSystemWindows; the clear-cache handler relies on it having run first.
	 */
	String cachePath = null;
	File cacheFile = null;
	View cleanView = null;
	TextView clean = null;
	
	public CustomSlidingMenu( Activity activity, int id )
	{
		super( activity, id );
		this.activity = activity;
		this.setTouchModeAbove( 1 );
		this.setShadowWidthRes( R.dimen.slider_shadow_width );
		this.setShadowDrawable( R.drawable.shadow );
		this.setBehindOffsetRes( R.dimen.slider_menu_width );
		this.setMode( 1 );
		this.setFadeDegree(0.35f);
		// Inflates the menu layout whose views fitSystemWindows later finds.
		this.setMenu( R.layout.menu_frame );
	}
	
	@SuppressLint( "NewApi" )
	@Override
	protected boolean fitSystemWindows( Rect insets )
	{
		View raidersView = activity.findViewById( R.id.menu_btn_raiders );
		raidersView.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick( View v )
			{
				raiders_btn_onclick( v );
			}
		});
		View videosView = activity.findViewById( R.id.menu_btn_videos );
		videosView.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick( View v ) {
				videos_btn_onclick( v );
			}
		});
		View fakaView = activity.findViewById( R.id.menu_btn_faka );
		fakaView.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick( View v ) {
				faka_btn_onclick( v );
			}
		});
		// The cache is the "temp" folder under the app's private data directory.
		cachePath = activity.getApplicationInfo().dataDir + "/temp";
		cacheFile = new File( cachePath );
		cleanView = activity.findViewById( R.id.clean_cache );
		clean = ( TextView )cleanView.findViewById( R.id.clean_cache_content );
		try
		{
			// The folder size is formatted for display; if measuring fails, the label keeps its
			// layout text.
			clean.setText( FileOperation.FormetFileSize( FileOperation.getFolderSize( cacheFile ) ) );
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
		cleanView.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick( View v )
			{
				clean_cache_onclick( v );
			}
		});
		TextView versionText = ( TextView )activity.findViewById( R.id.menu_btn_current_version )
				.findViewById( R.id.current_version_content );
		try
		{
			// Failure to read the package info is caught here, so getVersionName can simply throw.
			versionText.setText( getVersionName() );
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
		return super.fitSystemWindows( insets );
	}
	
	public void raiders_btn_onclick( View view )
	{
		Intent i = new Intent();
		i.setClass( activity, RaidersActivity.class );
		activity.startActivity( i );	
	}
	
	public void videos_btn_onclick( View v )
	{
		Intent i = new Intent();
		i.setClass( activity, VideoActivity.class );
		activity.startActivity( i );
	}
	
	public void faka_btn_onclick( View v )
	{
		// Each tap builds a new dialog, and touching outside it dismisses it.
		CustomDialog cd = new CustomDialog( activity );
		cd.setCanceledOnTouchOutside( true );
		cd.show();
	}
	
	public void clean_cache_onclick( View v )
	{
		try
		{
			FileOperation.deleteFolderFile( cachePath, true );
			// The label is set straight to "0KB" instead of measuring the folder again; on
			// IOException it keeps the old size.
			clean.setText( "0KB" );
		}
		catch ( IOException e )
		{
			e.printStackTrace();
			Log.e( "Setting", "删除缓存失败！" );
		}
		
	}
	
	private String getVersionName() throws Exception 
    {  
			//获取packagemanager的实例  
			PackageManager packageManager = activity.getPackageManager();  
			// Flags 0 asks only for the basic package info, which is enough for versionName.
			PackageInfo packInfo = packageManager.getPackageInfo( activity.getPackageName(), 0 );  
			String version = packInfo.versionName;  
			return version;
    } 
}
