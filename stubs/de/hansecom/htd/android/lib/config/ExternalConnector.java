package de.hansecom.htd.android.lib.config;

import java.io.Serializable;

/**
 * Stand-in for the ticket-shop library's start settings, handed to HTDActivity as the intent
 * extra "EXTERNAL_CONNECTOR".
 */
public class ExternalConnector implements Serializable {

    public int initialKvp;
    public boolean backButtonDefault;
    public int startFunction;

    public void setInitialKvp(int initialKvp) {
        this.initialKvp = initialKvp;
    }

    public void setBackButtonDefault(boolean backButtonDefault) {
        this.backButtonDefault = backButtonDefault;
    }

    public void setStartFunction(int startFunction) {
        this.startFunction = startFunction;
    }
}
