/*
 * Lists card-list orderings, each with a fixed integer code that fromCode turns back into a
 * constant.
 */
package app.model;

public enum SortOrder
{
    UNSPECIFIED(0),
    BY_TARGET(1),
    BY_TARGET_NATIVE(2),
    BY_TARGET_NONNATIVE(3),
    BY_TRANSLATION(4),
    BY_PRESENTATION_ORDER(5);

    private final int code;

    private SortOrder(int code)
    {
        this.code = code;
    }

    public int getCode()
    {
        return code;
    }


    /**
     * Scans values(): fromCode(4) gives BY_TRANSLATION, and an unknown code such as 7 falls back
     * to UNSPECIFIED.
     */
    public static SortOrder fromCode(int code)
    {
        for (SortOrder sortOrder : SortOrder.values())
        {
            if (sortOrder.getCode() == code)
                return sortOrder;
        }

        return UNSPECIFIED;
    }
}
