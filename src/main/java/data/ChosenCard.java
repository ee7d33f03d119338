/*
 * One card entry in a saved deck holds a card id, the id of its set and a copy count, with the
 * full Card object kept beside the map entries.
 */
package data;

import android.database.Cursor;

import com.jy.library.orm.SqliteDataMap;

public class ChosenCard extends SqliteDataMap{

    private static final long serialVersionUID = 2473153208365161147L;

    public static  final  String CARD_COUNT = "cardCount";

    public static final String SET_ID = "setId";

    public static final String CARD_ID = "cardId";

    /**
     * Held outside the map and filled by newChosenCard or by ChosenCardSet.loadCardDetail,
     * otherwise null.
     */
    private Card card;
    
    public Card getCard(){
    	return card;
    }

    @Override
    public void loadFromCursor(Cursor cursor) {
        loadDefaultFromCursor(cursor);
        // The table stores the count as TEXT, so both values are converted here to the integers
        // that the count methods cast to.
        put(SET_ID,safeConvertStringToInteger(get(SET_ID)));
        put(CARD_COUNT,safeConvertStringToInteger(get(CARD_COUNT)));
    }

    public static String createTableSql() {
        String createSql = "create table if not exists "
                + getTableName() + "(_id integer primary key autoincrement, " + CARD_COUNT
                + " TEXT, " + SET_ID + " INTEGER, " + CARD_ID + " TEXT);";

        return createSql;
    }

    public static String getTableName() {
        return "chosenCards";
    }

    public boolean increaseCardCount(){
        boolean result;
    	// Caps copies at two: with a count of 2 the call returns false and leaves the count
    	// unchanged.
    	if((Integer)get(CARD_COUNT) < 2){
            put(CARD_COUNT, (Integer)get(CARD_COUNT) + 1);
            result = true;
        }else{
            result = false;
        }
    	return result;
    }
    
    public boolean decreaseCardCount(){
        boolean result;
        int cardCount = (Integer) get(CARD_COUNT);
        // A count of 0 is never lowered, while 1 drops to 0 and returns true, leaving the caller
        // to remove the entry.
        if(cardCount >= 1){
            put(CARD_COUNT, cardCount - 1);
            result = true;
        }else{
            result = false;
        }
        return result;
    }

    public static ChosenCard newChosenCard(ChosenCardSet cardSet,Card card){
        assert card != null;
        ChosenCard chosenCard = new ChosenCard();
        chosenCard.setCard(card);
        chosenCard.put(CARD_ID,card.get(Card.ID));
        chosenCard.put(CARD_COUNT,1);
        // The set id is copied as it stands, so for an uncommitted set this is null until
        // ChosenCardSet.commit stamps the new id.
        chosenCard.put(SET_ID,cardSet.get(ChosenCardSet.ID));
        return chosenCard;
    }
    
    public void setCard(Card card){
    	this.card = card;
    }
}
