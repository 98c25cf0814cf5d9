package com.quavitec.push.alias;

import com.quavitec.bzframeworkpublic.log.Logger;
import com.quavitec.utils.PreferenceUtils;

/**
 * The push alias of the logged-in user. No push service runs here, so the alias is only kept in
 * the "push" preferences with its sequence number.
 */
public final class AliasManager {

    private AliasManager() {
    }

    /**
     * A later call overwrites both stored values. The sequence is never compared with the one
     * already stored.
     */
    public static void setAlias(int sequence, String alias) {
        PreferenceUtils.savePreferences("push", new String[]{"i_alias_sequence", "s_alias"}, new Object[]{sequence, alias});
        Logger.debug("push alias " + sequence + ": " + alias);
    }
}
