/*
 * Shows a swipeable pager of card details, with one CardDetailFragment per card map passed in the
 * "filterList" intent extra. Below the pager, a text block shows the selected card's effect,
 * description and name, and fades in on each change. onResume rebuilds the pages from the extras
 * and jumps to "indexInFilter". After that, the page listener keeps the text block in step with
 * swipes. Both the adapter and the text block read from the same cards list, so their positions
 * line up.
 */
package com.yj.hearthstoneassistant;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jy.library.orm.SqliteDataQueryer;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DetailActivity extends FragmentActivity
{
	String card_id = null;
	SqliteDataQueryer sdq = null;
	CustomSlidingMenu menu = null;
    private HashMap<String, Object> card = null;
    private ViewPager pager = null;
    /**
     * The adapter reads this list live, so any change must be followed by notifyDataSetChanged.
     */
    private List<CardDetailFragment> fragmentArray = new ArrayList<CardDetailFragment>();
    @SuppressWarnings( "rawtypes" )
	private ArrayList<Parcelable> cards = null;

    private Animation showAnimation = null;
	private LinearLayout cardDescriptons = null;
	
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_detail );
		sdq = SqliteDataQueryer.getInstance();
        // A 500 ms fade from transparent to opaque, replayed every time a card's text is shown.
        showAnimation = new AlphaAnimation( 0.0f, 1.0f );
        showAnimation.setDuration( 500 );
        cardDescriptons = (LinearLayout) findViewById( R.id.cardDescriptions );
        FragmentPagerAdapter adapter = new FragmentPagerAdapter( getSupportFragmentManager() )
        {  
            @Override  
            public int getCount() {  
                return fragmentArray.size();  
            }  
     
            @Override  
            public Fragment getItem( int position )
            {  
                return fragmentArray.get( position );
            }  
        };
        pager = (ViewPager) findViewById( R.id.cardPager );
        pager.setAdapter( adapter );
        // Swipes reach showCardDescription through onPageSelected.
        pager.setOnPageChangeListener( new LoopListener() );
	}
	
	@Override
	protected void onResume()
	{
		// Extras are read on every resume, so returning to this screen rebuilds the pages and
		// jumps back to the intent's index.
		if (  getIntent().hasExtra( "filterList" ) )
		{
			cards = getIntent().getParcelableArrayListExtra( "filterList" );
			System.out.println( cards.size() + " card count" );
			updateFragments();
		}
		if ( getIntent().hasExtra( "indexInFilter" ) )
		{
			int index = getIntent().getIntExtra( "indexInFilter", 0 );
			// Called directly because the listener fires only when the page actually changes, for
			// example not for index 0 on a fresh pager.
			showCardDescription( index );
		}
		super.onResume();
		MobclickAgent.onResume( this );
	}

	private void updateFragments()
	{
		String cardId;
		// A resume builds the pages again from the extra, in place of the earlier ones.
		fragmentArray.clear();
		for ( Object card : cards )
		{
			// Only the id goes to the fragment, which gets the rest of the card's data from it.
			cardId = ((Map<?, ?>)card).get( "id" ).toString();
			Bundle args = new Bundle();  
            args.putString( "id", cardId );  
            CardDetailFragment cdf = new CardDetailFragment();  
            cdf.setArguments( args );  
            fragmentArray.add(cdf);  
		}
		// Without this the pager would keep the old page count.
		pager.getAdapter().notifyDataSetChanged();
		if ( getIntent().hasExtra( "indexInFilter" ) )
		{
			int index = getIntent().getIntExtra( "indexInFilter", 0 );
			// Selecting the page here keeps the pager and the text block on the same card.
			pager.setCurrentItem( index );
		}
	}
	
	@SuppressWarnings( "unchecked" )
	private void showCardDescription( int position )
	{
		TextView cardEffect = (TextView) findViewById( R.id.cardEffect );
        card = (HashMap<String, Object>) cards.get( position );
        // Hiding the block first means the fade below always starts from invisible.
        cardDescriptons.setVisibility( View.INVISIBLE );
        if ( card.containsKey( "cardEffect" ) && card.get( "cardEffect" ) != null )
        {
        	// The label is coloured through an HTML font tag that Html.fromHtml turns into styled
        	// text.
        	String str = "<font color=#663300>卡牌特效：</font>" + card.get( "cardEffect" ).toString();
        	cardEffect.setText( Html.fromHtml( str ) );
        }
        else
        {
        	// A missing or null field clears the view, so text from the previously shown card
        	// doesn't linger.
        	cardEffect.setText( "" );
        }
        TextView description = (TextView) findViewById( R.id.description );
        if ( card.containsKey( "description" ) && card.get( "description" ) != null )
        {
        	description.setText( card.get( "description" ).toString() );
        }
        else
        {
        	description.setText( "" );
        }
        TextView title = (TextView) findViewById( R.id.detail_title );
        if ( card.containsKey( "cardName" ) && card.get( "cardName" ) != null )
        {
        	title.setText( card.get( "cardName" ).toString() );
        }
        else
        {
        	title.setText( "" );
        }
        cardDescriptons.setVisibility( View.VISIBLE );
        cardDescriptons.setAnimation( showAnimation );
        cardDescriptons.getAnimation().start();
	}
	
	private class LoopAdapter extends FragmentPagerAdapter
	{

		public LoopAdapter( FragmentManager fm )
		{
			super( fm );
		}

		@Override
		public Fragment getItem( int position )
		{
			return null;
		}

		@Override
		public int getCount()
		{
			return 0;
		}
		
	}

	private class LoopListener implements ViewPager.OnPageChangeListener
	{

		@Override
		public void onPageScrollStateChanged( int state )
		{
			System.out.println( "onPageScrollStateChanged" );
		}

		@Override
		public void onPageScrolled( int position, float positionOffset, int positionOffsetPixels )
		{
			System.out.println( "onPageScrollStateChanged" + position + "," + positionOffset + "," + positionOffsetPixels );
		}

		@Override
		public void onPageSelected( int position )
		{	
			System.out.println( "onPageSelected" );
			// Keeps the text block on the card now in view, using the same position as the cards
			// list.
			showCardDescription( position );
		}
	}
	
    public void return_btn_onclick( View view )
	{
		finish();
	}
    
    @Override
	protected void onPause() {
		super.onPause();
		// Pairs with the onResume call to the analytics agent so each visit is timed.
		MobclickAgent.onPause( this );

	}
}
