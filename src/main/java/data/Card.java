/*
 * Maps one row of the cards table into a map-backed record and tidies its values while loading: a
 * few HTML entities in the text fields become the characters they name, an empty class becomes 中立,
 * and cost, HP and attack are turned into integers with zero fallbacks.
 */
package data;

import android.database.Cursor;

import com.jy.library.orm.SqliteDataMap;

public class Card extends SqliteDataMap{

    private static final long serialVersionUID = -5896876891435923863L;

    public static final String ID = "id";

    public static final String NAME = "cardName";


    public static final String CARD_EFFECT="cardEffect";

    public static final String QUALITY = "quality";

    public static final String CARD_SET = "cardSet";

    public static final String HP = "hp";

    public static final String AUTHOR = "author";

    public static final String COMPOSE_NEED = "composeNeed";

    public static final String CARD_TYPE = "cardType";

    public static final String CLASS = "class";

    public static final String ATTACK = "attack";

	public  static final String CAN_BE_COLLECTED = "canBeCollected";

    public static final String COST = "cost";

    public static final String DESCRIPTION = "description";

    public static final String DECOMPOSE_GET = "decomposeGet";

    @Override
    public void loadFromCursor(Cursor cursor) {
        // Default loading runs first, and every later step reads the values it left in the map and
        // overwrites them in place.
        loadDefaultFromCursor(cursor);
        //丑陋的替换special symbol 卡面却会出现符号
        put(NAME, ((String) this.get(NAME)).replaceAll("&middot;","·"));
        put(CARD_EFFECT, ((String) this.get(CARD_EFFECT)).replaceAll("&middot;","·").replaceAll("&ldquo;","“").replaceAll("&rdquo;","”").replaceAll("&mdash;","—"));
        String classStr = (String) get(CLASS);
        // A non-empty class is re-read straight from the cursor column, while an empty one gets
        // the label 中立.
        if(classStr.length() > 0){
        	put(CLASS, cursor.getString(cursor.getColumnIndex(CLASS)));
        }else{
        	put(CLASS, "中立");
        }
        put(DESCRIPTION, ((String) this.get(DESCRIPTION)).replaceAll("&middot;","·").replaceAll("&ldquo;","“").replaceAll("&rdquo;","”").replaceAll("&mdash;","—"));
        put(COST, safeConvertStringToInteger(this.get(COST)));
        put(HP, safeConvertStringToInteger(this.get(HP)));
        put(ATTACK, safeConvertStringToInteger(this.get(ATTACK)));
        // If conversion leaves cost null it becomes 0. HP and attack get the same fallback only
        // when the card type is 随从, so other types can keep null there.
        if(this.get(COST) == null){
        	put(COST, 0);
        }
        if("随从".equals(this.get(CARD_TYPE))){
        	if(this.get(HP) == null){
        		put(HP, 0);
        	}
        	if(this.get(ATTACK) == null){
        		put(ATTACK, 0);
        	}
        }
    }

    public static String getTableName() {
        return "cards";
    }
}
