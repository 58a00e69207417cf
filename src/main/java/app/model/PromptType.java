/*
 * Lists how a card's prompt is presented, each constant tied to a fixed integer code; fromCode
 * maps a stored code back to a constant.
 */
package app.model;

public enum PromptType
{
    NONE_SPECIFIED(0),
    PROMPT_WITH_TRANSLATION(1),
    PROMPT_WITH_TARGET(2),
    PROMPT_WITH_NATIVE_TARGET(3),
    PROMPT_WITH_NON_NATIVE_TARGET(4),
    PROMPT_WITH_AUDIO(5),
    PROMPT_WITH_AUDIO_AND_WORDS(6),
    PROMPT_WITH_ALL_SCRIPTS(7),
    PROMPT_WITH_NO_SCRIPTS(8),

    ;

    private final int code;

    private PromptType(int code)
    {
        this.code = code;
    }

    public int getCode()
    {
        return code;
    }


    /**
     * Scans values() in order: fromCode(6) gives PROMPT_WITH_AUDIO_AND_WORDS, while any unmatched
     * code, such as 0 or 42, yields NONE_SPECIFIED.
     */
    public static PromptType fromCode(int code)
    {
        for (PromptType promptType : PromptType.values())
        {
            if (promptType.getCode() == code)
                return promptType;
        }

        return NONE_SPECIFIED;
    }
}
