/*
 * Holds one deck: its name, class and total card count in the map, plus an in-memory list of
 * ChosenCard entries. addCard and removeCard keep the total in step with the per-card counts,
 * within 30 cards and two copies per card. loadChosenCards then loadCardDetail fill the list and
 * its Card objects from the database, while commit and delete write or remove the set row and all
 * of its entry rows inside one transaction.
 */
package data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jy.library.orm.SqliteDataMap;
import com.jy.library.orm.SqliteDataMapList;
import com.jy.library.orm.SqliteDataQueryer;

import org.json.JSONObject;

public class ChosenCardSet extends SqliteDataMap{

    private static final long serialVersionUID = 8644158095954872425L;

    public static final String NAME = "cardSetName";

    public static final String CARD_SET_CLASS = "cardSetClass";

    public static final String TOTAL_CARD_COUNT = "totalCardCount";

    public static final String ID = "_id";

    private static final int MAX_CARD_SET_COUNT = 30;
    
    /**
     * Starts empty and is replaced wholesale by loadChosenCards, otherwise changed only through
     * addCard and removeCard.
     */
    private SqliteDataMapList<ChosenCard> chosenCards = new SqliteDataMapList<ChosenCard>();

    @Override
    public void loadFromCursor(Cursor cursor) {
        loadDefaultFromCursor(cursor);
        put(TOTAL_CARD_COUNT,safeConvertStringToInteger(get(TOTAL_CARD_COUNT)));
        put(ID,safeConvertStringToInteger(get(ID)));
    }

    public SqliteDataMapList<ChosenCard> getChosenCards(){
    	return chosenCards;
    }
    public SqliteDataMapList<ChosenCard> loadChosenCards(SQLiteDatabase db){
        // The set id is joined into the where clause as text, so ID must already be loaded or
        // committed.
        SqliteDataMapList<ChosenCard>  cards = SqliteDataQueryer.getByConditionNoClose(db,ChosenCard.class,ChosenCard.SET_ID + " = " + get(ID));
       	chosenCards = cards;
       	return chosenCards;
    }
    
    public void loadCardDetail(SQLiteDatabase db){
    	// Needs loadChosenCards first: each entry's card id is looked up in the cards table and
    	// attached to that entry.
    	for(ChosenCard card : chosenCards){
    		Card aCard = SqliteDataQueryer.getByIdNoCLose(db,Card.class,(String)card.get(ChosenCard.CARD_ID));
    		card.setCard(aCard);
    	}
    }
    public void addCard(Card card){
    	// A set holding 30 cards ignores the call. For a card already present, the total grows
    	// only if increaseCardCount succeeds: with a total of 29 and one copy held, the copies
    	// become 2 and the total 30, and a third copy is refused.
    	if((Integer)get(TOTAL_CARD_COUNT) < MAX_CARD_SET_COUNT){
            if(card == null){
                System.out.print("null card");
                return;
            }
            boolean cardExist = false;
            for(ChosenCard oneChosenCard : chosenCards){
                if(oneChosenCard.get(ChosenCard.CARD_ID).equals(card.get(Card.ID))){
                    cardExist = true;
                    if(oneChosenCard.increaseCardCount()){
                        put(TOTAL_CARD_COUNT, (Integer)get(TOTAL_CARD_COUNT) + 1);
                    }
                    break;
                }
            }
            if(!cardExist){
                ChosenCard newCard = ChosenCard.newChosenCard(this, card);
                chosenCards.add(newCard);
                put(TOTAL_CARD_COUNT, (Integer)get(TOTAL_CARD_COUNT) + 1);
            }
        }
    }
    
    public int getCardCount(Card card){
    	for(ChosenCard oneChosenCard : chosenCards){
			if(oneChosenCard.get(ChosenCard.CARD_ID).equals(card.get(Card.ID))){
				return (Integer)oneChosenCard.get(ChosenCard.CARD_COUNT);
			}
		}
    	return 0;
    }
    public void removeCard(ChosenCard card){
        System.out.println("removeCard" + get(TOTAL_CARD_COUNT));
    	if((Integer)get(TOTAL_CARD_COUNT) > 0){
    		for(ChosenCard oneChosenCard : chosenCards){
    			// Entries match on card id, not on object identity.
    			if(oneChosenCard.get(ChosenCard.CARD_ID).equals(card.get(ChosenCard.CARD_ID))){
    				if(oneChosenCard.decreaseCardCount()){
    					put(TOTAL_CARD_COUNT, (Integer)get(TOTAL_CARD_COUNT) - 1);
    					if((Integer)oneChosenCard.get(ChosenCard.CARD_COUNT) <= 0){
    						// The break follows the removal at once, so the loop never advances
    						// over the changed list.
    						chosenCards.remove(oneChosenCard);
    					}
    				}
    				break;
    			}
    		}
    	}
    }

    public JSONObject toJson() {
        return null;
    }

    public boolean delete(SQLiteDatabase database){
        boolean result = true;
        // Both deletes land together or not at all, because endTransaction rolls back unless
        // setTransactionSuccessful was reached.
        database.beginTransaction();
        try{
            database.delete(getTableName(),ID + " = ?",new String[]{get(ID).toString()});
            database.delete(ChosenCard.getTableName(),ChosenCard.SET_ID +" = ?"
                    ,new String[]{get(ID).toString()} );
            database.setTransactionSuccessful();
        } finally{
            database.endTransaction();
        }
        return result;
    }

    public boolean commit(SQLiteDatabase db){
        boolean result = true;
        db.beginTransaction();
        try {
            // A present ID means the row exists: the set row is updated, and its entry rows are
            // deleted and reinserted from the current list.
            if(get(ID) != null){
                //old set
                db.update(getTableName(),
                        toContentValues(),ID +" = ?",new String[]{get(ID).toString()});

                db.delete(ChosenCard.getTableName(),ChosenCard.SET_ID +" = ?"
                        ,new String[]{get(ID).toString()} );

                for(ChosenCard card : chosenCards){
                    db.insert(ChosenCard.getTableName(),null, card.toContentValues());
                }
            }else{
                //new set
                int newId = (int)db.insert(getTableName(),
                        null,toContentValues());
                put(ID,newId);
                for(ChosenCard card : chosenCards){
                    card.put(ChosenCard.SET_ID,newId);
                    db.insert(ChosenCard.getTableName(),null, card.toContentValues());
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return result;
    }

    public static String createTableSql() {
        String sql = "create table  if not exists " + getTableName() + "(_id integer primary key autoincrement, " + CARD_SET_CLASS
                + " TEXT, " + TOTAL_CARD_COUNT + " INTEGER, " + NAME + " TEXT);";
        return sql;
    }

    public static class Builder{
        /**
         * The count starts at 0 and no ID is set, so the first commit takes the insert path.
         */
        public static ChosenCardSet newEmptyChosenCardSet(String cardSetName,String cardSetClass){
            ChosenCardSet cardSet = new ChosenCardSet();
            cardSet.put(NAME, cardSetName);
            cardSet.put(TOTAL_CARD_COUNT, 0);
            cardSet.put(CARD_SET_CLASS, cardSetClass);
            return cardSet;
        }
    }

    public static String getTableName() {
        return "chosenCardSets";
    }
}
