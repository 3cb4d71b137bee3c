package com.dalvodex.sms.announcer.bean;

import java.io.Serializable;
import java.util.Locale;

/**
 * The chosen voice locale. PreferenceStore serializes it under "file_key"/"value_key".
 */
public class LocaleBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private Locale locale;

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }
}
