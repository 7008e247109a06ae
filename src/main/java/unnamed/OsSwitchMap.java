/*
 * Holds a lookup table that turns OSUtils.OS constants into the case numbers 1 for Linux, 2 for
 * macOS and 3 for Windows, indexed by ordinal. Any other constant stays 0. Each assignment catches
 * NoSuchFieldError, so a constant missing at run time leaves its entry 0.
 */
package unnamed;

import com.talvitec.model.OSUtils;

/** Maps operating system constants to switch case numbers. */
public final class OsSwitchMap
{
    public static final int[] $SwitchMap$com$talvitec$model$OSUtils$OS = new int[OSUtils.OS.values().length];

    static
    {
        try
        {
            $SwitchMap$com$talvitec$model$OSUtils$OS[OSUtils.OS.LINUX.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) {}
        try
        {
            $SwitchMap$com$talvitec$model$OSUtils$OS[OSUtils.OS.MACOS.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) {}
        try
        {
            $SwitchMap$com$talvitec$model$OSUtils$OS[OSUtils.OS.WIN.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) {}
    }
}
