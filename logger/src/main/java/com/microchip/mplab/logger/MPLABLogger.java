package com.microchip.mplab.logger;

import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import org.openide.util.Lookup;
import org.openide.util.NbPreferences;

/**
 * Logger that writes the MPLAB log information into a log file.
 */
public class MPLABLogger extends Logger {
	
    /** Saves the last level set */
    protected static Level LogLevel = null;
    /** Saves the last log file name set */
    protected static String LogFileName = "";

    public MPLABLogger(String name) {
        super(name, null);
    }

    protected MPLABLogger(String name, String resourceBundleName) {
        super(name, resourceBundleName);
    }

    /** Useful for logging strings with formating operators */
    protected void logFormatted(String fmt, Object... args) {
        severe(String.format(fmt, args));
    }

    /**
     * Loads the optional log file property implementation, or returns null if it is not available.
     */
    protected static ILogfileProperty getLogfileProperty() {
        // Stays null when the class is absent, cannot be created, or is not an ILogfileProperty,
        // because every exception is caught.
        ILogfileProperty LogPrp = null;

        try {
            Class LPClass = Class.forName("com.microchip.mplab.mdb.logfileproperty.LogfileProperty");
            if (LPClass != null) {
                LogPrp = (ILogfileProperty) LPClass.newInstance();
            }
        } catch (Exception e) {
            LogPrp = null;
        }
        return LogPrp;
    }

    /**
     * Set the name of the file to write the MPLAB log information into.
     * By default this file is located at:
     * <userhome>/MPLABXLog.xml
     * 
     * The new name is stored in the preferences.
     * 
     * @param Name name of file to write data to
     */
    public synchronized static void setLogFileName(String Name) {
        if (!LogFileName.equals(Name)) {
            LogFileName = Name;
            if (mplog != null) {
                Handler hs[] = mplog.getHandlers();
                for (Handler h : hs) {
                    if (h instanceof FileHandler) {
                        mplog.removeHandler(h);
                        h.close();
                    }
                }
                try {
                    mplog.addHandler(new FileHandler(Name));
                } catch (Exception Ex) {
                    mplog.log(Level.SEVERE, "ERROR: Unable to create file handler " + Name);
                }
            }
            serializeLogFileName(Name);
        }
        MPLABLogger.getLogger("MPLAB");
    }

    public static String getLogFileName() {
        String RetVal;
        
        RetVal = System.getProperty("user.home");
        if (RetVal == null) {
            RetVal = "";
        } else {
            // Backslashes become forward slashes, so a home of C:\Users\x gives
            // C:/Users/x/MPLABXLog.xml.
            RetVal = RetVal.replace('\\', '/');
            RetVal += "/MPLABXLog.xml";
        }
        
        // A name set in this run wins over the stored preference, and the home-based path is only
        // the fallback default.
        if ((LogFileName != null) && (!LogFileName.isEmpty())) {
            RetVal = LogFileName;
        } else {
            RetVal = getPreference("MPLAB_LOG_OUTPUT_FILE", RetVal);
        }
        return RetVal;
    }

    /**
     * Set Log Level which controls what is written to the log file.
     * The new level is stored in the preferences.
     *
     * @param NewLevel the level for all future calls to modify what is logged
     */
    public synchronized static void setLogLevel(Level NewLevel) {
        LogLevel = NewLevel;
        if (mplog != null) {
            // This message is logged before the level changes, so it can still be written.
            if (NewLevel == Level.OFF) {
                mplog.info("MPLABLogger.setLogLevel: " + "Logging is being turned off");
            }
            mplog.setLevel(NewLevel);
        }
        serializeLogLevel(NewLevel);
        MPLABLogger.getLogger("MPLAB");
    }

    protected static void serializeLogLevel(Level level) {
        if (prefs != null)
            prefs.put("LoggingLevel", level.toString());
    }

    protected static void serializeLogFileName(String Name) {
        if (prefs != null)
            prefs.put("MPLAB_LOG_OUTPUT_FILE", Name);
    }

    protected static String getLogLevel() {
        String RetVal = "OFF";
        if (LogLevel != null) {
            RetVal = LogLevel.toString();
        } else {
            RetVal = getPreference("LoggingLevel", "OFF");
        }
        return RetVal;
    }

    private static boolean triedPrefs = false;
    private static Preferences prefs = null;
	//mplog is the "MPLAB" log
    public static Logger mplog = MPLABLogger.getLogger("MPLAB");
    private static String getPreference(String key, String defaultValue) {
        // The lookup is tried only once; if no provider is found, prefs stays null and every later
        // call returns the default.
        if (!triedPrefs) {
            triedPrefs = true;
            NbPreferences.Provider provider =  Lookup.getDefault().lookup(NbPreferences.Provider.class);
            if (provider != null) {
                prefs = NbPreferences.root();
            }
        }
        if (prefs == null)
            return defaultValue;
        return prefs.get(key, defaultValue);
    }

    // Return a suitably configured logger.
    public synchronized static MPLABLogger getLogger(String name) {
        // Level.parse throws IllegalArgumentException on an unknown stored level string, and that
        // exception is not caught here.
        String loggingLevel = getLogLevel();
        String logFileName = getLogFileName();
        LogManager logmanager = LogManager.getLogManager();
        Logger lgr = logmanager.getLogger(name);

        // A new logger is built only when none is registered, or for "MPLAB" when the resolved
        // file differs from the last one opened; otherwise only the levels are refreshed.
        if ((lgr == null) || ((!LogFileName.equals(logFileName)) && ("MPLAB".equals(name)))) {
            if (lgr!=null) {
            //remove existing handlers
                Handler currentHandlers[] = lgr.getHandlers();
                for(int i=0;i<currentHandlers.length; i++) {
                    lgr.removeHandler(currentHandlers[i]);
                    currentHandlers[i].close();
                }
            }
            lgr = new MPLABLogger(name, null);
            logmanager.addLogger(lgr);
            // Reading the logger back means lgr is whichever instance the manager actually holds,
            // since addLogger keeps an existing logger of the same name.
            lgr = logmanager.getLogger(name);
            try {
                FileHandler fh = new FileHandler(logFileName);
                // Only "MPLAB" takes the configured level; other names keep the default level on
                // both the logger and its handler.
                if (name.equals("MPLAB")) {
                    lgr.setLevel(Level.parse(loggingLevel));
                    fh.setLevel(Level.parse(loggingLevel));
                }
                lgr.addHandler(fh);
                // This is recorded only after the file opened, so a failed open leaves the old
                // name and the next call tries again.
                LogFileName = logFileName;
            } catch (java.io.IOException ex) {
                // Parent handlers are kept on this logger, so the failure reaches the root console
                // handler.
                Logger.getLogger(MPLABLogger.class.getName()).setUseParentHandlers(true);
                Logger.getLogger(MPLABLogger.class.getName()).log(Level.SEVERE, null, ex);
            } catch (SecurityException ex) {
                Logger.getLogger(MPLABLogger.class.getName()).setUseParentHandlers(true);
                Logger.getLogger(MPLABLogger.class.getName()).log(Level.SEVERE, null, ex);
            }
        } else {
            lgr.setLevel(Level.parse(loggingLevel));

            //change the level of existing file handlers
            Handler currentHandlers[] = lgr.getHandlers();
            for(Handler h:currentHandlers) {
                if (h instanceof FileHandler){
                    h.setLevel(Level.parse(loggingLevel));
                }
            }
        }

        // Records go only to this logger's own handlers and never reach the root console handler.
        lgr.setUseParentHandlers(false);
        return (MPLABLogger) lgr;
    }
}
