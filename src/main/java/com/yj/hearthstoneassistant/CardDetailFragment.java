/*
 * Shows one card: onCreateView looks up the card whose id came in the fragment arguments from the
 * application's card database. updateUi then loads the card image from a path built from that id
 * and renders the present attributes as coloured-label HTML.
 */
package com.yj.hearthstoneassistant;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jy.library.orm.SqliteDataQueryer;
import com.jy.library.util.UIUtil;

import data.Card;

public class CardDetailFragment extends Fragment{
	private Card card = null ;
	private HSApplication app;
	/**
	 * Each pair is a card key and its display label, and the order here is the order of the lines
	 * on screen.
	 */
	private String[][] attrSequence = {{"class", "职业："},
								  	   {"quality", "稀有度："},
								  	   {"cardSet", "卡组："},
								  	   {"cost", "费用："},
								  	   {"attack" , "攻击："},
								  	   {"hp", "生命："}
									   };
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept from onCreate because onCreateView needs app.cardDb for the lookup.
		app = (HSApplication)getActivity().getApplication();
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_layout, container, false);
        // The fragment must be created with an "id" string argument.
        String cardId = getArguments().getString("id");
        card = SqliteDataQueryer.getByIdNoCLose(app.cardDb, Card.class, cardId);
        updateUi(view);
        return view;
    }
    
    private void updateUi(View view){
    	ImageView cardImage = (ImageView)view.findViewById(R.id.cardImage);
    	String imagePath = "/db/images/cards/"+ card.get("id") + ".png";
    	cardImage.setImageBitmap(UIUtil.getBitMap(getActivity(), imagePath));
    	TextView baseAttrView = (TextView)view.findViewById(R.id.baseAttributes);
    	String baseAttText = "";
    	for(String[] seq : attrSequence){
    		// Keys that are absent or null are skipped, so a card without attack or hp shows only
    		// the remaining lines.
    		if(card.containsKey(seq[0]) && card.get(seq[0]) != null){
    			// For example, cost 3 becomes a brown label followed by 3 and a line break.
    			baseAttText += "<font color=#663300>" + seq[1] + "</font>" + card.get(seq[0]) + "<br/>";
    		}
    	}
    	baseAttrView.setText(Html.fromHtml(baseAttText));
    }
}
