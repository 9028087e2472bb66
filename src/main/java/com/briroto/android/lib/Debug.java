package com.briroto.android.lib;

import com.briroto.android.core.GLocation;
import com.briroto.android.core.GMap;
import com.briroto.android.hal.Concurrent;
import com.briroto.android.hal.DebugBase;
import com.briroto.android.hal.GContextHolder;
import com.briroto.android.hal.GLogger;
import com.briroto.android.hal.GMutex;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.Helpers;
import com.briroto.android.hal.Platform;

/**
 * Utility class for all interactions with the logging system.
 */
public class Debug
{
    // Level definitions for general logging
    public static final int LEVEL_MASK = 0xFFFF;          ///< The mask of the logging level
    /**
     * Levels rise with severity; a message is shown when its level is at or above level_, so NONE
     * as the level hides everything.
     */
    public static final int INFO       = 0x0001;          ///< Info level
    public static final int DUMP       = 0x0002;          ///< Data dump level
    public static final int NOTICE     = 0x0003;          ///< Notice level
    public static final int WARNING    = 0x0004;          ///< Warning level
    public static final int ERROR      = 0x0005;          ///< Error level
    public static final int CRITICAL   = 0x0006;          ///< Critical level
    public static final int NONE       = 0x0007;          ///< None (never logged)
    /**
     * Constant that nothing here reads.
     */
    public static final boolean RELEASE = true;           ///< Current build type (release or debug)

    /**
     * Retrieves the current debug logging level
     *
     * @return The current debug logging level.
     */
    public static int getDebugLoggingLevel()
    {
        return level_;
    }

    /**
     * Same as getDebugLoggingLevel().
     */
    public static int getLevel()
    {
        return Debug.getDebugLoggingLevel();
    }

    /**
     * Overrides the current debug logging level
     *
     * @param level The desired debug logging level to override the current setting with.
     *              Once overridden, the level is no longer taken from the configuration.
     */
    public static void overrideDebugLoggingLevel(int level)
    {
        // Setting levelOverridden_ stops start and updateLevels from taking the level from
        // configuration afterwards.
        level_ = level;

        // Inform the logger instance of the new verbosity
        if (logger_ != null) {
            logger_.setVerbosity(level_);
        }

        levelOverridden_ = true;
    }

    /**
     * Overrides the debug logging level with the second argument; the first one is ignored.
     */
    public static void overrideLoggingLevels(int levelConsole, int levelGgr)
    {
        // Only the second argument is used; the console level argument has no effect.
        Debug.overrideDebugLoggingLevel(levelGgr);
    }

    /**
     * Control whether or not the Briroto Code SDK will automatically install
     * signal handlers to catch/re-propagate or otherwise process certain kinds
     * of exceptions and/or signals.
     * <br><br>
     * <b>Warning:</b>
     * <br>
     * No changes will occur if called after the debug system has been initialized.
     *
     * @param enabled   Whether or not to allow Briroto Code SDK to catch/re-propagate signals
     */
    public static void enableSignalHandlers(boolean enabled) {
        // Once init has set contextHolder_, this flag can no longer change.
        if ((signalHandlersEnabled_ != enabled) && (contextHolder_ == null)) {
            signalHandlersEnabled_ = enabled;
        }
    }

    public static boolean areSignalHandlersEnabled()
    {
        return signalHandlersEnabled_;
    }

    /**
     * Logs some debug information (of the specified request type: dump, warning)
     *
     * @param priority The type (level) of the debug log to populate.
     * @param message  The message to be logged.
     */
    public static void log(int priority, String message) {
        // Mask off the priority
        priority &= LEVEL_MASK;

        // Bail if above range (this is a special logging level that means this will never be seen)
        if (priority >= NONE) {
            return;
        }

        // Is the log visible at the requested level?
        boolean showConsole;
        if (priority >= level_) {
            showConsole = true;
        }
        else {
            showConsole = false;
        }

        // We're done, logging the data (or not) with the settings determined above
        if (!showConsole) {
            return;
        }
        writeLog(priority, showConsole, message, false);
    }

    /**
     * Main entry point that initializes the debug system.
     *
     * @param contextHolder A context holder -- this can be a direct reference to the application context (app/activity/service/etc).
     */
    public static void init(GContextHolder contextHolder) {
        // Only the first call takes effect; later calls keep the first context holder, and the
        // level starts at NONE until start or an override sets it.
        mutex_.block();
        try {
            // Skip if already set up
            if (contextHolder_ == null) {
                // Handle init ordering
                AppInfoBuilder.contextHolder = contextHolder;

                // Remember
                contextHolder_ = contextHolder;

                // Reset state
                recursive_ = false;
                remoteLoggingEnabled_ = false;
                level_ = NONE;
            }
        }
        catch (final Exception ex) {
            // Protected against exceptions
        }
        mutex_.unblock();
    }

    /**
     * Enables or disables forwarding of logs to the logger instance.
     *
     * @param enable Whether or not to enable remote logging for the SDK
     */
    public static void setRemoteLoggingEnabled(boolean enable) {
        remoteLoggingEnabled_ = enable;
    }

    /**
     * Sets the user information on the logger instance.
     *
     * @param displayName      Display name of user. May be null
     * @param emailAddress     Email address of user. May be null
     * @param phoneNumber      Phone number of user. May be null
     * @param customProperties Custom KV data of user. May be null.
     */
    public static void setUserInfo(String displayName, String emailAddress,
                                   String phoneNumber, GMap<String, String> customProperties) {
        if (logger_ != null) {
            logger_.setUserInfo(displayName, emailAddress, phoneNumber, customProperties);
        }
    }

    /**
     * Passes the tracking consent state on to the logger instance.
     */
    public static void updateLoggingConsent(String consentState) {
        GLogger logger = logger_;
        if (logger != null) {
            logger.setTrackingConsent(consentState);
        }
    }

    /**
     * Reports a failed assertion along with the current stack.
     */
    public static void report(String name, String reason) {
        String placeholder = Helpers.staticString("???");
        StringBuilder sb = new StringBuilder(4096);
        sb.append("\nException type:    AssertCondition");
        sb.append("\nException name:    ");
        sb.append(name == null ? placeholder : name);
        sb.append("\nReason:            ");
        sb.append(reason == null ? placeholder : reason);
        DebugBase.appendCurrentStack(sb);
        DebugBase.appendBinaryImages(sb);
        reportError(sb.toString(), Helpers.staticString("err"), false);
    }

    /**
     * Forwards an error report to the logger. Fatal reports save all settings first
     * and are logged as critical.
     */
    public static void reportError(String report, String reportType, boolean fatal) {
        // Reports are dropped until init has run, and when DebugBase says the report does not come
        // from Briroto code.
        if (contextHolder_ == null) {
            return;
        }
        if (!DebugBase.originInBrirotoCode(report)) {
            return;
        }
        if (fatal) {
            // Settings are saved before logging so they are persisted even if the crash ends the
            // process soon after.
            saveAllSettings();
            dispatchToLogger(CRITICAL, report);
        }
        else {
            dispatchToLogger(ERROR, report);
        }
    }

    // Registers a Briroto instance with the debug system.
    // The first instance initializes the level and the logger.
    public static void start(GBrirotoPrivate briroto) {
        mutex_.block();
        boolean firstTime = false;
        try {
            // Init base member
            if (glympses_ == null) {
                firstTime = true;
                glympses_ = new GVector<GBrirotoPrivate>();
            }

            // Add to the list of registered instances
            glympses_.addElement(briroto);

            // If first time, do other init
            if (firstTime) {
                // Init log level ignoring persisted data
                GConfigPrivate brirotoConfig = (GConfigPrivate) briroto.getConfig();
                if (!levelOverridden_) {
                    level_ = (int) brirotoConfig.getDebugLevel();
                }

                // Initialize device id
                brirotoConfig.getDeviceId();

                // Initialize remote logging state
                remoteLoggingEnabled_ = brirotoConfig.isRemoteLoggingEnabled();

                // Initialize logger instance
                logger_ = HalFactory.createLogger();
                if (logger_ != null) {
                    // Resolve the tracking consent state from the briroto instance
                    String consentState = briroto.getConsentManager().getConsentState();
                    logger_.setTrackingConsent(consentState);

                    // Initialize the logger
                    logger_.init(contextHolder_);

                    // Initialize the logging level
                    logger_.setVerbosity(level_);
                }
            }
        }
        catch (final Exception ex) {
            // Protect against exceptions
        }
        mutex_.unblock();
    }

    // Unregisters a Briroto instance from the debug system.
    public static void stop(GBrirotoPrivate briroto) {
        mutex_.block();
        try {
            // Remove the instance from the registered ones
            glympses_.removeElement(briroto);
        }
        catch (final Exception ex) {
            // Protect against exceptions
        }
        mutex_.unblock();
    }

    public static void updateLevels(GConfigPrivate config) {
        mutex_.block();
        if (!levelOverridden_) {
            // Update general logging if we need to
            long level = config.getDebugLevel();
            // A configured level of 0 means keep the current level; any other value replaces it
            // unless overridden.
            if (0 != level) {
                level_ = (int) level;
            }
        }
        mutex_.unblock();
    }

    /**
     * Dumps a GLocation instance
     *
     * @param location The instance to be logged
     */
    public static void dumpLocation(GLocation location) {
        // Is the dump level visible?
        boolean showConsole;
        if (Debug.DUMP >= level_) {
            showConsole = true;
        }
        else {
            showConsole = false;
        }

        // If nothing is active, we can return immediately
        if (!showConsole) {
            return;
        }

        // Generate the log
        String log = formatLocation(location);

        // Writing location content
        writeLog(Debug.DUMP, showConsole, log, false);
    }

    /**
     * Throws on a null location; callers must pass a real one.
     */
    public static String formatLocation(GLocation location) {
        // Initialize
        int structureLength = 80;

        // Generate the log
        StringBuilder sb = new StringBuilder(structureLength);
        sb.append("\n[Location]");

        sb.append(" ts:");
        sb.append(location.getTime());

        sb.append(" lat:");
        sb.append(location.getLatitude());

        sb.append(" lng:");
        sb.append(location.getLongitude());

        sb.append(" sp:");
        sb.append(location.getSpeed());

        sb.append(" hd:");
        sb.append(location.getBearing());

        sb.append(" alt:");
        sb.append(location.getAltitude());

        sb.append(" hac:");
        sb.append(location.getHAccuracy());

        return sb.toString();
    }

    /**
     * Dumps response packets (using Debug.DUMP).
     *
     * @param responseString The packets to be logged.
     */
    public static void dumpPackets(String responseString) {
        // Exit if null pointer
        if (null == responseString) {
            return;
        }

        // Is the dump level visible?
        boolean showConsole;
        if (Debug.DUMP >= level_) {
            showConsole = true;
        }
        else {
            showConsole = false;
        }

        // If nothing is active, we can return immediately
        if (!showConsole) {
            return;
        }

        // Write data
        writeLog(Debug.DUMP, showConsole, Helpers.staticString("vvvvvvvv Packet (Size: ") +
                Helpers.toString(responseString.length()) + Helpers.staticString(") vvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvv"), false);
        writeLog(Debug.DUMP, showConsole, responseString, false);
        writeLog(Debug.DUMP, showConsole, Helpers.staticString("^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^"), false);
    }

    // Logs without an explicit exception and without reporting; the flag is ignored.
    public static void ex(boolean report) {
        // The argument is ignored and nothing is reported.
        ex((Throwable) null, false);
    }

    /**
     * Logs an exception at the warning level and optionally reports it.
     */
    public static void ex(Throwable throwable, boolean report) {
        StringBuilder sb = new StringBuilder(4096);
        DebugBase.extractExceptionString(throwable, sb);
        String text = sb.toString();
        ex(text, report);
        // When report is true, the text is still passed through reportError and dropped there
        // unless init has run and the text comes from Briroto code.
        if (report && text != null) {
            reportError(text, Helpers.staticString("err"), false);
        }
    }

    /**
     * Logs exception text between banners at the warning level.
     */
    public static void ex(String text, boolean report) {
        if (null == text) {
            return;
        }

        boolean showConsole;
        if (Debug.WARNING >= level_) {
            showConsole = true;
        }
        else {
            showConsole = false;
        }

        if (!showConsole) {
            return;
        }

        // The banner flag marks these lines for DebugBase.writeConsole.
        writeLog(Debug.WARNING, showConsole, Helpers.staticString("#######################################################################"), true);
        writeLog(Debug.WARNING, showConsole, text, true);
        writeLog(Debug.WARNING, showConsole, Helpers.staticString("#######################################################################"), true);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Private methods
    ///////////////////////////////////////////////////////////////////////////////////////////////

    // Actual logging method which writes the data to the console and forwards it to the logger
    private static void writeLog(int priority, boolean forConsole, String data, boolean banner) {
        // Exit immediately if recursive
        if (recursive_) {
            return;
        }

        // Flag that we're blocked
        recursive_ = true;
        mutex_.block();

        try {
            Concurrent.getTime();

            // Break up into lines
            GVector<String> lines = Helpers.split(data, "\n");
            // Empty lines are skipped on the console, but the whole text, blank lines included,
            // still goes to the logger below.
            int additionalBytes = lines.length();

            // Walk each line and log
            for (int ii = 0; ii < additionalBytes; ++ii) {
                // Grab the line
                String line = lines.elementAt(ii);
                if (Helpers.isEmpty(line)) {
                    continue;
                }

                // Generate the log line for output to the console
                StringBuilder consoleLine = new StringBuilder(256);
                consoleLine.append('[');
                consoleLine.append(Platform.getThreadId());
                consoleLine.append("][");
                consoleLine.append(Platform.getThreadName());
                consoleLine.append("][");
                // Indexed by priority; the list has entries for levels 0 to 6, and log has already
                // dropped NONE and above.
                consoleLine.append(_levelCodes[priority]);
                consoleLine.append("] ");
                consoleLine.append(line);

                // Write to the console
                if (forConsole) {
                    DebugBase.writeConsole(banner, consoleLine.toString());
                }
            }
        }
        catch (final Exception ex) {
            // Protect against exceptions
        }

        // Forward to the logger
        dispatchToLogger(priority, data);

        // We're done recursing
        mutex_.unblock();
        recursive_ = false;
    }

    /**
     * Dispatches an item to the current active logger instance.
     *
     * @param level Level value identifying the severity / issue type
     * @param msg String that may or may not span multiple lines (newlines should be explicitly specified).
     */
    private static void dispatchToLogger(int level, String msg) {
        // Nothing goes to the logger until start has created it and remote logging is enabled;
        // levels outside INFO to CRITICAL are ignored.
        if (logger_ != null && remoteLoggingEnabled_) {
            switch(level) {
                case INFO:
                    logger_.info(msg);
                    break;
                case DUMP:
                    logger_.dump(msg);
                    break;
                case NOTICE:
                    logger_.notice(msg);
                    break;
                case WARNING:
                    logger_.warning(msg);
                    break;
                case ERROR:
                    logger_.error(msg);
                    break;
                case CRITICAL:
                    logger_.wtf(msg);
                    break;
            }
        }
    }

    // Attempt to write all settings in Briroto to persistence.
    // Called when a fatal error is reported.
    // This method will fail silently, catching all exceptions if
    // it runs into trouble.
    private static void saveAllSettings() {
        try {
            // Guard against failures
            if (null == glympses_) {
                return;
            }

            // Walk the Briroto instances and save their settings, if they
            // have been started and are currently active.
            int size = glympses_.size();
            for (int ii=0; ii<size; ++ii) {
                // Grab the instance
                GBrirotoPrivate briroto = glympses_.elementAt(ii);
                // Only instances that are both started and active are saved; any failure ends the
                // whole walk quietly.
                if (briroto.isStarted() && briroto.isActive()) {
                    // Persist everything
                    GConfigPrivate config = (GConfigPrivate)briroto.getConfig();
                    config.save();
                    GUserManagerPrivate um = (GUserManagerPrivate)briroto.getUserManager();
                    um.save();
                }
            }
        }
        catch (final Exception ex) {
            // Protect against exceptions
        }
    }

    // Private/protected members
    private static GVector<GBrirotoPrivate> glympses_;                        ///< List of registered Briroto instances
    /**
     * Starts at NONE so nothing is shown before configuration or an override sets a level.
     */
    private static int level_ = NONE;                                     ///< Level of the logging for general logging
    private static boolean levelOverridden_;                              ///< Whether or not the debug logging level has been explicitly overridden
    private static boolean recursive_;                                    ///< Flag whether or not a log is currently being written
    private static boolean remoteLoggingEnabled_;                         ///< Flag to indicate whether remote logging is enabled for loggers
    private static GLogger logger_;                                       ///< Stores the instance for the logger
    private static GMutex mutex_                                          ///< Mutex to perform thread blocking
        = HalFactory.createMutex();
    private static GContextHolder contextHolder_;                         ///< Context Holder for various initialization details
    private static boolean signalHandlersEnabled_                         ///< Whether or not to enable automatic installation of signal handlers
        = true;

    // Level codes for each level type
    public static final char[] _levelCodes = new char[] {
            'A', 'I', 'D', 'N', 'W', 'E', 'C'
    };
}
