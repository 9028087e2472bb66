/*
 * Formats log entries with a timestamp and level name and appends them, one at a time on a single
 * daemon thread, to a log file with one backup. info through wtf go through write, which filters
 * by consent and verbosity and queues the line. append then runs on the writer thread under the
 * object lock, checks consent again and does the file work. _consent starts null, so nothing is
 * kept until consent is set to "yes" or "exempt". append drops lines while init has not yet set
 * _file. Deletes from init and from consent changes are queued on the same thread, so they run
 * after lines queued before them.
 */
package com.briroto.android.hal;

import android.content.Context;

import com.briroto.android.core.GMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * GLogger that appends entries to files/briroto/logs/briroto.log, moving it to briroto.log.1 once
 * it passes MAX_SIZE. Writes run in order on one background thread. Entries are kept only while
 * the tracking consent is "yes" or "exempt"; withdrawing consent deletes the files.
 */
class FileLogger implements GLogger
{
    /**
     * Size in bytes (256 KB) that the log may exceed before append moves it aside. The check runs
     * before each write, so the file can pass this size by one line.
     */
    public static final long MAX_SIZE = 256 * 1024;
    /**
     * Indexed by the level passed to write, 1 to 6; index 0 is unused.
     */
    private static final String[] LEVEL_NAMES = { "", "INFO", "DUMP", "NOTICE", "WARNING", "ERROR", "CRITICAL" };

    @Override
    public void init(GContextHolder contextHolder)
    {
        Context context = (null == contextHolder) ? null : contextHolder.getContext();
        if (null == context)
        {
            return;
        }
        File dir = new File(new File(context.getFilesDir(), "briroto"), "logs");
        // The file fields are set under the object lock, the same lock held by append and the
        // delete task, so the writer thread sees them.
        synchronized (this)
        {
            _file = new File(dir, "briroto.log");
            _backup = new File(dir, "briroto.log.1");
        }
        // Leftover files are cleared when consent has not been given; a null consent counts as not
        // given.
        if (!isConsented())
        {
            deleteFiles();
        }
    }

    @Override
    public void setVerbosity(int level)
    {
        _verbosity = level;
    }

    @Override
    public void setUserInfo(String displayName, String emailAddress, String phoneNumber, GMap<String, String> customProperties)
    {
        StringBuilder sb = new StringBuilder("user:");
        appendField(sb, "name", displayName);
        appendField(sb, "email", emailAddress);
        appendField(sb, "phone", phoneNumber);
        if (null != customProperties)
        {
            for (java.util.Map.Entry<String, String> entry : customProperties.entrySet())
            {
                appendField(sb, entry.getKey(), entry.getValue());
            }
        }
        // User info is written at level 3 with always set, so verbosity does not filter it;
        // consent still does.
        write(3, sb.toString(), true);
    }

    @Override
    public void setTrackingConsent(String consentState)
    {
        _consent = consentState;
        if (!isConsented())
        {
            deleteFiles();
        }
    }

    @Override
    public void info(String message)
    {
        write(1, message, false);
    }

    @Override
    public void dump(String message)
    {
        write(2, message, false);
    }

    @Override
    public void notice(String message)
    {
        write(3, message, false);
    }

    @Override
    public void warning(String message)
    {
        write(4, message, false);
    }

    @Override
    public void error(String message)
    {
        write(5, message, false);
    }

    @Override
    public void wtf(String message)
    {
        // wtf entries bypass the verbosity filter.
        write(6, message, true);
    }

    private boolean isConsented()
    {
        String consent = _consent;
        return "yes".equals(consent) || "exempt".equals(consent);
    }

    private static void appendField(StringBuilder sb, String key, String value)
    {
        if (!Helpers.isEmpty(value))
        {
            sb.append(' ').append(key).append('=').append(value);
        }
    }

    private void write(int level, String message, boolean always)
    {
        // Example: with verbosity 3, a warning (4) is queued and info (1) is dropped; wtf (6)
        // passes the verbosity check whatever the setting.
        if ((null == message) || !isConsented() || (!always && (level < _verbosity)))
        {
            return;
        }
        final String line;
        // SimpleDateFormat is not thread-safe, so the shared formatter is locked. The timestamp is
        // taken on the calling thread, so it gives the time of the call and not of the write.
        synchronized (FORMAT)
        {
            line = FORMAT.format(new Date()) + " [" + LEVEL_NAMES[level] + "] " + message + "\n";
        }
        _writer.execute(new Runnable()
        {
            @Override
            public void run()
            {
                append(line);
            }
        });
    }

    private synchronized void append(String line)
    {
        // Consent is checked again here because it may have been withdrawn after the line was
        // queued.
        if ((null == _file) || !isConsented())
        {
            return;
        }
        File dir = _file.getParentFile();
        if ((null != dir) && !dir.exists() && !dir.mkdirs())
        {
            return;
        }
        // Rotation keeps at most two files: the old backup is removed, the current log becomes the
        // backup, and the open below starts a new file.
        if (_file.length() > MAX_SIZE)
        {
            _backup.delete();
            _file.renameTo(_backup);
        }
        // The file is opened in append mode; a write failure loses only this line.
        try (FileOutputStream out = new FileOutputStream(_file, true))
        {
            out.write(line.getBytes(StandardCharsets.UTF_8));
        }
        catch (IOException e)
        {
        }
    }

    private void deleteFiles()
    {
        _writer.execute(new Runnable()
        {
            @Override
            public void run()
            {
                // The delete runs on the writer thread, after lines already queued. Those lines
                // see that consent is gone and are dropped.
                synchronized (FileLogger.this)
                {
                    if (null != _file)
                    {
                        _file.delete();
                        _backup.delete();
                    }
                }
            }
        });
    }

    private static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    /**
     * A single-thread executor keeps writes in call order, and the daemon thread does not keep the
     * process alive.
     */
    private final ExecutorService _writer = Executors.newSingleThreadExecutor(new ThreadFactory()
    {
        @Override
        public Thread newThread(Runnable r)
        {
            Thread thread = new Thread(r, "BrirotoLogger");
            thread.setDaemon(true);
            return thread;
        }
    });

    private File _file;
    private File _backup;
    /**
     * Volatile because any thread may set these while write and the writer thread read them.
     */
    private volatile int _verbosity = 0;
    private volatile String _consent;
}
