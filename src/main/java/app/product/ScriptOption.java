/*
 * Wraps one script option's enabled flag, which ScriptSettingBase reads from the first option.
 */
package app.product;

public class ScriptOption
{
    private boolean enabled;

    public ScriptOption(String name, boolean enabled)
    {
        this.enabled = enabled;
    }


    public boolean isEnabled()
    {
        return enabled;
    }
}
