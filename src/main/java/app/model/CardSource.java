/*
 * Lists where a card set comes from, each constant tied to a fixed integer code that fromCode
 * turns back into a constant.
 */
package app.model;

public enum CardSource
{
    NONE_SPECIFIED(0),
    FAVORITES(1),
    ALL_CARDS(2),
    ALL_CARDS_SEEN_TODAY(3),
    ALL_CARDS_SEEN_BEFORE(4),
    CARDS_WITH_TAG(5)
    ;

    private final int code;

    private CardSource(int code)
    {
        this.code = code;
    }

    public int getCode()
    {
        return code;
    }
    
    /**
     * A linear scan over values(): fromCode(5) gives CARDS_WITH_TAG, while an unmatched code such
     * as 9 falls back to NONE_SPECIFIED instead of throwing.
     */
    public static CardSource fromCode(int code)
    {
        for (CardSource cardSource : CardSource.values())
        {
            if (cardSource.getCode() == code)
                return cardSource;
        }

        return NONE_SPECIFIED;
    }
}
